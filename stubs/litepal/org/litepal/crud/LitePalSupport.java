/*
 * Stand-in for LitePal (org.litepal), which no package registry here serves: a small working
 * replacement on Android's SQLiteDatabase with only the members this app calls.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

/**
 * Base of the model classes mapped in litepal.xml.
 */
public class LitePalSupport {

    /**
     * Row id, 0 until the object is saved or read from the database.
     */
    public long baseObjId;

    /**
     * Inserts a new row, or updates this object's row when it was saved or read before.
     */
    public boolean save() {
        ContentValues values = values(false);
        String table = getClass().getSimpleName();
        if (baseObjId > 0) {
            return LitePal.getDatabase().update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        baseObjId = LitePal.getDatabase().insert(table, null, values);
        return baseObjId > 0;
    }

    /**
     * Writes the fields of this object that hold a value other than Java's default to every row
     * matching the conditions (a where clause with ? placeholders, then its values). Returns the
     * number of rows changed.
     */
    public int updateAll(String... conditions) {
        String[] args = new String[Math.max(0, conditions.length - 1)];
        System.arraycopy(conditions, 1, args, 0, args.length);
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(getClass().getSimpleName(), values,
                conditions.length > 0 ? conditions[0] : null, args);
    }

    private ContentValues values(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : LitePal.columns(getClass())) {
                Object v = f.get(this);
                if (skipDefaults && (v == null || Integer.valueOf(0).equals(v) || Long.valueOf(0).equals(v) || Boolean.FALSE.equals(v))) {
                    continue;
                }
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }
}
