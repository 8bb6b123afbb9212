/*
 * Shows a translucent, frameless dialog offering two subscription paths for the magazine named in
 * its arguments: a plan for that one magazine, or the Gold plan. The host activity must implement
 * SubscriptionPlanListener, which onAttach checks. Each button logs a click event, calls the
 * listener and dismisses the dialog. onStart shrinks the window and dims the screen behind it only
 * for screen types 2 and 3.
 */
package app.issues;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.yctbooks.R;

import java.util.HashMap;

public class SubscriptionOffersDialog extends DialogFragment implements
        View.OnClickListener {

    private LinearLayout closeButton;
    private TextView magazineText;
    private TextView viewPlanButton,goldText;
    private TextView goldButton;
    /**
     * Taken from the arguments and handed back unchanged to onViewPlansClicked.
     */
    private String cdnVersion;
    private SubscriptionPlanListener listener;
    private String magName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subscription_offer_closebtn:
                getDialog().dismiss();
                break;
            case R.id.subscription_offer_magazine_layout_view_plan:
                HashMap<String, String> eventTrackerMap = new HashMap<>();
                eventTrackerMap.put("OS", "Android");
                eventTrackerMap.put("Type", "Magazine Subscription Page");
                eventTrackerMap.put("Action", "SP - Magazine - View Plans");
                eventTrackerMap.put("Page", "Subscription Offers Page");
                // A failure while tracking is caught and printed, so the listener call and the
                // dismiss below still happen.
                try {
                    CommonUtils.trackAppClick(getActivity(), eventTrackerMap);
                } catch (Exception eventTracker) {
                    eventTracker.printStackTrace();
                }
                // The listener is null after onDetach, so a late click does not reach a host that
                // is gone.
                if (listener != null) {
                    listener.onViewPlansClicked(cdnVersion);
                }

                getDialog().dismiss();
                break;
            case R.id.subscription_offer_maggold_btn:
                HashMap<String, String> eventTracker = new HashMap<>();
                eventTracker.put("OS", "Android");
                eventTracker.put("Type", "Readwell Gold Subscription Page");
                eventTracker.put("Action", "SP - Readwell Gold - View Plans");
                eventTracker.put("Page", "Subscription Offers Page");
                try {
                    CommonUtils.trackAppClick(getActivity(), eventTracker);
                } catch (Exception eventTracker1) {
                    eventTracker1.printStackTrace();
                }
                if (listener != null) {
                    listener.onGoldPlansClicked();
                }
                getDialog().dismiss();
                break;
        }
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so all input
     * must come through arguments.
     */
    public SubscriptionOffersDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come only from the arguments. Without arguments they stay null, and the
        // texts in onCreateView render the name as "null".
        if (getArguments() != null) {
            magName = getArguments().getString("magName");
            cdnVersion = getArguments().getString("cdnVersion");
        }
        // The frameless style with a translucent theme lets the dialog cover the screen unless
        // onStart resizes it.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_offers, container, false);
        closeButton = (LinearLayout) view.findViewById(R.id.subscription_offer_closebtn);
        closeButton.setOnClickListener(this);
        goldText = (TextView) view.findViewById(R.id.subscription_offer_txt_gold);

        magazineText = (TextView) view
                .findViewById(R.id.subscription_offer_magazine_layout_textview);
        viewPlanButton = (TextView) view
                .findViewById(R.id.subscription_offer_magazine_layout_view_plan);
        goldButton = (TextView) view
                .findViewById(R.id.subscription_offer_maggold_btn);
        // The magazine name is placed between <b> tags and parsed as HTML, so any markup inside
        // the name is interpreted too.
        goldText.setText(Html.fromHtml("Get unlimited access to <b>" + magName + "</b> and " +
                "thousands of other magazines from all over the world"));
        magazineText.setText(Html.fromHtml("Subscribe to only <b>" + magName + "</b> magazine"));
        viewPlanButton.setOnClickListener(this);
        goldButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The check fails at attach time, before any button can be pressed, rather than letting a
        // click find no listener.
        if (activity instanceof SubscriptionPlanListener) {
            listener = (SubscriptionPlanListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement ISubscriptionPlanTapped");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        String s = getActivity().getResources().getString(R.string.screen_type);
        // Screen type "1" keeps the default window size; only types "2" and "3" are resized and
        // dimmed.
        if (!s.equalsIgnoreCase("1")) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            if (s.equalsIgnoreCase("2")) {
                int width, height;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Sizes are fractions of the display. For example, a 1200×1920 portrait
                    // display gives 900 wide and 998 high, since 1920 × 0.52 = 998.4 is truncated.
                    width = (int) (screenWidth * 0.75);
                    height = (int) (screenHeight * 0.52);
                } else {
                    width = (int) (screenWidth * 0.50);
                    height = (int) (screenHeight * 0.80);
                }

                getDialog().getWindow().setLayout(width, height);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.75f;
                // Assigning the flags replaces every existing window flag with FLAG_DIM_BEHIND
                // alone, and 0.75 sets how dark the area behind the dialog becomes.
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                window.setAttributes(wlp);
            } else if (s.equalsIgnoreCase("3")) {
                int width, height;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = (int) (screenWidth * 0.7);
                    height = (int) (screenHeight * 0.35);

                } else {
                    // On type 3 in landscape, the dialog takes 35% of the width and 65% of the
                    // height.
                    width = (int) (screenWidth * 0.35);
                    height = (int) (screenHeight * 0.65);

                }


                getDialog().getWindow().setLayout(width, height);
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.dimAmount = 0.75f;
                wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                window.setAttributes(wlp);
            }
        }
    }

    public void dismissDialog() {
        // getDialog() is used only while the fragment is added, so calling this after removal does
        // nothing.
        if (isAdded()) {
            getDialog().dismiss();
        }
    }

    /**
     * The host activity implements this: onViewPlansClicked receives the cdnVersion argument, and
     * onGoldPlansClicked takes no data.
     */
    public interface SubscriptionPlanListener {
        void onViewPlansClicked(String cdnVersion);

        void onGoldPlansClicked();
    }

}
