/*
 * Lists the bonded Bluetooth devices with name and address per row. It keeps _addresses in the
 * same order as the rows, so a tapped position maps straight to its address. That address is
 * returned under EXTRA_DEVICE_ADDRESS with RESULT_OK, and the activity finishes. A missing
 * adapter, a missing permission or no paired devices leave the list empty and show a toast.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.activity.BaseActivity;

/**
 * Lists the paired Bluetooth devices and returns the chosen one's MAC address as "DeviceAddress".
 */
public class DeviceListActivity extends BaseActivity
{
    public static final String EXTRA_DEVICE_ADDRESS = "DeviceAddress";
    private static final String TITLE = "Urządzenia Bluetooth";
    private static final String MSG_NO_DEVICES = "Brak sparowanych urządzeń Bluetooth.";

    /**
     * Parallel to the adapter rows: index i in both refers to the same device, so they are always
     * appended together.
     */
    private final List<String> _addresses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setWindowTitle(TITLE);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        // getDefaultAdapter returns null on hardware without Bluetooth, which leaves the list
        // empty.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (bluetoothAdapter != null) {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    _addresses.add(device.getAddress());
                    adapter.add(device.getName() + "\n" + device.getAddress());
                }
            }
        } catch (SecurityException e) {
            // no Bluetooth permission: the list stays empty
        }
        // The window stays open on an empty list; leaving it without a tap finishes with
        // RESULT_CANCELED.
        if (_addresses.isEmpty())
            showToast(MSG_NO_DEVICES);

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        // The position indexes _addresses directly, which relies on the parallel order kept in the
        // loop above.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra(EXTRA_DEVICE_ADDRESS, _addresses.get(position));
            setResult(Activity.RESULT_OK, data);
            finish();
        });
        setContentView(listView);
    }
}
