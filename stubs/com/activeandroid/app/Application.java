// Stand-in replacement of ActiveAndroid (SQLite ORM, not served): the application class that
// opens the database when the app starts.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
