/*
 * Shows validation errors in a pink ListView backed by an ErrorListAdapter and takes the user to
 * the control behind an error when its row is tapped. refreshList rebuilds the list from
 * validation sources and keeps only messages of type Error. Callers can also build the list by
 * hand with beginAppendToList, appendToList and endAppendToList, called in that order so the list
 * is cleared first and refreshed last. A tap closes the TouchSlidingDrawer passed to the
 * constructor before focusing the control.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.List;

public class ErrorListPanel extends LinearLayout {
	private ListView _errorList;
	private ErrorListAdapter _adapter;
	private final TouchSlidingDrawer _drawer;

	private static final int ErrorListBackgroundColor = Color.rgb(255, 228, 229);
	private static final int ErrorListDividerColor = Color.rgb(236, 214, 215);

	public ErrorListPanel(Context context, TouchSlidingDrawer drawer) {
		super(context);
		setOrientation(VERTICAL);
		_drawer = drawer;
		initialize(context);
	}

	private void initialize(Context context) {
		_errorList = new ListView(context);
		int c = ErrorListBackgroundColor;
		// Setting the cache colour hint to the background colour keeps the list drawing the same
		// colour while it scrolls.
		_errorList.setCacheColorHint(c);
		_errorList.setBackgroundColor(c);
		_errorList.setOnItemClickListener(_itemClickListener);

		ShapeDrawable divader = new ShapeDrawable(new RectShape());
		divader.getPaint().setColor(ErrorListDividerColor);
		_errorList.setDivider(divader);
		// The divider is a solid one-pixel rectangle in the divider colour.
		_errorList.setDividerHeight(1);
		_adapter = new ErrorListAdapter(getContext());
		_errorList.setAdapter(_adapter);
		this.addView(_errorList);
	}

	public void refreshList(List<IValidationInfoSupport> itemList) throws Exception {
		_adapter.clearItems();

		for (int i = 0; i < itemList.size(); i++) {
			IValidationInfoSupport item = itemList.get(i);
			Iterable<PropertyValidation> propertyValidation = item.getValidationInfo();

			for (PropertyValidation info : propertyValidation) {
				// Each item must also implement IControlExtensionSupport and be a View, or the
				// casts throw and the exception leaves refreshList. The item's label and view are
				// the defaults for every message of this property.
				String label = ((IControlExtensionSupport) item).getLabelText();
				View control = (View) item;
				IControl c = info.getControl();
				if (c != null) {
					// the validation's own control and its label take precedence
					control = (View) c;
					if (c instanceof IControlExtensionSupport) {
						String controlLabel = ((IControlExtensionSupport) c).getLabelText();
						if (controlLabel != null) {
							label = controlLabel;
						}
					}
				}
				for (ValidationInfo valInfo : info.getValidationInfoCollection()) {
					// Only errors become rows and other validation types are skipped; one
					// PropertyValidation can add several rows, one per error message.
					if (valInfo.getValidationType().equals(ValidationType.Error)) {
						_adapter.addItem(control, label, valInfo.getMessage());
					}
				}
			}
		}

		// A single notification after the whole rebuild updates the ListView once.
		_adapter.notifyDataSetChanged();
	}

	public void beginAppendToList() {
		_adapter.clearItems();
	}

	public void endAppendToList() {
		_adapter.notifyDataSetChanged();
	}

	public void appendToList(View control, String propertyName, String errorText) {
		_adapter.addItem(control, propertyName, errorText);
	}

	private final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The tag is the ErrorItem that ErrorListAdapter.fillElement set on the row.
				ErrorListAdapter.ErrorItem item = (ErrorListAdapter.ErrorItem) view.getTag();
				_drawer.setOpen(false, true);
				View control = item.getControl();

				// Controls that take part in validation handle the error themselves; any other
				// view just gets focus.
				if (control instanceof IValidationInfoSupport) {
					((IValidationInfoSupport) control).onError();
				} else {
					control.requestFocus();
				}

				try {
					String propertyName = item.getPropertyName();
					// For a row with an empty property name, the ScrollView five parents above the
					// control is scrolled to its end. Any failure here, including a null name or a
					// differently nested view, is ignored and does not reach the outer handler.
					if (propertyName.isEmpty()) {
						ScrollView endPageScroll = (ScrollView) control.getParent().getParent().getParent().getParent().getParent();
						endPageScroll.fullScroll(View.FOCUS_DOWN);
					}
				} catch (Exception err) {
				}
			} catch (Exception ex) {
				// Any other failure while handling the tap goes to the shared exception handler,
				// so the exception does not escape the click listener.
				ExceptionHandler.handleException(ex);
			}
		}
	};
}
