package com.evrorex.mynewstand;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import app.adapters.IssueDetailsPagerAdapter;
import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import issues.PartnerGoldFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchasedMagazine;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.MProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import listeners.IssueListHost;
import storage.DatabaseHelper;
import tracking.EventTracker;

public class IssueActivity extends AppCompatActivity
		implements IssueListHost,
		GoldPaymentPresenter.PaymentCallback,
		PurchaseTracker.PurchaseResultListener,
		SingleIssuePurchase.SingleIssueListener,
		SubscriptionPurchase.SubscriptionListener,
		SubscriptionOffersDialog.SubscriptionPlanListener,
		SubscriptionDialogFragment.SubscriptionPlanListener,
		GoldPriceFragment.GoldPriceListener,
		PartnerGoldFragment.PartnerGoldListener,
		GoldPlanDialog.ISubscriptionPlanTapped,
		ForexPriceTask.PriceCallback,
		SubscriptionPaymentListener {
	private EventTracker purchaseTask;
	private String productId;
	private String paymentType;
	private Dialog loadingDialog;
	private boolean forceUpdate;
	private String magazineName;
	private ForexPrice forexPrice;
	private double[] prices;
	private String plan;
	private String priceTier;
	private MProgress progressView;
	private IssueDetailsPagerAdapter issuePagerAdapter;
	private DatabaseHelper magazineService;
	private String magazineId;
	private boolean isFavourite;
	private String issueName;
	private ArrayList issueList;
	private IntentFilter downloadFilter;
	private IssueDownloadReceiver downloadReceiver;
	private ArrayList downloadList;
	private String userEmail;
	private String countryCode;
	private String couponType;
	private boolean isGeoBlocked;

	/**
	 * A plain holder for an issue version and its two lists. The setters store the given lists by
	 * reference, so later changes by the caller show through the getters.
	 */
	class VersionDetails {
		private IssueVersion issueVersion;
		private ArrayList primaryList;
		private ArrayList secondaryList;

		public IssueVersion getIssueVersion() {
			return issueVersion;
		}

		public ArrayList getSecondaryList() {
			return secondaryList;
		}

		public ArrayList getPrimaryList() {
			return primaryList;
		}

		public void setIssueVersion(IssueVersion version) {
			issueVersion = version;
		}

		public void setSecondaryList(ArrayList list) {
			secondaryList = list;
		}

		public void setPrimaryList(ArrayList list) {
			primaryList = list;
		}
	}

	/**
	 * These static accessors give the anonymous task and other classes in the package access to
	 * the activity's private state. They return the field itself, not a copy.
	 */
	static double[] getPrices(IssueActivity activity) {
		return activity.prices;
	}

	static void callApplyDetails(IssueActivity activity, IssueDetailsHolder holder) {
		activity.populateViews(holder);
	}

	/**
	 * When isAdded is true, the magazine is flagged and then deleted, and the adapter is marked as
	 * not added. Otherwise it is flagged and marked as added. Either way the data is flagged as
	 * changed and the issues are refreshed.
	 */
	private void recordPurchase(boolean isAdded, String extra) {
		String flag = isAdded ? "1" : "0";
		// This runs on the thread pool executor, so it can overlap with other tasks queued the
		// same way.
		new AsyncTask() {
			protected String runInBackground(String... params) {
				// Seconds since the epoch as a string, e.g. 12345678 ms gives "12345".
				String timestamp = "" + System.currentTimeMillis() / 1000L;
				if (params[0].equalsIgnoreCase("1")) {
					IssueActivity.getLibraryStore(IssueActivity.this).setMagazineFlag(IssueActivity.getMagazineId(IssueActivity.this), "1");
					IssueActivity.getLibraryStore(IssueActivity.this).deleteMagazine(IssueActivity.getMagazineId(IssueActivity.this));
					return "0";
				}
				PurchasedMagazine magazine = new PurchasedMagazine();
				magazine.setMid(IssueActivity.getMagazineId(IssueActivity.this));
				magazine.setLud(timestamp);
				new ArrayList<>().add(magazine);
				IssueActivity.getLibraryStore(IssueActivity.this).setMagazineFlag(IssueActivity.getMagazineId(IssueActivity.this), "1");
				return "1";
			}

			protected void handleResult(String result) {
				if (result.equalsIgnoreCase("1")) {
					IssueActivity.getIssuePagerAdapter(IssueActivity.this).setAdded(true);
				} else {
					IssueActivity.getIssuePagerAdapter(IssueActivity.this).setAdded(false);
				}
				IssueActivity.setDataChanged(IssueActivity.this, true);
				IssueActivity.refreshIssues(IssueActivity.this);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				// The cast only succeeds because executeOnExecutor passes its String[] straight
				// through as the params array.
				return runInBackground((String[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResult((String) result);
			}

			@Override
			protected void onPreExecute() {
				// This runs on the UI thread before any background work, so the loading dialog is
				// visible while the store is being changed.
				IssueActivity.this.showLoadingDialog();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{flag, extra});
	}

	static boolean isGeoBlocked(IssueActivity activity) {
		return activity.isGeoBlocked;
	}

	static void callBeginIssue(IssueActivity activity, Issues issues, String issueDate) {
		activity.formatIssueDate(issues, issueDate);
	}

	private void shareGeneric(String text, Uri uri) {
		try {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.SUBJECT",
					getString(com.evrorex.yctbooks.R.string.read) + " " + magazineName + " on "
					+ getString(com.evrorex.yctbooks.R.string.app_name));
			intent.putExtra("android.intent.extra.TEXT", text);
			// A null uri throws here and is swallowed by the catch below. In that case no chooser
			// opens and no share event is logged.
			intent.putExtra("android.intent.extra.STREAM", Uri.parse(uri.toString()));
			startActivity(Intent.createChooser(intent, "Share image"));
			// The share event is logged only after the chooser was started without an exception.
			HashMap map = new HashMap<>();
			map.put("Platform", "More");
			map.put("Type", "Magazine");
			map.put("OS", "Android");
			map.put("Mag ID", magazineId);
			CommonUtils.logShareEvent(getApplicationContext(), map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static DatabaseHelper getLibraryStore(IssueActivity activity) {
		return activity.magazineService;
	}

	static void callShareGeneric(IssueActivity activity, String text, Uri uri) {
		activity.shareGeneric(text, uri);
	}

	private void shareOnTwitter(String text, Uri uri) {
		if (isPackageInstalled("com.twitter.android")) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("image/*");
			intent.putExtra("android.intent.extra.TEXT", text);
			intent.putExtra("android.intent.extra.STREAM", uri);
			Iterator<ResolveInfo> iterator = getApplicationContext().getPackageManager()
					.queryIntentActivities(intent, 0).iterator();
			ResolveInfo info;
			// Look for the Twitter activity among those able to handle the share intent
			do {
				// If no handler's activity name contains "twitter", the method returns silently
				// with no toast and no share event.
				if (!iterator.hasNext()) {
					return;
				}
				info = iterator.next();
			} while (!info.activityInfo.name.contains("twitter"));
			ActivityInfo activityInfo = info.activityInfo;
			ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.setComponent(name);
			// This is started from the application context rather than the activity, with fixed
			// launch flags on the chooser intent.
			getApplicationContext().startActivity(Intent.createChooser(intent, "Share with").setFlags(270532608));
			HashMap map = new HashMap<>();
			map.put("Platform", "Twitter");
			map.put("Type", "Magazine");
			map.put("OS", "Android");
			map.put("Mag ID", magazineId);
			CommonUtils.logShareEvent(getApplicationContext(), map);
			return;
		}
		showToast("Twitter not found in your device.");
	}

	static Dialog getLoadingDialog(IssueActivity activity) {
		return activity.loadingDialog;
	}

	static void callShareOnTwitter(IssueActivity activity, String text, Uri uri) {
		activity.shareOnTwitter(text, uri);
	}

	private void shareOnWhatsapp(String text, Uri uri) {
		if (isPackageInstalled("com.whatsapp")) {
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.SEND");
				// Restricting the intent to one package means a missing target throws. The catch
				// then shows the generic error toast instead of crashing.
				intent.setPackage("com.whatsapp");
				intent.putExtra("android.intent.extra.TEXT", text);
				intent.putExtra("android.intent.extra.STREAM", uri);
				intent.setType("image/*");
				startActivity(intent);
				HashMap map = new HashMap<>();
				map.put("Platform", "Whatsapp");
				map.put("Type", "Magazine");
				map.put("OS", "Android");
				map.put("Mag ID", magazineId);
				CommonUtils.logShareEvent(getApplicationContext(), map);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(getResources().getString(com.evrorex.yctbooks.R.string.some_thing_went_wrong));
			}
		} else {
			showToast("WhatsApp not found in your device.");
		}
	}

	static boolean isFavourite(IssueActivity activity) {
		return activity.isFavourite;
	}

	static void callShareOnWhatsapp(IssueActivity activity, String text, Uri uri) {
		activity.shareOnWhatsapp(text, uri);
	}

	private void preparePurchase(Issues issues, String issueId, UserDetails details, String purchaseType, String duration,
			String price, String displayPrice, String productSku, boolean isRenewal, int planIndex) {
		// Map the chosen subscription duration to its plan code
		if (duration.equals("0")) {
			plan = "0";
		} else if (duration.equals("" + getResources().getString(com.evrorex.yctbooks.R.string.one_year))) {
			plan = "6";
		} else if (duration.equals("" + getResources().getString(com.evrorex.yctbooks.R.string.six_months))) {
			plan = "5";
		} else if (duration.equals("" + getResources().getString(com.evrorex.yctbooks.R.string.three_months))) {
			plan = "4";
		} else if (duration.equals("" + getResources().getString(com.evrorex.yctbooks.R.string.one_month))) {
			plan = "2";
		}
		// A purchaseType other than "0" or "1" logs no category, but the payment is still started.
		if (purchaseType.equals("0")) {
			logPurchaseCategory(getResources().getString(com.evrorex.yctbooks.R.string.single_issues));
		} else if (purchaseType.equals("1")) {
			logPurchaseCategory(getResources().getString(com.evrorex.yctbooks.R.string.subscription));
		}
		// The duration and displayPrice parameters are used only for the plan and category mapping
		// above. They are not passed on.
		startPayment(purchaseType, issues, issueId, price, details.getUserID(), details.getUsrEmail(), "", productSku, isRenewal, planIndex, "");
	}

	static boolean isForceUpdate(IssueActivity activity) {
		return activity.forceUpdate;
	}

	static void callStartBilling(IssueActivity activity) {
		activity.startBilling();
	}

	// Picks the first price tier that is not lower than the given price
	private void selectPriceTier(String price) {
		// Example: prices {0.99, 1.99, 2.99} with price "1.50" gives priceTier "1.99". If price is
		// above every tier, the loop returns and priceTier keeps its old value. A non-numeric
		// price throws NumberFormatException.
		int index = 0;
		while (true) {
			double[] tiers = prices;
			if (index >= tiers.length) {
				return;
			}
			// The price string is parsed again on every pass. The first tier equal to or above it
			// wins, so tiers are expected in ascending order.
			if (tiers[index] >= Double.parseDouble(price)) {
				break;
			}
			index++;
		}
		priceTier = "" + prices[index];
	}

	static ArrayList getIssueList(IssueActivity activity) {
		return activity.issueList;
	}

	static void callSavePurchaseType(IssueActivity activity, String purchaseType) {
		activity.savePurchaseType(purchaseType);
	}

	private void startBilling() {
		try {
			(purchaseTask = new EventTracker(this)).logEvent(magazineId, productId, paymentType, "Android",
					"" + System.currentTimeMillis() / 1000L, userEmail, countryCode, couponType);
		} catch (Exception e) {
			// Failures are only reported, never rethrown, so billing setup errors do not reach the
			// caller.
			CrashReporter.report(e);
		}
	}

	static ForexPrice getForexPrice(IssueActivity activity) {
		return activity.forexPrice;
	}

	static void callPurchaseStatus(IssueActivity activity, String message) {
		activity.updatePurchaseStatus(message);
	}

	private void savePurchaseType(String purchaseType) {
		// This is stored under the "purchase_type" key in shared preferences, so the value
		// persists beyond this activity.
		PrefsManager.getInstance(this).putString("purchase_type", purchaseType);
	}

	static IssueDetailsPagerAdapter getIssuePagerAdapter(IssueActivity activity) {
		return activity.issuePagerAdapter;
	}

	static void callUpdateIssue(IssueActivity activity, Issues issues, boolean flag) {
		activity.downloadIssue(issues, flag);
	}

	private void setStatusBarColor(int colorRes) {
		Window window = getWindow();
		window.addFlags(Integer.MIN_VALUE);
		window.setStatusBarColor(getResources().getColor(colorRes));
	}

	static MProgress getProgressView(IssueActivity activity) {
		return activity.progressView;
	}

	static void callApplyList(IssueActivity activity, ArrayList list) {
		activity.sendMagazineAnalytics(list);
	}

	static String getIssueName(IssueActivity activity) {
		return activity.issueName;
	}

	static void callApplyValues(IssueActivity activity, String value, String billingFrequency, String mId, String paymentMode, String paymentStatus, String transactionId) {
		activity.logPurchaseEvent(value, billingFrequency, mId, paymentMode, paymentStatus, transactionId);
	}

	static ArrayList getDownloadList(IssueActivity activity) {
		return activity.downloadList;
	}
}
