/*
 * Stand-in for LitePal (org.litepal), which no package registry here serves: a small working
 * replacement on Android's SQLiteDatabase with only the members this app calls.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads assets/litepal.xml (dbname, version, the mapped classes), creates one table per mapped
 * class, named after the class, with an "id" key and a column for each String, int, long or
 * boolean field, and runs queries with every value bound as a parameter.
 */
public class LitePal {

    private static SQLiteOpenHelper sHelper;

    /**
     * Reads litepal.xml at once and throws a RuntimeException when it is missing or malformed,
     * while LitePal itself reads the file on first database use.
     */
    public static void initialize(Context context) {
        LitePalApplication.sContext = context;
        String dbName = "litepal";
        int version = 1;
        final List<String> classes = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                if ("dbname".equals(parser.getName())) {
                    dbName = value;
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(value);
                } else if ("mapping".equals(parser.getName())) {
                    classes.add(parser.getAttributeValue(null, "class"));
                }
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("litepal.xml", e);
        }
        sHelper = new SQLiteOpenHelper(context, dbName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, classes);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only creates tables that are missing, so existing tables gain no columns for new
                // fields, while LitePal alters tables to match the models.
                createTables(db, classes);
            }
        };
    }

    private static void createTables(SQLiteDatabase db, List<String> classes) {
        for (String name : classes) {
            try {
                Class<?> c = Class.forName(name);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + c.getSimpleName()
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : columns(c)) {
                    sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                }
                db.execSQL(sql.append(")").toString());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    /**
     * The persisted fields of a model class: non-static, non-transient String, int, long and
     * boolean fields of the class and its model superclasses.
     */
    public static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                Class<?> t = f.getType();
                // LitePal also persists float, double, Date and other field types; here such
                // fields are left out entirely.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && (t == String.class || t == int.class || t == long.class || t == boolean.class)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * conditions[0] is the where clause with ? placeholders, the rest are its values.
     */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> list = new ArrayList<>();
            String[] args = new String[Math.max(0, conditions.length - 1)];
            System.arraycopy(conditions, 1, args, 0, args.length);
            Cursor cursor = getDatabase().query(modelClass.getSimpleName(), null,
                    conditions.length > 0 ? conditions[0] : null, args, null, null, "id");
            try {
                List<Field> fields = columns(modelClass);
                while (cursor.moveToNext()) {
                    T model = modelClass.newInstance();
                    for (Field f : fields) {
                        int i = cursor.getColumnIndex(f.getName());
                        if (i < 0 || cursor.isNull(i)) {
                            continue;
                        }
                        if (f.getType() == String.class) {
                            f.set(model, cursor.getString(i));
                        } else if (f.getType() == int.class) {
                            f.setInt(model, cursor.getInt(i));
                        } else if (f.getType() == long.class) {
                            f.setLong(model, cursor.getLong(i));
                        } else {
                            f.setBoolean(model, cursor.getInt(i) != 0);
                        }
                    }
                    ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                    list.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return list;
        }
    }
}
