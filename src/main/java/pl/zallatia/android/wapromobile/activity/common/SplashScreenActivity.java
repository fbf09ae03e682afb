/*
 * Runs once per process start: when the application is not yet initialized it shows a full-screen
 * splash image and starts a background thread; otherwise it finishes at once. The thread runs the
 * Database, Application and DataCache initialization levels in that order and queues a load of the
 * last open day report on the database write executor. It then starts the Login window and
 * finishes the splash. The image is one of four drawables, picked by orientation and by whether
 * the edition is Start, and is swapped when the orientation changes.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Panel;
import ZallaTia.Replication.DBExecutor;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.concurrent.Executor;

import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

public class SplashScreenActivity extends Activity
{

    /**
     * Created only in initializeFreshApp; the orientation listener draws into it.
     */
    private ImageView _image = null;
    /**
     * Holds the last known orientation so the image is reloaded only when the orientation actually
     * changes.
     */
    protected int _lastOrientation = 0;
    /**
     * A single Thread instance started once in initializeFreshApp; a Thread object cannot be
     * started a second time.
     */
    private final Thread _splashThread = new Thread() {
        // Set to true when run ends and checked only at the start of run.
        private volatile boolean stopped = false;

        @Override
        public void run() {
            // Locks on the thread object itself, since this refers to the anonymous Thread.
            synchronized (this) {
                try {
                    if (!stopped) {
                        Initializer.getInstance().initializeElements(InitializeLevel.Database);
                        Initializer.getInstance().initializeElements(InitializeLevel.Application);
                        WaproMobileApplication app = (WaproMobileApplication)getApplication();
                        {
                            // The day report runs on the executor, not on this thread; its failure
                            // is only printed and does not stop startup.
                            Executor dataBaseExecutor = DBExecutor.getDatabaseWriteExecutor();
                            dataBaseExecutor.execute(() -> {
                                try {
                                    app.getLastOpenDayReport();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            });
                        }
                        Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
                        // Login is started through the application from this background thread,
                        // after all three initialization levels.
                        app.startActivity(WindowType.Login);
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                } finally {
                    // Runs on success and failure alike, so the splash screen never outlives the
                    // thread.
                    stopped = true;
                    finish();
                }
            }
        }
    };
    private final OnOrientationChanged _onOrientationChanged = new OnOrientationChanged() {
        @Override
        public void orientationChanged(int orientation) {
            // Landscape uses the wide drawables, and the Start edition uses its own variants of
            // each.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Version.getVersion() == ApplicationVersion.Start)
                    _image.setImageResource(R.drawable.splashscreen_wide_start);
                else
                    _image.setImageResource(R.drawable.splashscreen_wide);
            } else {
                if (Version.getVersion() == ApplicationVersion.Start)
                    _image.setImageResource(R.drawable.splashscreen_start);
                else
                    _image.setImageResource(R.drawable.splashscreen);
            }
        }
    };

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig)
    {
        // Android calls this only for configuration changes the activity declares it handles;
        // otherwise the activity is recreated instead.
        super.onConfigurationChanged(newConfig);

        int newOrientation = newConfig.orientation;

        if (newOrientation != _lastOrientation)
        {
            if (_onOrientationChanged != null)
            {
                _onOrientationChanged.orientationChanged(newOrientation);
            }
        }
        _lastOrientation = newOrientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recorded before the fresh-start check so initializeFreshApp picks the right image and
        // the first configuration change compares against it.
        _lastOrientation = getResources().getConfiguration().orientation;

        // An already initialized application means the splash was relaunched, so it closes without
        // showing anything.
        if (freshStart())
            initializeFreshApp();
        else
            this.finish();

    }

    private void initializeFreshApp()
    {
        Panel _panel = new Panel(this);
        ViewGroup.LayoutParams pars = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _panel.setLayoutParams(pars);
        _image = new ImageView(this);

        // FIT_XY stretches the image to fill the screen without keeping its aspect ratio.
        _image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);

        _image.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (_lastOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (Version.getVersion() == ApplicationVersion.Start)
                _image.setImageResource(R.drawable.splashscreen_wide_start);
            else
                _image.setImageResource(R.drawable.splashscreen_wide);
        }
        else
        {
            if (Version.getVersion() == ApplicationVersion.Start)
                _image.setImageResource(R.drawable.splashscreen_start);
            else
                _image.setImageResource(R.drawable.splashscreen);
        }
        _panel.addView(_image);
        setContentView(_panel);

        // Started after the content view is set, so the image is visible while initialization
        // runs.
        _splashThread.start();
    }

    @SuppressWarnings("deprecation")
    private boolean freshStart()
    {
        WaproMobileApplication app = (WaproMobileApplication)getApplication();
        // Fresh start means the application reports it is not yet initialized.
        return !app.isInitialized();
    }
}
