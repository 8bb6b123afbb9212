/*
 * Shows a Vodafone offer dialog with a struck-through regular rupee price next to a discounted
 * one, for a lite plan and a one-month plan. Purchases go only to the host activity through
 * VodafoneGoldListener, and only when the device is not on Wi-Fi. On Wi-Fi, showMobileDataDialog
 * asks the user to switch to mobile data instead. When created with isMainActivity true, the lite
 * option is hidden. onStart sizes and dims the window by screen_type, as the plain gold price
 * dialog does but with different fractions.
 */
package app.issues;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.yctbooks.R;

public class VodafoneGoldFragment extends DialogFragment implements View.OnClickListener{

	/**
	 * Set in onAttach and cleared in onDetach; clicks check it before calling.
	 */
	private VodafoneGoldListener listener;
	/**
	 * Read from arguments in onCreate and used only in onCreateView to hide the lite section.
	 */
	private boolean isMainActivity = false;

	public VodafoneGoldFragment() {
		// Required empty public constructor
	}

	/**
	 * The argument key "isMainActivity1" must match the key read in onCreate.
	 */
	public static VodafoneGoldFragment newInstance(boolean isMainActivity1) {
		VodafoneGoldFragment f = new VodafoneGoldFragment();
		Bundle args = new Bundle();
		args.putBoolean("isMainActivity1",isMainActivity1);
		f.setArguments(args);
		return f;
	}

	/**
	 * Alert built on a light device-default theme. OK opens the system settings screen and leaves
	 * this fragment open; Cancel dismisses this fragment as well as the alert.
	 */
	public void showMobileDataDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getContext(),
						android.R.style.Theme_DeviceDefault_Light));
		builder.setTitle("Enable Vodafone mobile data");
		builder.setMessage("We see that your device is connected to a Wi-Fi connection. Please enable Vodafone mobile data on your device to claim this offer and proceed with the payment process.");
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_SETTINGS));

					}
				});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VodafoneGoldFragment.this.dismiss();
			}
		});

		builder.show();
	}


	@Override public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof VodafoneGoldListener){
			listener = (VodafoneGoldListener)context;
		} else{
			// Fails fast at attach time, so the host must implement VodafoneGoldListener.
			throw new RuntimeException(context.toString() + " must implement IGoldPriceVodaFone");
		}
	}

	@Override public void onClick(View v) {
		switch(v.getId()){
			case R.id.gold_vodafone_back:
				getDialog().dismiss();
				break;
			case R.id.gold_lite_vodafone_button:
				// The lite button acts only off Wi-Fi. Red-referral users start the free trial,
				// others are sent to onMobileDataRequired, and on Wi-Fi the mobile-data alert is
				// shown. This fragment is not dismissed on these paths.
				if(!CommonUtils.isWifiConnected(getActivity())){

					if(CommonUtils.isVodafoneRedReferral(getActivity())){
						if(listener != null){
							listener.onTryFreeLitePurchase();
						}
					}else{
						if(listener != null) {
							listener.onMobileDataRequired();
						}
					}
				}else{
					showMobileDataDialog();
				}

				break;
			case R.id.gold_one_month_vodafone_button:
				// The monthly purchase uses the same Wi-Fi gate but has no referral branch.
				if(!CommonUtils.isWifiConnected(getActivity())){
					if(listener != null){
						listener.onOneMonthVodafonePurchase();
					}
				}else{
					showMobileDataDialog();
				}
				break;
			case R.id.gold_vodafone_closebtn:
				getDialog().dismiss();
				break;
			default:
				break;
		}
	}

	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() !=null){
			// Defaults to false when the key is absent, so the lite section stays visible.
			isMainActivity = getArguments().getBoolean("isMainActivity1",false);
		}
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
		View      rootView;
		LinearLayout goldOfferCloseBtn;
		TextView goldOneMonthPrice, goldPlanText, goldLiteText;
		AppCompatButton goldLiteBtn, goldOneMonthBtn;

		rootView = inflater.inflate(R.layout.fragment_gold_price_vodafone, container, false);

		goldPlanText = ((TextView)rootView.findViewById(R.id.gold_plan_vodafone_text_view));
		goldPlanText.setText(Html.fromHtml("Special offer for <b>Vodafone Users</b>"));

		goldOfferCloseBtn = ((LinearLayout)rootView.findViewById(R.id.gold_vodafone_closebtn));
		goldOfferCloseBtn.setOnClickListener(this);

		goldLiteBtn = ((AppCompatButton)rootView.findViewById(R.id.gold_lite_vodafone_button));
		goldLiteBtn.setOnClickListener(this);
		// Only the button text changes for referral users; the price text below still shows the
		// discount.
		if(CommonUtils.isVodafoneRedReferral(getActivity())){
			goldLiteBtn.setText("Try free for 4 months");
		}

		goldLiteText = ((TextView) rootView.findViewById(R.id.gold_lite_vodafone_price));
		String liteCurrencySymbol = "\u20B9";
		String litePrice = "249.00";
		String litePriceDiscount = "49.00";

		// The old price is struck through from index 0 to its length: "₹ 249.00" is 8 characters,
		// so the span covers 0..8 and " ₹ 49.00" after it stays plain.
		String previousAmount = liteCurrencySymbol + " " + litePrice;
		String currentAmount = " " + liteCurrencySymbol + " " + litePriceDiscount;
		Spannable spannable = new SpannableString(previousAmount + currentAmount);
		spannable.setSpan(new StrikethroughSpan(), 0, previousAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		goldLiteText.setText(spannable);
		goldOneMonthBtn = ((AppCompatButton)rootView.findViewById(R.id.gold_one_month_vodafone_button));
		goldOneMonthBtn.setOnClickListener(this);
		goldOneMonthPrice = ((TextView)rootView.findViewById(R.id.gold_one_month_vodafone_price));
		String currencySymbol = "\u20B9";
		String monthlyPrice = "399.00";
		String monthlydiscountPrice = "199.00";
		// The same strike-through layout for the monthly plan: the span covers "₹ 399.00" and
		// leaves " ₹ 199.00" unstyled.
		String pricePrevious = currencySymbol + " " + monthlyPrice;
		String priceCurrent = " " + currencySymbol + " " + monthlydiscountPrice;
		Spannable spannableMonth = new SpannableString(pricePrevious + priceCurrent);
		spannableMonth.setSpan(new StrikethroughSpan(), 0, pricePrevious.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		goldOneMonthPrice.setText(spannableMonth);

		((LinearLayout)rootView.findViewById(R.id.gold_vodafone_back)).setOnClickListener(this);
		// Hides both the lite layout and a spacer view, so the host opened through the main screen
		// sees only the monthly offer.
		if(isMainActivity){
			View vodafoneDummyView = rootView.findViewById(R.id.vodafone_gold_price_vodafone_dummy_view);
			LinearLayout liteButtonLayout = rootView.findViewById(R.id.vodafone_gold_price_lite);
			vodafoneDummyView.setVisibility(View.GONE);
			liteButtonLayout.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override public void onStart() {
		super.onStart();
		// screen_type "2" in portrait uses 75% x 55% of the display, e.g. 1200 x 1920 gives 900 x
		// 1056. "3" uses smaller portrait fractions, landscape uses 50% x 80% for both, and "1" or
		// any other value is left unchanged.
		String screenSize = getActivity().getResources().getString(R.string.screen_type);
		if(!screenSize.equalsIgnoreCase("1")){
			final int orientation = getActivity().getResources().getConfiguration().orientation;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int x = displayMetrics.widthPixels;
			int y = displayMetrics.heightPixels;
			if(screenSize.equalsIgnoreCase("2")){
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					x = (int) (x * 0.75);
					y = (int) (y * 0.55);
				} else{
					x = (int) (x * 0.50);
					y = (int) (y * 0.8);
				}

				getDialog().getWindow().setLayout(x, y);
				final Window window = getDialog().getWindow();
				android.view.WindowManager.LayoutParams params = window.getAttributes();
				params.dimAmount = 0.75f;
				// Assigning flags replaces the existing window flags with FLAG_DIM_BEHIND, which
				// makes the 0.75 dimAmount apply.
				params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(params);
			} else if(screenSize.equalsIgnoreCase("3")){
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					x = (int) (x * 0.65);
					y = (int) (y * 0.425);
				} else{
					x = (int) (x * 0.50);
					y = (int) (y * 0.8);
				}

				getDialog().getWindow().setLayout(x, y);
				final Window window = getDialog().getWindow();
				android.view.WindowManager.LayoutParams params = window.getAttributes();
				params.dimAmount = 0.75f;
				params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(params);
			}
		}
	}

	/**
	 * Callbacks take no arguments; the host decides the prices and flow for each Vodafone action.
	 */
	public interface VodafoneGoldListener{
		void onOneMonthVodafonePurchase();

		void onTryFreeLitePurchase();

		void onMobileDataRequired();
	}
}
