/*
 * Signs the user in with Facebook, then hands the profile and stored device and preference values
 * to CreateUserTask. The Facebook result comes back through onActivityResult to the callback
 * registered in onCreate. That callback fetches the profile and calls registerUser, first asking
 * for an e-mail in a dialog if Facebook returned none. When a user comes back, registerUser saves
 * the new ids locally and calls loadFacebookFriends, which passes the friend list to
 * FacebookFriendFollower, shows the groups fragment, calls registerDevice and closes the screen.
 * registerDevice can lead to syncUser, whose task reports back through onSyncFinished; dbHelper,
 * progressDialog and the cached userDetails are shared by every step.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.evrorex.mynewstand.models.ChangeDevice;
import com.evrorex.mynewstand.models.User;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserFollow;
import com.evrorex.mynewstand.task.BackgroundSyncTask;
import com.evrorex.mynewstand.task.GetSingleIssuePurchase;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.yctbooks.R;

import app.issues.FollowingGroupsFragment;

import app.tasks.CreateUserTask;
import app.tasks.DeviceChangeTask;
import app.tasks.FacebookFriendFollower;

import storage.DatabaseHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sync task's callback, so syncUser can pass this activity to BackgroundSyncTask
 * and get onSyncFinished when the sync completes.
 */
public class FollowingLoginActivity extends FragmentActivity implements BackgroundSyncTask.TaskCallback {
	private DatabaseHelper dbHelper;
	private RelativeLayout fbLayout;
	private LinearLayout facebookLogins;
	private LoginManager loginManager;
	private LoadingDialog progressDialog;
	private CallbackManager callbackManager;
	/**
	 * Cached local user row. It decides between the existing-account and new-account paths, and is
	 * re-read from dbHelper before most of the later steps that use it.
	 */
	private UserDetails userDetails;
	/**
	 * Set only after the friend list has been processed; a new fragment replaces the previous one
	 * each time.
	 */
	private FollowingGroupsFragment followManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.following_facebook);
		// Keeps a tap outside the window from closing the screen while a login or registration is
		// in flight.
		setFinishOnTouchOutside(false);
		progressDialog = new LoadingDialog(FollowingLoginActivity.this);

		dbHelper = new DatabaseHelper(getApplicationContext());
		// Each later database step repeats this open check, because the helper may have been
		// closed between the asynchronous callbacks.
		if (!dbHelper.getDatabase().isOpen()) {
			dbHelper.open();
		}
		loginManager = LoginManager.getInstance();

		// First snapshot of the user row; the login callback reads its user id to choose between
		// the existing-account and new-account paths.
		userDetails = dbHelper.getUserDetails();

		/*
		 * Facebook
		 */
		FacebookSdk.sdkInitialize(getApplicationContext());
		// Must exist before registerCallback below and before onActivityResult forwards results
		// into it.
		callbackManager = CallbackManager.Factory.create();

		LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);

		fbLayout = (RelativeLayout) findViewById(R.id.fblayout);
		facebookLogins = (LinearLayout) findViewById(R.id.facebooklogins);

		// These permissions apply to the LoginButton widget only; taps on fbLayout go through
		// loginWithFacebook and its own permission list.
		loginButton.setReadPermissions(Arrays.asList("public_profile", "email",
				"user_birthday", "user_friends"));

		fbLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithFacebook();
			}
		});

		// The callback is registered on the shared LoginManager, so it receives the result of the
		// login started by loginWithFacebook once onActivityResult forwards it.
		loginManager.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						handleLoginResult(loginResult);
					}

					private void handleLoginResult(LoginResult loginResult) {
						// Asks the Graph API for the signed-in user's profile; the fields it
						// returns are the ones set in the parameters further down.
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
															GraphResponse response) {
										Log.v("LoginActivity",
												response.toString());
										// The progress dialog stays up through registration and
										// sync. onSyncFinished dismisses it, or the screen does
										// as it closes.
										if (progressDialog != null && !progressDialog.isShowing()) {
											progressDialog.show();
										}
										facebookLogins
												.setVisibility(View.INVISIBLE);
										try {
											// Any field missing from the response becomes an empty
											// string, so a profile without an e-mail falls through
											// to the e-mail dialog below.
											String email = object
													.has("email") ? object
													.getString("email") : "";
											String birthday = object
													.has("birthday") ? object
													.getString("birthday") : "";
											String name = object
													.has("name") ? object
													.getString("name") : "";
											String gender = object
													.has("gender") ? object
													.getString("gender") : "";
											String fbId = object
													.has("id") ? object
													.getString("id") : "";
											// The picture address is built from the id alone, with
											// no extra request; an empty id still produces an
											// address.
											String pictureUrl = "https://graph.facebook.com/"
													+ fbId
													+ "/picture?type=large";

											if (email.length() < 1) {
												// Facebook gave no e-mail, so ask the user for one
												showEmailDialog(fbId, name,
														email, birthday,
														gender, pictureUrl);
											} else {

												// A stored user id marks an existing account: the
												// stored uuid is reused and the stored e-mail
												// replaces the Facebook one, with isFbUser "0".
												if (userDetails.getUserID() != null
														&& !userDetails
														.getUserID().equals(
																"")) {
													String uuID = userDetails
															.getUuID();
													email = userDetails
															.getUsrEmail();

													if (!dbHelper
															.getDatabase()
															.isOpen()) {
														dbHelper.open();
													}

													// Re-reads the row so the country code reflects the
													// database at this moment, not the snapshot taken in
													// onCreate.
													userDetails = dbHelper
															.getUserDetails();

													String countryCode = "";

													if (userDetails != null) {
														countryCode = userDetails.getCountry_Code();
													}

													// Each of these falls back to an empty string when
													// the preference was never set.
													String regId = PrefsManager
															.getInstance(FollowingLoginActivity.this)
															.getStringWithDefault("reg_id", "");

													String cLangId = PrefsManager.getInstance(FollowingLoginActivity.this).getStringWithDefault(
															"community_lang_selected", "");

													String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
															Settings.Secure.ANDROID_ID);

													registerUser(uuID, fbId, name, email, birthday, gender, pictureUrl,
															"0", countryCode, regId, cLangId, android_id);
												} else {

													if (!dbHelper
															.getDatabase()
															.isOpen()) {
														dbHelper.open();
													}

													userDetails = dbHelper
															.getUserDetails();

													String countryCode = "";

													if (userDetails != null) {
														countryCode = userDetails.getCountry_Code();
													}

													String regId = PrefsManager
															.getInstance(FollowingLoginActivity.this)
															.getStringWithDefault("reg_id", "");

													String cLangId = PrefsManager.getInstance(FollowingLoginActivity.this).getStringWithDefault(
															"community_lang_selected", "");

													String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
															Settings.Secure.ANDROID_ID);

													// New account: no uuid is sent and isFbUser is "1".
													registerUser("", fbId, name, email, birthday, gender, pictureUrl,
															"1", countryCode, regId, cLangId, android_id);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
						Bundle parameters = new Bundle();
						// Limits the profile request to these five fields, which are exactly the
						// ones parsed above.
						parameters.putString("fields",
								"id,name,email,gender,birthday"
						);
						request.setParameters(parameters);
						request.executeAsync();
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException e) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the login result would never reach the callback registered in
		// onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// If no fbId was saved, the Facebook session is closed before leaving, so a half-finished
		// login is not left signed in.
		String fbId = PrefsManager.getInstance(FollowingLoginActivity.this)
				.getStringOrEmpty("fbId");
		if (fbId == null || fbId.length() < 1) {
			LoginManager.getInstance().logOut();
		}

		finish();
	}


	/**
	 * The permission list here is a single string holding all three names, unlike the separate
	 * names set on the LoginButton.
	 */
	public void loginWithFacebook() {
		LoginManager.getInstance()
				.logInWithReadPermissions(this,
						Arrays.asList("public_profile, email, user_friends")
				);
	}

	/**
	 * Shown only when Facebook returned no e-mail. The progress dialog is already up, and the
	 * login options are already hidden.
	 */
	private void showEmailDialog(final String fbId, String name, String email,
								 final String birthday, final String gender, final String pictureUrl) {
		final Dialog alertDialog = new Dialog(FollowingLoginActivity.this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.email_dialog);
		alertDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		alertDialog.getWindow().setBackgroundDrawable(colorDrawable);
		alertDialog.setCanceledOnTouchOutside(false);

		final EditText emailEdit = (EditText) alertDialog
				.findViewById(R.id.edit_email);

		Button cancel = (Button) alertDialog
				.findViewById(R.id.btn_cancel);

		// Cancelling undoes what the Graph callback did before the dialog opened: it hides the
		// progress dialog and shows the login options again.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				facebookLogins.setVisibility(View.VISIBLE);
			}
		});

		final Button ok = (Button) alertDialog
				.findViewById(R.id.mBtnOk);

		TextView text = (TextView) alertDialog.findViewById(R.id.txtTitle);
		// Html.fromHtml renders the user's name in a coloured span ahead of the localised prompt
		// text.
		text.setText(Html.fromHtml("Hi <font " + "color='#33b5e5'>" + name + "</font> " + getString(R.string.fb_dialog_text)));

		alertDialog.show();

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = emailEdit.getText().toString();

				// Only an empty field is rejected; any other text is sent as the e-mail, and the
				// dialog stays open until then.
				if (email.equals("")) {
					Toast.makeText(FollowingLoginActivity.this, "Empty email id", Toast.LENGTH_LONG).show();
				} else {
					// Taken from the cached row before the refresh below, so the uuid sent comes
					// from the earlier snapshot.
					String uuID = userDetails.getUuID();

					// Storing fbId here means onBackPressed no longer logs out of Facebook, even
					// if registration has not finished yet.
					PrefsManager.getInstance(FollowingLoginActivity.this).putString("fbId", fbId);

					if (!dbHelper.getDatabase().isOpen()) {
						dbHelper.open();
					}

					userDetails = dbHelper.getUserDetails();

					String countryCode = "";

					if (userDetails != null) {
						countryCode = userDetails.getCountry_Code();
					}

					String regId = PrefsManager.getInstance(FollowingLoginActivity.this).getStringWithDefault("reg_id", "");

					String cLangId = PrefsManager.getInstance(FollowingLoginActivity.this).getStringWithDefault(
							"community_lang_selected", "");

					String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);

					// Unlike the main login path, both branches send the stored uuid; only the
					// isFbUser flag differs.
					if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
						registerUser(uuID, fbId, name, email, birthday, gender, pictureUrl, "0",
								countryCode, regId, cLangId, android_id);

					} else {
						registerUser(uuID, fbId, name, email, birthday, gender, pictureUrl, "1",
								countryCode, regId, cLangId, android_id);
					}
					alertDialog.cancel();
				}
			}
		});
	}

	/**
	 * Fetches the user's friend list with the current access token. Every outcome ends in
	 * dismissProgressAndFinish: an empty response, a JSON error, or the follower result.
	 */
	private void loadFacebookFriends() {
		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/friends",
				null,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						try {
							JSONObject responseObject = response.getJSONObject();
							// A failed request can leave the response without a JSON body; the
							// screen then closes without following anyone.
							if (responseObject == null) {
								FollowingLoginActivity.this.dismissProgressAndFinish();
								return;
							}
							JSONArray jsonArray = responseObject.getJSONArray("data");

							userDetails = dbHelper.getUserDetails();
							// Only a real uuid is sent. For example, a stored "0" or empty uuid
							// becomes "", and "ab12" is passed as is.
							String uuID = userDetails != null && userDetails.getUuID() != null
									&& !userDetails.getUuID().isEmpty() && !userDetails.getUuID().equalsIgnoreCase("0") ? userDetails.getUuID() : "";

							// The follower gets the friends array as JSON text; its result arrives
							// in onFollowed.
							new FacebookFriendFollower(jsonArray.toString(), uuID) {
								@Override
								public void onFollowed(UserFollow follow) {
									if (follow != null) {
										registerDevice();
										// Stored in seconds: for example, 1234567 ms divided by
										// 1000 gives 1234.
										long now = System.currentTimeMillis() / 1000;
										PrefsManager.getInstance(FollowingLoginActivity.this).putLong("fbsynctime", now);
										// The groups are shown, for the signed-in user, in the screen's own container.
										followManager = new FollowingGroupsFragment();
										Bundle args = new Bundle();
										args.putString("userId", uuID);
										followManager.setArguments(args);
										// commitNow attaches the fragment at once, so
										// refreshIfChanged runs on a fragment that is already
										// added.
										getSupportFragmentManager().beginTransaction()
												.replace(R.id.following_groups_container, followManager).commitNow();
										followManager.refreshIfChanged();
									}
									// Runs whether or not the follow succeeded, so the screen
									// closes right after the fragment is shown.
									FollowingLoginActivity.this.dismissProgressAndFinish();
								}
							};
						} catch (JSONException e) {
							e.printStackTrace();
							FollowingLoginActivity.this.dismissProgressAndFinish();
						}
					}
				}
		);
		request.executeAsync();
	}

	/**
	 * The single exit used after registration and friend loading; it dismisses the progress dialog
	 * only if it is still visible.
	 */
	private void dismissProgressAndFinish() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void registerDevice() {
		String rId = PrefsManager.getInstance(
				FollowingLoginActivity.this).getStringOrEmpty(
				"reg_id");
		String android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// The null check is on the user id, but the value sent is the uuid; with no user row, an
		// empty id is sent.
		String userId = userDetails != null && userDetails.getUserID() != null ? userDetails.getUuID() : "";

		new DeviceChangeTask(rId, android_id, userId) {
			@Override
			public void onDeviceChanged(ChangeDevice changeDevice) {
				// A null result means the device change failed; in that case no sync starts.
				if (changeDevice != null) {
					syncUser(true);
				}
			}
		};
	}

	/**
	 * Reads a fresh row and does nothing while no user id is stored. With a user id, it starts the
	 * bookmark sync when restoring, or else the clippings sync.
	 */
	public void syncUser(boolean isRestore) {
		UserDetails userDetails = dbHelper.getUserDetails();
		String userId = userDetails.getUserID();
		String uuId = userDetails.getUuID();

		if (userId != null && !userId.equalsIgnoreCase("")) {
			BackgroundSyncTask mTaskCreateS = new BackgroundSyncTask();
			mTaskCreateS.setupWithSync(this, null, dbHelper, userId, uuId, "", null);
			if (isRestore) {
				mTaskCreateS.startBookmarkSync(PrefsManager.getInstance(this).getUserToken(FollowingLoginActivity.this));
			} else {
				mTaskCreateS.startClippingsSync(PrefsManager.getInstance(this).getUserToken(FollowingLoginActivity.this));
			}
		}
	}

	@Override
	public void onSyncFinished() {
		try {
			Intent intent = new Intent(FollowingLoginActivity.this, GetSingleIssuePurchase.class);
			startService(intent);

			PrefsManager.getInstance(FollowingLoginActivity.this).setFlagValue("login_logout", true);
			PrefsManager.getInstance(FollowingLoginActivity.this).setFlagValue("myinterest_changed", true);


			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The last four parameters come from local storage, not from Facebook. A non-null user carries
	 * on to the friend list; a null one logs out of Facebook, clears fbId and closes the screen.
	 */
	public void registerUser(String uuId, final String fbId, final String firstName, final String email,
							 final String birthday, final String gender, final String imageUrl, final String isFbUser,
							 String countryCode, String regId, String clangId, String androidId) {
		new CreateUserTask(uuId, fbId, firstName, email, birthday, gender, imageUrl, isFbUser, countryCode, regId, clangId, androidId) {
			@Override
			public void onUserCreated(User user) {
				if (user != null) {
					// The local row is written only when it has no uuid yet, so an existing
					// account keeps its stored ids and profile.
					if (userDetails.getUuID() == null || userDetails.getUuID().equals("")) {

						ContentValues cv = new ContentValues();
						cv.put("uuid", user.getUuid());
						cv.put("user_id", user.getUserId());
						cv.put("is_publisher", "0");
						cv.put("lib_usr_id", "0");
						cv.put("is_fb_usr", isFbUser);
						cv.put("usr_f_name", "" + firstName);
						cv.put("usr_email", "" + email);
						cv.put("usr_img", "" + imageUrl);
						cv.put("is_new_user", "0");
						// Gender and year come from CommonUtils, not from the Facebook values
						// passed in. A null value is stored as the text "null", because it is
						// appended to "".
						cv.put("gender", "" + CommonUtils.gender);
						cv.put("year", "" + CommonUtils.year);
						cv.put("fb_graph_id", "" + fbId);
						dbHelper.updateUserDetails(cv);
					}
					PrefsManager.getInstance(FollowingLoginActivity.this).putString("fbId", fbId);

					// These flags are left set for other screens to act on after this login.
					PrefsManager.getInstance(FollowingLoginActivity.this).setFlag("topuser", true);
					PrefsManager.getInstance(FollowingLoginActivity.this).setFlag("fbfriends", true);
					PrefsManager.getInstance(FollowingLoginActivity.this).setFlag("communitychange", true);

					loadFacebookFriends();
				} else {
					LoginManager.getInstance().logOut();
					PrefsManager.getInstance(FollowingLoginActivity.this).putString("fbId", "");
					FollowingLoginActivity.this.dismissProgressAndFinish();
				}
			}
		};
	}

}
