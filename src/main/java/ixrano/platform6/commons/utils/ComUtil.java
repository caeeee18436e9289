package ixrano.platform6.commons.utils;

import javax.persistence.Column;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

// Small common helpers: null-to-empty strings, new ids, property-to-column names.
public class ComUtil {

    public static final String EMPTY = "";

    private ComUtil() {
    }

    // Answers "" for null, otherwise the value's string form.
    public static String replaceNull2Space(Object value) {
        return value == null ? EMPTY : value.toString();
    }

    // A new unique id: a random UUID without dashes (32 hex chars).
    public static String getId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // Maps a property of the class to its column name: the @Column name on the field or getter when
    // there is one, else the property name in upper snake case (taskTitle -> TASK_TITLE). Answers
    // null when the class has no such property, so unchecked input never reaches an order clause.
    public static String getColumn(Class<?> type, String property) {
        if (type == null || property == null || !property.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
            return null;
        }
        Field field = findField(type, property);
        if (field == null) {
            return null;
        }
        Column column = field.getAnnotation(Column.class);
        if (column == null) {
            Method getter = findGetter(type, property);
            column = getter == null ? null : getter.getAnnotation(Column.class);
        }
        if (column != null && !column.name().isEmpty()) {
            return column.name();
        }
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < property.length(); i++) {
            char c = property.charAt(i);
            if (Character.isUpperCase(c) && i > 0 && property.charAt(i - 1) != '_') {
                name.append('_');
            }
            name.append(Character.toUpperCase(c));
        }
        return name.toString();
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Method findGetter(Class<?> type, String property) {
        String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (String prefix : new String[] {"get", "is"}) {
            try {
                return type.getMethod(prefix + suffix);
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }
}
