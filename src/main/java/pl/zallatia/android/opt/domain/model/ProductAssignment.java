/*
 * Describes one product assigned to another, with amounts, unit, conversion rate, rounding flag,
 * type and order. The entity-based Build returns null for a null entity. Otherwise it replaces
 * each null boxed number with 0 and a null rounding flag with false, passes the unit and type
 * strings through even when null, and forwards everything to the field-by-field Build. The class
 * has no setters, so values are fixed once built.
 */
package pl.zallatia.android.opt.domain.model;

public class ProductAssignment {
    /**
     * Key strings. Inside this class, the simple name Unit in an expression refers to this String
     * constant, not to the Unit model type of the package.
     */
    public static final String ProductAssignmentId = "ProductAssignmentId";
    public static final String ProductId = "ProductId";
    public static final String ProductAssignedId = "ProductAssignedId";
    public static final String Amount = "Amount";
    public static final String Unit = "Unit";
    public static final String Order = "Order";

    protected ProductAssignment(){

    }

    /**
     * A null entity gives a null result rather than an exception. Example: a null amount becomes
     * 0.0 and a null rounding flag becomes false.
     */
    public static ProductAssignment Build(pl.zallatia.android.wapromobile.entity.product.ProductAssignment entity) throws Exception{
        if(entity == null){
            return null;
        }

        // Each boxed value is checked before unboxing, so no null reaches an int, double or
        // boolean parameter. The unit string, the unit id and the type are separate sources, so
        // they are not cross-checked.
        return ProductAssignment.Build(entity.getProductAssignmentId() != null ? entity.getProductAssignmentId() : 0,
                entity.getProductId() != null ? entity.getProductId() : 0,
                entity.getProductAssignedId() != null ? entity.getProductAssignedId() : 0,
                entity.getAmount() != null ? entity.getAmount().doubleValue() : 0,
                entity.getMinAmount() != null ? entity.getMinAmount().doubleValue() : 0,
                entity.getUnit(),
                entity.getUnitId() != null ? entity.getUnitId() : 0,
                entity.getAmountAssignment() != null ? entity.getAmountAssignment().doubleValue() : 0,
                entity.getConversionRate() != null ? entity.getConversionRate().doubleValue() : 0,
                entity.getRounding() != null ? entity.getRounding() : false,
                entity.getType(),
                entity.getOrder() != null ? entity.getOrder() : 0
        );
    }

    /**
     * Copies each argument onto a new instance with no validation.
     */
    public static ProductAssignment Build(int productAssignmentId,
                                          int productId,
                                          int productAssignedId,
                                          double amount,
                                          double minAmount,
                                          String unit,
                                          int unitId,
                                          double amountAssignment,
                                          double conversionRate,
                                          boolean rounding,
                                          String type,
                                          int order
    ) {
        ProductAssignment productAssignment = new ProductAssignment();

        productAssignment.productAssignmentId = productAssignmentId;
        productAssignment.productId = productId;
        productAssignment.productAssignedId = productAssignedId;
        productAssignment.amount = amount;
        productAssignment.minAmount = minAmount;
        productAssignment.unit = unit;
        productAssignment.unitId = unitId;
        productAssignment.amountAssignment = amountAssignment;
        productAssignment.conversionRate = conversionRate;
        productAssignment.rounding = rounding;
        productAssignment.type = type;
        productAssignment.order = order;

        return productAssignment;
    }

    private int productAssignmentId;
    private int productId;
    private int productAssignedId;
    private double amount;
    private double minAmount;
    private String unit;
    private int unitId;
    private double amountAssignment;
    private double conversionRate;
    private boolean rounding;
    private String type;
    private int order;


    public int getProductAssignmentId() {
        return productAssignmentId;
    }
    public int getProductId() {
        return productId;
    }
    public int getProductAssignedId() {
        return productAssignedId;
    }
    public double getAmount() {
        return amount;
    }
    public double getMinAmount() {
        return minAmount;
    }
    public String getUnit() {
        return unit;
    }
    public int getUnitId() {
        return unitId;
    }
    public double getAmountAssignment() {
        return amountAssignment;
    }
    public double getConversionRate() {
        return conversionRate;
    }
    public boolean isRounding() {
        return rounding;
    }
    public String getType() {
        return type;
    }
    public int getOrder() {
        return order;
    }
}
