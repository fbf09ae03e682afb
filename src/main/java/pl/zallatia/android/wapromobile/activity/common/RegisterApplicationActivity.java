/*
 * Shows registration information for the application and, after the user confirms a question,
 * switches it from demo or Start mode to the business version and moves to replication. The
 * register button calls askQuestion, which shows a QuestionDialog whose yes handler runs
 * registerApplication and then closes the dialog. onActivityResult handles a result for request
 * code LICENCE separately, clearing the database and opening replication when the result is OK.
 * Failures on each path go to ExceptionHandler and the activity stays open.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class RegisterApplicationActivity extends BaseActivity {
	/**
	 * Created lazily on the first question and then reused, so its button labels come from the
	 * version at that moment.
	 */
	private QuestionDialog _questionDialog = null;
	private WaproMobileApplication _application;
	/**
	 * Request code checked in onActivityResult.
	 */
	private static final int LICENCE = 1;

	private final View.OnClickListener _registerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				askQuestion();
			}
			catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private OnClickListener _yesClick = new OnClickListener() {
		@Override
		public boolean onClick(View button) {
			registerApplication();
			_questionDialog.close();
			return true;
		}
	};

	private void registerApplication(){
		try {
			// Demo mode is turned off and replication unblocked before either branch, so these run
			// even when the later steps throw.
			_application.setDemoVersion(false);
			WaproMobileApplication.isReplicationBlocked().postValue(false);

			// An app already on the business version only has its database cleared. Otherwise the
			// version becomes Bussines, the variant becomes MobileTrader, the system id is saved
			// to the replication preferences, and the app info records whether DatabaseInfo finds
			// any rows.
			if(Version.getVersion() == ApplicationVersion.Bussines){
				_application.clearDatabase();
			}
			else
			{
				Version.setVersion(ApplicationVersion.Bussines);
				ReplicationPref pref = new ReplicationPref(this);
				Variant.setVariant(ApplicationVariant.MobileTrader);
				pref.setSystemId("3000002");
				pref.Save();
				boolean isEmptyDatabase = DatabaseInfo.find().isEmpty();
				ApplicationContext.getInstance().getApplicationInfo().setEmptyDatabase(isEmptyDatabase);
			}
			// Reached only when every earlier step succeeds; an exception skips the replication
			// start and finish.
			_application.startActivity(WindowType.Replication);
			finish();
		}
		catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_application = (WaproMobileApplication)getApplication();

		setWindowTitle(getResources().getString(R.string.RegisterAppTitleText));
		setContentView(R.layout.register_application);
		setDisplayHomeAsUpEnabled(true);
		
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.Vers));
		// The version line is the "Vers" resource followed directly by the code version name; the
		// builder is reused below after setLength(0).
		sb.append(Configuration.getCodeVersionName());

		ImageView appIco = (ImageView)findViewById(R.id.imageViewAppIco);
		// Sets width and height to the same scaled length, keeping the icon square at 120 units
		// adjusted for the display.
		appIco.getLayoutParams().width = appIco.getLayoutParams().height = DisplayMeasure.getInstance().scalePixelLength(120);

		TextView wwwLink = (TextView)findViewById(R.id.textViewWWWLink);
		TextView appName = (TextView)findViewById(R.id.textViewAppName);

		appIco.setImageResource(R.drawable.app_ico);
		wwwLink.setText(getString(R.string.WaproMobileTraderURL));
		appName.setText(getResources().getString(R.string.app_name_mob));

		TextView registerInfo = (TextView)findViewById(R.id.textViewRegsiterInfo);
		TextView versionName = (TextView)findViewById(R.id.textViewVersionName);
		versionName.setText(sb.toString());

		TextView textViewDemoVersionInfo = (TextView)findViewById(R.id.textViewDemoVersionInfo);
		// Start version shows the Start text; any other version shows the demo text.
		textViewDemoVersionInfo.setText((Version.getVersion() == ApplicationVersion.Start) ? getResources().getString(R.string.StartVersionText) : getResources().getString(R.string.DemoVersionText));
		
		boolean isSTBest = (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest);
		boolean isSTSoftlab = (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab);
		// Only the two stocktaking variants get a product title; any other variant uses "WAPRO
		// Mag" below.
		String STTitle = (isSTBest) ? "WAPRO Best" : (isSTSoftlab) ? "Softlab ERP" : "";

		sb.setLength(0);
		sb.append(getResources().getString(R.string.appReq));
		sb.append("\n");
		sb.append("WAPRO Mobile "); sb.append(getResources().getString(R.string.appReq1));
		// For MobileStocktakingSoftlab the text reads "WAPRO Mobile " + appReq1 + "Softlab ERP"
		// with no appReq2. For MobileTrader it is "WAPRO Mobile " + appReq1 + "WAPRO Mag" +
		// appReq2, then inActVer.
		sb.append((isSTBest || isSTSoftlab) ? STTitle : "WAPRO Mag"); sb.append(((!isSTSoftlab) ? getResources().getString(R.string.appReq2) : ""));
		sb.append(getResources().getString(R.string.inActVer));
		sb.append("\n\n");
		sb.append(getResources().getString(R.string.moreInfo));

		registerInfo.setText(sb.toString());

		Button registerBtn = (Button)findViewById(R.id.buttonRegisterApp);
		// Only the Start version replaces the button label; otherwise the layout's own text stays.
		if (Version.getVersion() == ApplicationVersion.Start)
			registerBtn.setText(getResources().getString(R.string.ActivityBussinessVersionTitleText));
		registerBtn.setButtonStyle(ButtonStyle.Red);

		registerBtn.setOnClickListener(_registerClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK with request code LICENCE triggers the switch; the licence screen's accept
		// button returns RESULT_OK. Any other result falls through to the superclass only.
		if (requestCode == LICENCE && resultCode == Activity.RESULT_OK) {
			try {
				_application.setDemoVersion(false);
				_application.clearDatabase();
				_application.startActivity(WindowType.Replication);
				finish();
			}
			catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void askQuestion() throws Exception{
		if(_questionDialog == null){
			// Start version uses the localized resource yes label and other versions the
			// dictionary label. The no label always comes from the NIE resource.
			String acceptBtnTxt = (Version.getVersion() == ApplicationVersion.Start) ? getResources().getString(R.string.YesButtonText) : WaproDictionary.YesButtonText;
		 	_questionDialog = new QuestionDialog(acceptBtnTxt, getResources().getString(R.string.NIE));
		}

		String lang = getResources().getString(R.string.RegisterQuestionMessage);
		// The message is re-selected on every call, unlike the button labels fixed when the dialog
		// was created.
		String msg = (Version.getVersion() == ApplicationVersion.Start) ? getResources().getString(R.string.ActivityBussinessVersionQuestionMessage) : lang;
		_questionDialog.showDialog(this,
				getResources().getString(R.string.RegisterQuestionTitleText),
				msg,
				_yesClick,
				null);
	}
}
