package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;
import android.widget.ArrayAdapter;

import pl.zallatia.android.wapromobile.R;

/**
 * Obs³uga ustawieñ drukarek
 * Obsluga drukarek, pobieranie ustawien
 */
public class PrinterConfigurationPref extends BasePreferences {
    /**
     * Wyraznie regularne reprezentujace liste ustawien drukarki
     */
    private static final String regularExpression = ";";

    public PrinterConfigurationPref(Context context, boolean ipt)
    {
        // Fiscal and ordinary printers are kept in separate files, so each has its own address
        // list.
        super(context, ipt ? "WAPROMOBILE_PREFS_PRINTER_FISCAL" : "WAPROMOBILE_PREFS_PRINTER");
    }

    /**
     * Pobranie listy ustawien i zwrocenie ich
     * @return adapter wypelniony adresami ip drukarek
     */
    public ArrayAdapter<?> getListOfPrinterIpAddressAdapter()
    {
        String printerIpAddressArray = getValue("DeviceIpAddressArray", "");
        // An empty store splits into one empty element, so the adapter then shows a single blank
        // entry.
        String [] array = printerIpAddressArray.split(regularExpression);
        return new ArrayAdapter<String>(_context,  R.layout.auto_complete_text_box_list, array);
    }

    /**
     * Dodanie adresu ip drukarki do listy podpowiedzi
     * @param address adres ip
     */
    public void addAddressToList(String address)
    {
        address = address.trim();
        String printerIpAddressArray = getValue("DeviceIpAddressArray", "");
        String[] array = printerIpAddressArray.split(regularExpression);
        boolean addNew = true;
        for(String add : array)
        {
            if(add.equals(address) && address.length() > 0)
                addNew = false;
        }
        // Because split always returns at least one element, a separator is always added and the
        // new address goes first. Adding "A" to an empty store gives "A;", then adding "B" gives
        // "B;A;". An empty address never counts as present. The change is only staged until
        // Save().
        if(addNew)
            setValue("DeviceIpAddressArray", address + ((array.length > 0) ? (regularExpression + printerIpAddressArray) : printerIpAddressArray));
    }
}
