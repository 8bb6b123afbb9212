/*
 * Stores up to three download slots and some numeric counters in one SharedPreferences file. Slot
 * i is kept under key "url"+i as six fields joined by ",,," in the order url, enabled, title,
 * path, paused, fileName. A separate "url"+i+"fileroot" key holds that slot's root. The readers
 * scan slots 0 to 2 and skip any slot whose main value is empty. Every write uses commit, so it
 * completes before the method returns.
 */
package com.evrorex.mynewstand.download;

import android.content.Context;
import android.content.SharedPreferences;

import download.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadPrefs {

	/* Preferences */
	public static SharedPreferences getPrefs(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		return context.getSharedPreferences("com.yyxu.download", 0);
	}

	/**
	 * Read, add, then write: a missing key counts as 0, so adding 5 to an absent key stores 5.
	 */
	public static void incrementLong(Context context, String key, long val) {
		putLong(context, key, getLong(context, key) + val);
	}

	public static void putLong(Context context, String key, long val) {
		SharedPreferences p = getPrefs(context);
		if (p == null)
			return;
		SharedPreferences.Editor e = p.edit();
		e.putLong(key, val);
		e.commit();
	}

	public static long getLong(Context context, String key) {
		SharedPreferences p = getPrefs(context);
		if (p == null)
			return 0;
		return p.getLong(key, 0);
	}

	public static void putString(Context context, String key, String val) {
		SharedPreferences p = getPrefs(context);
		if (p == null)
			return;
		SharedPreferences.Editor e = p.edit();
		e.putString(key, val);
		e.commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences p = getPrefs(context);
		if (p == null)
			return "";
		return p.getString(key, "");
	}

	public static void saveUrl(final Context context,
			final int downloadNumber, final String fileUrl,final String fileRoot,final boolean enabled,
			final String fileTitle, final String filePath,final boolean paused,final String fileName) {
		String mFileTitle = fileTitle;
		// fileTitle must be non-null; an empty title is stored as "empty" so that the title field
		// is never blank.
		if (mFileTitle.equalsIgnoreCase("")) {
			mFileTitle = "empty";
		}	
		// No field may contain ",,," because that sequence splits the stored value when it is
		// read; e.g. slot 1 with url u, enabled true, title t, path p, paused false and fileName f
		// stores "u,,,true,,,t,,,p,,,false,,,f" under "url1".
		putString(context, "url" + downloadNumber, fileUrl + ",,," + enabled + ",,," + mFileTitle + ",,," + filePath + ",,," + paused + ",,," + fileName);
		putString(context, "url" + downloadNumber + "fileroot", fileRoot);
	}

	public static void removeUrl(final Context context, final int downloadNumber){	
		// The main key is set to an empty string rather than removed; both readers treat an empty
		// value as a free slot.
		putString(context, "url" + downloadNumber , "");
		SharedPreferences p = getPrefs(context);
		if (p == null)
			return;
		SharedPreferences.Editor e = p.edit();
		e.remove("url" + downloadNumber + "fileroot");
		e.commit();
		
	}
	
	public static String getUrl(final Context context, final int downloadNumber)	{
		return getString(context, "url" + downloadNumber);
	}
	
	public static List<String> getFileRoots(final Context context) {
		List<String> mFileRoots = new ArrayList<String>();
		// Only slots 0, 1 and 2 are checked, and a root is returned only for a slot whose main
		// value is non-empty.
		for (int i = 0; i < 3; i++) {
			if (!StringUtils.isNullOrEmpty(getUrl(context, i))) {
				mFileRoots.add(getString(context, "url" + i + "fileroot"));
			}
		}
		return mFileRoots;
	}
	
	public static List<DownloadEntry> getDownloadEntries(final Context context) {
		List<DownloadEntry> mDownloadEntries = new ArrayList<DownloadEntry>();
		for (int i = 0; i < 3; i++) {
			if (!StringUtils.isNullOrEmpty(getUrl(context, i))) {
				// A negative limit keeps trailing empty strings, so an empty fileName still
				// yields six parts.
				String[] content = getString(context, "url" + i).split(",,,", -1);
				// The indexes here must follow the join order used in saveUrl; the booleans are
				// parsed with Boolean.parseBoolean, so any text other than "true" reads as false.
				DownloadEntry entry = new DownloadEntry(content[0],
						Boolean.parseBoolean(content[1]), content[2],
						content[3], Boolean.parseBoolean(content[4]),
						content[5]);
				mDownloadEntries.add(entry);
			}
		}
		return mDownloadEntries;
	}

	public static void remove(final Context context, final String pref_name) {
		SharedPreferences p = getPrefs(context);
		if (p == null)
			return;
		SharedPreferences.Editor e = p.edit();
		e.remove(pref_name);
		e.commit();
	}

	/**
	 * Plain mutable holder for one parsed slot, built only by getDownloadEntries.
	 */
	public static class DownloadEntry {
		public String url;
		public String title;
		public String path;
		public boolean enabled;
		public boolean paused;
		public String fileName;
		
		public DownloadEntry(String url, boolean enabled, String title,
				String path, boolean paused, String fileName) {
			super();
			this.url = url;
			this.enabled = enabled;
			this.title = title;
			this.path = path;
			this.paused = paused;
			this.fileName = fileName;
			
		}
	}
}
