/*
 * Shows a subscription pop-up with monthly, annual and family plans, priced per currency and
 * labelled with the local symbol. onCreateView opens the local database and reads the user's
 * country. It takes the first forex row for that country, falling back to USD at rate 1, and then
 * calls setupPlanViews. setupPlanViews calls setGoldPrices and then setFamilyPrices; both write
 * shared string fields, and the later call overwrites some of them before the HTML price labels
 * and click handlers are built. For country code IN a tap opens PaymentMethodDialog; otherwise it
 * calls the host through ISubscriptionPlanTapped, which is set in onAttach and cleared in
 * onDetach, and then the pop-up closes.
 */
package app.issues;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PaymentMethodDialog;
import com.talvarex.evrorex.utils.ProductIds;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host must implement ISubscriptionPlanTapped or onAttach throws. All pricing state lives in
 * instance fields written during onCreateView, so it is rebuilt each time the view is created.
 */
public class GoldPlanDialog extends DialogFragment {
    
    /**
     * Opened in onCreateView if it is not already open; it supplies the user's details and the
     * forex rows for their country.
     */
    private DatabaseHelper db;
    private UserDetails userDetails;
    
    // UI Components
    private TextView goldText, goldLiteText, monthlyPurchaseBtn, familyOfferText, 
                    monthlyOfferText, annualPurchaseBtn;
    private ImageView mCloseImage;
    private CardView familyCardView;
    private Button familyAccessButton;
    private FrameLayout frameLayout;
    
    // Data
    private ArrayList forexList = new ArrayList<>();
    /**
     * Prices are kept as decimal text and parsed with Float.parseFloat when shown or converted, so
     * each must hold a plain number such as "9.99"; a non-numeric forexDcr or price throws
     * NumberFormatException. currencySymbol, mGoldPriceinUSD and pMonth are written by both price
     * methods, and the values from the later call are the ones used.
     */
    private String currencyCodes, forexDcr, roundedGoldPrice, 
                  roundedfamilyPrice, mGoldCountryPrice, 
                  mQuantity = "1", mPriceinUSD = "", mGoldPriceinUSD, 
                  mGoldLite = "", mGoldPrice = "", mGoldFamilyPrice = "", mFamilyPrice, 
                  mGoldPriceinUSDWithLocalCurrency, mGoldPriceinOneYearWithLocalCurrency, 
                  pMonth, pMonthwithLocalCurrency = "", currencySymbol = "";
    /**
     * oneYearPriceLocal is the amount passed for the family tap and for the IN monthly tap;
     * familyfamilyPriceOneYearLocal is written only in the INR branch of setFamilyPrices.
     */
    private String oneYearPriceLocal, familyfamilyPriceOneYearLocal;

    // Interface for subscription selection
    private ISubscriptionPlanTapped listener;
    
    // Required empty public constructor
    public GoldPlanDialog() {
    }
    
    /**
     * Takes no arguments because all pricing is read from the database when the view is created.
     */
    public static GoldPlanDialog newInstance() {
        return new GoldPlanDialog();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is dereferenced just below, so this view must be created while the fragment
        // is shown as a dialog; getDialog() is null when the fragment is embedded.
        View view = inflater.inflate(R.layout.magztergold_mobile_secondnew, container, false);
        
        // Set transparent background for the dialog
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        // Initialize database
        db = new DatabaseHelper(getActivity());
        // Opens the database only when it is closed, so the reads that follow run against an open
        // handle.
        if (!db.getDatabase().isOpen()) {
            db.open();
        }
        
        // Initialize views
        initializeViews(view);
        
        // Get user details
        userDetails = db.getUserDetails();
        
        // Get forex information
        forexList = db.getForexList(userDetails.getCountry_Code());
        // With no forex row for the country, pricing falls to the USD branch at rate 1, so the
        // monthly label reads "$9.99". When several rows exist, only the first is used.
        if (forexList.size() == 0) {
            currencyCodes = "USD";
            forexDcr = "1";
        } else {
            currencyCodes = ((Forex) forexList.get(0)).getCurrencyCode();
            forexDcr = ((Forex) forexList.get(0)).getDcr();
        }
        
        // Set up the UI with pricing and button actions
        setupPlanViews();
        
        return view;
    }
    
    private void initializeViews(View view) {
        goldText = view.findViewById(R.id.txt_gold);
        goldLiteText = view.findViewById(R.id.txt_gold_lite);
        monthlyPurchaseBtn = view.findViewById(R.id.goldPurchaseBtn);
        familyOfferText = view.findViewById(R.id.anuual_familyoffer);
        monthlyOfferText = view.findViewById(R.id.monthly_price_offer);
        mCloseImage = view.findViewById(R.id.subscription_closebtn_textview);
        annualPurchaseBtn = view.findViewById(R.id.goldPurchaseAnnualBtn);
        familyCardView = view.findViewById(R.id.family_card_view);
        familyAccessButton = view.findViewById(R.id.btn_access_family);
        frameLayout = view.findViewById(R.id.framelayout1);
    }
    
    /**
     * setFamilyPrices runs second and overwrites currencySymbol and mGoldPriceinUSD, and pMonth in
     * some branches. The labels and callbacks below therefore see the family method's values for
     * those fields.
     */
    private void setupPlanViews() {
        // Set gold membership pricing based on country and user status

        setGoldPrices();
        setFamilyPrices();
        // Track page visit in analytics
        HashMap<String, String> reportData = new HashMap<>();
        // Records a page visit with this page name and OS through CommonUtils before any price
        // text is built.
        reportData.put("Page", "Mag Subscription popup - Gold");
        reportData.put("OS", "Android");
        CommonUtils.trackPageVisit(getContext(), reportData);
        
        // With the referral flag set, the monthly label shows a fixed USD price whatever the local
        // currency. Otherwise it joins the symbol and roundedGoldPrice with no space, for example
        // "₹399.00".
        String showmonthlyPrice;
        
        // Set different pricing for referral vs. regular users
        if (CommonUtils.isReferralFlagSet(getActivity())) {
            // Set referral price in USD
            showmonthlyPrice = "$ 9.99";
        } else {
            // Set regular price with local currency
            showmonthlyPrice = "" + currencySymbol + roundedGoldPrice;
        }
        
        // Set family and annual price strings
        String stringPriceForFamily = mFamilyPrice;
        // pMonth is the yearly price that the annual button divides by 12. For INR it ends as
        // 999.00 whatever the offer flag, because setFamilyPrices writes it last.
        String stringPriceForAnnual = pMonth;
        

        // Set main gold pricing text
        String htmlStringPriceMonthly = "  " + getResources().getString(R.string.get_gold_dec_family) + " <font color='#f7d406'>"
                + showmonthlyPrice + "</font> "
                + getResources().getString(R.string.per_month);
        // The SPANNABLE buffer keeps the font colour spans that Html.fromHtml produces.
        goldText.setText(Html.fromHtml(htmlStringPriceMonthly), TextView.BufferType.SPANNABLE);

        // Set family price with monthly equivalency
        float finalFamilyPrice = (Float.parseFloat(stringPriceForFamily)) / 12;
        // The family yearly price is shown as a whole monthly amount: 1499 / 12 = 124.92 prints as
        // 125, and 99.99 / 12 = 8.33 prints as 8.
        String htmlStringPriceFamily = "<font color='red'>" + currencySymbol + " "
                + String.format("%.0f", finalFamilyPrice)
                + " </font>" + getResources().getString(R.string.per_monthly);
        familyOfferText.setText(Html.fromHtml(htmlStringPriceFamily), TextView.BufferType.SPANNABLE);

        // Set annual price with monthly equivalency
        String showMonthlyPriceOfAnnual = String.format("%.2f", Float.valueOf(stringPriceForAnnual) / 12);
        // The annual price is shown per month to two decimals: 99.99 / 12 = 8.3325 shows "$ 8.33",
        // and 999.00 / 12 shows "₹ 83.25". String.format uses the default locale, so the decimal
        // separator follows the device setting.
        String htmlStringPriceAnnual = "<font color='red'> " + currencySymbol + " "
                + showMonthlyPriceOfAnnual + " </font>"
                + getResources().getString(R.string.per_monthly);
        annualPurchaseBtn.setText(Html.fromHtml(htmlStringPriceAnnual), TextView.BufferType.SPANNABLE);

        // Set up button click listeners
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The IN check reads the user's country code, not currencyCodes. A user in IN with no
        // forex row therefore sees USD prices but still gets the payment-method dialog.
        familyOfferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle family plan purchase
                if (userDetails.getCountry_Code().equals("IN")) {
                    // Indian users pick a payment method in a dialog
                    PaymentMethodDialog openBoth = new PaymentMethodDialog(
                            getContext(),
                            ProductIds.goldFamilyProductId,
                            oneYearPriceLocal,
                            "gold1yearfamily",
                            true
                    );
                    openBoth.show();
                    getDialog().dismiss();
                } else {
                    // Hand the purchase over to the host activity
                    if (listener != null) {
                        // listener is null after onDetach, so the null check stops a late tap from
                        // throwing; the pop-up is dismissed either way.
                        listener.onFamilyOfferTapped(
                                ProductIds.goldFamilyProductId,
                                oneYearPriceLocal,
                                1,
                                ""
                        );
                    }
                    getDialog().dismiss();
                }
            }
        });

        // This handler dismisses once after the if/else, so both the IN path and the listener path
        // close the pop-up.
        monthlyPurchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle monthly plan purchase
                if (userDetails.getCountry_Code().equals("IN")) {
                    // Indian users pick a payment method in a dialog
                    PaymentMethodDialog openBoth = new PaymentMethodDialog(
                            getContext(),
                            ProductIds.goldFamilyProductId,
                            oneYearPriceLocal,
                            "gold1month",
                            true
                    );
                    openBoth.show();
                } else {
                    // Hand the purchase over to the host activity
                    if (listener != null) {
                        // mGoldPriceinUSD holds the converted monthly price from setFamilyPrices;
                        // for example, 399.00 at rate 0.012 gives "4.79". In the USD and default
                        // branches it is the literal "9.99".
                        listener.onMonthlyPlanTapped(
                                ProductIds.goldMonthlyProductId,
                                mGoldPriceinUSD,
                                ""
                        );
                    }
                }
                getDialog().dismiss();
            }
        });

        annualPurchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle annual plan purchase
                if (userDetails.getCountry_Code().equals("IN")) {
                    // Indian users pick a payment method in a dialog
                    PaymentMethodDialog openBoth = new PaymentMethodDialog(
                            getContext(),
                            ProductIds.goldYearlyProductId,
                            mGoldPriceinOneYearWithLocalCurrency,
                            "goldOneYearOffer",
                            true
                    );
                    openBoth.show();
                    getDialog().dismiss();
                } else {
                    // Hand the purchase over to the host activity
                    if (listener != null) {
                        String newProductId = ProductIds.goldYearlyProductId;
                        // Both outcomes of this check pick goldYearlyProductId, so the offer flag
                        // does not change the product sent. The offer does change the price
                        // through mGoldPriceinOneYearWithLocalCurrency.
                        if (CommonUtils.isGoldOfferAvailable(getContext())) {
                            newProductId = ProductIds.goldYearlyProductId;
                        }
                        // setFamilyPrices never writes this price, so it keeps the value from
                        // setGoldPrices. For INR that is 999.00 or 3999.00 times forexDcr,
                        // depending on the offer flag.
                        listener.onAnnualPlanTapped(
                                newProductId,
                                mGoldPriceinOneYearWithLocalCurrency,
                                1,
                                ""
                        );
                    }
                }
                getDialog().dismiss();
            }
        });
    }
    
    /**
     * Every branch writes oneYearPriceLocal, roundedfamilyPrice, mGoldPriceinUSD, currencySymbol
     * and mFamilyPrice (the offer price, or else the yearly price). pMonth is written only in INR
     * and in the non-offer branches of ZAR, AUD, SGD, GBP and EUR. Elsewhere pMonth keeps the value setGoldPrices left.
     */
    private void setFamilyPrices() {
        // Set family membership pricing based on country
        if (currencyCodes.equals("INR")) {
            // INR converts the monthly 399.00 with forexDcr into the USD fields, and the yearly
            // 999.00 and 1499 into the two one-year fields. This branch does not read the offer
            // flag.
            roundedfamilyPrice = "399.00";
            mGoldCountryPrice = "INR";
            
            // Calculate USD price
            float mGoldPriceinLittleUSD = Float.parseFloat(forexDcr) * Float.parseFloat(roundedfamilyPrice);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", mGoldPriceinLittleUSD);
            // Rounding the value times 100 and dividing by 100.0 keeps two decimals, but
            // String.valueOf drops trailing zeros. For example, 4.80 becomes "4.8", while the
            // formatted "USD " string keeps "4.80".
            mGoldPriceinUSD = String.valueOf(Math.round(mGoldPriceinLittleUSD * 100.0) / 100.0);
            
            currencySymbol = "₹";
            mFamilyPrice = "1499";
            pMonth = "999.00";
            
            // Calculate and round prices to 2 decimal places
            float price1 = Float.parseFloat(forexDcr) * Float.parseFloat("999.00");
            float price2 = Float.parseFloat(forexDcr) * Float.parseFloat("1499");

            // At rate 0.012, 999.00 gives 11.988, which rounds to "11.99".
            oneYearPriceLocal = String.valueOf(Math.round(price1 * 100.0) / 100.0);
            familyfamilyPriceOneYearLocal = String.valueOf(Math.round(price2 * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("ZAR")) {
            // South Africa pricing
            roundedfamilyPrice = "79.99";
            mGoldCountryPrice = "ZAR";
            
            float mfamilyPriceinLittleUSD = Float.parseFloat(forexDcr) * Float.parseFloat(roundedfamilyPrice);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", mfamilyPriceinLittleUSD);
            mGoldPriceinUSD = String.valueOf(Math.round(mfamilyPriceinLittleUSD * 100.0) / 100.0);
            
            currencySymbol = "R";
            String priceToUse = "699.99";
            
            // On the offer path pMonth keeps the 449.00 that setGoldPrices set. Without the offer
            // it becomes 699.99, which is the same value setGoldPrices already gave.
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                priceToUse = "549";
                mFamilyPrice = "549";
            } else {
                pMonth = "699.99";
                mFamilyPrice = priceToUse;
            }
            
            // The chosen family price is converted with forexDcr; for example, 549 at rate 0.1
            // gives "54.9".
            float price1 = Float.parseFloat(forexDcr) * Float.parseFloat(priceToUse);
            oneYearPriceLocal = String.valueOf(Math.round(price1 * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("AUD")) {
            // Australia pricing
            roundedfamilyPrice = "9.99";
            mGoldCountryPrice = "AUD";
            
            float mfamilyPriceinLittleUSD = Float.parseFloat(forexDcr) * Float.parseFloat(roundedfamilyPrice);
            mGoldPriceinUSD = String.valueOf(Math.round(mfamilyPriceinLittleUSD * 100.0) / 100.0);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", mfamilyPriceinLittleUSD);
            currencySymbol = "$";
            
            String priceToUse = "99.99";
            
            // The family price is 59.99 with the offer and 99.99 without. On the offer path pMonth
            // keeps 49.99 from setGoldPrices.
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                mFamilyPrice = "59.99";
                priceToUse = "59.99";
            } else {
                pMonth = "99.99";
                mFamilyPrice = priceToUse;
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(priceToUse);
            oneYearPriceLocal = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("SGD")) {
            // Singapore pricing
            roundedfamilyPrice = "9.99";
            mGoldCountryPrice = "SGD";
            
            float mfamilyPriceinLittleUSD = Float.parseFloat(forexDcr) * Float.parseFloat(roundedfamilyPrice);
            mGoldPriceinUSD = String.valueOf(Math.round(mfamilyPriceinLittleUSD * 100.0) / 100.0);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", mfamilyPriceinLittleUSD);
            currencySymbol = "$";
            
            String priceToUse = "99.99";
            
            // Same shape as AUD, but with an offer price of 69.99.
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                mFamilyPrice = "69.99";
                priceToUse = "69.99";
            } else {
                pMonth = "99.99";
                mFamilyPrice = priceToUse;
                priceToUse = "99.99";
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(priceToUse);
            oneYearPriceLocal = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("GBP")) {
            // UK pricing
            roundedfamilyPrice = "9.99";
            mGoldCountryPrice = "GBP";
            
            float mfamilyPriceinLittleUSD = Float.parseFloat(forexDcr) * Float.parseFloat(roundedfamilyPrice);
            mGoldPriceinUSD = String.valueOf(Math.round(mfamilyPriceinLittleUSD * 100.0) / 100.0);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", mfamilyPriceinLittleUSD);
            currencySymbol = "£";
            
            String priceToUse = "99.99";
            
            // Same shape as AUD, with the pound symbol.
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                mFamilyPrice = "59.99";
                priceToUse = "59.99";
            } else {
                pMonth = "99.99";
                mFamilyPrice = priceToUse;
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(priceToUse);
            oneYearPriceLocal = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("USD")) {
            // US pricing
            roundedfamilyPrice = "9.99";
            // USD prices are literals and are not multiplied by forexDcr. With the offer,
            // oneYearPriceLocal is 49.99 while the family label divides 59.99.
            mGoldPriceinUSD = "9.99";
            mGoldCountryPrice = "USD";
            mGoldPriceinUSDWithLocalCurrency = "USD " + roundedfamilyPrice;
            currencySymbol = "$";
            
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                mFamilyPrice = "59.99";
                oneYearPriceLocal = "49.99";
            } else {
                mFamilyPrice = "99.99";
                oneYearPriceLocal = "99.99";
            }
            
        } else if (currencyCodes.equals("EUR")) {
            // Europe pricing
            roundedfamilyPrice = "9.99";
            mGoldCountryPrice = "EUR";
            
            float mfamilyPriceinLittleUSD = Float.parseFloat(forexDcr) * Float.parseFloat(roundedfamilyPrice);
            mGoldPriceinUSD = String.valueOf(Math.round(mfamilyPriceinLittleUSD * 100.0) / 100.0);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", mfamilyPriceinLittleUSD);
            currencySymbol = "€";
            
            String priceToUse = "99.99";
            
            // Same shape as GBP, with the euro symbol.
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                mFamilyPrice = "59.99";
                priceToUse = "59.99";
            } else {
                pMonth = "99.99";
                mFamilyPrice = priceToUse;
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(priceToUse);
            oneYearPriceLocal = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else {
            // Default pricing (USD)
            roundedfamilyPrice = "9.99";
            // Reached for any currency not matched above. Prices are fixed USD literals, and with
            // the offer both the label and oneYearPriceLocal use 59.99.
            mGoldCountryPrice = "USD";
            mGoldPriceinUSD = "9.99";
            mGoldPriceinUSDWithLocalCurrency = "USD " + roundedfamilyPrice;
            currencySymbol = "$";
            
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                mFamilyPrice = "59.99";
                oneYearPriceLocal = "59.99";
            } else {
                mFamilyPrice = "99.99";
                oneYearPriceLocal = "99.99";
            }
        }
    }
    /**
     * Picks the monthly price (roundedGoldPrice) and yearly price (pMonth) for currencyCodes,
     * converts them with forexDcr and sets the symbol. It needs currencyCodes and forexDcr from
     * onCreateView and must run before setFamilyPrices, which overwrites some of the same fields.
     */
    private void setGoldPrices() {
        // Set gold membership pricing based on country
        if (currencyCodes.equals("INR")) {
            roundedGoldPrice = "399.00";
            mGoldCountryPrice = "INR";
            
            // Calculate USD price
            float price1 = Float.parseFloat(forexDcr) * Float.parseFloat(roundedGoldPrice);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", price1);
            mGoldPriceinUSD = String.valueOf(Math.round(price1 * 100.0) / 100.0);
            currencySymbol = "₹";
            
            // Set yearly pricing
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                // The INR yearly price is 999.00 with the offer and 3999.00 without. At rate
                // 0.012, 3999.00 gives 47.988, stored as "47.99".
                pMonth = "999.00";
            } else {
                pMonth = "3999.00";
            }
            
            float mPlanPriceinUSD = Float.parseFloat(forexDcr) * Float.parseFloat(pMonth);
            mGoldPriceinOneYearWithLocalCurrency = String.valueOf(Math.round(mPlanPriceinUSD * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("ZAR")) {
            // South Africa pricing
            roundedGoldPrice = "79.99";
            mGoldCountryPrice = "ZAR";
            
            float priceZAR = Float.parseFloat(forexDcr) * Float.parseFloat(roundedGoldPrice);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", priceZAR);
            mGoldPriceinUSD = String.valueOf(Math.round(priceZAR * 100.0) / 100.0);
            currencySymbol = "R";
            
            // The ZAR yearly price is 449.00 with the offer and 699.99 without, both converted
            // with forexDcr below.
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                pMonth = "449.00";
            } else {
                pMonth = "699.99";
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(pMonth);
            mGoldPriceinOneYearWithLocalCurrency = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("AUD")) {
            // Australia pricing
            roundedGoldPrice = "9.99";
            mGoldCountryPrice = "AUD";
            
            float priceAUD = Float.parseFloat(forexDcr) * Float.parseFloat(roundedGoldPrice);
            mGoldPriceinUSD = String.valueOf(Math.round(priceAUD * 100.0) / 100.0);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", priceAUD);
            currencySymbol = "$";
            
            // AUD, SGD, GBP and EUR share the same yearly prices, 49.99 with the offer and 99.99
            // without, each converted with forexDcr.
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                pMonth = "49.99";
            } else {
                pMonth = "99.99";
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(pMonth);
            mGoldPriceinOneYearWithLocalCurrency = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("SGD")) {
            // Singapore pricing
            roundedGoldPrice = "9.99";
            mGoldCountryPrice = "SGD";
            
            float priceSGD = Float.parseFloat(forexDcr) * Float.parseFloat(roundedGoldPrice);
            mGoldPriceinUSD = String.valueOf(Math.round(priceSGD * 100.0) / 100.0);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", priceSGD);
            currencySymbol = "$";
            
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                pMonth = "49.99";
            } else {
                pMonth = "99.99";
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(pMonth);
            mGoldPriceinOneYearWithLocalCurrency = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("GBP")) {
            // UK pricing
            roundedGoldPrice = "9.99";
            mGoldCountryPrice = "GBP";
            
            float priceGBP = Float.parseFloat(forexDcr) * Float.parseFloat(roundedGoldPrice);
            mGoldPriceinUSD = String.valueOf(Math.round(priceGBP * 100.0) / 100.0);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", priceGBP);
            currencySymbol = "£";
            
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                pMonth = "49.99";
            } else {
                pMonth = "99.99";
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(pMonth);
            mGoldPriceinOneYearWithLocalCurrency = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else if (currencyCodes.equals("USD")) {
            // US pricing
            roundedGoldPrice = "9.99";
            // These literals skip forexDcr; with the fallback rate of 1 they equal what conversion
            // would give.
            mGoldPriceinUSD = "9.99";
            mGoldCountryPrice = "USD";
            mGoldPriceinUSDWithLocalCurrency = "USD " + roundedGoldPrice;
            currencySymbol = "$";
            
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                pMonth = "49.99";
                mGoldPriceinOneYearWithLocalCurrency = "49.99";
            } else {
                pMonth = "99.99";
                mGoldPriceinOneYearWithLocalCurrency = "99.99";
            }
            
        } else if (currencyCodes.equals("EUR")) {
            // Europe pricing
            roundedGoldPrice = "9.99";
            mGoldCountryPrice = "EUR";
            
            float priceEUR = Float.parseFloat(forexDcr) * Float.parseFloat(roundedGoldPrice);
            mGoldPriceinUSD = String.valueOf(Math.round(priceEUR * 100.0) / 100.0);
            mGoldPriceinUSDWithLocalCurrency = "USD " + String.format("%.2f", priceEUR);
            currencySymbol = "€";
            
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                pMonth = "49.99";
            } else {
                pMonth = "99.99";
            }
            
            float price = Float.parseFloat(forexDcr) * Float.parseFloat(pMonth);
            mGoldPriceinOneYearWithLocalCurrency = String.valueOf(Math.round(price * 100.0) / 100.0);
            
        } else {
            // Default pricing (USD)
            roundedGoldPrice = "9.99";
            mGoldCountryPrice = "USD";
            mGoldPriceinUSD = "9.99";
            mGoldPriceinUSDWithLocalCurrency = "USD " + roundedGoldPrice;
            currencySymbol = "$";
            
            // For unmatched currencies the yearly price and the value sent on an annual tap are
            // the same literal, 49.99 or 99.99.
            if (CommonUtils.isGoldOfferAvailable(getContext())) {
                pMonth = "49.99";
                mGoldPriceinOneYearWithLocalCurrency = "49.99";
            } else {
                pMonth = "99.99";
                mGoldPriceinOneYearWithLocalCurrency = "99.99";
            }
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        // Throws RuntimeException when the host context does not implement
        // ISubscriptionPlanTapped. The listener kept here is what the non-IN taps call.
        super.onAttach(context);
        
        // Verify that the context implements the required interface
        if (context instanceof ISubscriptionPlanTapped) {
            listener = (ISubscriptionPlanTapped) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Set appropriate dialog size
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
        // Sizes the window from the popup_width and popup_height dimensions, in pixels, each time
        // the dialog starts, replacing the size the layout would give.
        getDialog().getWindow().setLayout(width, height);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps after detaching skip the callbacks rather than reaching a host that
        // is gone.
        listener = null;
    }
    
    @Override
    public String toString() {
        // Prints the pricing state as text. The label mGoldPriceinUSD shows
        // mGoldPriceinUSDWithLocalCurrency, for example "USD 9.99", and the label mFamilyPrice
        // shows mGoldFamilyPrice.
        return "IsOfferAvailable{" +
                ", db=" + db +
                ", userDetails=" + userDetails +
                ", currencyCodes='" + currencyCodes + '\'' +
                ", forexDcr='" + forexDcr + '\'' +
                ", roundedGoldPrice='" + roundedGoldPrice + '\'' +
                ", roundedfamilyPrice='" + roundedfamilyPrice + '\'' +
                ", mGoldCountryPrice='" + mGoldCountryPrice + '\'' +
                ", mGoldPriceinUSD='" + mGoldPriceinUSDWithLocalCurrency + '\'' +
                ", mPriceinUSD='" + mPriceinUSD + '\'' +
                ", mGoldLite='" + mGoldLite + '\'' +
                ", mGoldPrice='" + mGoldPrice + '\'' +
                ", mFamilyPrice='" + mGoldFamilyPrice +
                '}';
    }

    // Callbacks the host activity implements to start a purchase
    public interface ISubscriptionPlanTapped {
        /**
         * Called for non-IN family taps with the family product id, oneYearPriceLocal, quantity 1
         * and an empty string.
         */
        void onFamilyOfferTapped(String productId, String price, int quantity, String extra);

        /**
         * Called for non-IN monthly taps with the monthly product id, mGoldPriceinUSD and an empty
         * string; it takes no quantity.
         */
        void onMonthlyPlanTapped(String productId, String price, String extra);

        /**
         * Called for non-IN annual taps with the yearly product id,
         * mGoldPriceinOneYearWithLocalCurrency, quantity 1 and an empty string.
         */
        void onAnnualPlanTapped(String productId, String price, int quantity, String extra);
    }
}
