/*
 * Reads and writes object properties by name through public reflected methods, with names matched
 * regardless of case. Reading tries getName, then isName, then a method named exactly like the
 * property. Writing picks a one-parameter setter that accepts the value and falls back to a String
 * setter.
 */
package ZallaTia.Common;

import java.lang.reflect.Method;

/**
 * Odczyt i zapis właściwości obiektu po nazwie (getNazwa/isNazwa, setNazwa), tak jak nazywają je
 * powiązania (Binding) i dane encji (EntityData).
 */
public final class PropertyAccessor {

    private PropertyAccessor() {
    }

    public static boolean canRead(Object target, String propertyName) {
        return findGetter(target, propertyName) != null;
    }

    /**
     * Returns null both when there is no getter and when the getter returns null, so callers that
     * need to tell these apart check canRead first.
     */
    public static Object getValue(Object target, String propertyName) throws Exception {
        Method getter = findGetter(target, propertyName);
        return getter == null ? null : getter.invoke(target);
    }

    /**
     * Wybiera setter o jednym parametrze, do którego pasuje wartość (dla null - pierwszy
     * nieprymitywny); właściwość typu String bez takiego settera dostaje wartość jako tekst
     * (wartość pola wyboru 0 jako "0"). Zwraca false, gdy settera brak.
     */
    public static boolean setValue(Object target, String propertyName, Object value) throws Exception {
        Method setter = null;
        Method textSetter = null;
        String name = "set" + propertyName;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equalsIgnoreCase(name) && method.getParameterTypes().length == 1) {
                Class<?> type = wrap(method.getParameterTypes()[0]);
                // A null value fits any non-primitive parameter, because invoking a primitive
                // parameter with null throws. Otherwise the wrapped type must accept the value, so
                // setX(int) takes an Integer.
                if (value == null ? !method.getParameterTypes()[0].isPrimitive() : type.isInstance(value)) {
                    // The first fitting setter is kept unless a later one has exactly the value's
                    // class. For an Integer, setX(Integer) therefore replaces an earlier
                    // setX(Object).
                    if (setter == null || (value != null && type == value.getClass())) {
                        setter = method;
                    }
                } else if (type == String.class) {
                    textSetter = method;
                }
            }
        }
        // value is never null here, because null already counts as a direct match for a String
        // parameter. As an example, an Integer 0 reaches setText(String) as "0".
        if (setter == null && textSetter != null) {
            textSetter.invoke(target, value.toString());
            return true;
        }
        if (setter == null) {
            return false;
        }
        setter.invoke(target, value);
        return true;
    }

    private static Method findGetter(Object target, String propertyName) {
        if (target == null || propertyName == null) {
            return null;
        }
        for (String prefix : new String[]{"get", "is", ""}) { // "" - getter named as its property (isSupplier())
            for (Method method : target.getClass().getMethods()) {
                // Methods that return void are skipped, so a no-argument action method with the
                // property's name is not treated as a getter.
                if (method.getParameterTypes().length == 0 && method.getName().equalsIgnoreCase(prefix + propertyName)
                        && method.getReturnType() != void.class) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Maps a primitive to its wrapper so isInstance works on boxed values. char is the only
     * remaining case, because void cannot be a parameter type.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
