/*
 * Supplies the shared rounding rules and VAT arithmetic for document values: HALF_UP rounding,
 * with two decimal places for money and four for quantities. Tax rates are given in percent.
 * Products and quotients are taken at DECIMAL128 precision, and only the tax part is rounded to
 * ValuePrecision before it is added to or taken from the base. The roundTo helpers apply the same
 * rounding before converting to text, float, double or BigDecimal.
 */
package pl.zallatia.android.wapromobile.entity.document

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import pl.zallatia.android.wapromobile.entity.sku.PriceForm

class DocumentMath {

    companion object {

        @JvmField
        val Round: RoundingMode = RoundingMode.HALF_UP
        const val QuantityPrecision = 4
        const val ValuePrecision = 2
        const val IntQuantityPrecision = 0

        /**
         * Gross is net plus the tax rounded to cents. For example, net 10.01 at rate 23 gives
         * 10.01 × 0.23 = 2.3023, which rounds to 2.30, so the result is 12.31.
         */
        @JvmStatic
        fun calculateGross(net: BigDecimal, taxationRate: BigDecimal): BigDecimal
        {
            return net.add(
                net.multiply(taxationRate.multiply(OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128)
                    .setScale(ValuePrecision, Round),
                MathContext.DECIMAL128
            )
        }

        /**
         * Takes the tax out of a gross amount as gross × rate / (100 + rate), rounded to cents.
         * For example, 123 at rate 23 gives 2829 / 123.0 = 23.00, so the net is 100.00.
         */
        @JvmStatic
        fun calculateNet(gross: BigDecimal, taxationRate: BigDecimal): BigDecimal
        {
            return gross.subtract(
                gross.multiply(taxationRate, MathContext.DECIMAL128)
                    .divide(Hundred.add(taxationRate, MathContext.DECIMAL128), MathContext.DECIMAL128)
                    .setScale(ValuePrecision, Round),
                MathContext.DECIMAL128
            )
        }

        @JvmStatic
        fun roundToText(decimal: BigDecimal?): String?
        {
            return roundToText(decimal, ValuePrecision)
        }

        @JvmStatic
        fun roundToText(decimal: BigDecimal?, valuePrecision: Int): String?
        {
            return roundToText(decimal, valuePrecision, false)
        }

        @JvmStatic
        fun roundToText(decimal: BigDecimal?, valuePrecision: Int, useGroupSeparator: Boolean): String?
        {
            // A null amount gives null text rather than zero, whereas roundToBigDecimal maps null
            // to zero.
            if(decimal != null)
            {
                var rounded = decimal.setScale(valuePrecision, Round)

                return if(useGroupSeparator) rounded.toString() else rounded.toString()
            }

            return null
        }

        @JvmStatic
        @Deprecated("")
        fun roundToFloat(decimal: BigDecimal): Float
        {
            return roundToFloat(decimal, ValuePrecision)
        }

        @JvmStatic
        @Deprecated("")
        fun roundToFloat(decimal: BigDecimal, valuePrecision: Int): Float
        {
            return decimal.setScale(valuePrecision, Round).toFloat()
        }

        @JvmStatic
        fun roundToDouble(decimal: BigDecimal): Double
        {
            return roundToDouble(decimal, ValuePrecision)
        }

        @JvmStatic
        fun roundToDouble(decimal: BigDecimal, valuePrecision: Int): Double
        {
           // Rounding happens in decimal first, and the result then becomes the nearest double,
           // which may not hold the rounded value exactly.
           return decimal.setScale(valuePrecision, Round).toDouble()
        }

        @JvmStatic
        fun roundToBigDecimal(decimal: BigDecimal?, valuePrecision: Int): BigDecimal
        {
            // Null becomes zero, so a null amount at precision 2 returns 0.00.
            val noNullFrom = decimal ?: BigDecimal("0.0")
            return noNullFrom.setScale(valuePrecision, Round)
        }
        @JvmStatic
        fun vatN(amount: BigDecimal, taxValue: BigDecimal): BigDecimal
        {
            return kwtVat(PriceForm.KNetto, amount, taxValue)
        }

        @JvmStatic
        fun vatB(amount: BigDecimal, taxValue: BigDecimal): BigDecimal
        {
            return kwtVat(PriceForm.KBrutto, amount, taxValue)
        }

        @JvmStatic
        fun kwtVat(priceForm: PriceForm, amount: BigDecimal, taxValue: BigDecimal): BigDecimal
        {
            var result: BigDecimal

            // Only KNetto treats the amount as net and computes amount × rate / 100. Every other
            // PriceForm treats it as gross. At rate 23, either net 100 or gross 123 yields tax
            // 23.00.
            if(priceForm == PriceForm.KNetto)
            {
                result = amount.multiply(taxValue, MathContext.DECIMAL128)
                    .multiply(OneHundredth, MathContext.DECIMAL128).setScale(
                    ValuePrecision,
                    Round
                )
            }
            else
            {
                result = amount.multiply(taxValue, MathContext.DECIMAL128)
                    .divide(Hundred.add(taxValue, MathContext.DECIMAL128), MathContext.DECIMAL128).setScale(
                    ValuePrecision,
                    Round
                )
            }

            return result
        }

        @JvmField
        val Hundred = BigDecimal("100.0")
        @JvmField
        val OneHundredth = BigDecimal("0.01")
        @JvmField
        val One = BigDecimal("1")
    }
}
