/*
 * Shows one news source's articles as tabs, with one tab for each category that has no
 * sub-categories and a swipeable list of article cards under each tab. onCreate picks feedId and
 * fromWhere from saved state first, then the host activity's intent, then the fragment arguments.
 * onCreateView tints the tabs and, when a connection exists, calls loadSourceFeeds, which fills
 * the shared categories list and calls populateTabs to bind SourcePagerAdapter. Each page then
 * fetches its own category's articles and shows them through NewsAdapter, with fadeOut and fadeIn
 * dimming that page's list around the request. Tapping a card opens DetailedNewsActivity with the
 * page's whole article model and the tapped index.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapters.WrapperAdapter;
import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CustomTypefaceSpan;
import com.talvarex.evrorex.utils.ImageLoader;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.mynewstand.DetailedNewsActivity;
import com.evrorex.mynewstand.models.GetCategoriesFeeds;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.models.NewsSourceFeedModel;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SourceArticleFragment extends Fragment {
	/**
	 * Raw list of GetCategoriesFeeds, filled by loadSourceFeeds and read by populateTabs and the
	 * pager adapter. Tab i and page i both refer to element i, and the pager's getCount reads this
	 * field directly.
	 */
	private List categories = new ArrayList();
	private TabLayout tabLayout;
	private ImageLoader imageLoader;
	private ViewPager pager;
	/**
	 * Read from a string resource. "1" selects the mobile row layout and any other value the tab
	 * row layout. "1", "2" and "3" also set the page padding, and "2" and "3" set
	 * relativeTextSize.
	 */
	private String screenType;
	private String feedId = "5";
	/**
	 * Scale for the title part of tab rows. It is assigned only when a page for screen type "2"
	 * (1.1) or "3" (1.15) is instantiated. Until then it keeps the field default of 0f.
	 */
	private float relativeTextSize;
	private RelativeLayout animationLayout;
	private RelativeLayout internetFailureLayout;
	private LinearLayout backButton;
	/**
	 * Chooses the tab colours and is forwarded to DetailedNewsActivity. It is saved and restored
	 * together with feedId.
	 */
	private int fromWhere=0; //0-News, 1 -Magazines

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here so it is set before any page or row is built, because both branch on it.
		screenType = getActivity().getResources().getString(R.string.screen_type);
		// Saved state wins, so a recreated fragment keeps the feed it was showing even if the
		// intent carries a different one.
		if (savedInstanceState != null) {
			feedId = savedInstanceState.getString("feedId");
			fromWhere = savedInstanceState.getInt("fromWhere");
		} else if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("feedId")) {
			// The intent is used only when it has a feedId extra; fromWhere then falls back to 0
			// if that extra is missing.
			feedId=getActivity().getIntent().getStringExtra("feedId");
			fromWhere=getActivity().getIntent().getIntExtra("fromWhere",0);
		}else if(getArguments() != null){
			// Reached only when there is no saved state and no feedId extra. Without arguments,
			// feedId keeps "5" and fromWhere keeps 0.
			feedId = getArguments().getString("feedId");
			fromWhere = getArguments().getInt("fromWhere", 0);
		}
		// A single loader serves every row on every page.
		imageLoader = new ImageLoader(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root's XML layout parameters are not applied against the
		// container.
		View view = inflater.inflate(R.layout.source_article,null);
		FrameLayout mFrameLayout=(FrameLayout)view.findViewById(R.id.mFrameSourceArticle);
		// The frame starts hidden, and nothing in this fragment makes it visible again.
		mFrameLayout.setVisibility(View.GONE);
		tabLayout = (TabLayout)view.findViewById(R.id.sourceTabLyout);
		pager = (ViewPager)view.findViewById(R.id.viewpager_source);
		backButton = (LinearLayout)view.findViewById(R.id.mLinearSource_BackButton);
		animationLayout = (RelativeLayout) view.findViewById(R.id.source_article_animation_layout);
		internetFailureLayout = (RelativeLayout) view.findViewById(R.id.source_article_internet_failure);

		// Only the value 1 gives magazine colours; 0 or any other value gives news colours.
		if(fromWhere==1){
			tabLayout.setBackgroundColor(getResources().getColor(R.color.magazineColor));
			tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.magazineAscentColor));
		}else{
			tabLayout.setBackgroundColor(getResources().getColor(R.color.newsColor));
			tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.newsAscentColor));
		}

		// When offline, no request is made and the failure layout replaces the tabs and pager;
		// nothing in this fragment retries afterwards.
		if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
			animationLayout.setVisibility(View.VISIBLE);
			loadSourceFeeds();
		} else {
			internetFailureLayout.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so that onCreate can restore them ahead of the intent and arguments.
		outState.putString("feedId", feedId);
		outState.putInt("fromWhere", fromWhere);
	}

	/**
	 * Rebuilds every tab from the current categories list, in list order, so tab positions match
	 * page positions. It then shows the tabs and pager and hides the failure layout.
	 */
	public void populateTabs() {
		tabLayout.removeAllTabs();
		for (int i = 0; i < categories.size(); i++) {
			tabLayout.addTab(tabLayout.newTab().setText(((GetCategoriesFeeds) categories.get(i)).getName()));
		}
		internetFailureLayout.setVisibility(View.GONE);
		tabLayout.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
		// A fresh adapter is built on each call; ViewPager creates pages lazily through
		// instantiateItem.
		pager.setAdapter(new SourcePagerAdapter(getChildFragmentManager(), categories));
		// Together with the listener below, this keeps both directions in step: swiping moves the
		// tab indicator, and tapping a tab changes the page.
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The tab position can be used as a page index because tabs and pages come from
				// the same list indices.
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * Checks connectivity again and does nothing when offline. Otherwise it requests the source's
	 * category tree asynchronously.
	 */
	private void loadSourceFeeds() {
		if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
			// enqueue returns at once, and Retrofit on Android delivers the callbacks on the main
			// thread, so the views can be touched there.
			ApiClientFactory.createNewsFeedsApi().getSourceFeeds(feedId).enqueue(new Callback<NewsSourceFeedModel>() {
				@Override
				public void onFailure(Call<NewsSourceFeedModel> call, Throwable t) {
					t.printStackTrace();
					// On a network failure, the loading and content views are hidden and the
					// failure layout is shown.
					internetFailureLayout.setVisibility(View.VISIBLE);
					tabLayout.setVisibility(View.GONE);
					pager.setVisibility(View.GONE);
					animationLayout.setVisibility(View.GONE);
				}

				@Override
				public void onResponse(Call<NewsSourceFeedModel> call, Response<NewsSourceFeedModel> response) {
					// The reply can arrive after the fragment has been detached. In that case
					// populateTabs would need getChildFragmentManager, which throws when the
					// fragment is not attached.
					if (isAdded()) {
						// A missing body or an empty category list is treated the same way as a
						// failure.
						if (response != null && response.body() != null && response.body().getCategory() != null && response.body().getCategory().size() > 0) {
							// The list is cleared before refilling, so a repeated load does not
							// duplicate tabs.
							categories.clear();
							for (int i = 0; i < response.body().getCategory().size(); i++) {
								// Only leaf categories become tabs. For example, A (0 subs), B (2
								// subs) and C (0 subs) give tabs A and C. If every category has
								// subs, the list is empty and zero tabs are shown.
								if (response.body().getCategory().get(i).getSub().size() == 0) {
									categories.add(response.body().getCategory().get(i));
								}
							}
							populateTabs();
							animationLayout.setVisibility(View.GONE);
						} else {
							internetFailureLayout.setVisibility(View.VISIBLE);
							animationLayout.setVisibility(View.GONE);
							tabLayout.setVisibility(View.GONE);
							pager.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	//Pager adapter building one article list per category
	public class SourcePagerAdapter extends PagerAdapter {
		/**
		 * Taken from the activity when the adapter is created. populateTabs runs only after the
		 * isAdded check, so an activity exists at that point.
		 */
		private LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private List categories;

		public SourcePagerAdapter(FragmentManager fm, List categories) {
			this.categories = categories;
		}

		@Override
		public int getCount() {
			// populateTabs passes this same list object to the constructor, so the outer field and
			// the adapter's copy agree.
			return SourceArticleFragment.this.categories.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is keyed by its own root view, so the FrameLayout cast depends on the root of
			// source_fragment being a FrameLayout.
			return view == ((FrameLayout) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab labels come from populateTabs, not from the pager.
			return "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page inflates its own list and starts its own request. When ViewPager destroys
			// a page beyond its offscreen limit and later rebuilds it, the articles are fetched
			// again.
			View v = inflater.inflate(R.layout.source_fragment, null);
			final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.mSourceRecycleView);
			// A one-column grid set to vertical behaves like a plain vertical list.
			LinearLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.smoothScrollToPosition(position);
			//  Tablet layout
			if (screenType.equalsIgnoreCase("3")) {

				// Screen type "3" pads each side by 50dp and scales titles by 1.15. Type "2" uses
				// 25dp and 1.1. Type "1" uses 10dp and leaves the scale unchanged.
				int width = (int) CommonUtils.dpToPx(50, getActivity());
				recyclerView.setPadding(width, 0, width, 0);
				relativeTextSize = 1.15f;
			}
			else if (screenType.equalsIgnoreCase("2")) {
				int width = (int) CommonUtils.dpToPx(25, getActivity());
				recyclerView.setPadding(width, 0, width, 0);
				relativeTextSize = 1.1f;
			} else if (screenType.equalsIgnoreCase("1")) {
				int width = (int) CommonUtils.dpToPx(10, getActivity());
				recyclerView.setPadding(width, 0, width, 0);
			}
			//mobile layout recycler view design
			if (screenType.equalsIgnoreCase("1")) {
				// Screen type "1" spaces rows by 3dp; every other type uses 4dp with the large
				// decoration.
				int space = (int) CommonUtils.dpToPx(3, getActivity());
				recyclerView.addItemDecoration(new SmallSpacingDecoration(space));
			} else {
				//tablet layout recycler view
				int space = (int) CommonUtils.dpToPx(4, getActivity());
				recyclerView.addItemDecoration(new LargeSpacingDecoration(space));
			}

			final FrameLayout animateLayout = (FrameLayout)v.findViewById(R.id.source_list_animate_layout);

			// onPreExecute runs on the main thread. doInBackground only enqueues the request and
			// returns at once. The reply then arrives in the callback, whose publishProgress makes
			// onProgressUpdate set the adapter on the main thread.
			new AsyncTask<Integer, NewsLiveModel, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// This dims the list to 0.3 alpha and brings the loading layout up before the
					// request starts. Its reply or failure reverses both.
					fadeOut(recyclerView, animateLayout);
				}

				@Override
				protected Void doInBackground(Integer... integers) {
					if (isAdded()) {
						if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
							// The category id is looked up by this page's position in the outer
							// categories list.
							ApiClientFactory.createNewsFeedsApi()
									.getLiveSource(feedId, ((GetCategoriesFeeds) SourceArticleFragment.this.categories.get(position)).getId()).enqueue(new Callback<NewsLiveModel>() {
								@Override
								public void onFailure(Call<NewsLiveModel> call, Throwable t) {
									t.printStackTrace();
									// On failure the loading layout fades out, and the list stays
									// without an adapter.
									fadeIn(recyclerView, animateLayout);
								}

								@Override
								public void onResponse(Call<NewsLiveModel> call, Response<NewsLiveModel> response) {
									// Before display, each article is stamped with this feed's id
									// as its source id and given an empty source name, so the
									// detail screen receives those values.
									if (isAdded() && response.body() != null) {
										for(int i=0;i<response.body().getArticles().size();i++){
											response.body().getArticles().get(i).setSrc_id(feedId);
											response.body().getArticles().get(i).setSrcname("");
										}
										publishProgress(response.body());
									}
									// This runs whether or not the body was null, so the loading
									// layout is always faded out after any reply; fadeIn does its
									// own isAdded check.
									fadeIn(recyclerView, animateLayout);
								}
							});
						}
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(NewsLiveModel... values) {
					super.onProgressUpdate(values);
					// A new NewsAdapter, wrapped in WrapperAdapter, replaces whatever adapter the
					// list had.
					final NewsAdapter adapter = new NewsAdapter(getActivity(), values[0]);
					final WrapperAdapter wrapperAdapter = new WrapperAdapter(adapter);
					recyclerView.setAdapter(wrapperAdapter);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
			// The page must be added to the container before it is returned, as PagerAdapter
			// requires.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast matches what instantiateItem returned and what isViewFromObject compares.
			container.removeView((FrameLayout) object);
		}
	}

	public class SmallSpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SmallSpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// A view being removed can report NO_POSITION (-1); it then gets the ordinary spacing.
			int position = parent.getChildAdapterPosition(view);
			if (position == 0) {
				// With 3dp spacing, the first row gets 6dp above and 3dp below. Later rows get 3dp
				// on each side, so neighbouring rows end up 6dp apart.
				outRect.top = spacing * 2;
				outRect.bottom = spacing;
			} else {
				outRect.top = outRect.bottom = spacing;
			}
		}
	}

	public class LargeSpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public LargeSpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view);
			if (position == 0) {
				// With 4dp spacing, the first row gets 8dp above, and neighbouring rows end up 8dp
				// apart.
				outRect.top = 2 * spacing;
				outRect.bottom = spacing;
			} else {
				outRect.bottom = outRect.top = spacing;
			}
		}
	}

	//Populating mobile and tab view
	private class NewsAdapter extends RecyclerView.Adapter {
		private Context context;
		private LayoutInflater inflater;
		private NewsLiveModel model;

		/**
		 * The rows are built with the parent's context; the stored context is not used in this
		 * adapter.
		 */
		public NewsAdapter(Context context, NewsLiveModel m) {
			this.context = context;
			model = m;
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// View type 2 inflates the tab card and any other type the mobile card;
			// getItemViewType returns only 1 or 2.
			if (viewType == 2) {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.news_tab_list_item, parent, false);
				TabViewHolder viewHolder = new TabViewHolder(view);
				return viewHolder;
			} else {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.news_mobile_list_item, parent, false);
				MobileViewHolder viewHolder = new MobileViewHolder(view);
				return viewHolder;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// The type depends only on screenType, so every row in one list is the same kind.
			if (getItemViewType(position) == 1) {
				MobileViewHolder viewHolder = (MobileViewHolder) holder;
				// The date is hidden when it is null or empty; otherwise it is shown as relative
				// time through timeAgoAlt.
				if (model.getArticles().get(position).getAddeddate() != null && !model.getArticles().get(position).getAddeddate().isEmpty()) {
					viewHolder.date.setText(CommonUtils.timeAgoAlt(model.getArticles().get(position).getAddeddate()));
					viewHolder.date.setVisibility(View.VISIBLE);
				} else {
					viewHolder.date.setVisibility(View.GONE);
				}

				// The title is parsed as HTML so that entities and tags in it render instead of
				// showing raw.
				viewHolder.title.setText(Html.fromHtml(model.getArticles().get(position).getTitle()));

				if (model.getArticles().get(position).getThumb() != null && !model.getArticles().get(position).getThumb().equalsIgnoreCase("")) {
					imageLoader.loadImage(model.getArticles().get(position).getThumb(), viewHolder.image);
					viewHolder.image.setVisibility(View.VISIBLE);
				} else {
					viewHolder.image.setVisibility(View.GONE);
				}

				// The listener captures the position at bind time and passes the whole model, so
				// the detail screen can find the tapped article.
				viewHolder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openDetailedNews(position,model);
					}
				});
			} else {
				TabViewHolder viewHolder = (TabViewHolder) holder;

				if (model.getArticles().get(position).getAddeddate() != null && !model.getArticles().get(position).getAddeddate().isEmpty()) {
					viewHolder.date.setText(CommonUtils.timeAgoAlt(model.getArticles().get(position).getAddeddate()));
					viewHolder.date.setVisibility(View.VISIBLE);
				} else {
					viewHolder.date.setVisibility(View.GONE);
				}

				// The title is trimmed before HTML parsing. A null short description leaves desc
				// empty, and the text becomes the title followed by a lone line break.
				String title=String.valueOf(Html.fromHtml(model.getArticles().get(position).getTitle().trim()));

				String desc="";

				if(model.getArticles().get(position).getShortDesc()!=null)
					desc = String.valueOf(Html.fromHtml(model.getArticles().get(position).getShortDesc().trim()));
				// The title fills [0, title.length()) and the description, after a line break,
				// starts at title.length(). For example, "Hello" and "World" give "Hello\nWorld",
				// with title spans on 0–5 and description spans on 5–11.
				SpannableString spannableString = new SpannableString(title + "\n" + desc);
				// The title range takes relativeTextSize and a monospace face. The description
				// range takes a fixed 0.9 scale and a sans-serif face, each with its own colour.
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, title.length(), 0);
				spannableString.setSpan(new RelativeSizeSpan(relativeTextSize), 0, title.length(), 0);
				CustomTypefaceSpan customTypefaceTitle = new CustomTypefaceSpan("", Typeface.MONOSPACE);
				spannableString.setSpan(customTypefaceTitle, 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), title.length(), spannableString.length(), 0);
				spannableString.setSpan(new RelativeSizeSpan(0.9f), title.length(), spannableString.length(), 0);
				spannableString.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), title.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.title.setText(spannableString);

				if (model.getArticles().get(position).getThumb() != null && !model.getArticles().get(position).getThumb().equalsIgnoreCase("")) {
					imageLoader.loadImage(model.getArticles().get(position).getThumb(), viewHolder.image);
					viewHolder.image.setVisibility(View.VISIBLE);
				} else {
					viewHolder.image.setVisibility(View.GONE);
				}

				viewHolder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openDetailedNews(position,model);
					}
				});
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Screen type "1" returns 1 (mobile card); any other value returns 2 (tab card).
			if (screenType.equalsIgnoreCase("1")) {
				return 1;
			}
			return 2;
		}

		@Override
		public int getItemCount() {
			// The count comes from the model's articles list.
			return model.getArticles().size();
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; stable ids are never turned on in this adapter, so
			// RecyclerView does not rely on them.
			return 0;
		}

		public class TabViewHolder extends RecyclerView.ViewHolder {
			private ImageView image;
			private TextView date;
			private TextView title;
			CardView container;

			public TabViewHolder(View view) {
				super(view);
				image = (ImageView) view.findViewById(R.id.subImg_type_two);
				date = (TextView) view.findViewById(R.id.date_type_two);
				title = (TextView) view.findViewById(R.id.subTitle_type_two);
				container = (CardView) view.findViewById(R.id.news_tab_list_container);
			}
		}

		public class MobileViewHolder extends RecyclerView.ViewHolder {
			private ImageView image;
			private TextView date;
			private TextView title;
			private CardView container;

			public MobileViewHolder(View view) {
				super(view);
				image = (ImageView) view.findViewById(R.id.subImg);
				date = (TextView) view.findViewById(R.id.date);
				title = (TextView) view.findViewById(R.id.subTitle);
				container = (CardView) view.findViewById(R.id.mobile_news_item_container);
			}
		}

	}

	/**
	 * Sends the full model and the tapped index together with fromWhere. The language is fixed to
	 * "en" and the category id is empty. The model must be Serializable or Parcelable to travel in
	 * the Intent.
	 */
	private void openDetailedNews(int position,NewsLiveModel model){
		Intent intent = new Intent(getActivity(), DetailedNewsActivity.class);
		intent.putExtra("newsModel", model);
		intent.putExtra("language", "en");
		intent.putExtra("tappedPosition", position);
		intent.putExtra("fromWhere",fromWhere);
		intent.putExtra("categoryId","");
		getActivity().startActivity(intent);
	}

	/**
	 * Restores the list to full opacity and fades the loading layout to 0 over the long duration,
	 * then sets it GONE when the animation ends. The isAdded check matters because getResources
	 * throws once the fragment is detached.
	 */
	private void fadeIn(final View showView, final View hideView) {
		if (isAdded()) {
			showView.animate()
					.alpha(1f)
					.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
					.setListener(null);

			hideView.animate()
					.alpha(0f)
					.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							hideView.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * Runs from onPreExecute on the main thread right after the page is inflated, over the short
	 * duration. It has no isAdded check. The loading layout is set VISIBLE only in onAnimationEnd,
	 * after its alpha has already reached 1.
	 */
	private void fadeOut(final View showView, final View hideView) {
		showView.animate()
				.alpha(0.3f)
				.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
				.setListener(null);

		hideView.animate()
				.alpha(1f)
				.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						hideView.setVisibility(View.VISIBLE);
					}
				});
	}
}
