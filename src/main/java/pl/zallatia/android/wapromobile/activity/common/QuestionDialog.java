/*
 * Wraps a MessageDialog as a yes/no question whose two button labels are fixed at construction.
 * showDialog builds the dialog on its first call and reuses it afterwards, updating only the
 * title, message and listeners. setCheckBox and close work on that same instance.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.content.Context;
import android.widget.CompoundButton;

import pl.zallatia.android.wapromobile.WaproDictionary;

public class QuestionDialog 
{
	/**
	 * Null until the first showDialog call.
	 */
	private MessageDialog _messageDialog = null;
	private final String _acceptText;
	private final String _cancelText;
	
	public QuestionDialog(String acceptText, String cancelText)
	{
		_acceptText = acceptText;
		_cancelText = cancelText;
	}
	
	public QuestionDialog()
	{
		// Uses the dictionary's yes and no labels.
		this(WaproDictionary.YesButtonText, WaproDictionary.NoButtonText);
	}
	
	public QuestionDialog(Context context, String title, CharSequence message, OnClickListener yesClick, OnClickListener noClick){
		this();
	}
		
	public void showDialog(Context context, String title, CharSequence message, OnClickListener yesClick, OnClickListener noClick) throws Exception
	{
		// Only the first call's context and the constructor texts are used to build the dialog;
		// later calls keep that context and the red/grey button styles.
		if(_messageDialog == null)
		{	
			_messageDialog = new MessageDialog();
			_messageDialog.createDialog(context, 
					title, 
			        message);
			_messageDialog.setActionButtonStyle(ButtonStyle.Red);
			_messageDialog.setCancelButtonStyle(ButtonStyle.Grey);
			_messageDialog.setActionButtonText(_acceptText);
			_messageDialog.setCancelButtonText(_cancelText);
		} else	{
			_messageDialog.setDialogTitle(title);
			_messageDialog.setMessage(message);
		}

		// Listeners are replaced on every call, so each showing runs the callbacks passed to it; a
		// null listener is passed through as is.
		_messageDialog.setActionButtonListener(yesClick);
		_messageDialog.setCancelButtonListener(noClick);
		
		_messageDialog.showDialog();
	}

	/**
	 * Requires showDialog to have been called first, since it uses the dialog that call creates.
	 */
	public void setCheckBox(String checkBoxText, CompoundButton.OnCheckedChangeListener cl)
	{
		_messageDialog.setCheckBoxText(checkBoxText);
		_messageDialog.setCheckBoxChangeListener(cl);
	}

	public void close()
	{
		// No-op if the dialog was never shown.
		if(_messageDialog != null)
			_messageDialog.closeDialog();
	}	
}
