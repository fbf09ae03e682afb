/*
 * Unit value with an id and a name, created through Build because the constructor is protected.
 * There are no setters, so its values stay fixed after Build.
 */
package pl.zallatia.android.opt.domain.model;

public class Unit {

    /**
     * Stands for a missing unit; shared by every holder.
     */
    public static final Unit Empty = Unit.Build(0, "");

    public static Unit Build(int unitId, String name) {
        Unit entity = new Unit();
        entity.unitId = unitId;
        entity.name = name;
        return entity;
    }

    protected Unit() {}

    private int unitId;
    private String name;

    public int getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }
}
