/*
 * Shows the magazine issues that matched a search keyword, both passed in through the launching
 * intent, and controls access to each issue. onCreate runs initViews to load the database, the
 * user, the app config and the intent extras, then populateIssueList to build one card per result,
 * then setupCloseButton. Tapping a card makes openIssue copy that result into shared fields such
 * as magId, issueId and issueDate. openIssue then either opens a reader or shows a full-screen
 * banner offering a single-issue purchase or a gold subscription. Purchases run in
 * WebViewActivity, and their results return through onActivityResult and the purchase listener
 * callbacks, so the chain openIssue, showSubscriptionBanner, showPurchasePrompt, launchPurchase
 * must run in that order to fill the fields each later step reads.
 */
package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CustomTypefaceSpan;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.Values;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.AppConfigModel;
import com.evrorex.mynewstand.models.Flag;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetSubscribedIssues;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.SearchMagazinesModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import callbacks.ActivityCallback;
import storage.DatabaseHelper;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The three implemented listener interfaces send gold-payment events, subscription validation
 * results and single-issue validation results back into this activity, which reacts in
 * onUserRefreshed, onGoldPurchaseRequested, onPurchaseResult and onSingleIssuePurchased.
 */
public class FoundinMagazines extends AppCompatActivity implements GoldPaymentPresenter.PaymentCallback, PurchaseTracker.PurchaseResultListener, SingleIssuePurchase.SingleIssueListener {

    private MProgress progressWheel;
    private LayoutInflater inflater;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout parentFrame, closeButton;
    private TextView headerText;
    private DatabaseHelper dataManager;
    /**
     * Holds SearchMagazinesModel.Magazines entries taken from the "categorymodel" extra; the click
     * listeners built in populateIssueList index into it by position, so it must not be reordered
     * after the list is drawn.
     */
    private ArrayList magazines = new ArrayList();
    private UserDetails userDetails;
    private ImageLoader imageLoader;
    /**
     * Relative text size for the title span on the non-phone layout: 1.15 for screen type "3" and
     * 1.1 for screen type "2".
     */
    private float itemScale;
    String screenType;

    private String keyword;
    private ArrayList appConfigs = new ArrayList();

    /**
     * Details of the result the user last tapped, written by openIssue and read later by
     * openIssueReader, showPurchasePrompt, launchPurchase and the login branch of
     * onActivityResult.
     */
    private String magName = "", issueName = "", magId = "", issueId = "", issueDate = "", pageNo = "";

    /**
     * Request and result code pairs matched in onActivityResult; webResultCode and issueResultCode
     * share the value 101, so the request code alone tells the web gold flow from the single-issue
     * flow.
     */
    private int loginRequestCode = 500, loginResultCode = 111, webRequestCode = 110, webResultCode = 101, issueRequestCode = 120, issueResultCode = 101;

    private String convertedGoldPrice;
    private String goldPrice = "", goldCurrency = "";
    /**
     * Filled by loadPriceTable, which appends to this list and to identifiers on every call
     * without clearing them first.
     */
    private ArrayList priceStrings = new ArrayList();

    private String dialogMessage = "";
    /**
     * rate converts a stored edition price into the local currency, and currencyRate converts a
     * local amount back into the figure sent as the USD price; both stay "1" with USD when no
     * exchange data is found.
     */
    private String localCurrency = "USD", rate = "1", currencyRate = "1", currencySign = "";
    private String selectedIdentifier = "";
    private String localPrice = "";
    ArrayList issueList = new ArrayList();
    private double[] prices;
    private ArrayList identifiers = new ArrayList();
    private String editionPrice = "", usdPrice = "";
    /**
     * Created once by showSubscriptionBanner and reused for every later banner, so its views and
     * listeners are looked up again each time it is shown.
     */
    private Dialog bannerDialog;
    AppCompatTextView buyIssueButton;
    private final int googleRequestCode = 10001;
    private final int noResultCode = -1;
    private ProgressDialog progressDialog;
    private GoldPaymentPresenter purchaseHelper;
    private Values appValues;
    /**
     * Set by markPurchasePending when a purchase screen is launched and reset by
     * clearPendingPurchase, so a failure is handled only once per launched purchase.
     */
    private boolean purchasePending = false;
    private String productId;
    /**
     * Returns true when issueDate lies strictly between the start and end dates of any stored
     * subscription for magId; Long.compareTo yields -1, 0 or 1, so a date equal to either bound
     * does not count. Example: a subscription from 100 to 200 matches an issue dated 150 but not
     * one dated 100. The check also needs the magazines list to be non-empty. A date that cannot
     * be parsed ends the search with false and skips the remaining subscriptions.
     */
    private boolean isIssueSubscribed(String magId, Long issueDate) {
        ArrayList subsIssues = dataManager.getSubscribedIssues(magId);
        if (subsIssues != null && subsIssues.size() > 0) {
            if (magazines != null && magazines.size() > 0) {
                for (int i = 0; i < subsIssues.size(); i++) {
                    try {
                        int co = issueDate.compareTo(Long.valueOf(((GetSubscribedIssues) subsIssues.get(i)).getStartDate()));
                        int co2 = issueDate.compareTo(Long.valueOf(((GetSubscribedIssues) subsIssues.get(i)).getEndDate()));

                        if (co == 1 && co2 == -1) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                return false;
            }

        }

        return false;
    }

    /**
     * Copies every field of the tapped result first, because openIssueReader, showPurchasePrompt
     * and launchPurchase read those fields rather than taking parameters.
     */
    private void openIssue(int position) {
        magName = ((SearchMagazinesModel.Magazines) magazines.get(position)).getMagname();
        issueName = ((SearchMagazinesModel.Magazines) magazines.get(position)).getIssuename();
        pageNo = ((SearchMagazinesModel.Magazines) magazines.get(position)).getPgno();
        magId = ((SearchMagazinesModel.Magazines) magazines.get(position)).getMagid();
        issueId = ((SearchMagazinesModel.Magazines) magazines.get(position)).getIssueid();
        issueDate = ((SearchMagazinesModel.Magazines) magazines.get(position)).getIssdate();

        // Access checks run in order and stop at the first one that passes: a type "1"
        // subscription, a recorded purchase of this issue, a subscription period covering the
        // issue date, then gold access to this magazine. When none passes, the purchase banner is
        // shown instead.
        if (dataManager.hasSubscription(userDetails.getUuID(), "1") ||
                dataManager.getIssuePurchaseStatus(issueId, magId).equals("1") ||
                isIssueSubscribed(magId, Long.parseLong(((SearchMagazinesModel.Magazines) magazines.get(position)).getIssdate())) ||
                isGoldMagazine()) {

            openIssueReader();
        } else {
            showSubscriptionBanner(position);
        }
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Starts a purchase in WebViewActivity. Subscription "2" means gold and returns through
     * webRequestCode; any other value means a single issue and returns through issueRequestCode.
     * The location tag becomes "ArticleSearch_Gold" or "ArticleSearch_SI" and is saved only when a
     * screen was actually launched.
     */
    private void launchPurchase(String subscription, String userId, String email) {
        String location = "ArticleSearch";

        boolean proceed = true;

        if (subscription.equals("2")) {
            location += "_Gold";
            // When Play Services are available, the gold path only shows an error snackbar and
            // clears proceed, so no web screen opens and nothing is recorded as pending.
            if(CommonUtils.isPlayServicesAvailable(this)){
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                proceed = false;
            }
            else {
                Intent webIntent = new Intent(this, WebViewActivity.class);
                webIntent.putExtra("userId", userId);

                webIntent.putExtra("magId", "");
                webIntent.putExtra("issueId", "0");
                webIntent.putExtra("subscDuration", "");
                webIntent.putExtra("editionPrice", "");
                webIntent.putExtra("subscription", "2");
                webIntent.putExtra("itemId", "3");
                webIntent.putExtra("isNewstand", "0");
                webIntent.putExtra("priceIdentifier", "gold");
                webIntent.putExtra("cc_code", userDetails.getCountry_Code());
                webIntent.putExtra("email", email);
                webIntent.putExtra("flurry", location);
                startActivityForResult(webIntent, webRequestCode);
            }
        } else {
            location += "_SI";
            // Needs localPrice in the form "sign amount" as built by computeLocalPrice. For
            // example, "$ 3.0" with currencyRate "1" splits to "3.0", and 3.0 × 1 × 100 rounded,
            // then divided by 100, gives "3.0". An empty sign still works because " 3.0" splits to
            // an empty string and then "3.0".
            usdPrice = String.valueOf((Math.round((Float.parseFloat(localPrice.split(" ")[1]) * Float.parseFloat(currencyRate)) * 100.0) / 100.0));

            Intent webIntent = new Intent(this, WebViewActivity.class);
            webIntent.putExtra("userId", userDetails.getUserID());

            webIntent.putExtra("magId", "" + magId);
            webIntent.putExtra("issueId", "" + issueId);
            webIntent.putExtra("subscDuration", "");
            webIntent.putExtra("editionPrice", "USD " + usdPrice);
            webIntent.putExtra("subscription", "0");
            webIntent.putExtra("itemId", "1");
            webIntent.putExtra("isNewstand", "0");
            webIntent.putExtra("priceIdentifier", "");
            webIntent.putExtra("cc_code", "" + userDetails.getCountry_Code());
            webIntent.putExtra("local_cur", "" + localCurrency);
            webIntent.putExtra("local_price", "" + localPrice.split(" ")[1]);
            webIntent.putExtra("flurry", location);
            // The banner is dismissed before the web screen starts so that it is not left over the
            // activity when the purchase returns.
            if (bannerDialog != null && bannerDialog.isShowing()) {
                bannerDialog.dismiss();
            }
            startActivityForResult(webIntent, issueRequestCode);
        }

        // Saving the location before marking the purchase pending lets the later clear or fail
        // handlers read back the same "purchase_type" value.
        if (proceed) {
            savePurchaseType(location);
            markPurchasePending();
        }
    }

    private void recordPaymentEvent(String paymentType, String token, String paymentMode) {
    }

    /**
     * Stores the location tag under "purchase_type", the key that markPurchasePending,
     * clearPendingPurchase and clearPurchaseType read back.
     */
    private void savePurchaseType(String loca) {
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        prefsManager.putString("purchase_type", loca);
    }
    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to honour setStatusBarColor.
     */
    private void applyStatusBarColor(int colorResId) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(colorResId));
    }

    /**
     * Returns early unless a purchase is pending, so repeated failure callbacks for one purchase
     * reset the flag only once.
     */
    private void clearPendingPurchase(String failureReason, String token) {
        if (!purchasePending) {
            return;
        }
        purchasePending = false;
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        String userId = userDetails.getUserID();
        String location = prefsManager.getStringWithDefault("purchase_type", "");
    }

    private void markPurchasePending() {
        purchasePending = true;
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        String location = prefsManager.getStringWithDefault("purchase_type", "");
    }
    private void clearPurchaseType(String failureReason) {
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        String location = prefsManager.getStringWithDefault("purchase_type", "");
    }

    /**
     * A flag of "1" means the server accepted the single-issue purchase. Any other flag is treated
     * as a validation failure, and a null flag is treated as a missing connection; both failure
     * cases clear the pending state and show a generic error.
     */
    @Override
    public void onSingleIssuePurchased(Flag flag, String message, String token) {
        if (flag != null)
        {
            if (flag.getFlag().equalsIgnoreCase("1")) {
                clearPurchaseType(token);
            } else {
                clearPendingPurchase(getResources().getString(R.string.flurry_record_server_validation_failed), token);
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            }
        } else {
            clearPendingPurchase(getResources().getString(R.string.flurry_record_no_internet), token);
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    /**
     * Flattens the comma-separated resource arrays for identifiers, prices, currency codes and
     * currency signs into lists, then sorts the parsed prices. It then picks the user's country
     * exchange entry to set localCurrency, rate and currencyRate, and finally looks up the
     * matching currency sign. Every price entry must parse as a double, or parseDouble throws.
     */
    private void loadPriceTable() {
        String[] identifier = getResources().getStringArray(R.array.identifier);
        String[] price = getResources().getStringArray(R.array.price);
        String[] currencyCode = getResources().getStringArray(R.array.currencycode);
        String[] currencySign = getResources().getStringArray(R.array.currencysign);

        ArrayList currenyCodes = new ArrayList();
        ArrayList currenySigns = new ArrayList();

        for (int i = 0, identifierLength = identifier.length; i < identifierLength; i++) {
            String[] in = identifier[i].split(",");
            for (String id : in) {
                identifiers.add(id);
            }
        }

        for (int i = 0, priceLength = price.length; i < priceLength; i++) {
            String[] pr = price[i].split(",");
            for (String p : pr) {
                priceStrings.add(p);
            }
        }
        for (String ide : currencyCode) {
            String[] in = ide.split(",");
            for (String id : in) {
                currenyCodes.add(id);
            }
        }
        for (String ide : currencySign) {
            String[] in = ide.split(",");
            for (String id : in) {
                currenySigns.add(id);
            }
        }

        // The array is sized from the whole priceStrings list, which includes entries appended by
        // earlier calls.
        prices = new double[priceStrings.size()];

        for (int i = 0; i < priceStrings.size(); i++) {
            prices[i] = Double.parseDouble((String) priceStrings.get(i));

        }

        Arrays.sort(prices);

        ArrayList foreex = dataManager.getForexList(userDetails.getCountry_Code());

        if (foreex != null && foreex.size() != 0)
        {
            try
            {
                // Only the first exchange entry for the country is used; VND takes a fixed
                // currencyRate, and every other currency takes the entry's own value.
                if (foreex.size() > 0) {
                    localCurrency = ((Forex) foreex.get(0)).getCurrencyCode();
                    rate = ((Forex) foreex.get(0)).getRate();
                    if (localCurrency.equalsIgnoreCase("VND")) {
                        currencyRate = "0.000044";
                    } else {
                        currencyRate = ((Forex) foreex.get(0)).getDcr();
                    }
                }
            }
            catch (Exception ex)
            {
                // Any failure while reading the entry falls back to USD with both rates at "1",
                // the same values used when the country has no exchange data.
                ex.printStackTrace();
                localCurrency = "USD";
                rate = "1";
                currencyRate = "1";
            }
        }
        else
        {
            localCurrency = "USD";
            rate = "1";
            currencyRate = "1";
        }

        // sign list is parallel to the currency code list
        this.currencySign = (String) currenySigns.get(currenyCodes.indexOf(localCurrency));
    }

    /**
     * Shows a long snackbar with yellow text and a white "OK" action. The action's empty listener
     * still dismisses the bar, because Snackbar closes itself on any action click. Concatenating
     * with "" turns a null message into the text "null" instead of failing.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // The text view is found by the snackbar's text resource id, so its colour and gravity can
        // be changed before show().
        TextView textView = (TextView) sbView.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Fades the wheel in over the short system animation time; its visibility changes to VISIBLE
     * only when the alpha animation ends.
     */
    private void fadeInProgress() {
        progressWheel.animate().alpha(1.0f).setDuration(getResources().getInteger(
                android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWheel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fades the wheel out over the long system animation time and sets it to GONE once fully
     * transparent, so it stops taking up layout space.
     */
    private void fadeOutProgress() {
        progressWheel.animate().alpha(0.0f).setDuration(getResources().getInteger(
                android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressWheel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the list directly into parentFrame, adding a 5dp spacer before the first entry and a
     * divider between entries but none after the last. With three results the children are spacer,
     * item, divider, item, divider, item. The screen_type resource picks the layout: "1" uses the
     * phone card, and anything else uses the tablet card with a styled title.
     */
    private void populateIssueList() {

        for (int i = 0; i < magazines.size(); i++) {
            if (i == 0) {
                View paddingView = new View(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) CommonUtils.dpToPx(5, this));
                paddingView.setLayoutParams(params);
                parentFrame.addView(paddingView);
            }

            // The phone card shows the raw title limited to one line plus the magazine name in its
            // own view; the date view is hidden in both layouts.
            if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                final View historyListItem = inflater.inflate(R.layout.magazine_mobile_list_item, null);
                TextView subTitle = (TextView) historyListItem.findViewById(R.id.subTitle);
                ImageView magazineImage = (ImageView) historyListItem.findViewById(R.id.magazineImg);
                TextView magName = (TextView) historyListItem.findViewById(R.id.mSearchMagName);
                ImageView goldShadow = (ImageView) historyListItem.findViewById(R.id.imageView_Mag_Gold_Shadow);
                ImageView goldIcon = (ImageView) historyListItem.findViewById(R.id.imageView_Mag_Gold_Icon);
                TextView pubDate = (TextView) historyListItem.findViewById(R.id.date);
                pubDate.setVisibility(View.GONE);
                CardView container = (CardView) historyListItem.findViewById(R.id.mobile_news_item_container);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 15, 0);
                container.setLayoutParams(params);


                subTitle.setText(((SearchMagazinesModel.Magazines) magazines.get(i)).getTitle());
                subTitle.setMaxLines(1);

                magName.setText(((SearchMagazinesModel.Magazines) magazines.get(i)).getMagname());


                // The thumbnail view is hidden when the URL is null or empty, so no load is
                // attempted and no empty image space is left.
                if (((SearchMagazinesModel.Magazines) magazines.get(i)).getThumb() != null && !((SearchMagazinesModel.Magazines) magazines.get(i)).getThumb().isEmpty()) {
                    magazineImage.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(((SearchMagazinesModel.Magazines) magazines.get(i)).getThumb(), magazineImage);
                } else {
                    magazineImage.setVisibility(View.GONE);
                }

                // An "mg" value of "1" marks a gold magazine and shows the gold shadow and icon;
                // any other value, including an empty one, hides them.
                if (((SearchMagazinesModel.Magazines) magazines.get(i)).getMg().equals("1")) {
                    goldShadow.setVisibility(View.VISIBLE);
                    goldIcon.setVisibility(View.VISIBLE);
                } else {
                    goldShadow.setVisibility(View.GONE);
                    goldIcon.setVisibility(View.GONE);
                }
                // A final copy of the loop index is captured by the listener, so each card opens
                // its own result when tapped.
                final int position = i;
                historyListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openIssue(position);
                    }
                });
                parentFrame.addView(historyListItem);
            } else {
                // itemScale is set only for screen types "2" and "3"; it is read below by the
                // title's RelativeSizeSpan.
                if (screenType.equalsIgnoreCase("3")) {
                    itemScale = (float) 1.15;
                } else if (screenType.equalsIgnoreCase("2")) {
                    itemScale = (float) 1.1;
                }
                final View historyListItem = inflater.inflate(R.layout.magazine_tab_list_item, null);
                ImageView magazineImage = (ImageView) historyListItem.findViewById(R.id.magazineImg_type_two);
                TextView pubDate = (TextView) historyListItem.findViewById(R.id.date_type_two);
                TextView subTitle = (TextView) historyListItem.findViewById(R.id.subTitle_type_two);
                subTitle.setMaxLines(4);
                ImageView goldShadow = (ImageView) historyListItem.findViewById(R.id.imageView_Mag_Gold_Shadow_type_two);
                ImageView goldIcon = (ImageView) historyListItem.findViewById(R.id.imageView_Mag_Gold_Icon_type_two);
                CardView container = (CardView) historyListItem.findViewById(R.id.news_tab_list_container);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 15, 0);
                container.setLayoutParams(params);
                pubDate.setVisibility(View.GONE);
                String title;
                String desc = "";

                // Html.fromHtml turns the HTML title into plain text before the styling spans are
                // applied, so the span offsets count visible characters.
                title = String.valueOf(Html.fromHtml(((SearchMagazinesModel.Magazines) magazines.get(i)).getTitle()));

                // desc becomes the trimmed, HTML-stripped magazine name only when the short
                // description is non-null and the magazine name is non-empty; otherwise it stays
                // an empty string.
                if (((SearchMagazinesModel.Magazines) magazines.get(i)).getShort_desc() != null && !((SearchMagazinesModel.Magazines) magazines.get(i)).getMagname().isEmpty())
                    desc = String.valueOf(Html.fromHtml(((SearchMagazinesModel.Magazines) magazines.get(i)).getMagname().trim()));

                if (((SearchMagazinesModel.Magazines) magazines.get(i)).getThumb() != null && !((SearchMagazinesModel.Magazines) magazines.get(i)).getThumb().isEmpty()) {
                    magazineImage.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(((SearchMagazinesModel.Magazines) magazines.get(i)).getThumb(), magazineImage);
                } else {
                    magazineImage.setVisibility(View.GONE);
                }

                // title and magazine name are styled separately within one text
                SpannableString ss = new SpannableString(title + "\n" + desc);
                // Title styling is near-black, scaled by itemScale and monospace. For example, the
                // title "News" with desc "Weekly" gives the text "News\nWeekly", with the title
                // spans on [0,4) and the desc spans on [4,11).
                ForegroundColorSpan titleColorSpan = new ForegroundColorSpan(Color.parseColor("#111111"));
                RelativeSizeSpan rss = new RelativeSizeSpan(itemScale);

                Typeface tfSpan1 = Typeface.MONOSPACE;
                CustomTypefaceSpan span1 = new CustomTypefaceSpan("", tfSpan1);
                // The title occupies [0, title.length()). The newline falls in the second range
                // together with desc.
                ss.setSpan(titleColorSpan, 0, title.length(), 0);
                ss.setSpan(rss, 0, title.length(), 0);
                ss.setSpan(span1, 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // The second range is grey, scaled to 0.9 and sans-serif; EXCLUSIVE_INCLUSIVE lets
                // the typeface span grow with text added at its end.
                Typeface tfSpan2 = Typeface.SANS_SERIF;
                CustomTypefaceSpan span2 = new CustomTypefaceSpan("", tfSpan2);
                ForegroundColorSpan descColorSpan = new ForegroundColorSpan(Color.parseColor("#6E6E6E"));

                RelativeSizeSpan rss2 = new RelativeSizeSpan((float) 0.9);

                ss.setSpan(descColorSpan, title.length(), ss.length(), 0);
                ss.setSpan(rss2, title.length(), ss.length(), 0);
                ss.setSpan(span2, title.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                subTitle.setText(ss);

                if (((SearchMagazinesModel.Magazines) magazines.get(i)).getMg().equals("1")) {
                    goldShadow.setVisibility(View.VISIBLE);
                    goldIcon.setVisibility(View.VISIBLE);
                } else {
                    goldShadow.setVisibility(View.GONE);
                    goldIcon.setVisibility(View.GONE);
                }

                final int position = i;
                historyListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openIssue(position);
                    }
                });
                parentFrame.addView(historyListItem);
            }

            // Comparing against size minus one skips the divider after the final entry.
            if (i < magazines.size() - 1) {
                View dividerView = createDivider();
                parentFrame.addView(dividerView);
            }
        }
    }

    /**
     * The 5dp-high divider gets 15-pixel side margins. The margins are set on the same params
     * object after it is attached, so they still apply at layout time.
     */
    private View createDivider() {
        View dividerView = inflater.inflate(R.layout.divider, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) CommonUtils.dpToPx(5, this));
        dividerView.setLayoutParams(params);
        params.setMargins(15, 0, 15, 0);
        return dividerView;
    }

    private void setupEmptyHeader() {
    }

    /**
     * Reads the database before anything that needs the user or config. The "keyword" extra is
     * required, because the header calls toUpperCase on it and a missing extra leaves it null. The
     * "categorymodel" extra is optional; without it the list stays empty.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        inflater = LayoutInflater.from(this);
        dataManager = new DatabaseHelper(this);
        if (dataManager.getDatabase().isOpen())
            dataManager.open();
        screenType = getResources().getString(R.string.screen_type);
        userDetails = dataManager.getUserDetails();
        appConfigs.clear();
        appConfigs = dataManager.getAppConfig();
        applyStatusBarColor(R.color.magazineStatusColor);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.related_activity_main);
        parentFrame = (LinearLayout) findViewById(R.id.parentFrame);
        headerText = (TextView) findViewById(R.id.activity_related_headerText);
        closeButton = (LinearLayout) findViewById(R.id.mLinearClose);
        progressWheel = (MProgress) findViewById(R.id.detail_search_progress_wheel);
        setupEmptyHeader();


        if (getIntent().hasExtra("keyword"))
            keyword = getIntent().getStringExtra("keyword");

        headerText.setText(keyword.toUpperCase());

        if (getIntent().hasExtra("categorymodel"))
            magazines = (ArrayList) getIntent().getSerializableExtra("categorymodel");

        // The payment presenter shares this activity's progress dialog and database helper, and is
        // given the current user before any purchase can start.
        purchaseHelper = new GoldPaymentPresenter(this, progressDialog, dataManager, new ActivityCallback(this));
        purchaseHelper.setUserDetails(userDetails);

        // App values are set up only for the Google store build when Play Services are available;
        // in every other case appValues stays null.
        if (AppConfig.getStore().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
            appValues = Values.getInstance();
            initAppValues();
        }
    }

    /**
     * Looks up the issue in the local cache and reloads the price table. A free issue opens
     * directly. A priced issue gets its local and USD prices computed, and the given text view
     * receives the purchase message before the banner is shown. When the issue is not cached, the
     * issue list is refreshed in the background first, and the same steps run afterwards.
     */
    private void showPurchasePrompt(final String mag, final String issue, final AppCompatTextView v) {
        issueList.clear();
        issueList = dataManager.getIssues(mag, "0", issue);
        // The price table has to be loaded before computeLocalPrice, because that method reads
        // currencySign and rate, which loadPriceTable sets.
        loadPriceTable();
        if (issueList != null && issueList.size() > 0) {
            editionPrice = ((Issues) issueList.get(0)).getEditionPrice();

            // "Free" is compared before any numeric parsing, because computeLocalPrice would fail
            // to parse that edition price.
            if (editionPrice.equalsIgnoreCase("Free")) {
                openIssueReader();
            }
            else {
                computeLocalPrice((Issues) issueList.get(0));
                float conversionRate = Float.parseFloat(currencyRate);
                usdPrice = String.valueOf((Math.round((Float.parseFloat(localPrice.split(" ")[1]) * conversionRate) * 100.0) / 100.0));
                // For example, a localPrice of "$ 3.0" produces a bold prompt line followed by the
                // buy text with "$ 3.0" in gold and the continue text.
                dialogMessage = "<b> <font >" + getResources().getString(R.string.purchase_mag_to_read_art) + "</font> </b>" + "<br>" +
                        getResources().getString(R.string.buy_this_issue_for) + "<font color='#E9CA21'> <b> " + localPrice + " </b></font>" +
                        getResources().getString(R.string.to_continue_read_this_art);

                v.setText(Html.fromHtml(dialogMessage));
                if (bannerDialog != null && !bannerDialog.isShowing())
                    bannerDialog.show();

            }
        } else {
            // issue not cached locally: fetch the issue list first
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    fadeInProgress();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    refreshIssues(mag, issue);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    issueList.clear();
                    // The list is re-read after refreshIssues has stored any fetched issues; if
                    // the issue is still missing, the reader is opened rather than showing a
                    // price.
                    issueList = dataManager.getIssues(mag, "0", issue);
                    fadeOutProgress();

                    if (issueList != null && issueList.size() > 0) {
                        editionPrice = ((Issues) issueList.get(0)).getEditionPrice();

                        if (editionPrice.equalsIgnoreCase("Free")) {
                            openIssueReader();
                        }
                        else {
                            computeLocalPrice((Issues) issueList.get(0));
                            float conversionRate = Float.parseFloat(currencyRate);
                            usdPrice = String.valueOf((Math.round((Float.parseFloat(localPrice.split(" ")[1]) * conversionRate) * 100.0) / 100.0));
                            dialogMessage = "<b> <font >" + getResources().getString(R.string.purchase_mag_to_read_art) + "</font> </b>" + "<br>" +
                                    getResources().getString(R.string.buy_this_issue_for) + "<font color='#E9CA21'> <b> " + localPrice + " </b></font>" +
                                    getResources().getString(R.string.to_continue_read_this_art);

                            v.setText(Html.fromHtml(dialogMessage));
                            if (bannerDialog != null && !bannerDialog.isShowing())
                                bannerDialog.show();
                        }
                    } else {
                        openIssueReader();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Multiplies the edition price by rate and rounds to cents by scaling by 100, rounding and
     * dividing, then prefixes the currency sign and a space. Example: edition price "2.00" with
     * rate "1.5" gives 3.0, and with sign "$" the result is "$ 3.0"; String.valueOf prints at
     * least one decimal place. The result is also stored in localPrice, which launchPurchase and
     * showPurchasePrompt later split on the space.
     */
    private String computeLocalPrice(Issues currentIssue) {
        float conversionRate = Float.parseFloat(rate);

        String price = String.valueOf((Math.round((Float.parseFloat(currentIssue.getEditionPrice()) * conversionRate) * 100.0) / 100.0));
        localPrice = currencySign + " " + price;
        AppLog.verboseLog("issue preice ", "@@@@@@@"+" "+localPrice);
        return localPrice;
    }

    /**
     * Runs on a background thread and calls the issue API synchronously. Nothing is fetched when
     * the wanted issue is already cached, or when the magazine has no usable first-issue date.
     * Otherwise it pages backwards from the oldest cached publication date, or from the start when
     * nothing is cached, saving each batch. Any failure, such as a null response body or a date
     * that cannot be parsed, is caught and ends paging.
     */
    private void refreshIssues(String magId, String issId) {
        ApiServices mApiService = ApiClientFactory.createDevClApi();

        ArrayList mag = dataManager.getMagazineData(magId);
        ArrayList issuesDB;
        String updatedVersion = "";

        Long firstissueDate = null;

        issuesDB = dataManager.getIssues(magId, "0", "");
        Long temp = Long.parseLong("0");
        boolean status = true;
        if (mag.size() > 0) {
            String first_issue_date = ((GetMagazineData) mag.get(0)).getAnd_first_issue_date();
            if (issuesDB != null && issuesDB.size() > 0) {
                status = true;
                // status becomes false only when the wanted issue id is already cached;
                // updatedVersion then stays empty and no request is made.
                for (int i = 0; i < issuesDB.size(); i++) {
                    if (((Issues) issuesDB.get(i)).getEditionId().equalsIgnoreCase(issId)) {
                        status = false;
                        break;
                    } else {
                        status = true;
                    }
                }
                if (status) {
                    int size = issuesDB.size();
                    // The last cached entry's publication date becomes the paging cursor for the
                    // first request.
                    updatedVersion = ((Issues) issuesDB.get(size - 1)).getEditionPublished();
                }
            }

            if (status) {
                // A first-issue date that is null, empty or "0" gives no stopping point, so no
                // paging happens at all.
                if (mag.size() > 0 && (first_issue_date != null && !first_issue_date.isEmpty() && !first_issue_date.equalsIgnoreCase("0"))) {
                    try {
                        firstissueDate = Long.parseLong(first_issue_date);
                        // page back through older issues until the first issue date is reached
                        do {
                            IssueVersion issues_versioin;
                            if (updatedVersion != null && !updatedVersion.isEmpty()) {
                                issues_versioin = mApiService.getIssues(magId, updatedVersion, ((GetMagazineData) mag.get(0)).getMag_cdn_ver(), "android").execute().body();

                            } else {
                                issues_versioin = mApiService.getIssues(magId, ((GetMagazineData) mag.get(0)).getMag_cdn_ver(), "android").execute().body();

                            }

                            ArrayList<Issues> issues_list_temp = issues_versioin.getEdt_details();

                            // The magazine's issue version is stored only after a request made
                            // without a cursor, so later cursor pages leave it unchanged.
                            if (updatedVersion.isEmpty()) {
                                dataManager.updateIssueVersion(magId, issues_versioin.getMag_iss_ver());
                            }

                            if (issues_list_temp != null && issues_list_temp.size() > 0) {
                                dataManager.saveIssues(magId, "0", issues_list_temp);

                                AppLog.verboseLog("Evrorex", ((GetMagazineData) mag.get(0)).getAnd_first_issue_date());
                                AppLog.verboseLog("Evrorex", issues_list_temp.get(issues_list_temp.size() - 1).getEditionPublished());

                                String checkEmptyDate = issues_list_temp.get(issues_list_temp.size() - 1).getEditionPublished();
                                // A missing or "0" last date becomes 0, which is never greater
                                // than a valid first-issue date, so paging stops.
                                if (checkEmptyDate != null && !checkEmptyDate.equalsIgnoreCase("0")) {
                                    temp = Long.parseLong(issues_list_temp.get(issues_list_temp.size() - 1).getEditionPublished());
                                } else {
                                    temp = Long.parseLong("0");
                                }
                                AppLog.verboseLog("Evrorex", firstissueDate.compareTo(temp) + "");


                                if (firstissueDate.compareTo(temp) < 0) {
                                    status = true;
                                } else {
                                    status = false;
                                }

                                updatedVersion = issues_list_temp.get(issues_list_temp.size() - 1).getEditionPublished();

                                for (int i = 0; i < issues_list_temp.size(); i++) {
                                    if (issues_list_temp.get(i).getEditionId().equals(issId)) {
                                        break;
                                    }
                                }

                            } else {
                                status = false;
                            }

                        } while (status);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Creates the full-screen banner once, then fills it only when it is not already visible. Gold
     * magazines ("mg" equal to "1") get the subscription offer with its own button. Other
     * magazines hide that button, show the buy button and delegate the price text to
     * showPurchasePrompt, which relies on magId and issueId set by openIssue.
     */
    private void showSubscriptionBanner(final int position) {
        String magazineGold = "" + ((SearchMagazinesModel.Magazines) magazines.get(position)).getMg();

        if (bannerDialog == null) {
            bannerDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            bannerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bannerDialog.setContentView(R.layout.fragment_detail_article_banner);
            bannerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (bannerDialog != null && !bannerDialog.isShowing()) {
            AppCompatTextView txtGoldSubsc = (AppCompatTextView) bannerDialog.findViewById(R.id.txtGoldSubsc);
            AppCompatTextView txtGoldDesc = (AppCompatTextView) bannerDialog.findViewById(R.id.txtGoldDesc);
            AppCompatTextView txtlable1 = (AppCompatTextView) bannerDialog.findViewById(R.id.txtlable1);
            AppCompatTextView txtlable2 = (AppCompatTextView) bannerDialog.findViewById(R.id.txtlable2);
            buyIssueButton = (AppCompatTextView) bannerDialog.findViewById(R.id.txtBuyIssue);
            ImageView goldLogo = (ImageView) bannerDialog.findViewById(R.id.goldLogo);
            txtlable2.setVisibility(View.GONE);
            txtlable1.setVisibility(View.GONE);
            ImageView btn = (ImageView) bannerDialog.findViewById(R.id.btnClose);

            if (magazineGold.equals("1")) {
                String buttonText = "Subscribe now";

                // The issue and magazine counts come from the first stored config row when one
                // exists, and from fixed figures otherwise. With the referral flag set, the
                // message shows a fixed dollar price and the button keeps "Subscribe now";
                // otherwise the local gold price is used and the button offers a free trial.
                if (appConfigs.size() > 0) {

                    if (CommonUtils.isReferralFlagSet(this)) {
                        dialogMessage = getResources().getString(R.string.you_can_have_unlimited_reading_of_articles_like_this_one_plus_full_access_to_over) + " " + ((AppConfigModel) appConfigs.get(0)).getIssues() + " " + getResources().getString(R.string.issues_from_more_than)
                                + " " + ((AppConfigModel) appConfigs.get(0)).getMags() + "  magazines just" + "\n\n <font color='#E9CA21'>$ " + "9.99 " + getResources().getString(R.string.a_month) + "</font>";
                    } else {
                        // Java evaluates the concatenation from left to right, so getPriceSymbol
                        // runs and sets goldPrice before goldPrice is appended; swapping the two
                        // would show the previous value.
                        dialogMessage = getResources().getString(R.string.you_can_have_unlimited_reading_of_articles_like_this_one_plus_full_access_to_over) + " " + ((AppConfigModel) appConfigs.get(0)).getIssues() + " " + getResources().getString(R.string.issues_from_more_than)
                                + " " + ((AppConfigModel) appConfigs.get(0)).getMags() + "  magazines just" + "\n\n <font color='#E9CA21'>" + getPriceSymbol() + goldPrice + " " + getResources().getString(R.string.a_month) + "</font>";
                        buttonText = getResources().getString(R.string.try_free) + " " + ((AppConfigModel) appConfigs.get(0)).getFree_trial() + " " + getResources().getString(R.string.days_now);
                    }
                } else {
                    if (CommonUtils.isReferralFlagSet(this)) {
                        dialogMessage = getResources().getString(R.string.you_can_have_unlimited_reading_of_articles_like_this_one_plus_full_access_to_over) + " " + "100,000 " + getResources().getString(R.string.issues_from_more_than)
                                + " " + "3500  magazines just" + "\n\n <font color='#E9CA21'>$ " + "9.99 " + getResources().getString(R.string.a_month) + "</font>";
                    } else {
                        dialogMessage = getResources().getString(R.string.you_can_have_unlimited_reading_of_articles_like_this_one_plus_full_access_to_over) + " " + "100,000 " + getResources().getString(R.string.issues_from_more_than)
                                + " " + "3500  magazines just" + "\n\n <font color='#E9CA21'>" + getPriceSymbol() + goldPrice + " " + getResources().getString(R.string.a_month) + "</font>";
                        buttonText = getResources().getString(R.string.try_free_for) + " " + 30 + " " + getResources().getString(R.string.days_now);
                    }
                }
                buyIssueButton.setVisibility(View.GONE);
                txtGoldSubsc.setVisibility(View.VISIBLE);
                goldLogo.setVisibility(View.VISIBLE);
                txtGoldDesc.setText(Html.fromHtml(dialogMessage));
                txtGoldSubsc.setText(Html.fromHtml(buttonText));
                bannerDialog.show();
            } else {
                // showPurchasePrompt shows the dialog itself for priced issues. The text is then
                // set again from dialogMessage, which showPurchasePrompt has just filled when the
                // issue was already cached.
                showPurchasePrompt(magId, issueId, txtGoldDesc);
                buyIssueButton.setVisibility(View.VISIBLE);
                txtGoldSubsc.setVisibility(View.GONE);
                goldLogo.setVisibility(View.GONE);
                txtGoldDesc.setText(Html.fromHtml(dialogMessage));
            }

            // Listeners are re-attached on every rebuild so that they act on the current user. A
            // user without an id is sent to login with loginRequestCode, and onActivityResult then
            // continues the purchase.
            buyIssueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {

                        if (bannerDialog != null && bannerDialog.isShowing()) {
                            bannerDialog.dismiss();
                        }
                        launchPurchase("0", userDetails.getUserID(), userDetails.getUsrEmail());
                    } else {

                        startActivityForResult(new Intent(FoundinMagazines.this, LoginNewActivity.class).putExtra("fromActivity", "Articles"), loginRequestCode);
                    }

                }
            });

            // Unlike the buy button, this handler closes the banner before going to login, so the
            // login branch of onActivityResult finds no banner open and starts nothing for a gold
            // offer.
            txtGoldSubsc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                        if (bannerDialog != null && bannerDialog.isShowing()) {
                            bannerDialog.dismiss();
                        }
                        launchPurchase("2", userDetails.getUserID(), userDetails.getUsrEmail());
                    } else {

                        if (bannerDialog != null && bannerDialog.isShowing()) {
                            bannerDialog.dismiss();
                        }
                        startActivityForResult(new Intent(FoundinMagazines.this, LoginNewActivity.class).putExtra("fromActivity", "Articles"), loginRequestCode);
                    }

                }
            });
            bannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            // The close icon only dismisses the banner; the dialog object is kept for reuse.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerDialog != null && bannerDialog.isShowing()) {
                        bannerDialog.dismiss();
                    }
                }
            });
        }
    }



    private void initAppValues() {
        appValues.init();
    }

    /**
     * Decides in the background which screen to open. A bookmark for the magazine plus a cached
     * copy of the issue returns "1", which opens PDFActivity at the bookmarked page; every other
     * case opens IssueActivity at page "0". magId is passed in as params[0] for the bookmark
     * lookup.
     */
    private void openIssueReader() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                fadeInProgress();
            }

            @Override
            protected String doInBackground(String... params) {
                ArrayList bookmarks = dataManager.getBookmarks(params[0]);
                ArrayList localStorageFiles = dataManager.getIssues(magId, "0", issueId);
                if (bookmarks != null && bookmarks.size() > 0) {
                    if (localStorageFiles != null && localStorageFiles.size() > 0) {
                        return "1";
                    } else {
                        return "0";
                    }
                } else {
                    return "0";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                fadeOutProgress();
                if (result.equalsIgnoreCase("1")) {
                    Intent intent = new Intent(FoundinMagazines.this, PDFActivity.class);
                    intent.putExtra("magazineName", magName);
                    intent.putExtra("magazineId", magId);
                    intent.putExtra("editionId", "" + issueId);
                    intent.putExtra("page", pageNo);
                    intent.putExtra("user_selected", "bookmark");
                    intent.setAction(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PDFActivity in the task rather
                    // than stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 104);
                } else {
                    Intent intent = new Intent(FoundinMagazines.this, IssueActivity.class);
                    intent.putExtra("magazine_id", magId);
                    intent.putExtra("issueId", "" + issueId);
                    intent.putExtra("pNo", "0");
                    startActivity(intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magId);
    }

    /**
     * Grants access when the user has a type "2" subscription whose first record lists magId in
     * its comma-separated "mids". Example: mids "12,34" with magId "34" returns true. Entries are
     * compared exactly, so " 34" with a space would not match.
     */
    private boolean isGoldMagazine() {
        if (dataManager.hasSubscription(dataManager.getUserDetails().getUuID(), "2")) {
            ArrayList subs = dataManager.getMagGold(dataManager.getUserDetails().getUuID(), "2");
            if (subs.size() > 0) {
                String[] mId = ((GetMagGold) subs.get(0)).getMids().split(",");
                if (mId != null && mId.length > 0) {
                    boolean hasAccess = mId.length > 0;
                    if (hasAccess) {
                        for (int k = 0; k < mId.length; k++) {
                            if (mId[k].equals(magId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Re-reads the user from the database after the presenter refreshes it, so later access checks
     * use the new subscription state.
     */
    @Override
    public void onUserRefreshed(String token) {
        userDetails = dataManager.getUserDetails();
    }

    /**
     * Gold purchases requested by the payment presenter follow the same launch path as the
     * banner's subscribe button.
     */
    @Override
    public void onGoldPurchaseRequested(String userId, String email) {
        launchPurchase("2", userId, email);
    }

    /**
     * Handles only non-cancelled results that carry data. A Play purchase is checked by
     * PurchaseTracker when the product id is one of the gold ids, and by SingleIssuePurchase
     * otherwise. After login, the access checks are re-run, or the offered purchase is continued.
     * A gold web result resets the presenter, any other web result refreshes the user, and a
     * single-issue web result shows a verifying dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            if (AppConfig.getStore().equals("Google") && CommonUtils.isPlayServicesAvailable(FoundinMagazines.this))
                super.onActivityResult(requestCode, resultCode, data);
            else
                super.onActivityResult(requestCode, resultCode, data);

            if (data != null) {
                if (googleRequestCode == requestCode && RESULT_OK == resultCode) {
                    String purchaseSessionId = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
                    String token = data.getStringExtra("INAPP_PURCHASE_DATA");
                    if (productId != null && !productId.isEmpty() && (productId.equalsIgnoreCase(ProductIds.GOLD_YEARLY_TRIAL) || productId.equalsIgnoreCase(ProductIds.GOLD_MONTHLY) ||
                            productId.equalsIgnoreCase(ProductIds.GOLD_MONTHLY_TRIAL) || productId.equalsIgnoreCase(ProductIds.GOLD_MONTHLY_OFFER) || productId.equalsIgnoreCase(ProductIds.GOLD_YEARLY_OFFER) || productId.equalsIgnoreCase(ProductIds.GOLD_YEARLY))) {
                        String userId = userDetails.getUserID();
                        String type = productId;
                        String pId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        String cc = userDetails.getCountry_Code();
                        recordPaymentEvent(getResources().getString(R.string.flurry_payment_type_gold), token, getResources().getString(R.string.flurry_payment_mode_google));
                        new PurchaseTracker(FoundinMagazines.this, userId, type, token, pId, "1", "", cc, purchaseSessionId);
                    } else {
                        String userId = userDetails.getUserID();
                        String category = getResources().getString(R.string.flurry_payment_type_single);
                        recordPaymentEvent(category, token, getResources().getString(R.string.flurry_payment_mode_google));
                        new SingleIssuePurchase(FoundinMagazines.this, issueId, userId, AppConfig.getStore(), token, purchaseSessionId, productId, "", "");
                    }
                } else if (requestCode == loginRequestCode && resultCode == loginResultCode) {
                    // setResult(101) tells the activity that started this screen that a login
                    // happened while it was open.
                    setResult(101, new Intent());
                    userDetails = dataManager.getUserDetails();
                    // A uuid that is null, empty or "0" counts as not logged in, and nothing
                    // further happens.
                    if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().equalsIgnoreCase("") && !userDetails.getUuID().equalsIgnoreCase("0")) {
                        if (bannerDialog != null && bannerDialog.isShowing()) {
                            if (buyIssueButton != null && buyIssueButton.getVisibility() == View.VISIBLE) {
                                // The buy button being visible shows the banner was offering a
                                // single issue; the access checks are repeated because the newly
                                // logged-in user may already own the issue or a subscription.
                                if (dataManager.hasSubscription(userDetails.getUuID(), "1") ||
                                        dataManager.getIssuePurchaseStatus(issueId, magId).equals("1") ||
                                        isIssueSubscribed(magId, Long.parseLong(issueDate)) ||
                                        isGoldMagazine()) {
                                    openIssueReader();
                                } else {
                                    launchPurchase("0", userDetails.getUserID(), userDetails.getUsrEmail());
                                }
                                if (bannerDialog != null && bannerDialog.isShowing()) {
                                    bannerDialog.dismiss();
                                }
                            }
                            else if(dataManager.hasSubscription(userDetails.getUuID(), "1")) {
                                if (bannerDialog != null && bannerDialog.isShowing()) {
                                    bannerDialog.dismiss();
                                }
                            }
                            else {
                                launchPurchase("2", userDetails.getUserID(), userDetails.getUsrEmail());
                            }
                        }
                    }
                } else if (requestCode == webRequestCode && resultCode == webResultCode) {
                    try {
                        if (bannerDialog != null && bannerDialog.isShowing()) {
                            bannerDialog.dismiss();
                        }
                        // A "priceIdentifier" of "gold" in the returned data marks a gold web
                        // purchase; the presenter is reset to a fresh, non-restoring state for the
                        // reloaded user.
                        if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                            userDetails = dataManager.getUserDetails();
                            purchaseHelper.setPurchaseInProgress(false);
                            purchaseHelper.setCallback(this);
                            purchaseHelper.setUserDetails(userDetails);
                            purchaseHelper.setRestorePurchase(false);
                        } else {
                            purchaseHelper.refreshUserDetails(PrefsManager.getInstance(this).getUserToken(this));
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                } else if (requestCode == issueRequestCode && resultCode == issueResultCode) {
                    String issueId = data.getExtras().getString("issueId");
                    try {
                        if (bannerDialog != null && bannerDialog.isShowing()) {
                            bannerDialog.dismiss();
                        }
                        // The dialog cannot be cancelled by an outside touch, so it stays up while
                        // the purchase is verified.
                        progressDialog.setMessage(getString(R.string.verfying_your_purchase));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                        AdWordsConversionReporter.reportWithConversionId(this, "YOUR_CONVERSION_ID",
                                "YOUR_CONVERSION_LABEL",
                                "0.00", true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        } else if (requestCode == googleRequestCode && resultCode == 0) {
            // A cancelled Play purchase clears the user session and the pending purchase state,
            // using the cancellation reason.
            userDetails = CommonUtils.clearUserSession(this);
            clearPendingPurchase(getResources().getString(R.string.flurry_record_user_cancelled), "");
        }
    }

    /**
     * The layout must be set before initViews looks up its views, and imageLoader must exist
     * before populateIssueList loads thumbnails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.found_in_magazines_details);
        imageLoader = new ImageLoader(getApplicationContext());
        initViews();
        populateIssueList();
        setupCloseButton();
    }

    /**
     * Id 999 is the one showDatePicker requests; the maximum date is now, so no future date can be
     * picked.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                DatePickerDialog datePiker = new DatePickerDialog(this, CommonUtils.dateSetListener, CommonUtils.year, CommonUtils.month, CommonUtils.dayOfMonth);
                datePiker.getDatePicker().setMaxDate(System.currentTimeMillis());
                return datePiker;
        }
        return null;
    }

    /**
     * For request 1, the presenter's handlePermissionResult is called whether the permission was
     * granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    purchaseHelper.handlePermissionResult();
                } else {
                    purchaseHelper.handlePermissionResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the currency symbol for the user's country and, as a side effect, sets goldPrice,
     * goldCurrency and convertedGoldPrice. The converted price uses the same cent rounding as
     * computeLocalPrice. Example: INR with dcr "0.012" gives 0.012 × 399 = 4.788, which rounds to
     * 4.79. Currencies that are not listed, and countries with no exchange entry, fall back to USD
     * at "9.99".
     */
    public String getPriceSymbol() {
        String currencyCode, dcr;
        String priceSymbol = "$";
        ArrayList forex = new ArrayList();

        ArrayList foreex = dataManager.getForexList(userDetails.getCountry_Code());

        if (foreex.size() == 0) {
            currencyCode = "USD";
            dcr = "1";
        } else {
            currencyCode = ((Forex) foreex.get(0)).getCurrencyCode();
            dcr = ((Forex) foreex.get(0)).getDcr();
        }

        if (currencyCode.equals("INR")) {
            goldPrice = "399.00";
            goldCurrency = "INR";
            convertedGoldPrice = String.valueOf((Math.round((Float.parseFloat(dcr) * Float.parseFloat(goldPrice)) * 100.0) / 100.0));
            priceSymbol = "\u20B9";
        } else if (currencyCode.equals("ZAR")) {
            goldPrice = "79.99";
            goldCurrency = "ZAR";
            convertedGoldPrice = String.valueOf((Math.round((Float.parseFloat(dcr) * Float.parseFloat(goldPrice)) * 100.0) / 100.0));
            priceSymbol = "R";
        } else if (currencyCode.equals("AUD")) {
            goldPrice = "9.99";
            goldCurrency = "AUD";
            convertedGoldPrice = String.valueOf((Math.round((Float.parseFloat(dcr) * Float.parseFloat(goldPrice)) * 100.0) / 100.0));
            priceSymbol = "$";
        } else if (currencyCode.equals("SGD")) {
            goldPrice = "9.99";
            goldCurrency = "SGD";
            convertedGoldPrice = String.valueOf((Math.round((Float.parseFloat(dcr) * Float.parseFloat(goldPrice)) * 100.0) / 100.0));
            priceSymbol = "$";
        } else if (currencyCode.equals("GBP")) {
            goldPrice = "9.99";
            goldCurrency = "GBP";
            convertedGoldPrice = String.valueOf((Math.round((Float.parseFloat(dcr) * Float.parseFloat(goldPrice)) * 100.0) / 100.0));
            priceSymbol = "\u00A3";
        } else if (currencyCode.equals("USD")) {
            goldPrice = "9.99";
            goldCurrency = "USD";
            convertedGoldPrice = "9.99";
            priceSymbol = "$";
        } else if (currencyCode.equals("EUR")) {
            goldPrice = "9.99";
            goldCurrency = "EUR";
            convertedGoldPrice = String.valueOf((Math.round((Float.parseFloat(dcr) * Float.parseFloat(goldPrice)) * 100.0) / 100.0));
            priceSymbol = "\u20AC";
        } else {
            goldPrice = "9.99";
            goldCurrency = "USD";
            convertedGoldPrice = "9.99";
            priceSymbol = "$";
        }

        return priceSymbol;
    }
    /**
     * A status of "1" refreshes the user with the stored token and clears the purchase type. "-2"
     * is reported as a connection problem, and any other status is reported as a server validation
     * failure; both failures clear the pending state.
     */
    @Override
    public void onPurchaseResult(String status, String token) {
        if (status.equalsIgnoreCase("1")) {
            purchaseHelper.refreshUserDetails(PrefsManager.getInstance(this).getUserToken(this));
            clearPurchaseType(token);
        } else if (status.equalsIgnoreCase("-2")) {
            clearPendingPurchase(getResources().getString(R.string.flurry_record_no_internet), token);
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        } else {
            clearPendingPurchase(getResources().getString(R.string.flurry_record_server_validation_failed), token);
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
        }
    }
    /**
     * Requests dialog 999, which onCreateDialog builds as a date picker using the date and
     * listener held in CommonUtils.
     */
    @Override
    public void showDatePicker() {
        showDialog(999);
    }
}
