/*
 * A `LinearLayout` subclass whose constructor calls an empty `initialize` method.
 */
package ZallaTia.Controls.ComboBox;

import android.content.Context;
import android.widget.LinearLayout;

public class ComboBoxListView extends LinearLayout
{
	public ComboBoxListView(Context context)
	{
		super(context);

		initialize(context);
	}

	private void initialize(Context context) {

	}
}
