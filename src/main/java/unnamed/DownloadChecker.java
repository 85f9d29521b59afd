/*
 * Reports offline when there is no active network or the active one is not connected, asking the
 * connectivity service on each call.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a download can reach the network.
 */
public class DownloadChecker {

    public boolean isOffline(Context context)
    {
        NetworkInfo network=((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network==null || !network.isConnected();
    }
}
