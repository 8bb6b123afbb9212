/*
 * Shows a dialog in which the user picks one of four payment methods and then hands the choice to
 * the host screen. Click handlers on the four rows keep exactly one radio image active and record
 * the choice in selectedMethod as 1 to 4. Continue sends an analytics event naming the method,
 * calls one SubscriptionPaymentListener method chosen by planType with the fields the constructor
 * stored, and dismisses the dialog. The context passed in must implement
 * SubscriptionPaymentListener, and the constructor used decides which amount fields are set.
 */
package com.talvarex.evrorex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorex.mynewstand.views.EvrorexTextViewHindBold;
import com.evrorex.yctbooks.R;

import java.util.HashMap;

public class PaymentMethodDialog extends Dialog {

    private Context context;
    /**
     * Starts at 1, matching the credit-card radio that onCreate shows as active, so pressing
     * Continue without tapping a row reports method 1.
     */
    private int selectedMethod = 1;
    private Button continueButton;
    private RelativeLayout creditCardLayout, debitCardLayout, walletLayout, netBankingLayout;
    private ImageView creditRadio, debitRadio, walletRadio, netBankingRadio;
    private EvrorexTextViewHindBold paymentMethodTitle;
    private TextView creditCardText, debitCardText, walletText, netBankingText;
    private SubscriptionPaymentListener listener;
    private String planType;
    private String amount;
    private String currency;
    private String productName;
    private String subscriptionId;
    private String period;
    private boolean autoRenew;
    private String originalAmount;
    private String discount;
    private String subscriptionName;

    public PaymentMethodDialog(Context context, String amount, String currency, String planType) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException when the context does not implement
        // SubscriptionPaymentListener, so the dialog can only be built from such a host.
        this.listener = (SubscriptionPaymentListener) context;
        this.planType = planType;
        this.amount = amount;
        this.currency = currency;


    }

    /**
     * This form stores originalAmount, discount and autoRenew rather than amount and currency;
     * these are the values the gold1yearfamily and goldOneYearOffer branches pass on.
     */
    public PaymentMethodDialog(Context context, String originalAmount, String discount, String planType,boolean autoRenew) {
        super(context);
        this.context = context;
        this.listener = (SubscriptionPaymentListener) context;
        this.planType = planType;
        this.originalAmount = originalAmount;
        this.discount = discount;
        this.autoRenew = autoRenew;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and make the later setters fail.
        setContentView(R.layout.subscriptionpayment_dialog);

        creditCardLayout = (RelativeLayout) findViewById(R.id.creditcard);
        debitCardLayout = (RelativeLayout) findViewById(R.id.debitcard);
        walletLayout = (RelativeLayout) findViewById(R.id.wallet);
        netBankingLayout = (RelativeLayout) findViewById(R.id.netbanking);

        creditRadio = (ImageView) findViewById(R.id.creditradio);
        debitRadio = (ImageView) findViewById(R.id.debitradio);
        netBankingRadio = (ImageView) findViewById(R.id.netbankingradio);
        walletRadio = (ImageView) findViewById(R.id.walletradio);

        continueButton = (Button) findViewById(R.id.btn_login_continue);
        paymentMethodTitle = (EvrorexTextViewHindBold) findViewById(R.id.paymentmethod);

        creditCardText = (TextView) findViewById(R.id.credittext);
        debitCardText = (TextView) findViewById(R.id.debitttext);
        netBankingText = (TextView) findViewById(R.id.netbankingtext);
        walletText = (TextView) findViewById(R.id.walletttext);


        // Text colours are forced to black in code, whatever the layout declares.
        paymentMethodTitle.setTextColor(Color.BLACK);
        creditCardText.setTextColor(Color.BLACK);
        debitCardText.setTextColor(Color.BLACK);
        netBankingText.setTextColor(Color.BLACK);
        walletText.setTextColor(Color.BLACK);


        // Shows credit card as selected on open, in line with the initial selectedMethod of 1.
        creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
        // Each row handler marks its own radio active, resets the other three to the plain radio
        // drawable and stores its code: credit 1, debit 2, net banking 3, wallet 4.
        creditCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));

                selectedMethod = 1;
            }
        });


        debitCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));

                selectedMethod = 2;

            }
        });


        netBankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));

                selectedMethod = 3;
            }
        });


        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active_green));
                creditRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                netBankingRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                debitRadio.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));

                selectedMethod = 4;
            }
        });


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maps the code to the name sent in the event; for example a tap on net banking
                // gives 3 and so "CCAvenue Net banking", and any value outside 1 to 4 gives an
                // empty string.
                String paymentType = selectedMethod == 1 ? "Google pay" : selectedMethod == 2 ? "CCAvenue Debit card"
                                 :selectedMethod == 3 ? "CCAvenue Net banking" : selectedMethod == 4 ? "CCAvenue Wallet" : "";
                HashMap<String,String> params = new HashMap<>();
                // The key is written with a trailing space, so anything reading this event must
                // use the key exactly as written.
                params.put("Payment type ",paymentType);
                params.put("OS","Android");
                CommonUtils.sendEvent(context,params);

                // planType is compared with equals on the receiver, so a null planType throws
                // NullPointerException here; a value matching none of the branches calls no
                // listener method but still dismisses the dialog.
                if (planType.equals("magazine_subscription")) {
                    listener.startMagazineSubscriptionPayment(selectedMethod, productName, period, subscriptionId, subscriptionName, autoRenew);
                } else if (planType.equals("gold1year")) {
                    // With planType "gold1year" and net banking selected this calls
                    // startGold1YearPayment(3, amount, currency, "gold1year").
                    listener.startGold1YearPayment(selectedMethod, amount, currency, planType);
                } else if (planType.equals("goldLite")) {
                    // goldLite passes the fixed plan name "goldlite1month" to the listener instead
                    // of planType.
                    listener.startGoldLitePayment(selectedMethod, amount, currency, "goldlite1month");
                }else if (planType.equals("gold1yearfamily")) {
                    listener.startGold1YearFamilyPayment(selectedMethod, originalAmount, discount, planType);
                }else if (planType.equals("goldOneYearOffer")) {
                    listener.startGoldOneYearOfferPayment(selectedMethod, originalAmount, discount, planType);
                }else if (planType.equals("gold1month")) {
                    listener.startGold1MonthPayment(selectedMethod, amount, currency, planType);
                }

                // Dismisses after the listener call returns, whichever branch ran.
                PaymentMethodDialog.this.dismiss();


            }
        });
    }
}
