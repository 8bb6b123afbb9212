/*
 * A modal dialog that shows one outcome of an in-app purchase: success, a cancel-reason survey,
 * pending payment, a connectivity check, payment received, an offer, or failure. One of the
 * constructors stores the billing result, purchases, purchase and boolean flags, and onCreateView
 * then picks a single layout from them in a fixed order of precedence. Each build method inflates
 * its layout, disables back-button cancelling and wires buttons that either dismiss the dialog or
 * report back through PurchaseCallback. The hosting activity must implement PurchaseCallback,
 * because every constructor casts the passed context to it.
 */
package app.issues;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.load.engine.GlideException;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import app.billing.LinkMovementHandler;
import app.tasks.FailedPurchaseReporter;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one view is built per instance, so the fields set by the chosen constructor decide the
 * whole dialog for its lifetime.
 */
public class PurchaseDialog extends DialogFragment {
    private com.android.billingclient.api.BillingResult billingResult;
    private List<Purchase> purchases;
    private View contentView;
    /**
     * Checked first in onCreateView, so when true the success view wins over every other state.
     */
    private boolean showSuccess = false;
    private boolean showOffer = false;
    private Purchase purchase;
    private PurchaseCallback callback;
    private RecyclerView reasonsRecycler;
    private EditText reasonEditText;
    /**
     * Index into the reason list of the current choice; -1 means nothing is selected yet, and the
     * continue button rejects that case.
     */
    private int selectedReason = -1;
    /**
     * Only the value 0 reveals the pay-via text in the offer view.
     */
    private int offerMode = -1;
    private Button start_button;
    /**
     * Holds the CheckBox of the last clicked reason row so that a new choice can uncheck it,
     * giving single-choice behaviour over the list.
     */
    private CheckBox checkBox;
    private String subscriptionName = "";
    private String issueName = "";
    private String issueId;
    private String magazineId;
    private TextView close;
    /**
     * Opened in onCreateView, so emailFeedback and emailOrderDetails depend on onCreateView having
     * run first.
     */
    private DatabaseHelper manager;
    private boolean internetCheck = false;
    private boolean paymentReceived = false;

    public PurchaseDialog() {
    }

    /**
     * Sends the feedback through FailedPurchaseReporter, then waits one second on the main thread
     * before showing a confirmation toast and closing the dialog; the first parameter is not read.
     */
    private void emailFeedback(int selectedReasonId, String feedback) {
        // The device identifier goes to the reporter together with the magazine id, the issue id
        // and the stored user details.
        String DeviceID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        new FailedPurchaseReporter(feedback,magazineId,issueId,DeviceID,manager.getUserDetails());
        // Confirm and close after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),getResources().getString(R.string.feedback_submitted),Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }, 1000);
    }

    /**
     * The order of the branches is the precedence: for example, a dialog built with a billing
     * result of code 1 and showSuccess false gets the cancel-reason view even if purchases or
     * other flags are also set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened here, so the database is available to the feedback and order-email helpers that
        // the buttons call later.
        manager = new DatabaseHelper(getActivity());
        manager.open();
        // Inflate the layout for this fragment
        if(showSuccess){
            contentView =  buildSuccessView(inflater, container);
        } else if(billingResult != null && billingResult.getResponseCode() == 1){
            // response code 1: the user cancelled the purchase
            contentView = buildCancelReasonView(inflater, container);
        }else if(purchases != null && purchases.size() > 0 && purchases.get(0).getPurchaseState() == 2){
            // purchase state 2: payment pending
            contentView = buildPendingView(inflater, container);
        }else if(internetCheck){
            contentView = buildInternetCheckView(inflater,container);
        }else if(paymentReceived && purchase != null){
            contentView = buildPaymentReceivedView(inflater,container);
        }else if(showOffer){
            contentView = buildOfferView(inflater,container);
        }
        else{
            contentView = buildFailureView(inflater, container);
        }
        return contentView;
    }

    /**
     * Builds the success dialog with the issue or subscription name shown; the context must
     * implement PurchaseCallback or the cast throws ClassCastException.
     */
    public PurchaseDialog(String subscription_name, String issueName, boolean show_success, Context context) {
        this.showSuccess = show_success;
        this.subscriptionName = subscription_name;
        this.issueName = issueName;
        callback = (PurchaseCallback) context;
    }

    /**
     * Sizing has to happen here, after the dialog window exists, rather than in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width, height wraps its content
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            // Touches outside the window no longer close it; together with setCancelable(false) in
            // each build method, only the buttons can dismiss the dialog.
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Each callback tells the host what to do after the dialog closes: resume after success, queue
     * a purchase while offline, retry a purchase, or restart a failed flow.
     */
    public interface PurchaseCallback {
        void onSuccessClosed(boolean status);
        void onPurchaseQueued(Purchase mPurchase);
        void onPurchaseRetry(Purchase mPurchase);
        void onFailureRetry();
    }

    /**
     * Lists the cancel reasons as clickable checkboxes and updates the dialog's selectedReason,
     * checkBox and reasonEditText directly.
     */
    public class ReasonAdapter extends RecyclerView.Adapter {
        private List<String> items;

        public ReasonAdapter(List<String> items) {
            this.items = items;
        }

        public class ReasonViewHolder extends RecyclerView.ViewHolder {
            private CheckBox checkBox;

            public ReasonViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checked_text_single_choice);
            }
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_cancel_item, parent, false);
            return new ReasonViewHolder(view);
        }

        /**
         * The listener reads the index captured when the row is bound, so each row reports its own
         * position.
         */
        public void bindReason(ReasonViewHolder holder, int position) {
            holder.checkBox.setText(items.get(position));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When switching rows, for example from reason 1 to reason 4, the previously
                    // remembered checkbox is unchecked. Clicking the same row again forces it back
                    // to checked, so a selection cannot be cleared by a second tap.
                    if(selectedReason != -1 && selectedReason != position){
                        checkBox.setChecked(false);
                    }else if(selectedReason == position){
                        checkBox.setChecked(true);
                    }
                    // The last entry is the free-text reason, so only it shows the edit box; any
                    // other choice hides the box. Both paths clear the text, so old input is not
                    // sent with a new choice.
                    if(position == items.size()-1){
                        reasonEditText.setVisibility(View.VISIBLE);
                        reasonEditText.setText("");
                    }else if(position != items.size()-1){
                        reasonEditText.setVisibility(View.GONE);
                        reasonEditText.setText("");
                    }
                    selectedReason = position;
                    // Remembered after the checks above, so the next click still sees the previous
                    // row's checkbox.
                    checkBox = holder.checkBox;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindReason((ReasonViewHolder) holder, position);
        }
    }

    /**
     * Builds the cancellation survey: the user picks one reason, and continue sends it as
     * feedback. emailFeedback then closes the dialog after its delay.
     */
    public View buildCancelReasonView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.purchase_cancel_lay,container);
        reasonsRecycler = contentView.findViewById(R.id.recyclerview_reasons);
        reasonEditText = contentView.findViewById(R.id.edit_text_reason);

        // The spinner is tinted with the popup colour and shown only while feedback is being sent.
        final ProgressBar progressBar = (ProgressBar) contentView.findViewById(com.facebook.common.R.id.progress_bar);
        close = (TextView) contentView.findViewById(R.id.txt_close);
        int color = ContextCompat.getColor(getActivity(), R.color.blue_popup);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        final Button btn_continue = contentView.findViewById(R.id.btn_continue);
        reasonsRecycler.setHasFixedSize(true);
        reasonsRecycler.setNestedScrollingEnabled(false);
        reasonsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        getDialog().setCancelable(false);
        // Set up your list of reasons for cancellation
        List<String> reasons = new ArrayList<>();
        reasons.add("Preferred payment mode unavailable");
        reasons.add("Technical issues");
        reasons.add("Too expensive");
        reasons.add("Switching to another app");
        reasons.add("Other");
        // Set up adapter for the RecyclerView
        ReasonAdapter adapter = new ReasonAdapter(reasons);
        reasonsRecycler.setAdapter(adapter);


        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With "Other" selected, empty text only shows a toast; any typed text is sent as
                // the feedback instead of the label.
                if(selectedReason == reasons.size()-1){
                    if(reasonEditText.getText().toString().isEmpty()){
                        Toast.makeText(getActivity(),getResources().getString(R.string.enter_feedback),Toast.LENGTH_SHORT).show();
                    }else{
                        // The button is hidden and the spinner shown before sending, so a second
                        // tap cannot send twice.
                        btn_continue.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        emailFeedback(selectedReason, reasonEditText.getText().toString());
                    }
                }else if(selectedReason != -1){
                    btn_continue.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The flag is set true only for reason 0 and false for every other reason; the
                    // offer view clears it again when shown.
                    PrefsManager.getInstance(getActivity()).setFlag("show_offer_popup",selectedReason == 0);
                    emailFeedback(selectedReason, reasons.get(selectedReason));
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.select_reason),Toast.LENGTH_SHORT).show();
                }
            }
        });
        return contentView;
    }

    /**
     * Shown when a purchase could not continue offline. Retry checks connectivity at once: when
     * online it hands the stored purchase back for another attempt and closes, otherwise the
     * dialog stays open for another try.
     */
    public View buildInternetCheckView(LayoutInflater inflater,ViewGroup container){
        View contentView = inflater.inflate(R.layout.purchase_check_internet_layout,container);
        getDialog().setCancelable(false);
        final Button retry = (Button) contentView.findViewById(R.id.btnRetry);
        final ProgressBar progressBar = (ProgressBar) contentView.findViewById(com.facebook.common.R.id.progress_bar);
        int color = ContextCompat.getColor(getActivity(), R.color.blue_popup);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored once the dialog is gone or there is no host callback.
                if(callback != null && getDialog() != null){
                    // The spinner and the disabled button are reset within the same click, because
                    // the connectivity check runs synchronously.
                    progressBar.setVisibility(View.VISIBLE);
                    retry.setClickable(false);
                    if(CommonUtils.isOnline(getContext())){
                        progressBar.setVisibility(View.GONE);
                        retry.setClickable(true);
                        callback.onPurchaseRetry(purchase);
                        getDialog().dismiss();
                    }else{
                        progressBar.setVisibility(View.GONE);
                        retry.setClickable(true);
                    }

                }
            }
        });
        return contentView;
    }

    /**
     * The failure layout always shows a close link; retry appears only when a billing result
     * exists.
     */
    public View buildFailureView(LayoutInflater inflater, ViewGroup container){
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.purchase_failure_layout,container);
        getDialog().setCancelable(false);
        close = (TextView) contentView.findViewById(R.id.close);
        final Button retry = (Button) contentView.findViewById(R.id.btnRetry);
        TextView failureText = contentView.findViewById(R.id.failureText);
        // A billing result means the store reported the failure, so a payment-failure message and
        // a retry button are shown. Without one, only a try-again message appears.
        if (billingResult != null) {
            retry.setVisibility(View.VISIBLE);
            failureText.setText(R.string.payment_failure);
        }else{
            retry.setVisibility(View.GONE);
            failureText.setText(R.string.payment_tryagain);
        }

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the callback so repeated taps cannot start the flow more than
                // once.
                view.setClickable(false);
                if(callback != null && getDialog() != null){
                    callback.onFailureRetry();
                    getDialog().dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        return contentView;
    }

    /**
     * Shows a 30-second countdown for a pending payment, then switches to an explanation with the
     * order id and an email link.
     */
    public View buildPendingView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.purchase_pending_layout, container);
        getDialog().setCancelable(false);
        TextView countdownTimerText = contentView.findViewById(R.id.countdownText);
        TextView txtPayState = contentView.findViewById(R.id.txtPaymentState);
        TextView txt_decc = contentView.findViewById(R.id.txtDesc);
        TextView txt_pendingDec = contentView.findViewById(R.id.txtPendingDesc);
        TextView txtPendingMail = contentView.findViewById(R.id.txtPendingMail);
        TextView txtClose = contentView.findViewById(R.id.close);
        android.widget.ProgressBar progressBar = contentView.findViewById(R.id.progressBar);
        FrameLayout frameLayout = contentView.findViewById(R.id.timerLayout);
        ImageView imgPend = contentView.findViewById(R.id.imgPending);

        // Ticks every 1000 ms for 30000 ms. For example, 29500 ms left gives 29 seconds, shown as
        // "0:29" with the progress set to 29.
        new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                // Only seconds modulo 60 are printed, which is enough because the timer never
                // exceeds 30 seconds.
                String timeText = String.format("0:%02d", seconds % 60);
                countdownTimerText.setText(timeText);
                progressBar.setProgress((int) seconds);
            }

            @Override
            public void onFinish() {
                // When time runs out, the timer is swapped for the pending icon, the explanation
                // text, the mail link and the close link.
                frameLayout.setVisibility(View.GONE);
                txt_decc.setVisibility(View.GONE);
                imgPend.setVisibility(View.VISIBLE);

                txt_pendingDec.setVisibility(View.VISIBLE);
                txtPendingMail.setVisibility(View.VISIBLE);
                txtClose.setVisibility(View.VISIBLE);
                // Tapping a link in the mail text opens an email prefilled with the order details,
                // addressed to the link's target; an empty target is ignored.
                txtPendingMail.setMovementMethod(new LinkMovementHandler(new LinkMovementHandler.LinkListener() {
                    @Override
                    public void onLinkClick(String url, LinkMovementHandler.LinkTarget type) {
                        if(!url.isEmpty()) {
                            emailOrderDetails(url);
                        }
                    }

                    @Override
                    public void onUrlClick(String url) {
                    }
                }, getContext()));

                // Safe to index 0 here, because this view is only chosen when purchases has at
                // least one entry.
                String text = "Your payment for Order ID-<b>" + purchases.get(0).getOrderId() + "</b> is pending." +
                        getString(R.string.payment_pending_dec);
                // fromHtml renders the order id in bold.
                txt_pendingDec.setText(Html.fromHtml(text));
                txtPayState.setText(getString(R.string.payment_pending));
            }
        }.start();

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return contentView;
    }

    /**
     * The fragment is added through its own transaction with commitAllowingStateLoss, so showing
     * it after the activity has saved its state does not throw. Any IllegalStateException that
     * still occurs is only printed, and the dialog does not appear.
     */
    @Override
    public void show(FragmentManager manager,String tag){
        try{
            androidx.fragment.app.FragmentTransaction ft = manager.beginTransaction();
            ft.add(this,tag);
            ft.commitAllowingStateLoss();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }


    /**
     * Shown when payment arrived but its processing still has to finish. Retry and close behave
     * the same: online they ask the host to retry the purchase, offline they hand it over to be
     * queued. In both cases the dialog then closes.
     */
    public View buildPaymentReceivedView(LayoutInflater inflater, ViewGroup container){
        View contentView = inflater.inflate(R.layout.purchase_payment_received_layout,container);
        getDialog().setCancelable(false);
        final TextView closeText = (TextView) contentView.findViewById(R.id.close);
        final Button retry = (Button) contentView.findViewById(R.id.btnRetry);
        final ProgressBar progressBar = (ProgressBar) contentView.findViewById(com.facebook.common.R.id.progress_bar);
        int color = ContextCompat.getColor(getActivity(), R.color.blue_popup);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null && getDialog() != null){
                    progressBar.setVisibility(View.VISIBLE);
                    retry.setClickable(false);
                    if(CommonUtils.isOnline(getContext())){
                        progressBar.setVisibility(View.GONE);
                        retry.setClickable(true);
                        callback.onPurchaseRetry(purchase);
                        getDialog().dismiss();
                    }else{
                        progressBar.setVisibility(View.GONE);
                        retry.setClickable(true);
                        callback.onPurchaseQueued(purchase);
                        getDialog().dismiss();
                    }

                }
            }
        });

        // Closing goes through the same branch as retry, so the purchase is never dropped when the
        // user dismisses the dialog.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null && getDialog() != null){
                    progressBar.setVisibility(View.VISIBLE);
                    closeText.setClickable(false);
                    if(CommonUtils.isOnline(getContext())){
                        progressBar.setVisibility(View.GONE);
                        closeText.setClickable(true);
                        callback.onPurchaseRetry(purchase);
                        getDialog().dismiss();
                    }else{
                        progressBar.setVisibility(View.GONE);
                        closeText.setClickable(true);
                        callback.onPurchaseQueued(purchase);
                        getDialog().dismiss();
                    }
                }
            }
        });
        return contentView;
    }

    /**
     * Thanks the user and offers two exits that both report success to the host.
     */
    public View buildSuccessView(LayoutInflater inflater, ViewGroup container){
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.purchase_success_layout,container);
        getDialog().setCancelable(false);
        close = (TextView) contentView.findViewById(R.id.close);
        start_button = (Button) contentView.findViewById(R.id.btnStartReading);
        TextView textView = (TextView) contentView.findViewById(R.id.txtMagName);
        final ProgressBar progressBar = (ProgressBar) contentView.findViewById(com.facebook.common.R.id.progress_bar);
        // An empty issueName means a subscription was bought, so the subscription name is shown
        // instead. The chosen name is wrapped in bold, coloured HTML.
        String text = !issueName.equals("") ?
                "for purchasing the "+"<b> <font color='#1253B5'>"+ issueName+"</font> </b>"+" issue"
                : "for purchasing the "+"<b> <font color='#1253B5'>"+ subscriptionName+"</font> </b>"+" subscription";
        textView.setText(Html.fromHtml(text));
        int color = ContextCompat.getColor(getActivity(), R.color.blue_popup);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback the click does nothing, and the dialog stays open.
                if(callback != null ){
                    callback.onSuccessClosed(true);
                    dismiss();

                }
            }
        });

        start_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is replaced by a spinner so that a second tap cannot fire the
                // callback twice.
                start_button.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if(callback != null ){
                    callback.onSuccessClosed(true);
                    dismiss();
                }
            }
        });

        return contentView;
    }


    /**
     * Shows a one-year subscription offer with the latest issue's cover loaded by Glide.
     */
    public View buildOfferView(LayoutInflater inflater, ViewGroup container){
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.purchase_offer,container);
        getDialog().setCancelable(false);
        close = contentView.findViewById(R.id.txtClose);
        ImageView imgView = contentView.findViewById(R.id.imgMagzLogo);
        TextView txtPayVia = contentView.findViewById(R.id.txtPayVia);
        TextView txtOffer = contentView.findViewById(R.id.txtOffer);
        TextView txtOldPrice = contentView.findViewById(R.id.txtOldPrice);
        TextView txtNewPrice = contentView.findViewById(R.id.txtNewPrice);
        // Fixed price strings, shown with a rupee sign by the formats below.
        String oldPrice = "3900";
        String newPrice = "3000";
        if(offerMode == 0){
            txtPayVia.setVisibility(View.VISIBLE);
        }
        txtOffer.setText(String.format("Get a 1-year %s Subscription",getString(R.string.app_name)));
        txtOldPrice.setText(String.format("₹%s",oldPrice));
        txtNewPrice.setText(String.format("₹%s",newPrice));
        // Clears the flag that choosing reason 0 in the cancel survey sets.
        PrefsManager.getInstance(getActivity()).setFlag("show_offer_popup",false);
        String issueThumb = PrefsManager.getInstance(getActivity()).getStringWithDefault("latest_issue_thumb","");

        // Caches both original and transformed data on disk and shows the placeholder while
        // loading. Integer.MIN_VALUE is Glide's value for loading at the original size.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.thumb_image)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        com.bumptech.glide.Glide
                .with(this)
                .load(issueThumb)
                .apply(options)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    // Returning false lets Glide continue its normal handling after the failure is
                    // logged.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        Log.e("TAG", "Error loading image", e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> gilModel, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }

                })
                .into(imgView);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        return contentView;
    }

    /**
     * Used after a billing update: a result code of 1 gives the cancel survey, and a first
     * purchase in state 2 gives the pending view.
     */
    public PurchaseDialog(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases, boolean showSuccess, Context context) {
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.showSuccess = showSuccess;
        callback = (PurchaseCallback) context;
    }

    /**
     * Keeps the issue and magazine ids that emailFeedback passes to FailedPurchaseReporter along
     * with the cancel reason.
     */
    public PurchaseDialog(com.android.billingclient.api.BillingResult billingResult, String issueId, String magazineId,boolean showSuccess, Context context) {
        this.billingResult = billingResult;
        this.issueId = issueId;
        this.showSuccess = showSuccess;
        this.magazineId = magazineId;
        callback = (PurchaseCallback) context;
    }


    /**
     * The first boolean is stored in showSuccess, so true gives the success view. Otherwise,
     * showInternetCheck gives the connectivity view, which retries with the given purchase.
     */
    public PurchaseDialog(Purchase purchase, boolean showFailure, boolean showInternetCheck,Context context) {
        this.showSuccess = showFailure;
        this.purchase = purchase;
        this.internetCheck = showInternetCheck;
        callback = (PurchaseCallback) context;
    }

    /**
     * With only this constructor's data, onCreateView chooses between success (true) and failure
     * (false). The failure view then hides retry, because billingResult is null.
     */
    public PurchaseDialog(boolean showFailure, Context context) {
        this.showSuccess = showFailure;
        callback = (PurchaseCallback) context;
    }

    /**
     * paymentReceived with a non-null purchase selects the payment-received view, unless
     * showSuccess, a billing result or pending purchases take precedence first.
     */
    public PurchaseDialog(boolean showFailure, Context context, boolean paymentReceived, Purchase purchase) {
        this.showSuccess = showFailure;
        this.purchase = purchase;
        this.paymentReceived = paymentReceived;
        callback = (PurchaseCallback) context;
    }

    /**
     * Builds a plain-text body with the first purchase's order id, the account email or "Guest",
     * the store id, app version, device model, OS version and device id. It then opens an email
     * chooser addressed to mailto and closes the dialog.
     */
    public void emailOrderDetails(final String mailto) {
        try {
            final StringBuffer body = new StringBuffer();
            UserDetails user = manager.getUserDetails();
            // Relies on purchases being non-empty and manager being open; both hold when called
            // from the pending view.
            body.append("OrderId:" + purchases.get(0).getOrderId() + "\n");
            // A missing or empty user id means no signed-in account, so "Guest" is written instead
            // of an email.
            if (user.getUserID() != null && !user.getUserID().equals("")) {
                body.append("Email: " + user.getUsrEmail() + " - " + user.getUserID() + "\n");
            } else {
                body.append("Email: Guest\n");
            }
            body.append("Store:" + user.getStoreID() + "\n");
            try {
                body.append("Version: " + "1.7.1(14)" + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
            body.append("Build: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n");
            body.append("OS version: " + Build.VERSION.RELEASE + "\n");
            String DeviceID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            body.append("Device id: " + DeviceID + "\n");
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Android application");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "<Enter your message here>" + "\n\n\n" + body.toString());
            // NEW_TASK lets the chosen mail app start in its own task.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(emailIntent, "Send Email..."));
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
