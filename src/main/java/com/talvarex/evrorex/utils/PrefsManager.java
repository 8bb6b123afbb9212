/*
 * Reads and writes the app's default SharedPreferences: fixed keys for flags, counters, history
 * strings and "lud" values, plus generic getters and setters by key. The constructor fetches the
 * preferences from the application context and opens one editor that every setter reuses, each
 * setter committing at once. getInstance hands out a lazily created shared instance, while the
 * public constructor makes independent ones over the same file. getUserToken alone reads a
 * separate preferences file through the context passed to it.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PrefsManager {

	// Shared Preferences
	private SharedPreferences preferences;
	/**
	 * Opened once in the constructor and kept; every setter adds its change to it and calls
	 * commit, which writes synchronously before returning.
	 */
	private SharedPreferences.Editor editor;
	private static PrefsManager instance;

	public static String locationPermissionKey = "location_permission";

	/** Key of the flag that lets getConnectedWifiSsid read the SSID above API 26. */
	public static final String WIFI_SSID_ACCESS = "wifi_ssid_access";


	/**
	 * A null context leaves preferences and editor null, so every later getter or setter on this
	 * instance throws NullPointerException.
	 */
	public PrefsManager(Context context) {

		if (context != null) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(context.getApplicationContext());
			editor = preferences.edit();
		}
	}

	/**
	 * The first call creates the instance from its context; later calls return that instance and
	 * ignore the context argument.
	 */
	public static PrefsManager getInstance(Context context){
		if(instance == null)
			instance = new PrefsManager(context);
		
		return instance;
	}

	public void setFailedPurchase(String value){
		editor.putString("failed_purchase", value);
		editor.commit();
	}

	/** The purchase data whose verification failed (setFailedPurchase), to be sent again; "" if none. */
	public String getPendingPurchase(Context context) {
		return preferences.getString("failed_purchase", "");
	}

	/** Keeps the last signed-in email and its password, for the login form to fill in again. */
	public void saveCredentials(String email, String password) {
		editor.putString("saved_email", email);
		editor.putString("saved_password", password);
		editor.commit();
	}

	/** The saved password when email is the saved email, else "". */
	public String getSavedPassword(String email) {
		// The password is returned only when email equals the saved email; a null email throws
		// NullPointerException, and with no saved email only "" would match.
		return email.equals(preferences.getString("saved_email", "")) ? preferences.getString("saved_password", "") : "";
	}

	public boolean isRefreshRequired() {
		return preferences.getBoolean("refresh_required", false);
	}

	/**
	 * The Boolean parameter is unboxed by putBoolean, so passing null throws NullPointerException;
	 * the same holds for the other Boolean setters here.
	 */
	public void setRefreshRequired(Boolean value) {
		editor.putBoolean("refresh_required", value);
		editor.commit();
	}

	public void putBookmarksViewAll (boolean value){
		editor.putBoolean("bookmarks_viewall", value);
		editor.commit();
	}

	public boolean isBookmarksViewAll (){
		return preferences.getBoolean("bookmarks_viewall", false);
	}

	public Boolean getClipProfileRefresh()
	{
		return preferences.getBoolean("clip_profile_refresh", false);
	}

	public Boolean isLoginTClips()
	{
		return preferences.getBoolean("is_login_t_clips", false);
	}

	public void setLoginTClips(Boolean isLoggedIn)
	{
		editor.putBoolean("is_login_t_clips", isLoggedIn);
		editor.commit();
	}

	public Boolean isUserFollowed()
	{
		return preferences.getBoolean("is_user_followed", false);
	}

	public void setUserFollowed(Boolean isFollowed)
	{
		editor.putBoolean("is_user_followed", isFollowed);
		editor.commit();
	}




	/**
	 * Generic setters write under any caller-chosen key; SharedPreferences keeps one type per key,
	 * so reading a key back with a getter for another type throws ClassCastException.
	 */
	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void putBoolean(String key, Boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void putStringSet(String key, Set<String> values) {
		editor.putStringSet(key, values);
		editor.commit();
	}

	public void putLong(String key, Long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Removing a key makes the getters fall back to their defaults again, such as "0" for a lud
	 * key or 80 for the font size.
	 */
	public void removeKey(String key) {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * setFlag and setFlagValue store a boolean just as putBoolean does, but take a primitive so
	 * null cannot reach them.
	 */
	public void setFlag(String key, boolean Value) {
		editor.putBoolean(key, Value);
		editor.commit();
	}

	public void setFlagValue(String key, boolean Value) {
		editor.putBoolean(key, Value);
		editor.commit();
	}


	public void setClipProfileRefresh(Boolean isClipRefresh)
	{

		editor.putBoolean("clip_profile_refresh", isClipRefresh);
		editor.commit();
	}

	public void setActive(Boolean isActive)
	{

		editor.putBoolean("is_active", isActive);
		editor.commit();
	}

	public void setFirstTime(boolean value) {
		editor.putBoolean("first_time", value);
		editor.commit();
	}

	public void setAppCount(int value)
	{
		editor.putInt("app_count", value);
		editor.commit();
	}

	public void setArticleLud(String value){
		editor.putString("article_lud",value);
		editor.commit();
	}

	public void setBookmarkLud(String value){
		editor.putString("bookmark_lud",value);
		editor.commit();
	}

	public int getAppCount()
	{

		return preferences.getInt("app_count", 0);
	}

	public void setClipsLud(String value){
		editor.putString("clips_lud",value);
		editor.commit();
	}

	public String getArticleLud(){

		return preferences.getString("article_lud","0");
	}

	public void setFavLud(String value){
		editor.putString("fav_lud",value);
		editor.commit();
	}

	public String getBookmarkLud(){

		// Unlike the other lud getters, which return "0" when nothing is stored, the default here
		// is "1".
		return preferences.getString("bookmark_lud","1");
	}

	public void setFollowingLud(String value){
		editor.putString("following_lud",value);
		editor.commit();
	}

	/**
	 * Default true, so a key never written reads as set; getBooleanValue gives a false default
	 * instead.
	 */
	public boolean getBooleanDefaultTrue(String key) {
		return preferences.getBoolean(key, true);
	}


	public void setFontSize(int value)
	{
		editor.putInt("font_size", value);
		editor.commit();
	}

	public boolean getBooleanWithDefault(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void setGoldLud(String value){
		editor.putString("gold_lud",value);
		editor.commit();
	}

	public String getClipsLud(){

		return preferences.getString("clips_lud","0");
	}

	public void setFromLogin(boolean value) {
		editor.putBoolean("is_from_login", value);
		editor.commit();
	}

	public String getFavLud(){

		return preferences.getString("fav_lud","0");
	}

	public void setLoginResultCode(int resultCode) {
		editor.putInt("login_result_code", resultCode);
		editor.commit();
	}

	public String getFollowingLud(){

		return preferences.getString("following_lud","0");
	}

	public void setMagSubscriptionLud(String value){
		editor.putString("mag_subscription_lud",value);
		editor.commit();
	}

	public int getFontSize() {
		// With no stored value the font size is 80.
		return preferences.getInt("font_size", 80);
	}

	public void setMyInterestLud(String value){
		editor.putString("my_interest_lud",value);
		editor.commit();
	}

	public String getGoldLud(){

		return preferences.getString("gold_lud","0");
	}


	public void putStringValue(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void setRecentlyViewedHistory(String value) {
		editor.putString("recently_viewed_history", value);
		editor.commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}



	public void setSearchedHistory(String value) {
		editor.putString("searched_history", value);
		editor.commit();
	}

	public int getIntWithDefault(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}



	public void setSingleIssueLud(String value){
		editor.putString("singleissue_lud",value);
		editor.commit();
	}

	/**
	 * Returns -1 when the key is absent, letting callers tell a missing value from a stored 0.
	 */
	public int getIntOrMinusOne(String key) {
		return preferences.getInt(key, -1);
	}




	public Boolean isActive()
	{
		return preferences.getBoolean("is_active", false);
	}

	public boolean isFirstTime() {
		return preferences.getBoolean("first_time", false);
	}



	/**
	 * Absent keys read as 0; getRateUsTime likewise returns 0 until "rate_us_time" is stored.
	 */
	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}





	public String getMagSubscriptionLud(){

		return preferences.getString("mag_subscription_lud","0");
	}



	public String getMyInterestLud(){

		return preferences.getString("my_interest_lud","0");
	}



	public String getStringValue(String key) {
		return preferences.getString(key, "");
	}

	public boolean isRateDialogShown() {
		return preferences.getBoolean("rate_dialog", false);
	}

	public long getRateUsTime() {
		return preferences.getLong("rate_us_time", 0);
	}

	public String getRecentlyViewedHistory() {
		// History strings are stored whole under one key each and read back as "" when absent; any
		// list structure inside is left to the callers of setRecentlyViewedHistory and
		// setSearchedHistory.
		return preferences.getString("recently_viewed_history", "");
	}

	public String getSearchedHistory() {
		return preferences.getString("searched_history", "");
	}

	public Boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, false);
	}

	public String getSingleIssueLud(){

		return preferences.getString("singleissue_lud","0");
	}

	public String getUserToken(Context context)
	{

		// Reads "MGZ_TKN" from the private "usersync" file through the given context, not from the
		// default preferences this class otherwise uses; "" when absent.
		return context.getSharedPreferences("usersync", Context.MODE_PRIVATE).getString("MGZ_TKN", "");
	}



	/**
	 * Returns string value for the given key from SharedPreferences.
	 */
	public String getStringOrEmpty(String key) {
		// Same lookup as getString(key) and getStringValue: "" when the key is absent.
		return preferences.getString(key,"");
	}

	/** Same as getStringOrEmpty. */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	/** Same as getStringWithDefault. */
	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/**
	 * Returns string value for the given key from SharedPreferences.
	 */
	public String getStringWithDefault(String key,String defaultValue) {
		return preferences.getString(key,defaultValue);
	}

	/**
	 * Returns values(Set value) for the given key from SharedPreferences.
	 */
	public Set<String> getStringSet(String key,Set<String> defaultValue) {
		// The default set is returned as given when the key is absent, so a null default yields
		// null.
		return preferences.getStringSet(key,defaultValue);
	}


}
