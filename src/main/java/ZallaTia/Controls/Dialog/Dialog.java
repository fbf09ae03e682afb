/*
 * Builds a dialog window from a white vertical root holding a title bar, a content area and a
 * bottom button row. The title bar, icon and buttons start hidden and appear only when a title, an
 * icon or a non-empty button text is set; updateButtons recomputes button visibility after every
 * text or hide change. Button clicks go through buttonClicked, which reads the current listener
 * field at click time and closes the window unless a listener returns false or throws. Builder
 * collects settings and applies them to a new Dialog in create.
 */
package ZallaTia.Controls.Dialog;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

/**
 * Okno dialogowe: pasek tytułu (ikona i tytuł), zawartość i dolne przyciski akcji i anulowania.
 * Przycisk jest widoczny, gdy ma napis. Kliknięcie przycisku bez obsługi zamyka okno; z obsługą
 * (ZallaTia.Controls.Dialog.OnClickListener) okno zamyka się, gdy obsługa zwróci true.
 */
public class Dialog extends android.app.Dialog
{
    private final LinearLayout _root;
    private final LinearLayout _titleBar;
    private final ImageView _titleIcon;
    private final Label _titleLabel;
    private final LinearLayout _contentLayout;
    private final TextBottomButtons _buttons;
    private ZallaTia.Controls.Dialog.OnClickListener _actionButtonListener;
    private ZallaTia.Controls.Dialog.OnClickListener _cancelButtonListener;
    private boolean _hideButtons = false;
    private String _actionButtonText;
    private String _cancelButtonText;

    protected Dialog(Context context)
    {
        super(context);
        // Android requires this before setContentView, so it must stay ahead of the layout setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This single scaled 8-unit value pads the title bar, the icon's right side and the
        // content area.
        int padding = DisplayMeasure.getInstance().scalePixelLength(8);

        _root = new LinearLayout(context);
        _root.setOrientation(LinearLayout.VERTICAL);
        _root.setBackgroundColor(Color.WHITE);

        _titleBar = new LinearLayout(context);
        _titleBar.setOrientation(LinearLayout.HORIZONTAL);
        _titleBar.setGravity(Gravity.CENTER_VERTICAL);
        _titleBar.setBackgroundColor(ColorManager.ColorPrimary);
        _titleBar.setPadding(padding, padding, padding, padding);
        _titleIcon = new ImageView(context);
        _titleIcon.setVisibility(View.GONE);
        _titleIcon.setPadding(0, 0, padding, 0);
        _titleLabel = new Label(context);
        _titleLabel.setTextColor(Color.WHITE);
        _titleLabel.setTextSize(16);
        _titleLabel.setTypeface(Typeface.BOLD);
        _titleBar.addView(_titleIcon);
        _titleBar.addView(_titleLabel);
        _titleBar.setVisibility(View.GONE);

        _contentLayout = new LinearLayout(context);
        _contentLayout.setOrientation(LinearLayout.VERTICAL);
        _contentLayout.setPadding(padding, padding, padding, padding);

        _buttons = new TextBottomButtons(context);
        // The lambdas read the listener fields when clicked, so listeners set after construction
        // still take effect.
        _buttons.setOnActionButtonClickListener(v -> buttonClicked(_actionButtonListener, v));
        _buttons.setOnCancelButtonClickListener(v -> buttonClicked(_cancelButtonListener, v));

        _root.addView(_titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the content fill the space between the title bar and the
        // button row.
        _root.addView(_contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        _root.addView(_buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(_root);
        // No texts are set yet, so this call starts the dialog with the whole button row hidden.
        updateButtons();
    }

    /**
     * A null listener closes the window, and a listener returning false keeps it open. An
     * exception is passed to the handler and also leaves the window open.
     */
    private void buttonClicked(ZallaTia.Controls.Dialog.OnClickListener listener, View view)
    {
        try
        {
            if (listener == null || listener.onClick(view))
                dismiss();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Each button shows only with non-empty text, and the row shows only if one of them does and
     * buttons are not hidden. For example, action text "OK" with a null cancel text shows just the
     * action button.
     */
    private void updateButtons()
    {
        boolean hasAction = _actionButtonText != null && !_actionButtonText.isEmpty();
        boolean hasCancel = _cancelButtonText != null && !_cancelButtonText.isEmpty();
        _buttons.setActionButtonVisibility(hasAction ? View.VISIBLE : View.GONE);
        _buttons.setCancelButtonVisibility(hasCancel ? View.VISIBLE : View.GONE);
        _buttons.setVisibility(!_hideButtons && (hasAction || hasCancel) ? View.VISIBLE : View.GONE);
    }

    public void setWindowTitle(String title)
    {
        _titleLabel.setText(title);
        // A null or empty title hides the whole bar, icon included.
        _titleBar.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setTitleIcon(Drawable icon)
    {
        _titleIcon.setImageDrawable(icon);
        _titleIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    public void setActionButtonText(String text)
    {
        // The text is kept here because TextBottomButtons is not asked for it when visibility is
        // recomputed.
        _actionButtonText = text;
        _buttons.setActionButtonText(text);
        updateButtons();
    }

    public void setCancelButtonText(String text)
    {
        _cancelButtonText = text;
        _buttons.setCancelButtonText(text);
        updateButtons();
    }

    public void setActionButtonListener(ZallaTia.Controls.Dialog.OnClickListener listener)
    {
        _actionButtonListener = listener;
    }

    public void setCancelButtonListener(ZallaTia.Controls.Dialog.OnClickListener listener)
    {
        _cancelButtonListener = listener;
    }

    public void setActionButtonStyle(ButtonStyle style)
    {
        _buttons.setActionButtonStyle(style);
    }

    public void setCancelButtonStyle(ButtonStyle style)
    {
        _buttons.setCancelButtonStyle(style);
    }

    public void setActionButtonEnabled(boolean enabled)
    {
        _buttons.setActionButtonEnabled(enabled);
    }

    /**
     * Hiding overrides the texts; un-hiding shows the row again only if some button text is
     * non-empty.
     */
    public void hideButtons(boolean hide)
    {
        _hideButtons = hide;
        updateButtons();
    }

    /**
     * Tło obszaru zawartości z zasobu rysunku.
     */
    public void setBackgroundId(int backgroundId)
    {
        // Zero is ignored, so it cannot remove a background that was already set.
        if (backgroundId != 0)
            _contentLayout.setBackgroundResource(backgroundId);
    }

    public LinearLayout getContentLayout()
    {
        return _contentLayout;
    }

    public void addDialogContent(View content)
    {
        _contentLayout.addView(content);
    }

    /**
     * Budowniczy okna dialogowego.
     */
    public static class Builder
    {
        private final Context _context;
        private String _title;
        private Drawable _titleIcon;
        private View _contentView;
        private String _actionButtonText;
        private String _cancelButtonText;
        private ZallaTia.Controls.Dialog.OnClickListener _actionButtonListener;
        private ZallaTia.Controls.Dialog.OnClickListener _cancelButtonListener;
        private ButtonStyle _actionButtonStyle;
        private ButtonStyle _cancelButtonStyle;
        private boolean _fullscreen = false;
        /**
         * Null means no custom colour, so the root stays white and the window keeps its default
         * background.
         */
        private Integer _backgroundColor;
        private boolean _hideButtons = false;

        public Builder(Context context)
        {
            _context = context;
        }

        public void setTitle(String title)
        {
            _title = title;
        }

        public void setTitleIcon(Drawable icon)
        {
            _titleIcon = icon;
        }

        public void setTitleIcon(int iconId)
        {
            // The drawable is resolved at once with no theme, using the builder's context.
            _titleIcon = ResourcesCompat.getDrawable(_context.getResources(), iconId, null);
        }

        public void setContentView(View contentView)
        {
            _contentView = contentView;
        }

        public void setActionButtonText(String text)
        {
            _actionButtonText = text;
        }

        public void setCancelButtonText(String text)
        {
            _cancelButtonText = text;
        }

        public void setActionButtonListener(ZallaTia.Controls.Dialog.OnClickListener listener)
        {
            _actionButtonListener = listener;
        }

        public void setCancelButtonListener(ZallaTia.Controls.Dialog.OnClickListener listener)
        {
            _cancelButtonListener = listener;
        }

        public void setActionButtonStyle(ButtonStyle style)
        {
            _actionButtonStyle = style;
        }

        public void setCancelButtonStyle(ButtonStyle style)
        {
            _cancelButtonStyle = style;
        }

        public void setDialogFullscreen(boolean fullscreen)
        {
            _fullscreen = fullscreen;
        }

        public void setBackgroundColor(int color)
        {
            _backgroundColor = color;
        }

        public void setHideButtons(boolean hideButtons)
        {
            _hideButtons = hideButtons;
        }

        /**
         * Each call builds a new Dialog. Texts and listeners are passed even when null, so absent
         * buttons stay hidden, while null styles are skipped so the button defaults remain.
         */
        public Dialog create()
        {
            Dialog dialog = new Dialog(_context);
            dialog.setWindowTitle(_title);
            dialog.setTitleIcon(_titleIcon);
            if (_contentView != null)
                dialog.addDialogContent(_contentView);
            dialog.setActionButtonText(_actionButtonText);
            dialog.setCancelButtonText(_cancelButtonText);
            dialog.setActionButtonListener(_actionButtonListener);
            dialog.setCancelButtonListener(_cancelButtonListener);
            if (_actionButtonStyle != null)
                dialog.setActionButtonStyle(_actionButtonStyle);
            if (_cancelButtonStyle != null)
                dialog.setCancelButtonStyle(_cancelButtonStyle);
            dialog.hideButtons(_hideButtons);
            if (_backgroundColor != null)
            {
                // Both the root and the window background get the colour, so the area outside the
                // root matches it too.
                dialog._root.setBackgroundColor(_backgroundColor);
                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(_backgroundColor));
            }
            // The window is stretched to match its parent in both directions; without the flag it
            // keeps its default size.
            if (_fullscreen && dialog.getWindow() != null)
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return dialog;
        }
    }
}
