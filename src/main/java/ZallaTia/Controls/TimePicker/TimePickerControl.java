/*
 * Lets the user pick a time of day with an hour picker, a minute picker and an AM/PM button laid
 * out in a row. The time is held as a 24-hour hour and a minute in the control's own fields.
 * Picker and button callbacks convert their values into those fields, and the setters push the
 * fields back into the pickers through updateHourDisplay and updateMinuteDisplay. Every change,
 * whether from the user or a setter, ends in onTimeChanged, which reports the 24-hour hour and the
 * minute picker's value to the registered listener. SavedState carries the hour and minute through
 * view state saving.
 */
package ZallaTia.Controls.TimePicker;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.NumberPicker.NumberPicker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class TimePickerControl extends FrameLayout {
	private final NumberPicker _hourPicker;
	private final Button _amPmButton;
	private final NumberPicker _minutePicker;
	/**
	 * Starts false, so a new control shows 12-hour mode, with the hour picker at 1..12 and the
	 * AM/PM button visible.
	 */
	private Boolean mIs24HourView = false;
	private OnTimeChangedListener _onTimeChangedListener;
	/**
	 * Always held as 0..23 whatever the display mode; in 12-hour mode the hour picker shows a
	 * different number.
	 */
	private int _currentHour = 0;
	private int _currentMinute = 0;
	/**
	 * Recomputed from _currentHour in updateHourDisplay and flipped by the AM/PM button; the hour
	 * listener reads it to map a 12-hour pick onto 0..23.
	 */
	private boolean _isAm;
	private final String _amText;
	private final String _pmText;

	/**
	 * Shared empty listener that gives onTimeChanged a target during construction.
	 */
	private static final OnTimeChangedListener _timeChangedListener = new OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePickerControl view, int hourOfDay, int minute) {
		}
	};

	/**
	 * Scaled once through DisplayMeasure; LeftMargin separates each child from its left neighbour,
	 * and the paddings enlarge the AM/PM button.
	 */
	private static final int LeftMargin = DisplayMeasure.getInstance().scalePixelLength(3);
	private static final int VPadding = DisplayMeasure.getInstance().scalePixelLength(29);
	private static final int HPadding = DisplayMeasure.getInstance().scalePixelLength(13);

	public boolean isAm() {
		return _isAm;
	}

	public TimePickerControl(Context context) {
		this(context, null);
	}

	public TimePickerControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimePickerControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		FrameLayout.LayoutParams params;
		LinearLayout mainLayout = new LinearLayout(context);
		FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER);

		_hourPicker = new NumberPicker(context);
		_hourPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// In 12-hour mode the picker shows 1..12, so % 12 turns 12 into 0 before the
				// half-day offset is added: 12 AM gives 0, 12 PM gives 12, 3 PM gives 15.
				if (mIs24HourView)
					_currentHour = newVal;
				else
					_currentHour = (newVal % 12) + (_isAm ? 0 : 12);
				onTimeChanged();
			}
		});
		// Initial range only; configurePickerRanges replaces it according to mIs24HourView.
		_hourPicker.setRange(0, 23);

		FrameLayout.LayoutParams numberPickerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		_hourPicker.setLayoutParams(numberPickerParams);
		_hourPicker.setFocusable(true);
		_hourPicker.setFocusableInTouchMode(true);

		_minutePicker = new NumberPicker(context);
		_minutePicker.setRange(0, 59);
		_minutePicker.setSpeed(100);
		_minutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

		_minutePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				_currentMinute = newVal;
				onTimeChanged();
			}
		});

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = LeftMargin;

		_minutePicker.setLayoutParams(params);
		_minutePicker.setFocusable(true);
		_minutePicker.setFocusableInTouchMode(true);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = LeftMargin;
		_amPmButton = new Button(context);
		_amPmButton.setLayoutParams(params);
		_amPmButton.setPadding(HPadding, VPadding, HPadding, VPadding);

		// Must run after _amPmButton exists, since it sets the button's visibility.
		configurePickerRanges();

		Calendar calendar = Calendar.getInstance();

		// A no-op listener is set before the first setCurrentMinute.
		setOnTimeChangedListener(_timeChangedListener);

		// Each setter calls onTimeChanged, which is why a listener is set first. _amText and
		// _pmText are not yet assigned here, so the button text set inside updateHourDisplay is
		// set again at 128.
		setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		setCurrentMinute(calendar.get(Calendar.MINUTE));

		_isAm = (_currentHour < 12);

		final DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
		final String[] amPmStrings = dateFormatSymbols.getAmPmStrings();
		_amText = amPmStrings[0];
		_pmText = amPmStrings[1];
		_amPmButton.setText(_isAm ? _amText : _pmText);
		// Switches the half of the day without touching the picker: AM to PM adds 12 to hours
		// below 12, and PM to AM subtracts 12 from hours of 12 and up, so 9 becomes 21 and back.
		_amPmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				requestFocus();

				if (_isAm) {
					if (_currentHour < 12)
						_currentHour += 12;
				} else {
					if (_currentHour >= 12)
						_currentHour -= 12;
				}

				_isAm = !_isAm;
				_amPmButton.setText(_isAm ? _amText : _pmText);
				onTimeChanged();
			}
		});

		// Passes a disabled state from the layout attributes down to the pickers and the button
		// through the override below.
		if (!isEnabled()) {
			setEnabled(false);
		}

		// The order of the addView calls fixes the left-to-right order: hour, minute, AM/PM.
		addView(mainLayout);
		mainLayout.addView(_hourPicker);
		mainLayout.addView(_minutePicker);
		mainLayout.addView(_amPmButton);
	}

	private void configurePickerRanges() {
		if (mIs24HourView) {
			_hourPicker.setRange(0, 23);
			_hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
			_amPmButton.setVisibility(View.GONE);
		} else {
			// A null formatter leaves 12-hour numbers unpadded, while 24-hour mode shows two
			// digits.
			_hourPicker.setRange(1, 12);
			_hourPicker.setFormatter(null);
			_amPmButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getBaseline() {
		return _hourPicker.getBaseline();
	}

	/**
	 * Returns the number the picker shows, which is 1..12 in 12-hour mode, not the 0..23 value in
	 * _currentHour.
	 */
	public Integer getCurrentHour() {
		return _hourPicker.getCurrent();
	}

	public Integer getCurrentMinute() {
		return _minutePicker.getCurrent();
	}

	public boolean is24HourView() {
		return mIs24HourView;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the state written by onSaveInstanceState below; restoring goes through the
		// setters, so the listener fires for both the hour and the minute.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		setCurrentHour(savedState.getHour());
		setCurrentMinute(savedState.getMinute());
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Saves the 24-hour hour rather than the displayed one, so the restored time does not
		// depend on the display mode.
		return new SavedState(superState, _currentHour, _currentMinute);
	}

	private void onTimeChanged() {
		if (_onTimeChangedListener != null) {
			// The hour comes from the 24-hour field and the minute from the picker's current
			// value.
			_onTimeChangedListener.onTimeChanged(this, _currentHour, getCurrentMinute());
		}
	}

	public void setCurrentHour(Integer currentHour) {
		_currentHour = currentHour;
		updateHourDisplay();
	}

	public void setCurrentMinute(Integer currentMinute) {
		_currentMinute = currentMinute;
		updateMinuteDisplay();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_minutePicker.setEnabled(enabled);
		_hourPicker.setEnabled(enabled);
		_amPmButton.setEnabled(enabled);
	}

	/**
	 * Reconfigures the hour picker only when the mode changes, then shows the stored hour in the
	 * new format.
	 */
	public void setIs24HourView(Boolean is24HourView) {
		if (mIs24HourView != is24HourView) {
			mIs24HourView = is24HourView;
			configurePickerRanges();
			updateHourDisplay();
		}
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		_onTimeChangedListener = onTimeChangedListener;
	}

	/**
	 * Converts the stored hour for display: in 12-hour mode 0 shows as 12 AM, 12 stays 12 PM, and
	 * 13..23 show as 1..11 PM; 24-hour mode shows it unchanged.
	 */
	private void updateHourDisplay() {
		int currentHour = _currentHour;
		_isAm = currentHour < 12;
		if (!mIs24HourView) {
			if (currentHour > 12)
				currentHour -= 12;
			else if (currentHour == 0)
				currentHour = 12;
		}
		_amPmButton.setText(_isAm ? _amText : _pmText);
		_hourPicker.setCurrent(currentHour);

		onTimeChanged();
	}

	private void updateMinuteDisplay() {
		_minutePicker.setCurrent(_currentMinute);
		onTimeChanged();
	}

	public interface OnTimeChangedListener {
		void onTimeChanged(TimePickerControl view, int hourOfDay, int minute);
	}

	/**
	 * The parcel constructor must read the two ints in the same order that writeToParcel writes
	 * them after the superclass state.
	 */
	private static class SavedState extends View.BaseSavedState {
		private final int mHour;
		private final int mMinute;

		private SavedState(Parcel in) {
			super(in);
			mHour = in.readInt();
			mMinute = in.readInt();
		}

		private SavedState(Parcelable superState, int hour, int minute) {
			super(superState);
			mHour = hour;
			mMinute = minute;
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
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}

			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}
		};
	}

}
