/*
 * Holds the barcode reader settings and keeps them in AppConfigurationPref: the constructor fills
 * five cached fields through loadPreferences, the setters change those fields and raise
 * property-change notifications from the base entity, and save writes all five back under the same
 * keys before committing. setUseReader drives the other settings: after storing the reader code it
 * re-publishes the visibility behaviours of the three dependent fields, then resets the broadcast
 * flag and, for most codes, the sound confirmation. getBehaviors derives those visibility rules
 * from the current reader code, so the code must be assigned before the behaviours are
 * re-published.
 */
package pl.zallatia.android.wapromobile.barcodescanner;

import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class BarcodeScannerConfiguration extends BasePersistanceEntityElement {
    public static final int G2W_MODEL_1600 = 1600;
    public static final int G2W_MODEL_1500 = 1500;
    public static final int G2W_MODEL_1400 = 1400;
    public static final int G2W_MODEL_1300 = 1300;
    public static final int G2W_MODEL_1200 = 1200;
    public static final int G2W_MODEL_1100 = 1100;
    public static final String BARCODESCANNER_G2W_ACTION_DATA = "com.amarula.barcodescanner.DECODE_RESULTS";
    public static final String BARCODESCANNER_G2W_ACTION_EXTRA = "SCAN_RESULT";
    /**
     * Dedicated-scanner reader codes are negative; getBehaviors shows the broadcast action and
     * extra fields for any negative code, so -6 and -7 both fall in that range.
     */
    public static final int BARCODESCANNER_G2W_RP1600 = -7;
    public static final String BARCODESCANNER_G2W_RP1600_NAME = "Gen2Wave RP";

    public static final int BARCODESCANNER_HONEYWELL_EDA50k = -6;
    public static final String BARCODESCANNER_HONEYWELL_EDA50k_NAME = "Honeywell EDA50k";
    public static final String BARCODESCANNER_HONEYWELL_ACTION_DATA = "pl.wapro.honeywell";
    public static final String BARCODESCANNER_HONEYWELL_ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
    public static final String BARCODESCANNER_HONEYWELL_ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";
    public static final String BARCODESCANNER_HONEYWELL_EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";
    public static final String BARCODESCANNER_HONEYWELL_ACTION_EXTRA = "data";

    /**
     * Preference store shared by loadPreferences, save and setUseReader; the constructor creates
     * it, so it is non-null once an instance exists.
     */
    private AppConfigurationPref _prefs = null;

    private Context _context;

    /**
     * Reader code: 0, the small positive codes 1 to 3, negative codes and all other values each
     * get different handling in setUseReader and getBehaviors.
     */
    private Integer useReader;
    private Boolean soundConfirm;
    private Boolean readerUsesBroadcastReceiverAPI;
    private String broadcastAction;
    private String broadcastExtra;


    /**
     * Reads the stored code straight from preferences rather than the cached field, so it returns
     * the last committed value and not one set since. A missing key yields 0 through the default
     * "0". A non-numeric stored value makes parseInt throw NumberFormatException. The call also
     * replaces _prefs with a new store instance.
     */
    public int getUsedReader(){
        _prefs = new AppConfigurationPref(_context);
        return Integer.parseInt(_prefs.getValue("UseReader","0"));
    }

    /**
     * Passes null to the base entity and loads preferences at once, so every getter returns stored
     * values or defaults right after construction.
     */
    public BarcodeScannerConfiguration(Context context) {
        super(null);
        _context = context;
        loadPreferences();
    }

    /**
     * Defaults when a key is absent: reader 0, sound confirmation on, broadcast API off, empty
     * action and extra.
     */
    public void loadPreferences() {
        _prefs = new AppConfigurationPref(_context);
        useReader = Integer.valueOf(_prefs.getValue("UseReader","0"));
        soundConfirm = _prefs.getValue("ReaderSoundConfirm",true);
        readerUsesBroadcastReceiverAPI = _prefs.getValue("ReaderUsesBroadcastReceiverAPI",false);
        broadcastAction = _prefs.getValue("ReaderBroadcastAction","");
        broadcastExtra = _prefs.getValue("ReaderBroadcastExtras","");
    }

    /**
     * Key names must match those read in loadPreferences. useReader must be non-null, because
     * toString is called on it.
     */
    public void save(){
        if (_prefs != null) {
            _prefs.setValue("UseReader", useReader.toString());
            _prefs.setValue("ReaderSoundConfirm", soundConfirm);
            _prefs.setValue("ReaderUsesBroadcastReceiverAPI",readerUsesBroadcastReceiverAPI);
            _prefs.setValue("ReaderBroadcastAction", broadcastAction);
            _prefs.setValue("ReaderBroadcastExtras", broadcastExtra);
            _prefs.Save();
        }
    }

    public Integer getUseReader() {
        return useReader;
    }
    /**
     * Order matters: the field is set first because getBehaviors reads it. Examples through the
     * switch: 2 gives broadcast API off and sound on; 0 turns both off; -6 turns the API off and
     * leaves sound unchanged; -7 and 5 both reach the default branch and turn the API on and sound
     * off.
     */
    public void setUseReader(Integer useReader) throws Exception {
        this.useReader = useReader;
        onPropertyChange("UseReader", useReader);
        modified();
        onPropertyBehaviorChange(this.getBehaviors("SoundConfirm"));
        onPropertyBehaviorChange(this.getBehaviors("BroadcastAction"));
        onPropertyBehaviorChange(this.getBehaviors("BroadcastExtra"));
        switch (useReader) {
            case BARCODESCANNER_HONEYWELL_EDA50k:
                setReaderUsesBroadcastReceiverAPI(false);
                break;
            case 0:
                setReaderUsesBroadcastReceiverAPI(false);
                setSoundConfirm(false);
                break;
            case 1:
            case 2:
            case 3:
                setReaderUsesBroadcastReceiverAPI(false);
                setSoundConfirm(true);
                break;
            default:
                setReaderUsesBroadcastReceiverAPI(true);
                setSoundConfirm(false);
                break;
        }

        // Commits whatever the store holds; the field values are put into it only by save.
        _prefs.Save();
    }

    public Boolean getSoundConfirm() {
        return soundConfirm;
    }
    public void setSoundConfirm(Boolean soundConfirm) throws Exception {
        this.soundConfirm = soundConfirm;
        onPropertyChange("SoundConfirm", soundConfirm);
        modified();

    }

    public Boolean getReaderUsesBroadcastReceiverAPI() {
        return readerUsesBroadcastReceiverAPI;
    }
    /**
     * Unlike the other setters, it raises no property change and does not mark the entity
     * modified.
     */
    public void setReaderUsesBroadcastReceiverAPI(Boolean readerUsesBroadcastReceiverAPI) {
        this.readerUsesBroadcastReceiverAPI = readerUsesBroadcastReceiverAPI;
    }

    public String getBroadcastAction() {
        return broadcastAction;
    }
    public void setBroadcastAction(String broadcastAction) throws Exception {
        this.broadcastAction = broadcastAction;
        onPropertyChange("BroadcastAction", broadcastAction);
        modified();
    }

    public String getBroadcastExtra() {
        return broadcastExtra;
    }
    public void setBroadcastExtra(String broadcastExtra) throws Exception {
        this.broadcastExtra = broadcastExtra;
        onPropertyChange("BroadcastExtra", broadcastExtra);
        modified();
    }
    /**
     * SoundConfirm is visible only for reader codes 1, 2 and -3; BroadcastAction and
     * BroadcastExtra are visible for any negative code. For example, -3 makes all three visible
     * and 3 makes none visible. Any other property name falls through to the base class behaviour.
     */
    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {
        // Unboxing requires useReader to be non-null, otherwise a NullPointerException is thrown.
        int rodzaj_czytnika = useReader;
        boolean is_visible = false;
        boolean is_visible2 = false;
        List<Behavior> behaviors = null;

        if (rodzaj_czytnika < 0){
            is_visible = true;
        }

        if ((useReader == 1) ||
                (useReader == 2) || (useReader == -3))
        {
            is_visible2 = true;
        }
        else
            is_visible2 = false;

        if (propertyName.equals("SoundConfirm"))
        {
            behaviors = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.Visible);
            behavior.setValue(is_visible2);
            behaviors.add(behavior);
        }

        if (propertyName.equals("BroadcastAction"))
        {
            behaviors = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.Visible);
            behavior.setValue(is_visible);
            behaviors.add(behavior);
        }

        if (propertyName.equals("BroadcastExtra"))
        {
            behaviors = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.Visible);
            behavior.setValue(is_visible);
            behaviors.add(behavior);
        }

        // behaviors stays null only when none of the three names matched.
        return (behaviors == null)
                ? super.getBehaviors(propertyName)
                : new PropertyBehavior(propertyName, behaviors);
    }

}
