/*
 * Schedules a one-shot reminder alarm for a planned route visit. onCreate copies the route id,
 * customer id and planned hour from the first RouteDetail in the application's container data for
 * this window into fields, then builds a form with a minutes-before field and a bottom button bar.
 * Pressing "Ustaw" passes the entered minutes to createCRMServiceWithNotification, which reads
 * those fields, registers a wake-up broadcast to CRMBroadcastReceiver at the planned time minus
 * that many minutes, shows the time in a toast and closes the screen. The static cancelAlarm needs
 * only a Context, not an instance.
 */
package pl.zallatia.android.wapromobile.activity.notification;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.zallatia.android.opt.domain.service.CRMBroadcastReceiver;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

public class NotificationActivity extends BaseActivity
{
	/**
	 * Minutes before the planned hour at which the alarm fires; it defaults to 15 and is read as
	 * an integer when the set button is pressed.
	 */
	private NumericTextBox _timeToNotificationTextBox = null;
	/**
	 * Toggles whether _repeatTimeToNotificationTextBox is enabled, through _checkListener.
	 */
	private CheckBox _useRepeatCheckBox = null;
	private NumericTextBox _repeatTimeToNotificationTextBox = null;
	/**
	 * Ids and planned visit time are copied in onCreate and stay null when no container data or
	 * RouteDetail is present; the scheduling methods throw when RouteId or CustomerId is null.
	 */
	private Integer RouteId = null;
	private Integer CustomerId = null;
	private Date HourPlan = null;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Any exception while loading data or building views goes to ExceptionHandler, and
		// setContentView is then skipped, so the activity shows no form.
		try
		{
			super.onCreate(savedInstanceState);
			setWindowTitle("Ustaw przypomnienie ");
			// The data is looked up under this window's WindowType value, so the caller must store
			// the RouteDetail there before starting the activity.
			EntityData ed = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.NotificationActivity.getValue());
			if (ed != null)
			{
				// Only the first entity is used; if a different entity type was stored, the cast
				// throws ClassCastException, which the catch below handles.
				RouteDetail rd = (RouteDetail) ed.getFirstEntity();
				if (rd != null)
				{
					this.RouteId = rd.getRouteId();
					this.CustomerId = rd.getCustomerId();
					this.HourPlan = rd.getHourPlan();
				}
			}
			RelativeLayout layoutRL = new RelativeLayout(this);
			layoutRL.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// The button bar is added first and carries RelativeLayout rules that pin it to the
			// bottom; the scroll view from mainView is added after it.
			layoutRL.addView(addStandardButtons());
			layoutRL.addView(mainView());
			super.setContentView(layoutRL);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * AlarmManager.cancel removes only alarms whose PendingIntent matches this one by receiver
	 * class, action, data and request code (here 1, with no action or data set); extras are not
	 * compared.
	 */
	public static void cancelAlarm(Context context)
	{
		Intent newintent = new Intent(context, CRMBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 1, newintent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Reads the minutes field and schedules the reminder; exceptions such as a missing id go to
	 * ExceptionHandler, and the screen stays open because finish is not reached.
	 */
	private View.OnClickListener _onSaveBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				createCRMServiceWithNotification(_timeToNotificationTextBox.getIntegerValue());
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};


	/**
	 * Closes the screen without scheduling anything.
	 */
	private View.OnClickListener _onBackBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				finish();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Builds the same broadcast as createCRMServiceWithNotification, with the action and the two
	 * id extras but no data Uri, and also formats the alarm time into a local string.
	 */
	private void CreateCRMNotification(long X, long Y) throws Exception
	{
		if (RouteId == null)
			throw new Exception("Nie można ustawić przypomnienia: RouteId jest puste");
		if (CustomerId == null)
			throw new Exception("Nie można ustawić przypomnienia: CustomerId jest puste");

		Context context = getApplicationContext();
		PendingIntent sender = null;
		Intent alarmIntent = new Intent(context, CRMBroadcastReceiver.class);
		alarmIntent.setAction("RouteDetail_Alarm");
		alarmIntent.putExtra("RouteId", RouteId);
		alarmIntent.putExtra("CustomerId", CustomerId);
		// From Android 12 (Build.VERSION_CODES.S) a PendingIntent must declare its mutability, so
		// FLAG_IMMUTABLE is added there; FLAG_UPDATE_CURRENT replaces the extras of a matching
		// existing PendingIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// The request code is a random whole number from 0 to 999.
			sender = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			sender = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// X minutes are converted to milliseconds in long arithmetic: a plan of 14:00 with X = 15
		// subtracts 900000 ms, so the alarm is set for 13:45.
		long firstTime = HourPlan.getTime() - X * 60 * 1000;

		AlarmManager AM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; set delivers once, and a trigger
		// time already in the past fires at once.
		AM.set(AlarmManager.RTC_WAKEUP, firstTime, sender);

		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis(firstTime);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January becomes 1.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hr = cal.get(Calendar.HOUR_OF_DAY);
		int mr = cal.get(Calendar.MINUTE);
		int se = cal.get(Calendar.SECOND);
		String date = hr + ":" + mr + ":" + se + " " + day + "/" + month + "/" + year;

		// The toast shows the alarm time through ValueFormatter with the "DT" format, and then the
		// screen closes.
		Toast.makeText(this, "Nowe przypomnienie\n" + ValueFormatter.formatDateValue(cal.getTime(),"DT"), Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Called with the minutes from the form; it throws before creating anything when RouteId or
	 * CustomerId is null, which leaves the activity open.
	 */
	private void createCRMServiceWithNotification(long X) throws Exception
	{
		if (RouteId == null)
			throw new Exception("Nie można ustawić przypomnienia: RouteId jest puste");
		if (CustomerId == null)
			throw new Exception("Nie można ustawić przypomnienia: CustomerId jest puste");

		Context context = getApplicationContext();
		PendingIntent sender = null;
		Intent alarmIntent = new Intent(context, CRMBroadcastReceiver.class);
		alarmIntent.setAction("RouteDetail_Alarm");
		alarmIntent.putExtra("RouteId", RouteId);
		alarmIntent.putExtra("CustomerId", CustomerId);
		// The Uri has the scheme routedetail and the part route/customer/plan-millis; for route 7
		// and customer 42 this gives routedetail:7/42/ followed by the millis. An absent HourPlan
		// leaves the last part empty.
		alarmIntent.setData(Uri.fromParts("routedetail", RouteId + "/" + CustomerId + "/" + (HourPlan == null ? "" : String.valueOf(HourPlan.getTime())), null));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// Extras do not distinguish PendingIntents, so the per-visit data set above keeps one
			// visit's reminder from replacing another's, whatever request code is drawn.
			sender = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			sender = PendingIntent.getBroadcast(context, (int) (Math.random() * 1000), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// X = 0 fires at the planned hour itself, and a negative X places the alarm after it.
		long firstTime = HourPlan.getTime() - X * 60 * 1000;

		AlarmManager AM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		AM.set(AlarmManager.RTC_WAKEUP, firstTime, sender);

		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis(firstTime);
		 Toast.makeText(this, "Nowe przypomnienie\n" + ValueFormatter.formatDateValue(cal.getTime(),"DT"), Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Builds a white scroll view that holds a vertical panel with the minutes field; padding and
	 * margins go through DisplayMeasure.scalePixelLength.
	 */
	private View mainView() throws LibraryException
	{
		Panel panel = new Panel(this);

		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.FILL_VERTICAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		panel.setFocusable(true);
		panel.setFocusableInTouchMode(true);

		panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2),
				DisplayMeasure.getInstance().scalePixelLength(2),
				DisplayMeasure.getInstance().scalePixelLength(2),
				DisplayMeasure.getInstance().scalePixelLength(15));

		panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4),
				DisplayMeasure.getInstance().scalePixelLength(5),
				DisplayMeasure.getInstance().scalePixelLength(4),
				DisplayMeasure.getInstance().scalePixelLength(5)));

		_timeToNotificationTextBox = new NumericTextBox(this);
		// Whole minutes only; the default of 15 means a reminder 15 minutes before the planned
		// hour.
		_timeToNotificationTextBox.setIsDecimal(false);
		_timeToNotificationTextBox.setTextSize(13);
		_timeToNotificationTextBox.setLabelText("Powiadom (x minut) przed:");
		_timeToNotificationTextBox.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_timeToNotificationTextBox.setText("15");
		panel.addControl(_timeToNotificationTextBox, new ControlLayoutInfo(1, null));

		_useRepeatCheckBox = new CheckBox(this);
		_useRepeatCheckBox.setLabelText(" następnie powtarzaj co");
		_useRepeatCheckBox.setTextSize(13);
		_useRepeatCheckBox.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_useRepeatCheckBox.setOnCheckedChangeListener(_checkListener);

		_repeatTimeToNotificationTextBox = new NumericTextBox(this);
		// Starts disabled; only checking _useRepeatCheckBox enables it.
		_repeatTimeToNotificationTextBox.setEnabled(false);
		_repeatTimeToNotificationTextBox.setIsDecimal(false);
		_repeatTimeToNotificationTextBox.setLabelText("");
		_repeatTimeToNotificationTextBox.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_repeatTimeToNotificationTextBox.setText("15");

		Panel childPanel = new Panel(this);
		childPanel.setPadding(0, 40, 0, 0);

		childPanel.setOrientation(LinearLayout.HORIZONTAL);
		childPanel.setGravity(Gravity.FILL_VERTICAL);
		childPanel.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		childPanel.addControl(_useRepeatCheckBox, new ControlLayoutInfo(1, null));
		childPanel.addControl(_repeatTimeToNotificationTextBox, new ControlLayoutInfo(2, null));

		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.addView(panel);

		return scroll;
	}

	/**
	 * Keeps the repeat-interval field editable only while the repeat box is checked.
	 */
	private CompoundButton.OnCheckedChangeListener _checkListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			try
			{
				_repeatTimeToNotificationTextBox.setEnabled(isChecked);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Builds the bottom bar with cancel placed before set, each with a weight of 0.5 so they split
	 * the width evenly, inside a LinearLayout whose RelativeLayout params pin it to the bottom
	 * centre.
	 */
	private View addStandardButtons() throws LibraryException
	{
		Panel buttonsPanel = new Panel(this);

		buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);

		buttonsPanel.setPadding(3, 10, 3, 0);
		buttonsPanel.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		buttonsPanel.setGravity(Gravity.BOTTOM);

		Button acceptBtn = new Button(this);
		acceptBtn.setButtonStyle(ButtonStyle.Navy);
		acceptBtn.setText("Ustaw");
		acceptBtn.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		acceptBtn.setOnClickListener(_onSaveBtnClickListener);

		Button cancelBtn = new Button(this);
		cancelBtn.setButtonStyle(ButtonStyle.Navy);
		cancelBtn.setText("Anuluj");
		cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		cancelBtn.setOnClickListener(_onBackBtnClickListener);


		buttonsPanel.addControl(cancelBtn, new ControlLayoutInfo(0, null));
		buttonsPanel.addControl(acceptBtn, new ControlLayoutInfo(1, null));

		LinearLayout ll = new LinearLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ll.setLayoutParams(lp);
		ll.setId(1);
		ll.addView(buttonsPanel);

		return ll;
	}
}
