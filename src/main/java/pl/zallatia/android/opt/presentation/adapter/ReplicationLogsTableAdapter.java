/*
 * Builds each cell of the replication log table as a new TextView from the row's SyncInfo. Column
 * 0 shows the result code as "OK" or its number, coloured green or red, with " A" for automatic
 * runs; column 1 shows the start time; columns 2 and 3 show byte counts aligned to the end. Views
 * are not recycled between calls.
 */
package pl.zallatia.android.opt.presentation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import de.codecrafters.tableview.TableDataAdapter;
import pl.zallatia.android.opt.domain.model.SyncInfo;

/**
 * Komórki tabeli logów replikacji (kolumny ReplicationLogsActivity.TABLE_HEADERS): status (OK albo
 * kod błędu, "A" przy replikacji automatycznej), data rozpoczęcia, bajty wysłane i pobrane.
 */
public class ReplicationLogsTableAdapter extends TableDataAdapter<SyncInfo> {
    /**
     * Green for a zero result, dark red for any other code.
     */
    private static final int OkColor = Color.rgb(0, 128, 0);
    private static final int ErrorColor = Color.rgb(192, 0, 0);

    /**
     * One formatter per adapter, giving date and 24-hour time to the second in the device locale.
     */
    private final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public ReplicationLogsTableAdapter(Context context, List<SyncInfo> data) {
        super(context, data);
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        SyncInfo info = getRowData(rowIndex);
        TextView view = new TextView(getContext());
        view.setPadding(12, 16, 12, 16);
        view.setTextSize(13);
        // Columns 2 and 3 hold numbers, so they align to the end edge.
        view.setGravity(columnIndex >= 2 ? Gravity.END : Gravity.START);

        // A row whose dates could not be read is listed by the repository as null.
        if (info == null) {
            // The cell is returned empty but padded, so the row keeps its height and column count.
            return view;
        }

        // A column index outside 0–3 leaves the cell empty.
        switch (columnIndex) {
            case 0:
                // Example: result 5 from an automatic run shows "5 A" in red; result 0 from a
                // manual run shows "OK" in green.
                boolean ok = info.getSynchResult() == 0;
                view.setText((ok ? "OK" : String.valueOf(info.getSynchResult())) + (info.isAuto() ? " A" : ""));
                view.setTextColor(ok ? OkColor : ErrorColor);
                break;
            case 1:
                // A missing start date gives an empty cell.
                view.setText(info.getDateBegin() != null ? _dateFormat.format(info.getDateBegin()) : "");
                break;
            case 2:
                view.setText(String.valueOf(info.getUploadBytes()));
                break;
            case 3:
                view.setText(String.valueOf(info.getDownloadBytes()));
                break;
        }
        return view;
    }
}
