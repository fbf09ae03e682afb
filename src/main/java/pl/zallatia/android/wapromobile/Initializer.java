/*
 * Sets up the app's shared services in stages through one process-wide instance. A caller first
 * hands over the application through initialize, then calls initializeElements for each
 * InitializeLevel. The Database level creates the database, the Application level sets up colours,
 * touch slop, file folders, notifications, formatters, configuration and location, and the
 * DataCache level loads the cached dictionary. Every stage reads the stored application, so
 * calling initializeElements before initialize ends in a NullPointerException. clear empties both
 * dictionaries and asks the runtime for garbage collection.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Notification.NotificationMessage;
import ZallaTia.Controls.Notification.ToastMessage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.view.ViewConfiguration;

import java.io.File;
import java.text.DateFormat;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.UserLocationManager;

public class Initializer implements IInitializer
{
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile Initializer _instance;
	private WaproMobileApplication _application;
	
	public static final Initializer getInstance()
	{
		if(_instance == null)
		{
			synchronized(Initializer.class)
			{
				if(_instance == null)
				{
					_instance = new Initializer();
				}
			}
		}
		return _instance;
	}
	
	private Initializer()
	{
	
	}
	
	@Override
	public void clear() 
	{
		// Both dictionaries are emptied before the gc call, so their entries become reclaimable;
		// gc is only a hint to the runtime.
		Dictionary.getInstance().clear();
		CachedDictionaryManager.getInstance().clear();
		Runtime.getRuntime().gc();
	}

	public void initialize(WaproMobileApplication application)
	{
		// Only the reference is stored here; no setup runs until initializeElements is called.
		_application = application;
	}

	private boolean initializeApplication() throws Exception
	{
		Resources resources = _application.getResources();
		
		////////////////////
		// Kolor aplikacji
		ColorManager.ColorPrimary = resources.getColor(R.color.colorPrimary);
		ColorManager.ColorPrimaryDark = resources.getColor(R.color.colorPrimaryDark);
		/////////////////////////////////////////////////
		// inicjalizowanie 
		ViewConfiguration vc = ViewConfiguration.get(_application);
		int touchSlop = vc.getScaledTouchSlop();
		// The same density-scaled slop in pixels is passed as both arguments.
		SweepController.initialize(touchSlop, touchSlop);
		//////////////////////
		// inicjalizowanie
		File publicDir = _application.getFilesDir();
		// getExternalCacheDir returns null when shared storage is unavailable, and that value is
		// passed on unchanged.
		File privateDir = _application.getExternalCacheDir();

		ExternalFileManager.getInstance().initialize(publicDir, privateDir);
		
		BinaryService.getInstance().initialize(_application.getApplicationContext()); 
		
        String applicationName = resources.getString(R.string.app_name);
		
		NotificationMessage.initialize((NotificationManager)_application.getSystemService(Context.NOTIFICATION_SERVICE), applicationName);
		
		ToastMessage.initialize(_application);
				
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(_application); 
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(_application); 
		
		ValueFormatter.setApplication(_application);
		boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(_application);
		DateFormatter.getInstance().initialize(dateFormat, timeFormat, is24HourFormat);
		
		// The version name comes from getCodeVersionName and is empty when the package lookup
		// fails.
		Configuration.initialize((TelephonyManager)_application.getSystemService(Context.TELEPHONY_SERVICE),
								 getCodeVersionName());
		
		Configuration.initializeConnectionSettings(_application.getApplicationContext());
		
		ApplicationInfo applicationInfo = new ApplicationInfo();
		ApplicationContext.getInstance().setApplicationInfo(applicationInfo);
		
		UserLocationManager.getInstance().initialize(_application);
		
		// This always returns true, failures arrive as exceptions, and initializeElements ignores
		// the result.
		return true;
	}
	private String getCodeVersionName()
	{
		String result = "";
		
		try
		{
			// Flags set to 0 request only the basic package info, which includes versionName.
			PackageInfo manager = _application.getPackageManager().getPackageInfo(_application.getPackageName(), 0);
			result = manager.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// The exception is logged and swallowed, so the caller gets the empty string instead
			// of an exception.
			ExceptionHandler.logException(e, "Nie uda\u0142o si\u0119 pobrac wersji aplikacji.");
		}
		
		return result;
	}
	
	private boolean initializeDatabase() throws LibraryException
	{
		DatabaseInitializer databaseInitializer = new DatabaseInitializer(_application);

		try
		{
			databaseInitializer.createDatabase(_application.isDemoVersion());
		}
		catch(Exception exception)
		{
			// Any failure deletes the partly built database first, then a translated message with
			// a key and default text replaces the original exception.
			databaseInitializer.deleteDatabase();
			throw new LibraryException(Dictionary.getInstance().translate("bf3e1edb-7f57-4e67-9a3d-60a634687fa3", "Nie uda\u0142o si\u0119 zainicjalizowa\u0107 bazy danych.", ContextType.Error)); 
		}
		
		return true;
	}
	
	@Override
	public void initializeElements(InitializeLevel initializeLevel) throws Exception 
	{
		// A level not listed among these cases falls through the switch with no action.
		switch(initializeLevel)
		{
			case Database:
			{
				initializeDatabase();
				break;
			}
			case Application:
			{
				initializeApplication();
				break;
			}
			case DataCache:
			{
				initializeCachedDictionaryManager();
				break;
			}
		}
	}
	
	private void initializeCachedDictionaryManager() throws Exception
	{
		// Any exception from loading the cache propagates to the caller of initializeElements.
		CachedDictionaryManager.getInstance().initialize(true);
	}
}
