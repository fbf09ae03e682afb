package ZallaTia.Common.Entity;

/**
 * Typ encji o identyfikatorze (wartość EntityType). Dwie encje o tym samym identyfikatorze są
 * sobie równe, więc służą jako klucze danych encji.
 */
public class Entity {

    private final int _id;

    public Entity(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity && ((Entity) o)._id == _id;
    }

    @Override
    public int hashCode() {
        return _id;
    }
}
