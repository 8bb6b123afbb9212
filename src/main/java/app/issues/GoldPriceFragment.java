/*
 * Shows a full-screen, translucent subscription dialog offering three paid plans (lite, one month,
 * one year) for a named magazine, priced from a ForexPrice passed in through the fragment
 * arguments. onCreateView fills the shared price, symbol and currency fields by calling loadPrices
 * and then buildLitePlanText, loads the user's details from the local database, and labels the
 * buttons. Later button clicks read those same fields. Users whose country code is "IN" get a
 * PaymentMethodDialog; everyone else is routed to the hosting activity through GoldPriceListener.
 * onStart resizes and dims the dialog window on screens whose screen_type resource is "2" or "3".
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PaymentMethodDialog;
import com.talvarex.evrorex.utils.ProductIds;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.HashMap;

import storage.DatabaseHelper;

public class GoldPriceFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Argument keys written by newInstance and read back in onCreate; the two must stay in step.
	 */
	private static final String ARG_PARAM1 = "magName";
	private static final String ARG_PARAM2 = "forexPrice";
	/**
	 * Holds the host activity from onAttach until onDetach clears it, which is why onClick checks
	 * it for null before each purchase call.
	 */
	private GoldPriceListener listener;
	/**
	 * Plain price strings such as "9.99", their converted counterparts, display symbols and the
	 * ISO currency code. All are set only in onCreateView through loadPrices and
	 * buildLitePlanText, so they stay null until the view has been created.
	 */
	private String		magName, litePrice, litePriceConverted, liteCurrencySymbol, currencySymbol,
						monthlyPrice, monthlyPriceConverted, yearlyPrice, yearlyPriceConverted, currencyCode;
	/**
	 * Loaded from DatabaseHelper in onCreateView; onClick calls getCountry_Code() on it without a
	 * null check.
	 */
	private UserDetails userDetails;
	private ForexPrice forexPrice;

	public GoldPriceFragment() {
		// Required empty public constructor
	}

	/**
	 * Stores magName as a string and forexPrice as a Parcelable, so the values are restored with
	 * the fragment rather than kept only in fields.
	 */
	public static GoldPriceFragment newInstance(ForexPrice forexPrice, String magName){
		GoldPriceFragment fragment = new GoldPriceFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, magName);
		args.putParcelable(ARG_PARAM2, forexPrice);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast at attach time, so every later listener call can assume the host implements
		// GoldPriceListener.
		if(context instanceof GoldPriceListener){
			listener = (GoldPriceListener)context;
		} else{
			throw new RuntimeException(context.toString() + " must implement IGoldPriceFragment");
		}
	}

	/**
	 * Each purchase button chooses one of two routes: a local PaymentMethodDialog for country code
	 * "IN", or the listener otherwise, always with quantity 1 and an empty order id. On the
	 * listener route the dialog is dismissed only when a listener is present.
	 */
	@Override public void onClick(View v) {
		switch(v.getId()){
			case R.id.gold_lite_button:
				// The lite route checks only the country code. It passes currencyCode and
				// litePrice with the tag "goldLite".
				if(userDetails.getCountry_Code().equals("IN")){
					PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(getContext(), currencyCode, litePrice, "goldLite");
					paymentMethodDialog.show();
					getDialog().dismiss();
				} else{
					if(listener!=null){
						listener.purchaseLite(currencyCode, litePrice, 1, "");
						getDialog().dismiss();
					}
				}
				break;
			case R.id.gold_one_month_button:
				// The monthly plan uses PaymentMethodDialog only when payment options are enabled
				// and the country is "IN"; if either check fails it goes through the listener.
				if(CommonUtils.isPaymentOptionsEnabled(getContext()) && userDetails.getCountry_Code().equals("IN")){
					PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(getContext(), currencyCode, litePrice, "gold1month");
					paymentMethodDialog.show();
					getDialog().dismiss();
				} else{
					if(listener!=null){
						listener.purchaseOneMonth(currencyCode, monthlyPrice, 1, "");
						getDialog().dismiss();
					}
				}
				break;
			case R.id.gold_one_year_price_button:
				if(userDetails.getCountry_Code().equals("IN")){
					PaymentMethodDialog paymentMethodDialog;
					// The family variant passes the product id ProductIds.goldYearFamily in place
					// of the currency code, uses monthlyPriceConverted as the amount, and passes
					// an extra true argument.
					if(CommonUtils.isFamilyPlan(getContext())){
						paymentMethodDialog = new PaymentMethodDialog(getContext(), ProductIds.goldYearFamily, monthlyPriceConverted, "gold1yearfamily", true);
					} else{
						paymentMethodDialog = new PaymentMethodDialog(getContext(), currencyCode, yearlyPrice, "gold1year");
					}
					paymentMethodDialog.show();
					getDialog().dismiss();
				} else{
					if(listener!=null){
						listener.purchaseOneYear(currencyCode, yearlyPrice, 1, "");
						getDialog().dismiss();
					}
				}
				break;
			case R.id.gold_offer_closebtn:
				getDialog().dismiss();
				break;
			default: break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, forexPrice stays null, and loadPrices dereferences it during
		// onCreateView, so the fragment must be created through newInstance.
		if(getArguments() != null){
			magName = getArguments().getString(ARG_PARAM1);
			forexPrice = getArguments().getParcelable(ARG_PARAM2);
		}
		// Sets a frameless translucent style here, before the dialog is built; onStart then sizes
		// the window on larger screens.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
		View 				rootView;
		AppCompatButton 	goldOneYearPriceBtn, goldOneMonthBtn, goldLiteBtn;
		LinearLayout 		goldOfferCloseBtn;
		TextView 			goldOneMonthPrice, goldPlanText, goldLitePrice;
		HashMap<String, String> eventValue;

		rootView = inflater.inflate(R.layout.fragment_gold_price, container, false);

		// Must run before the button labels below are set, because they concatenate
		// currencySymbol, yearlyPrice, monthlyPrice, liteCurrencySymbol and litePrice. Both
		// helpers write currencyCode, and for each currency they write the same value.
		loadPrices("1");
		buildLitePlanText();

		DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
		// Opens the database only when it is not already open, then reads the user details that
		// the click handlers depend on.
		if(!databaseHelper.getDatabase().isOpen()){
			databaseHelper.open();
		}
		userDetails = databaseHelper.getUserDetails();

		goldOfferCloseBtn = ((LinearLayout)rootView.findViewById(R.id.gold_offer_closebtn));
		goldOfferCloseBtn.setOnClickListener(this);

		//Buttons
		goldOneYearPriceBtn = ((AppCompatButton)rootView.findViewById(R.id.gold_one_year_price_button));
		goldOneYearPriceBtn.setOnClickListener(this);
		// The yearly price appears on the button itself, while the monthly price appears in a
		// separate TextView; for INR without a family plan this reads "₹ 3999.00".
		goldOneYearPriceBtn.setText(currencySymbol + " " + yearlyPrice);
		goldOneMonthBtn = ((AppCompatButton)rootView.findViewById(R.id.gold_one_month_button));
		goldOneMonthBtn.setOnClickListener(this);
		goldOneMonthPrice = ((TextView)rootView.findViewById(R.id.gold_one_month_price));
		goldOneMonthPrice.setText(currencySymbol + " " + monthlyPrice);
		goldLiteBtn = ((AppCompatButton)rootView.findViewById(R.id.gold_lite_button));
		goldLiteBtn.setOnClickListener(this);
		goldLitePrice = ((TextView)rootView.findViewById(R.id.gold_lite_price));
		goldLiteBtn.setText(liteCurrencySymbol + " " + litePrice);

		goldPlanText = ((TextView)rootView.findViewById(R.id.gold_plan_text_view));
		// Html.fromHtml makes the magazine name bold inside the fixed sentence.
		goldPlanText.setText(Html.fromHtml("Get unlimited access to <b>"+magName+"</b> and thousands of other magazines from all over the world"));

		// Page-visit analytics payload, sent once each time the view is created.
		eventValue = new HashMap<>();
		eventValue.put("Page", "Mag Subscription popup - Gold");
		eventValue.put("OS", "Android");

		CommonUtils.trackPageVisit(getContext(),  eventValue);

		return rootView;
	}

	@Override public void onDetach() {
		super.onDetach();
		// Dropping the reference stops clicks that arrive after detach from reaching the old
		// activity.
		listener = null;
	}

	@Override public void onStart() {
		super.onStart();
		// A screen_type of "1" leaves the dialog at its style's default size; "2" and "3" get
		// fractions of the display; any other value also leaves it unchanged.
		String screenSize = getActivity().getResources().getString(R.string.screen_type);
		if(!screenSize.equalsIgnoreCase("1")){
			final int orientation = getActivity().getResources().getConfiguration().orientation;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int x = displayMetrics.widthPixels;
			int y = displayMetrics.heightPixels;
			if(screenSize.equalsIgnoreCase("2")){
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					// Size the window as a fraction of the display, e.g. a 1200 x 1920 portrait
					// display gives (int)(1200*0.80)=960 by (int)(1920*0.75)=1440 pixels.
					x = (int) (x * 0.80);
					y = (int) (y * 0.75);
				} else{
					x = (int) (x * 0.65);
					y = (int) (y * 0.9);
				}

				getDialog().getWindow().setLayout(x, y);
				final Window window = getDialog().getWindow();
				android.view.WindowManager.LayoutParams params = window.getAttributes();
				params.dimAmount = 0.8f;
				// Plain assignment, so FLAG_DIM_BEHIND replaces the window's existing flags
				// instead of being added to them; dimAmount 0.8 takes effect through that flag.
				params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(params);
			} else if(screenSize.equalsIgnoreCase("3")){
				if(orientation == Configuration.ORIENTATION_PORTRAIT){
					x = (int) (x * 0.70);
					y = (int) (y * 0.45);
				} else{
					x = (int) (x * 0.65);
					y = (int) (y * 0.9);
				}

				getDialog().getWindow().setLayout(x, y);
				final Window window = getDialog().getWindow();
				android.view.WindowManager.LayoutParams params = window.getAttributes();
				params.dimAmount = 0.8f;
				params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(params);
			}
		}
	}

	/**
	 * Sets the lite-plan fields from the currency code in forexPrice, with a fixed local price per
	 * currency, and builds an HTML line with the price in red. Unknown codes fall back to USD
	 * values. It needs forexPrice non-null and, for converted currencies, a getForexDcr() string
	 * that Float.parseFloat accepts, or it throws.
	 */
	private String buildLitePlanText(){
		String text;

		String currencyCodes = forexPrice.getCurrencyCodes();
		String forex_dcr = forexPrice.getForexDcr();

		if(currencyCodes.equals("INR")){
			litePrice = "249.00";
			currencyCode = "INR";
			// Converted value = rate × price rounded to two decimals, e.g. rate "0.012" × 249.00 =
			// 2.988, ×100 = 298.8, Math.round gives 299, /100.0 gives 2.99. The factor is float
			// math widened to double, so small float errors can shift the rounding.
			litePriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(litePrice)*100.0))/100.0);
			liteCurrencySymbol = "\u20B9";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		} else if(currencyCodes.equals("ZAR")){
			litePrice = "49.99";
			currencyCode = "ZAR";
			litePriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(litePrice)*100.0))/100.0);
			liteCurrencySymbol = "R";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		} else if(currencyCodes.equals("AUD")){
			litePrice = "4.99";
			currencyCode = "AUD";
			litePriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(litePrice)*100.0))/100.0);
			liteCurrencySymbol = "$";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		} else if(currencyCodes.equals("CAD")){
			litePrice = "4.99";
			currencyCode = "CAD";
			litePriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(litePrice)*100.0))/100.0);
			liteCurrencySymbol = "$";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		} else if(currencyCodes.equals("SGD")){
			litePrice = "5.99";
			currencyCode = "SGD";
			litePriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(litePrice)*100.0))/100.0);
			liteCurrencySymbol = "$";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		} else if(currencyCodes.equals("GBP")){
			litePrice = "4.99";
			currencyCode = "GBP";
			litePriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(litePrice)*100.0))/100.0);
			liteCurrencySymbol = "\u00A3";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		} else if(currencyCodes.equals("USD")){
			litePrice = "4.99";
			currencyCode = "USD";
			// For USD the converted price is the local price itself, so forexDcr is not parsed in
			// this branch.
			litePriceConverted = "4.99";
			liteCurrencySymbol = "$";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		} else if(currencyCodes.equals("EUR")){
			litePrice = "4.99";
			currencyCode = "EUR";
			litePriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(litePrice)*100.0))/100.0);
			liteCurrencySymbol = "\u20AC";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		} else{
			litePrice = "4.99";
			currencyCode = "USD";
			litePriceConverted = "4.99";
			liteCurrencySymbol = "$";
			text = "<font color='#1ea4e2'>GOLD Lite: </font>"+getResources().getString(R.string.get_gold_dec_lite)+" <font color='red'>"+liteCurrencySymbol+litePrice+"</font> "+getResources().getString(R.string.per_month);
		}

		return text;
	}

	/**
	 * Same currency switch as buildLitePlanText, but for the monthly and yearly plans. It sets
	 * monthlyPrice, yearlyPrice, their converted forms, currencySymbol and currencyCode, and it
	 * reads the family-plan setting to choose the yearly price.
	 */
	private String loadPrices(String quantity){
		String text;

		String currencyCodes = forexPrice.getCurrencyCodes();
		String forex_dcr = forexPrice.getForexDcr();

		if(currencyCodes.equals("INR")){
			monthlyPrice = "399.00";
			currencyCode = "INR";
			monthlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(monthlyPrice)*100.0))/100.0);
			currencySymbol = "\u20B9";
			// Family plan accounts get the lower yearly price (1499.00 instead of 3999.00 for
			// INR). The same check later in onClick selects the family product id, so both reads
			// must agree.
			if(CommonUtils.isFamilyPlan(getContext())){
				yearlyPrice = "1499.00";
			} else{
				yearlyPrice = "3999.00";
			}
			// Same two-decimal rounding as the monthly value, e.g. rate "0.012" × 3999.00 =
			// 47.988, giving 47.99.
			yearlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr) * Float.parseFloat(yearlyPrice) * 100.0)) / 100.0);
			text = getResources().getString(R.string.get_gold_dec);
		} else if(currencyCodes.equals("ZAR")){
			monthlyPrice = "79.99";
			currencyCode = "ZAR";
			monthlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(monthlyPrice)*100.0))/100.0);
			currencySymbol = "R";
			if(CommonUtils.isFamilyPlan(getContext())){
				yearlyPrice = "449";
			} else{
				yearlyPrice = "699.99";
			}
			yearlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr) * Float.parseFloat(yearlyPrice) * 100.0)) / 100.0);
			text = getResources().getString(R.string.get_gold_dec);
		} else if(currencyCodes.equals("AUD")){
			monthlyPrice = "9.99";
			currencyCode = "AUD";
			monthlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(monthlyPrice)*100.0))/100.0);
			currencySymbol = "$";
			if(CommonUtils.isFamilyPlan(getContext())){
				yearlyPrice = "49.99";
			} else{
				yearlyPrice = "99.99";
			}
			yearlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr) * Float.parseFloat(yearlyPrice) * 100.0)) / 100.0);
			text = getResources().getString(R.string.get_gold_dec);
		} else if(currencyCodes.equals("SGD")){
			monthlyPrice = "9.99";
			currencyCode = "SGD";
			monthlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(monthlyPrice)*100.0))/100.0);
			currencySymbol = "$";
			if(CommonUtils.isFamilyPlan(getContext())){
				yearlyPrice = "49.99";
			} else{
				yearlyPrice = "99.99";
			}
			yearlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr) * Float.parseFloat(yearlyPrice) * 100.0)) / 100.0);
			text = getResources().getString(R.string.get_gold_dec);
		} else if(currencyCodes.equals("GBP")){
			monthlyPrice = "9.99";
			currencyCode = "GBP";
			monthlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(monthlyPrice)*100.0))/100.0);
			currencySymbol = "\u00A3";
			if(CommonUtils.isFamilyPlan(getContext())){
				yearlyPrice = "49.99";
			} else{
				yearlyPrice = "99.99";
			}
			yearlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr) * Float.parseFloat(yearlyPrice) * 100.0)) / 100.0);
			text = getResources().getString(R.string.get_gold_dec);
		} else if(currencyCodes.equals("USD")){
			monthlyPrice = "9.99";
			currencyCode = "USD";
			// USD converted values are copied as literals and must be kept equal to the plain
			// prices.
			monthlyPriceConverted = "9.99";
			currencySymbol = "$";
			if(CommonUtils.isFamilyPlan(getContext())){
				yearlyPrice = "49.99";
				yearlyPriceConverted = "49.99";
			} else{
				yearlyPrice = "99.99";
				yearlyPriceConverted = "99.99";
			}
			text = getResources().getString(R.string.get_gold_dec);
		} else if(currencyCodes.equals("EUR")){
			monthlyPrice = "9.99";
			currencyCode = "EUR";
			monthlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr)*Float.parseFloat(monthlyPrice)*100.0))/100.0);
			currencySymbol = "\u20AC";
			if(CommonUtils.isFamilyPlan(getContext())){
				yearlyPrice = "49.99";
			} else{
				yearlyPrice = "99.99";
			}
			yearlyPriceConverted = String.valueOf(Math.round((Float.parseFloat(forex_dcr) * Float.parseFloat(yearlyPrice) * 100.0)) / 100.0);
			text = getResources().getString(R.string.get_gold_dec);
		} else{
			monthlyPrice = "9.99";
			currencyCode = "USD";
			monthlyPriceConverted = "9.99";
			currencySymbol = "$";
			if(CommonUtils.isFamilyPlan(getContext())){
				yearlyPrice = "49.99";
				yearlyPriceConverted = "49.99";
			} else{
				yearlyPrice = "99.99";
				yearlyPriceConverted = "99.99";
			}
			text = getResources().getString(R.string.get_gold_dec);
		}

		return text;
	}

	/**
	 * The host receives the currency code, then the plan's price string (from onClick, in the
	 * parameter named timePeriod), then quantity 1 and an empty order id.
	 */
	public interface GoldPriceListener{
		void purchaseOneMonth(String currency, String timePeriod, int quantity, String orderId);
		void purchaseOneYear(String currency, String timePeriod, int quantity, String orderId);
		void purchaseLite(String currency, String timePeriod, int quantity, String orderId);
	}
}
