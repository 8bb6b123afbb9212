/*
 * Shows the signed-in user's followed topics from the local database as a grid, or a login prompt
 * when the stored user has no UUID. onCreate opens the database and reads the arguments.
 * onCreateView binds the views, installs the adapter and scroll listener, then calls
 * loadFollowings, which reads user details on a background thread and picks the visible layout
 * back on the main thread. The inner adapter reads the shared followings field directly and uses
 * the header label's text as its edit-mode flag. Deleting a row calls the remote API first, then
 * unfollows locally and reloads the list, with a cross-fade between the grid and an overlay frame
 * while work is pending.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.Followings;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.search.SearchNewActivity;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import storage.DatabaseHelper;

public class MyCollectionsFragment extends Fragment {
	private  Context context;
	private  RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private TopicsAdapter adapter;
	/**
	 * Raw list holding Followings objects (the adapter casts each element). It is replaced, not
	 * mutated, on each reload, and the adapter always reads the current field.
	 */
	private ArrayList followings = new ArrayList();
	private DatabaseHelper dbHelper;
	/**
	 * Read from a resource string: "1" gives two columns and 15sp header text, "2" gives three
	 * columns, and any other value gives four columns; "2" and the rest use 17sp text.
	 */
	private String screenType;
	private LinearLayout mainLayout, editButtonLayout, loginLayout, addLayout, noFollowingLayout, followingLayout;
	private TextView editDoneText, liveFollowingText, liveTitleText;
	private Button loginButton;
	private View titleLayout, dividerView;
	private FrameLayout animateLayout;
	private UserDetails userDetails;
	/**
	 * Set only when the host is a HomeActivity; otherwise it stays null and the scroll callbacks
	 * do nothing.
	 */
	private GoldLoadCallback homeNavigator;
	private MProgress progressWheel;
	/**
	 * Defaults to "MyCollections" and is overwritten by the "commimgFrom" argument when present.
	 * It is compared case-insensitively with R.string.my_collection to pick the progress bar
	 * colour.
	 */
	private String sourceFrom = "MyCollections";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (getActivity() instanceof HomeActivity)
			homeNavigator = (GoldLoadCallback) getActivity();
		screenType = context.getResources().getString(R.string.screen_type);

		dbHelper = new DatabaseHelper(context);
		// Opens the helper only when its database is not already open, so a shared, already-open
		// connection is reused.
		if (!dbHelper.getDatabase().isOpen())
			dbHelper.open();
		if(getArguments() != null && getArguments().containsKey("commimgFrom"))
			sourceFrom = getArguments().getString("commimgFrom");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.following_keyword,null);
		mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
		recyclerView = (RecyclerView) view.findViewById(R.id.mFollowingGrid);
		animateLayout = (FrameLayout) view.findViewById(R.id.following_list_animate_layout);

		editButtonLayout = (LinearLayout) view.findViewById(R.id.mTxtFollowingEdit);
		loginLayout = (LinearLayout) view.findViewById(R.id.mLinearFollowingLogin);
		noFollowingLayout = (LinearLayout) view.findViewById(R.id.mLinearNoFollowing);
		editDoneText = (TextView) view.findViewById(R.id.mTxtEditDone);
		liveFollowingText = (TextView) view.findViewById(R.id.mTxtLiveFollowing);
		loginButton = (Button) view.findViewById(R.id.mBtn_FollowingLogin);
		followingLayout = (LinearLayout) view.findViewById(R.id.mLinearFollowing);
		liveTitleText = (TextView) view.findViewById(R.id.mTxtLiveTitle);
		titleLayout = view.findViewById(R.id.title_lay);

		dividerView = view.findViewById(R.id.mViewDivider);
		addLayout = (LinearLayout) view.findViewById(R.id.mTxtFollowingAdd);
		// The divider and add button are hidden on this screen; nothing below shows them again.
		dividerView.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		// This label doubles as the edit-mode state: "edit" means normal mode and "done" means
		// delete buttons are shown.
		editDoneText.setText(getActivity().getResources().getString(R.string.edit));

		progressWheel = view.findViewById(R.id.progress_wheel_collection);
		if (sourceFrom != null && sourceFrom.equalsIgnoreCase(getActivity().getResources().getString(R.string.my_collection))) {
			progressWheel.setBarColor(getResources().getColor(R.color.collectionColor));
		} else {
			progressWheel.setBarColor(getResources().getColor(R.color.newsColor));
		}

		// Width wraps the content, height fills the parent, and there is a 25-pixel right margin
		// (setMargins takes pixels, not dp).
		LinearLayout.LayoutParams params_recycler = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
		);
		params_recycler.setMargins(0, 0, 25, 0);
		editButtonLayout.setLayoutParams(params_recycler);

		if(screenType.equals("1"))
		{
			liveTitleText.setTextSize(15);
			editDoneText.setTextSize(15);
		}
		else
		{
			liveTitleText.setTextSize(17);
			editDoneText.setTextSize(17);
		}
		adapter = new TopicsAdapter(context);
		recyclerView.setAdapter(adapter);
		// When scrolling hides, homeNavigator.onLoadFailed is called; when it shows,
		// onLoadFinished is called.
		recyclerView.setOnScrollListener(new HideOnScrollListener() {
			@Override
			public void onHide() {
				if(homeNavigator != null)
					homeNavigator.onLoadFailed();
			}

			@Override
			public void onShow() {
				if (homeNavigator != null)
					homeNavigator.onLoadFinished();
			}
		});
		// No layout manager is attached yet; setupGridLayout runs only once loadFollowings' async
		// result arrives.
		loadFollowings();
		setupClickListeners();
		return view;
	}

	private void setupClickListeners() {
		editButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles mode: from "edit" it logs a tracking event and switches to "done",
				// otherwise back to "edit". In both cases notifyDataSetChanged rebinds every row
				// so the delete buttons follow the new label.
				if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.edit))) {
					HashMap<String, String> map = new HashMap<>();
					map.put("OS", "Android");
					map.put("Type", "My Topics");
					map.put("Action", "MC - My Topics - Edit");
					map.put("Page", "My Collections Page");
					CommonUtils.trackAppClick(context, map);
					editDoneText.setText(getActivity().getResources().getString(R.string.done));
				}
				else
					editDoneText.setText(getActivity().getResources().getString(R.string.edit));
				adapter.notifyDataSetChanged();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the preference flag before login. The request is started on the activity
				// with code 111, so the result goes to the activity, not this fragment.
				PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance",false);
				Intent in=new Intent(getActivity(),LoginNewActivity.class);
				getActivity().startActivityForResult(in, 111);
			}
		});
	}

	private void setupGridLayout() {
		if (screenType.equals("1")) {
			layoutManager = new GridLayoutManager(context, 2);
		} else if (screenType.equals("2")) {
			layoutManager = new GridLayoutManager(context, 3);
		} else {
			layoutManager = new GridLayoutManager(context, 4);
		}
		// Fixed size lets RecyclerView skip re-measuring itself when item contents change.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
	}

	public void loadFollowings()
	{
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The database read runs off the main thread; onPostExecute then reads the same
				// field on the main thread.
				userDetails = dbHelper.getUserDetails();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Stops if the fragment is detached, since the steps below use views and
				// getResources.
				if (!isAdded()) {
					return;
				}
				// A null or empty UUID counts as signed out: the title, edit label and grid are
				// hidden and only the login layout shows.
				if (userDetails.getUuID() == null || userDetails.getUuID().equals("")) {
					setupGridLayout();
					liveTitleText.setVisibility(View.GONE);
					titleLayout.setVisibility(View.GONE);
					editDoneText.setVisibility(View.GONE);
					followingLayout.setVisibility(View.GONE);
					noFollowingLayout.setVisibility(View.GONE);
					loginLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					// Dims the grid to 0.3 alpha and fades the overlay in while followed topics
					// are reloaded.
					crossFadeOut(recyclerView, animateLayout);
					loginLayout.setVisibility(View.GONE);
					noFollowingLayout.setVisibility(View.GONE);
					Handler handler = new Handler();
					// After 1000 ms the followed topics are read on the main thread; an empty
					// result shows the "not following" message and hides the edit label.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							followings = dbHelper.getFollowedTopics(userDetails.getUuID());
							setupGridLayout();
							if (followings.size() > 0) {
								liveTitleText.setVisibility(View.VISIBLE);
								titleLayout.setVisibility(View.VISIBLE);
								editDoneText.setVisibility(View.VISIBLE);
								followingLayout.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							} else {
								liveTitleText.setVisibility(View.VISIBLE);
								titleLayout.setVisibility(View.VISIBLE);
								editDoneText.setVisibility(View.GONE);
								followingLayout.setVisibility(View.GONE);
								noFollowingLayout.setVisibility(View.VISIBLE);
								liveFollowingText.setText("You are not following any topics.");
							}
						}
					}, 1000);
				}
				// Runs in both branches: 500 ms later the grid returns to full alpha and the
				// overlay is hidden. On the signed-in path the timeline is t=0 fade-out, t=500
				// fade-in, t=1000 data shown.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						crossFadeIn(recyclerView, animateLayout);
					}
				}, 500);

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private void showSnackbar(String text) {
		Snackbar snackbar = Snackbar.make(mainLayout, "" + text, Snackbar.LENGTH_LONG);

		// Changing message text color
		View sbView = snackbar.getView();
		// Looks up the snackbar's message view by the snackbar_text id so its gravity and colour
		// can be set.
		TextView textView = (TextView) sbView.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
		textView.setGravity(Gravity.FILL_VERTICAL);

		textView.setTextColor(Color.YELLOW);
		snackbar.show();
	}

	/**
	 * Uses the long animation time. The isAdded check guards getResources, which needs an attached
	 * fragment. The overlay is set to GONE only when its fade to 0 ends.
	 */
	private void crossFadeIn(final View follwingsLayout, final View liveFollowingLayout) {
		if (isAdded()) {
			follwingsLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
			liveFollowingLayout.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					liveFollowingLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Uses the short animation time. The overlay is marked VISIBLE only when its fade to alpha 1
	 * ends, so one already GONE stays unseen during the fade.
	 */
	private void crossFadeOut(final View follwingsLayout, final View liveFollowingLayout)
	{
		follwingsLayout.animate().alpha(.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
		liveFollowingLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				liveFollowingLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Inner class, so it shares the fragment's followings, editDoneText and userDetails.
	 * Reassigning followings takes effect on the next notifyDataSetChanged.
	 */
	private class TopicsAdapter extends RecyclerView.Adapter {

		LayoutInflater inflater;

		public TopicsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemCount() {
			return followings.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(R.layout.following_keyword_row, null);
			TopicViewHolder mTopicViewHolder = new TopicViewHolder(v);
			return mTopicViewHolder;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			((TopicViewHolder) holder).nameView.setText(((Followings) followings.get(position)).getNAME().toUpperCase(Locale.US));


			// The delete button shows only while the header label reads "done" (compared
			// case-insensitively).
			if (editDoneText.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.done)))
				((TopicViewHolder) holder).deleteButton.setVisibility(View.VISIBLE);
			else
				((TopicViewHolder) holder).deleteButton.setVisibility(View.GONE);

			((TopicViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The name is captured before the network call, so the local unfollow and the
					// toast still use it after followings is replaced.
					final String followingName = ((Followings) followings.get(position)).getNAME();
					if (CommonUtils.isMobileOrWifiConnected(context)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("OS", "Android");
						map.put("Action", "MC - My Topics - Remove");
						map.put("Page", "My Collections Page");
						CommonUtils.trackAppClick(context, map);
						crossFadeOut(recyclerView, animateLayout);
						ApiClientFactory.createLiveApi().deleteFollowing(userDetails.getUuID(), ((Followings) followings.get(position)).getNAME(), "2").enqueue(new Callback() {
							@Override
							public void onFailure(Call call, Throwable t) {
								t.printStackTrace();
								crossFadeIn(recyclerView, animateLayout);
							}

							@Override
							public void onResponse(Call call, Response response) {
								// On a non-success HTTP response the grid is restored and nothing
								// changes locally.
								if (!response.isSuccessful()) {
									crossFadeIn(recyclerView, animateLayout);
									return;
								}
								// The local unfollow happens only after the server accepted the
								// delete, so the database mirrors the server.
								dbHelper.unfollow(followingName);

								// The list is reloaded only with a non-empty UUID; otherwise the
								// old list stays and the grid is not faded back in here.
								if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
									followings.clear();
									followings = dbHelper.getFollowedTopics(userDetails.getUuID());
									crossFadeIn(recyclerView, animateLayout);
								}
								// When the last topic was removed, this switches to the
								// empty-state layout, the same as the empty branch in
								// loadFollowings.
								if (followings.size() == 0) {
									liveTitleText.setVisibility(View.VISIBLE);
									titleLayout.setVisibility(View.VISIBLE);
									editDoneText.setVisibility(View.GONE);
									followingLayout.setVisibility(View.GONE);
									noFollowingLayout.setVisibility(View.VISIBLE);
									liveFollowingText.setText("You are not following any topics.");
								}
								adapter.notifyDataSetChanged();
								Toast.makeText(context, "You're not following " + followingName, Toast.LENGTH_LONG).show();
							}
						});
					} else {
						// Offline taps show a snackbar and send no request, so the list is left
						// unchanged.
						showSnackbar(getResources().getString(R.string.network_toast));
					}
				}

			});
			((TopicViewHolder) holder).frameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, String> map = new HashMap<>();
					map.put("OS", "Android");
					map.put("Action", "MC - My Topics - Click");
					map.put("Type", "Search Page");
					map.put("Page", "My Collections Page");
					CommonUtils.trackAppClick(context, map);
					// Tapping a row opens search with the topic name as "key" and "tab_home" as
					// the "activity" extra.
					Intent i = new Intent(context, SearchNewActivity.class);
					i.putExtra("key", "" + ((Followings) followings.get(position)).getNAME());
					i.putExtra("activity", "tab_home");
					context.startActivity(i);

				}
			});
		}


		private class TopicViewHolder extends RecyclerView.ViewHolder {
			private TextView nameView;
			private ImageView deleteButton;
			private FrameLayout frameView;


			public TopicViewHolder(View itemView) {
				super(itemView);
				nameView = itemView.findViewById(R.id.mTxtFollowingName);
				deleteButton = itemView.findViewById(R.id.mFolllowingDelete);
				frameView = itemView.findViewById(R.id.mFrameFollowing);
			}

		}

	}
}
