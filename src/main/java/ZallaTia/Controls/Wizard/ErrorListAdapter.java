/*
 * Supplies a ListView with one row per validation error: a bold property name above a grey
 * message, with an arrow image on the right. Callers fill the list with addItem and clearItems and
 * must then notify the adapter themselves, since neither method does. Rows are built in code by
 * createElement and reused. getView refills a recycled row through fillElement, which finds the
 * labels by child position and stores the ErrorItem as the row's tag for click handling.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ErrorListAdapter extends BaseAdapter {
	private final Context _context;
	/**
	 * Kept in insertion order; the positions passed to getView and getItem index into it.
	 */
	private final List<ErrorItem> _items = new ArrayList<ErrorItem>();

	private static final float PropertyTextSize = 14.7f;
	private static final float MessageTextSize = 12;

	private static final int SidePadding = DisplayMeasure.getInstance().scalePixelLength(20);
	private static final int BottomTopPadding = DisplayMeasure.getInstance().scalePixelLength(9);
	private static final int ActionImagePadding = DisplayMeasure.getInstance().scalePixelLength(3);

	private static final int PropertyNameColor = Color.rgb(0, 0, 0);
	private static final int MessageColor = Color.rgb(102, 102, 102);

	public ErrorListAdapter(Context context) {
		_context = context;
	}

	public void addItem(View control, String propertyName, String message) {
		ErrorItem i = new ErrorItem(control, propertyName, message);
		_items.add(i);
	}

	public void clearItems() {
		_items.clear();
	}

	private ImageView createActionButton() {
		ImageView ret = new ImageView(_context);
		ret.setScaleType(ImageView.ScaleType.CENTER);
		ret.setImageDrawable(createActionButtonDrawable());
		ret.setPadding(0, ActionImagePadding, 0, ActionImagePadding);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		ret.setLayoutParams(layoutParams);
		return ret;
	}

	private Drawable createActionButtonDrawable() {
		StateListDrawable drawable = new StateListDrawable();
		Resources res = _context.getResources();
		Drawable normal = ResourcesCompat.getDrawable(res, R.drawable.goto_normal, null);
		Drawable pressed = ResourcesCompat.getDrawable(res, R.drawable.goto_pressed, null);
		Drawable selected = ResourcesCompat.getDrawable(res, R.drawable.goto_selected, null);

		// A StateListDrawable uses the first state set that matches, so selected is checked before
		// pressed, and both before plain enabled; a disabled image matches no entry.
		drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_selected }, selected);
		drawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_enabled }, normal);

		return drawable;
	}

	private LinearLayout createElement() {
		LinearLayout ret = createMainLayout();
		LinearLayout textLayout = createTextLayout();
		ImageView actionButton = createActionButton();
		ret.addView(textLayout);
		ret.addView(actionButton);
		return ret;
	}

	/**
	 * Uses AbsListView.LayoutParams because this layout is the row handed to the ListView.
	 */
	private LinearLayout createMainLayout() {
		LinearLayout ret = new LinearLayout(_context);
		ret.setPadding(SidePadding, BottomTopPadding, SidePadding, BottomTopPadding);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);

		ret.setLayoutParams(layoutParams);

		return ret;
	}

	private LinearLayout createTextLayout() {
		LinearLayout ret = new LinearLayout(_context);
		ret.setOrientation(LinearLayout.VERTICAL);

		// Weight 1 lets the text column take the width left over after the action image, which
		// keeps the image at the right edge.
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);

		ret.setLayoutParams(layoutParams);

		Label propertyLabel = new Label(_context);
		propertyLabel.setTextColor(PropertyNameColor);
		propertyLabel.setTextSize(PropertyTextSize);
		propertyLabel.setTypeface(Typeface.BOLD);

		Label messageLabel = new Label(_context);
		messageLabel.setTextColor(MessageColor);
		messageLabel.setTextSize(MessageTextSize);

		ret.addView(propertyLabel);
		ret.addView(messageLabel);
		return ret;
	}

	private void fillElement(LinearLayout element, int position) {
		// Relies on the child order set up by createElement and createTextLayout: the text layout
		// first, then the property label and the message label inside it.
		LinearLayout textLayout = (LinearLayout) element.getChildAt(0);
		Label propertyLabel = (Label) textLayout.getChildAt(0);
		Label messageLabel = (Label) textLayout.getChildAt(1);
		ErrorItem item = _items.get(position);

		// An empty property name is replaced by a fixed fallback caption; a null name does not
		// equal the empty string and is passed to the label as it is.
		if (!Objects.equals(item.getPropertyName(), "")) {
			propertyLabel.setText(item.getPropertyName());
		} else {
			propertyLabel.setText("Pole dodatkowe");
		}
		messageLabel.setText(item.getMessage());

		// The tag lets the click listener in ErrorListPanel get the ErrorItem from the row that
		// was tapped.
		element.setTag(item);
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is taken to be one this adapter built, so it is cast and refilled rather
		// than rebuilt.
		LinearLayout element = convertView == null ? createElement() : (LinearLayout) convertView;
		fillElement(element, position);
		return element;
	}

	/**
	 * Ties an error message to the view it concerns, so that tapping the row can move to that
	 * view.
	 */
	static class ErrorItem {
		private final View _control;
		private final String _message;
		private final String _propertyName;

		public ErrorItem(View control, String propertyName, String message) {
			_control = control;
			_propertyName = propertyName;
			_message = message;
		}

		public View getControl() {
			return _control;
		}

		public String getMessage() {
			return _message;
		}

		public String getPropertyName() {
			return _propertyName;
		}
	}
}
