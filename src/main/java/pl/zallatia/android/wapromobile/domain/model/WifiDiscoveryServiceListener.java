/*
 * Turns jmDNS service announcements into WifiDevice objects. When a service is added, it asks
 * jmDNS to resolve that service. The resolved event then builds a WifiDevice from the first host
 * address, the port and the TXT properties, and passes it to the ServiceResolvedListener. Removals
 * are ignored.
 */
package pl.zallatia.android.wapromobile.domain.model;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class WifiDiscoveryServiceListener implements ServiceListener
{

    public interface ServiceResolvedListener
    {
        void onResolved(WifiDevice device);
    }

    private final ServiceResolvedListener mDeviceFound;

    public WifiDiscoveryServiceListener(ServiceResolvedListener serviceResolvedListener)
    {
        super();
        this.mDeviceFound = serviceResolvedListener;
    }

    @Override
    public void serviceAdded(final ServiceEvent event)
    {
        // The last argument is a 1 ms timeout, so the call returns almost at once; the resolved
        // details arrive later through serviceResolved.
        event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1L);
    }

    @Override
    public void serviceResolved(final ServiceEvent event)
    {
        if (event != null && mDeviceFound != null)
        {
            ServiceInfo si = event.getInfo();
            if (si != null)
            {
                String address = null;
                String[] addresses = si.getHostAddresses();
                if (addresses != null && addresses.length > 0)
                    address = addresses[0];
                // A service without any host address is dropped and never reaches the listener.
                if (address != null && address.length() > 0)
                {
                    // The TXT property "ty" supplies the display name when present; otherwise the
                    // service instance name is used.
                    String deviceName = si.getPropertyString("ty") != null ? si.getPropertyString("ty") : si.getName();
                    String note = si.getPropertyString("note") != null && si.getPropertyString("note").length() > 0 ? si.getPropertyString("note") : "";
                    int port = si.getPort();
                    // Strips the mDNS domain, so "printer.local." becomes "printer". The value is
                    // null when the service reports no server.
                    String server = si.getServer() != null ? si.getServer().replace(".local.", "") : null;
                    WifiDevice device = new WifiDevice(deviceName, address, port, note);
                    device.setServer(server);
                    mDeviceFound.onResolved(device);
                }
            }
        }
    }

    @Override
    public void serviceRemoved(final ServiceEvent event)
    {
    }
}
