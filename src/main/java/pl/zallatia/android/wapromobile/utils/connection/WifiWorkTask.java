package pl.zallatia.android.wapromobile.utils.connection;

/**
 * Work run once ExecWifiTurnOnTask or ExecWifiNetworkConnectionTask has finished waiting for Wi-Fi.
 */
public interface WifiWorkTask
{
    void doAfter();
}
