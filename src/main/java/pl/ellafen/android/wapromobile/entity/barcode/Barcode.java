/*
 * Persistable barcode record that ties a barcode string to a product, a unit and a default
 * quantity, built on BasePersistanceEntityElement. Each setter stores its field, then reports the
 * change through onPropertyChange under a fixed property name, then calls modified(), so the base
 * class hears of every edit in the same order. An instance is made either empty, for later
 * filling, or complete from the eight-value constructor, which also sets an identity keyed by
 * "BarcodeId". find loads a barcode through BarcodeRepository using that same key, and
 * getValidateInfo supplies validation for each property.
 */
package pl.ellafen.android.wapromobile.entity.barcode;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Validation.PropertyValidation;

import android.content.res.Resources;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;

public class Barcode extends BasePersistanceEntityElement {
    /**
     * One Entity, made from the Barcode entity type, is shared by all instances; the no-argument
     * and eight-value constructors pass it to the base class.
     */
    private static final Entity _entity = new Entity(EntityType.Barcode.getValue());
    private Integer _barcodeId;
    private String _warId;
    private String _barcode;
    private Integer _productId;
    private Integer _unitId;
    /**
     * Starts at 1 for instances made without the eight-value constructor; that constructor
     * overwrites it with whatever is passed, null included.
     */
    private Double _defQuantity = 1D;
    private String _description;
    private Integer _isDeletedByMobUser;

    public Barcode(Entity entity)
    {
        super(entity);
    }

    public Barcode(Entity entity, EntityIdentity entityId)
    {
        super(entity);
        super.setIdentity(entityId);
    }

    public Barcode(Integer barcodeId, String warId, String barcode, Integer productId, Integer unitId, Double defQuantity, String description, Integer isDeletedByMobUser)
    {
        // The identity key "BarcodeId" matches the one find uses, so a constructed barcode and a
        // found one are keyed alike.
        this(_entity, new EntityIdentity("BarcodeId", barcodeId));
        // Fields are assigned directly rather than through the setters, so no onPropertyChange or
        // modified() call happens during construction.
        this._barcodeId = barcodeId;
        this._warId = warId;
        this._barcode = barcode;
        this._productId = productId;
        this._unitId = unitId;
        this._defQuantity = defQuantity;
        this._description = description;
        this._isDeletedByMobUser = isDeletedByMobUser;
    }


    public Barcode()
    {
        this(_entity);
    }

    public Integer getBarcodeId()
    {
        return _barcodeId;
    }

    public void setBarcodeId(Integer barcodeId) throws Exception
    {
        // The field is written before onPropertyChange runs, so the change is reported with the
        // new value already stored; every setter below follows the same order.
        this._barcodeId = barcodeId;
        onPropertyChange("BarcodeId", barcodeId);
        modified();
    }

    public Integer getIsDeletedByMobUser()
    {
        return _isDeletedByMobUser;
    }

    public void setIsDeletedByMobUser(Integer isDeletedByMobUser) throws Exception
    {
        this._isDeletedByMobUser = isDeletedByMobUser;
        onPropertyChange("IsDeletedByMobUser", isDeletedByMobUser);
        modified();
    }

    public String getWarId()
    {
        return _warId;
    }

    public void setWarId(String warId) throws Exception
    {
        this._warId = warId;
        onPropertyChange("WarId", warId);
        modified();
    }

    public String getBarcode()
    {
        return _barcode;
    }

    public void setBarcode(String barcode) throws Exception
    {
        this._barcode = barcode;
        onPropertyChange("Barcode", barcode);
        modified();
    }

    public Integer getProductId()
    {
        return _productId;
    }

    public void setProductId(Integer productId) throws Exception
    {
        this._productId = productId;
        onPropertyChange("ProductId", productId);
        modified();
    }

    public Integer getUnitId()
    {
        return _unitId;
    }

    public void setUnitId(Integer unitId) throws Exception
    {
        this._unitId = unitId;
        onPropertyChange("UnitId", unitId);
        modified();
    }

    public Double getDefQuantity()
    {
        return _defQuantity;
    }

    /**
     * BigDecimal.valueOf goes through the double's string form, so 1.5 comes back as 1.5 with
     * scale 1; a null quantity throws NullPointerException on unboxing.
     */
    public BigDecimal getBDDefQuantity(){
        return BigDecimal.valueOf(_defQuantity);
    }

    public void setBDDefQuantity(BigDecimal defQuantity) throws Exception
    {
        // Converting to double can drop digits beyond double precision, and the converted value,
        // not the BigDecimal, is the one reported.
        this._defQuantity = defQuantity.doubleValue();
        onPropertyChange("DefQuantity", this._defQuantity);
        modified();
    }

    public void setDefQuantity(Double defQuantity) throws Exception
    {
        this._defQuantity = defQuantity;
        onPropertyChange("DefQuantity", defQuantity);
        modified();
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description) throws Exception
    {
        this._description = description;
        onPropertyChange("Description", description);
        modified();
    }

    public static Barcode find(int barcodeId) throws Exception
    {
        // The result is cast to Barcode, and the lookup key mirrors the identity set in the
        // eight-value constructor.
        BarcodeRepository repository = new BarcodeRepository(null);
        return (Barcode) repository.find(new EntityIdentity("BarcodeId", barcodeId));
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception
    {
        Resources resources = Application.getInstance().getApplication().getResources();
        // The method returns null when isConnectionAvailable is false for the property, and also
        // for any property other than Barcode and Description.
        if (isConnectionAvailable(propertyName))
        {
            // Barcode is checked with 20 and true, Description with 1000 and false; the display
            // labels come from string resources.
            if (propertyName.equals("Barcode"))
                return EntityValidationHelper.validateText(propertyName, resources.getString(R.string.txtBarcode), _barcode, 20, true);
            if (propertyName.equals("Description"))
                return EntityValidationHelper.validateText(propertyName, resources.getString(R.string.txtDescription), _description, 1000, false);
        }
        return null;
    }

}
