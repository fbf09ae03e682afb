/*
 * Builds and drives the replication screen, a scrollable view whose top panel switches between a
 * status gauge, a replicate or OK button, a progress bar with a cancel image and a multimedia
 * toggle, and whose bottom panel shows the last replication result and the live transfer counters.
 * The hosting activity starts a run with beginSynchronize, feeds progress through updateStatus and
 * receives both replicate and cancel clicks through the listener passed to setOnClickListener. A
 * four-value view state records which setupUI method last arranged the panels, so a language
 * change can rebuild the same layout. While a run is active, a handler runnable refreshes the
 * speed label every two seconds.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.DateCalculator;
import ZallaTia.Common.Debug;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Common.SizeCalculator;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.CheckBoxStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ProgressBar;
import ZallaTia.Controls.ViewStateFactory;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Replication.DBExecutor;
import ZallaTia.Replication.ReplicationInfo;
import ZallaTia.Replication.ReplicationProgress;
import ZallaTia.Replication.ReplicationState;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ReplicationActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.userdevice.UserDeviceRepository;
import pl.zallatia.android.wapromobile.repository.version.VersionRepository;
import pl.zallatia.android.wapromobile.service.Connectivity;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.UserPreferences;
import pl.zallatia.android.wapromobile.utils.manager.LanguageManager;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * Acts as a library control (IControl), a menu provider (IMenuSupport) and a container
 * (IControlContainer), but the container methods do nothing. setOnClickListener is overridden, so
 * an outside click listener becomes the replicate action rather than a click handler on the scroll
 * view itself.
 */
public class SynchronizeView extends ScrollView implements IControl, IMenuSupport, IControlContainer {

    public SynchronizeView(Context context) throws Exception {
        super(context);
    }

    public SynchronizeView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
    }

    /**
     * The context must be a ReplicationActivity, because the cast below takes the in-app update
     * manager, result launcher and install listener from it. initialize runs first, so the whole
     * UI already exists before these three fields are set.
     */
    public SynchronizeView(Context context, ISynchronizationServerManager serverList) throws Exception {
        this(context);
        initialize(context, serverList);

        ReplicationActivity activity = (ReplicationActivity) context;
        _appUpdateManager = activity.getAppUpdateManager();
        _activityResultLauncher = activity.getActivityResultLauncher();
        _installStateUpdatedListener = activity.getInstallStateUpdatedListener();
    }

    /**
     * Leaves the three in-app update fields null; checkForInAppUpdate creates an update manager on
     * demand when it finds none.
     */
    public SynchronizeView(Context context, AttributeSet attrs, ISynchronizationServerManager serverList) throws Exception {
        this(context, attrs);
        initialize(context, serverList);
    }

    /**
     * Pixel sizes are scaled through DisplayMeasure once, when the class loads, so every instance
     * shares the same values.
     */
    private static final int IconTopPadding = DisplayMeasure.getInstance().scalePixelLength(20);

    private static final int UpdateButtonHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(40);

    private static final int ProgressbarTopPadding = DisplayMeasure.getInstance().scalePixelLength(20);

    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(5);

    private static final int TopPanelHPadding =	DisplayMeasure.getInstance().scalePixelLength(1);

    private static final int BottomPanelPadding = DisplayMeasure.getInstance().scalePixelLength(13);

    private static final int ProgressbarBottomPadding = DisplayMeasure.getInstance().scalePixelLength(10);

    /**
     * The date colour and the after-replication date colour both resolve to this same primary dark
     * colour.
     */
    private static final int InformationPanelItemsTextColor = ColorManager.ColorPrimaryDark;

    private static final int ReplicationDateColor = InformationPanelItemsTextColor;

    private static final int ReplicationDateColorAfter = ReplicationDateColor;

    private static final float ReplicationTextSize = 13;

    private static final float ReplicationDateTextSize = 29;

    private static final float DetailsTextSize = 15;

    private static final float ErrorMessageSize = 15;

    private static final float TableNameTextSize = 12;

    /**
     * Indexes into the four-slot _gaugeDrawables array filled by createGaugeImage; each index
     * selects the gauge image for one state: normal, OK, error or update.
     */
    private static final int IconOkIndex = 1;

    private static final int IconNormalIndex = 0;

    private static final int IconErrorIndex = 2;

    private static final int IconUpdateIndex = 3;

    /**
     * Format code handed unchanged to ValueFormatter.formatDateValue when the last replication
     * date is shown.
     */
    private static final String ReplicationDateFormat = "DT";

    /**
     * Positions in the close-dialog list; they must match the order in which
     * createCloseOptionsList adds the replicate item and then the logout item.
     */
    private static final int ReplicateItem = 0;

    private static final int LogoutItem = 1;

    /**
     * Language for the UI texts on a first replication, applied before any server, and so any
     * server language, has been chosen.
     */
    private static final LanguageType DefaultLanguage = LanguageType.English;

    private WaproMobileApplication _application = null;

    private ApplicationInfo _appInfo;

    private ISynchronizationServerManager _serverList;

    private IControl.OnVisibleChanged _visibleChanged = null;

    private IControl.OnEnabledChanged _enabledChanged = null;

    private Unit _minHeight = null;

    private Unit _minWidth = null;

    private Object _value = null;

    /**
     * Random per instance and never changed, so getObjectId returns a stable identity for the life
     * of this view.
     */
    private final UUID _guid = UUID.randomUUID();

    /**
     * Current value pushed to the progress bar; set to 1 on Connection, raised by one per table
     * event and set to the bar maximum on End.
     */
    private int _progressStep = 0;

    /**
     * When set, the gauge shows the update image during a run and a successful run ends with
     * installApplication; endSynchronize then clears it.
     */
    private boolean _isUpdate = false;

    /**
     * Records which layout was applied last. reloadUiWithTranslations re-applies it, and
     * showReplicationInfo writes the date label only in the Before state.
     */
    private SynchViewState _viewState = SynchViewState.Before;

    private MenuItem _clearDatabase;

    private MenuItem _synchronizeConfig = null;

    private MenuItem _chooseUserMenu;

    private MenuItem _replicationLog;

    private Button _synchButton = null;

    private Button _upgradeAppButton;

    private Button _updateButton;

    private Panel _bottomDatePanel;

    private Label _lastReplicationDateLabel;

    private Label _lastReplicationLabel;

    private Label _speedTextLabel;

    private LinearLayout _contentLayout;

    private Panel _bottomPanel;

    private ImageView _gauge;

    private ProgressBar _progress = null;

    private LinearLayout _progressBarPanel;

    private Panel _upgradePanel;

    private Panel _updatePanel;

    private Label _updateVersionLabel;

    private Panel _debugPanel;

    private Label _tableNameTextLabel;

    private Label _tableNameLabel;

    private Panel _informationPanel;

    /**
     * Byte totals seen at the previous timer tick, kept apart for each direction so that the speed
     * shown for one direction never subtracts the other's total.
     */
    private int _prevDownloadBytes = 0;

    private int _prevUploadBytes = 0;

    private Label _downloadTextLabel;

    private Label _uploadTextLabel;

    private Label _timeTextLabel;

    private Label _downloadCurrentLabel;

    private Label _downloadFromLabel;

    private Label _downloadTotalLabel;

    private Label _uploadCurrentLabel;

    private Label _uploadFromLabel;

    private Label _uploadTotalLabel;

    private Panel _downloadBytesPanel;

    private Panel _uploadBytesPanel;

    private Panel _downloadPanel;

    private Panel _uploadPanel;

    private Label _downloadBytesLeftBracketLabel;

    private Label _downloadBytesLabel;

    private Label _downloadBytesRightBracketLabel;

    private Label _uploadBytesLeftBracketLabel;

    private Label _uploadBytesLabel;

    private Label _uploadBytesRightBracketLabel;

    private Label _timeLabel;

    private Panel _topPanel;

    private Drawable[] _gaugeDrawables;

    private boolean _isInDebug = false;

    private Dialog _closeDialog;

    private MessageDialog _clearConfirmationDialog;

    private ImageView _separator;

    private final Label _title = null;

    /**
     * Menu entries built once by initializeMenu and returned by getMenuItems; the setup methods
     * only toggle their enabled state.
     */
    private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();

    private Panel _synchButtonPanel = null;

    private SynchInfoRepository _synchInfoRepository = null;

    /**
     * True when DatabaseInfo holds no rows at construction, and set again after a database clear.
     * It decides the back-button dialog, the server and user prompts and the path the OK button
     * takes.
     */
    private boolean _firstReplication = false;

    /**
     * Login picked in the user choice dialog. A super user cannot start replication while this is
     * null; the dialog is shown instead.
     */
    private String _selectedUserLogin;

    private UserChoiceListDialog _userChoiceDialog;

    private SynchronizationConfigDialog _configDialog = null;

    private ProgressDialog _progressDialog = null;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view, so the
     * speed runnable posts back to that thread.
     */
    private final Handler _handler = new Handler();

    /**
     * Marks the run as active before anything else, because the back handler and the cancel image
     * both check _isWhileReplication. The runnable runs once right away; setupUIWhileReplication
     * then drops that pending callback and posts it again after one second.
     */
    public void beginSynchronize() {
        this.setKeepScreenOn(true);

        _isWhileReplication = true;
        _replicationStartDate = new GregorianCalendar();
        _runnable.run();

        _prevUploadBytes = 0;
        _prevDownloadBytes = 0;

        this.setupUIWhileReplication();
    }

    public boolean isReplication(){
        return _isWhileReplication;
    }

    /**
     * Chooses the counter of the direction most recently reported by updateReplicationDirection.
     */
    private int getPrevBytes() {
        return _isDownloadMode ? _prevDownloadBytes : _prevUploadBytes;
    }

    private void setPrevBytes(int value) {
        if (_isDownloadMode)
            _prevDownloadBytes = value;
        else
            _prevUploadBytes = value;
    }

    /**
     * Lays out the running state: menu actions disabled, gauge plus progress bar and multimedia
     * panel on top, counters reset to zero in the bottom panel. Each panel is emptied before views
     * are re-added, because Android refuses to add a view that still has a parent.
     */
    private void setupUIWhileReplication() {

        _viewState = SynchViewState.While;

        _clearDatabase.setEnabled(false);
        _synchronizeConfig.setEnabled(false);
        _chooseUserMenu.setEnabled(false);
        _replicationLog.setEnabled(false);

        _topPanel.removeAllViews();
        _topPanel.addView(_gauge);
        // The update image marks a run started for an application update; otherwise the normal
        // orange gauge is shown.
        if (_isUpdate)
            _gauge.setImageDrawable(_gaugeDrawables[IconUpdateIndex]);
        else

            _gauge.setImageDrawable(_gaugeDrawables[IconNormalIndex]);
        _topPanel.addView(_progressBarPanel);
        _topPanel.addView(_multimediaPanel);

        _bottomPanel.removeAllViews();
        _bottomPanel.addView(_bottomDatePanel);
        _bottomPanel.addView(_separator);
        _bottomPanel.addView(_informationPanel);

        // The speed readout reuses the large date label and its caption, so the date label starts
        // at "0" with a b/s unit next to it.
        _downloadBytesPanel.setVisibility(VISIBLE);
        _uploadBytesPanel.setVisibility(VISIBLE);
        _downloadTextLabel.setVisibility(VISIBLE);

        _speedTextLabel.setText("b/s");

        _lastReplicationDateLabel.setText("0");
        _lastReplicationLabel.setText(getResources().getString(R.string.DownloadSpeedText));
        _lastReplicationLabel.setTextColor(ColorManager.InfoColorText);

        _speedTextLabel.setVisibility(VISIBLE);
        _lastReplicationDateLabel.setVisibility(VISIBLE);

        _downloadTextLabel.setText(getResources().getString(R.string.DownloadPacketsText));
        _uploadTextLabel.setText(getResources().getString(R.string.UploadPacketsText));

        _downloadCurrentLabel.setText("0");
        _downloadFromLabel.setText(getResources().getString(R.string.FromText));
        _downloadTotalLabel.setText("0");
        _downloadPanel.setGravity(Gravity.START);

        _uploadCurrentLabel.setText("0");
        _uploadFromLabel.setText(getResources().getString(R.string.FromText));
        _uploadTotalLabel.setText("0");
        _uploadPanel.setGravity(Gravity.START);

        // The time row stays hidden during a run; it returns only in the After layout.
        _timeTextLabel.setVisibility(GONE);
        _timeLabel.setVisibility(GONE);

        // The debug panel exists only when debug mode was detected before the bottom panel was
        // built.
        if (_isInDebug) {
            _bottomPanel.addView(_debugPanel);
            _tableNameTextLabel.setText(getResources().getString(R.string.TableNameText));
        }

        // The button panel is detached only if it still has a parent, so the replicate button
        // disappears for the whole run.
        if(_synchButtonPanel.getParent() != null)
            _contentLayout.removeView(_synchButtonPanel);

        _updateButton.setEnabled(false);
        _multimediaPanel.setClickable(false);
        // Removing first keeps a single pending callback, so the runnable is not posted twice when
        // this layout is applied again, for example after a language change.
        _handler.removeCallbacks(_runnable);
        _handler.postDelayed(_runnable, 1000);

        if (_upgradePanel != null && _upgradeAppButton != null){
            _upgradePanel.setVisible(false);
            _upgradeAppButton.setVisible(false);
        }
    }

    /**
     * Lays out the failure state: error gauge, a try-again caption on the replicate button, menu
     * actions re-enabled (user choice only for a super user), and the bottom panel reduced to the
     * error message. The message itself is written by updateStatus into the download label, which
     * stays visible, while the other counters are blanked.
     */
    private void setupUIOnError() {

        _viewState = SynchViewState.OnError;

        _clearDatabase.setEnabled(true);
        _synchronizeConfig.setEnabled(true);
        _chooseUserMenu.setEnabled(isSuperUser());
        _replicationLog.setEnabled(true);

        _gauge.setImageDrawable(_gaugeDrawables[IconErrorIndex]);

        _synchButton.setText(getResources().getString(R.string.TryAgainText));

        _topPanel.removeAllViews();
        _topPanel.addView(_gauge);
        _topPanel.addView(_synchButtonPanel);

        _topPanel.addView(_multimediaPanel);

        _bottomPanel.removeAllViews();
        _bottomPanel.addView(_bottomDatePanel);
        _bottomPanel.addView(_separator);
        _bottomPanel.addView(_informationPanel);

        _lastReplicationLabel.setText(getResources().getString(
                R.string.SynchronizeFinishErrorText));
        _lastReplicationLabel.setTextSize(ErrorMessageSize);
        _lastReplicationLabel.setTextColor(ColorManager.InfoColorText);

        _speedTextLabel.setVisibility(GONE);

        _lastReplicationDateLabel.setVisibility(GONE);

        _downloadBytesPanel.setVisibility(GONE);
        _uploadBytesPanel.setVisibility(GONE);

        // Centred so that the error text written into the download row sits in the middle of the
        // panel.
        _downloadPanel.setGravity(Gravity.CENTER);

        _downloadTextLabel.setVisibility(GONE);
        _downloadTextLabel.setText("");

        _downloadBytesLeftBracketLabel.setText("");
        _downloadBytesLabel.setText("");
        _downloadBytesRightBracketLabel.setText("");

        _uploadCurrentLabel.setText("");
        _uploadFromLabel.setText("");
        _uploadTotalLabel.setText("");
        _uploadTextLabel.setText("");

        _uploadBytesLeftBracketLabel.setText("");
        _uploadBytesLabel.setText("");
        _uploadBytesRightBracketLabel.setText("");

        _timeTextLabel.setText("");
        _timeLabel.setText("");

        _multimediaPanel.setClickable(true);

        if (_isInDebug)
            _bottomPanel.removeView(_debugPanel);
    }

    /**
     * Lays out the idle state shown at construction and after a language change. The replicate
     * button is disabled in the demo version, and the last stored replication is loaded into the
     * counters.
     */
    private void setupUIBeforeReplication() throws Exception {

        _viewState = SynchViewState.Before;

        new LanguageManager().updateLang();

        // The update panel is shown only when checkIfIsNewerVersion reports a newer version; its
        // label is then filled by updateVersionText.
        boolean checkIfIsNewerVersion = checkIfIsNewerVersion();
        if(checkIfIsNewerVersion) {
            _updatePanel.setVisible(true);
            updateVersionText();
        } else
            _updatePanel.setVisible(false);

        _topPanel.removeAllViews();
        _topPanel.addView(_gauge);

        _synchButton.setTextValue(_application.getResources().getString(R.string.ReplicateText));
        boolean isDemo = _application.isDemoVersion();
        _synchButton.setEnabled(!isDemo);
        showDemoInformation(isDemo);

        _multimediaText.setText(getResources().getString(R.string.MultimediaText));
        _gauge.setImageDrawable(_gaugeDrawables[IconNormalIndex]);

        _topPanel.addView(_synchButtonPanel);
        _topPanel.addView(_multimediaPanel);

        _lastReplicationLabel.setText(_application.getResources().getString(
                R.string.LastReplicationText));

        _speedTextLabel.setVisibility(VISIBLE);
        _lastReplicationDateLabel.setVisibility(VISIBLE);

        loadReplicationInfo();

        // Without the first-replication flag the row captions are filled in; on a first run they
        // stay empty, because there are no earlier figures to label.
        if (!_firstReplication) {
            _downloadTextLabel.setText(getResources().getString(R.string.DownloadText));
            _uploadTextLabel.setText(getResources().getString(R.string.UploadText));
            _timeTextLabel.setText(getResources().getString(R.string.TimeText));
        }
    }

    private void showDemoInformation(boolean isDemo){
        if(isDemo) {
            Toast.makeText(getContext(), getResources().getString(R.string.DemoInformation), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When at least one document has the received-for-edit status, posts a notification whose tap
     * opens the warehouse document window. Reusing notification id 1 replaces any earlier notice
     * instead of stacking a second one.
     */
    private void ShowPushNotificationsIfExist() throws Exception {
        WaproMobileApplication application = Application.getInstance().getApplication();

        int documentCount = new DocumentRepository(null).countDocumentByStatus(DocumentStatus.KReceivedForEdit.getValue());

        if(documentCount > 0) {

            createNotificationChannel();
            Intent intent = application.getIntent(WindowType.WarehouseDocument, false);
            // FLAG_IMMUTABLE is required for pending intents on newer Android versions;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
            // request code.
            PendingIntent pendingIntent = PendingIntent.getActivity(application.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id "2" must equal the id registered in createNotificationChannel, or the
            // notification is not shown on API 26 and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(application.getApplicationContext(), "2")
                    .setSmallIcon(R.drawable.app_ico)
                    .setContentTitle(getResources().getString(R.string.DocsForWerifyMsg) + documentCount)
                    .setContentText(getResources().getString(R.string.ExistsNewDocsForWerifyMsg))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.ExistsNewDocsForWerifyMsg)))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(application.getApplicationContext());
            notificationManager.notify(1, builder.build());
        }
    }

    /**
     * Registers channel "2" with fixed name and description texts. Re-creating an existing channel
     * id only updates its texts, so calling this before every notification is harmless.
     */
    private void createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "CharSequenceName";
            String description = "Description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("2", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = _application.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Lays out the success state: green gauge, menu actions re-enabled except user choice, and the
     * replicate button switched to OK with _okListener. From now on a click on that button runs
     * the post-replication flow instead of starting another run.
     */
    private void setupUIAfterValidReplication() throws Exception {

        _viewState = SynchViewState.After;

        new LanguageManager().updateLang();

        _clearDatabase.setEnabled(true);
        _synchronizeConfig.setEnabled(true);
        _chooseUserMenu.setEnabled(false);
        _replicationLog.setEnabled(true);

        _synchButton.setOnClickListener(_okListener);
        _synchButton.setText(getResources().getString(R.string.OKButtonText));
        _gauge.setImageDrawable(_gaugeDrawables[IconOkIndex]);

        boolean checkIfIsNewerVersion = checkIfIsNewerVersion();
        if(checkIfIsNewerVersion) {
            _updatePanel.setVisible(true);
            updateVersionText();
        } else
            _updatePanel.setVisible(false);

        _topPanel.removeAllViews();
        _topPanel.addView(_gauge);
        _topPanel.addView(_synchButtonPanel);
        _topPanel.addView(_multimediaPanel);

        _lastReplicationLabel.setText(getResources().getString(
                R.string.SynchronizeFinishOkText));
        _lastReplicationLabel.setTextColor(ColorManager.InfoColorText);
        // A fixed size of 18 is used here, unlike the ErrorMessageSize constant used by the error
        // layout.
        _lastReplicationLabel.setTextSize(18);

        _speedTextLabel.setVisibility(GONE);

        _lastReplicationDateLabel.setVisibility(GONE);

        _bottomPanel.removeAllViews();
        _bottomPanel.addView(_bottomDatePanel);
        _bottomPanel.addView(_separator);
        _bottomPanel.addView(_informationPanel);

        _speedTextLabel.setText("");
        _downloadTextLabel.setText(getResources().getString(R.string.DownloadText));
        _uploadTextLabel.setText(getResources().getString(R.string.UploadText));
        _timeTextLabel.setText(getResources().getString(R.string.TimeText));

        _downloadBytesPanel.setVisibility(VISIBLE);
        _uploadBytesPanel.setVisibility(VISIBLE);
        _downloadTextLabel.setVisibility(VISIBLE);

        // Byte brackets are blanked because the totals have already been written into the current
        // labels by showReplicationInfo.
        _downloadBytesLeftBracketLabel.setText("");
        _downloadBytesLabel.setText("");
        _downloadBytesRightBracketLabel.setText("");

        _uploadBytesLeftBracketLabel.setText("");
        _uploadBytesLabel.setText("");
        _uploadBytesRightBracketLabel.setText("");

        _timeTextLabel.setVisibility(VISIBLE);
        _timeLabel.setVisibility(VISIBLE);

        _updateButton.setEnabled(true);
        _multimediaPanel.setClickable(true);

        if (_isInDebug)
            _bottomPanel.removeView(_debugPanel);
    }

    /**
     * Builds the white bottom panel: a date block (weight 0.4) with caption, large digital date or
     * speed label and unit, a separator image, and the information panel (weight 0.6). The date
     * label is created by setupLastReplicationDateLabel before it is placed in replicationLayout.
     */
    private void createBottomPanel(Context context) {
        _bottomPanel = new Panel(context);
        _bottomPanel.setPadding(Padding * 2, BottomPanelPadding, Padding * 2, BottomPanelPadding);
        _bottomPanel.setOrientation(LinearLayout.VERTICAL);
        _bottomPanel.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );

        params.topMargin = BottomPanelPadding * 2;
        _bottomPanel.setLayoutParams(params);
        _bottomPanel.setBackgroundColor(Color.WHITE);


        _separator = new ImageView(context);
        _separator.setImageResource(R.drawable.about_sep);
        _separator.setPadding(0, BottomPanelPadding, 0, 0);


        _bottomDatePanel = new Panel(context);
        _bottomDatePanel.setOrientation(LinearLayout.VERTICAL);
        _bottomDatePanel.setGravity(Gravity.CENTER);
        _bottomDatePanel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.4f
        ));

        Panel replicationLayout = new Panel(context);
        replicationLayout.setPadding(Padding * 2, Padding, Padding * 2, 0);
        replicationLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        replicationLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        _lastReplicationLabel = new Label(context);
        _lastReplicationLabel.setTextSize(ReplicationTextSize);
        _lastReplicationLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        _lastReplicationLabel.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        _lastReplicationLabel.setTextColor(ColorManager.InfoColorText);
        _lastReplicationLabel.setText(_application.getResources().getString(
                R.string.LastReplicationText));

        _speedTextLabel = new Label(context);
        _speedTextLabel.setPadding(Padding, 0, 0, 0);
        _speedTextLabel.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        _speedTextLabel.setTextSize(TableNameTextSize);
        _speedTextLabel.setTextColor(InformationPanelItemsTextColor);

        setupLastReplicationDateLabel(context);

        replicationLayout.addView(_lastReplicationDateLabel);
        replicationLayout.addView(_speedTextLabel);

        _bottomDatePanel.addView(_lastReplicationLabel);
        _bottomDatePanel.addView(replicationLayout);

        _bottomPanel.addView(_bottomDatePanel);
        _bottomPanel.addView(_separator);

        createInformationPanel(context);
        _bottomPanel.addView(_informationPanel);

        // _isInDebug must already be set, which initializeView does before calling this method;
        // otherwise _debugPanel and _tableNameLabel stay null.
        if (_isInDebug)
            createDebugPanel(context);
    }

    /**
     * Builds the row with download icon, caption, version label and update button. _updateButton
     * must already exist, which holds because createTopPanel runs initializeUpdateButton before
     * this method is called.
     */
    private void createUpdatePanel(Context context) {
        Resources res = context.getResources();
        _updatePanel = new Panel(context);
        _updatePanel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _updatePanel.setGravity(Gravity.CENTER_VERTICAL);
        _updatePanel.setPadding(0, IconTopPadding, 0, 0);
        ImageView imgDownload = new ImageView(context);
        @SuppressLint("UseCompatLoadingForDrawables") Drawable imgDrawable = ResourcesCompat.getDrawable(res, R.drawable.download_icon, null);
        imgDownload.setImageDrawable(imgDrawable);

        Panel panel = new Panel(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.START);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        Label _updateLabel = new Label(context);
        _updateLabel.setText(getResources().getString(R.string.UpdateText));
        _updateLabel.setTextColor(InformationPanelItemsTextColor);
        _updateLabel.setPadding(Padding, 0, 0, 0);
        _updateVersionLabel = new Label(context);
        _updateVersionLabel.setTextColor(InformationPanelItemsTextColor);
        _updateVersionLabel.setTextSize(TableNameTextSize);
        _updateVersionLabel.setPadding(Padding, 0, 0, 0);
        panel.addView(_updateLabel);
        panel.addView(_updateVersionLabel);

        _updatePanel.addView(imgDownload);
        _updatePanel.addView(panel);
        _updatePanel.addView(_updateButton);
    }

    /**
     * Row showing the table being replicated. updateStatus tests _tableNameLabel for null because
     * this panel exists only in debug mode.
     */
    private void createDebugPanel(Context context) {
        _debugPanel = new Panel(context);
        _debugPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        _debugPanel.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        _tableNameTextLabel = new Label(context);
        setupTableNameLabel(_tableNameTextLabel);
        _tableNameTextLabel.setText(getResources().getString(R.string.TableNameText));
        _tableNameTextLabel.setPadding(0, 0, Padding, 0);

        _tableNameLabel = new Label(context);
        _tableNameLabel.setSingleLine();
        setupTableNameLabel(_tableNameLabel);

        _debugPanel.addView(_tableNameTextLabel);
        _debugPanel.addView(_tableNameLabel);
    }

    /**
     * Builds three columns: captions on the left, "current from total" rows in the middle, and
     * bracketed byte totals on the right. The middle column also holds the upgrade panel, which
     * stays hidden until updateStatus reports an unsupported application version.
     */
    private void createInformationPanel(Context context) {
        _informationPanel = new Panel(context);
        _informationPanel.setPadding(Padding, 0, Padding, 0);
        _informationPanel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                0.6f
        );
        params.topMargin = BottomPanelPadding * 2;
        _informationPanel.setLayoutParams(params);

        _downloadTextLabel = new Label(context);
        setupDetailsTextLabel(_downloadTextLabel);

        _downloadPanel = new Panel(context);
        _downloadPanel.setOrientation(LinearLayout.HORIZONTAL);

        _upgradePanel = new Panel(context);
        _upgradePanel.setPadding(0, Padding * 3, 0, Padding);
        _upgradePanel.setOrientation(LinearLayout.VERTICAL);
        _upgradePanel.setVisible(false);

        _downloadCurrentLabel = new Label(context);
        setupDetailsLabel(_downloadCurrentLabel);

        _downloadFromLabel = new Label(context);
        setupDetailsLabel(_downloadFromLabel);
        _downloadFromLabel.setPadding(Padding, 0, Padding, 0);

        _upgradeAppButton = new Button(context);
        _upgradeAppButton.setText(getResources().getString(R.string.UpgradeText));
        _upgradeAppButton.setWidth(DisplayMeasure.getInstance().scalePixelLength(50));
        _upgradeAppButton.setVisible(false);
        // Clicking upgrade starts the Play in-app update check instead of replication.
        _upgradeAppButton.setOnClickListener(view -> checkForInAppUpdate());

        _downloadTotalLabel = new Label(context);
        setupDetailsLabel(_downloadTotalLabel);

        _downloadPanel.addView(_downloadCurrentLabel);
        _downloadPanel.addView(_downloadFromLabel);
        _downloadPanel.addView(_downloadTotalLabel);
        _upgradePanel.addView(_upgradeAppButton);

        _uploadTextLabel = new Label(context);
        setupDetailsTextLabel(_uploadTextLabel);

        _uploadPanel = new Panel(context);
        _uploadPanel.setOrientation(LinearLayout.HORIZONTAL);

        _uploadCurrentLabel = new Label(context);
        setupDetailsLabel(_uploadCurrentLabel);

        _uploadFromLabel = new Label(context);
        setupDetailsLabel(_uploadFromLabel);
        _uploadFromLabel.setPadding(Padding, 0, Padding, 0);

        _uploadTotalLabel = new Label(context);
        setupDetailsLabel(_uploadTotalLabel);

        _uploadPanel.addView(_uploadCurrentLabel);
        _uploadPanel.addView(_uploadFromLabel);
        _uploadPanel.addView(_uploadTotalLabel);

        _timeTextLabel = new Label(context);
        setupDetailsTextLabel(_timeTextLabel);

        _timeLabel = new Label(context);
        setupDetailsLabel(_timeLabel);

        _downloadBytesPanel = new Panel(context);
        _downloadBytesPanel.setOrientation(LinearLayout.HORIZONTAL);
        _downloadBytesPanel.setPadding(Padding, 0, 0, 0);

        _downloadBytesLeftBracketLabel = new Label(context);
        setupBytesTextLabel(_downloadBytesLeftBracketLabel);

        _downloadBytesLabel = new Label(context);
        setupBytesTextLabel(_downloadBytesLabel);

        _downloadBytesRightBracketLabel = new Label(context);
        setupBytesTextLabel(_downloadBytesRightBracketLabel);

        _downloadBytesPanel.addView(_downloadBytesLeftBracketLabel);
        _downloadBytesPanel.addView(_downloadBytesLabel);
        _downloadBytesPanel.addView(_downloadBytesRightBracketLabel);

        _uploadBytesPanel = new Panel(context);
        _uploadBytesPanel.setOrientation(LinearLayout.HORIZONTAL);
        _uploadBytesPanel.setPadding(Padding, 0, 0, 0);

        _uploadBytesLeftBracketLabel = new Label(context);
        setupBytesTextLabel(_uploadBytesLeftBracketLabel);

        _uploadBytesLabel = new Label(context);
        setupBytesTextLabel(_uploadBytesLabel);

        _uploadBytesRightBracketLabel = new Label(context);
        setupBytesTextLabel(_uploadBytesRightBracketLabel);

        _uploadBytesPanel.addView(_uploadBytesLeftBracketLabel);
        _uploadBytesPanel.addView(_uploadBytesLabel);
        _uploadBytesPanel.addView(_uploadBytesRightBracketLabel);

        Panel leftPanel = new Panel(context);
        leftPanel.setOrientation(LinearLayout.VERTICAL);
        leftPanel.addView(_downloadTextLabel);
        leftPanel.addView(_uploadTextLabel);
        leftPanel.addView(_timeTextLabel);

        Panel middlePanel = new Panel(context);
        middlePanel.setOrientation(LinearLayout.VERTICAL);
        middlePanel.addView(_downloadPanel);
        middlePanel.addView(_upgradePanel);
        middlePanel.addView(_uploadPanel);
        middlePanel.addView(_timeLabel);

        Panel rightPanel = new Panel(context);
        rightPanel.setOrientation(LinearLayout.VERTICAL);
        rightPanel.addView(_downloadBytesPanel);
        rightPanel.addView(_uploadBytesPanel);
        _informationPanel.addView(leftPanel);
        _informationPanel.addView(middlePanel);
        _informationPanel.addView(rightPanel);
    }

    /**
     * Value labels are start-aligned with the details size and the item text colour.
     */
    private void setupDetailsLabel(Label label) {
        label.setGravity(Gravity.START);
        label.setTextSize(DetailsTextSize);
        label.setTextColor(InformationPanelItemsTextColor);
    }

    /**
     * Caption labels are end-aligned with right padding so they sit flush against the value
     * column.
     */
    private void setupDetailsTextLabel(Label label) {
        label.setGravity(Gravity.END);
        label.setPadding(0, 0, Padding, 0);
        label.setTextSize(DetailsTextSize);
        label.setTextColor(ColorManager.InfoColorText);
    }

    private void setupBytesTextLabel(Label label) {
        label.setTextSize(DetailsTextSize);
        label.setTextColor(InformationPanelItemsTextColor);
    }

    private void setupTableNameLabel(Label label) {
        label.setTextSize(TableNameTextSize);
        label.setTextColor(ColorManager.InfoColorText);
    }

    /**
     * Builds the run-time row: a cancel image next to the progress bar. The cancel image forwards
     * to the outer click listener only while a run is active.
     */
    private void createProgressBar(Context context) {
        Resources res = context.getResources();
        _progressBarPanel = new LinearLayout(context);

        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        _progressBarPanel.setLayoutParams(progressBarLayoutParams);
        _progressBarPanel.setPadding(0, ProgressbarTopPadding,
                0, ProgressbarBottomPadding);
        _progressBarPanel.setGravity(Gravity.CENTER_VERTICAL);

        ImageButton cancelImage = new ImageButton(context);
        // Two-state drawable built from the plain icon and a tinted copy. mutate() gives the copy
        // its own state, so tinting it leaves the shared resource drawable untouched.
        @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = ViewStateFactory.createStates(
                ResourcesCompat.getDrawable(res, R.drawable.ico_rep_cancel, null),
                BinaryService.getInstance().setTint(Objects.requireNonNull(ResourcesCompat.getDrawable(res, R.drawable.ico_rep_cancel, null)).mutate(),
                        ColorManager.ColorPrimaryDark)
        );

        cancelImage.setBackground(drawable);
        cancelImage.setOnClickListener(_cancelListener);

        _progress = new ProgressBar(context);
        _progress.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        @SuppressLint("UseCompatLoadingForDrawables") Drawable imgBack = ResourcesCompat.getDrawable(res, R.drawable.ico_rep_progress_grey, null);
        _progress.setBackgroundDrawable(imgBack);
        @SuppressLint("UseCompatLoadingForDrawables") Drawable imgFore = ResourcesCompat.getDrawable(res, R.drawable.ico_rep_progress_green, null);
        _progress.setProgressDrawable(imgFore);

        _progressBarPanel.addView(cancelImage);
        _progressBarPanel.addView(_progress);
    }

    /**
     * Creates the label only on the first call and re-applies size, colour and typeface on every
     * call. The digital font is read from assets again on each call.
     */
    private void setupLastReplicationDateLabel(Context context) {
        if (_lastReplicationDateLabel == null) {
            _lastReplicationDateLabel = new Label(context);
            _lastReplicationDateLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            _lastReplicationDateLabel.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));
        }

        _lastReplicationDateLabel.setTextSize(ReplicationDateTextSize);
        _lastReplicationDateLabel.setTextColor(ReplicationDateColor);

        Typeface robotoLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/ds_digit.ttf"); // Load our typeface
        _lastReplicationDateLabel.setTypeface(robotoLightFont);
    }

    /**
     * Shows the figures of the last stored replication, if any: the end date as the shown date,
     * sent and received bytes, and the duration as end minus begin in milliseconds. Example: begin
     * 10:00:00 and end 10:02:30 give 150000 ms.
     */
    private void loadReplicationInfo() throws Exception {
        if (_synchInfoRepository == null)
            _synchInfoRepository = new SynchInfoRepository(null);

        DataRow row = _synchInfoRepository.getLastReplicationInfo();
        if (row != null) {

            String lastSynchDateTimeEnd;
            String lastSynchDateTimeBegin;
            Integer lastUploadBytes, lastDownloadBytes;

            lastSynchDateTimeBegin = row.getValueAsString("LastSynchDateBegin");
            lastSynchDateTimeEnd = row.getValueAsString("LastSynchDateEnd");
            lastUploadBytes = row.getValueAsInt("LastUploadBytes");
            lastDownloadBytes = row.getValueAsInt("LastDownloadBytes");

            Date endDate = SqlDateFormatter.parse(lastSynchDateTimeEnd);
            Date beginDate = SqlDateFormatter.parse(lastSynchDateTimeBegin);
            Date dateTimeLastSynch = endDate;
            long beginTime = beginDate.getTime();
            long endTime = endDate.getTime();
            long checkTime = endTime - beginTime;

            showReplicationInfo(dateTimeLastSynch, lastUploadBytes, lastDownloadBytes, checkTime);
        }
    }

    /**
     * Fills the counters with the last run's sent and received bytes and its duration. A null
     * date, or one not after the epoch, clears the labels and shows the no-replication text
     * instead.
     */
    private void showReplicationInfo(Date dateTimeLastSynch, Integer dataSent,
                                     Integer dataReceived, long checkTime) {
        Date zeroDate = new Date(0);
        if (dateTimeLastSynch != null && dateTimeLastSynch.after(zeroDate)) {
            String lastSynchDateTime = ValueFormatter.formatDateValue(
                    dateTimeLastSynch, ReplicationDateFormat);

            String sentData = SizeCalculator.byteToDisplayByte(dataSent);
            String receivedData = SizeCalculator.byteToDisplayByte(dataReceived);
            String formatedTime = DateCalculator.milisecondsToDisplayHour(checkTime, true);

            _uploadCurrentLabel.setText(sentData);
            _uploadFromLabel.setText("");
            _uploadTotalLabel.setText("");

            _downloadCurrentLabel.setText(receivedData);
            _downloadFromLabel.setText("");
            _downloadTotalLabel.setText("");

            _timeLabel.setText(formatedTime);
            // The date is written only in the Before state; in the After state the date label is
            // hidden.
            if (_viewState.equals(SynchViewState.Before))
                _lastReplicationDateLabel.setText(lastSynchDateTime);

        } else {

            _uploadCurrentLabel.setText("");
            _uploadFromLabel.setText("");
            _uploadTotalLabel.setText("");

            _downloadCurrentLabel.setText("");
            _downloadFromLabel.setText("");
            _downloadTotalLabel.setText("");

            _lastReplicationDateLabel.setText(_application.getResources().getString(R.string.NoReplicationText));
            _timeLabel.setText("");
        }
    }

    /**
     * Stores the run's boundaries, byte counts and result code through SynchInfoRepository,
     * creating the repository on first use as the loaders do.
     */
    private void saveReplicationInfo(Date beginDate, Date endDate,
                                     int uploadDatagramsCount, int downloadDatagramsCount, int lastSynchResult)
            throws Exception {
        if (_synchInfoRepository == null)
            _synchInfoRepository = new SynchInfoRepository(null);
        _synchInfoRepository.updateReplicationInfo(
                beginDate, endDate,
                uploadDatagramsCount, downloadDatagramsCount, lastSynchResult,
                false);
    }

    /**
     * True when SynchInfoRepository holds a last-replication row; this is different from
     * isFirstReplication, which checks DatabaseInfo.
     */
    private boolean isFirstReplicationDone() throws Exception {
        if (_synchInfoRepository == null)
            _synchInfoRepository = new SynchInfoRepository(null);
        DataRow row = _synchInfoRepository.getLastReplicationInfo();
        if (row != null)
            return true;
        else
            return false;
    }

    /**
     * Builds the replicate button. Its enabled state depends on the first-replication flag and the
     * super-user check, so initialize must set _firstReplication and _serverList before the view
     * is built.
     */
    private void createSynchButton(Context context) throws Exception {
        _synchButtonPanel = new Panel(context);
        _synchButtonPanel
                .setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        _synchButtonPanel.setPadding(0, ProgressbarTopPadding, 0, 0);

        _synchButtonPanel.setOrientation(LinearLayout.VERTICAL);

        _synchButton = new Button(context);
        _synchButton.setButtonStyle(ButtonStyle.Navy);
        _synchButton.setTextValue(getResources().getString(R.string.ReplicateText));

        _synchButton.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _synchButton.setOnClickListener(_clickListener);

        _synchButtonPanel.addView(_synchButton);

        boolean isReplateDone = isFirstReplicationDone();

        boolean superUser = isSuperUser();

        // For a super user with an existing database the button starts disabled, and nothing here
        // enables it again.
        if(_firstReplication == false && superUser){
            _synchButton.setEnabled(false);
        } else {
            // The observer is tied to the activity's lifecycle and re-evaluates on every change of
            // the blocked flag. isReplateDone is read once, when the button is built.
            WaproMobileApplication.isReplicationBlocked().observe((AppCompatActivity) context, isRepclicationBlocked -> {
                // Enabled when a replication row existed at build time and replication is not
                // blocked, or when the button already shows the OK text, so a finished run's OK
                // button is never greyed out by a block.
                boolean isEnabled = (isReplateDone == true && isRepclicationBlocked == false) || _synchButton.getTextValue().equals(getResources().getString(R.string.OKButtonText));
                _synchButton.setEnabled(isEnabled);
            });
        }
    }

    /**
     * Reads the flag of the selected server; with no server list or no selection the result is
     * false.
     */
    private boolean isSuperUser() {
        boolean isSuperUser = false;

        if(_serverList != null){
            SynchronizationServerInfo server = _serverList.getSelectedServer();
            if(server != null){
                isSuperUser = server.isSuperUser();
            }
        }

        return isSuperUser;
    }

    /**
     * Creates the gauge, button, progress bar, multimedia panel and update button in that order.
     * Only the gauge is attached here; setupUIBeforeReplication adds the rest when the first
     * layout is applied.
     */
    private void createTopPanel(Context context) throws Exception {
        _topPanel = new Panel(context);
        _topPanel.setOrientation(LinearLayout.VERTICAL);
        _topPanel.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _topPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        _topPanel.setPadding(TopPanelHPadding, IconTopPadding, TopPanelHPadding, 0);

        createGaugeImage(context);
        createSynchButton(context);
        createProgressBar(context);
        createMultimediaPanel(context);
        _topPanel.addView(_gauge);
        initializeUpdateButton(context);
    }

    /**
     * Ends a run. On Ok it saves and shows the run figures, switches to the success layout, clears
     * shared preferences on a first run, may post the storekeeper notification, may install an
     * update and schedules a device check in the background. Any other state shows the error
     * layout. Both paths clear the parameter cache and let the screen turn off again.
     */
    private void endSynchronize(ReplicationState lastSynchResult,
                                int lastDownloadBytes, int lastUploadBytes) throws Exception {
        _isWhileReplication = false;
        _handler.removeCallbacks(_runnable);

        if (lastSynchResult.equals(ReplicationState.Ok)) {
            Calendar endDate = new GregorianCalendar();
            Date rawDate = endDate.getTime();
            // The start time comes from beginSynchronize, so that method must have run before this
            // one.
            saveReplicationInfo(_replicationStartDate.getTime(), rawDate,
                    lastUploadBytes, lastDownloadBytes, lastSynchResult.getValue());

            long beginTime;
            long endTime;
            long checkTime;

            beginTime = endDate.getTimeInMillis();
            endTime = _replicationStartDate.getTimeInMillis();

            // The elapsed time is the end calendar's milliseconds minus the start calendar's,
            // whatever the local names suggest. Example: start at 1000 ms and end at 61000 ms give
            // 60000 ms.
            checkTime = beginTime - endTime;

            showReplicationInfo(rawDate, lastUploadBytes, lastDownloadBytes,
                    checkTime);

            _lastReplicationDateLabel.setTextColor(ReplicationDateColorAfter);

            setupUIAfterValidReplication();

            // After the first successful replication the app-wide shared preferences are wiped; the
            // flag stays set, so OK takes the first-replication branch (update and reload).
            if(_firstReplication){
                WaproMobileApplication application = Application.getInstance().getApplication();
                SharedPreferencesManager spm = new SharedPreferencesManager(application.getApplicationContext());
                spm.clearAllData();
            }

            // The pending-document notice is raised only in the storekeeper variant.
            if(Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                ShowPushNotificationsIfExist();

            if(_isUpdate) {
                installApplication();
            }

            _isUpdate = false;

            // The device check runs on the database write executor; its exceptions are reported
            // there and never reach this method.
            DBExecutor.getDatabaseWriteExecutor().execute(() -> {
                try {
                    UserDeviceRepository userDeviceRepository = new UserDeviceRepository(null);
                    userDeviceRepository.afterReplCheck(getContext());
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            });

        } else {
            setupUIOnError();
        }
        // Runs after both outcomes, so cached parameters are re-read after any replication
        // attempt.
        ParameterManager.clearCache();
        this.setKeepScreenOn(false);
    }

    /**
     * The application context must implement IApplication, which carries out the update.
     */
    private void installApplication() throws Exception {
        IApplication application = (IApplication) getContext().getApplicationContext();
        application.updateApplication();
    }

    /**
     * Measured pixels are converted to density-independent units, so the result is zero before the
     * first measure pass.
     */
    @Override
    public Unit getControlHeight() {
        return new Unit(
                DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));

    }

    /**
     * Returns the parent only when it is a library control; a plain Android parent gives null.
     */
    @Override
    public IControl getControlParent() {


        ViewParent parent = this.getParent();

        if (parent instanceof IControl)
            return (IControl) parent;
        else
            return null;
    }

    @Override
    public Unit getControlWidth() {

        return new Unit(
                DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    @Override
    public boolean isVisible() {

        return this.getVisibility() == VISIBLE;
    }

    @Override
    public List<MenuItem> getMenuItems() {

        return _menuItems;
    }

    @Override
    public Unit getMinHeightAsUnit() {

        return _minHeight;
    }

    /**
     * Stores the unit and applies it as the minimum height after scaling to pixels.
     */
    @Override
    public void setMinHeight(Unit minHeight) {

        _minHeight = minHeight;
        this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(
                _minHeight.getLength()));
    }

    @Override
    public Unit getMinWidthAsUnit() {

        return _minWidth;
    }

    @Override
    public void setMinWidth(Unit minWidth) {

        _minWidth = minWidth;
        this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(
                _minWidth.getLength()));
    }

    @Override
    public UUID getObjectId() {

        return _guid;
    }

    @Override
    public Object getValue() {

        return _value;
    }

    @Override
    public void setValue(Object value) {

        this._value = value;
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged() {

        return null;
    }

    /**
     * While a hard-enabled lock is set, this call changes nothing and fires no listener. Listener
     * exceptions go to ExceptionHandler and never reach the caller.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (_hardEnabled == null) {
            super.setEnabled(enabled);
            try {
                if (_enabledChanged != null)
                    _enabledChanged.enabledChanged(enabled);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    @Override
    public void setCanBeEnabled(boolean canBeCanabled) {

    }

    /**
     * Hiding uses GONE, so the view also gives up its layout space. A hard-visible lock blocks the
     * call the same way _hardEnabled does for setEnabled.
     */
    @Override
    public void setVisible(boolean visible) {
        if (_hardVisible == null) {
            try {
                if (visible)
                    setVisibility(VISIBLE);
                else
                    setVisibility(GONE);
                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(visible);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged listener) {

        _enabledChanged = listener;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged listener) {

        _visibleChanged = listener;
    }

    public void setTitleColor(int color) {

        _title.setTextColor(color);
    }

    protected void handleConfigClicked() {
        WaproMobileApplication application = Application.getInstance().getApplication();
        application.startActivity(WindowType.Configuration);
    }

    /**
     * Order matters: the server list and first-replication flag feed the button setup, and every
     * dialog must exist before loadUITranslations, because reloadUiWithTranslations writes titles
     * into all of them.
     */
    private void initialize(Context context,
                            ISynchronizationServerManager serverList) throws Exception {
        _serverList = serverList;

        _application = (WaproMobileApplication) ((BaseActivity) context)
                .getApplication();

        _appInfo = ApplicationContext.getInstance().getApplicationInfo();

        // With exactly one configured server, that server is selected and saved at once, so the
        // replicate click never opens the server choice.
        if (_serverList.count() == 1) {
            SynchronizationServerInfo server = _serverList.getServer(0);
            _serverList.setSelectedServer(server);
            _serverList.save();
        }

        _configDialog = new SynchronizationConfigDialog(getContext(), _serverList);
        _configDialog.setOnSynchServerSet(_synchServerSet);
        _configDialog.setTitle(getResources().getString(R.string.ChooseSystemText));

        ((IActivity) getContext()).setOnBackButtonPressed(_backPressed);

        _firstReplication = isFirstReplication();

        // Padding of 20 is given in raw pixels, not scaled through DisplayMeasure like the other
        // paddings.
        setPadding(20, 0, 20, 0);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        initializeMenu();

        initializeView(context);

        initializeCloseDialog(context);

        initializeClearDialog(context);
        initializeErrorDialog(context);
        initializeUserChoiceDialog(context);

        // A first replication starts in the default language. The server dialog opens
        // automatically unless the single-server case above has already chosen a server.
        if (_firstReplication) {
            loadUITranslations(DefaultLanguage);

            if (_serverList.count() != 1)
                _configDialog.show();
        }

    }

    /**
     * The error dialog serves user-list failures: its action button runs fetchUserList again.
     */
    private void initializeErrorDialog(Context context) throws Exception {
        _errorDialog = new MessageDialog();
        Resources res = getResources();
        _errorDialog.createDialog(context, res.getString(R.string.ErrorText), "", R.drawable.error);
        _errorDialog.setActionButtonListener(_tryAgainListener);
        _errorDialog.setActionButtonText(res.getString(R.string.TryAgainText));
    }

    /**
     * The dialog offered on back during a first replication, with replicate and logout as its
     * choices; it cannot be cancelled, so the user must choose one.
     */
    private void initializeCloseDialog(Context context) throws Exception {
        ZallaTia.Controls.Dialog.Dialog.Builder _clearDatabaseDialogBuilder = new ZallaTia.Controls.Dialog.Dialog.Builder(
                context);

        Resources res = context.getResources();

        _clearDatabaseDialogBuilder.setTitle(getResources().getString(
                R.string.DatabaseIsEmptyText));
        _clearDatabaseDialogBuilder.setTitleIcon(ResourcesCompat.getDrawable(res, R.drawable.warning, null));
        _clearDatabaseDialogBuilder.setContentView(createCloseOptionsList(context));

        _closeDialog = _clearDatabaseDialogBuilder.create();

        _closeDialog.setCancelable(false);
    }

    private void initializeUserChoiceDialog(Context context) {
        _userChoiceDialog = new UserChoiceListDialog(context);
        _userChoiceDialog.setOnUserIdentityChoosed(_userChoosed);
    }

    /**
     * Items are added replicate first and logout second, matching ReplicateItem and LogoutItem,
     * which _closeListListener switches on.
     */
    private ListView createCloseOptionsList(Context context) {
        ListView list = new ListView(context);
        list.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setOnItemClickListener(_closeListListener);

        SynchronizationListAdapter adapter = new SynchronizationListAdapter(
                context);


        Resources res = context.getResources();
        @SuppressLint("UseCompatLoadingForDrawables") Drawable replicationIcon = ResourcesCompat.getDrawable(res, R.drawable.ico_replication, null);
        @SuppressLint("UseCompatLoadingForDrawables") Drawable logoutIcon = ResourcesCompat.getDrawable(res, R.drawable.ico_power_off, null);

        _replicateItem = new SynchronizationListAdapter.Item();
        _replicateItem.icon = replicationIcon;
        _replicateItem.text = getResources().getString(R.string.ReplicateText);

        _logoutItem = new SynchronizationListAdapter.Item();
        _logoutItem.icon = logoutIcon;
        _logoutItem.text = getResources().getString(R.string.LogoutText);

        adapter.addItem(_replicateItem);
        adapter.addItem(_logoutItem);

        list.setAdapter(adapter);

        return list;
    }

    private final View.OnClickListener _multimediaPanelClicked = view -> handleMultimediaPanelClicked();

    /**
     * Logout is carried out as a full application reload through IApplication.
     */
    private void logout() {
        IApplication application = (IApplication) getContext()
                .getApplicationContext();
        application.reloadApplication();
    }

    /**
     * True when DatabaseInfo has no rows, meaning no replication has filled the local database
     * yet.
     */
    private boolean isFirstReplication() throws Exception {
        return DatabaseInfo.find().isEmpty();
    }

    /**
     * Builds four menu items: clear database, synchronization settings, user choice and
     * replication logs. User choice starts disabled and is enabled only on a first replication for
     * a super user, or in the error layout for a super user.
     */
    private void initializeMenu() {
        _clearDatabase = new MenuItem();
        _clearDatabase.setName(getResources().getString(R.string.ClearDatabaseText));
        _clearDatabase.setOnClickListener(_clearListener);

        Resources res = getResources();

        @SuppressLint("UseCompatLoadingForDrawables") Drawable clearDatabaseIcon = ResourcesCompat.getDrawable(res, R.drawable.ico_clear_database, null);

        _clearDatabase.setImage(clearDatabaseIcon);
        _menuItems.add(_clearDatabase);

        @SuppressLint("UseCompatLoadingForDrawables") Drawable icon = ResourcesCompat.getDrawable(res, R.drawable.ico_settings, null);
        _synchronizeConfig = new MenuItem();
        _synchronizeConfig.setName(getResources().getString(
                R.string.SynchronizeConfigText));
        _synchronizeConfig.setImage(icon);
        _synchronizeConfig.setOnClickListener(_synchronizeConfigListener);
        _menuItems.add(_synchronizeConfig);

        @SuppressLint("UseCompatLoadingForDrawables") Drawable chooseUserIcon = ResourcesCompat.getDrawable(res, R.drawable.ico_users, null);
        _chooseUserMenu = new MenuItem();
        _chooseUserMenu
                .setName(getResources().getString(R.string.ChooseUserConfigText));
        _chooseUserMenu.setImage(chooseUserIcon);
        _chooseUserMenu.setOnClickListener(_userListener);
        _chooseUserMenu.setEnabled(false);
        _menuItems.add(_chooseUserMenu);

        _replicationLog = new MenuItem();
        _replicationLog.setName(getResources().getString(
                R.string.ReplicationLogs));
        _replicationLog.setImage(ResourcesCompat.getDrawable(res, R.drawable.ic_log_list, null));
        _replicationLog.setOnClickListener(_replicationLogsListener);
        _replicationLog.setEnabled(true);
        _menuItems.add(_replicationLog);
    }

    private final View.OnClickListener _userListener = view -> {
        try {
            showUserChooseDialog();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

    private final View.OnClickListener _replicationLogsListener = view -> {
        WaproMobileApplication application = Application.getInstance().getApplication();
        application.startActivity(WindowType.ReplicationLogs);
    };

    private void showUserChooseDialog() throws Exception {

        _userChoiceDialog.show();

    }

    /**
     * Debug mode must be detected before the panels are built; the update panel goes above the top
     * panel; and setupUIBeforeReplication needs every panel to exist before it arranges them.
     */
    private void initializeView(Context context) throws Exception {
        _contentLayout = new LinearLayout(context);
        this.addView(_contentLayout);
        _contentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (Debug.isDebug())
            _isInDebug = true;

        _contentLayout.setOrientation(LinearLayout.VERTICAL);
        _contentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        new LanguageManager().updateLang();


        createTopPanel(context);
        createBottomPanel(context);
        createUpdatePanel(context);

        _contentLayout.addView(_updatePanel);
        _contentLayout.addView(_topPanel);
        _contentLayout.addView(_bottomPanel);
        setupUIBeforeReplication();
        initializeTimer(context);
    }

    /**
     * Runs after a server is chosen in the settings dialog: the UI texts are reloaded in that
     * server's language. On a first replication a super user then gets the user menu and the user
     * list is fetched.
     */
    private final OnSynchronizationServerSet _synchServerSet = new OnSynchronizationServerSet() {

        @Override
        public void serverSet(SynchronizationServerInfo server) throws Exception {

            boolean firstReplication = _firstReplication;

            boolean isSuperUser = server.isSuperUser();

            LanguageType lang = server.getLanguageType();


            loadUITranslations(lang);

            if(firstReplication && isSuperUser){
                _chooseUserMenu.setEnabled(true);
                fetchUserList();
            }

        }
    };

    private NetworkTask _userListTask;

    /**
     * Replicate click flow: repeated clicks are dropped; with no server the settings dialog opens;
     * a super user without a chosen login gets the user dialog; otherwise the local database
     * connection is closed and the click is forwarded to the outer listener.
     */
    private final View.OnClickListener _clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!canClickReplButton())
                return;

            try {
                if (_serverList.getSelectedServer() == null) {
                    _configDialog.show();
                }else {
                    if (isSuperUser() && _selectedUserLogin == null) {
                        _userChoiceDialog.show();
                    } else {
                        closeExistingDbConnection();

                        if (_synchClick != null)
                            _synchClick.onClick(v);
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Destroys the connector of the configured database so that replication does not run against a
     * connection left open by this view.
     */
    private void closeExistingDbConnection() throws Exception {
        DataBaseManager.getInstance(this.getContext()).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
    }

    /**
     * Stores the last action and time in the "activityData" preferences. The time is saved even
     * when a click is rejected, so a steady series of quick taps keeps being dropped. Example:
     * taps at 0, 1000 and 2000 ms; the second is 1000 ms after the first, the third 1000 ms after
     * the second, so both are dropped.
     */
    private boolean canClickReplButton() {
        SharedPreferencesManager spm = new SharedPreferencesManager(getContext(), "activityData");

        String lastActivity = spm.getString("lastAct", "");
        Long lastActivityValue  = spm.getLong("lastTime",0);

        Long time = new Date().getTime();
        Long diff = time - lastActivityValue;

        // a repeated click within 1.6 s is ignored, but still recorded
        boolean canClick = !(lastActivity.equals("ReplButton") && (diff < 1600));

        spm.putString("lastAct","ReplButton");
        spm.putLong("lastTime", time);
        return canClick;
    }

    /**
     * Returning true consumes the back press. During a first replication the close dialog is
     * shown; when the script version is out of date the app reloads; during a run, or otherwise,
     * the press is left to default handling.
     */
    private final OnBackButtonPressed _backPressed = new OnBackButtonPressed() {

        @Override
        public boolean pressed() throws Exception {

            if (_firstReplication && !_isWhileReplication) {
                _closeDialog.show();
                return true;
            }
            else if(isNeedReplicate() && !_isWhileReplication) {
                logout();
                return true;
            }

            return false;
        }
    };

    /**
     * Applies one progress report. A null report is treated as a finished Ok run. Any state other
     * than Ok writes the error text into the download row and forces the End branch, so
     * endSynchronize then switches to the error layout. The progress bar and the direction flag
     * are updated last.
     */
    public void updateStatus(ReplicationInfo info) throws Exception {
        _info = info;
        ReplicationProgress progress = ReplicationProgress.End;
        ReplicationState state = ReplicationState.Ok;

        new LanguageManager().updateLang();

        if (info != null) {
            progress = info.getProgress();
            state = info.getState();

            if (state != ReplicationState.Ok) {
                // A null state is counted as UnknownError so that getErrorText and the End branch
                // always receive a value.
                if (state == null)
                    state = ReplicationState.UnknownError;

                String errorText = getErrorText(state);
                _downloadCurrentLabel.setText(errorText);

                // For an unsupported version the message is followed by two tappable parts, one
                // opening a store page and one a page of older versions, each spanning exactly the
                // text just appended. Example: a 40-character error plus a 10-character link text
                // gives a span from 40 to 50.
                if (state == ReplicationState.ApplicationVersionUnsupported) {
                    String downloadUpdateText = getResources().getString(R.string.downloadUpdateMsg);
                    String archiveVersionsText = getResources().getString(R.string.archiveVersions);

                    SpannableStringBuilder builder = new SpannableStringBuilder(errorText);
                    builder.append(downloadUpdateText);
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID&pcampaignid=web_share"));
                            getContext().startActivity(intent);
                        }
                    }, builder.length() - downloadUpdateText.length(), builder.length(), 0);

                    builder.append(getResources().getString(R.string.orText));
                    builder.append(archiveVersionsText);
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://downloads.example/versions"));
                            getContext().startActivity(intent);
                        }
                    }, builder.length() - archiveVersionsText.length(), builder.length(), 0);

                    builder.setSpan(new ForegroundColorSpan(InformationPanelItemsTextColor), 0, builder.length(), 0);

                    // LinkMovementMethod is required for the clickable spans to react to taps.
                    _downloadCurrentLabel.setMovementMethod(LinkMovementMethod.getInstance());
                    _downloadCurrentLabel.setText(builder, TextView.BufferType.SPANNABLE);

                    _upgradePanel.setVisible(true);
                    _upgradeAppButton.setVisible(true);
                } else {
                    // For other errors the upgrade controls are hidden again, so they do not
                    // linger from an earlier version error.
                    _downloadCurrentLabel.setOnClickListener(null);
                    _upgradePanel.setVisible(false);
                    _upgradeAppButton.setVisible(false);
                }

                _downloadFromLabel.setText("");
                _downloadTotalLabel.setText("");
                progress = ReplicationProgress.End;
            }
        }

        switch (progress) {
            case Connection: {
                // The maximum allows one step for connecting, one per download table and two per
                // upload table. Example: 10 download and 3 upload tables give 10 + 1 + 6 = 17.
                int max = info.getDownloadTableCount() + 1 + info.getUploadTableCount() * 2;
                _progress.setMax(max);
                _progressStep = 1;

                if (_tableNameLabel != null)
                    _tableNameLabel.setText(getResources().getString(R.string.connectingServer));

                // Byte brackets start at zero bytes; the speed runnable updates the middle labels
                // afterwards.
                _downloadBytesLeftBracketLabel.setText("(");
                _downloadBytesLabel.setText("0 B");
                _downloadBytesRightBracketLabel.setText(")");

                _uploadBytesLeftBracketLabel.setText("(");
                _uploadBytesLabel.setText("0 B");
                _uploadBytesRightBracketLabel.setText(")");
                break;
            }
            case End:
                if (info != null)
                    endSynchronize(state, info.getBytesReceived(), info.getBytesSent());
                // Runs for both outcomes, so the bar is always filled at the end; with a null
                // report endSynchronize is skipped.
                _progressStep = _progress.getMax();
                break;
            case DownloadInsertUpdate: {
                String tableName = info.getTableName();
                if (tableName != null && _tableNameLabel != null)
                    _tableNameLabel.setText(tableName);

                Integer downloadTableIndex = info.getDownloadTableIndex();
                Integer downloadTableCount = info.getDownloadTableCount();
                _downloadCurrentLabel.setText(downloadTableIndex.toString());
                _downloadTotalLabel.setText(downloadTableCount.toString());
                _progressStep++;
                break;
            }
            case UploadInsert:
            case UploadUpdate:
            case AfterUpload: {
                String tableName = info.getTableName();
                if (tableName != null && _tableNameLabel != null)
                    _tableNameLabel.setText(tableName);

                Integer uploadTableIndex = info.getUploadTableIndex();
                Integer uploadTableCount = info.getUploadTableCount();
                _uploadCurrentLabel.setText(uploadTableIndex.toString());
                _uploadTotalLabel.setText(uploadTableCount.toString());
                _progressStep++;
                break;
            }
            default:
                break;
        }

        _progress.setProgress(_progressStep);
        updateReplicationDirection(progress);
    }

    /**
     * Creates the update manager if the activity did not supply one, registers the install
     * listener and asks Play for update information. A flexible update flow starts only when an
     * update is available and that type is allowed; otherwise a toast says none is available.
     */
    private void checkForInAppUpdate() {

        if (_appUpdateManager == null)
            _appUpdateManager = AppUpdateManagerFactory.create(getContext());

        _appUpdateManager.registerListener(_installStateUpdatedListener);

        Task<AppUpdateInfo> appUpdateInfoTaskInfo = _appUpdateManager.getAppUpdateInfo();

        try {
            VersionRepository versionRepository = new VersionRepository(null);
            versionRepository.getVersionName();
        }catch (Exception e){
            ExceptionHandler.handleException(e);
        }

        appUpdateInfoTaskInfo.addOnSuccessListener(
                appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        _appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                _activityResultLauncher,
                                AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
                        );
                    }else {
                        Toast.makeText(getContext(), getResources().getString(R.string.UpdatesNotAvailableArchive), Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Closes the dialog first, then either starts the normal replicate click flow or logs out,
     * depending on the tapped position.
     */
    AdapterView.OnItemClickListener _closeListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            _closeDialog.dismiss();
            switch (position) {
                case ReplicateItem:
                    _clickListener.onClick(view);
                    break;
                case LogoutItem:
                    logout();
                    break;
            }
        }

    };

    /**
     * When the stored login in the "logData" preferences is non-empty and differs from the current
     * one, the FAuthOn flag is reset to false; the current login is then stored as the new
     * reference.
     */
    private void saveLogin() {
        String login = ApplicationContext.getInstance().getApplicationInfo().getLogin();
        Context context = getContext();

        SharedPreferencesManager spm = new SharedPreferencesManager(context, "logData");
        String actualLogin = spm.getString("context", "");

        if(!Objects.equals(actualLogin, "") && !Objects.equals(actualLogin, login))
            spm.putBoolean("FAuthOn", false);
        spm.putString("context", login);

        if (UserPreferences.getInstance().saveLogin(login)) {
            Resources res = getResources();
            Logger.logMessage(Logger.LogType.Debug, res.getString(R.string.savedLoginMsg) + login);
        }
    }

    /**
     * OK flow after a successful run: user messages are prepared, the login is saved, and the
     * script version is checked asynchronously. An outdated script on a normal run updates the
     * database and reloads. A first run always updates, then reloads. A normal run that still
     * needs replication reloads. Otherwise the activity closes and the cached dictionary is
     * reloaded.
     */
    private final View.OnClickListener _okListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                setShowUserMessageList();

                WaproMobileApplication application = Application.getInstance().getApplication();
                saveLogin();
                UserPreferences.getInstance().updatePreviousDetails();

                Updater.isActualScriptVersionAsync((isActual) -> {
                    if (!_firstReplication && !isActual){
                        try {
                            Updater.updateDataBase();
                            application.reloadApplication();
                        } catch (IOException e) {
                            ExceptionHandler.handleException(e);
                        }
                    } else if(_firstReplication){
                        try {
                            Updater.updateDataBase();
                        } catch (IOException e) {
                            ExceptionHandler.handleException(e);
                        }
                        // The reload runs even when the database update threw, because its
                        // exception is handled inside the try.
                        application.reloadApplication();
                    } else if(!_firstReplication && isNeedReplicate()){
                        application.reloadApplication();
                    }else{
                        ((BaseActivity) getContext()).finish();
                        application.reloadCachedDictionary();
                    }
                });

            } catch (Exception e) {
                Resources res = getResources();
                ExceptionHandler.handleExceptionCustomMessage(e, res.getString(R.string.ErrorLoginCardMsg));
            }
        }
    };

    /**
     * Registers a data container for the user messages window that asks for at most 10 messages
     * with status 0.
     */
    private void setShowUserMessageList()
    {
        WaproMobileApplication application = Application.getInstance().getApplication();
        EntityData entityData = new EntityData();

        Entity entity = new Entity(EntityType.UserMessage.getValue());

        entityData.setValue(entity, "Limit", 10);
        entityData.setValue(entity, "Status", 0);

        application.addContainerData(WindowType.UserMessages.getValue(),entityData);
    }

    /**
     * Replication is needed whenever the script version is not the current one.
     */
    private boolean isNeedReplicate() {
        return !Updater.isActualScriptVersion();
    }

    private final View.OnClickListener _clearListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            _clearConfirmationDialog.showDialog();
        }
    };

    /**
     * Shows a non-cancelable spinner while the worker thread clears the database.
     */
    private void clearDatabase() {

        _progressDialog = ProgressDialog
                .show(
                        getContext(),
                        null,
                        getResources().getString(
                                R.string.DatabaseCleaningText)
                                + getResources()
                                .getString(
                                        R.string.PleaseWaitText),
                        true);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        startCleanDataBaseThread();
    }

    /**
     * Runs the clear on a separate thread: the database is cleared, first-replication mode is
     * re-entered, the server list and settings are wiped, and the application is reloaded. The
     * progress dialog is dismissed on both success and failure.
     */
    private void startCleanDataBaseThread() {
        Thread workThread = new Thread() {

            @Override
            public void run() {
                synchronized (this) {
                    try {
                        IApplication application = (IApplication) getContext()
                                .getApplicationContext();
                        application.clearDatabase();

                        _synchronizeConfig.setEnabled(true);
                        _firstReplication = true;

                        _serverList.setSelectedServer(null);
                        _serverList.clear();

                        _configDialog.clearConfig();

                        application.reloadApplication();
                        if (_progressDialog.isShowing())
                            _progressDialog.dismiss();
                    } catch (Exception e) {
                        _progressDialog.dismiss();
                        ExceptionHandler.handleException(e);
                    }
                }
            }
        };

        workThread.start();
    }

    /**
     * Returning true from this library dialog listener reports the click as handled.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _clearConfirmationClick = view -> {
        try {
            clearDatabase();

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return true;
    };

    private final View.OnClickListener _updateClickListener = v -> {
        try {
            handleUpdateClick(v);

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

    };

    private final ZallaTia.Controls.Dialog.OnClickListener _tryAgainListener = view -> {
        fetchUserList();
        return true;
    };

    /**
     * The service login is changed only when the dialog actually returned a login.
     */
    private final OnUserIdentityChoosed _userChoosed = new OnUserIdentityChoosed() {

        @Override
        public void userChoosed() {
            _selectedUserLogin = _userChoiceDialog.getSelectedUserLogin();
            if(_selectedUserLogin!=null)
                _appInfo.setServiceLogin(_selectedUserLogin);
        }
    };

    /**
     * Loads the four gauge drawables only once, then shows the normal one.
     */
    private void createGaugeImage(Context context) {
        Resources res = context.getResources();

        _gauge = new ImageView(context);

        if (_gaugeDrawables == null) {
            _gaugeDrawables = new Drawable[4];
            _gaugeDrawables[IconNormalIndex] = ResourcesCompat.getDrawable(res,
                    R.drawable.ico_rep_orange, null);
            _gaugeDrawables[IconOkIndex] = ResourcesCompat.getDrawable(res,
                    R.drawable.ico_rep_green, null);
            _gaugeDrawables[IconErrorIndex] = ResourcesCompat.getDrawable(res,
                    R.drawable.ico_rep_error, null);
            _gaugeDrawables[IconUpdateIndex] = ResourcesCompat.getDrawable(res,
                    R.drawable.ico_rep_download, null);
        }
        _gauge.setImageDrawable(_gaugeDrawables[IconNormalIndex]);

    }

    /**
     * Without connectivity the system settings screen opens and nothing is fetched. A task still
     * running is cancelled before a new one starts, so _onWebServiceResponse reads the list of the
     * task it was created with.
     */
    private void fetchUserList() {
        Context context = getContext();

        if (!Connectivity.isConnected(context)) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            return;
        }

        if (_userListTask != null) {
            _userListTask.cancel(true);
            _userListTask = null;
        }

        _progressDialog = ProgressDialog
                .show(getContext(),
                        null,
                        getResources().getString(
                                R.string.PleaseWaitText), true);

        _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _progressDialog.show();

        _userListTask = new NetworkTask(_onWebServiceResponse, true);
        _userListTask
                .execute(new NetworkTask.TaskType[]{NetworkTask.TaskType.UsersList});
    }

    /**
     * Both callbacks dismiss the progress dialog opened by fetchUserList. Success fills and shows
     * the user dialog; failure shows the error dialog, whose action fetches again.
     */
    private final OnWebServiceResponse _onWebServiceResponse = new OnWebServiceResponse() {

        @Override
        public void onOk() throws Exception {
            _progressDialog.dismiss();

            List<UserIdentity> userList = _userListTask.getUsersList();

            _userChoiceDialog.setUserList(userList);

            _userChoiceDialog.show();

        }

        @Override
        public void onError(String errorMessage) {
            _progressDialog.dismiss();
            _errorDialog.setMessage(errorMessage);
            _errorDialog.showDialog();
        }
    };

    /**
     * Takes the replicate and cancel clicks for this view instead of registering a click on the
     * scroll view. The same listener receives both kinds, and isReplication tells them apart.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        _synchClick = listener;
    }

    private View.OnClickListener _synchClick = null;

    private final View.OnClickListener _synchronizeConfigListener = v -> {
        try {
            handleConfigClicked();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

    };

    /**
     * Forwards the cancel image click only while a run is active, so a stray tap afterwards does
     * nothing.
     */
    private final View.OnClickListener _cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (_synchClick != null && _isWhileReplication)
                _synchClick.onClick(v);
        }
    };

    private boolean _isWhileReplication = false;

    public boolean isMultimediaChecked() {
        return _multimediaCheck.isChecked();
    }

    /**
     * A tap anywhere on the multimedia panel flips the checkbox.
     */
    protected void handleMultimediaPanelClicked() {
        boolean isChecked = _multimediaCheck.isChecked();
        _multimediaCheck.setChecked(!isChecked);
    }

    private boolean checkIfIsNewerVersion() throws Exception {
        return false;
    }

    private void initializeTimer(Context context) {
    }

    private String getVersionText() throws Exception {
        return null;
    }

    protected void handleUpdateClick(View view) throws Exception {
    }

    private ReplicationInfo _info = null;

    /**
     * Layouts applied by setupUIBeforeReplication, setupUIWhileReplication,
     * setupUIAfterValidReplication and setupUIOnError.
     */
    private enum SynchViewState {
        Before,
        While,
        After,
        OnError
    }

    private MessageDialog _errorDialog;

    private Panel _multimediaPanel;

    private Label _multimediaText;

    private CheckBox _multimediaCheck;

    /**
     * Each tick, the total of the current direction from the last report is compared with the
     * previous tick's total. Only growth updates the display: the gain is shown with a "/s" suffix
     * in the date label and the full total beside the matching row. Example: totals of 3000 then
     * 5000 bytes show the formatted 2000 bytes.
     */
    private final Runnable _runnable = new Runnable() {
        public void run() {
            if (_info != null) {
                int total = 0;

                if (_isDownloadMode)
                    total = _info.getBytesReceived();
                else
                    total = _info.getBytesSent();

                int prevBytes = getPrevBytes();
                if (total > prevBytes) {
                    setPrevBytes(total);
                    String[] buf = SizeCalculator
                            .byteToDisplayByteWithUnit(total - prevBytes);
                    String text = buf[0] + " " + buf[1] + "/s";
                    _lastReplicationDateLabel.setText(text);
                    String fullText = SizeCalculator.byteToDisplayByte(total);
                    if (_isDownloadMode)
                        _downloadBytesLabel.setText(fullText);
                    else
                        _uploadBytesLabel.setText(fullText);
                }
            }
            // Re-posting itself keeps the runnable going every two seconds until endSynchronize
            // removes the callback.
            _handler.postDelayed(this, 2000);
        }
    };

    /**
     * Set by updateReplicationDirection; it selects which byte counter the runnable reads and
     * writes.
     */
    private boolean _isDownloadMode;

    private void updateVersionText() throws Exception {
        String text = getVersionText();

        _updateVersionLabel.setText(text);

    }

    /**
     * The update button keeps its style's vertical padding and gets scaled horizontal padding.
     */
    private void initializeUpdateButton(Context context) {
        _updateButton = new Button(context);
        _updateButton.setButtonStyle(ButtonStyle.Navy);
        _updateButton.setTextValue(getResources().getString(R.string.UpdateButtonText));

        _updateButton.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _updateButton.setOnClickListener(_updateClickListener);

        int topPadding = _updateButton.getPaddingTop();
        int bottomPadding = _updateButton.getPaddingBottom();
        _updateButton.setPadding(UpdateButtonHorizontalPadding,
                topPadding, UpdateButtonHorizontalPadding,
                bottomPadding);
    }

    /**
     * The clear button runs _clearConfirmationClick; cancel only closes the dialog.
     */
    private void initializeClearDialog(Context context) throws Exception {
        _clearConfirmationDialog = new MessageDialog();
        Resources res = getResources();
        _clearConfirmationDialog.createDialog(context, res.getString(R.string.ClearDatabaseText), res.getString(R.string.ClearText));
        _clearConfirmationDialog.setActionButtonListener(_clearConfirmationClick);
        _clearConfirmationDialog.setActionButtonText(res.getString(R.string.ClearButtonText));
        _clearConfirmationDialog.setCancelButtonText(res.getString(R.string.CancelButtonText));
    }

    private SynchronizationListAdapter.Item _replicateItem;

    private SynchronizationListAdapter.Item _logoutItem;

    public void setOnUpdateInfoChanged(OnUpdateInfoChanged listener) {
    }

    /**
     * Download states select download mode and upload states select upload mode; any other
     * progress keeps the previous mode.
     */
    private void updateReplicationDirection(ReplicationProgress state) {
        switch (state) {
            case DownloadInsertUpdate:
            case DownloadDelete:
                _isDownloadMode = true;
                break;
            case UploadInsert:
            case UploadUpdate:
            case UploadDelete:
                _isDownloadMode = false;
                break;
        }
    }


    /**
     * Switches the resources' locale to the chosen language, rebuilds all texts, then restores the
     * previous locale. Texts loaded in between stay in the chosen language. Polish and German map
     * to their codes; any other value uses English.
     */
    private void loadUITranslations(LanguageType lang) throws Exception {
        Resources res = this.getResources();

        Locale uiLocale;

        switch (lang) {
            case Polish:
                uiLocale = new Locale("pl");
                break;
            case Deutch:
                uiLocale = new Locale("de");
                break;
            default:
                uiLocale = Locale.ENGLISH;
                break;
        }

        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        Locale oldLocale = conf.locale;
        conf.locale = uiLocale;
        res.updateConfiguration(conf, dm);

        reloadUiWithTranslations();

        conf.locale = oldLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Re-reads every text that was set from resources: window title, close-list items, menu names,
     * dialog titles and buttons. It then re-applies the layout of the current view state so labels
     * set inside the setup methods are refreshed too.
     */
    private void reloadUiWithTranslations() throws Exception {
        IActivity activity = (IActivity) getContext();

        new LanguageManager().updateLang();
        activity.setWindowTitle(_application.getResources().getString(R.string.ReplicationTitleText));

        _replicateItem.text = getResources().getString(R.string.ReplicateText);
        _logoutItem.text = getResources().getString(R.string.LogoutText);
        _clearDatabase.setName(_application.getResources().getString(R.string.ClearDatabaseText));
        _chooseUserMenu.setName(_application.getResources().getString(R.string.ChooseUserConfigText));
        _replicationLog.setName(_application.getResources().getString(R.string.ReplicationLogs));
        if(_synchronizeConfig != null)
            _synchronizeConfig.setName(_application.getResources().getString(R.string.SynchronizeConfigText));
        updateVersionText();

        _closeDialog.setWindowTitle(getResources().getString(
                R.string.DatabaseIsEmptyText));
        _closeDialog.setCancelButtonText(getResources().getString(
                R.string.CancelButtonText));

        _configDialog.setTitle(getResources().getString(
                R.string.ChooseSystemText));
        _configDialog.setCancelButtonText(getResources().getString(
                R.string.CancelButtonText));

        _clearConfirmationDialog.setDialogTitle(_application.getResources().getString(R.string.ClearDatabaseText));
        _clearConfirmationDialog.setMessage(_application.getResources().getString(R.string.ClearText));
        _clearConfirmationDialog.setActionButtonText(_application.getResources().getString(R.string.ClearButtonText));
        _clearConfirmationDialog.setCancelButtonText(_application.getResources().getString(R.string.CancelButtonText));

        _userChoiceDialog.setTitle(getResources().getString(
                R.string.ChooseUserConfigText));
        _userChoiceDialog.setCancelButtonText(getResources().getString(
                R.string.CancelButtonText));

        _errorDialog.setActionButtonText(getResources().getString(R.string.TryAgainText));
        _errorDialog.setCancelButtonText(getResources().getString(R.string.CancelButtonText));
        _errorDialog.setDialogTitle(getResources().getString(R.string.ErrorText));

        switch (_viewState) {
            case Before:
                setupUIBeforeReplication();
                break;
            case While:
                setupUIWhileReplication();
                break;
            case After:
                setupUIAfterValidReplication();
                break;
            case OnError:
                setupUIOnError();
                break;
        }
    }

    /**
     * Maps a replication state to a message resource, then adds details. The licence error gets
     * the application label, authentication gets the login and stored system id (empty when none),
     * permission gets the login, system errors get the numeric state and enum name, and demo
     * expiry gets the variant name. Unlisted states use the generic error.
     */
    private String getErrorText(ReplicationState state) {
        Resources res = getResources();
        final String errSpace = "";

        String msg;

        int msgId;

        switch (state) {
            case Warning:
                msgId = R.string.Warning;
                break;
            case CommunicationError:
            case ComunicationError:
                msgId = R.string.ComunicationError;
                break;
            case DeviceUnknown:
                msgId = R.string.DeviceUnknown;
                break;
            case DeviceNotRegistered:
                msgId = R.string.DeviceNotRegistered;
                break;
            case UserNotRegistered:
                msgId = R.string.UnregisteredUser;
                break;
            case AuthenticationError:
                msgId = R.string.AuthenticationError;
                break;
            case ConnectionError:
                msgId = R.string.ConnectionError;
                break;
            case TimeOutError:
                msgId = R.string.TimeOutError;
                break;
            case SqlError:
                msgId = R.string.DatabaseError;
                break;
            case NoProperLicence:
                msgId = R.string.NoProperLicence;
                break;
            case PermissionDenied:
                msgId = R.string.NoApplicationPermission;
                break;
            case ApplicationVersionUnsupported2:
            case ApplicationVersionUnsupported:
                msgId = R.string.ApplicationVersionUnsupported;
                break;
            case RemoveTriggersError:
                msgId = R.string.RemoveTriggersError;
                break;
            case RestoreTriggersError:
                msgId = R.string.RestoreTriggersError;
                break;
            case AfterUploadError:
                msgId = R.string.SynchStateSetError;
                break;
            case AfterDownloadError:
                msgId = R.string.SynchDateSetError;
                break;
            case DatabaseError:
                msgId = R.string.DbError;
                break;
            case BadResponseError:
                msgId = R.string.BadResponseError;
                break;
            case UserBreakError:
                msgId = R.string.UserBreakError;
                break;
            case DemoVersionEndError:
                msgId = R.string.DemoVersionEndError;
                break;

            case LicenseAmountOverrunError:
                msgId = R.string.LicenseAmountOverrunError;
                break;

            case CentralApplicationVersionError:
                msgId = R.string.CentralApplicationVersionError;
                break;
            case ScriptReturnNoData:
                // For the storekeeper and trader variants a role message is chosen; other variants
                // fall through to the system error group.
                if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                    msgId = R.string.UserRoleNotCompatibleStorekeeper;
                    break;
                }
                if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
                    msgId = R.string.UserRoleNotCompatibleTrader;
                    break;
                }
                // other variants fall through to the system error
            case ProviderTypeError:
            case DataTransferProtocolVersionError:
            case CommunicationProtocolVersionError:
            case UnknownCommandType:
            case ComunicationTypeError:
            case LogicalServerError:
            case SystemError:
            case IncorrectClientRequest:
            case IllegalArgumentType:
            case IllegalArgumentCount:
            case NoScriptForEvent:
            case UnknownDataProtocol:
            case UnknownCommunicationProtocol:
            case CommunicationProtocolError:
                msgId = R.string.SystemError;
                break;
            default:
                msgId = R.string.OtherError;
                break;
        }


        if (state == ReplicationState.NoProperLicence) {
            msg = res.getString(msgId)
                    + " "
                    + _application.getApplicationInfo().loadLabel(
                    _application.getPackageManager());
        } else if (msgId == R.string.AuthenticationError) {
            ReplicationPref prefs = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
            String systemId = prefs.getValue("repl_systemId", null);
            msg = String.format(res.getString(msgId),
                    ApplicationContext.getInstance().getApplicationInfo()
                            .getLogin(), systemId != null ? systemId
                            : errSpace);
        } else if (msgId == R.string.ApplicationVersionUnsupported) {
            // A fixed literal is substituted into the unsupported-version message.
            msg = String.format(res.getString(msgId), "9.10.4.1");
        } else if (msgId == R.string.NoApplicationPermission) {
            msg = String.format(res.getString(msgId), ApplicationContext
                    .getInstance().getApplicationInfo().getLogin());
        } else if (msgId == R.string.SystemError) {
            msg = res.getString(msgId) + "\n\n" + "[kod błędu " + state.getValue() + " " + ReplicationState.getState(state.getValue()).name() + "]";
        } else if (msgId == R.string.DemoVersionEndError) {
            String val = "";
            // Variant values 1 to 3 select a variant name; any other value leaves the name empty
            // in the message.
            switch (Variant.getVariant().getValue()) {
                case 1:
                    val = res.getString(R.string.MobileTrader);
                    break;
                case 2:
                    val = res.getString(R.string.MobileStorekeeper);
                    break;
                case 3:
                    val = res.getString(R.string.MobileStocktaking);
                    break;
            }
            msg = String.format(res.getString(msgId), val);
        } else {
            msg = res.getString(msgId);
        }
        return msg;
    }

    /**
     * Null means no hard lock; otherwise the value fixed by setHardEnabled, and later setEnabled
     * calls are ignored.
     */
    private Boolean _hardEnabled = null;

    private Boolean _hardVisible = null;

    @Override
    public void clear() {
    }

    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo)
            throws LibraryException {

    }

    @Override
    public void removeControl(IControl control) {

    }
    /**
     * Clears the lock so that setEnabled applies the value and fires the listener, then locks it
     * in.
     */
    @Override
    public void setHardEnabled(Boolean enabled) {
        _hardEnabled = null;
        setEnabled(enabled);
        _hardEnabled = enabled;
    }

    /**
     * Works like setHardEnabled for visibility: the value is applied once, and later setVisible
     * calls are ignored.
     */
    @Override
    public void setHardVisible(Boolean visible) {
        _hardVisible = null;
        setVisible(visible);
        _hardVisible = visible;
    }

    /**
     * Builds the right-aligned multimedia toggle: white text and a dark checkbox that starts
     * checked. The panel starts hidden (GONE); the setup methods add it to the top panel and
     * change only whether it is clickable.
     */
    private void createMultimediaPanel(Context context) {
        _multimediaPanel = new Panel(context);
        _multimediaPanel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _multimediaPanel.setOrientation(LinearLayout.HORIZONTAL);
        _multimediaPanel.setGravity(Gravity.RIGHT);
        _multimediaPanel.setClickable(true);
        _multimediaPanel.setOnClickListener(_multimediaPanelClicked);
        _multimediaPanel.setPadding(0, 0,
                SynchronizeViewSettings.TOP_PANEL_HORIZONTAL_PADDING * 3,
                SynchronizeViewSettings.PROGRESSBAR_TOP_PADDING);
        _multimediaPanel.setVisibility(GONE);

        _multimediaText = new Label(context);
        _multimediaText.setText(getResources().getString(R.string.MultimediaText));
        _multimediaText.setTextColor(Color.WHITE);
        _multimediaText.setPadding(0, 0, SynchronizeViewSettings.PADDING, 0);

        _multimediaCheck = new CheckBox(context);
        _multimediaCheck.setStyle(CheckBoxStyle.Dark);
        _multimediaCheck.setChecked(true);

        _multimediaPanel.addView(_multimediaText);
        _multimediaPanel.addView(_multimediaCheck);
    }

    private ActivityResultLauncher<IntentSenderRequest> _activityResultLauncher;

    private AppUpdateManager _appUpdateManager;

    private InstallStateUpdatedListener _installStateUpdatedListener;

    /**
     * Set by beginSynchronize and read by endSynchronize to save and show the run's duration.
     */
    private Calendar _replicationStartDate;
}
