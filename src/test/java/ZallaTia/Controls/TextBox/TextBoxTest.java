/*
 * Builds TextBox and NumericTextBox controls on the application context wrapped in the app theme,
 * sets them up the way a form would, and reads back their error messages and validation state. The
 * errors helper flattens every PropertyValidation into just its Error-type messages, so infos of
 * any other type never affect an assert. Messages are compared as exact strings, so the asserts
 * pin the exact wording the controls produce.
 */
package ZallaTia.Controls.TextBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;

/**
 * Text boxes as the configuration and edit screens use them: a required field is invalid while
 * empty, a numeric field rejects values outside its range and fractions when it takes whole
 * numbers only, and the validation state follows each check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextBoxTest {

    private Context _context;

    @Before
    public void setUp() {
        // Sets the display factor that the controls read before any control is built; with 1,
        // pixels and dip are equal.
        DisplayMeasure.getInstance().initialize(1f);
        // The application context is wrapped in the app theme so that themed attributes resolve
        // when the controls are built outside an activity.
        _context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    /**
     * Keeps the message order: validations in list order, and within each validation its infos in
     * order.
     */
    private static List<String> errors(List<PropertyValidation> validations) {
        List<String> result = new ArrayList<>();
        for (PropertyValidation validation : validations)
            for (ValidationInfo info : validation.getValidationInfoCollection())
                if (info.getValidationType() == ValidationType.Error)
                    result.add(info.getMessage());
        return result;
    }

    @Test
    public void requiredTextBoxIsInvalidUntilFilled() throws Exception {
        TextBox login = new TextBox(_context);
        login.setLabelText("Login");
        login.setHardRequired(true);

        // Right after setHardRequired, with no text set, the box already reports exactly one error
        // and the Invalid state.
        assertEquals(List.of("Pole jest wymagane."), errors(login.getValidationInfo()));
        assertEquals(ValidationState.Invalid, login.getControlExtension().getValidationState());

        // setTextValue on its own brings the state back to Valid; no separate validate call is
        // made.
        login.setTextValue("demo");
        assertTrue(errors(login.getValidationInfo()).isEmpty());
        assertEquals(ValidationState.Valid, login.getControlExtension().getValidationState());
    }

    @Test
    public void numericTextBoxChecksRangeAndWholeNumbers() throws Exception {
        NumericTextBox copies = new NumericTextBox(_context);
        // Whole numbers only, within 1 to 10. Each setText below replaces the text and the checks
        // run again, so each value is expected to give exactly one error, or none.
        copies.setIsDecimal(false);
        copies.setMinValue(new BigDecimal(1));
        copies.setMaxValue(new BigDecimal(10));

        copies.setText("11");
        assertEquals(List.of("Wartość nie może być większa niż 10."), errors(copies.getValidationInfo()));
        copies.setText("0");
        assertEquals(List.of("Wartość nie może być mniejsza niż 1."), errors(copies.getValidationInfo()));
        // With whole numbers only, 2,5 gets the parse message rather than a range message, even
        // though the value lies between 1 and 10.
        copies.setText("2,5");
        assertEquals(List.of("Wartość musi być liczbą."), errors(copies.getValidationInfo()));

        copies.setText("3");
        assertTrue(errors(copies.getValidationInfo()).isEmpty());
        // getIntegerValue returns a boxed Integer, so it is compared with Integer.valueOf(3).
        assertEquals(Integer.valueOf(3), copies.getIntegerValue());
    }

    @Test
    public void numericTextBoxShowsValuesWithItsPrecision() {
        NumericTextBox price = new NumericTextBox(_context);
        price.setPrecision(2);
        // Precision 2 turns 12.3456 into 12.35, because the dropped digits 56 round the 4 up.
        price.setBigDecimalValue(new BigDecimal("12.3456"));
        assertEquals(new BigDecimal("12.35"), price.getBigDecimalValue());

        // BigDecimal.equals compares the scale too, so 4.5 matches only if the trailing zero of
        // 4.50 was really dropped.
        price.setTrimTrailingZeros(true);
        price.setBigDecimalValue(new BigDecimal("4.50"));
        assertEquals(new BigDecimal("4.5"), price.getBigDecimalValue());
    }
}
