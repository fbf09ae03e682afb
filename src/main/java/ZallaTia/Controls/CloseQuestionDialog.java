package ZallaTia.Controls;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;

/**
 * Holds one dialog that is reused across calls.
 */
public class CloseQuestionDialog
{
    private MessageDialog _messageDialog = null;

    /**
     * Metoda wywołuje okno dialogowe o tresci podanej w parametrze, tworząc je przy pierwszym wywołaniu.
     * @param context Kontekst Activity.
     * @param title Tytuł okna.
     * @param text Tekst zawierajacy treść zapytania.
     * @param positiveListener Zdarzenie wywoływane po wciśnieciu przycisku Tak.
     * @param negativeListener Zdarzenie wywoływane po wciśnieciu przycisku Nie.
     * @throws Exception Wyjątek.
     */
    public void showDialog(Context context, String title, String text,
        OnClickListener positiveListener,
        OnClickListener negativeListener) throws Exception {
        if(_messageDialog == null) {
            _messageDialog = new MessageDialog();

            _messageDialog.createDialog(context, title, text);
            _messageDialog.setActionButtonStyle(ButtonStyle.Blue);
            _messageDialog.setCancelButtonStyle(ButtonStyle.Grey);

            _messageDialog.setActionButtonText(context.getResources().getString(R.string.TAK));
            _messageDialog.setCancelButtonText(context.getResources().getString(R.string.NIE));
        }
        else {
            _messageDialog.setDialogTitle(title);
            _messageDialog.setMessage(text);
        }

        // Podpiecie sie pod obsluge zdarzen.
        _messageDialog.setActionButtonListener(positiveListener);
        _messageDialog.setCancelButtonListener(negativeListener);

        _messageDialog.showDialog();
    }

    /**
     * Does nothing if showDialog was never called.
     */
    public void close() {

        if(_messageDialog != null) {
            _messageDialog.closeDialog();
        }
    }
}
