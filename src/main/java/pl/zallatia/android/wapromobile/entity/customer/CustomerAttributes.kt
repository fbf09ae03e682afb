/*
 * Keeps a customer's attribute values side by side with their attribute definitions, so index i in
 * one list describes index i in the other. Instances come only from find, which loads the stored
 * values for a customer and drops those whose definition is not found, or from prepareNew, which
 * builds one empty value per customer attribute definition. The index-based getters read a
 * definition or a value and fall back to a fixed default when the list is null or the index is out
 * of range. Values pick up a source id only if setSourceId runs before persist, which saves them
 * one by one.
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.attributes.Attribute
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository

class CustomerAttributes private constructor() : BasePersistanceEntityElement(_entity) {

    companion object {
        private val _entity = Entity(EntityType.CustomerAttributes.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(customerId: Int): CustomerAttributes {
            // The repository is built with null and asked for the stored values on the customer
            // card for this id.
            val attributeValueList = AttributeValueRepository(null).getAttributeValueList(AppCardIdentifier.Customer, customerId)
            var customerAttributes = CustomerAttributes()
            customerAttributes.init(attributeValueList)
            return customerAttributes
        }

        @JvmStatic
        @Throws(Exception::class)
        fun prepareNew(): CustomerAttributes {
            // Definitions are selected by the AppCardId key equal to the customer card value.
            val attributeList = AttributeRepository(null).getAttributeList(EntityIdentity("AppCardId", AppCardIdentifier.Customer.value))
            var customerAttributes: CustomerAttributes = CustomerAttributes()
            customerAttributes.prepareFrom(attributeList)
            return customerAttributes
        }
    }

    private var attributeList: MutableList<Attribute>? = null
    private var attributeValueList: MutableList<AttributeValue>? = null

    /**
     * Returns the live list, not a copy, so changes made through it reach what persist saves.
     */
    val attrValueList get() = this.attributeValueList

    val size: Int
    get() {
        return this.attributeValueList?.size ?: 0
    }

    private fun init(attributeValueList: List<AttributeValue>?) {
        // The copy is mutable so unknown entries can be removed below; a null input leaves both
        // lists null.
        this.attributeValueList = attributeValueList?.toMutableList()
        this.attributeValueList?.let {
            this.attributeList = mutableListOf()
            var indexList = mutableListOf<Int>()
            var index = 0
            for (attributeValue in it) {
                // A null attribute id is looked up as 0.
                val attrId = attributeValue.attributeId ?: 0
                val attribute = Attribute.find(attrId)
                if (attribute == null) {
                    // Example: values for attributes 3, 7 and 9 with 7 unknown give indexList [1]
                    // and definitions [3, 9]; removing index 1 leaves values [3, 9], aligned with
                    // the definitions.
                    indexList.add(index)
                } else {
                    this.attributeList!!.add(attribute)
                }
                index++
            }
            // values without a known attribute are dropped, from the back so the indices stay valid
            for (ind in indexList.asReversed()) {
                this.attributeValueList!!.removeAt(ind)
            }
        }
    }

    /**
     * Acts on the list passed in, not on this object's own list; a null list or an index outside 0
     * until size is ignored without error.
     */
    fun replaceAttributeValueAtIndex(attributeValueList: MutableList<AttributeValue>?, index: Int, newValue: AttributeValue) {
        attributeValueList?.let{
            when (index) {
                in 0 until it.size ->  {
                    it[index] = newValue
                }
            }
        }
    }

    /**
     * Unlike the other getters this has no guard, so a null list or an out-of-range index throws.
     */
    fun getAttributeValueObj(index: Int): AttributeValue {
        return this.attributeValueList!![index]
    }
    private fun prepareFrom(attributeList: List<Attribute>?) {
        this.attributeList = attributeList?.toMutableList()
        this.attributeList?.let {
            this.attributeValueList = mutableListOf()
            for (attribute in it) {
                var attributeValue = AttributeValue()
                attributeValue.appCardId = AppCardIdentifier.Customer.value
                attributeValue.attributeId = attribute.attributeId
                // Each new value starts as an empty string and points back to its definition
                // through the attribute id.
                attributeValue.value = ""
                this.attributeValueList!!.add(attributeValue)
            }
        }

    }

    @Throws(Exception::class)
    fun setSourceId(sourceId: Int?) {
        // A null sourceId changes nothing, and values that already have a source id keep it.
        if (sourceId != null) {
            this.attributeValueList?.filter { attrVal -> attrVal.sourceId == null }?.forEach {
                attrVal ->
                run {
                    attrVal.sourceId = sourceId
                }
            }
        }
    }

    /**
     * Example: with three definitions, index 3 or -1 returns Invalid; a definition whose type id
     * is null is mapped through getType(0).
     */
    fun getAttributeType(index: Int): AttributeType {
        if (attributeList == null)
            return AttributeType.Invalid
        return when (index) {
            in 0 until this.attributeList!!.size ->
                AttributeType.getType(attributeList!![index].attributeTypeId ?: 0)
            else ->
                AttributeType.Invalid
        }
    }

    /**
     * A null definition list, an out-of-range index and a null sequence all give 0.
     */
    fun getSequence(index: Int): Int {
        if (this.attributeList == null)
            return 0
        return when (index) {
            in 0 until this.attributeList!!.size ->
                attributeList!![index].sequence ?: 0
            else -> 0
        }
    }


  /**
   * The fallback here is the string "0", yet a valid index can still return null when the
   * definition has no dictId.
   */
  fun getDictId(index: Int): String? {
      if (this.attributeList == null)
          return "0"
      return when (index) {
          in 0 until this.attributeList!!.size ->
              attributeList!![index].dictId
          else -> "0"
      }
  }

  fun getListValues(index: Int): String {
      if (this.attributeList == null)
      return ""
      return when (index) {
          in 0 until this.attributeList!!.size ->
              attributeList!![index].listValues ?: ""
          else -> ""
      }
  }

  /**
   * A null list or a bad index counts as editable, and getIsRequired below likewise treats it as
   * required.
   */
  fun getIsEditable(index: Int): Boolean {
      if (this.attributeList == null)
          return true
      return when (index) {
          in 0 until this.attributeList!!.size ->
              attributeList!![index].editable
          else -> true
      }
  }

    /**
     * A definition is required only when its required field equals exactly 1.
     */
    fun getIsRequired(index: Int): Boolean {
        if (this.attributeList == null)
            return true
        return when (index) {
            in 0 until this.attributeList!!.size ->
                attributeList!![index].required == 1
            else -> true
        }
    }

  fun getDefValue(index: Int): String {
      if (this.attributeList == null)
      return ""
      return when (index) {
          in 0 until this.attributeList!!.size ->
              attributeList!![index].valueDefault ?: ""
          else -> ""
      }
  }

  fun getMask(index: Int): String {
      if (this.attributeList == null)
      return ""
      return when (index) {
          in 0 until this.attributeList!!.size ->
              attributeList!![index].mask ?: ""
          else -> ""
      }
  }

    fun getName(index: Int): String? {
        if (this.attributeList == null)
            return null
        return when (index) {
            in 0 until this.attributeList!!.size ->
                attributeList!![index].name
            else -> null
        }
    }

    /**
     * A definition with a null attribute id reports 0, the same as a bad index.
     */
    fun getId(index: Int): Int {
        if (this.attributeList == null)
            return 0
        return when (index) {
            in 0 until this.attributeList!!.size ->
                attributeList!![index].attributeId ?: 0
            else -> 0
        }
    }

    /**
     * Reads the value list rather than the definitions, so the range check uses that list's size.
     */
    fun getValue(index: Int): String? {
        if (this.attributeValueList == null)
            return null
        return when (index) {
            in 0 until this.attributeValueList!!.size ->
                attributeValueList!![index].value
            else -> null
        }
    }

    /**
     * Hands back the stored AttributeValue itself under its base type.
     */
    fun getEntityElement(index: Int): BasePersistanceEntityElement? {
        if (this.attributeValueList == null)
            return null
        return when (index) {
            in 0 until this.attributeValueList!!.size ->
                attributeValueList!![index]
            else -> null
        }
    }

    @Throws(Exception::class)
    override fun persist() {
        this.attributeValueList?.let {
            for (attributeValue in it) {
                attributeValue.persist()
            }
        }
    }
}
