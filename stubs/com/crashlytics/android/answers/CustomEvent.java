// Stand-in for the Answers analytics service (not served): a named event with attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {
    private final String name_;
    private final Map<String, String> attributes_ = new LinkedHashMap<>();

    public CustomEvent(String name) {
        name_ = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes_.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name_ + " " + attributes_;
    }
}
