/*
 * Extends TextBox with numeric parsing, formatting and validation. TextBox's text watcher calls
 * textChanged, which publishes BigDecimalValue, StringValue and IntegerValue after the base
 * TextValue. getControlPropertyValidation appends a number or range error to the base result. The
 * decimal and natural flags drive both the soft keyboard's input type and validation, while
 * precision and trimming affect only formatting.
 */
package ZallaTia.Controls.TextBox;

import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Pole liczbowe. Tekst czyta jako liczbę (przecinek lub kropka dziesiętna); liczby pokazuje
 * z ustaloną liczbą miejsc po przecinku (setPrecision, opcjonalnie bez końcowych zer) i
 * separatorem dziesiętnym języka. Pole całkowite (setIsDecimal(false)) nie przyjmuje części
 * ułamkowej, setOnlyNatural - liczb ujemnych. Wartość spoza zakresu setMinValue/setMaxValue jest
 * błędem walidacji. Powiązania mogą iść przez "BigDecimalValue", "IntegerValue" lub "StringValue".
 */
public class NumericTextBox extends TextBox
{
    private static final String NotANumberMessage = "Wartość musi być liczbą.";
    private static final String BelowMinimumMessage = "Wartość nie może być mniejsza niż %s.";
    private static final String AboveMaximumMessage = "Wartość nie może być większa niż %s.";

    private boolean _isDecimal = true;
    private boolean _onlyNatural = false;
    /**
     * Decimal places used by format. It is ignored when _isDecimal is false.
     */
    private int _precision = 2;
    private boolean _trimTrailingZeros = false;
    /**
     * Null means there is no bound on that side.
     */
    private BigDecimal _minValue = null;
    private BigDecimal _maxValue = null;

    public NumericTextBox(Context context)
    {
        super(context);
        updateInputType();
    }

    public NumericTextBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        updateInputType();
    }

    private void updateInputType()
    {
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (_isDecimal)
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        if (!_onlyNatural)
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        // The type is stored even while disabled, so TextBox's enable restores it later. It is
        // applied only when enabled, because disabling installs TYPE_NULL.
        _lastInputType = inputType;
        if (isEnabled())
            setInputType(inputType);
    }

    public void setIsDecimal(boolean isDecimal)
    {
        _isDecimal = isDecimal;
        updateInputType();
    }

    public void setOnlyNatural(boolean onlyNatural)
    {
        _onlyNatural = onlyNatural;
        updateInputType();
    }

    public void setPrecision(int precision)
    {
        // Takes effect at the next formatted set. Existing text is not reformatted.
        _precision = precision;
    }

    public void setTrimTrailingZeros(boolean trimTrailingZeros)
    {
        _trimTrailingZeros = trimTrailingZeros;
    }

    public void setMinValue(BigDecimal minValue)
    {
        _minValue = minValue;
    }

    public void setMaxValue(BigDecimal maxValue)
    {
        _maxValue = maxValue;
    }

    /**
     * Liczba z tekstu pola; null, gdy pole jest puste lub tekst nie jest liczbą.
     */
    public BigDecimal getBigDecimalValue()
    {
        // Plain and non-breaking spaces are removed first, and a comma then counts as the decimal
        // point. For example, "1 234,5" parses as 1234.5.
        String text = getText() == null ? "" : getText().toString().replace(" ", "").replace("\u00a0", "").trim();
        if (text.isEmpty())
            return null;
        try
        {
            return new BigDecimal(text.replace(',', '.'));
        }
        catch (NumberFormatException ex)
        {
            // Text such as "-" or "1.2.3" gives null instead of an exception.
            return null;
        }
    }

    public void setBigDecimalValue(BigDecimal value)
    {
        setText(format(value));
    }

    public Integer getIntegerValue()
    {
        BigDecimal value = getBigDecimalValue();
        if (value == null)
            return null;
        try
        {
            // Truncates toward zero: 7.9 gives 7 and -7.9 gives -7. Values outside the int range
            // give null via intValueExact.
            return value.setScale(0, RoundingMode.DOWN).intValueExact();
        }
        catch (ArithmeticException ex)
        {
            return null;
        }
    }

    public void setIntegerValue(Integer value)
    {
        // Writes the plain integer, with no precision or locale separator.
        setText(value == null ? "" : value.toString());
    }

    public float getFloatValue()
    {
        BigDecimal value = getBigDecimalValue();
        // Empty or invalid text reads as 0, whereas the other getters return null.
        return value == null ? 0f : value.floatValue();
    }

    public void setFloatValue(float value)
    {
        // Float.toString keeps the float's short decimal form, so 0.1f becomes 0.1 rather than its
        // exact binary expansion.
        setBigDecimalValue(new BigDecimal(Float.toString(value)));
    }

    public String getStringValue()
    {
        return getText() == null ? "" : getText().toString();
    }

    public void setStringValue(String value)
    {
        setText(value);
    }

    private String format(BigDecimal value)
    {
        if (value == null)
            return "";
        // Rounds half up to the precision, or to a whole number for integer fields. With precision
        // 2, 1.005 gives 1.01, and 2.5 in an integer field gives 3.
        BigDecimal scaled = value.setScale(_isDecimal ? _precision : 0, RoundingMode.HALF_UP);
        if (_trimTrailingZeros && scaled.scale() > 0)
        {
            scaled = scaled.stripTrailingZeros();
            // stripTrailingZeros can leave a negative scale (100.00 becomes 1E+2), so the scale is
            // reset to 0. The result is "100", and 1.50 becomes "1.5".
            if (scaled.scale() < 0)
                scaled = scaled.setScale(0);
        }
        // Uses the default locale's separator; under a Polish locale 1.5 shows as "1,5".
        // getBigDecimalValue accepts both separators, so the text parses back.
        char separator = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator();
        return scaled.toPlainString().replace('.', separator);
    }

    @Override
    protected void textChanged() throws Exception
    {
        // The base call fires TextValue and OnTextChanged first. The three values below are each
        // parsed again from the current text.
        super.textChanged();
        onPropertyChange("BigDecimalValue", getBigDecimalValue());
        onPropertyChange("StringValue", getStringValue());
        onPropertyChange("IntegerValue", getIntegerValue());
    }

    /**
     * Poza regułami powiązań: tekst musi być liczbą (całkowitą, nieujemną - zależnie od
     * ustawień) i mieścić się w zakresie min/max.
     */
    @Override
    protected PropertyValidation getControlPropertyValidation() throws Exception
    {
        PropertyValidation result = super.getControlPropertyValidation();
        String message = null;
        BigDecimal value = getBigDecimalValue();
        // Empty text skips every check here, leaving emptiness to the required check. Non-empty
        // text gets NotANumberMessage when it does not parse, when it is negative with only
        // naturals allowed, or when an integer field holds a fraction. In an integer field, "2.50"
        // fails because stripping zeros leaves 2.5, while "2.00" passes.
        if (getTextValue() != null && (value == null
                || (!_isDecimal && value.stripTrailingZeros().scale() > 0)
                || (_onlyNatural && value.signum() < 0)))
            message = NotANumberMessage;
        else if (value != null && _minValue != null && value.compareTo(_minValue) < 0)
            message = String.format(BelowMinimumMessage, _minValue.toPlainString());
        else if (value != null && _maxValue != null && value.compareTo(_maxValue) > 0)
            message = String.format(AboveMaximumMessage, _maxValue.toPlainString());
        // With no error, the base result is returned as is, possibly null.
        if (message == null)
            return result;
        if (result == null)
        {
            result = new PropertyValidation();
            // With no base result, a new entry is named after the label text so the error is still
            // tied to this control.
            result.setPropertyName(getLabelText());
        }
        ValidationInfo info = new ValidationInfo();
        info.setValidationType(ValidationType.Error);
        info.setMessage(message);
        // Appended to the base entry's list, so binding-level messages stay alongside this one.
        result.getValidationInfoCollection().add(info);
        return result;
    }
}
