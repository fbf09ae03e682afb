/*
 * Warehouse value with an id and a name, created through Build because the constructor is
 * protected. There are no setters, so a shared instance such as Empty cannot be changed.
 */
package pl.zallatia.android.opt.domain.model;

public class Warehouse {

    /**
     * Stands for a missing warehouse; shared by every holder.
     */
    public static final Warehouse Empty = Warehouse.Build(0, "");

    public static Warehouse Build(int warehouseId, String name) {
        Warehouse entity = new Warehouse();
        entity.warehouseId = warehouseId;
        entity.name = name;
        return entity;
    }

    protected Warehouse() {}

    private int warehouseId;
    private String name;

    public int getWarehouseId() {
        return warehouseId;
    }

    public String getName() {
        return name;
    }
}
