/*
 * Stores replication connection settings (login, system id, password, timeout, server address,
 * port, interval) in the shared settings preference file and keeps a semicolon-separated history
 * of server addresses for an autocomplete adapter. Setters only stage values in the inherited
 * editor; Save commits them and then copies port, address and timeout into Configuration. Getter
 * defaults come from fields that the constructor fills, and debuggable builds get a fixed server
 * address. The interval combines the stored value with ParameterManager settings and a 30-minute
 * fallback.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Obsluga ustawien replikacji
 */
public class ReplicationPref extends BasePreferences {
    /**
     * Public default system ids; of these only DefaultUserSystemId is read in this class, as the
     * fallback of getSystemId.
     */
    public static final String DefaultUserSystemId = "3000002";
    public static final String DefaultUserSystemIdMagazynier = "3000002";
    public static final String DefaultUserSystemIdInwentaryzator = "4000001";
    public static final String DefaultUserSystemIdInwentSoftlab = "9000001";

    private static final String regularExpression = ";";
    private static final int _defaultIntervalTime = 30;
    /**
     * Stays empty unless setDefault finds a debuggable build; returned by getSerwerAdress when no
     * address is stored.
     */
    private String _defaultServerAddressIfEmpty = "";
    private int _defaultPortIfEmpty = 2450;


    /**
     * setDefault runs after super so the debug defaults are in place before any getter reads them.
     */
    public ReplicationPref(Context context) {
        super(context, "WAPROMOBILE_PREFS_SETTINGS");

        setDefault(context);
    }

    private void setDefault(Context context) {

        // If the package is not found, ExceptionHandler gets the exception and the release
        // defaults (empty address, port 2450) remain.
        try {
            //Debug. Jesli aplikacja jest wersja debug
            if ((context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                _defaultServerAddressIfEmpty = "192.168.201.41".replace("/", "");
                _defaultPortIfEmpty = 2450;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Pobieranie loginu urzytkownika
     */
    public String getLogin() {
        return getValue("repl_userName", "");
    }

    public void setLogin(String repl_userName) {
        setValue("repl_userName", repl_userName);
    }

    public String getSystemId() {
        return getValue("repl_systemId", DefaultUserSystemId);
    }

    public void setSystemId(String repl_systemId) {
        setValue("repl_systemId", repl_systemId);
    }

    public String getPassword() {
        return getValue("repl_password", "");
    }

    public void setPassword(String repl_password) {
        setValue("repl_password", repl_password);
    }

    /**
     * Seconds; Save multiplies by 1000, so the default 90 becomes 90000 ms in Configuration.
     */
    public int getTimeout() {
        return getValue("repl_timeout", 90);
    }

    public void setTimeout(int timeout) {
        setValue("repl_timeout", timeout);
    }

    public String getSerwerAdress() {
        return getValue("repl_address", _defaultServerAddressIfEmpty);
    }

    public void setSerwerAdress(String address) {
        setValue("repl_address", address);
    }

    public int getPort() {
        return getValue("repl_port", _defaultPortIfEmpty);
    }

    public void setPort(int port) {
        setValue("repl_port", port);
    }

    /**
     * With mode 3 the stored interval is returned as is, 0 when none is stored. Otherwise a zero
     * value falls back to the AutoreplicationcIntervalMinutes parameter and then to 30; e.g.
     * nothing stored and parameter 0 gives 30.
     */
    public int getInterval() throws Exception {
        int interval = getValue("repl_interval", 0);

        int auroreplicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);

        if(auroreplicationMode != 3) {
            if(interval == 0)
            {
                interval = ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0);
            }

            //jesli nadal interval jest zerowy
            if(interval == 0) {
                // Reached only when the stored value is 0 or absent, so this yields 30 for an
                // absent key and 0 for a stored 0, which the next check turns into 30.
                interval = getValue("repl_interval", _defaultIntervalTime);
            }
            if(interval == 0) {
                interval = _defaultIntervalTime;
            }
        }
        return interval;
    }

    public void setInterval(int interval) throws Exception {
        // The value is stored only while DatabaseInfo.find() is not empty. Otherwise the call is
        // silently ignored.
        if(!isReplicated())
            setValue("repl_interval", interval);
    }

    /**
     * True when DatabaseInfo.find() returns an empty result; exceptions from the lookup propagate
     * to the caller of setInterval.
     */
    private Boolean isReplicated() throws Exception {
        return DatabaseInfo.find().isEmpty();
    }

    /**
     * Pobranie listy ustawien i zwrocenie ich
     * @return adapter wypelniony adresami serwerow
     */
    public ArrayAdapter<?> getListOfServerAddressAdapter()
    {
        String printerIpAddressArray = getValue("repl_address_array", "");
        String [] array = printerIpAddressArray.split(regularExpression);
        return new ArrayAdapter<String>(_context,  R.layout.auto_complete_text_box_list, array);
    }

    /**
     * Dodanie adresu ip do listy podpowiedzi
     * @param address adres ip
     */
    public void addAddressToList(String address)
    {
        // An empty address never counts as a duplicate, so it is always appended; a non-empty one
        // is added only if it is not already in the list.
        address = address.trim();
        String printerIpAddressArray = getValue("repl_address_array", "");
        String[] array = printerIpAddressArray.split(regularExpression);
        boolean addNew = true;
        for(String add : array)
        {
            if(add.equals(address) && address.length() > 0)
                addNew = false;
        }
        // New addresses go at the end; splitting an empty string yields one empty element, so the
        // first address is stored after a leading semicolon. The value stays in the editor until
        // Save.
        if(addNew)
            setValue("repl_address_array", (array.length > 0 ? printerIpAddressArray + regularExpression : printerIpAddressArray) + address);
    }

    /**
     * Commits first so the getters below read the newly staged values from the preferences rather
     * than the old ones.
     */
    @Override
    public void Save() {
        super.Save();
        Configuration.setReplicationServerPort(getPort());
        Configuration.setReplicationServerAddress(getSerwerAdress());
        Configuration.setConnectionTimeout(getTimeout() * 1000);
    }
}
