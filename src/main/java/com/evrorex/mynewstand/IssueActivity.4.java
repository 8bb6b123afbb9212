package com.evrorex.mynewstand;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.evrorex.mynewstand.models.AppConfigModel;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.SharingProperty;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import app.issues.GoldOfferFragment;
import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;
import u3.IssueListHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Issue screen for one magazine. It loads magazine and price details off the main thread and
 * starts single-issue, subscription and gold payments through WebViewActivity.
 */
public class IssueActivity extends AppCompatActivity
        implements IssueListHost, GoldPaymentPresenter.PaymentCallback,
        PurchaseTracker.PurchaseResultListener, SingleIssuePurchase.SingleIssueListener,
        SubscriptionPurchase.SubscriptionListener, SubscriptionOffersDialog.SubscriptionPlanListener,
        SubscriptionDialogFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener,
        GoldOfferFragment.GoldOfferListener,
        GoldPlanDialog.ISubscriptionPlanTapped, ForexPriceTask.PriceCallback, SubscriptionPaymentListener {
    public final String PAYMENT_MODE_KEY;
    private final int requestCode;
    private final int activityMode;
    private String pageNo;
    private String issueId;
    private String goldPrice;
    private String annualPrice;
    private ArrayList appConfigs;
    private String paymentType;
    private String currency;
    private String lastProductPrice;
    private String editionId;
    private String magazineId;
    private String magazineName;
    private ViewPager viewPager;
    private String downloadUrl;
    private String currentPriceTier;
    private ForexPrice forexPrice;
    private IssueDownloadReceiver downloadReceiver;
    private String editionName;
    private String familyShareLink;
    private String bannerTitle;
    private UserDetails userDetails;
    private ArrayList issueList2;

    /**
     * Starts a gold plan purchase. A user without an id is first logged in as a guest using the
     * device's ANDROID_ID.
     */
    private void purchaseGoldSubscription(String priceId, int mode, String price) {
        // Here only a null or empty id takes the guest path. After a guest login, an id of "0" is
        // rejected as well.
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
            currentPriceTier = "Gold";
            downloadUrl = "6";
            savePurchaseType("Issue_Family_Share_Popup");
            // priceId and price fill the issueId and promoCode slots. The "2" branch reads only
            // plan, userId and userEmail, so those two are not sent.
            startPayment("2", null, "", "gold", userDetails.getUserID(), userDetails.getUsrEmail(), priceId, "", false, mode, price);
        } else {
            // No signed-in user: log in as a guest with the device id first
            new AsyncTask<Void, Void, UserDetails>(){

                @Override
                protected UserDetails doInBackground(Void... voids) {
                    // This runs on a pool thread, so the guest login does not block the UI. The
                    // follow-up payment happens in onPostExecute on the main thread.
                    String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    setUserDetails(IssueActivity.this, CommonUtils.guestLogin(IssueActivity.this, android_id, getUserDetails(IssueActivity.this).getCountry_Code()));
                    return getUserDetails(IssueActivity.this);
                }

                @Override
                protected void onPostExecute(UserDetails user) {
                    super.onPostExecute(user);
                    // A null user shows no message and starts nothing.
                    if (user != null) {
                        String userId = user.getUserID();
                        // A guest login that yields no id, an empty id or "0" is not a usable
                        // account, so payment is not started.
                        if (userId != null && !userId.isEmpty() && !userId.equals("0")) {
                            setCurrentPriceTier(IssueActivity.this, "Gold");
                            setDownloadUrl(IssueActivity.this, "6");
                            callSavePurchaseType(IssueActivity.this, "Issue_Family_Share_Popup");
                            callStartPayment(IssueActivity.this, "2", null, "", "gold", user.getUserID(), user.getUsrEmail(), priceId, "", false, mode, price);
                        } else {
                            showMessage(IssueActivity.this, getResources().getString(R.string.some_thing_went_wrong));
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Missing or zero age ratings count as 8
    private boolean isAgeAllowed(String ageRate, String ageRate2) {
        int currentAge;
        int magazineAge;
        if (ageRate != null && !ageRate.isEmpty() && !ageRate.equals("0"))
            currentAge = Integer.parseInt(ageRate);
        else
            currentAge = 8;
        if (ageRate2 != null && !ageRate2.isEmpty() && !ageRate2.equals("0"))
            magazineAge = Integer.parseInt(ageRate2);
        else
            magazineAge = 8;
        // Example: ageRate "12" and ageRate2 "" give 8 <= 12, so access is allowed. ageRate "" and
        // ageRate2 "16" give 16 <= 8, so it is blocked. Non-numeric values throw
        // NumberFormatException.
        return magazineAge <= currentAge;
    }

    private void showSubscriptionPrices(String userId) {
        FragmentManager fm = getSupportFragmentManager();
        SubscriptionDialogFragment subscriptionDialogFragment = SubscriptionDialogFragment.newInstance(magazineName, magazineId, userId, forexPrice);
        subscriptionDialogFragment.show(fm, "subscription_prices");
    }

    static String getMagazineName(IssueActivity issueActivity) {
        return issueActivity.annualPrice;
    }

    static String getIssueId(IssueActivity issueActivity) {
        return issueActivity.issueId;
    }

    /**
     * paymentType "0" is a single issue, "1" a magazine subscription and "2" a gold plan. All
     * three compare case-insensitively and open WebViewActivity with request code 120.
     */
    private void startPayment(String paymentType, Issues issue, String magazineValue, String plan, String userId, String userEmail, String issueId, String geoBlock, boolean isPipe, int priceUiCode, String promoCode) {
        if (paymentType.equalsIgnoreCase("0")) {
            this.paymentType = "0";
            if (issue == null) {
                displayMessage(getResources().getString(R.string.some_thing_went_wrong));
                return;
            }
            PrefsManager.getInstance(this).putString("PAYMENT_MODE", "Brain Tree");
            currency = issue.getEditionPrice();
            editionId = issue.getEditionId();
            // magazineValue must be "<token> <amount>" with whitespace between; only the second
            // token is used. With amount "3" and dcr "0.125": 0.375 becomes 37.5, rounds to 38, so
            // cPrice is "0.38". A value with no space throws ArrayIndexOutOfBoundsException.
            String cPrice = "" + (Math.round(Float.parseFloat(magazineValue.split("\\s")[1]) * Float.parseFloat(forexPrice.getForexDcr()) * 100.0) / 100.0);
            lastProductPrice = cPrice;

            Intent in = new Intent(this, WebViewActivity.class);
            in.putExtra("userId", userDetails.getUserID());
            in.putExtra("magId", magazineId + "");
            in.putExtra("issueId", issue.getEditionId() + "");
            in.putExtra("subscDuration", "");
            // The converted amount is labelled USD, while local_price carries the unconverted
            // amount from magazineValue.
            in.putExtra("editionPrice", "USD " + cPrice);
            in.putExtra("subscription", "0");
            in.putExtra("itemId", "1");
            in.putExtra("isNewstand", "0");
            in.putExtra("priceIdentifier", "");
            in.putExtra("cc_code", userDetails.getCountry_Code() + "");
            in.putExtra("local_cur", forexPrice.getCurrencyCodes() + "");
            in.putExtra("local_price", magazineValue.split("\\s")[1] + "");
            in.putExtra("flurry", "MD_SI");
            startActivityForResult(in, 120);
        } else if (paymentType.equalsIgnoreCase("1")) {
            PrefsManager.getInstance(this).putString("PAYMENT_MODE", "Brain Tree");
            onPlanSelected("Subscription");
            // In this mode magazineValue is a bare number, not split the way mode "0" does it. A
            // value with a currency prefix would throw NumberFormatException.
            float convertedPrice = Float.parseFloat(magazineValue) * Float.parseFloat(forexPrice.getForexDcr());
            currency = forexPrice.getCurrencyCodes() + " " + magazineValue;
            String cPrice = "" + (Math.round(convertedPrice * 100.0) / 100.0);
            lastProductPrice = cPrice;

            Intent in = new Intent(this, WebViewActivity.class);
            in.putExtra("userId", userDetails.getUserID());
            in.putExtra("magId", magazineId + "");
            in.putExtra("issueId", "");
            in.putExtra("subscDuration", this.paymentType + "");
            in.putExtra("editionPrice", "USD " + cPrice);
            in.putExtra("subscription", "1");
            in.putExtra("itemId", "1");
            in.putExtra("isNewstand", "0");
            in.putExtra("priceIdentifier", "");
            in.putExtra("cc_code", userDetails.getCountry_Code() + "");
            in.putExtra("local_cur", forexPrice.getCurrencyCodes() + "");
            in.putExtra("local_price", magazineValue);
            in.putExtra("flurry", "MD_SubsPop_MGSub");
            startActivityForResult(in, 120);
        } else if (paymentType.equalsIgnoreCase("2")) {
            this.paymentType = "-1";
            if (plan.equals("gold"))
                onPlanSelected("Gold Subscription");
            else
                onPlanSelected("GoldLite Subscription");

            PrefsManager.getInstance(this).putString("PAYMENT_MODE", "Brain Tree");

            // The gold flow records the goldPrice field, not the price passed to
            // purchaseGoldSubscription.
            lastProductPrice = goldPrice;

            Intent in = new Intent(this, WebViewActivity.class);
            in.putExtra("userId", userId);
            in.putExtra("magId", "");
            in.putExtra("issueId", "0");
            in.putExtra("subscDuration", "");
            in.putExtra("editionPrice", "");
            in.putExtra("subscription", "2");
            in.putExtra("itemId", "3");
            in.putExtra("isNewstand", "0");
            in.putExtra("priceIdentifier", plan);
            in.putExtra("cc_code", userDetails.getCountry_Code());
            in.putExtra("email", userEmail);
            // In the gold flow the "duration" extra comes from the downloadUrl field.
            // purchaseGoldSubscription sets it to "6" just before calling here.
            in.putExtra("duration", downloadUrl);
            in.putExtra("flurry", "MD_SubsPop_Gold");
            startActivityForResult(in, 120);
        }
        // This runs for every branch, including a paymentType matching none of "0", "1" or "2",
        // which starts no activity. Only the null-issue case in mode "0" returns before it.
        onPaymentLaunched();
    }

    /**
     * Plain holder; the getters return the stored lists themselves.
     */
    class IssueData {

        private IssueVersion issueVersion;
        private ArrayList pages;
        private ArrayList issueList;

        public IssueVersion getIssueVersion() {
            return issueVersion;
        }

        public ArrayList getPages() {
            return pages;
        }

        public ArrayList getIssueList() {
            return issueList;
        }

        public void setIssueVersion(IssueVersion issueVersion) {
            this.issueVersion = issueVersion;
        }

        public void setPages(ArrayList pages) {
            this.pages = pages;
        }

        public void setIssueList(ArrayList issueList) {
            this.issueList = issueList;
        }
    }

    /**
     * Loads user, price, currency and issue data for magazineId in the background, then routes the
     * result to the matching view.
     */
    private void loadIssueDetails() {
        // With no magazine id nothing is fetched; the views are only cross-faded.
        if (magazineId != null && !magazineId.isEmpty()) {
            // Once the pager has an adapter, later calls do nothing, so details are not reloaded
            // over a shown list.
            if (viewPager.getAdapter() == null ) {
                // Results reach the UI through publishProgress, not the return value. AsyncTask
                // delivers that update before onPostExecute, so billing starts only after the
                // details are handled.
                new AsyncTask<String, IssueDetailsHolder, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showContent();
                    }

                    @Override
                    protected Void doInBackground(String... params) {
                        IssueDetailsHolder holder = new IssueDetailsHolder();
                        setUserDetails(IssueActivity.this, getLibraryStore(IssueActivity.this).loadUserDetails());
                        holder.setUserDetails(getUserDetails(IssueActivity.this));

                        if (getIntent().hasExtra("isNewIssue")) {
                            getIntent().getBooleanExtra("isNewIssue", false);
                        }
                        setPurchasedIssues(IssueActivity.this, getLibraryStore(IssueActivity.this).getPurchasedIssues());
                        {
                            String[] identifiers = getResources().getStringArray(R.array.identifier);
                            String[] prices = getResources().getStringArray(R.array.price);
                            String[] currencyCodes = getResources().getStringArray(R.array.currencycode);
                            String[] currencySigns = getResources().getStringArray(R.array.currencysign);

                            ArrayList<String> currencyArray = new ArrayList<String>();
                            ArrayList<String> currencySymbol = new ArrayList<String>();

                            // Each resource entry may hold several comma-separated values
                            for (String identifier : identifiers) {
                                // Splitting lets one resource entry hold several values, so "a,b"
                                // adds two items.
                                Collections.addAll(getIssueList(IssueActivity.this), identifier.split(","));
                            }
                            for (String price : prices) {
                                Collections.addAll(getIssueList2(IssueActivity.this), price.split(","));
                            }
                            for (String code : currencyCodes) {
                                Collections.addAll(currencyArray, code.split(","));
                            }
                            for (String sign : currencySigns) {
                                Collections.addAll(currencySymbol, sign.split(","));
                            }

                            setPriceValues(IssueActivity.this, new double[getIssueList2(IssueActivity.this).size()]);

                            for (int j = 0; j < getIssueList2(IssueActivity.this).size(); j++) {
                                // A non-numeric price entry throws NumberFormatException on the
                                // background thread.
                                getPrices(IssueActivity.this)[j] = Double.parseDouble((String) getIssueList2(IssueActivity.this).get(j));
                            }

                            // Sorting the prices array breaks any index match with issueList2.
                            // After this line, prices[j] is not necessarily the value read from
                            // issueList2.get(j).
                            Arrays.sort(getPrices(IssueActivity.this));


                            ArrayList<Forex> forex = getLibraryStore(IssueActivity.this).getForexList(getUserDetails(IssueActivity.this).getCountry_Code());

                            String currencyCode = "USD";
                            String currencyName;
                            String forexName;
                            String rate;
                            // Any missing row or any exception while reading it falls back to USD
                            // with rate "1". For example, a null currency code throwing at
                            // equalsIgnoreCase ends up here.
                            if (forex != null && forex.size() != 0) {
                                try {
                                    if (forex.size() > 0) {
                                        currencyName = forex.get(0).getCurrencyCode();
                                        forexName = forex.get(0).getRate();

                                        // VND uses a fixed rate string instead of the stored dcr.
                                        if (currencyName.equalsIgnoreCase("VND"))
                                            rate = "0.000044";
                                        else
                                            rate = forex.get(0).getDcr();
                                    } else {
                                        currencyName = "USD";
                                        rate = "1";
                                        forexName = "1";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    currencyName = "USD";
                                    rate = "1";
                                    forexName = "1";
                                }
                            } else {
                                currencyName = "USD";
                                rate = "1";
                                forexName = "1";
                            }

                            // Currencies without a configured price table fall back to USD
                            if (currencyArray.indexOf(currencyName) < 0) {
                                rate = "1";
                                forexName = "1";
                            } else {
                                currencyCode = currencyName;
                            }
                            // The code and sign resource arrays must line up index for index after
                            // splitting, and must contain USD. A USD fallback that is not in
                            // currencyArray makes indexOf return -1, and get(-1) throws.
                            String sign = currencySymbol.get(currencyArray.indexOf(currencyCode));

                            setForexPrice(IssueActivity.this, new ForexPrice());
                            getForexPrice(IssueActivity.this).setCurrencySymbol(sign);
                            getForexPrice(IssueActivity.this).setCurrencyCodes(currencyCode);
                            // startPayment multiplies prices by this rate, so "1" leaves amounts
                            // unchanged.
                            getForexPrice(IssueActivity.this).setForexDcr(rate);//Exchange rate
                            getForexPrice(IssueActivity.this).setForexPrice(forexName);

                            holder.setLibraryId(getIssueName(IssueActivity.this));
                            ArrayList<GetMagazineData> magazineData = getIssueVersions(IssueActivity.this, params[0]);
                            // Only the first metadata row is used.
                            if (magazineData != null && magazineData.size() > 0) {

                                //get issue details
                                holder.setMetaData(magazineData.get(0));
                                setMagazineName(IssueActivity.this, magazineData.get(0).getMag_Name());
                                setSubscriptionId(IssueActivity.this, magazineData.get(0).getIsSubAvailable());
                                if (magazineData.get(0).getRelatedMagazines() != null && !magazineData.get(0).getRelatedMagazines().isEmpty()) {
                                    holder.setRelatedMagazineList(createEmptyIssueList(IssueActivity.this, magazineData.get(0).getRelatedMagazines()));
                                }
                                callApplyList(IssueActivity.this, magazineData);

                            } else {
                                holder.setMetaData(null);
                            }

                            ArrayList<Issues> list = getSingleIssuePurchases(IssueActivity.this, params[0]);
                            holder.setIssueList(list);

                            if (list != null && list.size() > 0) {
                                setSelectedEditionId(IssueActivity.this, list.get(0).getEditionId());
                                holder.setIssuePriceList(filterIssueList2(IssueActivity.this, list));
                            }

                            ArrayList<Issues> specialList = getIssueListFor(IssueActivity.this, params[0]);
                            holder.setSpecialIssueList(specialList);

                            if (specialList != null && specialList.size() > 0) {
                                holder.setSpecialIssuePriceList(filterIssueList2(IssueActivity.this, specialList));
                            }

                            // An id of "0" counts as not signed in, the same as null or empty.
                            if (getUserDetails(IssueActivity.this) != null && getUserDetails(IssueActivity.this).getUserID() != null &&
                                    !getUserDetails(IssueActivity.this).getUserID().isEmpty() &&
                                    !getUserDetails(IssueActivity.this).getUserID().equals("0")) {
                                holder.setIsFavourite(isFavourite(IssueActivity.this, params[0]));
                                holder.setSingleIssuePurchasedList(getLibraryStore(IssueActivity.this).getPurchasedSingleIssues(params[0]));

                                if (getIssueName(IssueActivity.this).isEmpty()) {
                                    String value = getGoldStatus(IssueActivity.this, getUserDetails(IssueActivity.this).getUserID(), getUserDetails(IssueActivity.this).getUuID());

                                    // A gold status of "0" falls back to whether gold is offered
                                    // for this magazine, and any other value is passed through.
                                    // This check runs only when getIssueName is empty.
                                    if (value.equals("0")) {
                                        if (getLibraryStore(IssueActivity.this).isGoldAvailable(getMagazineId(IssueActivity.this))) {
                                            holder.setGeoBasedGoldUser(true);
                                        }
                                    } else {
                                        holder.setGoldStatus(value);
                                    }
                                }

                                if (list != null && list.size() > 0) {
                                    holder.setSubscribedIssueListArray(filterIssueList(IssueActivity.this, list));
                                }
                            } else {
                                // Users who are not signed in can still be flagged for gold
                                // offered in their region.
                                if (getLibraryStore(IssueActivity.this).isGoldAvailable(getMagazineId(IssueActivity.this))) {
                                    holder.setGeoBasedGoldUser(true);
                                }
                            }

                            holder.setDownloadingArrayList(getLibraryStore(IssueActivity.this).getDownloadingList(params[0], "1"));

                            String pNo = "", issueId = "";
                            // A page number is taken only when an issue id is also present; a pNo
                            // alone is ignored.
                            if (getIntent().hasExtra("issueId") && getIntent().getStringExtra("issueId") != null && !getIntent().getStringExtra("issueId").isEmpty()) {
                                issueId = getIntent().getStringExtra("issueId");

                                if (getIntent().hasExtra("pNo") && getIntent().getStringExtra("pNo") != null && !getIntent().getStringExtra("pNo").isEmpty()) {
                                    pNo = getIntent().getStringExtra("pNo");
                                }
                            }

                            SharingProperty sharingProperty = new SharingProperty();
                            sharingProperty.setIssueId(issueId);
                            sharingProperty.setPageNo(pNo);

                            holder.setSharingProperty(sharingProperty);

                            // Only the first config and its first issue text are used. The
                            // referral flag forces the gold type to "0" regardless of the
                            // configured type.
                            if (getDownloadList(IssueActivity.this) != null && getDownloadList(IssueActivity.this).size() > 0) {
                                AppConfigModel appConfigModel = (AppConfigModel) getDownloadList(IssueActivity.this).get(0);
                                if (appConfigModel.getIssueTexts() != null && appConfigModel.getIssueTexts().size() > 0) {
                                    holder.setGoldMessage(((AppConfigModel.IssueText) appConfigModel.getIssueTexts().get(0)).getTitle());
                                    if (CommonUtils.isReferralFlagSet(IssueActivity.this)) {
                                        holder.setGoldType("0");
                                    } else {
                                        holder.setGoldType(((AppConfigModel.IssueText) appConfigModel.getIssueTexts().get(0)).getType());
                                    }
                                }
                            }
                            publishProgress(holder);
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(IssueDetailsHolder... values) {
                        super.onProgressUpdate(values);
                        if (values != null && values.length > 0) {
                            IssueDetailsHolder holder = values[0];
                            // Without metadata the details are still populated, after logging the
                            // service call.
                            if (holder.getMetaData() != null) {

                                // The geo block applies only while loading and when getIssueName
                                // is empty. It blocks when the block list contains the stored
                                // default store.
                                if(isLoading(IssueActivity.this) && getIssueName(IssueActivity.this).isEmpty() && holder.getMetaData().getGeoBlock() != null && !holder.getMetaData().getGeoBlock().equals("") &&
                                    holder.getMetaData().getGeoBlock().contains(PrefsManager.getInstance(IssueActivity.this).getStringOrEmpty("defaultStore"))){
                                    hideLoading(IssueActivity.this);
                                    showErrorMessage(IssueActivity.this, getResources().getString(R.string.geo_block_text));
                                } else {
                                    String ageRating = holder.getUserDetails().getAgeRating();
                                    String ageRate = holder.getMetaData().getAge_rate();
                                    // The age check is skipped when getIssueName is non-empty.
                                    if( getIssueName(IssueActivity.this).isEmpty() && !checkAgeAllowed(IssueActivity.this, ageRating, ageRate)) {
                                        hideLoading(IssueActivity.this);
                                        showErrorMessage(IssueActivity.this, getResources().getString(R.string.blocked_under_age_rate));
                                    } else {
                                        if (holder.getIssueList() != null && holder.getIssueList().size() > 0) {
                                            // A null special-issue flag throws here. When the flag
                                            // is "1" but no special issues are loaded yet, they
                                            // are fetched first.
                                            if (holder.getMetaData().getIsSpecialIssueAvailable().equalsIgnoreCase("1")) {
                                                if (holder.getSpecialIssueList() != null && holder.getSpecialIssueList().size() > 0) {
                                                    if (isHolderValid(IssueActivity.this, holder)) {
                                                        if (hasAccess(IssueActivity.this)) {
                                                            populateIssueDetails(IssueActivity.this, holder);
                                                        } else {
                                                            showIssueDetails(holder, "", "", "");
                                                        }
                                                    } else {
                                                        applyDetails(IssueActivity.this, holder);
                                                    }
                                                } else {
                                                    loadSpecialIssuesFor(IssueActivity.this, holder);
                                                }
                                            } else {
                                                if( isHolderValid(IssueActivity.this, holder)) {
                                                    if (hasAccess(IssueActivity.this)) {
                                                        populateIssueDetails(IssueActivity.this, holder);
                                                    } else {
                                                        showIssueDetails(holder, "", "", "");
                                                    }
                                                } else {
                                                    applyDetails(IssueActivity.this, holder);
                                                }
                                            }
                                        } else {
                                            // An empty issue list goes straight to the detail view
                                            // with empty arguments.
                                            showIssueDetails(holder, "", "", "");
                                        }
                                    }
                                }
                            } else {
                                logServiceCall(IssueActivity.this, "MagMeta first service call",
                                        getUserDetails(IssueActivity.this).getUserID(), "", "", "", "");
                                populateIssueDetails(IssueActivity.this, holder);
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        callStartBilling(IssueActivity.this);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
            }
        } else {
            crossFadeViews();
        }
    }
}
