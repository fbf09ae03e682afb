/*
 * Callbacks for a barcode finder list, covering item marking, option choice, a barcode handling
 * attempt and selection change; each returns a boolean and may throw.
 */
package pl.zallatia.android.opt.presentation.control;

public interface BarcodeFinderMarkItemListener {
    boolean onMark(int position, boolean isChecked, String barcode) throws Exception;
    boolean userSelectOption(int selectedOption, boolean isChecked, String barcode) throws Exception;
    boolean tryHandleWieghtCode(String barcode) throws Exception;
    boolean handleSelectedItemChanged(int position, boolean selected) throws Exception;
}
