package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.SQLite3.SQLite3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * <p>Widok. Zawiera informacje takie jak: logo, wersja
 * oraz copyright</p>
 *
 */
public class AboutView extends ScrollView implements IControl, IMenuSupport, IControlContainer{
	
	//#region PRIVATE CONSTANTS
	private static final float _bigFontSize = 27;
	private static final float _normalFontSize = 13;
	private static final float _smallFontSize = 11;
	private static final int _lightColor = ColorManager.InfoColorTextLight;
	private static final int _darkColor = ColorManager.InfoColorText;
	/**
	 * Static, so the variant is read once when the class is initialised and Variant.getVariant()
	 * must already hold its final value by then; any variant not matched here gets the last,
	 * general address.
	 */
	private static String _adressText = 
			Variant.getVariant() == ApplicationVariant.MobileTrader ? "www.vendor.example/erp/mobilny-handlowiec/" 
			: Variant.getVariant() == ApplicationVariant.MobileStorekeeper ? "www.vendor.example/erp/mobilny-magazynier/"
			: Variant.getVariant() == ApplicationVariant.MobileStocktakingBest ? "www.vendor.example/erp/mobilny-inwentaryzator/"
			: "www.vendor.example";
	/**
	 * Used in place of _adressText only for the MobileStocktakingSoftlab variant, both as label
	 * text and as the click target.
	 */
	private static String _adressTextSoft = "www.partner.example";
	
	/**
	 * All paddings are scaled through DisplayMeasure when the class is initialised, so
	 * DisplayMeasure must be usable before the first AboutView is created; values returned as
	 * fractions are cast down to int.
	 */
	private static final int _contentLayoutTopPadding = (int)DisplayMeasure.getInstance().scalePixelLength(13.33f);
	private static final int _footerTopPadding = DisplayMeasure.getInstance().scalePixelLength(2);
	/**
	 * Negative top padding pulls a label closer to the one above it, so label pairs read as one
	 * block.
	 */
	private static final int _minPaddingBetweenLabels = (int)DisplayMeasure.getInstance().scalePixelLength(-3.33f);
	private static final int _okButtonTopPadding = (int)DisplayMeasure.getInstance().scalePixelLength(6.66f);
	private static final int _copyRightTopPadding = (int)DisplayMeasure.getInstance().scalePixelLength(11.33f);
	private static final int _proprietaryTopPadding = (int)DisplayMeasure.getInstance().scalePixelLength(11.33f);
	private static final int _versionTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int _versionBottomPadding = DisplayMeasure.getInstance().scalePixelLength(20);
	private static final int _graphicalSeparatorTopPadding = (int)DisplayMeasure.getInstance().scalePixelLength(16.66f);
	private static final int _userIconTopPadding = (int)DisplayMeasure.getInstance().scalePixelLength(41.33f);
	//#endregion
			
    //#region PRIVATE FIELDS
	private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();
	/**
	 * Random identity returned by getObjectId, fixed for the lifetime of the view.
	 */
	private final UUID _guid = UUID.randomUUID();
	private LinearLayout _contentLayout;
	private ImageView _logo;
	private ImageView _userIcon;
	private ImageView _separator;
	
	private LinearLayout _versionLayout;
	private LinearLayout _footerLayout;
	private LinearLayout _copyrightLayout;
	private String _currentVersion;
	private String _youLogin;
	private String _anID;
	private LinearLayout _softwareLicenseLayout;
	private WaproMobileApplication _application;
	private Label _labelCheckForUpdates;
	//#endregion
		
	//#region PUBLIC PROPERTIES
	public Label getLabel()
	{
		// Set by initializeVersion during construction; the label gets no click listener here, so
		// any behaviour is attached by the caller.
		return _labelCheckForUpdates;
	} 
	//#endregion
	
	//#region CONSTRUCTORS
	public AboutView(Context context){
		super(context);
		initialize(context);
	}
	
	public AboutView(Context context, AttributeSet attrs){
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context){
		// The context must be a BaseActivity whose application is a WaproMobileApplication, or the
		// casts throw ClassCastException; _application has to be set before initializeView because
		// initializeVersion calls isDemoVersion on it.
		_application = (WaproMobileApplication)((BaseActivity)context).getApplication();
		setPadding(0, _contentLayoutTopPadding, 0, 0);
		initializeView(context);
	}

	/**
	 * Opens the fixed store page through an ACTION_VIEW intent started from the view's own
	 * context.
	 */
	private OnClickListener _onVesrionUrlClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse( 
					"http://market.android.com/details?id=com.example.mobileapp"));
			getContext().startActivity(intent);
						
		}
	};
	
	/**
	 * Stores EntityData with HideButton set to true, keyed by a User entity, under the Licence
	 * window key before starting that window, so the data is registered before the window opens;
	 * exceptions are not caught in this listener.
	 */
	private OnClickListener _softwareLicenseClicked = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			WaproMobileApplication application = (WaproMobileApplication)((Activity)getContext()).getApplication();
			EntityData entityData = new EntityData();
			
			entityData.setValue(new Entity(EntityType.User.getValue()), "HideButton", true);
			
			application.addContainerData(WindowType.Licence.getValue(), entityData);
			
			application.startActivity(WindowType.Licence);
			
		}
	};
	
	/**
	 * Same flow as _softwareLicenseClicked but for the OtherLicence window, with any exception
	 * handed to ExceptionHandler.
	 */
	private OnClickListener otherLicClicked = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
				WaproMobileApplication application = (WaproMobileApplication)((Activity)getContext()).getApplication();
				EntityData entityData = new EntityData();
				
				entityData.setValue(new Entity(EntityType.User.getValue()), "HideButton", true);
				
				application.addContainerData(WindowType.OtherLicence.getValue(), entityData);
				
				application.startActivity(WindowType.OtherLicence);
			}
			catch(Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};

	/**
	 * Builds a layout holding one grey button with scaled horizontal padding that opens the
	 * Licence window; initializeView adds the layout to the content.
	 */
	private void initializeSoftwareLicenseInfo(Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		_softwareLicenseLayout = new LinearLayout(context);
		_softwareLicenseLayout.setLayoutParams(params);
		
		_softwareLicenseLayout.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(15), 0, 0);
		
		Button btn = new Button(context);
		btn.setButtonStyle(ButtonStyle.Grey);
		btn.setPadding(DisplayMeasure.getInstance().scalePixelLength(35), 0, DisplayMeasure.getInstance().scalePixelLength(35), 0);
		btn.setText(getResources().getString(R.string._softwareLicenseInfoButtonText));
		btn.setOnClickListener(_softwareLicenseClicked);
		
		_softwareLicenseLayout.addView(btn);
		
	}
	
	/**
	 * Adds a red clickable label that opens the store page only when the version is Start; it
	 * appends straight to _contentLayout, so it can run only after initializeView has created that
	 * layout.
	 */
	private void initializeBussinesVersionLink(Context context) {	
		
		if(Version.getVersion() == ApplicationVersion.Start)
		{
	    FrameLayout.LayoutParams paramsVwc = new FrameLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT,
		    LayoutParams.WRAP_CONTENT);
	    
	    LinearLayout layout = new LinearLayout(context);
	    layout.setLayoutParams(paramsVwc);	
	    layout.setPadding(0, _copyRightTopPadding, 0, 0);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);	        
	    
	    Label linkVersion = new Label(context);
	    linkVersion.setPadding(0, 10, 0, 0);
	    linkVersion.setLayoutParams(paramsVwc);
	    linkVersion.setGravity(Gravity.CENTER);
	    linkVersion.setTextSize(_normalFontSize);
	    linkVersion.setTextColor(Color.RED);
	    linkVersion.setText(getResources().getString(R.string.ActualizeLink));
	    linkVersion.setOnClickListener(_onVesrionUrlClickListener);	
		    	        
	    layout.addView(linkVersion);	        
	    _contentLayout.addView(layout);  
		}
	}
   //#endregion
	
   //#region PRIVATE METHODS
   private void initializeView(Context context){
	   
	    _contentLayout = new LinearLayout(context);	    
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	    LayoutParams.FILL_PARENT,
	    LayoutParams.FILL_PARENT);
	    _contentLayout.setLayoutParams(params);
	    _contentLayout.setOrientation(LinearLayout.VERTICAL);
	    _contentLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
	        	
	    initializeImages(context);
        // The logo is given a square box of 120 scaled units per side.
        _contentLayout.addView(_logo, new FrameLayout.LayoutParams(DisplayMeasure.getInstance().scalePixelLength(120), DisplayMeasure.getInstance().scalePixelLength(120)));
		initializeVersion(context);
		_contentLayout.addView(_versionLayout);
		
		_contentLayout.addView(_separator);
		
		initializeCopyRight(context);
		_contentLayout.addView(_copyrightLayout);
		
		initializeSoftwareLicenseInfo(context);
		_contentLayout.addView(_softwareLicenseLayout);
		
		//Other License
		FrameLayout.LayoutParams otherLicparams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels and are not passed through DisplayMeasure like the other
        // paddings.
        otherLicparams.setMargins(0, 15, 0, 0);
		
		// Clickable label in the primary color that opens the OtherLicence window through
		// otherLicClicked.
		Label otherLic = new Label(context);
		otherLic.setText(getResources().getString(R.string.CheckForOtherLic));
		otherLic.setTextSize(_normalFontSize);
		otherLic.setTextColor(getResources().getColor(R.color.colorPrimary));
		otherLic.setTypeface(Typeface.BOLD);
		otherLic.setLayoutParams(otherLicparams);
        otherLic.setOnClickListener(otherLicClicked);
		_contentLayout.addView(otherLic);
		//Other License END
		
		_contentLayout.addView(_userIcon);
		
		initializeFooter(context);
		_contentLayout.addView(_footerLayout);
		// A ScrollView accepts one direct child, so all content goes through _contentLayout.
		addView(_contentLayout);
   }
   
   private final OnClickListener _onUrlClickListener = new OnClickListener() { 
       @Override        
       public void onClick(View v) { 
    	   StringBuilder url = new StringBuilder("http://")
    	   		.append(Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab ? 
    	               		_adressTextSoft : _adressText);
           Intent i = new Intent("android.intent.action.VIEW");           
           i.setData(Uri.parse(url.toString())); 
           getContext().startActivity(i);
       }
   };
   
   /**
    * Tapping the user icon shows heap figures; exceptions are only printed to the stack trace.
    */
   private OnClickListener _userIconClick = new OnClickListener() { 
	       @Override        
	       public void onClick(View v) { 
	    	   try
	    	   {
	    		   showDeviceParameter();
	    	   }
	    	   catch (Exception ex)
	    	   {
	    		   ex.printStackTrace();
	    	   }
	       }
	   };
   
   /**
    * Reads runtime heap figures and shows them in a ConfirmDialog under the deviceInfo title.
    */
   private void showDeviceParameter() throws Exception{
	   ConfirmDialog confirmDialog = new ConfirmDialog();
	   String resultText = "";
	   
	   // maxMemory is the heap limit and totalMemory the heap now reserved; freeMem holds total
	   // minus free, the heap in use, and is shown with the usedRam text.
	   long maxMem = Runtime.getRuntime().maxMemory();
	   long totalMem = Runtime.getRuntime().totalMemory();
	   long freeMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	   
	   // Dividing twice by 1024 gives whole megabytes, truncated: 268435456 bytes gives 262144,
	   // then 256; each value is put into its resource pattern by String.format and the lines are
	   // separated by blank lines.
	   resultText = String.format(getResources().getString(R.string.maxRam), (maxMem/1024)/1024) + "\n\n";
	   resultText += String.format(getResources().getString(R.string.actRam), (totalMem/1024)/1024) + "\n\n";
	   resultText += String.format(getResources().getString(R.string.usedRam), (freeMem/1024)/1024);
	   
	   confirmDialog.showDialog(getContext(), getResources().getString(R.string.deviceInfo), resultText, null);
   }
			
   private void initializeCopyRight(Context context) {
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT,
		    LayoutParams.WRAP_CONTENT);
	    _copyrightLayout = new LinearLayout(context);
	    _copyrightLayout.setLayoutParams(params);	
	    _copyrightLayout.setPadding(0, _copyRightTopPadding, 0, 0);
	    _copyrightLayout.setOrientation(LinearLayout.VERTICAL);
	    _copyrightLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
	    
	    Label copyright = new Label(context);	    
	    // One LayoutParams instance is shared by all four labels.
	    copyright.setLayoutParams(params);
	    copyright.setTextSize(_smallFontSize);
	    copyright.setTextColor(_lightColor);
	    copyright.setText(getResources().getString(R.string._copyrightText));
	    
	    Label adress = new Label(context);
	    adress.setPadding(0, _minPaddingBetweenLabels, 0, 0);
	    adress.setLayoutParams(params);
	    adress.setTextSize(_smallFontSize);
	    adress.setTextColor(_darkColor);	    
	    // Label text and click target follow the same Softlab check, so the shown address and the
	    // opened address match.
	    adress.setText(Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab ? 
	    		_adressTextSoft : _adressText);	    
	    adress.setOnClickListener(_onUrlClickListener);
	    
	    Label proprietary = new Label(context);
	    proprietary.setLayoutParams(params);
	    proprietary.setPadding(0, _proprietaryTopPadding, 0, 0);
	    proprietary.setTextSize(_smallFontSize);
	    proprietary.setTextColor(_lightColor);
	    proprietary.setTypeface(Typeface.BOLD);
	    proprietary.setText(getResources().getString(R.string._proprietaryText));
	    
	    Label proprietaryLongText = new Label(context);	    
	    proprietaryLongText.setGravity(Gravity.CENTER_HORIZONTAL);
	    proprietaryLongText.setPadding(0, _minPaddingBetweenLabels, 0, 0);
	    proprietaryLongText.setLayoutParams(params);
	    proprietaryLongText.setTextSize(_smallFontSize);
	    proprietaryLongText.setTextColor(_lightColor);	    
	    // The Softlab variant gets its own long proprietary text; every other variant shares one.
	    proprietaryLongText.setText(Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab ? 
	    		getResources().getString(R.string._proprietaryLongTextSoft) : 
	    			getResources().getString(R.string._proprietaryLongText));
	    
	    _copyrightLayout.addView(copyright);
	    _copyrightLayout.addView(adress);
	    _copyrightLayout.addView(proprietary);
	    _copyrightLayout.addView(proprietaryLongText);
	}
	
	/**
	 * Builds the version block: program name, version line, an optional demo or Start line, script
	 * version, SQLite version and the update label.
	 */
	private void initializeVersion(Context context){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT,
		    LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams paramsVwc = new FrameLayout.LayoutParams(
	            LayoutParams.WRAP_CONTENT,
	            LayoutParams.WRAP_CONTENT);
		
		// Margin of 4 raw pixels above and below, used only by the demo label.
		paramsVwc.setMargins(0, 4, 0, 4);
		
		_versionLayout = new LinearLayout(context);
		_versionLayout.setLayoutParams(params);
		_versionLayout.setPadding(0, _versionTopPadding, 0, 0);
		_versionLayout.setOrientation(LinearLayout.VERTICAL);
		_versionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		Label versionName = new Label(context);		
		versionName.setTextSize(_bigFontSize);
		versionName.setTextColor(ColorManager.ColorPrimary);
		versionName.setTypeface(Typeface.BOLD);
		// MobileTrader maps to app_name, MobileStorekeeper to app_name_mag,
		// MobileStocktakingSoftlab to app_name_soft and any other variant, MobileStocktakingBest
		// included, to app_name_inv.
		versionName.setText(Variant.getVariant() == ApplicationVariant.MobileTrader ? 
							getResources().getString(R.string.app_name) : 
							    Variant.getVariant() == ApplicationVariant.MobileStorekeeper ? 
							    		getResources().getString(R.string.app_name_mag) : 
							    				Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab ? 
							    					getResources().getString(R.string.app_name_soft) :
							    				getResources().getString(R.string.app_name_inv));
		versionName.setPadding(0, _minPaddingBetweenLabels, 0, _versionBottomPadding);
		versionName.setLayoutParams(params);
		
		_currentVersion = Configuration.getCodeVersionName();
		
		// Default -1 applies when the parameter is absent; values 1 to 4 select a licType string
		// and any other value, -1 included, leaves the suffix empty.
		int type = ParameterManager.getInteger(ParameterType.ModeWorkAPK, -1);
		
		String typeText = "";
		
		switch (type){
        case 1:
            typeText = getResources().getString(R.string.licType1);
            break;
        case 2:
            typeText = getResources().getString(R.string.licType2);
            break;
        case 3:
            typeText = getResources().getString(R.string.licType3);
            break;
        case 4:
            typeText = getResources().getString(R.string.licType4);
            break;
        default:
            typeText = "";
            break;
		}
		
		Label version = new Label(context);		
		version.setTextSize(_normalFontSize);
		version.setTextColor(_darkColor);
		version.setTypeface(Typeface.BOLD);
		// Text is _versionText, then the program name, a colon and space, the code version and the
		// mode suffix with no separator; for mode 2 the licType2 text follows the version number
		// directly.
		version.setText(getResources().getString(R.string._versionText) +
				     (Variant.getVariant() == ApplicationVariant.MobileTrader ? 
							getResources().getString(R.string.app_name) : 
							    Variant.getVariant() == ApplicationVariant.MobileStorekeeper ? 
							    		getResources().getString(R.string.app_name_mag) : 
							    			Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab ? 
							    				getResources().getString(R.string.app_name_soft) :
							    				getResources().getString(R.string.app_name_inv)) +
							    				": " + _currentVersion + typeText);
		version.setLayoutParams(params);
		
		Label demoVersion = null;
		
		// Created when the build is a demo or the version is Start; when both hold, the Start text
		// is chosen.
		if(_application.isDemoVersion() || Version.getVersion() == ApplicationVersion.Start) {
			demoVersion = new Label(context);		
			demoVersion.setTextSize(_normalFontSize);
			demoVersion.setTextColor(_lightColor);
			demoVersion.setTypeface(Typeface.BOLD);
			demoVersion.setText(Version.getVersion() == ApplicationVersion.Start ? getResources().getString(R.string.StartVersionText) : getResources().getString(R.string.DemoVersionText));
			demoVersion.setLayoutParams(paramsVwc);
		}
		
		
		// Script version line is the replScripts text followed by
		// Configuration.getScriptVersionName().
		Label replScript = new Label(context);
		String replScriptModifiedDate = 
				getResources().getString(R.string.replScripts) +
				Configuration.getScriptVersionName();
			
		replScript.setTextSize(_normalFontSize);
		replScript.setTextColor(_darkColor);
		replScript.setTypeface(Typeface.BOLD);
		replScript.setText(replScriptModifiedDate);
		replScript.setLayoutParams(params);
		
		String sqlVersion = "";
		
		// Any exception while reading the SQLite version leaves the NoData text in its place.
		try{
			sqlVersion = SQLite3.getInstance().getVersionName();
		}catch(Exception ex){
			//TODO: Obsluga wyjatku.
			sqlVersion = getResources().getString(R.string.NoData);
		}
		
		Label labelSqlVer = new Label(context);
		labelSqlVer.setText(getResources().getString(R.string.sqlVer) +                            
                            sqlVersion);
		labelSqlVer.setTextSize(_normalFontSize);
		labelSqlVer.setTextColor(_darkColor);
		labelSqlVer.setTypeface(Typeface.BOLD);
		labelSqlVer.setLayoutParams(params);
		
		// Blue bold label stored in a field so getLabel can return it after construction.
		_labelCheckForUpdates = new Label(context);	
		_labelCheckForUpdates.setText(getResources().getString(R.string.CheckForUpdates));
		_labelCheckForUpdates.setTextSize(_normalFontSize);
		_labelCheckForUpdates.setTextColor(Color.BLUE);
		_labelCheckForUpdates.setTypeface(Typeface.BOLD);
		_labelCheckForUpdates.setLayoutParams(params);
		
		_versionLayout.addView(versionName);
		_versionLayout.addView(version);
		
		// The demo line is added only if it was created above.
		if(demoVersion != null)
			_versionLayout.addView(demoVersion);
		
		_versionLayout.addView(replScript);
		_versionLayout.addView(labelSqlVer);
		_versionLayout.addView(_labelCheckForUpdates);
	}
	
	 /**
	  * Builds the footer: an info label, the bold user name, the device ID line and a small spacer
	  * view.
	  */
	 private void initializeFooter(Context context) {
		    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			    LayoutParams.WRAP_CONTENT,
			    LayoutParams.WRAP_CONTENT);
		    _footerLayout = new LinearLayout(context);
		    _footerLayout.setLayoutParams(params);	
		    _footerLayout.setPadding(0, _footerTopPadding, 0, 0);
		    _footerLayout.setOrientation(LinearLayout.VERTICAL);
		    _footerLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		   
		    Label info = new Label(context);		    	    
			info.setLayoutParams(params);			
			info.setTextSize(_normalFontSize);
			info.setTextColor(_lightColor);
		    info.setText(getResources().getString(R.string._youAreLogin));
		    
		    // If the system returns null for ANDROID_ID, string concatenation below puts the text
		    // null into the ID line.
		    String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
		    
		    _youLogin = getUserName();
		    _anID = "Na urządzeniu o ID: " + android_id;
		    
		    Label yourLogin = new Label(context);
		    yourLogin.setPadding(0, _minPaddingBetweenLabels, 0, 0);
		    yourLogin.setLayoutParams(params);			
		    yourLogin.setTextSize(_normalFontSize);
		    yourLogin.setTypeface(Typeface.BOLD);
		    yourLogin.setTextColor(_darkColor);		    
		    yourLogin.setText(_youLogin); 
		    
		    Label yourId = new Label(context);
		    yourId.setPadding(0, _minPaddingBetweenLabels, 0, 0);
		    yourId.setLayoutParams(params);			
		    yourId.setTextSize(_normalFontSize);
		    yourId.setTextColor(_lightColor);		    
		    yourId.setText(_anID); 
		    
		    View view = new View(context);		    
		    
		    // The spacer gets a minimum height of 12 raw pixels, leaving empty space at the bottom
		    // of the scroll content.
		    view.setMinimumWidth(_okButtonTopPadding);
		    view.setMinimumHeight(12);
		    
		    _footerLayout.addView(info);
		    _footerLayout.addView(yourLogin);	    
		    _footerLayout.addView(yourId);	    
		    _footerLayout.addView(view);	    
	 }
	 
	/**
	 * Reads the display name from the ApplicationContext singleton's application info each time it
	 * is called.
	 */
	private String getUserName(){
		ApplicationContext ctx = ApplicationContext.getInstance();
		return ctx.getApplicationInfo().getUserNameText();
	}
	
	/**
	 * Only creates and configures the three images; initializeView decides where they go. The
	 * separator and user icon get scaled top padding and only the user icon reacts to clicks.
	 */
	private void initializeImages(Context context){
		_logo = new ImageView(context);		
		_userIcon = new ImageView(context);
		_separator = new ImageView(context);
		
		_logo.setImageResource(R.drawable.app_ico);
		_userIcon.setImageResource(R.drawable.ico_users_group);
		_userIcon.setOnClickListener(_userIconClick);
		_separator.setImageResource(R.drawable.about_sep);
		
		_separator.setPadding(0, _graphicalSeparatorTopPadding, 0, 0);
		_userIcon.setPadding(0, _userIconTopPadding, 0, 0);
	}
	//#endregion
	
	//#region PUBLIC METHODS
	@Override
	public UUID getObjectId(){
		return _guid;
	}
	
	@Override
	public List<MenuItem> getMenuItems(){
		return _menuItems;
	}
	
	@Override
	public Unit getControlHeight() {		
		// Measured height is 0 until the first layout pass; it is converted with scaleDipLength
		// and cast to int.
		return new Unit((int)DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent() {
		// Returns the parent only when it implements IControl; a detached view or a plain Android
		// parent gives null.
		ViewParent parent = getParent();
		
		if(parent instanceof IControl)
			return (IControl)parent;
		
		return null;
	}

	@Override
	public Unit getControlWidth() {		
		return new Unit((int)DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}

	@Override
	public Unit getMinHeightAsUnit() {
		// Null until setMinHeight has been called; the same holds for the minimum width.
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}

	@Override
	public OnActivityStateChanged getOnActivityStateChanged() {		
		// Returns null, so this view gives no activity state callback.
		return null;
	}

	@Override
	public Object getValue() {
		return _value;
	}

	@Override
	public boolean isVisible() {		
		// True only for VISIBLE; both INVISIBLE and GONE give false.
		return getVisibility() == VISIBLE ? true : false;
	}

	@Override
	public void setMinHeight(Unit minHeight){
		_minHeight = minHeight;
		// Stores the Unit and applies its scaled length as the view's minimum height; a null
		// argument throws on getLength.
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit minWidth){
		_minWidth = minWidth;
		// Same as setMinHeight, applied to the minimum width.
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged eventListener) {
		_visibleChanged = eventListener;
	}

	@Override
	public void setValue(Object value) {
		_value = value;
	}

	@Override
	public void setVisible(boolean visible){
		// Once a hard visibility has been stored, ordinary setVisible calls are ignored.
		// setHardVisible clears it and calls setVisible before storing its value again.
		if( _hardVisible == null )
		{
			try{
				// False maps to GONE, so a hidden view takes no layout space; the listener is told
				// after the change, and its exceptions go to ExceptionHandler.
				if(visible)
					setVisibility(VISIBLE);
				else setVisibility(GONE);
				
				if(_visibleChanged != null)
					_visibleChanged.visibleChanged(visible);
			}
			catch(Exception ex){
				ExceptionHandler.handleException(ex);
			}
		}
  }
	//#endregion	
	
	//#region PRIVATE FIELDS
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	private OnVisibleChanged _visibleChanged = null;
	private OnEnabledChanged _enabledChanged = null;
	/**
	 * Null means unlocked; a non-null value locks the state against plain setEnabled or setVisible
	 * calls.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	//#endregion
	@Override
	public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {
		_enabledChanged = onEnabledChanged;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// While a hard lock is stored the call is ignored and no listener is told;
		// super.setEnabled changes only this view's flag and not its children.
		if(_hardEnabled == null)
		{
			super.setEnabled(enabled);
			try
			{
				if(this._enabledChanged != null)
					this._enabledChanged.enabledChanged(enabled);
			}
			catch(Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	}

	@Override
	public void setHardEnabled(Boolean hardEnabled) {
		// The Boolean is unboxed here, so null throws before _hardEnabled is set again.
		_hardEnabled = null;
		setEnabled(hardEnabled);
		_hardEnabled = hardEnabled;
	}

	@Override
	public void setHardVisible(Boolean hardVisible) {
		// As in setHardEnabled, the lock is cleared first; a null argument then throws when it is
		// unboxed for setVisible.
		_hardVisible = null;
		setVisible(hardVisible);
		_hardVisible = hardVisible;
	}

	/**
	 * Empty body, so the call has no effect on this view.
	 */
	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {
		
	}
	/**
	 * addControl, clear and removeControl have empty bodies; the content is built once in the
	 * constructor and is not changed through the container interface.
	 */
	@Override
	public void addControl(IControl control, ControlLayoutInfo parameter) throws LibraryException {
		
	}

	@Override
	public void clear() {
		
	}

	@Override
	public void removeControl(IControl control) {
	}
}
