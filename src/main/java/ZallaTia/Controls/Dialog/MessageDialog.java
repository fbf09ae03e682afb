/*
 * Shows a message in a reusable Dialog whose content is a message label above a checkbox that
 * starts hidden. createDialog must run before any other method, because they all use the dialog,
 * label and checkbox it creates; calling it again replaces all three. The builder gets no button
 * texts, so the button row stays hidden until a text is set through the setters here, which pass
 * straight to the Dialog.
 */
package ZallaTia.Controls.Dialog;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.res.ResourcesCompat;

/**
 * Okno z komunikatem (tytuł, ikona tytułu, treść, opcjonalne pole wyboru) i przyciskami akcji
 * i anulowania. Tworzone raz przez createDialog i używane ponownie.
 */
public class MessageDialog
{
    private Dialog _dialog;
    private Context _context;
    private Label _messageLabel;
    private AppCompatCheckBox _checkBox;

    public void createDialog(Context context, String title, CharSequence message) throws Exception
    {
        createDialog(context, title, message, null);
    }

    public void createDialog(Context context, String title, CharSequence message, Integer titleIcon) throws Exception
    {
        // The context is kept so that later icon resource ids can be resolved into drawables.
        _context = context;
        Dialog.Builder builder = new Dialog.Builder(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayMeasure.getInstance().scalePixelLength(8);
        content.setPadding(padding, padding, padding, padding);
        _messageLabel = new Label(context);
        _messageLabel.setTextSize(15);
        content.addView(_messageLabel);
        _checkBox = new AppCompatCheckBox(context);
        _checkBox.setVisibility(View.GONE);
        content.addView(_checkBox);
        builder.setContentView(content);
        // Title, icon and message are applied after create through the public setters, the same
        // path later updates use.
        _dialog = builder.create();
        setDialogTitle(title);
        setDialogTitleIcon(titleIcon);
        setMessage(message);
    }

    public void setDialogTitle(String title)
    {
        _dialog.setWindowTitle(title);
    }

    public void setDialogTitleIcon(Integer titleIcon)
    {
        // A null id clears the drawable, which also hides the icon.
        _dialog.setTitleIcon(titleIcon == null ? null : ResourcesCompat.getDrawable(_context.getResources(), titleIcon, null));
    }

    public void setMessage(CharSequence message)
    {
        _messageLabel.setText(message);
    }

    public void setActionButtonText(String text)
    {
        _dialog.setActionButtonText(text);
    }

    public void setCancelButtonText(String text)
    {
        _dialog.setCancelButtonText(text);
    }

    public void setActionButtonListener(OnClickListener listener)
    {
        _dialog.setActionButtonListener(listener);
    }

    public void setCancelButtonListener(OnClickListener listener)
    {
        _dialog.setCancelButtonListener(listener);
    }

    public void setActionButtonStyle(ButtonStyle style)
    {
        _dialog.setActionButtonStyle(style);
    }

    public void setCancelButtonStyle(ButtonStyle style)
    {
        _dialog.setCancelButtonStyle(style);
    }

    public void setCheckBoxText(String text)
    {
        _checkBox.setText(text);
        // Only null hides the checkbox; an empty string still shows it, unlike the empty-text rule
        // for dialog buttons.
        _checkBox.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setCheckBoxChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        _checkBox.setOnCheckedChangeListener(listener);
    }

    public void showDialog()
    {
        _dialog.show();
    }

    public void closeDialog()
    {
        // Dismiss is called only while the window is showing; otherwise the call does nothing.
        if (_dialog.isShowing())
            _dialog.dismiss();
    }
}
