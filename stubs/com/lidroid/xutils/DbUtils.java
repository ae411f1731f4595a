/*
 * Maps fields by reflection alone, with no column converters: a field whose type sqlType does not
 * name, such as java.util.Date, is left out of the table and never read or written here, while
 * xUtils 2 stores dates. The key is only the int or long field named id; xUtils 2 also takes a
 * field marked @Id or one named _id.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for xUtils 2's DbUtils (the library is served by no registry): a table per entity class
 * in the app's SQLite database "xUtils.db", created on first use. The columns are the entity's
 * fields, its superclasses' included, leaving out static, transient and @Transient ones; the int
 * field "id" is the AUTOINCREMENT key. Booleans are stored as 1/0, enums by name. Values always go
 * to SQLite as parameters.
 */
public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final String ID = "id";
    private static final Map<Context, DbUtils> INSTANCES = new WeakHashMap<Context, DbUtils>();
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<Class<?>, List<Field>>();

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** The one instance for the application of context. */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        DbUtils db = INSTANCES.get(app);
        if (db == null) {
            db = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(app, db);
        }
        return db;
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, "");
    }

    /** Inserts entity as a new row and sets its id to the row's. */
    public boolean saveBindingId(Object entity) throws DbException {
        try {
            Class<?> type = table(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                if (!ID.equals(f.getName())) {
                    put(values, f.getName(), f.get(entity));
                }
            }
            long rowId = database.insertOrThrow(tableName(type), null, values);
            Field id = idField(type);
            if (id != null) {
                if (id.getType() == long.class || id.getType() == Long.class) {
                    id.set(entity, rowId);
                } else {
                    id.set(entity, (int) rowId);
                }
            }
            return rowId != -1;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void saveBindingIdAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveBindingId(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Writes the named columns (all of them when none are named) of entity's row, found by id. */
    public void update(Object entity, String... columnNames) throws DbException {
        try {
            Class<?> type = table(entity.getClass());
            Set<String> only = new HashSet<String>();
            for (String name : columnNames) {
                only.add(name);
            }
            ContentValues values = new ContentValues();
            for (Field f : columns(type)) {
                if (!ID.equals(f.getName()) && (only.isEmpty() || only.contains(f.getName()))) {
                    put(values, f.getName(), f.get(entity));
                }
            }
            database.update(tableName(type), values, "\"" + ID + "\" = ?", new String[]{idOf(entity)});
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            Class<?> type = table(entity.getClass());
            database.delete(tableName(type), "\"" + ID + "\" = ?", new String[]{idOf(entity)});
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            table(entityType);
            database.delete(tableName(entityType), where == null ? null : where.getSql(),
                    where == null ? null : where.getArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        List<T> list = new ArrayList<T>();
        Class<?> type = selector.getEntityType();
        try {
            table(type);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            try (Cursor cursor = database.rawQuery("SELECT * FROM \"" + tableName(type) + "\""
                    + selector.clauses() + limit, selector.getArgs())) {
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field f : columns(type)) {
                        int index = cursor.getColumnIndex(f.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            f.set(entity, read(cursor, index, f.getType()));
                        }
                    }
                    list.add((T) entity);
                }
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return list;
    }

    /** Creates type's table the first time it is used; returns type. */
    private synchronized Class<?> table(Class<?> type) {
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type))
                    .append("\" (\"" + ID + "\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                if (!ID.equals(f.getName())) {
                    sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
                }
            }
            database.execSQL(sql.append(')').toString());
        }
        return type;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            COLUMNS.put(type, fields);
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (ID.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    private static String idOf(Object entity) throws IllegalAccessException {
        Field id = idField(entity.getClass());
        return id == null ? null : String.valueOf(id.get(entity));
    }

    /** The column type of a field type, or null for a type that isn't stored. */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) {
            return "TEXT";
        }
        return t == byte[].class ? "BLOB" : null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else {
            values.put(column, value.toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        } else if (t == char.class || t == Character.class) {
            return cursor.getString(index).charAt(0);
        } else if (t.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) t, cursor.getString(index));
        } else if (t == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }
}
