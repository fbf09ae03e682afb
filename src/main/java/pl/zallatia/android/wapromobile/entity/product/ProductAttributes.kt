/*
 * Gathers a product's attribute values and their attribute definitions into two index-aligned
 * lists, so position i in one describes position i in the other. Because the constructor is
 * private, instances come from the companion factories. find loads the stored values for a product
 * and pairs each one with its definition. prepareNew loads the definitions for the product card
 * and creates one blank value per definition. The indexed getters return fixed defaults for an
 * out-of-range index or a list that was never filled, and persist saves each held value.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import kotlin.jvm.JvmStatic
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.attributes.Attribute
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository

class ProductAttributes : BasePersistanceEntityElement {

    companion object {
        private val _entity = Entity(EntityType.ProductAttributes.value);

        @JvmStatic
        fun find(productId: Int): ProductAttributes {
            // Loads the values stored for the Product card under this product id. A null result
            // leaves both lists unset, so getSize then returns 0.
            val attrValueRepository = AttributeValueRepository(null);
            val list = attrValueRepository.getAttributeValueList(AppCardIdentifier.Product, productId);
            val searchResult = ProductAttributes();
            searchResult.init(list);

            return searchResult;
        }

        @JvmStatic
        fun prepareNew(): ProductAttributes {
            val attrRepository = AttributeRepository(null);
            val list = attrRepository.getAttributeList(
                             EntityIdentity(
                                 "AppCardId",
                                 AppCardIdentifier.Product.value
                             )
                         );
            val searchResult = ProductAttributes();
            searchResult.prepareFrom(list);

            return searchResult;
        }
    }

    /**
     * Index-aligned with attributeList after init or prepareFrom. Both lists stay null when the
     * source list was null.
     */
    private var attributeValueList: MutableList<AttributeValue>? = null;
    private var attributeList: MutableList<Attribute>? = null;

    private constructor() : super(_entity) {
    }

    private fun init(list: List<AttributeValue>?) {
        if (list != null) {
            attributeValueList = ArrayList(list);

            val indexToRemove = mutableListOf<Int>();
            attributeList = ArrayList<Attribute>();

            var index = 0;
            for (av in attributeValueList!!) {
                // A missing attribute id is looked up as 0.
                val id = av.attributeId ?: 0;
                var attr = Attribute.find(id);
                if (attr != null) {
                    attributeList!!.add(attr);
                } else {
                    // Values whose definition cannot be found are dropped afterwards, which keeps
                    // the two lists aligned. For values a, b, c where only b has no definition,
                    // attributeList becomes A, C, indexToRemove holds 1, and the value list ends
                    // as a, c.
                    indexToRemove.add(index);
                }
                index++;
            }

            if (indexToRemove.isNotEmpty()) {
                // remove from the end so earlier removals do not shift later indices
                for (i in indexToRemove.asReversed()) {
                    attributeValueList!!.removeAt(i);
                }
            }
        }
    }

    /**
     * Works on the list passed in, not on this object's own list. A null list, or an index outside
     * 0 until size, leaves the list unchanged.
     */
    fun replaceAttributeValueAtIndex(attributeValueList: MutableList<AttributeValue>?,
                                     index: Int, newValue: AttributeValue) {
        if (attributeValueList != null) {
            if ((index >= 0) && (index < attributeValueList.size)) {
                attributeValueList[index] = newValue
            }
        }
    }

    /**
     * Unlike the other indexed getters, this one has no bounds check: it throws if no list was
     * loaded or the index is out of range.
     */
    fun getAttributeValueObj(i: Int): AttributeValue {
        return attributeValueList!![i];
    }

    fun getAttrValueList() : List<AttributeValue>?{
        return attributeValueList;
    }

    private fun prepareFrom(list: List<Attribute>?) {
        if (list != null) {
            attributeList = ArrayList(list);

            attributeValueList = ArrayList<AttributeValue>();
            var av: AttributeValue;
            for (a in attributeList!!) {
                // Each new value is tied to the Product card and to the attribute id of the
                // definition at the same position.
                av = AttributeValue();
                av.appCardId = AppCardIdentifier.Product.value;
                av.attributeId = a.attributeId;
                av.value = "";
                attributeValueList!!.add(av);
            }
        }
    }

    /**
     * Fills sourceId only on values that have none, so ids already set are kept; a null argument
     * does nothing.
     */
    fun setSourceId(sourceId: Int?) {
        if (sourceId != null) {
            if (attributeValueList != null) {
                for (av in attributeValueList!!) {
                    if (av.sourceId == null) {
                        av.sourceId = sourceId;
                    }
                }
            }
        }
    }

    fun getSize(): Int {
        return if (attributeValueList != null) attributeValueList!!.size else 0;
    }

    fun getAttributeType(i: Int): AttributeType {
        // Returns Invalid when the index is out of range, and a null type id is passed to
        // AttributeType.getType as 0.
        var result = AttributeType.Invalid;

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                val id = attributeList!![i].attributeTypeId;
                result = AttributeType.getType(id ?: 0);
            }
        }

        return result;
    }

    fun getSequence(i: Int): Int {
        var result = 0;

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                result = attributeList!![i].sequence ?: 0;
            }
        }

        return result;
    }

    fun getDictId(i: Int): String? {
        // An out-of-range index yields the string 0, but an in-range attribute with a null dictId
        // yields null, so callers must handle both.
        var result: String? = "0";

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                result = attributeList!![i].dictId;
            }
        }

        return result;
    }

    fun getListValues(i: Int): String {
        var result = "";

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                result = attributeList!![i].listValues ?: "";
            }
        }

        return result;
    }

    fun getIsEditable(i: Int): Boolean {
        // An out-of-range index counts as editable.
        var result = true;

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                result = attributeList!![i].editable;
            }
        }

        return result;
    }

    fun getIsRequired(i: Int): Boolean {
        var result = true;

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                val req = attributeList!![i].required;
                // An in-range attribute counts as required only when required equals 1, so null or
                // 2 give false. An out-of-range index returns true.
                result = ((req != null) && (req == 1));
            }
        }

        return result;
    }

    fun getDefValue(i: Int): String {
        var result = "";

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                result = attributeList!![i].valueDefault ?: "";
            }
        }

        return result;
    }

    fun getMask(i: Int): String {
        var result = "";

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                result = attributeList!![i].mask ?: "";
            }
        }

        return result;
    }

    fun getName(i: Int): String? {
        var result: String? = null;

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                result = attributeList!![i].name;
            }
        }

        return result;
    }

    fun getId(i: Int): Int {
        var result = 0;

        if (attributeList != null) {
            if ((i > -1) && (i < attributeList!!.size)) {
                result = attributeList!![i].attributeId ?: 0;
            }
        }

        return result;
    }

    /**
     * Reads the value list, not the definitions, so its valid range is 0 until getSize.
     */
    fun getValue(i: Int): String? {
        var result: String? = null;

        if (attributeValueList != null) {
            if ((i > -1) && (i < attributeValueList!!.size)) {
                result = attributeValueList!![i].value;
            }
        }

        return result;
    }

    fun getEntityElement(i: Int): BasePersistanceEntityElement? {
        var result: BasePersistanceEntityElement? = null;

        if (attributeValueList != null) {
            if ((i > -1) && (i < attributeValueList!!.size)) {
                result = attributeValueList!![i];
            }
        }

        return result;
    }

    /**
     * Persists each attribute value in list order. The definitions are not persisted and the base
     * implementation is not called.
     */
    override fun persist() {
        if (attributeValueList != null) {
            for (av in attributeValueList!!) {
                av.persist();
            }
        }
    }

}
