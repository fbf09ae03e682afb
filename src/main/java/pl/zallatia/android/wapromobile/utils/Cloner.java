/*
 * Returns a copy of a value so that later changes to the original do not reach it. Immutable types
 * come back as the same instance. Date and Calendar use their own clone. Other Serializable
 * objects are copied by writing and reading them through an in-memory object stream.
 */
package pl.zallatia.android.wapromobile.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Kopia wartości, aby późniejsza zmiana oryginału (np. daty) nie zmieniała kopii. Wartości
 * niezmienne (teksty, liczby, wyliczenia) są zwracane bez kopiowania.
 */
public class Cloner {

    @SuppressWarnings("unchecked")
    public static <T> T clone(T value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum)
            return value;
        if (value instanceof Date)
            return (T) ((Date) value).clone();
        if (value instanceof Calendar)
            return (T) ((Calendar) value).clone();
        // The serialization round trip copies the whole reachable object graph; any failure, such
        // as a field that cannot be serialized, becomes an IllegalStateException.
        if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(value);
                }
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                    return (T) in.readObject();
                }
            } catch (Exception e) {
                throw new IllegalStateException("Nie udało się skopiować wartości " + value.getClass().getName(), e);
            }
        }
        // Objects that are not Serializable are returned without a copy.
        return value;
    }
}
