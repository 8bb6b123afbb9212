/*
 * Shows one magazine's detail page: the latest issue's cover, names, description, price and read
 * or download controls, plus horizontal lists of older issues and special issues. Work starts in
 * onViewCreated, which reads the queued download ids from the database and starts
 * IssueDetailsLoader2. Its onIssueDetailsLoaded callback binds the first issue, builds the issue
 * list and asks ForexPriceTask for converted prices, which come back through onPriceComputed.
 * bindIssueDetails may also start SpecialIssuesLoader, whose callback builds the second list and
 * requests prices again. Gold access, subscription status, the first issue's id and price and the
 * user details live in fields that later clicks, download callbacks and purchase updates read, so
 * those paths assume details have loaded. Navigation, login, purchase and sharing all go through
 * the host activity, which is attached in onAttach and cleared in onDetach.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.GetPriceResult;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import app.tasks.FavouriteToggleTask;
import app.tasks.ForexPriceTask;
import app.tasks.IssueDetailsLoader2;
import app.tasks.PopularCategoriesTask;
import app.tasks.SpecialIssuesLoader;
import storage.DatabaseHelper;
import listeners.IssueListHost;
import app.adapters.IssueListAdapter;
import app.adapters.IssueListAdapter3;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the callback interface of each task it starts, so every loader reports straight back
 * into this fragment; clicks on the top panel come through onClick.
 */
public class IssueTabFragment extends Fragment implements IssueDetailsLoader2.IssueDetailsListener, ForexPriceTask.PriceCallback, SpecialIssuesLoader.SpecialIssuesListener, FavouriteToggleTask.FavouriteListener, View.OnClickListener,
        PopularCategoriesTask.CategoryListener {

	/**
	 * Host activity cast in onAttach and set to null in onDetach; this is why most calls into it
	 * are guarded by a null check.
	 */
	private IssueListHost listener;
	/**
	 * Created and opened in onCreate; read for the ids of issues whose download is queued.
	 */
	private DatabaseHelper database;
	/**
	 * Built only when the details contain more than one issue, and cleared on detach, so every use
	 * checks it for null.
	 */
	private IssueListAdapter issuesAdapter;
	/**
	 * Built only when the special issues loader returns a non-empty list; null otherwise.
	 */
	private IssueListAdapter3 specialIssuesAdapter;

	/**
	 * Set in onCreate and set again in onCreateView, where landscape swaps them so screenHeight
	 * holds the longer side used to size the top panel.
	 */
	private int screenWidth, screenHeight;
	private ImageView completeImage, downloadImage, favouriteImage;
	private ProgressBar progressBar;
	private RelativeLayout downloadPercentageLayout;
	private TextView downloadPercentageText;
	private AppCompatTextView editionNameText, publisherText, titleText, descriptionText, offerText, offerDescriptionText;
	private AppCompatImageView coverImage;
	private AppCompatButton singlePriceButton, subscribeButton, readSubscribeButton, specialLoadMoreButton;
	private FrameLayout goldImageLayout, readProgressLayout;
	private LinearLayout goldStripeLayout, previewLayout, goldLiteLayout, readLayout, descriptionLayout, offerLayout, mainLayout, issuesLayout, specialIssueLayout;
	private RecyclerView issuesRecycler, specialIssuesRecycler;
	private RequestManager glideRequestManager;

	/**
	 * editionId, editionName, editionDescription, highResUrl and issuePrice describe the first
	 * issue of the loaded list and are set in bindIssueDetails; singlePrice is the converted price
	 * from onPriceComputed; subscriptionStatus is set only when updateButtons finds full access.
	 */
	private String magazineId, editionId, editionName, editionDescription, magazineName, highResUrl, clipAvailable = "", articlePath = "", subscriptionStatus = "", issuePrice, singlePrice;
	private ForexPrice forexPrice;
	private GetMagazineData magazineMeta;
	private Issues currentIssue;
	private UserDetails userDetails;
	/**
	 * Ids of issues queued for download as returned by the database; each download event replaces
	 * the whole list and hands the new one to the matching adapter.
	 */
	private ArrayList issueList = new ArrayList<>();
	/**
	 * Status code from the details holder: "1" and "2" grant gold access, "3" shows the gold lite
	 * panel, and the starting "0" matches none of them.
	 */
	private String goldStatus = "0";
	/**
	 * Nothing in this class sets goldAccess back to false, so once granted it holds for the
	 * fragment's life; paymentThroughGoogle comes from the first computed price and is passed to
	 * the purchase flow.
	 */
	private boolean goldAccess, paymentThroughGoogle;
	/**
	 * Read from preferences in onCreateView; updateButtons treats a value that is neither empty
	 * nor "0" as full access to the issue.
	 */
	private String libraryId = "";

	@Override
	public void onCategoriesReady(ArrayList categoryArrayList) {
		// Not used in this fragment
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the activity does not implement IssueListHost.
		if (context instanceof Activity) {
			listener = (IssueListHost) getActivity();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles every view registered with this in onCreateView, by id; most branches log an
		// analytics event through CommonUtils.trackAppClick before they act.
		switch (v.getId()) {

		case R.id.tab_top_magazineDescription:
			// Open Description
			HashMap<String, String> header15 = new HashMap<>();
			header15.put("OS", "Android");
			header15.put("Action", "MP - Issue Description Click");
			header15.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header15);

			// magazineMeta is set only in onIssueDetailsLoaded, so this branch relies on details
			// having loaded first.
			openDescription(magazineMeta.getMag_Name(), magazineMeta.getMag_description(), editionName, editionDescription);

			break;
		case R.id.tab_top_magazine_offer_magazineDescription:
			openDescription(magazineMeta.getMag_Name(), magazineMeta.getMag_description(), editionName, editionDescription);
			break;

		case R.id.tab_top_view_single_price:
			// Open Single Purchase
			HashMap<String, String> header1 = new HashMap<>();
			header1.put("OS", "Android");
			header1.put("Type", "Payment Page");
			header1.put("Action", "MP - Price Click");
			header1.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header1);

			// Purchase, subscription and gold lite actions check isNewUser first and send new
			// users to the host's dialog instead.
			if (isNewUser()) {
				if(listener!=null)
					listener.showNewUserDialog();
			} else {
				// singlePrice and paymentThroughGoogle come from onPriceComputed; before prices
				// arrive they are still at their defaults.
				openPurchase(currentIssue, singlePrice, paymentThroughGoogle);
			}
			break;
		case R.id.tab_top_issue_read_layout_subscribe:
			// Open Subscription
			if (isNewUser()) {
				if(listener!=null)
					listener.showNewUserDialog();
			} else {
				// Passes the magazine's version value and gold flag so the host can fetch
				// subscription prices for this magazine.
				if(listener!=null)
					listener.onSubscriptionPricesRequested(magazineMeta.getMag_cdn_ver(), magazineMeta.getMag_gold());
			}
			break;
		case R.id.tab_top_issue_preview_subscribe:
			// Open Subscription
			HashMap<String, String> header12 = new HashMap<>();
			header12.put("OS", "Android");
			header12.put("Type", "Subscription Offers Page");
			header12.put("Action", "MP - Subscribe Click");
			header12.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header12);

			if (isNewUser()) {
				if(listener!=null)
					listener.showNewUserDialog();
			} else {
				if(listener!=null)
					listener.onSubscriptionPricesRequested(magazineMeta.getMag_cdn_ver(), magazineMeta.getMag_gold());
			}
			break;
		case R.id.tab_top_issue_preview_textview:
			// Open Reader
			HashMap<String, String> header11 = new HashMap<>();
			header11.put("OS", "Android");
			header11.put("Type", "Magazine Reader Page");
			header11.put("Action", "MP - Preview Click");
			header11.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header11);

			// The top issue opens its preview with status "0"; both list listeners below pass "1".
			openPreview(editionId, "0");
			break;
		case R.id.tab_top_issue_gold_lite_preview_textview:
			// Open Reader
			HashMap<String, String> header18 = new HashMap<>();
			header18.put("OS", "Android");
			header18.put("Type", "Magazine Reader Page");
			header18.put("Action", "MP - Preview Click");
			header18.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header18);

			openPreview(editionId, "0");
			break;
		case R.id.tab_top_issue_gold_lite_add_gold_lite:
			// Open Gold Lite Payment
			if (isNewUser()) {
				if(listener!=null)
					listener.showNewUserDialog();
			} else {
				if(listener!=null)
					listener.onGoldLiteRequested(userDetails);
			}
			break;
		case R.id.issue_gold_banner_main_layout:
			// Open Gold Subscription
			HashMap<String, String> header16 = new HashMap<>();
			header16.put("OS", "Android");
			header16.put("Type", "Gold Subscription Page");
			header16.put("Action", "MP - Try it for Free");
			header16.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header16);

			// The gold banner goes straight to the host dialog, with no new-user or login check.
			if(listener!=null)
				listener.showVodafoneGoldDialog();

			break;
		case R.id.tab_top_issue_read_readTextview:
			// Open Reader
			HashMap<String, String> header10 = new HashMap<>();
			header10.put("OS", "Android");
			header10.put("Type", "Magazine Reader Page");
			header10.put("Action", "MP - Read Click");
			header10.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header10);

			if (isNewUser()) {
				if(listener!=null)
					listener.showNewUserDialog();
			} else {
				// A missing or empty user id, or one equal to "0", counts as logged out;
				// openPurchase, toggleFavourite and the read-progress click use the same test.
				if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
					listener.openLogin();
				} else {
					openPreview(editionId, "0");
				}
			}
			break;
		case R.id.tab_top_issue_imageView:
			// Open Reader
			HashMap<String, String> header13 = new HashMap<>();
			header13.put("OS", "Android");
			header13.put("Action", "MP - Image Click");
			header13.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header13);
			// A cover tap opens the preview without login when the issue has a non-empty price
			// that is not "free" and the subscription status is not "4"; otherwise the user must
			// be logged in. Example: price "free" with user id "0" fails both tests and reaches
			// openLogin.
			if (issuePrice != null && !issuePrice.isEmpty() && !issuePrice.equalsIgnoreCase("free") && (subscriptionStatus == null || !subscriptionStatus.equalsIgnoreCase("4")))
				openPreview(editionId, "0");
			else if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"))
				openPreview(editionId, "0");
			else
				listener.openLogin();
			break;
		case R.id.mobile_fragment_issues_load_more:
			// Open All Issue
			HashMap<String, String> header14 = new HashMap<>();
			header14.put("OS", "Android");
			header14.put("Type", "List All Issues");
			header14.put("Action", "MP - Recent Issue - View All");
			header14.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header14);

			if(listener!=null)
				listener.openAllIssues();

			break;
		case R.id.issue_fragment_special_issue_load_more:
			// Open Special Issue
			HashMap<String, String> header19 = new HashMap<>();
			header19.put("OS", "Android");
			header19.put("Type", "List All Special Issues");
			header19.put("Action", "MP - Special Issues - View All");
			header19.put("Page", "Magazine Page");
			CommonUtils.trackAppClick(getActivity(), header19);

			if(listener!=null)
				listener.openAllSpecialIssues();

			break;
		// Each share row passes highResUrl and its own target code from 1 to 4; highResUrl stays
		// null until bindIssueDetails runs.
		case R.id.tab_twitter_layout:
			if(listener!=null)
				listener.share(highResUrl, "", 2);
			break;
		case R.id.tab_whatsapp_layout:
			if(listener!=null)
				listener.share(highResUrl, "", 3);
			break;
		case R.id.tab_facebook_layout:
			if(listener!=null)
				listener.share(highResUrl, "", 1);
			break;
		case R.id.tab_showMore_layout:
			if(listener!=null)
				listener.share(highResUrl, "", 4);
			break;
		case R.id.tab_favourite_layout:
			// The favourite row does its own new-user and login checks inside toggleFavourite.
			toggleFavourite();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores magazineId and articlePath from saved state first and falls back to the
		// fragment arguments, so the magazine id survives recreation.
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			this.magazineId = savedInstanceState.getString("arg_magazine_id");
			this.articlePath = savedInstanceState.getString("arg_article_path");
		} else {
			if (getArguments() != null) {
				this.magazineId = getArguments().getString("arg_magazine_id");
			}
		}

		this.database = new DatabaseHelper(getActivity());
		// The helper is opened only when its database is not already open.
		if (!this.database.getDatabase().isOpen()) {
			this.database.open();
		}

		// These early values are replaced in onCreateView, which also accounts for orientation.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;

		// Initialize Glide Instance
		this.glideRequestManager = Glide.with(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only finds views, wires clicks and sizes the top panel; no data is shown until
		// onIssueDetailsLoaded binds it.
		View mainView = inflater.inflate(R.layout.fragment_issue_tab_fragment_new, container, false);

		this.favouriteImage = (ImageView) mainView.findViewById(R.id.tab_favourite_imageView);
		this.goldImageLayout = (FrameLayout) mainView.findViewById(R.id.tab_top_issue_gold_imageView);
		this.coverImage = (AppCompatImageView) mainView.findViewById(R.id.tab_top_issue_imageView);
		this.coverImage.setOnClickListener(this);
		this.titleText = (AppCompatTextView) mainView.findViewById(R.id.tab_top_magazine_title);
		// libraryId is read here because updateButtons and both adapters need it once details
		// arrive.
		libraryId = PrefsManager.getInstance(getActivity()).getStringOrEmpty("libraryId");

		// The title stays hidden even though bindIssueDetails later sets its text.
		this.titleText.setVisibility(View.GONE);

		this.editionNameText = (AppCompatTextView) mainView.findViewById(R.id.tab_top_editionName);
		this.publisherText = (AppCompatTextView) mainView.findViewById(R.id.tab_top_publisherName);
		this.offerText = (AppCompatTextView) mainView.findViewById(R.id.tab_top_magazine_offer_offertextView);
		this.descriptionText = (AppCompatTextView) mainView.findViewById(R.id.tab_top_magazineDescription);
		this.descriptionText.setOnClickListener(this);
		this.offerDescriptionText = (AppCompatTextView) mainView.findViewById(R.id.tab_top_magazine_offer_magazineDescription);
		this.offerDescriptionText.setOnClickListener(this);
		this.goldStripeLayout = (LinearLayout) mainView.findViewById(R.id.issue_gold_stripe_layout);
		this.specialIssueLayout = (LinearLayout) mainView.findViewById(R.id.issue_fragment_special_issue_layout);
		this.mainLayout = (LinearLayout) mainView.findViewById(R.id.tab_top_issue_main_layout);
		this.previewLayout = (LinearLayout) mainView.findViewById(R.id.tab_top_issue_preview_layout);
		this.goldLiteLayout = (LinearLayout) mainView.findViewById(R.id.tab_top_issue_gold_lite_layout);
		this.readLayout = (LinearLayout) mainView.findViewById(R.id.tab_top_issue_Read_layout);
		this.offerLayout = (LinearLayout) mainView.findViewById(R.id.tab_top_magazine_offer_layout);
		this.descriptionLayout = (LinearLayout) mainView.findViewById(R.id.tab_top_magazine_description_layout);
		this.issuesLayout = (LinearLayout) mainView.findViewById(R.id.mobile_fragment_issues_layout);
		this.readProgressLayout = (FrameLayout) mainView.findViewById(R.id.tab_top_issue_read_progress_layout);
		this.downloadImage = (ImageView) mainView.findViewById(R.id.tab_top_issue_read_download);
		this.completeImage = (ImageView) mainView.findViewById(R.id.tab_top_issue_read_complete);
		this.progressBar = (ProgressBar) mainView.findViewById(R.id.tab_top_issue_read_progressBar);
		this.downloadPercentageText = (TextView) mainView.findViewById(R.id.tab_top_issue_download_percentage);
		this.downloadPercentageLayout = (RelativeLayout) mainView.findViewById(R.id.tab_top_issue_download_percentage_lay);

		this.readSubscribeButton = (AppCompatButton) mainView.findViewById(R.id.tab_top_issue_read_layout_subscribe);
		this.readSubscribeButton.setOnClickListener(this);
		this.subscribeButton = (AppCompatButton) mainView.findViewById(R.id.tab_top_issue_preview_subscribe);
		this.subscribeButton.setOnClickListener(this);
		this.singlePriceButton = (AppCompatButton) mainView.findViewById(R.id.tab_top_view_single_price);
		this.singlePriceButton.setOnClickListener(this);
		this.specialLoadMoreButton = (AppCompatButton) mainView.findViewById(R.id.issue_fragment_special_issue_load_more);
		this.specialLoadMoreButton.setOnClickListener(this);

		this.issuesRecycler = (RecyclerView) mainView.findViewById(R.id.mobile_fragment_issues_recycler_view_list);
		// Both lists scroll horizontally with a fixed size, so item changes do not trigger a
		// relayout of the RecyclerView itself.
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.issuesRecycler.setLayoutManager(manager);
		this.issuesRecycler.setHasFixedSize(true);

		this.specialIssuesRecycler = (RecyclerView) mainView.findViewById(R.id.issue_fragment_special_issue_recycler_view_list);
		LinearLayoutManager specialManager = new LinearLayoutManager(getActivity());
		specialManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		this.specialIssuesRecycler.setLayoutManager(specialManager);
		this.specialIssuesRecycler.setHasFixedSize(true);

		LinearLayout goldLayout = (LinearLayout) mainView.findViewById(R.id.issue_gold_banner_main_layout);
		TextView gold_type_text = (TextView) mainView.findViewById(R.id.mTextGoldType);
		// With the referral flag set, the gold banner label changes to the buy-now string.
		if (CommonUtils.isReferralFlagSet(getActivity()))
			gold_type_text.setText(getResources().getString(R.string.buy_now));

		AppCompatButton readButton = (AppCompatButton) mainView.findViewById(R.id.tab_top_issue_preview_textview);
		readButton.setOnClickListener(this);
		AppCompatButton loadMore = (AppCompatButton) mainView.findViewById(R.id.mobile_fragment_issues_load_more);
		loadMore.setOnClickListener(this);
		LinearLayout facebookLayout = (LinearLayout) mainView.findViewById(R.id.tab_facebook_layout);
		facebookLayout.setOnClickListener(this);
		LinearLayout twitterLayout = (LinearLayout) mainView.findViewById(R.id.tab_twitter_layout);
		twitterLayout.setOnClickListener(this);
		LinearLayout whatsappLayout = (LinearLayout) mainView.findViewById(R.id.tab_whatsapp_layout);
		whatsappLayout.setOnClickListener(this);
		LinearLayout showMoreLayout = (LinearLayout) mainView.findViewById(R.id.tab_showMore_layout);
		showMoreLayout.setOnClickListener(this);
		LinearLayout favouriteLayout = (LinearLayout) mainView.findViewById(R.id.tab_favourite_layout);
		favouriteLayout.setOnClickListener(this);
		AppCompatButton gold_lite_preview = (AppCompatButton) mainView.findViewById(R.id.tab_top_issue_gold_lite_preview_textview);
		gold_lite_preview.setOnClickListener(this);
		AppCompatButton add_gold_lite = (AppCompatButton) mainView.findViewById(R.id.tab_top_issue_gold_lite_add_gold_lite);
		// The gold lite button label is the alert string with a "+" in front.
		add_gold_lite.setText("+" + getResources().getString(R.string.evrorex_gold_lite_alert));
		add_gold_lite.setOnClickListener(this);
		AppCompatButton readButton2 = (AppCompatButton) mainView.findViewById(R.id.tab_top_issue_read_readTextview);
		readButton2.setOnClickListener(this);

		// The top panel height is a fraction of the longer screen side: 0.38 or 0.34 in portrait
		// and 0.45 or 0.36 in landscape, the larger one when screen_type is "2". Example: a
		// portrait screen 2000 px high with another screen type gives (int)(2000 * 0.34) = 680 px.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2"))
				mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.38)));
			else
				mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.34)));
		} else {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// In landscape widthPixels is the longer side, so the swap keeps screenHeight equal to
			// the longer side in both orientations.
			screenWidth = metrics.heightPixels;
			screenHeight = metrics.widthPixels;
			if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2"))
				mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.45)));
			else
				mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.36)));
		}

		return mainView;
	}

	/**
	 * Bind Issue Details. This method will fill UI with Magazine and Issue details.
	 */
	private void bindIssueDetails(final IssueDetailsHolder holder) {
		// Called from onIssueDetailsLoaded once magazineMeta is set; the first entry of the
		// holder's issue list is treated as the current issue throughout.
		if (holder != null) {
			// The forex rate is kept even if the method returns early below, because loadPrices
			// later reads it.
			forexPrice = holder.getForexPrice();

			// With no metadata or no issues the method returns, leaving the page unbound.
			if (magazineMeta == null || holder.getIssueList() == null || holder.getIssueList().size() <= 0) return;

			RequestOptions opt = new RequestOptions().dontAnimate();

			// The cover URL is built from the first issue's image key and the device density
			// bucket; both listener methods return false, so Glide goes on with its normal display
			// and error handling.
			glideRequestManager
					.load("https://files.publisher.example/" + holder.getIssueList().get(0).getEditionImage() + "/view/" + CommonUtils.getDensityBucket(getContext()) + ".jpg")
					.apply(opt).addListener(new RequestListener<Drawable>() {

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							return false;
						}
					}).into(coverImage);

			this.titleText.setText(magazineMeta.getMag_Name());

			final String issueName = holder.getIssueList().get(0).getEditionName();
			// Example: for issue name "May", the first three characters get the dark colour and
			// everything from index 3 on, including the " | " separator, language and country,
			// gets the lighter one.
			SpannableString content = new SpannableString(issueName + " | " + magazineMeta.getMagLanguage() + "," + magazineMeta.getMagCountry());
			content.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, issueName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setSpan(new ForegroundColorSpan(Color.parseColor("#929292")), issueName.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The same HTML, with bold headings for the magazine and the issue, goes into both
			// description views because updateButtons shows only one of them at a time.
			String descriptionString = "<b>" + getResources().getString(R.string.magdescription) + ":</b><br/>" + magazineMeta.getMag_description() + "<br/>"
					+ "<b>" + getResources().getString(R.string.issuedescription) + ":</b><br/>" + holder.getIssueList().get(0).getEditionDescription();

			descriptionText.setText(Html.fromHtml(descriptionString));
			offerDescriptionText.setText(Html.fromHtml(descriptionString));
			publisherText.setText(getActivity().getString(R.string.publishedby) + ": " + magazineMeta.getPublisherName());
			editionNameText.setText(issueName);

			// Status "1" or "2" grants gold access under that status, "3" records gold lite
			// without access, and otherwise a geo-based gold user is treated as status "1";
			// updateButtons repeats the first two checks.
			if (holder.getGoldStatus().equalsIgnoreCase("1") || holder.getGoldStatus().equalsIgnoreCase("2")) {
				goldAccess = true;
				goldStatus = holder.getGoldStatus();
			} else if (holder.getGoldStatus().equalsIgnoreCase("3")) {
				goldStatus = "3";
			} else if (holder.isGeoBasedGoldUser()) {
				goldAccess = true;
				goldStatus = "1";
			}

			// Logged-out users are sent to login; otherwise the issue opens with its access type,
			// and a download click is logged only while the icon still shows the download drawable
			// and not the pause image set by the progress callbacks.
			readProgressLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0"))
						promptLogin();
					else {
						openIssueForEdition(editionId, holder);

						// Comparing constant states tells the two icons apart; any failure is only
						// printed, and the issue has already opened.
						try {
							if (downloadImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.download).getConstantState()) {

								HashMap<String, String> header19 = new HashMap<>();
								header19.put("OS", "Android");
								header19.put("Action", "MP - Download Click");
								header19.put("Page", "Magazine Page");
								CommonUtils.trackAppClick(getActivity(), header19);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			// These fields drive later clicks and all download callbacks, which compare incoming
			// edition ids against editionId.
			this.currentIssue = holder.getIssueList().get(0);
			this.editionId = holder.getIssueList().get(0).getEditionId();
			this.highResUrl = holder.getIssueList().get(0).getHighRes();
			this.editionName = holder.getIssueList().get(0).getEditionName();
			this.editionDescription = holder.getIssueList().get(0).getEditionDescription();
			// The first entry of the price list is taken as the price of the first issue.
			this.issuePrice = holder.getIssuePriceList().get(0).getPrice();

			// The host receives the user details, rate, metadata and cover URL only when a forex
			// rate exists.
			if (listener != null && forexPrice != null) {
				listener.onUserDetailsLoaded(userDetails, forexPrice, magazineMeta, highResUrl);
			}

			try {
				// A percentage that does not parse as an integer is printed and the bar keeps its
				// old value.
				progressBar.setProgress(Integer.parseInt(currentIssue.getDownloadPercentage()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A stored percentage of exactly "100" means downloaded: the tick shows and both the
			// bar and the download icon are hidden.
			if (currentIssue.getDownloadPercentage().equals("100")) {
				progressBar.setVisibility(View.GONE);
				completeImage.setVisibility(View.VISIBLE);
				downloadImage.setVisibility(View.GONE);
			} else {
				completeImage.setVisibility(View.GONE);
				downloadImage.setVisibility(View.VISIBLE);
			}

			// Check for gold layout
			if (magazineMeta.getMag_gold().equalsIgnoreCase("1")) {
				goldStripeLayout.setVisibility(View.VISIBLE);
				goldImageLayout.setVisibility(View.VISIBLE);
			}

			// Check is it is added to favourite
			setFavouriteIcon(holder.isFavourite());

			// Uses the holder's unconverted issue price; the converted price arrives later through
			// onPriceComputed.
			updateButtons(holder.getGoldStatus(), holder.getSubscribedIssueListArray(), holder.getSingleIssuePurchasedList(), issuePrice);

			// Special issues load only when the metadata flag is "1"; the results come back
			// through onSpecialIssuesLoaded.
			if (magazineMeta.getIsSpecialIssueAvailable().equals("1")) {

				new SpecialIssuesLoader(this, magazineId, "10");
			}
		}
	}

	/**
	 * Set Favourite icon based on favourite flag.
	 */
	private void setFavouriteIcon(boolean isFavourite) {
		// Called when details bind, after a favourite toggle and after a purchase update.
		if (isFavourite)
			favouriteImage.setImageResource(R.drawable.favouriteselected);
		else
			favouriteImage.setImageResource(R.drawable.favourite);
	}

	/**
	 * Opens Issue for the given editionId, with the access type given by
	 * gold access, subscription or single purchase.
	 *
	 * @param editionId - id of the edition.
	 */
	public void openIssueForEdition(String editionId, IssueDetailsHolder holder) {
		// New users see the auto-login dialog instead of the issue.
		String newUser = PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser");
		if (newUser.equals("1")) {
			CommonUtils.showAutoLoginDialog(getActivity());
		} else {

			int index = -1;

			// Searches the holder's issue list for the edition, ignoring case; if it is not found,
			// nothing opens.
			for (int i = 0; i < holder.getIssueList().size(); i++) {
				if (holder.getIssueList().get(i).getEditionId().equalsIgnoreCase(editionId)) {
					index = i;
					break;
				}
			}

			Issues requestIssue = null;
			if (index != -1) {
				requestIssue = holder.getIssueList().get(index);
			}

			if (requestIssue != null) {
				// Access type handed to openIssue: "1" or "2" for gold by status, "3" for a
				// subscribed edition, "4" for a single purchase, "5" for none of these. With gold
				// access but any other status, nothing opens. Both list listeners repeat this
				// decision.
				if (goldAccess) {
					if (goldStatus.equalsIgnoreCase("1")) {
						// The user id is read without a null check; the read-progress click calls
						// this only after its login test passes.
						openIssue(requestIssue, "1", userDetails.getUserID());
					} else if (goldStatus.equalsIgnoreCase("2")) {
						openIssue(requestIssue, "2", userDetails.getUserID());
					}
				} else {
					if (holder.getSubscribedIssueListArray().contains(requestIssue.getEditionId())) {
						openIssue(requestIssue, "3", userDetails.getUserID());
					} else if (holder.getSingleIssuePurchasedList().contains(requestIssue.getEditionId())) {
						openIssue(requestIssue, "4", userDetails.getUserID());
					} else {
						openIssue(requestIssue, "5", userDetails.getUserID());
					}
				}
			}
		}
	}


	/**
	 * Update button states based on gold status, subscription and purchase.
	 * For example, if a user is a gold user, only "Read" button will be enabled
	 * and others will be hidden, if a user has subscribed only "Read" button will be enabled.
	 *
	 * @param subscribedIssueList - List of all subscribed issues.
	 * @param singleIssueList     - List of all purchased issue.
	 * @param singlePrice         - Price of single issue.
	 */
	private void updateButtons(String goldStatus1, ArrayList subscribedIssueList, ArrayList singleIssueList, String singlePrice) {

		// Branches are checked in order. Example: status "0", an edition missing from the
		// subscribed list, an empty libraryId and price "50" skip the first three branches and
		// reach the last, which shows preview and the price button.
		if (goldStatus1.equalsIgnoreCase("1") || goldStatus1.equalsIgnoreCase("2")) {
			goldAccess = true;
			goldStatus = goldStatus1;
		} else if (goldStatus1.equalsIgnoreCase("3")) {
			goldStatus = goldStatus1;
		}

		// Status "4" hides the read or download control. A libraryId longer than two characters
		// hides it too, unless the status is "1" or "2".
		if (goldStatus1.equalsIgnoreCase("4")) {

			readProgressLayout.setVisibility(View.GONE);
		} else {
			if (libraryId != null && libraryId.length() > 2 && !goldStatus1.equalsIgnoreCase("1") && !goldStatus1.equalsIgnoreCase("2")) {
				readProgressLayout.setVisibility(View.GONE);
			}
		}

		// Gold status "1", "2" or "4", a subscription that contains the current edition, or a
		// libraryId other than empty or "0" count as full access: only the read controls and the
		// plain description stay visible.
		if (goldStatus1.equalsIgnoreCase("1") || goldStatus1.equalsIgnoreCase("2") || goldStatus1.equalsIgnoreCase("4")
				|| subscribedIssueList.contains(editionId) || (libraryId != null && !libraryId.isEmpty() && !libraryId.equals("0"))) {

			// The cover click reads subscriptionStatus and compares it with "4".
			subscriptionStatus = goldStatus1;
			singlePriceButton.setVisibility(View.INVISIBLE);
			goldStripeLayout.setVisibility(View.GONE);
			previewLayout.setVisibility(View.GONE);

			goldLiteLayout.setVisibility(View.GONE);
			offerLayout.setVisibility(View.GONE);
			readSubscribeButton.setVisibility(View.GONE);
			descriptionLayout.setVisibility(View.VISIBLE);

			readLayout.setVisibility(View.VISIBLE);

		} else if (singleIssueList.contains(editionId) || (singlePrice == null || singlePrice.isEmpty()) || (singlePrice.equalsIgnoreCase("free"))) {

			singlePriceButton.setVisibility(View.INVISIBLE);
			goldLiteLayout.setVisibility(View.GONE);
			previewLayout.setVisibility(View.GONE);

			// When the magazine has notes, the offer panel takes the place of the plain
			// description.
			if (hasMagazineNotes()) {
				descriptionLayout.setVisibility(View.GONE);
				offerLayout.setVisibility(View.VISIBLE);
			} else {
				offerLayout.setVisibility(View.GONE);
				descriptionLayout.setVisibility(View.VISIBLE);
			}

			if (hasSubscriptionAvailable())
				readSubscribeButton.setVisibility(View.GONE);
			else
				readSubscribeButton.setVisibility(View.GONE);

			readLayout.setVisibility(View.VISIBLE);
		} else if (goldStatus1.equalsIgnoreCase("3")) {

			goldStripeLayout.setVisibility(View.GONE);
			readLayout.setVisibility(View.GONE);
			singlePriceButton.setVisibility(View.INVISIBLE);
			previewLayout.setVisibility(View.GONE);
			if (hasMagazineNotes()) {
				descriptionLayout.setVisibility(View.GONE);
				offerLayout.setVisibility(View.VISIBLE);
			} else {
				offerLayout.setVisibility(View.GONE);
				descriptionLayout.setVisibility(View.VISIBLE);
			}
			goldLiteLayout.setVisibility(View.VISIBLE);

		} else {
			readLayout.setVisibility(View.GONE);
			goldLiteLayout.setVisibility(View.GONE);
			if (hasMagazineNotes()) {
				descriptionLayout.setVisibility(View.GONE);
				offerLayout.setVisibility(View.VISIBLE);
			} else {
				offerLayout.setVisibility(View.GONE);
				descriptionLayout.setVisibility(View.VISIBLE);
			}
			previewLayout.setVisibility(View.VISIBLE);
			singlePriceButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Open Issue through the host, after tagging it with the magazine id.
	 */
	private void openIssue(Issues issue, String type, String userId) {

		// Tags the issue with magazineId before handing it to the host; the fourth argument is
		// true only for issues whose special flag is "1".
		if (listener != null)
			issue.setMid(magazineId);

		if (issue.getIsSpecialIssue() != null && issue.getIsSpecialIssue().equalsIgnoreCase("1")) {
			listener.onIssueSelected(issue, type, userId, true, true);
		} else {
			listener.onIssueSelected(issue, type, userId, false, true);
		}
	}

	/**
	 * Open Article Preview for the given edition.
	 *
	 * @param editionId - id of the edition.
	 */
	private void openPreview(String editionId, String specialIssueStatus) {

		// Passes the magazine name from magazineMeta with the edition id and the special status
		// flag.
		if (listener != null)
			listener.onPdfRequested(magazineMeta.getMag_Name(), editionId, specialIssueStatus);
	}

	/**
	 * Open Purchase Screen.
	 *
	 * @param initialPrice        - Initial Price of the issue.
	 * @param paymentThroughGoogle - Is payment to make through Google(i.e., In-App) or Web.
	 */
	private void openPurchase(Issues issue, String initialPrice, boolean paymentThroughGoogle) {
		// Logged-out users are sent to login instead of the purchase screen.
		if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
			if (listener != null)
				listener.openLogin();
		} else {
			if (listener != null)
				listener.onPurchaseRequested(initialPrice, issue, paymentThroughGoogle);
		}
	}

	@Override
	public void onDetach() {
		// Clears both adapters, pauses pending Glide requests and drops the listener and request
		// manager, so later callbacks see null and skip their host calls.
		super.onDetach();

		if (issuesAdapter != null) {
			issuesAdapter.clearData();
			issuesAdapter = null;
		}

		if (specialIssuesAdapter != null) {
			specialIssuesAdapter.reset();
			specialIssuesAdapter = null;
		}

		if (this.glideRequestManager != null) {
			glideRequestManager.pauseRequests();
		}
		this.glideRequestManager = null;
		listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the top issue's icons from the percentage held in currentIssue, which the
		// download callbacks keep up to date.
		if (currentIssue != null) {
			if (currentIssue.getDownloadPercentage().equals("100")) {
				progressBar.setVisibility(View.GONE);
				completeImage.setVisibility(View.VISIBLE);
				downloadImage.setVisibility(View.GONE);
			} else {
				completeImage.setVisibility(View.GONE);
				downloadImage.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only these two values are saved; every other field is rebuilt by reloading details.
		outState.putString("arg_article_path", articlePath);
		outState.putString("arg_magazine_id", magazineId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Reads the queued download ids before starting the details load, so the adapters built
		// afterwards can mark those issues.
		this.issueList.clear();
		this.issueList = database.getDownloadingIssueIds(magazineId, "1");

		// Runs on the thread pool executor, so the load does not queue behind other AsyncTasks on
		// the default serial executor.
		new IssueDetailsLoader2(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "11");
	}

	@Override
	public void onIssueDetailsLoaded(IssueDetailsHolder holder) {
		// The host cross-fades its views even when the fragment is no longer added.
		if(listener!=null)
			listener.crossFadeViews();

		// If the fragment was detached while loading, the result is dropped.
		if (isAdded() && holder != null) {
			magazineMeta = holder.getMetaData();
			userDetails = holder.getUserDetails();
			// When there is no metadata or the age check fails, the host is told the magazine is
			// unavailable.
			if (magazineMeta != null && isAgeAllowed(userDetails.getAgeRating(), magazineMeta.getAge_rate())) {
				magazineName = magazineMeta.getMag_Name();
				clipAvailable = magazineMeta.getIsClipAvailable();

				listener.setMagazineTitle(magazineName);

				bindIssueDetails(holder);

				// The list is built only when there is more than one issue; with a single issue,
				// which already shows at the top, the section is hidden.
				if (holder.getIssueList().size() > 1) {
					// Turns off change animations so that per-item progress updates do not
					// cross-fade; a failing cast is only printed.
					try {
						((SimpleItemAnimator) issuesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					issuesAdapter = new IssueListAdapter(getActivity(), true, glideRequestManager, holder);
					issuesRecycler.setAdapter(issuesAdapter);
					issuesAdapter.setPromoCode(libraryId);
					// Gives the adapter the queued ids read in onViewCreated so it can show those
					// issues as waiting.
					issuesAdapter.setDownloadingIds(issueList);
					issuesAdapter.setListener(new app.adapters.IssueListAdapter.IssueActionListener() {
						@Override
						public void onOpenIssue(String editionId) {
							// List items open their preview with status "1".
							openPreview(editionId, "1");
						}

						@Override
						public void onBuyRequested(boolean paymentThroughGoogle, Issues issue, String initialPrice) {
							openPurchase(issue, initialPrice, paymentThroughGoogle);
						}

						@Override
						public void showPurchasePrompt() {
							if (listener != null)
								listener.openLogin();
						}

						@Override
						public void showIssueInfo(String magazineName, String magazineDescription, String issueName, String issueDescription) {
							openDescription(magazineName, magazineDescription, issueName, issueDescription);
						}

						@Override
						public void showNewUserMessage() {
							if (listener != null)
								listener.showNewUserDialog();
						}


						@Override
						public void onDownloadRequested(final Issues issue, ArrayList subscribedIssues, ArrayList singleIssuesPurchased) {

							String newUser = PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser");
							if (newUser.equals("1")) {
								CommonUtils.showAutoLoginDialog(getActivity());
							} else {
								if (issue != null) {

									if (goldAccess) {
										if (goldStatus.equalsIgnoreCase("1")) {
											openIssue(issue, "1", userDetails.getUserID());
										} else if (goldStatus.equalsIgnoreCase("2")) {
											openIssue(issue, "2", userDetails.getUserID());
										}
									} else {
										if (subscribedIssues.contains(issue.getEditionId())) {
											openIssue(issue, "3", userDetails.getUserID());
										} else if (singleIssuesPurchased.contains(issue.getEditionId())) {
											openIssue(issue, "4", userDetails.getUserID());
										} else {
											openIssue(issue, "5", userDetails.getUserID());
										}
									}
								}
							}
						}
					});
				} else {
					issuesLayout.setVisibility(View.GONE);
				}
				// Prices are requested for every issue, from position 0 to the list size, flagged
				// as not special; this runs even with one issue because the top price button also
				// needs the result.
				GetPriceFromIdentifier identify = new GetPriceFromIdentifier();
				identify.setStartPosition(0);
				identify.setEndPosition(holder.getIssueList().size());
				identify.setSpecialIssue(false);
				identify.setIssuesArrayList(holder.getIssueList());

				loadPrices(identify);

			} else {

				if (listener != null)
					listener.onMagazineUnavailable();
			}
		}
	}

	/**
	 * Each rating becomes 8 when missing, empty or "0". The first argument, the user's rating in
	 * the only call, is the limit; access is allowed when the second, the magazine's, does not
	 * exceed it. Example: user "0" gives 8 and magazine "12" gives 12, so the result is false.
	 * Values that are not numbers make parseInt throw.
	 */
	private boolean isAgeAllowed(String age_Prof, String age_rate) {
		String table_age_rate = "8";
		if (age_Prof != null && !age_Prof.isEmpty() && !age_Prof.equals("0"))
			table_age_rate = age_Prof;

		String profile_age_rate = "8";
		if (age_rate != null && !age_rate.isEmpty() && !age_rate.equals("0"))
			profile_age_rate = age_rate;

		if (Integer.parseInt(profile_age_rate) <= Integer.parseInt(table_age_rate)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Open the Description Screen.
	 *
	 * @param magazineName     - Name of the Magazine.
	 * @param magazineDetail   - Description of the Magazine.
	 * @param issueName        - Name of the Issue.
	 * @param issueDescription - Description of the Issue.
	 */
	private void openDescription(String magazineName, String magazineDetail, String issueName, String issueDescription) {
		// Does nothing once the listener is gone, so a late tap after detach is ignored.
		if (listener != null)
			listener.showMagazineDescription(magazineName, magazineDetail, issueName, issueDescription);
	}

	/**
	 * Load Forex converted prices.
	 *
	 * @param identify - Object which holds all the information required to convert prices for a range of indexes.
	 */
	private void loadPrices(GetPriceFromIdentifier identify) {
		// Hands the current forex rate and the index range to ForexPriceTask, which reports back
		// through onPriceComputed.
		new ForexPriceTask(this, this.forexPrice, identify);
	}

	@Override
	public void onPriceComputed(GetPriceResult priceResult) {
		// Results that arrive after detach are ignored; special results update the special-issues
		// adapter for their range only.
		if (isAdded()) {
			if (priceResult.isSpecialIssue()) {
				if (specialIssuesAdapter != null) {
					specialIssuesAdapter.replacePrices(priceResult.getPriceArrayList(), priceResult.getStartPosition(), priceResult.getEndPosition());
				}
			} else {
				// The first entry is the current issue, because regular price requests always
				// start at position 0.
				singlePrice = priceResult.getPriceArrayList().get(0).getPrice();
				singlePriceButton.setText(priceResult.getPriceArrayList().get(0).getPrice());

				// The first entry's payment flag decides the payment path used by the top price
				// button.
				paymentThroughGoogle = priceResult.getPriceArrayList().get(0).isPaymentThroughGoogle();
				if (issuesAdapter != null) {
					issuesAdapter.updatePrices(priceResult.getPriceArrayList(), priceResult.getStartPosition(), priceResult.getEndPosition());
				}
			}
		}

	}

	@Override
	public void onSpecialIssuesLoaded(IssueDetailsHolder holder) {
		// Empty or late results leave the section hidden. Otherwise it builds the list, shows View
		// All only when the holder asks for it, and requests prices flagged as special so that
		// onPriceComputed sends them to this adapter.
		if (isAdded() && holder != null && holder.getSpecialIssueList() != null && holder.getSpecialIssueList().size() > 0) {

			specialIssueLayout.setVisibility(View.VISIBLE);
			try {
				((SimpleItemAnimator) specialIssuesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			specialIssuesAdapter = new IssueListAdapter3(getActivity(), glideRequestManager, holder);
			specialIssuesRecycler.setAdapter(specialIssuesAdapter);
			// Shares the same queued-ids list that the regular issue adapter uses.
			specialIssuesAdapter.setDownloadQueue(issueList);
			specialIssuesAdapter.setIssueStatus(libraryId);
			specialIssuesAdapter.setListener(new SpecialIssueListener());

			if (holder.isHasToShowSpecialIssueViewAll())
				specialLoadMoreButton.setVisibility(View.VISIBLE);


			GetPriceFromIdentifier identify = new GetPriceFromIdentifier();
			identify.setStartPosition(0);
			identify.setEndPosition(holder.getSpecialIssueList().size());
			identify.setSpecialIssue(true);
			identify.setIssuesArrayList(holder.getSpecialIssueList());

			loadPrices(identify);

		}
	}

	/**
	 * On failure the special issues section stays hidden.
	 */
	@Override
	public void onSpecialIssuesFailed() {
	}

	public void onIssueDownloadChanged(String issueId, String currentEditionId, boolean isSpecialIssue) {
		// For the top issue only its icon goes back to the download image; for any other edition
		// the queued ids are reloaded and the list that holds it refreshes that item.
		if (currentEditionId.equals(editionId)) {
			downloadImage.setImageResource(R.drawable.download);
		} else {
			issueList.clear();
			issueList = database.getDownloadingIssueIds(issueId, "1");
			if (!isSpecialIssue) {
				if (issuesAdapter != null) {
					issuesAdapter.setDownloadingIds(issueList);
					issuesAdapter.notifyIssueChanged(currentEditionId);
				}
			} else {
				if (specialIssuesAdapter != null) {
					specialIssuesAdapter.setDownloadQueue(issueList);
					specialIssuesAdapter.refreshItem(currentEditionId);
				}
			}
		}
	}

	public void onIssueDownloadFinished(String currentEditionId, String issueId, boolean isSpecialIssue) {
		// Marks the top issue as "100" so that onResume keeps the completed look, then hides the
		// progress views.
		if (currentEditionId.equals(editionId)) {
			downloadPercentageLayout.setVisibility(View.INVISIBLE);
			currentIssue.setDownnloadPercentage("100");

			progressBar.setVisibility(View.GONE);
			completeImage.setVisibility(View.VISIBLE);
			downloadImage.setVisibility(View.GONE);
		} else {
			// The null guard keeps clear() from throwing before the list is replaced from the
			// database.
			if (issueList == null)
				issueList = new ArrayList();
			issueList.clear();
			issueList = database.getDownloadingIssueIds(issueId, "1");

			if (!isSpecialIssue) {
				if (issuesAdapter != null) {
					// Marks the edition as downloaded before passing the new queue, in whichever
					// list holds it.
					issuesAdapter.markDownloaded(currentEditionId);
					issuesAdapter.setDownloadingIds(issueList);
				}
			} else {
				if (specialIssuesAdapter != null) {
					specialIssuesAdapter.markDownloaded(currentEditionId);
					specialIssuesAdapter.setDownloadQueue(issueList);
				}
			}
		}
	}

	public void onDownloadQueued(String issueId, String currentEditionId, boolean isSpecialIssue) {
		// Here the first argument is the one compared with the top edition, and the list adapters
		// are refreshed by that same id.
		if (!issueId.equals(editionId)) {
			issueList.clear();
			issueList = database.getDownloadingIssueIds(currentEditionId, "1");
			if (!isSpecialIssue) {

				if (issuesAdapter != null) {
					issuesAdapter.setDownloadingIds(issueList);
					issuesAdapter.notifyIssueChanged(issueId);
				}
			} else {
				if (specialIssuesAdapter != null) {
					specialIssuesAdapter.setDownloadQueue(issueList);
					specialIssuesAdapter.refreshItem(issueId);
				}
			}
		} else {
			downloadPercentageLayout.setVisibility(View.VISIBLE);
			// The queued state shows a waiting message and the pause icon until progress arrives.
			downloadPercentageText.setText("Waiting to download...");
			downloadImage.setImageResource(R.drawable.pause);
		}
	}

	public void onDownloadProgressIntent(Intent intent, String title1, String currentEditionId, boolean isSpecialIssue) {
		// Progress comes from the intent's "download" extra, or from "process_progress" when that
		// is missing; either must parse as an integer. Example: "download" set to "42" sets the
		// bar to 42 and the text to "Downloading 42%".
		if (currentEditionId.equals(editionId)) {
			downloadPercentageLayout.setVisibility(View.VISIBLE);
			if (intent.getStringExtra("download") != null) {
				currentIssue.setDownnloadPercentage(intent.getStringExtra("download"));
				progressBar.setProgress(Integer.parseInt(intent.getStringExtra("download")));
				downloadImage.setImageResource(R.drawable.pause);

				downloadPercentageText.setText("Downloading " + intent.getStringExtra("download") + "%");
			} else {
				currentIssue.setDownnloadPercentage(intent.getStringExtra("process_progress"));
				progressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
				progressBar.setProgress(Integer.parseInt(intent.getStringExtra("process_progress")));
				downloadPercentageText.setText("Downloading " + intent.getStringExtra("process_progress") + "%");
				downloadImage.setImageResource(R.drawable.pause);
			}
		} else {

			// Progress for other editions goes to whichever adapter holds them, chosen by the
			// special flag.
			if (!isSpecialIssue) {
				if (issuesAdapter != null) {
					issuesAdapter.updateDownloadProgress(intent, currentEditionId);
				}
			} else {
				if (specialIssuesAdapter != null) {
					specialIssuesAdapter.updateDownloadProgress(intent, currentEditionId);
				}
			}
		}
	}

	@Override
	public void onFavouriteToggled(boolean isFavourite) {
		// Ignored once detached; otherwise it sets the "home_favourite_refresh" preference flag to
		// true before updating the icon.
		if (isAdded()) {

			PrefsManager.getInstance(getActivity()).setFlag("home_favourite_refresh", true);
			if(listener!=null)
				listener.crossFadeViews();

			setFavouriteIcon(isFavourite);
		}
	}

	private boolean isNewUser() {
		// A missing preference counts as "0", which means not new; the list listeners read the
		// same key through getStringOrEmpty instead.
		String newUser = PrefsManager.getInstance(getActivity()).getStringWithDefault("isNewUser", "0");
		return newUser.equalsIgnoreCase("1");
	}

	private boolean hasMagazineNotes() {
		// Notes count as absent when they are null, empty or the literal text "null".
		return magazineMeta.getMag_Notes() != null && !magazineMeta.getMag_Notes().isEmpty() && !magazineMeta.getMag_Notes().equalsIgnoreCase("null");
	}

	private boolean hasSubscriptionAvailable() {
		// A subscription flag of "1", in any case, means a subscription is offered.
		return magazineMeta.getIsSubAvailable().equalsIgnoreCase("1");
	}

	/**
	 * Prompt User to Login.
	 */
	private void promptLogin() {
		// Used by the read-progress click when no valid user id is present.
		if (listener != null)
			listener.openLogin();
	}


	/**
	 * Add or Remove the magazine from Favourites.
	 */
	private void toggleFavourite() {
		// New users get the dialog and logged-out users get login. Otherwise the toggle request
		// goes out with the magazine id, auth token, magazine name and the device's ANDROID_ID,
		// and the result returns through onFavouriteToggled.
		if (isAdded()) {
			if (isNewUser()) {
				if (listener != null)
					listener.showNewUserDialog();
			} else {
				if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equalsIgnoreCase("0")) {
					if (listener != null)
						listener.openLogin();
				} else {
					if (listener != null)
						listener.showContent();

					HashMap<String, String> header = new HashMap<>();
					header.put("OS", "Android");
					header.put("Type", "Favorite");
					header.put("Action", "MP - Favorite Click");
					header.put("Page", "Magazine Page");
					CommonUtils.trackAppClick(getActivity(), header);

					String imei = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					String authToken = PrefsManager.getInstance(getContext()).getUserToken(getContext());
					new FavouriteToggleTask().start(this, magazineId, authToken, magazineName, imei);
				}
			}
		}
	}

	public void onPurchaseUpdated(PurchaseNotifyModel meta) {
		// Purchase updates that arrive after detach are ignored.
		if (isAdded()) {

			userDetails = meta.getUserDetails();

			// Re-evaluates the buttons with the new entitlement lists and the stored unconverted
			// issue price.
			updateButtons(meta.getGoldStatus(), meta.getSubscribedIssueList(), meta.getSingleIssuePurchase(), issuePrice);

			setFavouriteIcon(meta.isFavourite());

			// Both lists refresh their purchase state, and the host then receives the new user
			// details.
			if (issuesAdapter != null) {
				issuesAdapter.updateAfterPurchase(meta);
			}

			if (specialIssuesAdapter != null) {
				specialIssuesAdapter.updatePurchases(meta);
			}

			if (listener != null) {
				listener.onUserDetailsLoaded(userDetails, forexPrice, magazineMeta, highResUrl);
			}
		}
	}


	/**
	 * Routes events from the special-issues list to the same helpers the top panel uses; its
	 * download handling repeats the access-type choice made for the top issue and the main list.
	 */
	private class SpecialIssueListener implements IssueListAdapter3.Listener {

		@Override
		public void onDescriptionClick(String mMagName, String mMagDescription) {
			// The magazine fields are left empty, so the special issue's own name and description
			// fill the issue slots.
			openDescription("", "", mMagName, mMagDescription);
		}

		@Override
		public void onNewUser() {
			if (listener != null)
				listener.showNewUserDialog();
		}

		@Override
		public void onLoginRequired() {
			if (listener != null)
				listener.openLogin();
		}

		@Override
		public void onDownloadClick(final Issues issue, ArrayList subscribedIssues, ArrayList singleIssuesPurchased) {

			// New users see the auto-login dialog; otherwise a non-null issue opens with an access
			// type from gold status, then the subscribed list, then the purchased list.
			String newUser = PrefsManager.getInstance(getActivity()).getStringOrEmpty("isNewUser");
			if (newUser.equals("1")) {
				CommonUtils.showAutoLoginDialog(getActivity());
			} else {
				if (issue != null) {

					if (goldAccess) {
						if (goldStatus.equalsIgnoreCase("1")) {
							openIssue(issue, "1", userDetails.getUserID());
						} else if (goldStatus.equalsIgnoreCase("2")) {
							openIssue(issue, "2", userDetails.getUserID());
						}
					} else {
						if (subscribedIssues.contains(issue.getEditionId())) {
							openIssue(issue, "3", userDetails.getUserID());
						} else if (singleIssuesPurchased.contains(issue.getEditionId())) {
							openIssue(issue, "4", userDetails.getUserID());
						} else {
							openIssue(issue, "5", userDetails.getUserID());
						}
					}

				}
			}
		}

		@Override
		public void onPurchaseClick(boolean paymentThroughGoogle, Issues issue, String initialPrice) {
			openPurchase(issue, initialPrice, paymentThroughGoogle);
		}

		@Override
		public void onReadIssue(String mEditionId) {
			// Special issues open their preview with status "1", like items in the main list.
			openPreview(mEditionId, "1");
		}
	}
}
