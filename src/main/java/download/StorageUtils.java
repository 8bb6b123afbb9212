/*
 * Static helpers for external storage: the free-space lookup behind DownloadTask's space check,
 * mount-state tests and readable byte sizes.
 */
package download;

import android.os.Environment;
import android.os.StatFs;

import com.talvarex.evrorex.utils.CrashReporter;

import java.text.DecimalFormat;

public abstract class StorageUtils {

	/**
	 * Free bytes are available blocks times block size, widened to long before multiplying; a
	 * RuntimeException is logged and yields 0.
	 */
	public static long getAvailableSpace() {

		String sdcard = Environment.getExternalStorageDirectory().toString();
		long availSize;
		try {
			StatFs statFs = new StatFs(sdcard);
			availSize = ((long) statFs.getAvailableBlocks() * (long) statFs
					.getBlockSize());
		} catch (RuntimeException e) {
			CrashReporter.logException(e);
			availSize = 0;
		}
		return availSize;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean isExternalStorageReady() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static String formatSize(long val) {
		// Sizes of at least 1 MiB show up to two decimals, e.g. 1572864 gives "1.5MB"; smaller
		// ones show truncated KB (2047 gives "1KB") or bytes.
		if (val / (1024 * 1024) > 0) {
			return new DecimalFormat("#.##").format(((float) val/ (1024 * 1024))) + "MB";
		} else {
			long temp = val / 1024;
			if (temp > 0) {
				return temp + "KB";
			} else {
				return val + "B";
			}
		}
	}
}
