/*
 * Runs the search screen: it shows trending tags for one content type and, as the user types,
 * fetches suggestions for all three types one after another. The type comes from the "search_from"
 * extra. Background tasks fetch results from the API or the local database. Each task's
 * onPostExecute appends a titled section to pdfLinear and, depending on search_from, starts the
 * next type's task, so the type searched from comes first. The shared fields sugModel,
 * articleModel, smagModel and smagFilterModel hold the latest results. sectionCounter counts empty
 * sections, and at three the no-result view replaces the sections. Tapping a tag or submitting
 * text logs an event and opens a detail or issue screen.
 */
package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ToolbarStyler;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Magazines;
import com.evrorex.mynewstand.models.TrendingKeysMagzModel;
import com.evrorex.mynewstand.models.TrendingKeysModel;
import com.evrorex.mynewstand.models.TrendingSearchModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.FlowLayout;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import storage.DatabaseHelper;
import app.api.ApiClientFactory;
import tracking.EventTracker;

@SuppressWarnings("deprecation")
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
	
	/**
	 * Values of search_from. They choose which trending loader runs and which suggestion task
	 * starts a typing chain.
	 */
	private final int ARTICLES_SEARCH = 1;
	private final int MAGAZINE_SEARCH = 2;
	private final int NEWS_SEARCH = 3;
	
	private SearchView searchView;
	private ListView list, sugList;
	private ScrollView mScrollView;
	
	/**
	 * Latest suggestion tasks, kept so onQueryTextChange can cancel them. A cancelled AsyncTask
	 * skips onPostExecute, so it neither adds its section nor starts the next task in the chain.
	 */
	AsyncTask newsSuggestTask, articleSuggestTask, magazineSuggestTask;

	private TrendAdapter adapter;
	private SuggestionAdapter adapterSuggestion;
	private MProgress progressWheel;

	private DatabaseHelper mDbAdapter;
	private LayoutInflater LInflater;
	private LinearLayout pdfLinear, closebtn_search;
	private TextView topicView;
	private ImageView mImageViewClose;

	String sectionName = "";
	/**
	 * Empty suggestion sections in the current chain. It is reset to 0 on each non-empty text
	 * change and compared with 3 to swap in the no-result view.
	 */
	private int sectionCounter;
	private AppCompatTextView tittle, noresultText;

	private TrendingKeysModel trendmodel = new TrendingKeysModel();
	/**
	 * After each news or article result, sugModel and articleModel point at the same object.
	 * smagModel feeds the magazine section, and smagFilterModel holds the same magazine list for
	 * matching submitted text against magazine names.
	 */
	private TrendingKeysModel sugModel = new TrendingKeysModel();
	private TrendingKeysMagzModel smagModel = new TrendingKeysMagzModel();
	private TrendingKeysModel articleModel = new TrendingKeysModel();
	private TrendingKeysMagzModel smagFilterModel = new TrendingKeysMagzModel();

	private int search_from = 0;
	private String currentQuery = "";
	private String searchTypeCode = "";
	/**
	 * "0" when the typed text equals a known suggestion, otherwise the text itself. It is sent
	 * with each tracked search event.
	 */
	private String filterQuery = "0";
	private UserDetails user;
	private String store ="";
	private String country = "";
	private String lang = "";
	private String ageRating = "";
	private String keyWord = "";
	private String language_id = "";
	/**
	 * Magazines for the user's age rating. The list is read from the database on the first
	 * magazine suggestion and reused until onBackPressed clears it.
	 */
	private ArrayList magazineList;
	// true when the current store offers news
	private boolean isNewsCountry = false;
	private String android_d;
	private EventTracker eventTracker;
	/**
	 * Values sent with tracked search events. initViews gives them fallbacks separate from those
	 * of store and country.
	 */
	private String storeIdParam;
	private String userIDParam;
	private String countryParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window flags are set before super.onCreate and setContentView. The screen opens full
		// screen with the soft keyboard hidden.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serach);
		// A screen_type resource of "1" locks the screen to portrait. initViews reads the same
		// value to pick the search text size.
		if(getResources().getString(R.string.screen_type).equalsIgnoreCase("1")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		ToolbarStyler.getInstance()
				.setAlpha(50)
				.setColor(Color.BLACK)
				.apply(this);
		
		// initViews must run first, because it fills store, ageRating and lang, which
		// checkNewsCountry and the loaders below read.
		initViews();

		// With no cached country list, this returns before the background fetch sets
		// isNewsCountry. loadSectionsForType below then reads the flag as it stands at that
		// moment.
		checkNewsCountry(store);

		// A missing extra gives 2, the magazine search. A value outside 1 to 3 leaves sectionName
		// empty, and loadSectionsForType then loads no section.
		search_from = getIntent().getIntExtra("search_from", 2);
		 if (search_from == 1) {
			 sectionName = "Articles";
		 } else if (search_from == 2) {
			 sectionName = "Magazines";
		 } else if (search_from == 3) {
			 sectionName = "News";
		 }

		 // The language code of the current locale, such as "en", is sent to the trending
		 // endpoints.
		 language_id = getResources().getConfiguration().locale.getLanguage();

		 // Offline, no trending load runs: the wheel fades out and the no-internet text shows
		 // instead.
		 if (CommonUtils.isMobileOrWifiConnected(this)) {

			 loadSectionsForType(search_from);

		 } else {
			fadeOutProgress();
			noresultText.setVisibility(View.VISIBLE);
			 noresultText
					 .setText(getResources().getString(R.string.no_internet));
		 }

		setupListeners();
	}

	// News suggestions for the typed keyword
	class load extends AsyncTask<String, Void, TrendingKeysModel> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		/**
		 * Params are store, then keyword. A failed call is swallowed and leaves the empty model,
		 * which shows as an empty news section. A call that returns no body returns null, which
		 * onPostExecute replaces with an empty model.
		 */
		@Override
		protected TrendingKeysModel doInBackground(String... params) {
			TrendingKeysModel model = new TrendingKeysModel();
			ApiServices api = ApiClientFactory.createDevApi();
			try {
				model = (TrendingKeysModel) api.getsuggest(params[0], params[1]).execute().body();
			} catch (Exception e) {
			}
			return model;
		}

		@Override
		protected void onPostExecute(TrendingKeysModel model) {
			// Clearing sugModel's list also empties articleModel, since both hold the last result;
			// both then take the new model. After the news section is added, an article search
			// goes on to magazines and a news search goes on to articles. A magazine search ends
			// here, because news is its last section.
			super.onPostExecute(model);
			noresultText.setVisibility(View.GONE);
			sugModel.getSuggestions().clear();
			if (model == null)
				model = new TrendingKeysModel();
			sugModel = model;
			articleModel = model;

			addSuggestionSection(sugModel,
					getResources().getString(R.string.news), "Suggestion",
					"News");
			if (search_from == ARTICLES_SEARCH) {
				loadMagazineSuggestions(new String[]{keyWord + "", ageRating});
			} else if (search_from == NEWS_SEARCH) {
				loadArticleSuggestions(new String[]{store, keyWord + ""});
			}
			fadeOutProgress();
		}
	}

	// Magazine suggestions filtered locally from the stored magazine list
	class magzsuggest extends AsyncTask<String, Void, ArrayList> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		@Override
		protected ArrayList doInBackground(String... params) {
			// Params are keyword, then ageRating. Any exception is printed, and whatever matched
			// before it is returned.
			ArrayList mlist = new ArrayList();
			try {
				// The database is read only when the list is null or empty, so later keystrokes
				// reuse the same list.
				if (magazineList == null)
					magazineList = new ArrayList();
				if (magazineList.size() == 0)
					magazineList = mDbAdapter.getMagazinesByAgeRating(params[1]);

				String input = params[0].toString();
				
				
				// The keyword loses the same marks that normalize strips from titles, so both
				// sides compare alike; for example "Men's Health" becomes "mens health". A keyword
				// made only of these marks becomes empty, which every title contains, so every
				// magazine matches.
				input = input.replace("'", "");
				input = input.replace("!", "");
				input = input.replace("~", "");
				input = input.replace("`", "");
				input = input.replace("@", "");
				input = input.replace("&", "");
				input = input.replace("#", "");
				input = input.replace("$", "");
				input = input.replace("%", "");
				input = input.replace("^", "");
				input = input.replace("*", "");
				input = input.replace("-", "");
				input = input.replace("+", "");
				input = input.replace(",", "");
				input = input.replace("(", "");
				input = input.replace(")", "");
				input = input.replace(";", "");
				input = input.replace(":", "");
				input = input.replace("=", "");
				input = input.replace("{", "");
				input = input.replace("}", "");
				input = input.replace("[", "");
				input = input.replace("]", "");
				input = input.replace(".", "");
				input = input.replace("<", "");
				input = input.replace(">", "");
				input = input.replace("?", "");
				input = input.replace("\\", "");
				input = input.replace("/", "");
				input = input.replace("\"", "");
				input = input.toLowerCase();
				

				// Each normalized getMg title is tested for containing the keyword. mlist.contains
				// keeps a magazine equal to an earlier match from being added twice.
				for (Magazines mdb : (ArrayList<Magazines>) magazineList) {
					
					String mag_Name = normalize(mdb.getMg());
					
							
					if (mag_Name.contains(input) && !mlist.contains(mdb)) {
						mlist.add(mdb);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return mlist;
		}

		// Strips punctuation and lower-cases the text for matching
		String normalize(String input)
		{
			   // Each listed mark is removed in turn, then the rest is lower-cased in the default
			   // locale. A null title throws here, and the catch in doInBackground ends the scan
			   // with the matches found so far.
			   input = input.replace("'", "");
				input = input.replace("!", "");
				input = input.replace("~", "");
				input = input.replace("`", "");
				input = input.replace("@", "");
				input = input.replace("&", "");
				input = input.replace("#", "");
				input = input.replace("$", "");
				input = input.replace("%", "");
				input = input.replace("^", "");
				input = input.replace("*", "");
				input = input.replace("-", "");
				input = input.replace("+", "");
				input = input.replace(",", "");
				input = input.replace("(", "");
				input = input.replace(")", "");
				input = input.replace(";", "");
				input = input.replace(":", "");
				input = input.replace("=", "");
				input = input.replace("{", "");
				input = input.replace("}", "");
				input = input.replace("[", "");
				input = input.replace("]", "");
				input = input.replace(".", "");
				input = input.replace("<", "");
				input = input.replace(">", "");
				input = input.replace("?", "");
				input = input.replace("\\", "");
				input = input.replace("/", "");
				input = input.replace("\"", "");
				input = input.toLowerCase();
			   
			   return input;
			
		}
		
		@Override
		protected void onPostExecute(ArrayList model) {
			// smagModel and smagFilterModel receive the same list. Only a magazine search
			// continues, to articles; for article and news searches, magazines are the last
			// section.
			super.onPostExecute(model);
			noresultText.setVisibility(View.GONE);
			smagModel.getSuggestions().clear();
			smagModel.setSuggestions(model);
			smagFilterModel.setSuggestions(model);

			addMagazineSection(smagModel,
					getResources().getString(R.string.magazine));

			if(search_from==MAGAZINE_SEARCH){
				loadArticleSuggestions(new String[]{store, keyWord + ""});
			}
			fadeOutProgress();
		}

	}

	// Article suggestions for the typed keyword
	class load1 extends AsyncTask<String, Void, TrendingKeysModel> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		@Override
		protected TrendingKeysModel doInBackground(String... params) {
			// Params are store, then keyword. A failure is printed and leaves the empty model,
			// which shows as an empty article section.
			TrendingKeysModel model = new TrendingKeysModel();
			ApiServices api = ApiClientFactory.createDevApi();
			try {
				model = (TrendingKeysModel) api.getArticleSuggest(params[0], params[1]).execute().body();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return model;
		}

		@Override
		protected void onPostExecute(TrendingKeysModel model) {
			// sugModel and articleModel are replaced the same way as in the news task. The section
			// gets an empty contentType, so a tap on these tags matches none of the type checks
			// and leaves searchTypeCode as it was.
			super.onPostExecute(model);

			noresultText.setVisibility(View.GONE);
			sugModel.getSuggestions().clear();
			if (model == null)
				model = new TrendingKeysModel();
			sugModel = model;
			articleModel = model;

			addSuggestionSection(sugModel,
					getResources().getString(R.string.articles), "Suggestion",
					"");

			// An article search goes next to news, or straight to magazines when the store has no
			// news. A news search goes to magazines and a magazine search goes to news. Each of
			// these is the second of three sections.
			if (search_from == ARTICLES_SEARCH) {
				if (isNewsCountry) {
					loadNewsSuggestions(new String[]{store, keyWord + ""});
				} else {
					// no news section in this store, so it counts as an empty one
					sectionCounter += 1;
					loadMagazineSuggestions(new String[]{keyWord + "", ageRating});
				}
			} else if (search_from == NEWS_SEARCH) {
				loadMagazineSuggestions(new String[]{keyWord + "", ageRating});
			} else if (search_from == MAGAZINE_SEARCH) {
				loadNewsSuggestions(new String[]{store, keyWord + ""});
			}
			fadeOutProgress();
		}
	}

	// Trending sections when news is not offered: news, articles, magazines
	class TrendingLoadNews extends AsyncTask<String, Void, List<TrendingSearchModel>> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		@Override
		protected List<TrendingSearchModel> doInBackground(String... params) {
			// Params are store and language code. Any failure returns null, which onPostExecute
			// treats as no trending data: it adds no section and only fades out the wheel.
			ApiServices api = ApiClientFactory.createDevApi();
			List<TrendingSearchModel> list;
			try {
				list = (List<TrendingSearchModel>) api.getTrendingSearchNoNewsModel(params[0], params[1]).execute().body();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TrendingSearchModel> model) {
			super.onPostExecute(model);
				// Response position 0 holds trending magazines, 1 articles and 2 news. Sections
				// appear in the order they are added, so the order of these calls is the on-screen
				// order.
				if (model != null) {

					addTrendingSection(model.get(2).getTrending_News(), getResources().getString(R.string.news),
							"Trending", "Article");

					addTrendingSection(model.get(1).getTrending_articles(), getResources().getString(R.string.articles),
							"Trending", "Article");

					addTrendingSection(model.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine),
							"Trending", "Magazines");

					fadeOutProgress();
			}
			fadeOutProgress();
		}
	}
	
	// Trending sections when news is not offered: magazines, articles, news
	class TrendingLoad extends AsyncTask<String, Void, List<TrendingSearchModel>> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		@Override
		protected List<TrendingSearchModel> doInBackground(String... params) {
			// Same two-argument endpoint as TrendingLoadNews; only the order of the sections
			// differs.
			ApiServices api = ApiClientFactory.createDevApi();
			List<TrendingSearchModel> list;
			try {
				list = (List<TrendingSearchModel>) api.getTrendingSearchNoNewsModel(params[0], params[1]).execute().body();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TrendingSearchModel> model) {
			super.onPostExecute(model);
				if (model != null) {

					addTrendingSection(model.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine),
							"Trending", "Magazines");

					addTrendingSection(model.get(1).getTrending_articles(), getResources().getString(R.string.articles),
							"Trending", "Article");

					addTrendingSection(model.get(2).getTrending_News(), getResources().getString(R.string.news),
							"Trending", "Article");

					fadeOutProgress();
			}
			fadeOutProgress();
		}

	}
	
	// Trending sections with news: magazines, articles, news
	class TrendingLoadMagazineFIrst extends AsyncTask<String, Void, List<TrendingSearchModel>> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		@Override
		protected List<TrendingSearchModel> doInBackground(String... params) {
			// Params are store, language code and the selected app language, sent to the endpoint
			// that includes news.
			ApiServices api = ApiClientFactory.createDevApi();
			List<TrendingSearchModel> list;
			try {
				list = (List<TrendingSearchModel>) api.getTrendingSearchModel(params[0], params[1], params[2]).execute().body();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TrendingSearchModel> model) {
			super.onPostExecute(model);
				if (model != null) {

					addTrendingSection(model.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine),
							"Trending", "Magazines");

					addTrendingSection(model.get(1).getTrending_articles(), getResources().getString(R.string.articles),
							"Trending", "Article");

					addTrendingSection(model.get(2).getTrending_News(), getResources().getString(R.string.news),
							"Trending", "News");

					fadeOutProgress();
			}
			fadeOutProgress();
		}

	}
	
	// Trending sections with news: news, articles, magazines
	class TrendingLoadNewsFirst extends AsyncTask<String, Void, List<TrendingSearchModel>> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		@Override
		protected List<TrendingSearchModel> doInBackground(String... params) {
			// Same request as TrendingLoadMagazineFIrst; here news comes first on screen.
			ApiServices api = ApiClientFactory.createDevApi();
			List<TrendingSearchModel> list;
			try {
				list = (List<TrendingSearchModel>) api.getTrendingSearchModel(params[0], params[1], params[2]).execute().body();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TrendingSearchModel> model) {
			super.onPostExecute(model);
				if (model != null) {

					addTrendingSection(model.get(2).getTrending_News(), getResources().getString(R.string.news),
							"Trending", "News");

					addTrendingSection(model.get(1).getTrending_articles(), getResources().getString(R.string.articles),
							"Trending", "Article");

					addTrendingSection(model.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine),
							"Trending", "Magazines");

					fadeOutProgress();
			}
			fadeOutProgress();
		}

	}
	
	// Trending sections with news: articles, news, magazines
	class TrendingLoadArticleFirst extends AsyncTask<String, Void, List<TrendingSearchModel>> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		@Override
		protected List<TrendingSearchModel> doInBackground(String... params) {
			// Same request as the other news loaders; here articles come first.
			ApiServices api = ApiClientFactory.createDevApi();
			List<TrendingSearchModel> list;
			try {
				list = (List<TrendingSearchModel>) api.getTrendingSearchModel(params[0], params[1], params[2]).execute().body();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TrendingSearchModel> model) {
			super.onPostExecute(model);
				if (model != null) {
					
					addTrendingSection(model.get(1).getTrending_articles(), getResources().getString(R.string.articles),
							"Trending", "Article");

					addTrendingSection(model.get(2).getTrending_News(), getResources().getString(R.string.news),
							"Trending", "News");
					
					addTrendingSection(model.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine),
							"Trending", "Magazines");

					fadeOutProgress();
			}
			fadeOutProgress();
		}

	}
	
	// Trending sections when news is not offered: articles, news, magazines
	class TrendingLoadArticle extends AsyncTask<String, Void, List<TrendingSearchModel>> {

		@Override
		protected void onPreExecute() {
			fadeInProgress();
		}

		@Override
		protected List<TrendingSearchModel> doInBackground(String... params) {
			// Two-argument request, as in the other loaders for stores without news.
			ApiServices api = ApiClientFactory.createDevApi();
			List<TrendingSearchModel> list;
			try {
				list = (List<TrendingSearchModel>) api.getTrendingSearchNoNewsModel(params[0], params[1]).execute().body();
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TrendingSearchModel> model) {
			super.onPostExecute(model);
				if (model != null) {
					
					addTrendingSection(model.get(1).getTrending_articles(), getResources().getString(R.string.articles),
							"Trending", "Article");
					
					addTrendingSection(model.get(2).getTrending_News(), getResources().getString(R.string.news),
							"Trending", "News");
					
					addTrendingSection(model.get(0).getTrending_Magazines(), getResources().getString(R.string.magazine),
							"Trending", "Magazines");

					fadeOutProgress();
			}
			fadeOutProgress();
		}

	}

	/**
	 * Suggestion tasks run on the thread pool, so a new task can start while an older one still
	 * runs. The news and article tasks take {store, keyword}, and the magazine task takes
	 * {keyword, ageRating}.
	 */
	private void loadNewsSuggestions(String[] params) {
		newsSuggestTask = new load().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	private synchronized void loadArticleSuggestions(String[] params) {
		articleSuggestTask = new load1().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	private void loadMagazineSuggestions(String[] params) {
		magazineSuggestTask = new magzsuggest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * A store with news uses the three-argument loader, which also sends the selected app
	 * language; otherwise the two-argument loader runs.
	 */
	private void loadNewsTrending() {
		if (isNewsCountry) {
			new TrendingLoadNewsFirst().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					store, language_id, lang);
		} else {
			new TrendingLoadNews().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					store, language_id);
		}
	}

	private void loadArticleTrending() {
		if (isNewsCountry) {
			new TrendingLoadArticleFirst().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					store, language_id, lang);
		} else {
			new TrendingLoadArticle().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					store, language_id);
		}
	}

	private void loadMagazineTrending() {
		if (isNewsCountry) {
			new TrendingLoadMagazineFIrst().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					store, language_id, lang);
		} else {
			new TrendingLoad().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					store, language_id);
		}
	}

	/**
	 * Starts a typing chain with the task for the screen's own type, so that section comes first.
	 * Each later section is started by the previous task's onPostExecute.
	 */
	private synchronized void runSearchForType(String keyword) {
		switch (search_from) {
			case 1:
				loadArticleSuggestions(new String[]{store, keyword + ""});
				break;
			case 2:
				loadMagazineSuggestions(new String[]{keyword + "", ageRating});
				break;
			case 3:
				loadNewsSuggestions(new String[]{store, keyword + ""});
				break;
		}
	}

	/**
	 * All sections are removed before loading, so repeated calls, such as after the text is
	 * emptied, don't stack duplicate sections.
	 */
	private void loadSectionsForType(int searchFrom) {
		pdfLinear.removeAllViews();
		switch (searchFrom) {
			case ARTICLES_SEARCH:
				loadArticleTrending();
				break;
			case MAGAZINE_SEARCH:
				loadMagazineTrending();
				break;
			case NEWS_SEARCH:
				loadNewsTrending();
				break;
		}
	}

	/**
	 * The keyboard is closed for the window that holds the given view.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// Checks whether the store is in the news countries list, cached in preferences
	private void checkNewsCountry(String storeId) {
		// A failure to read or parse the cached list is printed and leaves isNewsCountry
		// unchanged.
		try {
			PrefsManager pm = PrefsManager.getInstance(SearchActivity.this);
			String newsCountries = pm.getStringOrEmpty("getnewscountries");

			// The first "stores" entry is an object keyed by store id. A key that doesn't match
			// sets the flag false; a match sets it true and stops. For keys "1" then "4" with
			// storeId "4", the flag goes false, then true. An object with no keys leaves the flag
			// as it was.
			if (!newsCountries.isEmpty()) {

				JSONObject response = new JSONObject(newsCountries);
				JSONObject stores = response.getJSONArray("stores").getJSONObject(0);
				Iterator keys = stores.keys();

				while(keys.hasNext()){

					if(storeId.equals(keys.next().toString())){
						isNewsCountry = true;
						break;
					}else {
						isNewsCountry = false;
					}
				}

			}else {
				// With nothing cached, the list is fetched on a worker thread, and isNewsCountry
				// is written from that thread once the response is parsed.
				new AsyncTask<String, Void, Void>(){

					@Override
					protected Void doInBackground(String... params) {
						HttpURLConnection con = null;
						Reader reader = null;
						try {
							String response;
							con = (HttpURLConnection) new URL(
									"http://api.publisher.example/webservices/getCountries.php").openConnection();
							// Read and connect timeouts are 10 and 15 seconds. A network failure
							// is printed and leaves both the flag and the cache unchanged.
							con.setReadTimeout(10*1000);
							con.setConnectTimeout(15*1000);
							con.setRequestMethod("GET");
							con.setDoInput(true);

							con.connect();

							reader = new InputStreamReader(
									con.getInputStream(), "UTF-8");
							char[] buffer = new char[500];
							// The body is read in chunks of up to 500 chars until it ends. The trimmed text is cached
							// before it is parsed, so the cached branch on a later open parses
							// exactly what was stored here.
							StringBuilder sb = new StringBuilder();
							int count;
							while ((count = reader.read(buffer)) != -1) {
								sb.append(buffer, 0, count);
							}
							response = sb.toString().trim();

							PrefsManager pm = PrefsManager.getInstance(SearchActivity.this);
							pm.putString("getnewscountries",response);

							JSONObject responseNews = new JSONObject(response);
							JSONObject stores = responseNews.getJSONArray("stores").getJSONObject(0);
							Iterator keys = stores.keys();

							while(keys.hasNext()) {
								if(params[0].equals(keys.next().toString())){
									isNewsCountry = true;
									break;
								}else{
									isNewsCountry = false;
								}
							}

						}catch (Exception e){
							e.printStackTrace();
						}finally {
							// The reader is closed and the connection released whether or not the
							// request succeeded.
							try {
								if (reader != null)
									reader.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (con != null)
								con.disconnect();
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void setupListeners() {
		// A tapped trending row opens the detail search with the row's text as the key. CLEAR_TOP
		// closes any screens above an existing detail screen in the task instead of stacking
		// another one.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String magName = "";
				
				magName = "" + list.getAdapter().getItem(arg2).toString();
				AppLog.verboseLog("Search Act", "@@@@ by keyword =" + magName);
				Intent intent = new Intent(SearchActivity.this, DetailedSearchActivity.class);
				intent.putExtra("key", magName);
				intent.putExtra("search_from", search_from);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		sugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				String magName = "";
				// Uses the same order as SuggestionAdapter: word suggestions when present,
				// otherwise magazine titles from getMg. This way the tapped position indexes the
				// list that is on screen.
				if (sugModel != null && sugModel.getSuggestions().size() > 0) {

					magName = ((String) sugModel.getSuggestions().get(arg2)).toString();
				} else if (smagModel != null
						&& smagModel.getSuggestions().size() > 0) {

					magName = ((Magazines) smagModel.getSuggestions().get(arg2)).getMg();
				}
				Intent intent = new Intent(SearchActivity.this,
						DetailedSearchActivity.class);
				intent.putExtra("key", magName);
				intent.putExtra("search_from", search_from);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		closebtn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
				
			}
		});

		// Touching the scroll area hides the keyboard. Returning false leaves the touch to the
		// ScrollView, so it still scrolls.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(searchView);
				return false;
			}
		});
	}
	
	private void trackSearchEvent() {
        // Calendar.MONTH counts from 0, hence the +1: on the fifth of March the event carries date
        // 5 and month 3. The timestamp is in whole seconds since the epoch.
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int date=calendar.get(Calendar.DATE);
        int month=calendar.get(Calendar.MONTH)+1;
        int year=calendar.get(Calendar.YEAR);

        eventTracker.logSearchEvent(currentQuery,searchTypeCode,filterQuery,storeIdParam,userIDParam,countryParam,"Android",System.currentTimeMillis()/1000+"",date+"",month+"",year+"","0");
    }

	private void fadeInProgress() {
		// The wheel becomes VISIBLE only when the fade-in ends, after the short animation time.
		// The fade-out uses the long time and sets the wheel GONE when it ends.
		progressWheel.animate().alpha(1).setDuration(
				getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				progressWheel.setVisibility(View.VISIBLE);
			}
		});
	}

	private void fadeOutProgress(){
		progressWheel.animate().alpha(0).setDuration(
				getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				progressWheel.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		// The database is opened when its readable handle is closed. The same helper later
		// supplies the magazine list and magazine names.
		mDbAdapter = new DatabaseHelper(this);
		if (!mDbAdapter.getReadableDatabase().isOpen()) {
			mDbAdapter.open();
		}
		user = mDbAdapter.getUserDetails();

		// Without a stored user, requests use fixed fallback store, country and age rating values.
		if (user != null) {
			store = user.getStoreID();
			country = user.getCountry_Code();
			ageRating = user.getAgeRating();
		} else {
			store = "1";
			country = "IN";
			ageRating = "8";
		}

		lang = PrefsManager.getInstance(this).getStringWithDefault("lang_selected","en");
		
		String Generate_android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		android_d = Generate_android_id;
		eventTracker = new EventTracker(SearchActivity.this);

		// Unlike store, the tracking fallbacks also apply when the user's field is empty, and a
		// user id of "0" counts as missing.
		if(user != null && user.getStoreID() != null && !user.getStoreID().isEmpty()){

			storeIdParam = user.getStoreID();

		}else {
			storeIdParam = "4";
		}

		if(user != null && user.getUserID() != null && !user.getUserID().isEmpty() && !user.getUserID().equals("0")){

			userIDParam = user.getUserID();

		}else {

			userIDParam = "0";
		}

		if(user != null && user.getCountry_Code() != null && !user.getCountry_Code().isEmpty()){

			countryParam = user.getCountry_Code();

		}else {
			countryParam = "US";
		}

		tittle = findViewById(R.id.titleHeader);
		noresultText = findViewById(R.id.noResultFound);
		progressWheel = findViewById(R.id.progress_wheel);
		searchView = findViewById(R.id.search_view);
		// The search view is always expanded and has no submit button; the keyboard's search
		// action still calls onQueryTextSubmit.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		searchView.setQueryHint(getResources().getString(R.string.search_hint));

		mScrollView =  findViewById(R.id.mScrollViewSearch);
		LInflater = LayoutInflater.from(this);
		pdfLinear = findViewById(R.id.mSearchLinear);
		topicView = findViewById(R.id.mSearchLinearNoResultFound);
		closebtn_search = findViewById(R.id.closebtn_search);
		mImageViewClose = findViewById(R.id.ImgSearchClose);
		mImageViewClose.setImageResource(R.drawable.cls);
		mImageViewClose.setColorFilter(Color.WHITE);

		// The inner text field of the AppCompat SearchView is found by its library id and styled
		// directly.
		EditText et = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
		et.setTextColor(Color.parseColor("#888888"));
		et.setHintTextColor(Color.parseColor("#888888"));

		et.setCursorVisible(true);
		// Grey cursor through the hidden TextView field
		try {
			// If the field is missing or can't be set, the exception is ignored and the default
			// cursor stays.
			Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(et, R.drawable.grey_cursor);
		} catch (Exception e) {
		}

		// Text size is 13 on portrait-locked screens and 14 otherwise, matching the check in
		// onCreate.
		if(!getResources().getString(R.string.screen_type).equals("1")){
			et.setTextSize(14);
		}
		else
		{
			et.setTextSize(13);
		}

		ImageView cross = (ImageView) searchView
				.findViewById(androidx.appcompat.R.id.search_close_btn);
		cross.setImageResource(R.drawable.ic_close_grey);
		
		ImageView star = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
		star.setColorFilter(Color.GRAY);
		ImageView commit = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_go_btn);
		commit.setColorFilter(Color.GRAY);
		
		list = findViewById(R.id.trendListView);
		sugList = findViewById(R.id.suggestListView);
		list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		sugList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// TrendAdapter reads the trendmodel field and SuggestionAdapter reads sugModel and
		// smagModel. Reassigning those fields changes what the lists show the next time they
		// redraw.
		adapter = new TrendAdapter(this, trendmodel);
		list.setTextFilterEnabled(true);
		list.setAdapter(adapter);

		adapterSuggestion = new SuggestionAdapter(this);
		sugList.setTextFilterEnabled(true);
		sugList.setAdapter(adapterSuggestion);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts like back, so the same cleanup and result code apply.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// An empty query returns false, leaving the SearchView to its default handling.
		if (TextUtils.isEmpty(query))
			return false;

		// filterQuery becomes "0" when the trimmed query equals, ignoring case, an entry of
		// articleModel or the getMn of a magazine in smagFilterModel. Otherwise it becomes the
		// query itself. With suggestions ["cricket", "crime"], "Cricket" gives "0" and "cri" gives
		// "cri". When both lists are empty it also becomes the query.
		currentQuery = query.trim();
		filterQuery = currentQuery;
		if (articleModel.getSuggestions().size() > 0) {
			for (int i = 0; i < articleModel.getSuggestions()
					.size(); i++) {
				if (currentQuery.equalsIgnoreCase((String) articleModel
						.getSuggestions().get(i))) {
					filterQuery = "0";
					break;
				} else
					filterQuery = currentQuery;
			}
		}

		if (!filterQuery.equals("0")) {
			if (smagFilterModel.getSuggestions().size() > 0) {
				for (int i = 0; i < smagFilterModel
						.getSuggestions().size(); i++) {
					if (currentQuery
							.equalsIgnoreCase(((Magazines) smagFilterModel
									.getSuggestions().get(i))
									.getMn())) {
						filterQuery = "0";
						break;
					} else
						filterQuery = currentQuery;
				}
			}
		}
		// Code "0" marks a typed search. Tag taps log "2", "3" or "4" according to content type.
		searchTypeCode = "0";
		trackSearchEvent();
		Intent intent = new Intent(SearchActivity.this,
				DetailedSearchActivity.class);
		// The trimmed query is the key, and the detail screen receives this screen's search_from.
		intent.putExtra("key", currentQuery);
		intent.putExtra("search_from", search_from);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Running suggestion tasks are cancelled first, so results for older text don't add
		// sections for text no longer shown.
		String searchText = newText.trim();

		if (articleSuggestTask != null)
			articleSuggestTask.cancel(true);
		if (newsSuggestTask != null)
			newsSuggestTask.cancel(true);
		if (magazineSuggestTask != null)
			magazineSuggestTask.cancel(true);
		// Emptied text clears all suggestion lists, reloads the trending sections and puts
		// filterQuery back to "0".
		if (TextUtils.isEmpty(searchText)) {
			sugList.clearTextFilter();
			sugModel.getSuggestions().clear();
			smagModel.getSuggestions().clear();
			articleModel.getSuggestions().clear();
			smagFilterModel.getSuggestions().clear();
			loadSectionsForType(search_from);
			pdfLinear.setVisibility(View.VISIBLE);
			topicView.setVisibility(View.GONE);
			filterQuery = "0";

		} else {
			// Non-empty text removes all sections and resets sectionCounter before the new chain,
			// so the no-result check counts only this chain's empty sections.
			pdfLinear.removeAllViews();
			articleModel.getSuggestions().clear();
			smagFilterModel.getSuggestions().clear();
			sectionCounter = 0;
			pdfLinear.setVisibility(View.VISIBLE);
			topicView.setVisibility(View.GONE);
			keyWord = searchText.toString();

			if (articleModel.getSuggestions().size() > 0) {
				for (int i = 0; i < articleModel.getSuggestions()
						.size(); i++) {
					if (keyWord.equalsIgnoreCase((String) articleModel
							.getSuggestions().get(i))) {
						filterQuery = "0";
						break;
					} else
						filterQuery = keyWord;
				}
			}


			if (!filterQuery.equals("0")) {
				if (smagFilterModel.getSuggestions().size() > 0) {
					for (int i = 0; i < smagFilterModel
							.getSuggestions().size(); i++) {
						if (keyWord
								.equalsIgnoreCase(((Magazines) smagFilterModel
										.getSuggestions().get(i))
										.getMn())) {
							filterQuery = "0";
							break;
						} else
							filterQuery = keyWord;
					}
				}
			}

			// The suggestion lists are emptied before the chain starts, so the suggestion adapter
			// has nothing to show until new results arrive.
			sugModel.getSuggestions().clear();
			smagModel.getSuggestions().clear();
			
			if (CommonUtils.isMobileOrWifiConnected(SearchActivity.this)) {
				// Lower-casing with Locale.ENGLISH keeps the keyword independent of the device
				// language.
				runSearchForType(keyWord.toLowerCase(Locale.ENGLISH));
			} else {
				// Offline, no chain starts, so the sections cleared above stay empty and only the
				// no-internet text shows.
				noresultText.setVisibility(View.VISIBLE);
				noresultText.setText(getResources().getString(
						R.string.no_internet));
			}
		}
		return true;
	}

	/**
	 * Inflates a titled tag section with one button per trending entry, up to ten. Magazine
	 * entries are ids: the button shows the database name and opens IssueActivity with the id.
	 * Other entries show as text and open the detail search. An empty list returns before the view
	 * is added, so no title shows. Unlike suggestion sections, it adds nothing to sectionCounter.
	 */
	private void addTrendingSection(TrendingKeysModel trendingModel, String sectionName,
			String dataType, final String contentType) {
		final List trending = trendingModel.getTrending();

		View view = null;
		view = LInflater.inflate(R.layout.search_flow_layout, null);
		TextView titlename = (TextView) view.findViewById(R.id.titleName1);
		titlename.setText(sectionName);
		
		FlowLayout tagFlowLayout = (FlowLayout) view
				.findViewById(R.id.searchFlowLayout);
		
		if (dataType.equalsIgnoreCase("Trending")) {
			if(trending.size()==0){
				tagFlowLayout.setVisibility(View.GONE);
				return;
			}
			tagFlowLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < trending.size(); i++) {
				Button dynamicbutton = new Button(SearchActivity.this);
				dynamicbutton.setBackgroundResource(R.drawable.search_border);
				
				if(!contentType.equalsIgnoreCase("Magazines"))
					dynamicbutton.setText((CharSequence) trending.get(i));
				else
				{
					// The label is looked up from the magazine id, while the click handler below
					// still sends the id itself.
					dynamicbutton.setText(mDbAdapter.getMagazineName((String) trending.get(i)));
				}
				dynamicbutton.setMaxLines(1);
				dynamicbutton.setTextSize(14);
				dynamicbutton.setTextColor(Color.WHITE);

				// The index is copied to a final local so the click handler reads the entry behind
				// this button.
				final int j = i;
				dynamicbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
								currentQuery = dynamicbutton.getText().toString();
								if (contentType.equalsIgnoreCase("Magazines")) {
									searchTypeCode = "2";
								} else if (contentType.equalsIgnoreCase("Article")) {
									searchTypeCode = "3";
								} else if (contentType.equalsIgnoreCase("News")) {
									searchTypeCode = "4";
								}
								trackSearchEvent();

								Intent intent;
								if (!contentType.equalsIgnoreCase("Magazines")) {
									intent = new Intent(
											SearchActivity.this,
											DetailedSearchActivity.class);
									intent.putExtra("key", ""
											+ dynamicbutton.getText());
									intent.putExtra("search_from", search_from);
								} else {
									intent = new Intent(
											SearchActivity.this,
											IssueActivity.class);
									intent.putExtra("magazine_id", ""
											+ (String) trending.get(j));
								}
								startActivity(intent);

					}
				});

				// Horizontal padding is 10 dp. The vertical padding of 5 and the margins of 12 are
				// raw pixels, and the button height is fixed at 30 dp.
				int padding = (int) CommonUtils.dpToPx(10, SearchActivity.this);
				dynamicbutton.setGravity(Gravity.CENTER);
				dynamicbutton.setPadding(padding, 5, padding, 5);

				ViewGroup.MarginLayoutParams param = new FlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, (int) CommonUtils.dpToPx(
								30, SearchActivity.this));

				param.rightMargin = 12;
				param.bottomMargin = 12;
				param.topMargin = 12;
				param.leftMargin = 12;
				dynamicbutton.setLayoutParams(param);

				tagFlowLayout.addView(dynamicbutton);
				// at most ten buttons per section
				if (i == 9) {
					break;
				}
			}
		}

		pdfLinear.addView(view);
	}
	
	/**
	 * Builds the magazine suggestion section from Magazines objects. Each label is the database
	 * name for getMid, and a tap opens IssueActivity with that id. An empty result hides the tag
	 * area, adds one to sectionCounter and returns without adding the view.
	 */
	private void addMagazineSection(TrendingKeysMagzModel trending, String sectionName) {
		
		View view = null;
		view = LInflater.inflate(R.layout.search_flow_layout, null);
		TextView titlename = (TextView) view.findViewById(R.id.titleName1);
		titlename.setText(sectionName);
		FlowLayout tagFlowLayout = (FlowLayout) view
				.findViewById(R.id.searchFlowLayout);
		if(trending.getSuggestions().size()==0) {
			tagFlowLayout.setVisibility(View.GONE);
			sectionCounter += 1;
			// every section came back empty
			if(sectionCounter==3) {
				pdfLinear.setVisibility(View.GONE);
				topicView.setVisibility(View.VISIBLE);
			}
			return;
		}
		tagFlowLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < trending.getSuggestions().size(); i++) {
			Button dynamicbutton = new Button(SearchActivity.this);
			dynamicbutton.setBackgroundResource(R.drawable.search_border);
			
			dynamicbutton.setText(mDbAdapter.getMagazineName(((Magazines) trending.getSuggestions().get(i)).getMid()));
			dynamicbutton.setMaxLines(1);
			dynamicbutton.setTextSize(14);
			dynamicbutton.setTextColor(Color.WHITE);
			final int j = i;
			
			dynamicbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
							currentQuery = dynamicbutton.getText().toString();
							searchTypeCode = "2";
							trackSearchEvent();

							Intent intent = new Intent(SearchActivity.this,
									IssueActivity.class);
							intent.putExtra("magazine_id", ""
									+ ((Magazines) trending.getSuggestions().get(
											j)).getMid());
							startActivity(intent);

				}
			});

			int padding = (int) CommonUtils.dpToPx(10, SearchActivity.this);
			dynamicbutton.setGravity(Gravity.CENTER);
			dynamicbutton.setPadding(padding, 5, padding, 5);

			ViewGroup.MarginLayoutParams param = new FlowLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) CommonUtils.dpToPx(30, SearchActivity.this));

			param.rightMargin = 12;
			param.bottomMargin = 12;
			param.topMargin = 12;
			param.leftMargin = 12;
			dynamicbutton.setLayoutParams(param);

			tagFlowLayout.addView(dynamicbutton);
			if (i == 9) {
				break;
			}
		}

		pdfLinear.addView(view);
	}

	/**
	 * Builds a word suggestion section, up to ten buttons. A tap opens the detail search with the
	 * button text. contentType only sets the tracked searchTypeCode: "Magazines" gives "2",
	 * "Article" gives "3" and "News" gives "4".
	 */
	private void addSuggestionSection(TrendingKeysModel trending,
			String sectionName, String dataType, final String contentType) {

		View view = null;
		view = LInflater.inflate(R.layout.search_flow_layout, null);
		TextView titlename = (TextView) view.findViewById(R.id.titleName1);
		titlename.setText(sectionName);
		
		FlowLayout tagFlowLayout = (FlowLayout) view
				.findViewById(R.id.searchFlowLayout);
		
		if (dataType.equalsIgnoreCase("Trending")) {
			if(trending.getTrending().size()==0){
				tagFlowLayout.setVisibility(View.GONE);
				return;
			}
			tagFlowLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < trending.getTrending().size(); i++) {
				Button dynamicbutton = new Button(SearchActivity.this);
				dynamicbutton.setBackgroundResource(R.drawable.search_border);
				if(!contentType.equalsIgnoreCase("Magazines"))
					dynamicbutton.setText((CharSequence) trending.getTrending().get(i));
				else
				{
					dynamicbutton.setText(mDbAdapter.getMagazineName((String) trending.getTrending().get(i)));
				}
				dynamicbutton.setMaxLines(1);
				dynamicbutton.setTextSize(14);
				dynamicbutton.setTextColor(Color.WHITE);
				
				dynamicbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
								currentQuery = dynamicbutton.getText().toString();
								if (contentType.equalsIgnoreCase("Magazines")) {
									searchTypeCode = "2";
								} else if (contentType.equalsIgnoreCase("Article")) {
									searchTypeCode = "3";
								} else if (contentType.equalsIgnoreCase("News")) {
									searchTypeCode = "4";
								}
								trackSearchEvent();

								Intent intent = new Intent(SearchActivity.this,
										DetailedSearchActivity.class);
								intent.putExtra("key", ""
										+ dynamicbutton.getText());
								intent.putExtra("search_from", search_from);
								startActivity(intent);

					}
				});

				int padding = (int) CommonUtils.dpToPx(10, SearchActivity.this);
				dynamicbutton.setGravity(Gravity.CENTER);
				dynamicbutton.setPadding(padding, 5, padding, 5);

				ViewGroup.MarginLayoutParams param = new FlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						(int) CommonUtils.dpToPx(30, SearchActivity.this));

				param.rightMargin = 12;
				param.bottomMargin = 12;
				param.topMargin = 12;
				param.leftMargin = 12;
				dynamicbutton.setLayoutParams(param);

				tagFlowLayout.addView(dynamicbutton);
				if (i == 9) {
					break;
				}
			}
		} else {
			// A null model or list also counts as empty. The section is not added, but the count
			// rises. For an article search in a store without news, load1 adds one count itself,
			// so two empty sections there are enough to reach 3.
			if(trending == null || trending.getSuggestions() == null || trending.getSuggestions().size()==0){
				tagFlowLayout.setVisibility(View.GONE);
				sectionCounter += 1;
				// every section came back empty
				if(sectionCounter==3) {
					pdfLinear.setVisibility(View.GONE);
					topicView.setVisibility(View.VISIBLE);
				}
				return;
			}
			tagFlowLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < trending.getSuggestions().size(); i++) {
				Button dynamicbutton = new Button(SearchActivity.this);
				dynamicbutton.setBackgroundResource(R.drawable.search_border);
				
				dynamicbutton.setText((CharSequence) trending.getSuggestions().get(i));
				
				dynamicbutton.setMaxLines(1);
				dynamicbutton.setTextSize(14);
				dynamicbutton.setTextColor(Color.WHITE);

				dynamicbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

								currentQuery = dynamicbutton.getText().toString();
								if (contentType.equalsIgnoreCase("Magazines")) {
									searchTypeCode = "2";
								} else if (contentType.equalsIgnoreCase("Article")) {
									searchTypeCode = "3";
								} else if (contentType.equalsIgnoreCase("News")) {
									searchTypeCode = "4";
								}
								trackSearchEvent();

								Intent intent;
									intent = new Intent(SearchActivity.this,
											DetailedSearchActivity.class);
									intent.putExtra("key", ""
											+ dynamicbutton.getText());
									intent.putExtra("search_from", search_from);

								startActivity(intent);
					}
				});

				int padding = (int) CommonUtils.dpToPx(10, SearchActivity.this);
				dynamicbutton.setGravity(Gravity.CENTER);
				dynamicbutton.setPadding(padding, 5, padding, 5);

				ViewGroup.MarginLayoutParams param = new FlowLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						(int) CommonUtils.dpToPx(30, SearchActivity.this));

				param.rightMargin = 12;
				param.bottomMargin = 12;
				param.topMargin = 12;
				param.leftMargin = 12;
				dynamicbutton.setLayoutParams(param);

				tagFlowLayout.addView(dynamicbutton);
				if (i == 9) {
					break;
				}
			}
		}
		
		pdfLinear.addView(view);
	}

	@Override
	public void onBackPressed() {
		// The cached magazine list is emptied before the screen closes.
		if(magazineList != null){
			magazineList.clear();
		}
		// Result code 111 is set only when the "login" preference is 1; otherwise no result is set
		// before finishing.
		if (PrefsManager.getInstance(SearchActivity.this).getInt("login") == 1) {
			Intent resultIntent = new Intent(  );
			setResult(111, resultIntent);
		}
		finish();
		super.onBackPressed();
	}

	public class SuggestionAdapter extends BaseAdapter {
		public Context context;

		public SuggestionAdapter(Context context) {
			this.context = context;
		}
		public class ViewHolder {
			AppCompatTextView label;
		}

		@Override
		public int getCount() {
			// Word suggestions take precedence. Magazine suggestions are counted only when the
			// word list is empty.
			if (sugModel != null && sugModel.getSuggestions().size() > 0) {
				return sugModel.getSuggestions().size();
			} else if (smagModel != null
					&& smagModel.getSuggestions().size() > 0) {
				return smagModel.getSuggestions().size();
			} else
				return 0;

		}

		@Override
		public Object getItem(int position) {

			// With both lists empty, this returns the Integer 0 rather than a suggestion.
			if (sugModel != null && sugModel.getSuggestions().size() > 0) {
				return sugModel.getSuggestions().get(position);
			} else if (smagModel != null
					&& smagModel.getSuggestions().size() > 0) {
				return smagModel.getSuggestions().get(position);
			} else
				return 0;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_content, parent, false);
				holder = new ViewHolder();
				holder.label = (AppCompatTextView) convertView.findViewById(R.id.txtSearch);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Same order as getCount: a word label if words exist, else the magazine's getMg
			// title.
			if (sugModel.getSuggestions().size() > 0)
				holder.label.setText(((String) sugModel.getSuggestions().get(position))
						.toString());
			else if (smagModel.getSuggestions().size() > 0)
				holder.label.setText(((Magazines) smagModel.getSuggestions().get(position))
						.getMg());

			return convertView;
		}

	}

	public class TrendAdapter extends BaseAdapter {
		public Context context;

		/**
		 * The model argument is not stored; every method reads the activity's trendmodel field.
		 */
		public TrendAdapter(Context context, TrendingKeysModel model) {
			this.context = context;
		}
		public class ViewHolder {
			AppCompatTextView label;
		}

		@Override
		public int getCount() {
			// A null trendmodel, or one with no entries, gives a count of 0.
			if (trendmodel != null && trendmodel.getTrending().size() > 0) {
				return trendmodel.getTrending().size();
			} else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return trendmodel.getTrending().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_content, parent, false);
				holder = new ViewHolder();
				holder.label = (AppCompatTextView) convertView.findViewById(R.id.txtSearch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each trending entry is cast to String for the row label.
			holder.label
					.setText(((String) trendmodel.getTrending().get(position)).toString());
			return convertView;
		}

	}
}
