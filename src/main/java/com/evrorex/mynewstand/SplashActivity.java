/*
 * Runs the startup sequence shown behind a splash layout, then opens HomeActivity. onCreate opens
 * the database and loads user details, starts the legacy-folder move, and on first launch reads
 * the install referrer in the background. onPostCreate then calls initStartup, which writes
 * default store values and starts StoreIdLoader; its onStoreResolved callback leads to
 * checkStorageAndUpdate. When online, that starts StartupSyncTask, whose onFinished either shows a
 * stored login message or goes on to setStorageAndContinue; offline, it goes straight to
 * setStorageAndContinue. Both paths reach proceedToHome, which opens home after a delay, and the
 * storageCheckStarted flag keeps the storage check to one run per activity instance.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.facebook.FacebookSdk;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.task.UpdateMagazineService;
import com.evrorex.yctbooks.R;

import java.io.File;
import java.util.Arrays;

import storage.DatabaseHelper;

import app.tasks.FileCopier;
import app.tasks.LogoutTask;
import app.tasks.MidFetchTask;
import app.tasks.RegistrationTask;
import app.tasks.StartupSyncTask;
import app.tasks.StoreIdLoader;

import org.json.JSONObject;

import app.reader.articles.ShortcutBuilderFactory;

public class SplashActivity extends Activity implements FileCopier.CopyProgressListener, StoreIdLoader.StoreListener, StartupSyncTask.SyncListener {

    private UserDetails userDetails;
    /**
     * Opened in initDbAndUser during onCreate, then passed to StoreIdLoader and StartupSyncTask
     * and written by saveDefaultStore, so it must exist before initStartup runs from onPostCreate.
     */
    private DatabaseHelper dbHelper;
    private ImageView splashLogo;
    private LinearLayout noInternetLayout;
    private Button retryButton;
    /**
     * Set to this activity in onCreate; onFinished and the referrer code read it, so both depend
     * on onCreate having run first.
     */
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Holds the permission-denied dialog builder between results: a first denial creates and shows
     * it, and the next denial finds it set, clears it and shows nothing.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Kept as a field so the connection listener can query it and end the connection after
     * handling a response.
     */
    private InstallReferrerClient referrerClient;
    /**
     * Set on the first call to checkStorageAndUpdate. Both the later-launch branch of initStartup
     * and onStoreResolved reach that method, and the flag makes the second call a no-op.
     */
    private boolean storageCheckStarted;

    /**
     * Compares the stored expiry, in seconds, with the current time in seconds, and starts
     * LogoutTask only when the saved referrer holds both markers and the expiry has passed.
     */
    private void checkSmartZoneValidity(){
        long smartZoneValidity=PrefsManager.getInstance(this).getLong("smartzone_valdity");
        String smartZoneValidityStr = String.valueOf(smartZoneValidity);
        long currentTime=System.currentTimeMillis()/1000;
        // Older values were stored in milliseconds
        if(smartZoneValidityStr.length()>12)
        {
            // A value with more than 12 digits is taken as milliseconds and rewritten in seconds,
            // e.g. 1234567890123 (13 digits) becomes 1234567890, so later launches skip this step.
            smartZoneValidity=smartZoneValidity/1000;
            PrefsManager.getInstance(this).putLong("smartzone_valdity",smartZoneValidity);
        }
        // Reads the raw referrer that fetchInstallReferrer saved in the "referral" preferences;
        // before any referrer is saved it is "", and the logout check does not match.
        String	referrerstring=getSharedPreferences("referral", 0).getString("referrer", "");
        if(referrerstring.contains("tcs") && referrerstring.contains("splogin")){
            if(currentTime > smartZoneValidity) {
                new LogoutTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void openHome() {
        // Runs from a delayed post in proceedToHome, so the activity may already be finishing.
        // After the first finish() this guard turns any later posted call into a no-op.
        if(isFinishing()) return;

        // Either value of mag_temp_selected leads to the same HomeActivity start with a fade
        // transition, followed by finish() so the splash is not left in the back stack.
        String tempTag = PrefsManager.getInstance(this).getStringOrEmpty("mag_temp_selected");
	    if(tempTag.length() == 0 ){
	    	Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
	    	startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    	finish();	
	    } else {
	    	Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
	    	startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    	finish();		
	    }
    }

    /**
     * Called from onPostCreate and again from the retry button, so every step must tolerate
     * running more than once.
     */
    private void initStartup() {
        String androidID = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        // Appending "" turns a null ID into the text "null" instead of storing null.
        PrefsManager.getInstance(this).putString("androidid",androidID+"");
		String userStorage= PrefsManager.getInstance(this).getStringWithDefault("user_storage", "");
		// Only a stored path not already containing ".Evrorex" is renamed; an empty or absent
		// value is left alone.
		if (userStorage!=null&&!userStorage.equals("")&&!userStorage.contains(".Evrorex")) {
			renameStorageFolder(userStorage);
		}
        // First launch means both flags are still at their default of true. That path needs a
        // network: offline, it only shows the retry layout and waits for the button.
        if (PrefsManager.getInstance(this).getBooleanDefaultTrue("APP_FIRST_TIME") && PrefsManager.getInstance(this).getBooleanDefaultTrue("APP_FIRST_TIME_V6")) {
            if(!CommonUtils.isMobileOrWifiConnected(this)){
                noInternetLayout.setVisibility(View.VISIBLE);
            } else {
                noInternetLayout.setVisibility(View.GONE);
                // Writes default user-detail values before starting the store lookup. The lookup's
                // onStoreResolved callback then continues into checkStorageAndUpdate.
                saveDefaultStore();
                startSync();
            }
        } else {
            // The "db" flag defaults to true, so the old database file is deleted once;
            // saveDefaultStore and deleteOldDatabase both clear the flag afterwards.
            if (PrefsManager.getInstance(this).getBooleanDefaultTrue("db")) {
                deleteOldDatabase();
            }
            // On later launches the storage check starts at once and is reached again through
            // startSync; storageCheckStarted absorbs the second call.
            checkStorageAndUpdate();
            saveDefaultStore();
            startSync();
        }
        try {
            // The version code is stored as a string; a lookup failure is only printed and does
            // not stop startup.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            PrefsManager.getInstance(this).putString("versioncode",versionCode+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, it queues the magazine update work and starts StartupSyncTask, whose callbacks
     * continue the flow. Offline, it skips both and continues straight to home.
     */
    private void checkStorageAndUpdate() {
        if(isFinishing() || storageCheckStarted) return;
        storageCheckStarted = true;
        if (CommonUtils.isMobileOrWifiConnected(this)) {
            UpdateMagazineService.enqueueUpdate(this, new Intent(this,UpdateMagazineService.class));
            startMigration();
        } else {
            setStorageAndContinue();
        }
    }

    private void setStorageAndContinue() {
        // Saves the application's current storage path as user_storage before moving on, so later
        // launches read the path in use now.
        PrefsManager.getInstance(this).putString("user_storage", ((EvrorexApp) getApplication()).getStoragePath());
        proceedToHome();
    }

    /**
     * The two tasks clear the same folder names under two roots: the external storage directory
     * and the application's root folder.
     */
    private void startBackgroundCleanup() {
        new CleanTempFoldersTask().execute();
        new DeleteTempFoldersTask(this).execute();
    }

    private void deleteOldDatabase() {
        // Drops the database named "evrorex.db" and clears the flag so this runs only once.
        this.deleteDatabase("evrorex.db");
        PrefsManager.getInstance(this).setFlag("db", false);
    }

    private void dismissProgress() {
        // Accepts a null or hidden dialog, so onDestroy and each callback can call it without
        // checks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showInsufficientSpaceDialog() {
        // The Ok button and the dismiss listener both call proceedToHome; any dismissal, including
        // back, therefore still continues to home.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Oops! You don't have sufficient free space on your to move all the magazines");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                proceedToHome();
            }
        });
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                proceedToHome();
            }
        });
    }

    private void startMigration() {
        StartupSyncTask syncTask = new StartupSyncTask();
        syncTask.init(this, dbHelper);
        // The thread-pool executor keeps this task from waiting behind tasks started with
        // execute(), such as MoveLegacyFolderTask, which share one serial executor.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ===== CopyProgressListener and SyncListener Callbacks =====

    @Override
    public void onCopyFinished() {
        if (!isFinishing()) {
            dismissProgress();
            // Reached when the copy ends without a new path; the user is told about the lack of
            // space and continues with the old storage.
            showInsufficientSpaceDialog();
        }
    }

    @Override
    public void onFileCopied(String newStoragePath) {
        if(!isFinishing()) {
            dismissProgress();
            // The new path is written to both preferences and the application object so that the
            // current and future sessions agree.
            PrefsManager.getInstance(this).putString("user_storage", newStoragePath);
            ((EvrorexApp) getApplicationContext()).setStoragePath(newStoragePath);
            proceedToHome();
        }
    }

    @Override
    public void onCopyProgress(String fileName, int percent) {
        if(!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("Moving files of " + fileName);
            progressDialog.setProgress(percent);
        }
    }

    @Override
    public void onProgress(String[] params) {
        // params[0] is the URL to download and params[1] picks bulk mode: ["u", "1"] (any case of
        // "1") sets bulk_download to true, and ["u", "0"] sets it to false.
        if(!isFinishing() && params != null && params.length > 0) {
            Intent mServiceIntent = new Intent(this, DownloadService.class);
            mServiceIntent.setAction("com.talvarex.evrorex.IDownloadService");
            mServiceIntent.putExtra("type", 4);
            mServiceIntent.putExtra("url", params[0]);
            if (params[1].equalsIgnoreCase("1")) {
                mServiceIntent.putExtra("bulk_download", true);
            } else {
                mServiceIntent.putExtra("bulk_download", false);
            }
            startService(mServiceIntent);
        }
    }

    @Override
    public void onFinished() {
        if (!isFinishing()){
            // The login title and message are stored in preferences, and the message dialog
            // appears only when both are non-empty.
            String messagestr= PrefsManager.getInstance(context).getStringWithDefault("splogin_message","");
            String titlestr= PrefsManager.getInstance(context).getStringWithDefault("splogin_title","");

            if(titlestr==null||titlestr.isEmpty()  || messagestr==null||messagestr.isEmpty()) {

                setStorageAndContinue();

            }else {
                showLoginMessage(titlestr, messagestr);
                // Both preferences are cleared after the dialog is shown, so the message appears
                // on one launch only; its Ok button continues through setStorageAndContinue.
                PrefsManager.getInstance(context).putString("splogin_message", "");
                PrefsManager.getInstance(context).putString("splogin_title", "");

            }
        }
    }

    // ===== StoreIdLoader Callback =====

    @Override
    public void onStoreResolved() {
        // StoreIdLoader callback; skipped if the activity is already closing, since the storage
        // check would start work for a finished screen.
        if (!isFinishing()) {
            checkStorageAndUpdate();
        }
    }

    // ===== Activity Lifecycle & Helper Methods =====

    public class MoveLegacyFolderTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the serial AsyncTask executor. Failures are printed and do not stop startup,
         * because the move is separate from the path that opens home.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Moves the old external .Evrorex folder into the current storage path. Home is
                // opened by the startup path (initStartup), not by this move.
                String oldStoragePath = CommonUtils.getExternalStoragePath(getApplicationContext()) + "/.Evrorex";
                String userStorageFolder = ((EvrorexApp) getApplication()).getStoragePath();
                File oldsource = new File(oldStoragePath);
                File storagePathDir = new File(userStorageFolder);
                // Nothing is moved when the old folder is absent, which is the usual case once it
                // has been moved before.
                if (oldsource.exists()) {
                    try {
                        moveFilesRecursive(oldsource, storagePathDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // Reads the install referrer once and stores the referral parameters it carries.
	private void fetchInstallReferrer(){
		// Runs on the background thread of InstallReferrerTask; the listener callbacks handle the
		// result.
		referrerClient = InstallReferrerClient.newBuilder(context).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				// Only response code 0, a successful connection, is handled; other codes leave the
				// stored referrer unchanged.
				switch (responseCode) {
					case 0:
						// Connection established
						String referrer = "";
						try{
							// If this call throws, referrer stays "" rather than null, so the
							// first-launch block below still runs and clears hasFirstTym.
							ReferrerDetails response = referrerClient.getInstallReferrer();
							referrer = response.getInstallReferrer();
                            response.getReferrerClickTimestampSeconds();
                            response.getInstallBeginTimestampSeconds();
						}catch (RemoteException e){
							e.printStackTrace();
						}
						if(referrer != null){
							// The hasFirstTym guard makes this block run once per install; the
							// flag is cleared at the end of the block.
							if(PrefsManager.getInstance(SplashActivity.this).getBooleanWithDefault("hasFirstTym",true)){
								SharedPreferences referrerPref = context.getSharedPreferences("referral",Context.MODE_PRIVATE);
								SharedPreferences.Editor referrerEditor = referrerPref.edit();
								// The raw referrer is saved before parsing; checkSmartZoneValidity
								// later matches markers in this stored text.
								referrerEditor.putString("referrer",referrer);
								referrerEditor.commit();
								// The referrer is read as "key=value" pairs joined by "&". For
								// "banner=top&age_rating=12", referrer_banner becomes "top", and
								// referrer_age_rating becomes "12" and is also written to
								// user_details. ageBlocked and ageLimit pairs are read only when
								// one of the three checked keys is also present.
								if(referrer.contains("banner") || referrer.contains("age_rating") || referrer.contains("isBlockGoldPopup")){
									Uri referrerUri = Uri.parse(referrer);
									String[] values = referrerUri.getPath().split("&");
									for(String value : values){
										// Pairs with no "=" or nothing after it are skipped, so
										// split("=")[1] below always has an element.
										if(value.split("=").length < 2) continue;
										if(value.startsWith("banner")){
											String banner = value.split("=")[1];
											referrerEditor.putString("referrer_banner",banner);
											referrerEditor.commit();
										} else if(value.startsWith("age_rating")){
											String rating = value.split("=")[1];
											referrerEditor.putString("referrer_age_rating",rating);
											referrerEditor.commit();
                                            // A separate helper is opened here, and the update is
                                            // made only when the user_details table exists, so a
                                            // missing table causes no write.
                                            DatabaseHelper helper = new DatabaseHelper(context);
                                            if (!helper.getDatabase().isOpen()) {
                                                helper.open();
                                            }
                                            ContentValues values1 = new ContentValues();
                                            values1.put("age_rating",rating);
                                            if(helper.hasTable("user_details",true)){
                                                helper.updateUserDetails(values1);
                                            }

										} else if(value.startsWith("ageBlocked")) {
                                            String block = value.split("=")[1];
                                            referrerEditor.putString("referrer_age_block",block);
                                            referrerEditor.commit();
                                            DatabaseHelper helper = new DatabaseHelper(context);
                                            if (!helper.getDatabase().isOpen()) {
                                                helper.open();
                                            }
                                            ContentValues values1 = new ContentValues();
                                            values1.put("age_block",block);
                                            if(helper.hasTable("user_details",true)){
                                                helper.updateUserDetails(values1);
                                            }
                                        }else if(value.startsWith("ageLimit")) {
                                            String limit = value.split("=")[1];
                                            referrerEditor.putString("referrer_age_limit",limit);
                                            referrerEditor.commit();
                                        }  else if(value.startsWith("isBlockGoldPopup")) {
                                            String block_gold = value.split("=")[1];
                                            referrerEditor.putString("referrer_block_gold_popup",block_gold);
                                            referrerEditor.commit();
                                        }

                                    }
								} else if(referrer.contains("af_sub1") && referrer.contains("mg_special_price")) {

									// This referrer type only sets a boolean flag and stores no
									// parameters.
									referrerEditor.putBoolean("referral",true);


									referrerEditor.commit();

								}else {
									// Otherwise the install flag is set once, when CommonUtils
									// reports the matching referral and the flag is still false.
									boolean vodafoneInstall = referrerPref.getBoolean("vodafoneInstall",false);
								if(CommonUtils.isVodafoneReferral(context)){
									if(!vodafoneInstall){
										try {
											String installMode = referrerPref.getString("referrer", "");
											JSONObject logParams = new JSONObject();
											logParams.put("InstallMode", installMode);
											referrerEditor.putBoolean("vodafoneInstall", true);
											referrerEditor.commit();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								}
								try{
									String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
								}catch (Exception e){
									e.printStackTrace();
								}
								// Cleared only after a referrer result is handled; a failed
								// connection leaves it true, so the next launch tries again.
								PrefsManager.getInstance(context).setFlag("hasFirstTym",false);
							}
						}
						// The connection is ended after the successful response is handled.
						referrerClient.endConnection();
						break;
				}
			}
			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Order matters: context is set before the referrer task uses it, and initDbAndUser opens
	 * dbHelper before onPostCreate calls initStartup. The views are looked up before the retry
	 * listener and the startup code use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		setContentView(R.layout.activity_splash);
		context = SplashActivity.this;
        new MoveLegacyFolderTask().execute();
		MidFetchTask	midtask=new 	MidFetchTask();
		midtask.setContext(this);
		midtask.execute();
        initDbAndUser();
		if(PrefsManager.getInstance(this).getBooleanWithDefault("hasFirstTym",true)){
			// The referrer lookup runs on a thread-pool thread and only while hasFirstTym is still
			// true; any exception goes to CrashReporter instead of stopping onCreate.
			class InstallReferrerTask extends AsyncTask<Void, Void, Void> {
				@Override
				protected Void doInBackground(Void... voids) {
					try {
						fetchInstallReferrer();
					} catch (Exception e) {
						CrashReporter.logException(e);
					}
					return null;
				}
			}
			new InstallReferrerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		splashLogo = (ImageView) findViewById(R.id.splash_vodafone_logo);
		noInternetLayout = (LinearLayout) findViewById(R.id.layout_try_internet_connection);
		retryButton = (Button) findViewById(R.id.try_internet_connection);

        // Retry re-checks the network and reruns the whole of initStartup only when a connection
        // is available.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isMobileOrWifiConnected(SplashActivity.this)){
                    noInternetLayout.setVisibility(View.VISIBLE);
                } else {
					noInternetLayout.setVisibility(View.GONE);
					initStartup();
                }
            }
        });

		// Dynamic shortcuts need API 25 (N_MR1) and are set only for the referral case that
		// CommonUtils reports.
		if (CommonUtils.isVodafoneReferral(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

			Intent myCollectionIntent = new Intent(this, HomeActivity.class);
			myCollectionIntent.putExtra("fragment", "mycollections");
			myCollectionIntent.setAction(Intent.ACTION_VIEW);
			ShortcutInfo myCollectionShortcut =
                    ShortcutBuilderFactory.createShortcutBuilder(this, "mycollection")
                            .setShortLabel("My Collections")
                            .setLongLabel("My Collections")
                            .setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_mycollection))
                            .setIntent(myCollectionIntent)
							.build();

			Intent searchshareintent = new Intent(this, HomeActivity.class);
			searchshareintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			searchshareintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			searchshareintent.setAction(Intent.ACTION_VIEW);
			ShortcutInfo searchShortcut =
                    ShortcutBuilderFactory.createShortcutBuilder(this, "search")
                            .setShortLabel("Search")
                            .setLongLabel("Search")
                            .setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_search))
                            .setIntent(searchshareintent)
							.build();

			PrefsManager	prefMgr=  PrefsManager.getInstance(this);
			// A "Last read" shortcut is added only when an issue ID was stored; its long label
			// shows the magazine name, e.g. "Last read (Name)".
			if(!prefMgr.getStringWithDefault("shortcut_issue_id","").isEmpty()) {

				String issueid = prefMgr.getStringOrEmpty("shortcut_issue_id");
				String magid = prefMgr.getStringOrEmpty("shortcut_mag_id");
				String magazineName = prefMgr.getStringOrEmpty("shortcut_mag_name");
				String issueName = prefMgr.getStringOrEmpty("shortcut_issue_name");
				String pno = prefMgr.getStringOrEmpty("shortcut_page_no");


				// The shortcut reopens IssueActivity at the stored magazine, issue and page,
				// passing them as string extras.
				Intent intent = new Intent(this, IssueActivity.class);
				intent.putExtra("magazine_id", magid);
				intent.putExtra("isPush", "1");
				intent.putExtra("issueId", issueid);
				intent.putExtra("pNo", pno);
				intent.setAction(Intent.ACTION_VIEW);
				ShortcutInfo currentissueShortcut =
                        ShortcutBuilderFactory.createShortcutBuilder(this, "pdf")
                                .setShortLabel("Last read")
                                .setLongLabel("Last read (" + magazineName + ")")
                                .setIcon(Icon.createWithResource(context, R.drawable.app_shortcut_mag))
                                .setIntent(intent).build();
				// setDynamicShortcuts replaces the whole list each launch, so a shortcut from an
				// earlier run is dropped when its data is gone.
				shortcutManager.setDynamicShortcuts(Arrays.asList(myCollectionShortcut, searchShortcut, currentissueShortcut));

			}else{
				shortcutManager.setDynamicShortcuts(Arrays.asList(myCollectionShortcut, searchShortcut));
			}
		}
        checkSmartZoneValidity();
	}

	/**
	 * Closes a showing progress dialog so it is not left attached to a destroyed window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        dismissProgress();
	}

	/**
	 * Runs after onCreate has finished, so the views, dbHelper and context that initStartup uses
	 * are already set.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
        initStartup();
	}

    /**
     * Sends the registration, starts the cleanup tasks and opens home after 2500 ms. It can be
     * reached more than once, for example from both handlers of the space dialog; each call posts
     * its own openHome, and the isFinishing check there stops every call after the first.
     */
    private void proceedToHome() {
        if (!isFinishing()) {
            new RegistrationTask(this,true).sendRegistration();
            startBackgroundCleanup();
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            };
            handler.postDelayed(runnable, 2500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the storage request. The first result is storage, which decides
        // whether startup continues; the second sets the stored location-permission flag.
        if (requestCode == 0) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setStorageAndContinue();
                if(grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    PrefsManager.getInstance(this).setFlag(PrefsManager.locationPermissionKey, true);
                }else {
                    PrefsManager.getInstance(this).setFlag(PrefsManager.locationPermissionKey, false);
                }
            } else {
                if (dialogBuilder == null) {
                    dialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    dialogBuilder.setTitle("Permission Required");
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setMessage("To use this app allow Storage permission");
                    dialogBuilder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The "package:" URI opens this app's own details page in system
                            // settings.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    dialogBuilder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Denying closes the splash, which ends startup without opening home.
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        dialogBuilder.show();
                    }
                } else {
                    // A second denial clears the builder and returns without a dialog, so the next
                    // denial shows it again.
                    dialogBuilder = null;
                    return;
                }
            }
        }
    }

    /**
     * Opens the database only if it is not already open, then loads the user details that the
     * tracking call reads.
     */
    public void initDbAndUser(){		
		dbHelper = new DatabaseHelper(this);
		if (!dbHelper.getDatabase().isOpen()) {
			dbHelper.open();
		}
		userDetails = dbHelper.getUserDetails();
        // The profile is tracked only when its ID preference is non-empty.
        if(!PrefsManager.getInstance(this).getStringWithDefault("clevertapID","").equals("")) {
            CommonUtils.trackUserProfile(this, userDetails.getUserID());
        }
    }
	
	/**
	 * Declared static so the background work holds no reference to the activity.
	 */
	private static class CleanTempFoldersTask extends AsyncTask<Void, Void, Void> {
		private String[] folders = {"/.EvrorexImages", "/.EvrorexShare", "/.ClippingImages"};

		/**
		 * Deletes depth-first: files and subfolders go before their parent, because File.delete
		 * does not remove a directory that still has entries. A missing path is ignored.
		 */
		private void deleteRecursive(File fileOrDirectory) {
			if (fileOrDirectory.exists()) {
				if (fileOrDirectory.isDirectory()) {
					String[] children = fileOrDirectory.list();
					if (children != null) {
						for (int i = 0; i < children.length; i++) {
							File childDir = new File(fileOrDirectory, children[i]);
							if (childDir.isDirectory()) {
								deleteRecursive(childDir);
							} else {
								childDir.delete();
							}
						}
					}
				}
				fileOrDirectory.delete();
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Each temp folder is cleared twice under the external .Evrorex root: once nested
			// inside .EvrorexShare and once at the top level.
			for (int i = 0; i < folders.length; i++) {
				// Folder names begin with "/", so "/.EvrorexImages" gives
				// ".../.Evrorex/.EvrorexShare//.EvrorexImages"; File normalizes the doubled slash.
				deleteRecursive(new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/.Evrorex/.EvrorexShare/" + folders[i]));
			}
			for (int i = 0; i < folders.length; i++) {
				deleteRecursive(new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/.Evrorex/" + folders[i]));
			}
			return null;
		}
	}

	/**
	 * Walks src, creating each destination directory as needed, and moves each file with
	 * File.renameTo. Source directories stay in place after their files are moved.
	 */
	private void moveFilesRecursive(File src, File dst){
		try {
			if(src.isDirectory()) {
				if (!dst.exists()) {
					dst.mkdirs();
				}
				String files[] = src.list();
				if(files != null) {
					for (String file : files) {
						File srcFile = new File(src, file);
						File destFile = new File(dst, file);
						moveFilesRecursive(srcFile, destFile);
					}
				}
			} else {
				// renameTo moves the file in one step without copying data, and returns false when
				// the move cannot be done in place, e.g. across file systems.
				src.renameTo(dst);
			}
		} catch (Exception e) {
			e.printStackTrace();
			proceedToHome();
		}
	}

    /**
     * Same cleanup as CleanTempFoldersTask, but rooted at the application's root folder instead of
     * the external storage directory.
     */
    public class DeleteTempFoldersTask extends AsyncTask<Void,Void,Void> {
        private Context context;
        private String[] folders = {"/.EvrorexImages", "/.EvrorexShare", "/.ClippingImages"};

        public DeleteTempFoldersTask(Context context) {
            this.context = context;
        }

        private void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    String[] children = fileOrDirectory.list();
                    if(children != null){
                        for (int i = 0; i < children.length; i++) {
                            File childDir = new File(fileOrDirectory, children[i]);
                            if (childDir.isDirectory()) {
                                deleteRecursive(childDir);
                            } else {
                                childDir.delete();
                            }
                        }
                    }
                }
                fileOrDirectory.delete();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cast to EvrorexApp and all deletions sit inside one try, so any failure is
            // printed and ends the task quietly.
            try {
                for (int i = 0; i < folders.length; i++) {
                    deleteRecursive(new java.io.File(((EvrorexApp)context.getApplicationContext()).getRootFolder()
                            + "/.EvrorexShare/" + folders[i]));
                }
                for (int i = 0; i < folders.length; i++) {
                    deleteRecursive(new java.io.File(((EvrorexApp)context.getApplicationContext()).getRootFolder() + folders[i]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void showLoginMessage(String title, String message) {

        // The Ok button continues through setStorageAndContinue; the dialog is shown only if the
        // activity is still open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setStorageAndContinue();
            }
        });
        if(!isFinishing()){
            AlertDialog alertDialog=builder.create();
            alertDialog.show();

        }
    }

    private void renameStorageFolder(String userStorage) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    // The folder is renamed to a sibling named ".Evrorex", e.g. "/a/b/Data"
                    // becomes "/a/b/.Evrorex".
                    File userStorageFile = new File(strings[0]);
                    String migrateLocation = userStorageFile.getParent();
                    File file = new File(migrateLocation,".Evrorex");
                    // A failed rename returns "", which onPostExecute treats as no change, so the
                    // stored path stays as it was.
                    if (!userStorageFile.renameTo(file)) return "";
                    return file.getAbsolutePath();
                }catch (Exception e){
                    e.printStackTrace();
                }
                    return "";
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                // A null or empty result leaves the preference and the application path unchanged.
                if(path != null && !path.isEmpty()) {
                    PrefsManager.getInstance(SplashActivity.this).putString("user_storage", path);
                    ((EvrorexApp) getApplicationContext()).setStoragePath(path);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userStorage);
    }

    /**
     * The age values come from the referrer preferences and fall back to "8" and "0" when absent.
     * The two update timestamps are the current time in milliseconds, as strings.
     */
    private void saveDefaultStore() {
        SharedPreferences referrerPref = getSharedPreferences("referral", Context.MODE_PRIVATE);
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("age_rating", referrerPref.getString("referrer_age_rating", "8"));
        defaultValues.put("age_block", referrerPref.getString("referrer_age_block", "0"));
        defaultValues.put("mag_lst_ad_dt", "1483747220");
        defaultValues.put("update_mag_banner_cat", System.currentTimeMillis() + "");
        defaultValues.put("update_magazines_for_category", System.currentTimeMillis() + "");
        defaultValues.put("store_id", "4");
        defaultValues.put("country_code", "US");
        PrefsManager.getInstance(this).putString("defaultStore", "US");
        dbHelper.updateUserDetails(defaultValues);
        // Clearing "db" here also stops a later launch from deleting the database.
        PrefsManager.getInstance(this).setFlag("db", false);
    }

    private void startSync() {
        // The loader receives this activity as its listener together with the shared helper, and
        // runs on the thread pool.
        StoreIdLoader storeLoader = new StoreIdLoader();
        storeLoader.setDependencies(this, dbHelper);
        storeLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
