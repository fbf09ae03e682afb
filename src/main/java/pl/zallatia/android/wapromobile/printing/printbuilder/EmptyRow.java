package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * A row with no elements: a blank line in the printout.
 */
public class EmptyRow extends PrintRow {

    public EmptyRow(PrintSection printSection) {
        super(printSection);
    }
}
