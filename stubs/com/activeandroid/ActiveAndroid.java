// Stand-in replacement of ActiveAndroid (SQLite ORM, not served), on android.database.sqlite.
// Each model's table is created from its @Table and @Column annotations when first used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper_;
    private static final Set<Class<?>> created_ = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        // Calling initialize again closes the open database and forgets which tables were created,
        // whereas ActiveAndroid ignores a repeat call once it is initialized.
        if (helper_ != null) {
            helper_.close();
        }
        helper_ = new SQLiteOpenHelper(context, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        created_.clear();
    }

    /**
     * The model's table name; the table is created on the first call for the class.
     */
    public static synchronized String tableOf(Class<? extends Model> type) {
        String table = type.getAnnotation(Table.class).name();
        if (created_.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(", ").append(column.name())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
                if (column.unique()) {
                    sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
                }
            }
            getDatabase().execSQL(sql.append(")").toString());
        }
        return table;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper_.getWritableDatabase();
    }
}
