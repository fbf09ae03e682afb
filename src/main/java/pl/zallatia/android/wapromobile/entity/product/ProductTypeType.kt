/*
 * Maps integer codes 0 to 5 to product kinds. getProductType scans every entry in turn and returns
 * null for a code that matches none.
 */
package pl.zallatia.android.wapromobile.entity.product

import kotlin.jvm.JvmStatic

enum class ProductTypeType(val value: Int) {
    Product(0),
    Service(1),
    Package(2),
    Product2(3),
    Material(4),
    Deposit(5);

    companion object {
        @JvmStatic
        fun getProductType(value: Int): ProductTypeType? {
            for (type in values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}
