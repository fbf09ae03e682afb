/*
 * Builds a duration picker from two NumberPicker widgets placed side by side in a horizontal
 * LinearLayout: hours run 0 to 999, and minutes run 0 to 59 with two digits. When the user changes
 * a picker, its callback copies the new value into _hours or _minutes and notifies the registered
 * OnTimeChangedListener with the values read back from the pickers. setHours and setMinutes work
 * the other way: they store the value, push it into the picker and notify the listener. The hour
 * and minute pair survives view state save and restore through the nested SavedState parcel.
 */
package ZallaTia.Controls.TimeLength;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.NumberPicker.NumberPicker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Calendar;

public class TimeLengthControl extends FrameLayout 
{
	public interface OnTimeChangedListener 
	{
		void onTimeChanged(TimeLengthControl view, int hourOfDay, int minute);
	}

	/**
	 * Do-nothing listener that the constructor installs before the first setHours call, because
	 * the display update methods call the listener without a null check; setOnTimeChangedListener
	 * replaces it.
	 */
	private static final OnTimeChangedListener _timeChangedListener = new OnTimeChangedListener() {
		public void onTimeChanged(TimeLengthControl view, int hourOfDay,
				int minute) {
		}
	};

	private final NumberPicker _hourPicker;
	private final NumberPicker _minutePicker;

	/**
	 * Cached copies of the picker values, written by the picker callbacks and by the setters;
	 * onSaveInstanceState saves these fields rather than reading the pickers.
	 */
	private int _hours = 0;
	private int _minutes = 0;

	private OnTimeChangedListener _onTimeChangedListener;

	/**
	 * Picker width and the gap before the minute picker, in device pixels scaled from a base
	 * length once when the class loads.
	 */
	private static final int Width = DisplayMeasure.getInstance().scalePixelLength(70);
	private static final int LeftMargin = DisplayMeasure.getInstance().scalePixelLength(3);

	public TimeLengthControl(Context context) {
		this(context, null);
	}

	public TimeLengthControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeLengthControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LinearLayout layout = new LinearLayout(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);

		_hourPicker = new NumberPicker(context);
		_hourPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				_hours = newVal;
				onTimeChanged();
			}
		});
		// The upper bound of 999 lets the hour picker express lengths well beyond a single day,
		// for example 30 hours.
		_hourPicker.setRange(0, 999);
		LayoutParams hourParams = new LayoutParams(Width,
				LayoutParams.WRAP_CONTENT);
		_hourPicker.setLayoutParams(hourParams);
		_hourPicker.setFocusable(true);
		_hourPicker.setFocusableInTouchMode(true);

		_minutePicker = new NumberPicker(context);
		_minutePicker.setRange(0, 59);
		_minutePicker.setSpeed(100);
		_minutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		_minutePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				_minutes = newVal;
				onTimeChanged();
			}
		});
		LayoutParams minuteParams = new LayoutParams(Width,
				LayoutParams.WRAP_CONTENT);
		minuteParams.leftMargin = LeftMargin;
		_minutePicker.setLayoutParams(minuteParams);
		_minutePicker.setFocusable(true);
		_minutePicker.setFocusableInTouchMode(true);

		// Both pickers start from the current wall-clock time, so a control created at 14:05 shows
		// 14 and 05 until a caller sets other values.
		Calendar cal = Calendar.getInstance();

		// This must come before setHours and setMinutes, since each of them invokes the listener
		// through the display update methods.
		setOnTimeChangedListener(_timeChangedListener);

		setHours(cal.get(Calendar.HOUR_OF_DAY));
		setMinutes(cal.get(Calendar.MINUTE));

		// If the view starts disabled, this pushes that state down to both pickers, which are
		// created enabled.
		if (!isEnabled()) {
			setEnabled(false);
		}

		addView(layout);
		layout.addView(_hourPicker);
		layout.addView(_minutePicker);
	}

	@Override
	public int getBaseline() {
		return _hourPicker.getBaseline();
	}

	/**
	 * Both getters read the pickers rather than the cached fields, so they report what is
	 * currently shown.
	 */
	public Integer getHours() {
		return _hourPicker.getCurrent();
	}

	public Integer getMinutes() {
		return _minutePicker.getCurrent();
	}

	/**
	 * The cast expects the SavedState produced by onSaveInstanceState. Restoring goes through the
	 * setters, so the listener is notified for each value.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		setHours(ss.getHour());
		setMinutes(ss.getMinute());
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, _hours, _minutes);

	}

	/**
	 * Reports the picker values to the listener, skipping the call when no listener is set.
	 */
	private void onTimeChanged() {
		if (_onTimeChangedListener != null)
			_onTimeChangedListener.onTimeChanged(this, getHours(), getMinutes());
	}

	/**
	 * Each setter stores the value, shows it in its picker and fires the listener, so programmatic
	 * changes notify the same way as user edits.
	 */
	public void setHours(Integer currentHour) {
		this._hours = currentHour;
		updateHourDisplay();
	}

	public void setMinutes(Integer currentMinute) {
		this._minutes = currentMinute;
		updateMinuteDisplay();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_minutePicker.setEnabled(enabled);
		_hourPicker.setEnabled(enabled);
	}

	public void setOnTimeChangedListener(
			OnTimeChangedListener onTimeChangedListener) {
		this._onTimeChangedListener = onTimeChangedListener;
	}

	private void updateMinuteDisplay() {
		_minutePicker.setCurrent(this._minutes);
		_onTimeChangedListener.onTimeChanged(this, getHours(), getMinutes());
	}

	private void updateHourDisplay() {
		_hourPicker.setCurrent(this._hours);
		_onTimeChangedListener.onTimeChanged(this, getHours(), getMinutes());
	}

	/**
	 * Superclass state is written first, then the hour and minute as two ints; the Parcel
	 * constructor must read them in exactly the order writeToParcel writes them.
	 */
	private static class SavedState extends BaseSavedState {

		private final int mHour;

		private final int mMinute;

		private SavedState(Parcelable superState, int hour, int minute) {
			super(superState);
			mHour = hour;
			mMinute = minute;
		}

		private SavedState(Parcel in) {
			super(in);
			mHour = in.readInt();
			mMinute = in.readInt();
		}

		public int getHour() {
			return mHour;
		}
		public int getMinute() {
			return mMinute;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(mHour);
			dest.writeInt(mMinute);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}
}
