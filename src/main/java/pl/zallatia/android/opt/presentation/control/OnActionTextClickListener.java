/*
 * Callback for a click on action text actionIndex in list row position; it may throw.
 */
package pl.zallatia.android.opt.presentation.control;

public interface OnActionTextClickListener {
    void onActionTextClick(int position, int actionIndex) throws Exception;
}
