/*
 * Static helpers that derive a file name from a URL and check whether any network is connected or
 * connecting; DownloadTask runs the check before and during each transfer.
 */
package download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public abstract class NetworkUtils {

	public static String fileNameFromUrl(String url) {
		int lastIndex = url.lastIndexOf((int)'?');
		String result;
		if (lastIndex > 1)
			result = url.substring(url.lastIndexOf((int) '/') + 1, lastIndex);
		 else
			result = url.substring(url.lastIndexOf((int) '/') + 1);
		 if (result == null || "".equals(result.trim()))
			 result = UUID.randomUUID() + ".apk";
		return result;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr == null) {
			return false;
		}
		NetworkInfo[] infos = conMgr.getAllNetworkInfo();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				// A network still connecting counts as available.
				if (infos[i].getState() == NetworkInfo.State.CONNECTED
						|| infos[i].getState() == NetworkInfo.State.CONNECTING) {
					return true;
				}
			}
		}
		return false;
	}
}
