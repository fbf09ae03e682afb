/*
 * A date field that, for any format other than Date, follows the date choice with a time dialog
 * and only then stores date and time together. The shown text comes from formatDate according to
 * the current format. The same value is also exposed as a yyyy-MM-dd string in the US locale.
 * Every changeDate goes through the base class first and then reports the "DateString" property,
 * and setFormat redraws the text at once.
 */
package ZallaTia.Controls.DateTime;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Controls.DatePicker.DatePickerControl;
import ZallaTia.Controls.DatePicker.DatePickerView;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pole daty i godziny: w formacie TimeDate po dacie wybiera się też godzinę. Wartość wiąże się
 * przez "Date" albo tekstowo (rrrr-MM-dd) przez "DateString".
 */
public class DateTimePicker extends DatePickerView
{
    /**
     * This is the fixed pattern for DateString; it is always used with Locale.US so that the
     * digits do not depend on the device locale.
     */
    private static final String DateStringFormat = "yyyy-MM-dd";
    private TimeDateFormat _format = TimeDateFormat.TimeDate;

    public DateTimePicker(Context context)
    {
        super(context);
    }

    public void setFormat(TimeDateFormat format)
    {
        _format = format;
        updateText();
    }

    public String getDateString()
    {
        // A null date gives null rather than an empty string, and the hour and minute are dropped.
        return getDate() == null ? null : new SimpleDateFormat(DateStringFormat, Locale.US).format(getDate());
    }

    /**
     * Właściwość wiązana "DateString"; pusty tekst czyści datę.
     */
    public void setDateString(String value) throws ParseException
    {
        // Null or empty text clears the date. Malformed text throws ParseException before setDate
        // runs, so the current value stays.
        setDate(value == null || value.isEmpty() ? null : new SimpleDateFormat(DateStringFormat, Locale.US).parse(value));
    }

    @Override
    protected String formatDate(Date date)
    {
        // Time shows only hour and minute, and any format other than Date or Time falls back to
        // the combined pattern, in the device locale.
        String pattern = _format == TimeDateFormat.Date ? "yyyy-MM-dd" : (_format == TimeDateFormat.Time ? "HH:mm" : "yyyy-MM-dd HH:mm");
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    @Override
    protected void changeDate(Date date) throws Exception
    {
        super.changeDate(date);
        // This comes after the base call because getDateString reads getDate and must derive the
        // string from the value the base class leaves.
        onPropertyChange("DateString", getDateString());
    }

    /**
     * Po dacie (format z godziną) otwiera wybór godziny; datę ustawia dopiero z godziną.
     */
    @Override
    protected void dateSelected(DatePickerControl picker, int year, int month, int day) throws Exception
    {
        // Date-only fields keep the base behaviour and never open the time dialog.
        if (_format == TimeDateFormat.Date)
        {
            super.dateSelected(picker, year, month, day);
            return;
        }
        // The calendar starts from the current value, so a chosen day keeps its existing time.
        // With no value it starts from now, and then the picked year, month and day are set.
        final Calendar calendar = Calendar.getInstance();
        if (getDate() != null)
            calendar.setTime(getDate());
        calendar.set(year, month, day);
        // The date is stored only in the time callback, so cancelling the time dialog changes
        // nothing. The dialog starts at the calendar's hour and minute and follows the device's
        // 24-hour setting.
        new TimePickerDialog(getContext(), (view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            try
            {
                changeDate(calendar.getTime());
            }
            catch (Exception ex)
            {
                // The listener lambda cannot throw checked exceptions, so failures of changeDate
                // are passed to the handler here.
                ExceptionHandler.handleException(ex);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
    }
}
