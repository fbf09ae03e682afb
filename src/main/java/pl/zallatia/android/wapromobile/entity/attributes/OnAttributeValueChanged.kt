/*
 * Callback that receives an attribute id when that attribute's value changes.
 */
package pl.zallatia.android.wapromobile.entity.attributes

interface OnAttributeValueChanged {
    @Throws(Exception::class)
    fun valueChanged(attributeId: Int?)
}
