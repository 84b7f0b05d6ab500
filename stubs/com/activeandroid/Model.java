// Stand-in replacement of ActiveAndroid (SQLite ORM, not served): a row of a model's table.
// Supported column types: String, int, long and Date (stored as milliseconds).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = ActiveAndroid.tableOf(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            values.put("Id", mId);
            // An existing row is replaced here, which deletes and reinserts it, whereas
            // ActiveAndroid updates the row with that Id.
            ActiveAndroid.getDatabase().replaceOrThrow(table, null, values);
        }
    }

    static List<Field> columns(Class<?> type) {
        List<Field> result = new ArrayList<>();
        // Only public fields are mapped here, whereas ActiveAndroid also maps non-public annotated
        // fields.
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                result.add(field);
            }
        }
        return result;
    }

    /**
     * Builds a model from the cursor's current row.
     */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            T model = type.getConstructor().newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> fieldType = field.getType();
                if (cursor.isNull(index)) {
                    continue;
                } else if (fieldType == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (fieldType == Date.class) {
                    field.set(model, new Date(cursor.getLong(index)));
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else {
                    field.set(model, cursor.getLong(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
