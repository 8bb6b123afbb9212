/*
 * Shows a dialog of subscription plans for a magazine, with prices in the user's currency. The
 * host activity must implement SubscriptionPlanListener, which onAttach checks. newInstance packs
 * the magazine id, CDN version, name and exchange-rate data into arguments, and onCreate unpacks
 * them. onCreateView starts a background task that fetches prices and turns them into at most two
 * rows, yearly then monthly, then binds them to a RecyclerView on the main thread or shows the
 * failure panel. Tapping a row's price button reports the plan to the listener and closes the
 * dialog, and onStart sizes the window by screen type and orientation.
 */
package app.issues;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.SubscriptionPrice;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;
import storage.DatabaseHelper;

/**
 *
 * This fragment is used to show the list of subscription plans from which the user can choose for tab/mobile.
 */
public class SubscriptionDialogFragment extends DialogFragment implements View.OnClickListener {
	private RelativeLayout failureLayout;
	private LinearLayout priceLayout;
	/**
	 * Supplies the exchange rate and currency symbol for every price built or bound in this
	 * dialog.
	 */
	private ForexPrice forexPrice;

	public interface SubscriptionPlanListener {
		/**
		 * Callers here always pass paymentType 1 and fill issueCount with the plan's
		 * getPriceRident value.
		 */
		void onPlanTapped(String usdPrice, String planPrice, String duration, String issueCount, boolean googlepurchase, int paymentType);
	}

	private MProgress progressBar;
	private RecyclerView priceList;
	private String magazineId;
	private String cdnVersion;
	private String magazineName;


	private SubscriptionPlanListener listener;

	/**
	 * The argument keys must match the ones read back in onCreate.
	 */
	public static SubscriptionDialogFragment newInstance(String magazineName, String magazineId,String cdnVersion,ForexPrice forexPrice) {
		SubscriptionDialogFragment fragment = new SubscriptionDialogFragment();
		Bundle args = new Bundle();
		args.putString("magId", magazineId);
		args.putString("cdnversion", cdnVersion);
		args.putString("magName", magazineName);
		args.putParcelable("forexPrice", forexPrice);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the listener fails at attach time, not later on the first
		// tap.
		if (context instanceof SubscriptionPlanListener) {
			listener = (SubscriptionPlanListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement ISubscriptionPlanTapped");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close view is handled; clicks from other views fall through the switch
		// unchanged.
		switch (v.getId()) {
			case R.id.subscribe_view_close:
				getDialog().dismiss();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			magazineId = getArguments().getString("magId");
			cdnVersion = getArguments().getString("cdnversion");
			magazineName = getArguments().getString("magName");
			forexPrice = getArguments().getParcelable("forexPrice");
		}
		// No frame and a translucent theme; onStart then adds dimming and a fixed size for screen
		// types "2" and "3".
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscription_plan, container, false);
		
		AppCompatTextView magazine = (AppCompatTextView)view.findViewById(R.id.subscribe_view_mag_name);
		// The header shows the app name resource, not magazineName.
		magazine.setText(getContext().getResources().getString(R.string.app_name));

		LinearLayout close = (LinearLayout) view.findViewById(R.id.subscribe_view_close);
		close.setOnClickListener(this);

		priceList = view.findViewById(R.id.subscribe_price_list);
		LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
		priceList.setLayoutManager(layoutManager2);


		priceList.addItemDecoration(new SpacingItemDecoration(getActivity(), getActivity().getResources().getString(R.string.screen_type)));
		progressBar = (MProgress) view.findViewById(R.id.subscribe_price_list_progress);
		failureLayout = (RelativeLayout) view.findViewById(R.id.subscribe_failure_layout);
		priceLayout = (LinearLayout) view.findViewById(R.id.subscribe_price_layout);
		// doInBackground delegates to loadPrices on a pool thread and onPostExecute delegates to
		// showPrices on the main thread. The thread-pool executor runs this task alongside other
		// AsyncTasks instead of queuing it serially. The parameters are magazineId and cdnVersion,
		// in that order.
		new AsyncTask<String, Integer, ArrayList>() {
			protected ArrayList loadPrices(String... strings) {
				try {
					Call<SubscriptionPrice> call = ApiClientFactory.createServicesApi().getSubscriptionPrice(strings[0], strings[1]);
					// execute is the blocking Retrofit call, which is allowed here because this
					// runs off the main thread.
					Response<SubscriptionPrice> response = call.execute();
					SubscriptionPrice prices = response.body();
					// A null body (for example a non-success status) or any exception, including a
					// bad number in formatLocalPrice, ends in null, and showPrices turns null into
					// the failure panel.
					if (prices != null) {
						DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
						if(!dbHelper.getDatabase().isOpen()){
							dbHelper.open();
						}	
						ArrayList issues = dbHelper.getIssues(strings[0], "0", "");
						return createPriceItems(prices, issues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void showPrices(ArrayList issues) {
				super.onPostExecute(issues);

				// The dialog may already be dismissed when the task finishes, so views are touched
				// only while the fragment is still added.
				if (isAdded()) {
					if (issues != null) {
						priceList.setAdapter(new PriceAdapter(issues));
					} else {
						priceLayout.setVisibility(View.GONE);
						failureLayout.setVisibility(View.VISIBLE);
					}
					// The progress bar is hidden whether the prices loaded or not.
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			protected ArrayList doInBackground(String... params) {
				return loadPrices(params);
			}

			@Override
			protected void onPostExecute(ArrayList values) {
				showPrices(values);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId,cdnVersion);

		// A page visit is tracked each time the view is created, before the prices arrive.
		HashMap<String, String> prop = new HashMap<>();
		prop.put("Page", "Mag Subscription popup - Mag");
		prop.put("OS", "Android");
		CommonUtils.trackPageVisit(getContext(),prop);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener lets a late tap skip the callback; the click handler checks for
		// null.
		listener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		String screenType = getActivity().getResources().getString(R.string.screen_type);
		// Only screen types "2" and "3" resize; any other value leaves the size the theme gives.
		// Example: a 1080×1920 portrait display with type "2" gets an 810×1440 window.
		if (!screenType.equalsIgnoreCase("1")) {
			int orientation = getActivity().getResources().getConfiguration().orientation;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			if (screenType.equalsIgnoreCase("2")) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (width * 0.75);
					height = (int) (height * 0.75);
				} else {
					width = (int) (width * 0.5);
					height = (int) (height * 0.8);
				}
				getDialog().getWindow().setLayout(width, height);
				Window window = getDialog().getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				wlp.dimAmount = 0.75f;
				// This assignment replaces all window flags with FLAG_DIM_BEHIND alone; that flag
				// is what makes dimAmount take effect.
				wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(wlp);
			} else if (screenType.equalsIgnoreCase("3")) {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					width = (int) (width * 0.7);
					height = (int) (height * 0.45);
				} else {
					width = (int) (width * 0.5);
					height = (int) (height * 0.8);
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

	/**
	 * Add spacing between items in recycler view
	 */
	private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int topSpacing;
		private int bottomSpacing;

		/**
		 * The spacing is fixed at 14dp above and 7dp below each item; screenType does not change
		 * it.
		 */
		public SpacingItemDecoration(Context context, String screenType) {
			topSpacing = (int) CommonUtils.dpToPx(14.0f, context);
			bottomSpacing = (int) CommonUtils.dpToPx(7.0f, context);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Each item gets both offsets, so adjacent rows end up 21dp apart.
			outRect.top = topSpacing;
			outRect.bottom = bottomSpacing;
		}
	}

	private class PriceAdapter extends RecyclerView.Adapter {

		/**
		 * The adapter keeps its own list; every element is a SubscriptionPrice and is cast as such
		 * on bind and on click.
		 */
		private ArrayList items = new ArrayList();

		PriceAdapter(ArrayList issues) {
			items.addAll(issues);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PriceViewHolder priceHolder = (PriceViewHolder) holder;

			// The label is "Yearly" only if the duration text contains "YEAR" in upper case; the
			// match is case-sensitive, and any other text gives "Monthly".
			priceHolder.monthsText.setText(((SubscriptionPrice)items.get(position)).getSubscriptionDuration().contains("YEAR")?"Yearly":"Monthly");
			priceHolder.issuesText.setText(((SubscriptionPrice)items.get(position)).getSubscriptionDuration());

			priceHolder.issueText.setText(((SubscriptionPrice)items.get(position)).getPriceRident());

			priceHolder.priceButton.setText(String.format("%s %s",forexPrice.getCurrencySymbol(),((SubscriptionPrice)items.get(position)).getUsdSubPrice()));
			// The position is stored in the tag so the click handler reads the row bound at click
			// time, not the one captured when the listener was made.
			priceHolder.priceButton.setTag(position);
			priceHolder.priceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatabaseHelper dbHelper = new DatabaseHelper(getContext());
					if (!dbHelper.getDatabase().isOpen()) {
						dbHelper.open();
					}
					String countryCode = dbHelper.getUserDetails().getCountry_Code();
					if (countryCode != null) {
						countryCode.equalsIgnoreCase("");
					}
					int position = (int) v.getTag();
					SubscriptionPrice subscriptionPrice = (SubscriptionPrice) items.get(position);

					if (listener != null) {
						// The local price passed here is the bare number without a currency
						// symbol, as split off in createSubscriptionPrice.
						listener.onPlanTapped(subscriptionPrice.getUsdSubPrice(), subscriptionPrice.getLocalPrice(),subscriptionPrice.getSubscriptionDuration(),
								subscriptionPrice.getPriceRident(),subscriptionPrice.isPaymentThroughGoogle(), 1);
					}
					// The dialog closes before the click is tracked, and tracking errors are
					// caught so they cannot surface after dismissal.
					getDialog().dismiss();

					HashMap<String, String> prop = new HashMap<>();
					prop.put("OS", "Android");
					prop.put("Type", "Payment Page");
					prop.put("Action", "MSP - " + subscriptionPrice.getSubscriptionDuration());
					prop.put("Page", "Magazine Subscription Page ");
					try {
						CommonUtils.trackAppClick(getActivity(),prop);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_item1, parent, false);
			return new PriceViewHolder(view);
		}
	}

	private class PriceViewHolder extends RecyclerView.ViewHolder {
		TextView monthsText;
		TextView issuesText;
		TextView issueText;
		TextView savePercentText;
		TextView priceButton;
		public PriceViewHolder(final View itemView) {
			super(itemView);
			monthsText = (TextView) itemView.findViewById(R.id.subscribe_item_months);
			issuesText = (TextView) itemView.findViewById(R.id.subscribe_item_issues);
			issueText = (TextView)itemView.findViewById(R.id.tv_issue);
			savePercentText =  (TextView) itemView.findViewById(R.id.subscribe_save_percent);
			priceButton = (TextView) itemView.findViewById(R.id.subscribe_item_price_button);
		}
	}


	/**
	 * Builds one row. Example: a USD price "2" at rate "75.5" with symbol S gives "S 151.0" as the
	 * subscription price and "151.0" as the local price. The issue label is the count followed by
	 * the no_of_issues string.
	 */
	private SubscriptionPrice createSubscriptionPrice(String duration, String usdPrice,String number_of_issues,String priceRident,String priceType,String unitPrice) {

		SubscriptionPrice subscriptionPrice = new SubscriptionPrice();
		subscriptionPrice.setSubscriptionDuration(duration);
		subscriptionPrice.setUsdSubPrice(usdPrice);

		String duration_issue = number_of_issues +" "+getResources().getString(R.string.no_of_issues);
		subscriptionPrice.setSubscriptionNoOfIssue(duration_issue);
		subscriptionPrice.setPriceRident(priceRident);
		String localPrice = formatLocalPrice(usdPrice);
		// This assumes the currency symbol has no whitespace, so that index 1 of the split is the
		// number.
		String Price = localPrice.split("\\s")[1];
		subscriptionPrice.setLocalPrice(Price);
		subscriptionPrice.setSubscriptionPrice(localPrice);
		subscriptionPrice.setPaymentThroughGoogle(false);
		// The result always has two entries, so the get(0) and get(1) calls below cannot go out of
		// range.
		ArrayList savePercent = computeSavings(localPrice.split("\\s")[1], unitPrice,number_of_issues,null);
		subscriptionPrice.setSavePercentage((String) savePercent.get(0));
		subscriptionPrice.setPricePerIssue((String) savePercent.get(1));
		return subscriptionPrice;
	}

	/**
	 * Returns a two-entry list: the savings text and the per-issue text. Example: combo "40",
	 * issue "5", count "12" gives a total of 60, a saving of (60−40)/60×100 = 33, and a per-issue
	 * price of 40/12 → "3.33", so the entries are "Save 33%" and "(symbol 3.33 per issue)". A
	 * count of 1 or less, no saving, or any parse error gives two empty strings.
	 */
	private ArrayList computeSavings(String combo, String issue,String issueCount,String googlePrice) {
		ArrayList a = new ArrayList();
		try {
			int issueA = Integer.parseInt(issueCount);
			if (issueA > 1) {
				Float single = Float.parseFloat(issue);
				Float fcombo = Float.parseFloat(combo);
				Float fissueCount = (float) issueA;
				// The full-price total is cut to a whole number first; 12 × 4.99 = 59.88 becomes
				// 59.
				Float total = (float) ((int) (fissueCount * single));
				int save = (int) (((total - fcombo) / total) * 100);

				float perIssue = fcombo / fissueCount * 100 / 100;
				
				if (save > 0) {
					// With a non-empty googlePrice, its code is looked up in the first entries of
					// the currencycode and currencysign arrays, each a comma-separated list
					// aligned by index. A match shows its sign, with the last match winning, and
					// no match shows the code itself.
					if (getContext() != null && (googlePrice != null && !googlePrice.equals(""))) {
						a.add("Save " + save + "%");
						String[] currencyCode = getContext().getResources().getStringArray(R.array.currencycode);
						String[] currencysign = getContext().getResources().getStringArray(R.array.currencysign);
						String[] codes = currencyCode[0].split(",");
						String[] signs = currencysign[0].split(",");
						String code = "";
						for (int i = 0; i < codes.length; i++) {
							if(codes[i].equals(googlePrice)){
								code =  signs[i];
							}
						}
						if(!code.equals("")){
							a.add("(" + code+" " + String.format("%.2f", perIssue) + " per issue)");
						}else{
							a.add("(" + googlePrice + " " + String.format("%.2f", perIssue) + " per issue)");
						}
					} else {
						a.add("Save " + save + "%");
						a.add("(" + forexPrice.getCurrencySymbol() + " " + String.format("%.2f", perIssue) + " per issue)");
					}
				} else {
					a.add("");
					a.add("");
				}
			} else {
				a.add("");
				a.add("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			a.add("");
			a.add("");
		}
		return a;
	}

	/**
	 * Rounds the converted price to two decimals, but String.valueOf keeps no trailing zero
	 * padding: 2 × 75.5 gives "151.0". A non-numeric rate or price throws NumberFormatException,
	 * which loadPrices catches.
	 */
	private String formatLocalPrice(String usdPrice) {
		float forex = Float.parseFloat(forexPrice.getForexPrice());
		float dubprice = Float.parseFloat(usdPrice);
		String usd = String.valueOf(Math.round((dubprice * forex) * 100.0) / 100.0);
		return forexPrice.getCurrencySymbol() + " " + usd;
	}

	/**
	 * A plan is added only when its ident is non-null, non-empty and not the literal text "null".
	 * If neither plan qualifies, the list is empty but not null, so the dialog shows zero rows
	 * instead of the failure panel.
	 */
	private ArrayList createPriceItems(SubscriptionPrice subscriptionPrices, ArrayList supportedCurrency) {
		ArrayList priceItems = new ArrayList();

		if (subscriptionPrices.getOneyearident() != null && !subscriptionPrices.getOneyearident().isEmpty() && !subscriptionPrices.getOneyearident().equals("null")) {
			// The issue count and unit price are passed as empty strings, so computeSavings always
			// returns two blanks for these rows.
			priceItems.add(createSubscriptionPrice(getResources().getString(R.string.one_year), subscriptionPrices.getOneyearsub(), "",subscriptionPrices.getOneyearident(),subscriptionPrices.getOneyeartype(),""));
		}

		if (subscriptionPrices.getOnemonthident() != null && !subscriptionPrices.getOnemonthident().isEmpty() && !subscriptionPrices.getOnemonthident().equals("null")) {
			priceItems.add(createSubscriptionPrice(getResources().getString(R.string.one_month), subscriptionPrices.getOnemonthsub(), "",subscriptionPrices.getOnemonthident(),subscriptionPrices.getOnemonthtype(),""));
		}

		return priceItems;
	}

}
