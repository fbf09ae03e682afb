/*
 * Builds a vertical layout: a header with optional previous and next buttons around a date label,
 * and a list of the selected day's events. showDay is the one place that reads the data source. It
 * keeps rows whose TaskDate text equals the selected date as yyyy-MM-dd, sorts them by StartDate
 * text and renders time, Header and Context. Day buttons, the date picker and the Today item all
 * go through setSelectedDate, which redraws from rows already loaded; refresh reloads the source
 * first. Clicking an event replaces the source's selection with that row and then calls the
 * selected-event listener.
 */
package ZallaTia.Controls.Calendar.Views;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnSelectedEvent;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Kalendarz dnia: zdarzenia (wiersze źródła danych z kolumnami TaskDate, StartDate, Header,
 * Context) wybranego dnia uporządkowane według godziny rozpoczęcia, przejście do dnia
 * poprzedniego i następnego oraz pozycje menu: nowe zdarzenie, dziś, wybór dnia, kopiuj/przenieś.
 */
public class CalendarView extends LinearLayout implements IMenuSupport
{
    private static final String NewText = "Nowe";
    private static final String TodayText = "Dziś";
    private static final String SearchText = "Idź do dnia";
    private static final String CopyMoveText = "Kopiuj/przenieś";
    /**
     * Computed once when the class is initialised, so DisplayMeasure must be usable before the
     * first CalendarView is created.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);

    private final Label _dateLabel;
    private final ListView _eventList;
    /**
     * Rows shown in the list, in display order. List positions index into it, so it must match the
     * adapter built in showDay.
     */
    private final List<DataRow> _dayEvents = new ArrayList<>();
    private final List<MenuItem> _menuItems = new ArrayList<>();
    private final MenuItem _newItem = new MenuItem();
    private final MenuItem _gotoItem = new MenuItem();
    private final MenuItem _searchItem = new MenuItem();
    private final MenuItem _copyMoveItem = new MenuItem();
    /**
     * Fixed at construction, so the Today item always returns to this date, however long the view
     * stays open.
     */
    private final Date _today;
    private Date _selectedDate;
    private IDataSource _dataSource;
    private OnSelectedEvent _onSelectedEvent;
    private OnNewEvent _onNewEvent;
    private OnCopyMoveEvent _onCopyMoveEvent;

    /**
     * @param currentDate     dzień otwarty na początku i dzień "dziś"
     * @param showNavigation  czy są przyciski dnia poprzedniego i następnego
     */
    public CalendarView(Context context, BinaryService binaryService, Date currentDate, boolean showNavigation)
    {
        super(context);
        setOrientation(VERTICAL);
        // Without a given date, the moment of construction serves as today.
        _today = currentDate == null ? new Date() : currentDate;
        _selectedDate = _today;

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(Padding, Padding, Padding, Padding);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> moveDays(-1));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> moveDays(1));
        _dateLabel = new Label(context);
        _dateLabel.setGravity(Gravity.CENTER);
        _dateLabel.setTypeface(Typeface.BOLD);
        _dateLabel.setTextSize(16);
        header.addView(previous);
        header.addView(_dateLabel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        // With navigation off the buttons are GONE, so the weighted label takes the whole header
        // width.
        previous.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        next.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        addView(header);

        _eventList = new ListView(context);
        _eventList.setOnItemClickListener((parent, view, position, id) -> eventClicked(position));
        // Height 0 with weight 1 gives the list all the height left under the header.
        addView(_eventList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        _newItem.setName(NewText);
        // Listeners are looked up at click time, so they may be set after construction; an unset
        // listener makes the item do nothing.
        _newItem.setOnClickListener(v -> {
            if (_onNewEvent != null)
                _onNewEvent.createEvent();
        });
        _gotoItem.setName(TodayText);
        _gotoItem.setOnClickListener(v -> setSelectedDate(_today));
        _searchItem.setName(SearchText);
        _searchItem.setOnClickListener(v -> chooseDate());
        _copyMoveItem.setName(CopyMoveText);
        _copyMoveItem.setOnClickListener(v -> {
            if (_onCopyMoveEvent != null)
                _onCopyMoveEvent.copyMoveEvent();
        });
        _menuItems.add(_newItem);
        _menuItems.add(_gotoItem);
        _menuItems.add(_searchItem);
        _menuItems.add(_copyMoveItem);
        // This first call runs before any data source is set, so it shows only the date and an
        // empty list.
        showDay();
    }

    public void setDataSource(IDataSource dataSource)
    {
        _dataSource = dataSource;
    }

    /**
     * Context data is set on the source before loading. Nothing happens until setDataSource has
     * been called.
     */
    public void refresh(EntityData contextData) throws Exception
    {
        if (_dataSource == null)
            return;
        _dataSource.setContextData(contextData);
        refreshWithOldContextData();
    }

    public void refreshWithOldContextData() throws Exception
    {
        if (_dataSource == null)
            return;
        // If load throws, showDay is skipped and the list keeps the rows it showed before.
        _dataSource.load();
        showDay();
    }

    public Date getSelectedDate()
    {
        return _selectedDate;
    }

    private void setSelectedDate(Date date)
    {
        // A date change only redraws from rows already loaded; it does not reload the source.
        _selectedDate = date;
        showDay();
    }

    public List<DataRow> getSelectedItems()
    {
        return _dataSource == null ? new ArrayList<>() : _dataSource.getSelectedItems();
    }

    private void moveDays(int days)
    {
        // Calendar arithmetic keeps the time of day and rolls over months and years: adding 1 to
        // the last day of a month gives the first day of the next.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(_selectedDate);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        setSelectedDate(calendar.getTime());
    }

    private void chooseDate()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(_selectedDate);
        new DatePickerDialog(getContext(), (view, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.setTime(_selectedDate);
            // set(year, month, day) changes only the date fields, so the time of day of the
            // previous selection is kept; the month is zero-based, as the picker reports it.
            chosen.set(year, month, day);
            setSelectedDate(chosen.getTime());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Zdarzenia wybranego dnia według godziny rozpoczęcia.
     */
    private void showDay()
    {
        // Locale.US keeps the comparison key in plain ASCII digits. The label uses the device
        // locale so the weekday name is localised.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(_selectedDate);
        _dateLabel.setText(new SimpleDateFormat("EEEE, yyyy-MM-dd", Locale.getDefault()).format(_selectedDate));
        _dayEvents.clear();
        // Only rows from filteredIterator are considered. TaskDate must equal the key exactly, so
        // a value that also carries a time part does not match.
        if (_dataSource != null && _dataSource.getDataRowCollection() != null)
            for (DataRow row : _dataSource.getDataRowCollection().filteredIterator())
                if (day.equals(row.getValueAsString("TaskDate")))
                    _dayEvents.add(row);
        // StartDate is compared as text, so the order follows the time only while all values share
        // one fixed format. String.valueOf turns a missing value into the text null, which sorts
        // after values that start with a digit.
        Collections.sort(_dayEvents, (a, b) -> String.valueOf(a.getValueAsString("StartDate")).compareTo(String.valueOf(b.getValueAsString("StartDate"))));
        List<String> texts = new ArrayList<>();
        for (DataRow row : _dayEvents)
        {
            String start = row.getValueAsString("StartDate");
            // For a StartDate in the form yyyy-MM-dd HH:mm:ss, substring(11, 16) yields HH:mm.
            // Values shorter than 16 characters show no time.
            String time = start != null && start.length() >= 16 ? start.substring(11, 16) + "  " : "";
            String context = row.getValueAsString("Context");
            // A missing Context adds no second line; a missing Header is shown as the text null by
            // string concatenation.
            texts.add(time + row.getValueAsString("Header") + (context == null ? "" : "\n" + context));
        }
        // A new adapter is built on each call, so list positions always match _dayEvents.
        _eventList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        _eventList.setBackgroundColor(Color.WHITE);
    }

    private void eventClicked(int position)
    {
        try
        {
            if (_dataSource != null)
            {
                // The selection is replaced, not extended, so the listener finds exactly the
                // clicked row in getSelectedItems.
                _dataSource.clearSelectedItems();
                _dataSource.addSelectedItem(_dayEvents.get(position));
            }
            if (_onSelectedEvent != null)
                _onSelectedEvent.selectedEvent();
        }
        catch (Exception ex)
        {
            // Errors from selecting or from the listener go to ExceptionHandler instead of
            // escaping the click callback.
            ExceptionHandler.handleException(ex);
        }
    }

    public void setOnSelectedEvent(OnSelectedEvent onSelectedEvent)
    {
        _onSelectedEvent = onSelectedEvent;
    }

    public void setOnNewEvent(OnNewEvent onNewEvent)
    {
        _onNewEvent = onNewEvent;
    }

    public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent)
    {
        _onCopyMoveEvent = onCopyMoveEvent;
    }

    public void setIconAdd(Drawable icon)
    {
        _newItem.setImage(icon);
    }

    public void setIconGoto(Drawable icon)
    {
        _gotoItem.setImage(icon);
    }

    public void setIconSearch(Drawable icon)
    {
        _searchItem.setImage(icon);
    }

    public void setIconCopyMove(Drawable icon)
    {
        _copyMoveItem.setImage(icon);
    }

    /**
     * Returns the live list of the four items in the order new, today, go to day, copy/move;
     * callers share it with this view.
     */
    @Override
    public List<MenuItem> getMenuItems()
    {
        return _menuItems;
    }
}
