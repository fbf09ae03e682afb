/*
 * Draws one horizontal row per item: a text line with the label and percent, then a bar whose
 * length is the item's Count relative to the largest Count. Each row is three text heights tall.
 * setItems sets the minimum height to rows times row height, asks for a new layout and redraws.
 */
package pl.zallatia.android.wapromobile.charts.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wykres słupkowy pozycji raportu: jeden poziomy słupek na pozycję, długość według Count
 * względem największej, z etykietą i procentem.
 */
public class ChartView extends View {
    /**
     * Fallback colours used when an item's Color is 0, cycling by row index: the seventh item
     * takes the first colour again.
     */
    private static final int[] PALETTE = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00ACC1};
    private final Paint _barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ChartDetailsItem> _items = new ArrayList<>();

    public ChartView(Context context) {
        super(context);
        _textPaint.setColor(0xFF000000);
        // A text size of 14 is scaled by screen density into pixels. The row height is derived
        // from this size as well.
        _textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setItems(List<ChartDetailsItem> items) {
        // A null list becomes an empty list, so onDraw never sees null.
        _items = items != null ? items : new ArrayList<>();
        setMinimumHeight(rowHeight() * _items.size());
        requestLayout();
        invalidate();
    }

    public List<ChartDetailsItem> getItems() {
        return _items;
    }

    private int rowHeight() {
        return (int) (_textPaint.getTextSize() * 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // max starts at 1, so a list whose counts are all zero or negative is never divided by
        // zero.
        int max = 1;
        for (ChartDetailsItem item : _items)
            max = Math.max(max, item.Count);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int row = rowHeight();
        for (int i = 0; i < _items.size(); i++) {
            ChartDetailsItem item = _items.get(i);
            int top = getPaddingTop() + i * row;
            float textY = top + _textPaint.getTextSize();
            // The text line is the label (empty when null), two spaces and the Percent value
            // followed by "%".
            canvas.drawText((item.Label != null ? item.Label : "") + "  " + item.Percent + "%", getPaddingLeft(), textY, _textPaint);
            _barPaint.setColor(item.Color != 0 ? item.Color : PALETTE[i % PALETTE.length]);
            // Bar length is the share of the usable width. For example, width 300, Count 5 and max
            // 20 give 75 pixels. The length never drops below 1 pixel, so zero and negative counts
            // still draw a sliver.
            float barWidth = Math.max(1f, width * (float) item.Count / max);
            // The bar runs from 4 pixels under the text baseline to 4 pixels above the bottom of
            // the row.
            canvas.drawRect(getPaddingLeft(), textY + 4, getPaddingLeft() + barWidth, top + row - 4, _barPaint);
        }
    }
}
