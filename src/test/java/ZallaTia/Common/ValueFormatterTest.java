package ZallaTia.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Values read from the database as text are shown through the format codes of ValueFormatter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValueFormatterTest {

    @Test
    public void sqlDateTextIsShownInTheRequestedFormat() throws Exception {
        String shown = ValueFormatter.formatStringValue("2024-03-12 14:05:33.120", "yyyy/MM/dd HH:mm");
        assertEquals("2024/03/12 14:05", shown);
        // the database also holds dates without milliseconds or without a time
        assertEquals("12.03.2024", ValueFormatter.formatStringValue("2024-03-12", "dd.MM.yyyy"));
    }

    @Test
    public void dateTimeCodeUsesTheDeviceDateAndTimeFormats() throws Exception {
        DateFormatter.getInstance().initialize(new SimpleDateFormat("dd.MM.yyyy", Locale.US),
                new SimpleDateFormat("HH:mm", Locale.US), true);
        Date date = SqlDateFormatter.parse("2024-03-12 09:07:00.000");
        assertEquals("12.03.2024 09:07", ValueFormatter.formatDateValue(date, ValueFormatter.DateTimeFormat));
        assertEquals("2024-03-12 09:07:00.000", SqlDateFormatter.format(date));
    }

    @Test(expected = java.text.ParseException.class)
    public void textThatIsNoDateIsRejected() throws Exception {
        ValueFormatter.formatStringValue("12/03/2024", "dd.MM.yyyy");
    }

    @Test
    public void amountsAreShownWithTheirWholeValue() throws Exception {
        // the C2 column holds a text with two amounts, the second one ending in the first
        assertEquals("5,00 / 15,00", ValueFormatter.formatStringValue("5 / 15", "C2"));
        // a number read as a Long, beyond the int range
        assertEquals("3 000 000 000,00", ValueFormatter.getStringValue(3000000000L, ValueFormatter.CurrencyFormat));
    }

    @Test
    public void distanceCodeShowsMetresBelowAKilometre() {
        assertEquals("850 m", ValueFormatter.formatNumberValue(850, ValueFormatter.DistanceFormat));
        assertEquals("1,3 km", ValueFormatter.formatNumberValue(1250, ValueFormatter.DistanceFormat));
    }
}
