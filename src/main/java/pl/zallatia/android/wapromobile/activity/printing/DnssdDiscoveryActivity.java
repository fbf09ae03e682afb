/*
 * Shows a list that fills while a single background thread asks jmDNS for three print service
 * types, waiting up to TIMEOUT_MS for each. Every IPv4 address of every found service is posted to
 * the UI thread. There addPrinter keeps _printerIps and the adapter rows in the same order and
 * drops repeated "ip:port" strings. Tapping a row returns that string as "PrinterIp" with
 * RESULT_OK. A Wi-Fi multicast lock is held during the search, and onDestroy interrupts the
 * worker.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import pl.zallatia.android.wapromobile.activity.BaseActivity;

/**
 * Finds network printers on the Wi-Fi by DNS-SD (raw port 9100, LPD and IPP services) and returns
 * the chosen printer's "IP:port" as "PrinterIp" (ConfigurationActivity, request 123).
 */
public class DnssdDiscoveryActivity extends BaseActivity
{
    private static final String TITLE = "Drukarki w sieci Wi-Fi";
    private static final String MSG_SEARCHING = "Wyszukiwanie drukarek...";
    private static final String MSG_NOT_FOUND = "Nie znaleziono drukarek w sieci.";
    /**
     * Fully qualified jmDNS service types ending in ".local.", queried one after another in this
     * order.
     */
    private static final String[] SERVICE_TYPES = {"_pdl-datastream._tcp.local.", "_printer._tcp.local.", "_ipp._tcp.local."};
    /**
     * The timeout applies per service type, so a search that finds nothing can take around 18
     * seconds.
     */
    private static final long TIMEOUT_MS = 6000;

    /**
     * Only touched on the UI thread (addPrinter's posted block, the click handler and the final
     * toast), so no locking is needed.
     */
    private final List<String> _printerIps = new ArrayList<>();
    /**
     * One worker thread, so a single discovery runs per activity, and shutdownNow in onDestroy
     * interrupts it.
     */
    private final ExecutorService _executorService = Executors.newSingleThreadExecutor();
    private ArrayAdapter<String> _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setWindowTitle(TITLE);

        _adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = new ListView(this);
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Guards against a position beyond the known addresses before indexing.
            if (position < _printerIps.size()) {
                Intent data = new Intent();
                data.putExtra("PrinterIp", _printerIps.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);

        showToast(MSG_SEARCHING);
        _executorService.submit(this::discover);
    }

    private void discover()
    {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android Wi-Fi filters incoming multicast packets unless a MulticastLock is held, and
        // DNS-SD discovery uses multicast.
        WifiManager.MulticastLock lock = wifiManager != null ? wifiManager.createMulticastLock("wapromobile_dnssd") : null;
        try {
            if (lock != null)
                lock.acquire();
            // One JmDNS instance serves all three queries and is closed by try-with-resources
            // afterwards.
            try (JmDNS jmdns = JmDNS.create()) {
                for (String type : SERVICE_TYPES) {
                    for (ServiceInfo info : jmdns.list(type, TIMEOUT_MS)) {
                        for (Inet4Address address : info.getInet4Addresses()) {
                            // A service with several IPv4 addresses yields one row per address,
                            // and a service with no IPv4 address yields none.
                            addPrinter(info.getName(), address.getHostAddress(), info.getPort());
                        }
                    }
                }
            }
        } catch (IOException e) {
            ExceptionHandler.handleException(e);
        } finally {
            // isHeld is checked because releasing a lock that is not held throws.
            if (lock != null && lock.isHeld())
                lock.release();
        }
        // Posted after every addPrinter post from this thread, so the UI queue runs it only once
        // all found printers are in _printerIps.
        runOnUiThread(() -> {
            if (_printerIps.isEmpty())
                showToast(MSG_NOT_FOUND);
        });
    }

    private void addPrinter(String name, String ip, int port)
    {
        // WifiConnection connects to "host:port"; the settings keep it in the printer's address box.
        String address = ip + ":" + port;
        // Duplicates are dropped by address: one ip:port seen under two service types gives one
        // row, while different ports give separate rows.
        runOnUiThread(() -> {
            if (!_printerIps.contains(address)) {
                _printerIps.add(address);
                _adapter.add(name + "\n" + address);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        _executorService.shutdownNow();
        super.onDestroy();
    }
}
