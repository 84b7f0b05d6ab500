// Stand-in replacement of ActiveAndroid (SQLite ORM, not served): the start of a SELECT query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
