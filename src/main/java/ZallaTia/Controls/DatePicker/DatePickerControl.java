package ZallaTia.Controls.DatePicker;

import android.content.Context;
import android.widget.DatePicker;

/**
 * Kalendarz wyboru daty w oknie DatePickerView.
 */
public class DatePickerControl extends DatePicker
{
    /**
     * Wybrano datę (miesiąc liczony od 0).
     */
    public interface OnDateChangedListener
    {
        void onDateChanged(DatePickerControl view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePickerControl(Context context)
    {
        super(context);
    }
}
