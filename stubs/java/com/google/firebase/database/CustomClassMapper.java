/* Stand-in for the Firebase Realtime Database SDK (not served by any registry): only the members this app calls. */
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts between the tree's plain values (maps, String, Long, Double, Boolean) and model
 * objects. A property is a field under its own name, or a field, getter or setter under the name
 * its {@link PropertyName} gives; a setter {@code setFoo} without the annotation is property
 * {@code foo}. Numbers are converted to the type of the field or setter parameter.
 */
final class CustomClassMapper {

    private static final String TAG = "CustomClassMapper";

    private CustomClassMapper() {
    }

    @SuppressWarnings("unchecked")
    static Object deepCopy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                copy.put(entry.getKey(), deepCopy(entry.getValue()));
            }
            return copy;
        }
        return value;
    }

    // ---- objects to tree values ----

    static Object convertToPlainJavaTypes(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // The SDK keeps Integer and Float as they are and rejects Short and Byte. Here every
        // integer type becomes Long and Float becomes Double.
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // The SDK rejects Character values and asks for Strings; this stub writes them as
        // one-character strings.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                putIfPresent(map, (String) entry.getKey(), convertToPlainJavaTypes(entry.getValue()));
            }
            return map;
        }
        // The SDK writes a List as a list in the tree; this stub throws for every Iterable and
        // array instead.
        if (value instanceof Iterable || value.getClass().isArray()) {
            throw new DatabaseException("Serializing collections is not supported by this stand-in");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        // Only fields and @PropertyName getters are read here; the SDK also writes each plain
        // public getX or isX method as property x.
        for (Map.Entry<String, AccessibleObject> entry : beanInfo(value.getClass()).getters.entrySet()) {
            putIfPresent(map, entry.getKey(), convertToPlainJavaTypes(get(entry.getValue(), value)));
        }
        return map;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static Object get(AccessibleObject member, Object target) {
        try {
            return member instanceof Field
                    ? ((Field) member).get(target)
                    : ((Method) member).invoke(target);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new DatabaseException("Could not read property of " + target.getClass().getName(), e);
        }
    }

    // ---- tree values to objects ----

    @SuppressWarnings("unchecked")
    static <T> T convertToCustomClass(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type == Object.class) {
            return (T) deepCopy(value);
        }
        if (type == String.class) {
            if (value instanceof String) {
                return (T) value;
            }
            throw failedToConvert(value, type);
        }
        if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean) {
                return (T) value;
            }
            throw failedToConvert(value, type);
        }
        if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf((int) toLong(value, type, Integer.MIN_VALUE, Integer.MAX_VALUE));
        }
        if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(toLong(value, type, Long.MIN_VALUE, Long.MAX_VALUE));
        }
        if (type == Double.class || type == double.class) {
            return (T) Double.valueOf(toNumber(value, type).doubleValue());
        }
        if (type == Float.class || type == float.class) {
            return (T) Float.valueOf(toNumber(value, type).floatValue());
        }
        if (Map.class.isAssignableFrom(type)) {
            if (value instanceof Map) {
                return (T) deepCopy(value);
            }
            throw failedToConvert(value, type);
        }
        if (type.isEnum()) {
            if (value instanceof String) {
                // An unknown constant name throws IllegalArgumentException from Enum.valueOf here,
                // where the SDK throws a DatabaseException.
                return (T) Enum.valueOf((Class<? extends Enum>) type, (String) value);
            }
            throw failedToConvert(value, type);
        }
        if (!(value instanceof Map)) {
            throw failedToConvert(value, type);
        }
        return toBean((Map<String, Object>) value, type);
    }

    private static Number toNumber(Object value, Class<?> type) {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw failedToConvert(value, type);
    }

    private static long toLong(Object value, Class<?> type, long min, long max) {
        Number number = toNumber(value, type);
        double asDouble = number.doubleValue();
        if (asDouble < min || asDouble > max) {
            throw new DatabaseException("Numeric value out of range for " + type.getSimpleName() + ": " + number);
        }
        return number.longValue();
    }

    private static DatabaseException failedToConvert(Object value, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getName());
    }

    private static <T> T toBean(Map<String, Object> values, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + type.getName(), e);
        }
        BeanInfo info = beanInfo(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            AccessibleObject member = info.setters.get(entry.getKey());
            if (member == null) {
                if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter/field for " + entry.getKey() + " found on class " + type.getName());
                }
                continue;
            }
            set(member, bean, entry.getValue());
        }
        return bean;
    }

    private static void set(AccessibleObject member, Object target, Object value) {
        Class<?> targetType = member instanceof Field
                ? ((Field) member).getType()
                : ((Method) member).getParameterTypes()[0];
        Object converted = convertToCustomClass(value, targetType);
        if (converted == null && targetType.isPrimitive()) {
            return;
        }
        try {
            if (member instanceof Field) {
                ((Field) member).set(target, converted);
            } else {
                ((Method) member).invoke(target, converted);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new DatabaseException("Could not set property of " + target.getClass().getName(), e);
        }
    }

    // ---- properties of a class ----

    private static final Map<Class<?>, BeanInfo> beanInfos = new HashMap<>();

    private static synchronized BeanInfo beanInfo(Class<?> type) {
        BeanInfo info = beanInfos.get(type);
        if (info == null) {
            info = new BeanInfo(type);
            beanInfos.put(type, info);
        }
        return info;
    }

    private static final class BeanInfo {
        /** Property name to the field or getter read when writing an object into the tree. */
        final Map<String, AccessibleObject> getters = new LinkedHashMap<>();
        /** Property name to the field or setter written when reading an object from the tree. */
        final Map<String, AccessibleObject> setters = new HashMap<>();

        BeanInfo(Class<?> type) {
            // Fields, subclass first: a field hidden by a subclass field of the same name is skipped.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Non-public fields also become properties here, made accessible below; the
                    // SDK maps only public fields besides getters and setters.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    String name = propertyName(field, field.getName());
                    if (!setters.containsKey(name)) {
                        field.setAccessible(true);
                        setters.put(name, field);
                        getters.put(name, field);
                    }
                }
            }
            for (Method method : type.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String methodName = method.getName();
                if (methodName.startsWith("set") && methodName.length() > 3
                        && method.getParameterTypes().length == 1) {
                    setters.put(propertyName(method, beanName(methodName.substring(3))), method);
                }
            }
            // Annotated getters name a property under a key of their own: the value is read
            // through the getter and written through the field or setter of the getter's bean
            // name.
            for (Method method : type.getMethods()) {
                PropertyName annotation = method.getAnnotation(PropertyName.class);
                String methodName = method.getName();
                if (annotation == null || Modifier.isStatic(method.getModifiers())
                        || method.getParameterTypes().length != 0 || method.getReturnType() == void.class) {
                    continue;
                }
                String prefix = methodName.startsWith("get") ? "get" : methodName.startsWith("is") ? "is" : null;
                if (prefix == null || methodName.length() == prefix.length()) {
                    continue;
                }
                String beanName = beanName(methodName.substring(prefix.length()));
                getters.remove(beanName);
                getters.put(annotation.value(), method);
                AccessibleObject target = setters.get(beanName);
                if (target != null && !setters.containsKey(annotation.value())) {
                    setters.put(annotation.value(), target);
                }
            }
        }

        private static String propertyName(AccessibleObject member, String defaultName) {
            PropertyName annotation = member.getAnnotation(PropertyName.class);
            return annotation != null ? annotation.value() : defaultName;
        }

        /** "LastTrainDate" becomes "lastTrainDate". */
        private static String beanName(String suffix) {
            return suffix.substring(0, 1).toLowerCase(Locale.US) + suffix.substring(1);
        }
    }
}
