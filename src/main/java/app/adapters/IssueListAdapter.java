/*
 * Shows a list of magazine issues in a RecyclerView and picks one of three row layouts for each: a
 * purchase card with a price, a gold preview card, or a read card with download controls. The
 * constructor copies issues and prices from an IssueDetailsHolder into parallel lists and builds
 * accessibleIds from free, single-purchased and subscribed edition ids. getItemViewType combines
 * that list with the gold status and promo code to choose the layout. Holder clicks go through
 * onIssueSelected, onIssueOpen and onPriceClick, which record a tracking event and then call the
 * IssueActionListener. Callers push changes in through updateAfterPurchase,
 * updateDownloadProgress, markDownloaded and updatePrices, each of which ends with a notify call
 * so affected rows rebind.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.SingleIssuePrice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Raw adapter: onBindViewHolder casts the holder according to the view type, so getItemViewType
 * and onCreateViewHolder must map the same int to the same holder class.
 */
public class IssueListAdapter extends RecyclerView.Adapter {
	/**
	 * View type ids returned by getItemViewType and matched in onCreateViewHolder; any value other
	 * than 1 or 3 inflates the read layout.
	 */
	private final int viewTypeIssue = 1;
	private final int viewTypeRead = 2;
	private final int viewTypeGoldPreview = 3;
	/**
	 * Pixel sizes computed once in the constructor and applied to every holder's cover image and
	 * title width.
	 */
	private int coverHeight, coverWidth;
	private RequestManager glideManager;
	private IssueActionListener listener;
	/**
	 * issues and issuePrices are parallel: the price at index i belongs to the issue at index i.
	 * accessibleIds can hold the same edition id more than once, which is harmless because it is
	 * only queried with contains.
	 */
	private ArrayList issuePrices = new ArrayList<>(), issues = new ArrayList<>(), accessibleIds = new ArrayList<>(),
			subscribedIssues= new ArrayList<>(), freeEditionIds = new ArrayList<>(),
			singleIssuesPurchased = new ArrayList<>(), downloadingIds = new ArrayList<>();
	Context context;
	ImageLoader imageLoader;
	private PrefsManager preferences;
	private UserDetails userDetails;
	/**
	 * goldStatus "1", "2" or "4" unlocks the read layout for every issue, and "3" gives the gold
	 * preview layout. promoCode starts empty, so nothing is unlocked by promo until setPromoCode
	 * is called.
	 */
	private String goldStatus,magGoldStatus, promoCode = "";
	int lastBoundPosition;

	public IssueListAdapter(Activity activity, boolean isPromo, RequestManager glideManager, IssueDetailsHolder issueDetailsHolder) {
		super();
		this.glideManager = glideManager;
		// Resumes Glide requests on the shared manager in case they were paused, so cover loads
		// for this list can start.
		this.glideManager.resumeRequests();
		context = activity;
		imageLoader = new ImageLoader(context);
		// Index 0 is skipped in both lists so prices stay aligned with issues; for example, a
		// holder with 5 issues yields 4 rows, and holder row 1 becomes adapter row 0.
		if (isPromo) {
			// The first issue of the holder is left out
			for (int i = 1; i < issueDetailsHolder.getIssueList().size(); i++){
				issues.add(issueDetailsHolder.getIssueList().get(i));
				issuePrices.add(issueDetailsHolder.getIssuePriceList().get(i));
			}
		} else {
			issues.addAll(issueDetailsHolder.getIssueList());
			issuePrices.addAll(issueDetailsHolder.getIssuePriceList());
		}
		goldStatus = issueDetailsHolder.getGoldStatus();
		userDetails = issueDetailsHolder.getUserDetails();
		magGoldStatus = issueDetailsHolder.getMetaData().getMag_gold();
		subscribedIssues.addAll(issueDetailsHolder.getSubscribedIssueListArray());
		singleIssuesPurchased.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
		// Issues without a price are free and always accessible
		for (int j = 0; j < issuePrices.size(); j++) {
			if (((SingleIssuePrice)issuePrices.get(j)).getPrice().isEmpty()) {
				accessibleIds.add(((Issues)issues.get(j)).getEditionId());
				freeEditionIds.add(((Issues)issues.get(j)).getEditionId());
			}
		}
		// Purchased and subscribed ids are appended after the free ids.
		accessibleIds.addAll(issueDetailsHolder.getSingleIssuePurchasedList());
		accessibleIds.addAll(issueDetailsHolder.getSubscribedIssueListArray());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // screenHeight stays the raw display height in pixels in every branch below.
        int screenHeight = metrics.heightPixels;
        if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            screenHeight = metrics.heightPixels;
        }
		else if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")){
             int orientation = activity.getResources().getConfiguration().orientation;
        }
        else if (activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")){
            int orientation = activity.getResources().getConfiguration().orientation;
        }
		// Cover width is four fifths of the cover height
		if(activity.getResources().getString(R.string.screen_type).equals("2") ||
				activity.getResources().getString(R.string.screen_type).equals("3")) {
			// Integer division happens before the multiply, so the width is rounded down to a
			// multiple of 4; for example, height 1920 gives coverHeight 384 and coverWidth
			// (384/5)*4 = 76*4 = 304.
			coverHeight = screenHeight/5;
			coverWidth = (coverHeight/5) * 4;
		}
		else {
			// For example, height 1920 gives coverHeight 480 and coverWidth 96*4 = 384.
			coverHeight = screenHeight/4;
			coverWidth = (coverHeight/5) * 4;
		}

		// Preferences back isNewUser.
		preferences = PrefsManager.getInstance(activity);
	}

	@Override
	public int getItemCount() {
		return issues.size();
	}

	/**
	 * A stored "1" marks a new user; a missing key defaults to "0", so the user counts as not new.
	 */
	private boolean isNewUser() {
		return preferences.getStringWithDefault("isNewUser", "0").equalsIgnoreCase("1");
	}
	/**
	 * Logged in only with non-null details and a user id that is neither empty nor "0".
	 */
	private boolean isLoggedIn() {
		return (userDetails != null)
				&& (userDetails.getUserID() != null)
				&& !userDetails.getUserID().isEmpty()
				&& !userDetails.getUserID().equalsIgnoreCase("0");
	}

	/**
	 * Order matters here: an accessible edition gets the read layout even when goldStatus is "3".
	 * For example, with goldStatus "3" and the edition in accessibleIds, the read layout is
	 * returned; with the same status and the edition not accessible, the preview layout is
	 * returned. goldStatus must be non-null.
	 */
	@Override
	public int getItemViewType(int index) {
		String editionId = ((Issues)issues.get(index)).getEditionId();
		if(((((promoCode != null) && !promoCode.isEmpty()) && !promoCode.equals("0")) || goldStatus.equalsIgnoreCase("1") || goldStatus.equalsIgnoreCase("2") || goldStatus.equalsIgnoreCase("4") || accessibleIds.contains(editionId))){
			return viewTypeRead;
		}
		if (goldStatus.equalsIgnoreCase("3"))
			return viewTypeGoldPreview;
		else
			return viewTypeIssue;
	}

    /**
     * Empties the data lists but does not notify the RecyclerView, so the caller must call a
     * notify method afterwards. downloadingIds is left as it is.
     */
    public void clearData() {
		issuePrices.clear();
		issues.clear();
		accessibleIds.clear();
		subscribedIssues.clear();
		singleIssuesPurchased.clear();
		freeEditionIds.clear();
    }

	/**
	 * Sets "100" on every row with a matching edition id, so each of those rows binds in the
	 * download-complete state.
	 */
	public void markDownloaded(String editionId) {
		for (int i = 0; i < issues.size(); i++) {
			if (editionId.equals(((Issues) issues.get(i)).getEditionId())) {
				((Issues) issues.get(i)).setDownnloadPercentage("100");
				this.notifyItemChanged(i);
			}
		}
	}

	/**
	 * Rebinds matching rows without changing any data, for example after downloadingIds has
	 * changed.
	 */
	public void notifyIssueChanged(String editionId) {
		for (int i = 0; i < issues.size(); i++) {
			if (editionId.equals(((Issues) issues.get(i)).getEditionId())) {
				this.notifyItemChanged(i);
			}
		}
	}

	/**
	 * accessibleIds is rebuilt from the new purchase lists plus the stored free ids.
	 * notifyDataSetChanged is used because any row's view type may change after a purchase or a
	 * gold status change.
	 */
	public void updateAfterPurchase(PurchaseNotifyModel purchaseNotifyModel) {
		subscribedIssues.clear();
		singleIssuesPurchased.clear();
		subscribedIssues.addAll(purchaseNotifyModel.getSubscribedIssueList());
		singleIssuesPurchased.addAll(purchaseNotifyModel.getSingleIssuePurchase());
		accessibleIds.clear();
		accessibleIds.addAll(singleIssuesPurchased);
		accessibleIds.addAll(subscribedIssues);
		accessibleIds.addAll(freeEditionIds);
		userDetails = purchaseNotifyModel.getUserDetails();
		goldStatus = purchaseNotifyModel.getGoldStatus();

		notifyDataSetChanged();

	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder _holder, int index) {
		// The view type is derived again here from the current state and must match the type of
		// the holder RecyclerView supplies.
		lastBoundPosition = index;
		if (getItemViewType(index) == viewTypeIssue) {
			NewIssueHolder newIssueHolder = (NewIssueHolder) _holder;
            NewIssueHolder.getTitle(newIssueHolder).setText(((Issues)issues.get(index)).getEditionName() + " ");
            NewIssueHolder.getBuyButton(newIssueHolder).setText("" + ((SingleIssuePrice)issuePrices.get(index)).getPrice());
			// The cover thumbnail URL is built from the edition image name and the device's
			// density bucket name.
			imageLoader.loadImage("https://files.cdn.example/"
					+ ((Issues)issues.get(index)).getEditionImage()
					+ "/thumb/"
					+ CommonUtils.getDensityBucket(context) + ".jpg", NewIssueHolder.getImageView(newIssueHolder));
            // The gold icon is only hidden here when the magazine gold flag is not "1".
            if (!magGoldStatus.equals("1"))
                NewIssueHolder.getGoldIcon(newIssueHolder).setVisibility(View.GONE);
		}
		else if (getItemViewType(index) == viewTypeGoldPreview) {
			GoldPreviewHolder goldPreviewHolder = (GoldPreviewHolder) _holder;
			GoldPreviewHolder.getTitle(goldPreviewHolder).setText(((Issues)issues.get(index)).getEditionName() + " ");
			imageLoader.loadImage("https://files.cdn.example/"
					+ ((Issues)issues.get(index)).getEditionImage()
					+ "/thumb/"
					+ CommonUtils.getDensityBucket(context) + ".jpg", GoldPreviewHolder.getImageView(goldPreviewHolder));
		}
		else {
			ReadIssueHolder readIssueHolder = (ReadIssueHolder) _holder;
			// goldStatus "4" hides the download controls. A promo code longer than 2 characters
			// hides them too, unless goldStatus is "1" or "2". In every other case the percentage
			// text is shown.
			if (!goldStatus.equalsIgnoreCase("4")) {
				if (((promoCode != null) && (promoCode.length() > 2)
						&& !goldStatus.equalsIgnoreCase("1")) && !goldStatus.equalsIgnoreCase("2")) {
					ReadIssueHolder.getDownloadFrame(readIssueHolder).setVisibility(View.GONE);
					ReadIssueHolder.getPercentageText(readIssueHolder).setVisibility(View.INVISIBLE);
				} else {
					ReadIssueHolder.getPercentageText(readIssueHolder).setVisibility(View.VISIBLE);
				}
			} else {
				ReadIssueHolder.getDownloadFrame(readIssueHolder).setVisibility(View.GONE);
				ReadIssueHolder.getPercentageText(readIssueHolder).setVisibility(View.INVISIBLE);
			}

			// A percentage of "100" shows the complete icon and hides the progress views.
			if (((Issues) issues.get(index)).getDownloadPercentage().equals("100")) {
				ReadIssueHolder.getDownloadIcon(readIssueHolder).setVisibility(View.GONE);
				ReadIssueHolder.getDownloadCompleteIcon(readIssueHolder).setVisibility(View.VISIBLE);
				ReadIssueHolder.getPercentageText(readIssueHolder).setVisibility(View.INVISIBLE);
				ReadIssueHolder.getProgressBar(readIssueHolder).setVisibility(View.GONE);
			} else {
				// Integer.parseInt below throws on a non-numeric percentage such as "". The catch
				// means the progress value is then left unchanged, while the visibility changes
				// after the try still run.
				try {
					// The drawable set here is what the click handler compares against to tell a
					// start from a pause.
					if (downloadingIds.contains(((Issues)issues.get(index)).getEditionId())) {
						ReadIssueHolder.getDownloadIcon(readIssueHolder).setImageResource(R.drawable.pause);
					} else {
						ReadIssueHolder.getDownloadIcon(readIssueHolder).setImageResource(R.drawable.download);
					}
					// For example, a percentage of "45" shows "Downloaded 45%".
					if ((!((Issues)issues.get(index)).getDownloadPercentage().equals("")) && !((Issues)issues.get(index)).getDownloadPercentage().equals("0")) {
						ReadIssueHolder.getPercentageText(readIssueHolder).setText("Downloaded " + ((Issues)issues.get(index)).getDownloadPercentage() + "%");
					}
					else {
						// A "0" percentage for a queued edition shows the waiting text; an empty
						// or "0" percentage that is not queued hides the text.
						if (((Issues)issues.get(index)).getDownloadPercentage().equals("0") && (downloadingIds.contains(((Issues)issues.get(index)).getEditionId()))) {
							ReadIssueHolder.getPercentageText(readIssueHolder).setText("Waiting to download...");
						} else {
							ReadIssueHolder.getPercentageText(readIssueHolder).setVisibility(View.INVISIBLE);
						}
					}
					ReadIssueHolder.getProgressBar(readIssueHolder).setProgress(Integer.parseInt(((Issues)issues.get(index)).getDownloadPercentage()));

				} catch (Exception exception) {
					exception.printStackTrace();
				}
				ReadIssueHolder.getDownloadIcon(readIssueHolder).setVisibility(View.VISIBLE);
				ReadIssueHolder.getProgressBar(readIssueHolder).setVisibility(View.VISIBLE);
				ReadIssueHolder.getDownloadCompleteIcon(readIssueHolder).setVisibility(View.GONE);
			}
			// The listener is attached on every bind and captures the bound index, so it uses the
			// row's position as of this bind. The listener field must be set before a user taps
			// the frame.
			ReadIssueHolder.getDownloadFrame(readIssueHolder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View param) {
					// The host callback runs before the tracking check.
					listener.onDownloadRequested((Issues)issues.get(index), subscribedIssues, singleIssuesPurchased);
					try {
						// Only tracked when a download starts, not when it is paused
						if ( ReadIssueHolder.getDownloadIcon(readIssueHolder).getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.download).getConstantState()) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("OS", "Android");
							hashMap.put("Action", "MP - Recent Issue - Download Click");
							hashMap.put("Page", "Magazine Page");
							CommonUtils.trackAppClick(context,hashMap);

						}

					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			});
			ReadIssueHolder.getTitle(readIssueHolder).setText(((Issues)issues.get(index)).getEditionName() + " ");
			if (!magGoldStatus.equals("1"))
				ReadIssueHolder.getGoldIconFrame(readIssueHolder).setVisibility(View.GONE);

			// The cover is loaded last, after all visibility changes.
			imageLoader.loadImage("https://files.cdn.example/" +
					((Issues)issues.get(index)).getEditionImage()
					+ "/thumb/"
					+ CommonUtils.getDensityBucket(context) + ".jpg", ReadIssueHolder.getImageView(readIssueHolder));
		}
	}

	/**
	 * The layout is inflated with attachToRoot false, because RecyclerView attaches the row
	 * itself.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == viewTypeIssue) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_item, parent, false);
			return new NewIssueHolder(v);
		}
		else if (viewType == viewTypeGoldPreview) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_gold_lite_preview, parent, false);
			return new GoldPreviewHolder(v);
		}
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.issue_new_list_read_item, parent, false);
		return new ReadIssueHolder(v);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {

		// Clearing the Glide request stops a late-finishing load from landing on a row that has
		// been reused for another issue.
		if (holder != null) {
			AppCompatImageView imageView = null;
			if (holder instanceof NewIssueHolder) {
				imageView = NewIssueHolder.getImageView((NewIssueHolder) holder);
			} else if (holder instanceof ReadIssueHolder) {
				imageView = ReadIssueHolder.getImageView((ReadIssueHolder) holder);
			}
			if (imageView != null) {
				Glide.with(context).clear(imageView);
			}
		}

		super.onViewRecycled(holder);
	}

	/**
	 * The adapter keeps the list it is given rather than a copy, so later changes made by the
	 * caller show up at the next bind; call a notify method to refresh visible rows.
	 */
	public void setDownloadingIds(ArrayList arrayList) {
		downloadingIds.clear();
		downloadingIds = arrayList;
	}

	/**
	 * A new code only affects view types and click handling after rows rebind.
	 */
	public void setPromoCode(String code) {
		promoCode = code;
	}

	public void setListener(IssueActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The "download" extra takes priority; "process_progress" is read only when "download" is
	 * absent. s must be non-null, and every row with that edition id rebinds.
	 */
	public void updateDownloadProgress(Intent intent, String s) {
		for (int i = 0; i < issues.size(); i++) {
			if (s.equals(((Issues) issues.get(i)).getEditionId())) {
				try {
					if (intent.getStringExtra("download")!= null) {
						((Issues) issues.get(i)).setDownnloadPercentage(intent.getStringExtra("download"));
						IssueListAdapter.this.notifyItemChanged(i);
					} else{
						((Issues) issues.get(i)).setDownnloadPercentage(intent.getStringExtra("process_progress"));
						IssueListAdapter.this.notifyItemChanged(i);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Entries are written starting at index 0, not at start, and the loop runs end-start-1 times.
	 * For example, start 4 and end 8 give i = 5, 6 and 7, which copy newPriceList[0..2] into
	 * issuePrices[0..2].
	 */
	public void updatePrices(ArrayList newPriceList, int start, int end) {
		int index = 0;
		for (int i = start+1; i < end; i++) {
			issuePrices.set(i-(start+1), (SingleIssuePrice) newPriceList.get(index));
			index += 1;
		}
		notifyDataSetChanged();
	}


	/**
	 * Callbacks the adapter raises; the host implements them to show dialogs, start purchases and
	 * downloads, and open issues.
	 */
	public interface IssueActionListener {
		void showIssueInfo(String header, String subHeader, String editionName, String editionDescription);
		void showNewUserMessage();
		void onBuyRequested(boolean paymentThroughGoogle, Issues issue, String price);
		void onDownloadRequested(Issues issue, ArrayList subscribedIssues, ArrayList singleIssuePurchased);
		void onOpenIssue(String editionId);
		void showPurchasePrompt();
	}

	/**
	 * Purchase card: a cover, title, preview button and buy button, each routed through the same
	 * onClick.
	 */
	private class NewIssueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private AppCompatTextView title;
		private AppCompatImageView imageView;
		private AppCompatButton previewButton, buyButton;
		private FrameLayout goldIcon;
		public NewIssueHolder(View param) {
			super(param);
			title = (AppCompatTextView) param.findViewById(R.id.issue_list_item_title);
			imageView = (AppCompatImageView) param.findViewById(R.id.issue_list_item_image_view);
			previewButton = (AppCompatButton) param.findViewById(R.id.issue_list_item_preview);
			buyButton = (AppCompatButton) param.findViewById(R.id.issue_list_item_buy);
            goldIcon = param.findViewById(R.id.mag_issue_gold_icon);
			imageView.setOnClickListener(this);
			previewButton.setOnClickListener(this);
			buyButton.setOnClickListener(this);
			title.setOnClickListener(this);
			// The title width is set to the cover width so the title lines up under the cover.
			title.setWidth(coverWidth);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(coverWidth, coverHeight));
		}

		static AppCompatButton getBuyButton(NewIssueHolder newIssueHolder) {
			return newIssueHolder.buyButton;
		}
		static AppCompatImageView getImageView(NewIssueHolder newIssueHolder) {
			return newIssueHolder.imageView;
		}
		static FrameLayout getGoldIcon(NewIssueHolder newIssueHolder) {
			return newIssueHolder.goldIcon;
		}
		static AppCompatTextView getTitle(NewIssueHolder newIssueHolder) {
			return newIssueHolder.title;
		}

		@Override
		public void onClick(View param) {

			// The position is read at click time, so it follows the row's current place after
			// inserts or moves.
			int position = getAdapterPosition();
			switch (param.getId()) {
				case R.id.issue_list_item_title:
				{
					onIssueSelected(position);
					break;
				}
				// Cover taps and preview taps record different actions but take the same open
				// path.
				case R.id.issue_list_item_image_view: {
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("OS", "Android");
					hashMap.put("Action", "MP - Recent Issue - Magazine Click");
					hashMap.put("Type", "Magazine Reader Page");
					hashMap.put("Page", "Magazine Page");
					CommonUtils.trackAppClick(context,hashMap);
					onIssueOpen(position);
					break;
				}
				case R.id.issue_list_item_preview:
				{
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("OS", "Android");
					hashMap.put("Action", "MP - Recent Issue - Preview");
					hashMap.put("Type", "Magazine Reader Page");
					hashMap.put("Page", "Magazine Page");
					CommonUtils.trackAppClick(context,hashMap);
					onIssueOpen(position);
					break;
				}
				// The buy button goes to onPriceClick, which checks the user's state before
				// buying.
				case R.id.issue_list_item_buy: {
					onPriceClick(position);
					break;
				}
			}
		}
	}

	/**
	 * Gold preview card with no download controls: the title shows the description, and the cover
	 * and read button open the issue.
	 */
	private class GoldPreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private AppCompatImageView imageView;
		private AppCompatTextView title;
		private AppCompatButton readButton;
		public GoldPreviewHolder(View param) {
			super(param);
			imageView = (AppCompatImageView) param.findViewById(R.id.issue_list_item_read_image_view);
			title = (AppCompatTextView) param.findViewById(R.id.issue_list_item_read_title);
			readButton = (AppCompatButton) param.findViewById(R.id.issue_list_item_read_button);
			title.setOnClickListener(this);
			imageView.setOnClickListener(this);
			readButton.setOnClickListener(this);
			title.setWidth(coverWidth);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(coverWidth, coverHeight));
		}

		static AppCompatImageView getImageView(GoldPreviewHolder goldPreviewHolder) {
			return goldPreviewHolder.imageView;
		}
		static AppCompatTextView getTitle(GoldPreviewHolder goldPreviewHolder) {
			return goldPreviewHolder.title;
		}

		@Override
		public void onClick(View param) {
			int position = getAdapterPosition();
			switch (param.getId()) {
				case R.id.issue_list_item_read_title:
				{
					onIssueSelected(position);
					break;
				}
				case R.id.issue_list_item_read_image_view:
				{
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("OS", "Android");
					hashMap.put("Action", "MP - Recent Issue - Magazine Click");
					hashMap.put("Type", "Magazine Reader Page");
					hashMap.put("Page", "Magazine Page");
					CommonUtils.trackAppClick(context,hashMap);
					onIssueOpen(position);
					break;
				}
				case R.id.issue_list_item_read_button:
				{
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("OS", "Android");
					hashMap.put("Action", "MP - Recent Issue - Read Click");
					hashMap.put("Type", "Magazine Reader Page");
					hashMap.put("Page", "Magazine Page");
					CommonUtils.trackAppClick(context,hashMap);
					onIssueOpen(position);
					break;
				}
			}
		}
	}

	/**
	 * Read card: download frame, progress bar, percentage text and gold icon frame. The download
	 * frame's click listener is set in onBindViewHolder, not here.
	 */
	private class ReadIssueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private AppCompatImageView imageView;
		private AppCompatTextView title;
		private AppCompatButton readButton;
		private FrameLayout downloadFrame, goldIconFrame;
		private ImageView downloadIcon,downloadCompleteIcon;
		private ProgressBar progressBar;
		private TextView percentageText;
		public ReadIssueHolder(View param) {
			super(param);
			imageView = (AppCompatImageView) param.findViewById(R.id.issue_list_item_read_image_view);
			title = (AppCompatTextView) param.findViewById(R.id.issue_list_item_read_title);
			readButton = (AppCompatButton) param.findViewById(R.id.issue_list_item_read_button);
			downloadFrame = (FrameLayout) param.findViewById(R.id.mFrameDwldlayout);
			downloadIcon = (ImageView) param.findViewById(R.id.mDownloadImg);
			downloadCompleteIcon = (ImageView) param.findViewById(R.id.mDownComplete);
			progressBar = (ProgressBar) param.findViewById(R.id.mDownloadProgress);
			percentageText = (TextView) param.findViewById(R.id.download_percentage);
			goldIconFrame = (FrameLayout) param.findViewById(R.id.mag_issue_gold_icon);
			title.setOnClickListener(this);
			imageView.setOnClickListener(this);
			readButton.setOnClickListener(this);
			title.setWidth(coverWidth);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(coverWidth, coverHeight));
		}

		static TextView getPercentageText(ReadIssueHolder readIssueHolder) {
			return readIssueHolder.percentageText;
		}
		static AppCompatImageView getImageView(ReadIssueHolder readIssueHolder) {
			return readIssueHolder.imageView;
		}
		static ImageView getDownloadCompleteIcon(ReadIssueHolder readIssueHolder) {
			return readIssueHolder.downloadCompleteIcon;
		}
		static ImageView getDownloadIcon(ReadIssueHolder readIssueHolder) {
			return readIssueHolder.downloadIcon;
		}
		static ProgressBar getProgressBar(ReadIssueHolder readIssueHolder) {
			return readIssueHolder.progressBar;
		}
		static FrameLayout getDownloadFrame(ReadIssueHolder readIssueHolder) {
			return readIssueHolder.downloadFrame;
		}
		static FrameLayout getGoldIconFrame(ReadIssueHolder readIssueHolder) {
			return readIssueHolder.goldIconFrame;
		}
		static AppCompatTextView getTitle(ReadIssueHolder readIssueHolder) {
			return readIssueHolder.title;
		}

		@Override
		public void onClick(View param) {
			// The same routing as the gold preview card: the title shows the description, and the
			// cover and read button open the issue.
			int position = getAdapterPosition();
			switch (param.getId()) {
				case R.id.issue_list_item_read_title: {
					onIssueSelected(position);
					break;
				}
				case R.id.issue_list_item_read_image_view: {

					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("OS", "Android");
					hashMap.put("Action", "MP - Recent Issue - Magazine Click");
					hashMap.put("Type", "Magazine Reader Page");
					hashMap.put("Page", "Magazine Page");
					CommonUtils.trackAppClick(context,hashMap);
					onIssueOpen(position);
					break;
				}
				case R.id.issue_list_item_read_button: {
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("OS", "Android");
					hashMap.put("Action", "MP - Recent Issue - Read Click");
					hashMap.put("Type", "Magazine Reader Page");
					hashMap.put("Page", "Magazine Page");
					CommonUtils.trackAppClick(context,hashMap);
					onIssueOpen(position);
					break;
				}
			}
		}
	}

	/**
	 * Records the tap even when no listener is set, then passes the name and description with
	 * empty header strings.
	 */
	private void onIssueSelected(int index){
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("OS", "Android");
		hashMap.put("Action", "MP - Recent Issue - Description");
		hashMap.put("Page", "Magazine Page");
		CommonUtils.trackAppClick(context,hashMap);
		if (listener != null) {
			listener.showIssueInfo("",
					"",
					((Issues)issues.get(index)).getEditionName(),
					((Issues)issues.get(index)).getEditionDescription());
		}
	}

	/**
	 * Free, subscribed, gold-unlocked and promo issues require a user who is not new and is logged
	 * in; any other issue is opened directly. For example, a single purchased issue with
	 * goldStatus "0" and no promo matches none of the conditions and reaches onOpenIssue straight
	 * away, while a new user tapping a free issue gets showNewUserMessage.
	 */
	private void onIssueOpen(int index){
		if (listener != null) {
			String editionId = ((Issues) issues.get(index)).getEditionId();

			if (freeEditionIds.contains(editionId)
					|| subscribedIssues.contains(editionId)
					|| goldStatus.equalsIgnoreCase("1")
					|| goldStatus.equalsIgnoreCase("2")
					|| goldStatus.equalsIgnoreCase("4")
					|| ((promoCode != null)
					&& !promoCode.isEmpty())) {
				if (isNewUser()) {
					listener.showNewUserMessage();
				} else {
					if (isLoggedIn()) {
						listener.onOpenIssue(editionId);
					} else {
						listener.showPurchasePrompt();
					}
				}
			} else {
				listener.onOpenIssue(editionId);
			}
		}
	}

	/**
	 * The tap is always recorded. A new user gets the new-user message; otherwise a purchase needs
	 * a logged-in user and an index inside issuePrices, and any other case shows the purchase
	 * prompt. The Google payment flag and the price come from the same index.
	 */
	private void onPriceClick(int index){

		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("OS", "Android");
		hashMap.put("Action", "MP - Recent Issue - Price Click");
		hashMap.put("Type", "Payment Page");
		hashMap.put("Page", "Magazine Page");
		CommonUtils.trackAppClick(context,hashMap);
		if (listener != null) {
			if (isNewUser()) {
				listener.showNewUserMessage();
			} else {
				if (isLoggedIn() && index < issuePrices.size()) {
					listener.onBuyRequested(((SingleIssuePrice) issuePrices.get(index)).isPaymentThroughGoogle(),
							((Issues) issues.get(index)), ((SingleIssuePrice)issuePrices.get(index)).getPrice());
				} else {
					listener.showPurchasePrompt();
				}
			}
		}
	}


}
