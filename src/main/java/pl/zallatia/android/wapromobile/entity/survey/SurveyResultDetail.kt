/*
 * Holds one survey answer as a single string, _value, and offers typed views of it that parse on
 * read and format on write: an integer selection, a boolean stored as "1" or "0", and a decimal.
 * The plain value setter and all three typed setters overwrite the same string, so the last write
 * decides what every view returns. Each of these setters reports the change through
 * onPropertyChange under its own property name and then calls modified(). Attached binary values
 * are kept in a separate field.
 */
package pl.zallatia.android.wapromobile.entity.survey

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue
import java.math.BigDecimal

class SurveyResultDetail : BasePersistanceEntityElement
{
    private var _binaryValue: List<AttributeBinaryValue>? = null
    private var _surveyResultId: Int? = null
    private var _surveyAnswerId: Int? = null
    private var _value: String? = null

    companion object
    {
        private val _entity = Entity(EntityType.SurveyResultDetail.value)
    }

    var surveyResultId: Int?
        get() = _surveyResultId
        set(value)
        {
            _surveyResultId = value
            onPropertyChange("SurveyResultId", value)
            modified()
        }

    var surveyAnswerId: Int?
        get() = _surveyAnswerId
        set(value)
        {
            _surveyAnswerId = value
            onPropertyChange("SurveyAnswerId", value)
            modified()
        }

    var value: String?
        get() = _value
        set(value)
        {
            _value = value
            onPropertyChange("Value", value)
            modified()
        }

    // Reads _value as an Int. A null _value, or any string that is not a plain integer such as
    // "12.5" or "abc", yields null instead of throwing.
    var selectedValue: Int?
        get()
        {
            try
            {
                return _value?.toInt()
            }
            catch (ex: NumberFormatException)
            {
                return null
            }
        }
        set(selectedValue)
        {
            selectedValue?.let {
                _value = selectedValue.toString()
            } ?: run {
                _value = null
            }

            onPropertyChange("SelectedValue", selectedValue)
            modified()
        }

    var booleanValue: Boolean?
        get()
        {
            return _value?.let {
                // Only the exact string "1" reads as true. "0", "true" and any other non-null text
                // read as false, and a null _value stays null.
                it.compareTo("1") == 0
            }
        }
        set(booleanValue)
        {
            booleanValue?.let {
                _value = if (booleanValue) "1" else "0"
            } ?: run {
                _value = null
            }
            onPropertyChange("BooleanValue", booleanValue)
            modified()
        }

    var bigDecimalValue: BigDecimal?
        get()
        {
            try
            {
                return _value?.let{
                    BigDecimal(it)
                }
            }
            catch (ex: NumberFormatException)
            {
                return null
            }
        }
        set(bigDecimalValue)
        {
            bigDecimalValue?.let {
                // toPlainString keeps exponent notation out of the stored text, so a value of 1E+3
                // is written as "1000".
                _value = bigDecimalValue.toPlainString()
            } ?: run{
                _value = null
            }
            onPropertyChange("BigDecimalValue", bigDecimalValue)
            modified()
        }
    var binaryValue: List<AttributeBinaryValue>?
        get() = _binaryValue
        set(binaryValue) {
            _binaryValue = binaryValue
        }

    @JvmOverloads
    constructor()
            : super(_entity)

    constructor(entity: Entity)
            : super(entity)

    // Assigns the fields directly instead of through the setters, so building an instance this way
    // raises no property change and does not call modified().
    constructor(surveyResultId: Int?, surveyAnswerId: Int?, value: String?) : super(_entity)
    {
        _surveyResultId = surveyResultId
        _surveyAnswerId = surveyAnswerId
        _value = value
    }
}
