/*
 * Table element that keeps its own list of rows alongside the usual PrintElement settings. It adds
 * a column count, column widths, counts of header, text-header and summary rows, and
 * skip-first-header and keep-together flags. The nested Init extends the element builder with
 * these settings and builds a PrintTable. createRow then makes rows that take the table's font and
 * alignment and stores them in the table.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.util.ArrayList;
import java.util.List;

public class PrintTable extends PrintElement {
    
    /**
     * Self-typed like PrintElement.Init, so table setters and inherited setters chain on the
     * concrete builder.
     */
    public static abstract class Init<T extends Init<T>> extends PrintElement.Init<T> {

        private int mColumnsCount = 0;
        float[] mColumsWidths = null;
        private int mHeaderRows = 0;
        private int mHeaderRowsTxt = 0;
        private int mSummaryRows = 0;
        private boolean mSkipFirstHeader = false;
        private boolean mKeepTogether = false;

        public Init(PrintRow printRow) {
            super(printRow);
        }

        @SuppressWarnings("unchecked")
        public T columnsCount(int columnsCount) {
            this.mColumnsCount = columnsCount;
            return (T) self();
        }

        @SuppressWarnings("unchecked")
        public T columsWidths(float[] columsWidths) {
            this.mColumsWidths = columsWidths;
            return (T) self();
        }

        @SuppressWarnings("unchecked")
        public T headerRows(int headerRows) {
            this.mHeaderRows = headerRows;
            return (T) self();
        }

        @SuppressWarnings("unchecked")
        public T headerRowsTxt(int headerRowsTxt) {
            this.mHeaderRowsTxt = headerRowsTxt;
            return (T) self();
        }

        @SuppressWarnings("unchecked")
        public T summaryRows(int summaryRows) {
            this.mSummaryRows = summaryRows;
            return (T) self();
        }

        @SuppressWarnings("unchecked")
        public T skipFirstHeader(boolean skipFirstHeader) {
            this.mSkipFirstHeader = skipFirstHeader;
            return (T) self();
        }

        @SuppressWarnings("unchecked")
        public T keepTogether(boolean keepTogether) {
            this.mKeepTogether = keepTogether;
            return (T) self();
        }

        @Override
        public PrintTable build() {
            return new PrintTable(this);
        }
    }

    private int mColumnsCount;
    float[] mColumsWidths;
    private int mHeaderRows;
    private int mHeaderRowsTxt;
    private int mSummaryRows;
    private boolean mKeepTogether;
    private boolean mSkipFirstHeader;

    protected List<PrintRow> mPrintRows = new ArrayList<>();

    private PrintTable(Init<?> builder) {
        super(builder);
        mColumnsCount = builder.mColumnsCount;
        // A missing widths array becomes a single zero width, so the field starts non-null. A
        // given array is stored as is, so later edits to it by the caller show here.
        mColumsWidths = (builder.mColumsWidths != null) ? builder.mColumsWidths : new float[]{0};
        mHeaderRows = builder.mHeaderRows;
        mHeaderRowsTxt = builder.mHeaderRowsTxt;
        mSummaryRows = builder.mSummaryRows;
        mKeepTogether = builder.mKeepTogether;
        mSkipFirstHeader = builder.mSkipFirstHeader;
    }

    public int getColumnsCount() {
        return mColumnsCount;
    }

    public float[] getColumsWidths() {
        return mColumsWidths;
    }

    public int getHeaderRows() {
        return mHeaderRows;
    }
    public int getHeaderRowsTxt() {
        return mHeaderRowsTxt;
    }

    public int getSummaryRows() {
        return mSummaryRows;
    }

    public boolean isSkipFirstHeader() {
        return mSkipFirstHeader;
    }

    public boolean isKeepTogether() {
        return mKeepTogether;
    }

    /**
     * Header and summary counts can still change after building; column count and widths have no
     * setters.
     */
    public void setHeaderRows(int headerRows) {
        mHeaderRows = headerRows;
    }

    public void setHeaderRowsTxt(int headerRows) {
        mHeaderRowsTxt = headerRows;
    }

    public void setSummaryRows(int summaryRows) {
        mSummaryRows = summaryRows;
    }

    public void setKeepTogether (boolean keepTogether) {
        mKeepTogether = keepTogether;
    }

    /**
     * Creates a row for printSection that carries this table's font options, density and
     * alignment, and appends it to this table's own row list. PrintElement.Init builders given
     * this row start from those settings.
     */
    public PrintRow createRow(PrintSection printSection) {
        PrintRow printRow = new PrintRow(printSection);
        printRow.setFontOptions(this.getFontOptions());
        printRow.setFontDensity(this.getFontDensity());
        printRow.setAlignText(this.getAlignText());

        mPrintRows.add(printRow);
        return printRow;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PrintRow> getRows() {
        return mPrintRows;
    }

    /**
     * Removes the rows but keeps the table settings, so the table can be refilled.
     */
    public void clear() {
        mPrintRows.clear();
    }

    /**
     * Concrete table builder; build is inherited from PrintTable.Init and returns a PrintTable.
     */
    public static class Builder extends PrintTable.Init<Builder> {

        public Builder(PrintRow printRow) {
            super(printRow);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
