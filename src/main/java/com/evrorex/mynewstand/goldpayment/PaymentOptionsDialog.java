package com.evrorex.mynewstand.goldpayment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.evrorex.yctbooks.R;

/**
 * The payment options for a Gold plan (India): credit card, debit card, net banking or wallet.
 * Continue hands the chosen option (1 to 4) and the plan's name (REFERRAL, PERSONAL, FAMILY or
 * YEARLY) to the host, which must implement {@link OptionsListener}, and closes the dialog.
 */
public class PaymentOptionsDialog extends DialogFragment {

    /**
     * The host's side. Each method takes the chosen option and the plan's name.
     */
    public interface OptionsListener {

        /** The user confirmed an option for the plan. */
        void onPlanSelected(int optionView, String planName);

        default void onPlanPicked(int optionView, String planName) {
        }

        default void onPlanChosen(int optionView, String planName) {
        }

        default void onPlanTapped(int optionView, String planName) {
        }
    }

    private static final String PLAN_NAME = "planName";

    private OptionsListener listener;
    private int selectedOption = 1;
    private ImageView[] radios;

    public static PaymentOptionsDialog newInstance(String planName) {
        PaymentOptionsDialog dialog = new PaymentOptionsDialog();
        Bundle args = new Bundle();
        args.putString(PLAN_NAME, planName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OptionsListener) {
            listener = (OptionsListener) context;
        } else {
            throw new RuntimeException(context + " must implement PaymentOptionsDialog.OptionsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.subscriptionpayment_dialog, container, false);
        radios = new ImageView[] {root.findViewById(R.id.creditradio), root.findViewById(R.id.debitradio),
                root.findViewById(R.id.netbankingradio), root.findViewById(R.id.walletradio)};
        int[] rows = {R.id.creditcard, R.id.debitcard, R.id.netbanking, R.id.wallet};
        for (int i = 0; i < rows.length; i++) {
            final int option = i + 1;
            root.findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(option);
                }
            });
        }
        select(1);
        root.findViewById(R.id.btn_login_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlanSelected(selectedOption, getArguments().getString(PLAN_NAME, ""));
                }
                dismiss();
            }
        });
        return root;
    }

    private void select(int option) {
        selectedOption = option;
        for (int i = 0; i < radios.length; i++) {
            radios[i].setBackgroundResource(i + 1 == option ? R.drawable.radio_active_green : R.drawable.radio);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
