/*
 * Redeems a coupon code with the server from a text field and reports the outcome in a message
 * line. The code shown comes from setCouponCode or from the "couponCode" argument, and the
 * argument wins when it is present. refreshCouponView copies that code into the field. A redeem
 * reads the user id from DatabaseHelper and enqueues the Retrofit getcoupon call. On status "1" it
 * clears the stored code and notifies the attached CouponListener.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.models.RedeemCoupons;
import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.CommonUtils;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import storage.DatabaseHelper;

/**
 * The settings screen's coupon tab: the user enters a coupon code (or arrives with one from a
 * link) and redeems it with the server; a redeemed coupon asks the host to refresh what the
 * user owns.
 */
public class CouponFragment extends Fragment {

    /** Told when a coupon was redeemed, so the host can refresh the user's plans. */
    public interface CouponListener {
        void onRefreshRequested(String source);
    }

    /**
     * Never null: setCouponCode turns null into "", and a redeemed coupon resets it to "", so a
     * later refreshCouponView shows an empty field.
     */
    private String couponCode = "";
    private EditText codeInput;
    private TextView messageText;
    private CouponListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host activity implements CouponListener; otherwise a
        // redemption notifies nobody.
        if (context instanceof CouponListener) {
            listener = (CouponListener) context;
        }
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode == null ? "" : couponCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        // A non-null argument overrides any code set earlier through setCouponCode.
        if (getArguments() != null && getArguments().getString("couponCode") != null) {
            couponCode = getArguments().getString("couponCode");
        }
        codeInput = view.findViewById(R.id.edt_coupon_code);
        messageText = view.findViewById(R.id.txt_coupon_message);
        Button redeemButton = view.findViewById(R.id.btn_redeem_coupon);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem(codeInput.getText().toString().trim());
            }
        });
        refreshCouponView();
        return view;
    }

    /** Shows the coupon code handed over by the host and clears the last message. */
    public void refreshCouponView() {
        // Does nothing before onCreateView; a code stored in the meantime is shown once the view
        // is created.
        if (codeInput == null) {
            return;
        }
        codeInput.setText(couponCode);
        messageText.setText("");
    }

    private void redeem(String code) {
        // Checks run in order: first an empty trimmed code, then no connection. Each failed check
        // shows its message without sending a request.
        if (code.isEmpty()) {
            messageText.setText(R.string.enter_coupon_code);
            return;
        }
        if (!CommonUtils.isMobileOrWifiConnected(getActivity())) {
            messageText.setText(R.string.please_check_your_internet);
            return;
        }
        DatabaseHelper database = new DatabaseHelper(getActivity());
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        String userId = database.getUserDetails().getUserID();
        Call<RedeemCoupons> call = ApiClientFactory.createServicesApi().getcoupon(userId, code);
        call.enqueue(new Callback<RedeemCoupons>() {
            @Override
            public void onResponse(Call<RedeemCoupons> call, Response<RedeemCoupons> response) {
                // The reply can arrive after the fragment has left its activity, so touching views
                // or calling getString is skipped then.
                if (!isAdded()) {
                    return;
                }
                RedeemCoupons result = response.body();
                // Only status "1" counts as success. A null body or any other status shows the
                // server message, or the generic error when that message is null.
                if (result != null && "1".equals(result.getStatus())) {
                    messageText.setText(result.getMsg());
                    couponCode = "";
                    if (listener != null) {
                        listener.onRefreshRequested("coupon");
                    }
                } else {
                    messageText.setText(result != null && result.getMsg() != null ? result.getMsg() : getString(R.string.some_thing_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<RedeemCoupons> call, Throwable t) {
                // Failures are logged even when the fragment is gone; the message is shown only
                // while the fragment is added.
                AppLog.error("CouponFragment", "redeem failed: " + t);
                if (isAdded()) {
                    messageText.setText(R.string.some_thing_went_wrong);
                }
            }
        });
    }
}
