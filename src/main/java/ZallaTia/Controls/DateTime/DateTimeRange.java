/*
 * Two Date-only pickers side by side serve as the begin and end of a range and are read back as
 * plain dates. Either may be null, and nothing in this code keeps begin before end.
 */
package ZallaTia.Controls.DateTime;

import ZallaTia.Common.TimeDateFormat;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Date;

/**
 * Zakres dat (od - do) do filtrowania: dwa pola daty obok siebie.
 */
public class DateTimeRange extends LinearLayout
{
    private final DateTimePicker _begin;
    private final DateTimePicker _end;

    public DateTimeRange(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        _begin = new DateTimePicker(context);
        _begin.setFormat(TimeDateFormat.Date);
        _end = new DateTimePicker(context);
        _end.setFormat(TimeDateFormat.Date);
        // A zero width with weight 1 on both gives each picker half of the row.
        addView(_begin, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(_end, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public Date getDateTimeBegin()
    {
        return _begin.getDate();
    }

    public Date getDateTimeEnd()
    {
        return _end.getDate();
    }
}
