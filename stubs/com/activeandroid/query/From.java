// Stand-in replacement of ActiveAndroid (SQLite ORM, not served): builds and runs a SELECT over
// one model's table. Values are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type_;
    private String where_;
    private final List<String> arguments_ = new ArrayList<>();
    private String orderBy_;
    private Integer limit_;

    From(Class<? extends Model> type) {
        type_ = type;
    }

    public From where(String clause, Object... args) {
        where_ = clause;
        for (Object arg : args) {
            arguments_.add(String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        orderBy_ = orderBy;
        return this;
    }

    public From limit(int limit) {
        limit_ = limit;
        return this;
    }

    public <T extends Model> List<T> execute() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(ActiveAndroid.tableOf(type_));
        List<String> args = new ArrayList<>(arguments_);
        if (where_ != null) {
            sql.append(" WHERE ").append(where_);
        }
        if (orderBy_ != null) {
            sql.append(" ORDER BY ").append(orderBy_);
        }
        if (limit_ != null) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(limit_));
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql.toString(),
                args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) Model.load(type_, cursor);
                result.add(model);
            }
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }
}
