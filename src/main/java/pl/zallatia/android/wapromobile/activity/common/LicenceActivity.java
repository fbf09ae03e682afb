/*
 * Shows the licence agreement text for the current application variant and, unless the licence
 * container data holds true, lets the user agree to it and to telemetry before continuing.
 * onCreate builds the whole view tree in code: a scrolling text panel, two checkboxes, and a
 * bottom button bar that addStandardButton creates only when consent is needed. The licence
 * checkbox enables the accept button, and the telemetry checkbox writes its state to the app
 * configuration preferences on every change. The screen reports its outcome to the caller through
 * setResult: canceled for back, OK with a "nextStep" extra for accept.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;

public class LicenceActivity extends BaseActivity {
	/**
	 * Opaque black (alpha 0xFF), applied to the licence text and both checkboxes.
	 */
	private final Integer textColor = 0xFF000000;
	/**
	 * Id given to the button container so the licence panel's RelativeLayout.ABOVE rule can anchor
	 * to it and stop above the bar.
	 */
	private static final int _BUTTONS_ID = 11;
	/**
	 * Created only inside addStandardButton, and the licence checkbox listener toggles it.
	 */
	private Button _acceptButton = null;

	/**
	 * Formats the current device time as yyyy/MM/dd HH:mm:ss using the default time zone and
	 * locale; a new formatter is built per call.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Mirrors the licence checkbox onto the accept button, so accept is clickable only while the
	 * box is ticked.
	 */
	private CompoundButton.OnCheckedChangeListener onClickChecbox = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				_acceptButton.setEnabled(true);
			} else {
				_acceptButton.setEnabled(false);
			}
		}
	};

	/**
	 * Every toggle overwrites the same key, including unchecking, so the stored value is "true" or
	 * "false", five spaces, then the timestamp of the latest change.
	 */
	private CompoundButton.OnCheckedChangeListener onClickChecboxTele = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// stores the telemetry consent together with the time it was given
			Application.getInstance().getApplication().getAppConfigurationPrefs().setValue("IsAgreementTelemetry",
					isChecked + "     " + getDateTime());
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle(getResources().getString(R.string.title));
		setDisplayHomeAsUpEnabled(true);


		RelativeLayout mainLayout = new RelativeLayout(this);
		// The root is a RelativeLayout so the button bar can be pinned to the bottom and the
		// licence panel can fill the space above it.
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
		Panel licencePanel = new Panel(this);
		licencePanel.setOrientation(LinearLayout.VERTICAL);
		licencePanel.setBackgroundDrawable(BackgroundFactory.createBackgroundDrawable(this, BackgroundStyle.Frame, 0));
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Keeps the panel from overlapping the button bar; the anchor is the container id set in
		// addStandardButton.
		relativeLayoutParams.addRule(RelativeLayout.ABOVE, _BUTTONS_ID);
		licencePanel.setLayoutParams(relativeLayoutParams);		
		
		Label licenceNewText = new Label(this);
		licenceNewText.setTextColor(textColor);
		licenceNewText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// MobileTrader gets the NEW text followed by the OLD2 and OLD3 parts; every other variant
		// gets NEW, NEW2 and NEW3.
		String temp = (Variant.getVariant() == ApplicationVariant.MobileTrader) ?
				(getResources().getString(R.string.UMOWA_LICENCYJNA_NEW) +
						getResources().getString(R.string.UMOWA_LICENCYJNA_OLD2) +
						getResources().getString(R.string.UMOWA_LICENCYJNA_OLD3)) :
						 (getResources().getString(R.string.UMOWA_LICENCYJNA_NEW) +
								 getResources().getString(R.string.UMOWA_LICENCYJNA_NEW2) +
								 getResources().getString(R.string.UMOWA_LICENCYJNA_NEW3));
		 
		// Every "Mobile ST" occurrence becomes the variant's product name: MobileStorekeeper gives
		// "Mobile Mag", MobileStocktakingBest keeps "Mobile ST", MobileStocktakingSoftlab gives
		// "Softlab ST", and any other variant, for example MobileTrader, gives "Mobile".
		licenceNewText.setText(temp.replace("Mobile ST",
				(Variant.getVariant() == ApplicationVariant.MobileStorekeeper) ? "Mobile Mag" :
				(Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) ? "Mobile ST" :
				(Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) ? "Softlab ST" : "Mobile")
			);

		CheckBox cb = new CheckBox(this);
		SpannableString styleChecboxLicence = new SpannableString(getResources().getString(R.string.CHECKBOX_TEXT));
		// Spans the whole string (0 to length) so the entire label is bold italic.
		styleChecboxLicence.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, styleChecboxLicence.length(), 0);
		cb.setText(styleChecboxLicence);
		cb.setTextSize(12);
        cb.setTextColor(textColor);
		cb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cb.setOnCheckedChangeListener(onClickChecbox);


		CheckBox cbTele = new CheckBox(this);
		SpannableString styleChecboxTelemertyLicence = new SpannableString(getResources().getString(R.string.CHECKBOX_TEXT_TELE));
		styleChecboxTelemertyLicence.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, styleChecboxTelemertyLicence.length(), 0);
		cbTele.setText(styleChecboxTelemertyLicence);
		cbTele.setTextSize(12);
		cbTele.setTextColor(textColor);
		cbTele.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


		cbTele.setOnCheckedChangeListener(onClickChecboxTele);


		ScrollView sw = new ScrollView(this);
		// Weight 1.0 lets the scrolling text take all vertical space left in the panel, keeping
		// the checkboxes added after it visible below.
		sw.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, (float) 1.0));
		sw.addView(licenceNewText);
		licencePanel.addView(sw);
		
		EntityData first = (EntityData) ((WaproMobileApplication)getApplication()).getContainerData(WindowType.Licence.getValue());
		boolean co = false;
		boolean isAccept = false;
		// The first data value of the Licence container decides the mode: a stored true hides the
		// checkboxes and buttons, a stored false shows them, and missing data or a null value also
		// shows them because isAccept is false.
		if(first != null && (Boolean)first.getFirstDataValue() != null) {
			co = !(Boolean) first.getFirstDataValue();
		}else
			co = !isAccept;

		if(co)
		{
			licencePanel.addView(cb);
			licencePanel.addView(cbTele);
			
			try {
				// A LibraryException here is passed to the handler, leaving the screen without
				// buttons while the text is still shown.
				mainLayout.addView(addStandardButton());
			} catch (LibraryException ex) {
				ExceptionHandler.handleException(ex);
			}
		}

		// Added after the button bar, but placement comes from the RelativeLayout rules, not from
		// this order.
		mainLayout.addView(licencePanel);
		setContentView(mainLayout);
	}

	/**
	 * Builds a horizontal bar with back and accept buttons at weight 0.5 each, so they split the
	 * width equally, wrapped in a container pinned to the parent's bottom and given _BUTTONS_ID.
	 */
	private View addStandardButton() throws LibraryException {

		Panel buttonsPanel = new Panel(this);
		buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
		buttonsPanel.setPadding(3, 10, 3, 0);
		buttonsPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonsPanel.setGravity(Gravity.BOTTOM);

		// BUTTONS

		_acceptButton = new Button(this);
		_acceptButton.setButtonStyle(ButtonStyle.Navy);
		_acceptButton.setText(getResources().getString(R.string.AcceptBtnText));
		// Starts disabled and is enabled only by ticking the licence checkbox.
		_acceptButton.setEnabled(false);
		_acceptButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,(float) 0.5));
		_acceptButton.setOnClickListener(_onAcceptBtnClickListener);

		final Button _backButton = new Button(this);
		_backButton.setButtonStyle(ButtonStyle.Navy);
		_backButton.setText(getResources().getString(R.string.BackBtnText));
		_backButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,(float) 0.5));
		_backButton.setOnClickListener(_onBackBtnClickListener);

		buttonsPanel.addControl(_backButton,new ControlLayoutInfo(0, null));
		buttonsPanel.addControl(_acceptButton,new ControlLayoutInfo(1, null));

		LinearLayout buttonsContainer = new LinearLayout(this);
		RelativeLayout.LayoutParams relaviteLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relaviteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relaviteLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonsContainer.setLayoutParams(relaviteLayoutParams);
		buttonsContainer.setId(_BUTTONS_ID);
		buttonsContainer.addView(buttonsPanel);

		return buttonsContainer;
	}

	private View.OnClickListener _onBackBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishes with no result data.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};

	private View.OnClickListener _onAcceptBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent extra = new Intent();
			// The caller reads this boolean extra together with RESULT_OK.
			extra.putExtra("nextStep", true);
			setResult(Activity.RESULT_OK, extra);
			finish();
		}
	};
}
