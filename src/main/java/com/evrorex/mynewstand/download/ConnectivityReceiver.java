/*
 * Responds to a broadcast by checking whether a Wi-Fi or mobile network is connected and, if so,
 * sending commands to the download service for each saved download slot. Entries come from
 * DownloadPrefs. For each entry the same intent is reused: its "type" and "url" extras are
 * overwritten, and startService is called first with type 3 and then with type 5. Any exception in
 * that loop is printed and reported through CrashReporter instead of escaping onReceive.
 */
package com.evrorex.mynewstand.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvarex.evrorex.utils.CrashReporter;

import java.util.List;

/**
 * Auto resume when network is back
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent download_service = new Intent("com.talvarex.evrorex.IDownloadService");
		// Limiting the intent to this app's package means only a service in this app can receive
		// the download commands.
		download_service.setPackage(context.getPackageName());
		List<DownloadPrefs.DownloadEntry> entries = DownloadPrefs.getDownloadEntries(context);
		boolean isConnected = isNetworkAvailable(context);
			if (isConnected) {
				try{
					if (entries.size() >= 0) {
						for (int i = 0; i < entries.size(); i++) {
							download_service.putExtra("type", 3);
							download_service.putExtra("url",
									entries.get(i).url);
							context.startService(download_service);

							download_service.putExtra("type", 5);
							download_service.putExtra("url", entries.get(i).url);
							context.startService(download_service);
						}
					}
				}catch(Exception exception){
					exception.printStackTrace();
					CrashReporter.logException(exception); 
				}

			}

	}

	/**
	 * Check whether net is available
	 */
	private boolean isNetworkAvailable(Context context) {
		
        ConnectivityManager connectivityManager = 
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        int wifiavailable = 0;
        int mobileavailable = 0;

        // Every reported network is scanned; the result is true as soon as any network named WIFI
        // or MOBILE (case-insensitive) is connected, and all other types are ignored.
        for (NetworkInfo networkInfo : info)
        {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") && networkInfo.isConnected()) {
                	wifiavailable = 1;
                }
                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnected()) {
                	mobileavailable = 1;
                }          
        }
        if(wifiavailable != 0 || mobileavailable != 0)
        {
        	return true;
        }
        return false;
	}
}
