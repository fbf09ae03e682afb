/*
 * Shows one reusable message dialog with a single close button. The first showDialog call builds
 * it and later calls reuse it; close dismisses it only if it was ever built.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;

import pl.zallatia.android.wapromobile.R;

public class ConfirmDialog
{
    private MessageDialog _messageDialog = null;
    public void showDialog(Context context , String title, String message, OnClickListener cancelClickListener) throws Exception
    {
        // The first call builds the dialog and styles its close button. Later calls only swap the
        // title and message, so the button keeps the text read from the first context.
        if(_messageDialog == null)
        {
            _messageDialog = new MessageDialog();
            _messageDialog.createDialog(context, title, message);
            _messageDialog.setCancelButtonStyle(ButtonStyle.Blue);
            _messageDialog.setCancelButtonText(context.getResources().getString(R.string.CloseText));
        }else{
            _messageDialog.setDialogTitle(title);
            _messageDialog.setMessage(message);
        }

        _messageDialog.setCancelButtonListener(cancelClickListener);
        _messageDialog.showDialog();
    }

    public void close()
    {
        if(_messageDialog != null)
            _messageDialog.closeDialog();
    }
}
