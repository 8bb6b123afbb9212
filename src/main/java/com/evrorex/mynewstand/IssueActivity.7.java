package com.evrorex.mynewstand;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.evrorex.mynewstand.models.Flag;
import com.evrorex.mynewstand.models.IssueSharingProperty;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import app.adapters.IssueDetailsPagerAdapter;
import issues.GoldOfferFragment;
import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import storage.DatabaseHelper;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import callbacks.IssueListHost;

public class IssueActivity extends AppCompatActivity implements IssueListHost, GoldPaymentPresenter.PaymentCallback,
        PurchaseTracker.PurchaseResultListener, SingleIssuePurchase.SingleIssueListener,
        SubscriptionPurchase.SubscriptionListener, SubscriptionOffersDialog.SubscriptionPlanListener,
        SubscriptionDialogFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener,
        GoldOfferFragment.GoldOfferListener, GoldPlanDialog.ISubscriptionPlanTapped, ForexPriceTask.PriceCallback,
        SubscriptionPaymentListener {

    private String downloadUrl;
    private UserDetails userDetails;
    private IssueDetailsPagerAdapter issuePagerAdapter;
    private DatabaseHelper magazineService;
    private String currencyCode, goldPrice;
    private String subscriptionType;
    private String currentPriceTier;
    private SubscriptionOffersDialog stripPopup;
    private String magazineName;
    private String magazineId;
    private IssueDownloadReceiver downloadReceiver;
    public final String PAYMENT_MODE_KEY;
    private Dialog loadingDialog;
    private final int loginRequestCode;
    private final int galleryRequestCode;
    private final int dialogLayoutRes;
    private final int layoutPadding;
    private ArrayList issueVersionList;

    /**
     * Holds one issue version with its pages and issue list.
     */
    class IssueData {
        private IssueVersion iv;
        private ArrayList pages;
        private ArrayList issueList;

        public IssueVersion getIssueVersion() {
            return iv;
        }

        public void setIssueVersion(IssueVersion issueVersion) {
            this.iv = issueVersion;
        }

        public ArrayList getPages() {
            return pages;
        }

        public void setPages(ArrayList pages) {
            this.pages = pages;
        }

        public ArrayList getIssueList() {
            return issueList;
        }

        public void setIssueList(ArrayList issueList) {
            this.issueList = issueList;
        }
    }

    @Override
    public void onGoldPlanSelected(final String currency, final String price, final int priceTier, final String sku) {
        // Any open offer popup is closed and cleared before checkout so it does not stay over the
        // payment flow.
        if (stripPopup != null) {
            stripPopup.dismissPopup();
            stripPopup = null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("OS", "Android");
        map.put("Page", "Banner");
        map.put("Event", "Subscribe now");
        map.put("Button", "1 month");
        CommonUtils.trackEvent(this, map);

        // Only null or empty ids go to the device-id lookup. Any other id, "0" included, starts
        // the payment directly.
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
            subscriptionType = "Gold";
            // This is the display string, so "USD" and "4.99" become "USD 4.99".
            goldPrice = currency + " " + price;
            // The tier is stored as "1" whatever priceTier is passed; the priceTier argument
            // itself goes to startPayment.
            currentPriceTier = "1";
            String productId = CommonUtils.useAlternateGoldProduct(this) ? ProductIds.GOLD_ALTERNATE
                    : ProductIds.GOLD_DEFAULT;
            logAnalyticsEvent("GldStrip_MD_SubsPop_Gold");
            startPayment("2", null, "", "gold", userDetails.getUserID(), userDetails.getUsrEmail(), productId, "",
                    false, priceTier, sku);
            // The loading dialog is closed only after startPayment has been called.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } else {
            // No logged-in user yet: resolve the user by device id before starting the purchase
            new AsyncTask<Void, Void, UserDetails>() {

                @Override
                protected UserDetails doInBackground(Void... params) {
                    String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
                    // The call's arguments are evaluated before the assignment, so the lookup uses
                    // the country code of the previous userDetails, and the field is then replaced
                    // from the worker thread.
                    userDetails = CommonUtils.fetchUserDetails(IssueActivity.this, androidId,
                            userDetails.getCountry_Code());
                    return userDetails;
                }

                @Override
                protected void onPostExecute(UserDetails details) {
                    super.onPostExecute(details);
                    // When the lookup returns null, nothing happens: no payment starts and no
                    // message is shown.
                    if (details != null) {
                        String userID = details.getUserID();
                        // A user id of "0" counts as no user, the same as null or empty. Only a
                        // real id starts the Gold payment.
                        if (userID != null && !userID.isEmpty() && !userID.equals("0")) {
                            subscriptionType = "Gold";
                            goldPrice = currency + " " + price;
                            currentPriceTier = "1";
                            String productId = CommonUtils.useAlternateGoldProduct(IssueActivity.this)
                                    ? ProductIds.GOLD_ALTERNATE : ProductIds.GOLD_DEFAULT;
                            logAnalyticsEvent("GldStrip_MD_SubsPop_Gold");
                            startPayment("2", null, "", "gold", details.getUserID(), details.getUsrEmail(),
                                    productId, "", false, priceTier, sku);
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } else {
                            showMessage(IssueActivity.this,
                                    getResources().getString(R.string.some_thing_went_wrong));
                        }
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSingleIssuePurchased(Flag flag, String issueId, String purchaseType) {
        // A closing activity ignores the result and shows no dialogs.
        if (isFinishing())
            return;

        if (null != flag) {
            // "1" in any letter case means success. Any other flag is reported as a server failure
            // and a null flag as an internet failure, and both reset the purchase type with that
            // label.
            if (flag.getFlag().equalsIgnoreCase("1")) {
                clearPurchaseType(purchaseType);
            } else {
                dismissProgressDialog();
                resetPurchaseType("Server Failure",purchaseType);
                displayMessage(getResources().getString(R.string.some_thing_went_wrong));
            }
        } else {
            dismissProgressDialog();
            resetPurchaseType("Internet Failure",purchaseType);
            displayMessage(getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    public void share(String pageName, String url, int shareBy) {

        String link;
        // This only escapes spaces, so "Cover Page" becomes "Cover%20Page"; other characters pass
        // through unchanged.
        String title = pageName.replaceAll(" ", "%20");
        link = "http://www.newsstand.example/share/mag/" + magazineId + "?mg_pf=android_app";

        // The user id is added as utm_ID only for a real id (non-null, non-empty, not "0"), giving
        // "...?mg_pf=android_app&utm_ID=123".
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            UserDetails user_Details = userDetails;
            link = link + "&utm_ID=" + user_Details.getUserID();
        }
        String message = getString(R.string.read) + " " + magazineName + " on " + getString(R.string.app_name);
        // shareBy 1 goes straight to Facebook with no screenshot. Every other value downloads the
        // image and saves it first.
        if (shareBy == 1) {

            shareOnFacebook(pageName, message, link);
        } else {
            new AsyncTask<String, Void, IssueSharingProperty>() {

                @Override
                protected IssueSharingProperty doInBackground(String... params) {
                    ImageLoader imageLoader = new ImageLoader(getApplicationContext());

                    try {
                        imageLoader.getBitmapSync(params[0]);
                    } catch (ExecutionException e1) {
                        e1.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    URL imgurl = null;
                    InputStream inputStream = null;
                    Bitmap bmp = null;
                    try {
                        imgurl = new URL(params[0]);
                        inputStream = (InputStream) imgurl.getContent();

                        bmp = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    final File myDir = new File(
                            android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Newsstand/.NewsstandShare");

                    myDir.mkdirs();
                    // The file name is the current time in milliseconds plus ".jpg", and any file
                    // with that name is removed first.
                    String fname = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File file = new File(myDir, fname);
                    if (file.exists()) {
                        file.delete();
                    }

                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // The image is saved as JPEG at quality 80.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    IssueSharingProperty isp = new IssueSharingProperty();
                    // The authority is the package name plus ".provider" and must match the
                    // provider declared for the app, or no URI is returned.
                    isp.setScreenShotUri(FileProvider.getUriForFile(IssueActivity.this,
                            getApplicationContext().getPackageName() + ".provider", file));
                    isp.setShareUrl(params[1] + " " + params[3]);
                    // params[2] is always built from an int, so the parse cannot fail.
                    isp.setShareBy(Integer.parseInt(params[2]));
                    return isp;
                }

                protected void onPreExecute() {
                    super.onPreExecute();
                    showContent();
                }

                protected void onPostExecute(IssueSharingProperty result) {
                    super.onPostExecute(result);
                    hideLoading(IssueActivity.this);
                    int shareBy = result.getShareBy();
                    String shareUrl = result.getShareUrl();
                    // 2 shares to Twitter, 3 to WhatsApp, and any other value uses the generic
                    // share.
                    if (shareBy == 2) {
                        callShareOnTwitter(IssueActivity.this, shareUrl,
                                result.getScreenShotUri());
                    } else if (shareBy == 3) {
                        callShareOnWhatsapp(IssueActivity.this, shareUrl,
                                result.getScreenShotUri());
                    } else {
                        callShareGeneric(IssueActivity.this, shareUrl,
                                result.getScreenShotUri());
                    }

                }

                protected void onProgressUpdate(Void... progress) {
                    super.onProgressUpdate(progress);
                    String message = getResources().getString(R.string.some_thing_went_wrong);
                    showMessage(IssueActivity.this, message);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, title, message, shareBy + "", link);


        }

    }

    @Override
    public void onUserLoggedIn(String eventName) {

        PrefsManager prefsManager = PrefsManager.getInstance(this);
        String isNewUser = prefsManager.getStringOrEmpty("isNewUser");

        // For a new user, the details are reloaded from the database and pushed to the pager
        // adapter before the share text is rebuilt. An existing user keeps the current details.
        if (isNewUser.equals("1")) {
            userDetails = magazineService.getUserDetails();
            issuePagerAdapter.updateUserDetails(userDetails);
            String str = buildShareText(userDetails.getUserID(), userDetails.getUuID());
            issuePagerAdapter.updateGoldType(str);
            CommonUtils.showAutoLoginDialog(this);
        } else {
            String userId = userDetails.getUserID();
            String uuId = userDetails.getUuID();
            String str = buildShareText(userId, uuId);
            issuePagerAdapter.updateGoldType(str);
        }

    }

    @Override
    public void startMagazineSubscriptionPayment(int priceTier, String sku,
                                                 String profile, String subscriptionId, String paymentProcessor,
                                                 boolean isSubscribedFromIssueList) {
        // This forwards the same values, with priceTier moved to the last parameter of
        // onPlanTapped.
        this.onPlanTapped(sku, profile, subscriptionId, paymentProcessor, isSubscribedFromIssueList, priceTier);
    }


}
