/*
 * Shows a given message in a MessageDialog whose title is translated once when the class loads,
 * with "Informacja" as the default text.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.Dialog.MessageDialog;

import android.content.Context;

public class InfoDialog
{
	private static final String DecriptionTitle = Dictionary.getInstance().
		translate("9e745233-88c0-4b0b-b799-5cd0606301c3", "Informacja", ContextType.UserMessage);
	
	/**
	 * A new dialog is created on each call and is built before it is shown.
	 */
	public static void showDialog(Context context, String message) throws java.lang.Exception
	{
		MessageDialog dialog = new MessageDialog();
		dialog.createDialog(context, DecriptionTitle, message);
		dialog.showDialog();
	}
}
