/*
 * Error popup whose text background points toward its anchor, with one drawable for placement
 * below and another for placement above. fixDirection applies the matching background, and update
 * re-checks the side after each reposition so the background follows when the popup flips.
 */
package ZallaTia.Controls;

import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class ErrorPopup extends MessagePopup {
    private boolean _above = false;
    private Drawable _errorDrawable;
    private Drawable _errorAboveDrawable;

    public ErrorPopup(Label textView) {
        super(textView);
        initializeDrawables();
    }

    public ErrorPopup(Label textView, int width, int height) {
        super(textView, width, height);
        initializeDrawables();

    }

    private void initializeDrawables() {
        // Each drawable is loaded only if not already present.
        if (_errorDrawable == null)
            this._errorDrawable = ResourcesCompat.getDrawable(_textView.getResources(), R.drawable.popup_inline_error, null);

        if (_errorAboveDrawable == null)
            this._errorAboveDrawable = ResourcesCompat.getDrawable(_textView.getResources(), R.drawable.popup_inline_error_above, null);
    }

    public void fixDirection(boolean above) {
        this._above = above;
        if (above) {
            _textView.setBackgroundDrawable(_errorAboveDrawable);
        } else {
            _textView.setBackgroundDrawable(_errorDrawable);
        }
    }

    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        super.update(x, y, width, height, force);
        // The background is re-applied only when the side has changed.
        boolean above = this.isAboveAnchor();
        if (above != _above)
            fixDirection(above);
    }
}
