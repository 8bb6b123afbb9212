/*
 * Lists top users with a follow button and sends follow changes to the server on a background
 * thread. The constructor copies the given users and reads the stored user from DatabaseHelper, so
 * onBindViewHolder can spot the viewer's own row. A button tap either flips the row's follow flag
 * locally and calls followUser, or, when the "fbId" preference is empty, leaves the follow to the
 * TopUserActionListener. A tap on the row reports the user id and follow state to onFollowToggled.
 */
package app.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.TopUserModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserFollow;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class TopUsersAdapter extends RecyclerView.Adapter {
	private Context context;
	private List items = new ArrayList();
	private ImageLoader imageLoader;
	private TopUserActionListener listener;

	/**
	 * onFollowRequested handles a button tap when no "fbId" is stored; onFollowToggled handles a
	 * tap anywhere on the row.
	 */
	public interface TopUserActionListener {
		public void onFollowRequested(String uuid, String type, String follow);
		public void onFollowToggled(String uuid, String isfollowing);
	}
	
	public TopUsersAdapter(Context context, List items,TopUserActionListener listener) {
		this.context = context;
		// Copies the entries into the adapter's own list, so later changes to the caller's list
		// don't show here until replaceUsers is called.
		this.items.addAll(items);
		this.listener = listener;
		imageLoader = new ImageLoader( context);
		session = new DatabaseHelper(context);
		// Opens the database only if it isn't open already, because getUserDetails reads from it
		// next.
		if(!session.getDatabase().isOpen()) {
			session.open();
		}
		currentUser	= session.getUserDetails();
		// storeId and uuid stay null when no user is stored.
		if (currentUser != null) {
			storeId  = currentUser.getStoreID();
			uuid  = currentUser.getUuID();
		}
	}

	private DatabaseHelper session;
	private UserDetails currentUser;
	private String storeId;
	private String uuid;

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	class TopUserViewHolder extends RecyclerView.ViewHolder  {
		TextView nameText;
		TextView followersText;
		ImageView avatar;
		Button followButton;
		LinearLayout rowLayout;
		TextView likesText;

		public TopUserViewHolder(View inflate) {
			super(inflate);
			nameText = (TextView)(inflate.findViewById(R.id.topusername));
			followersText = (TextView)(inflate.findViewById(R.id.followerstxt));
			avatar = (ImageView)(inflate.findViewById(R.id.topfree_user_circle_image));
			followButton = (Button)(inflate.findViewById(R.id.followingbtn));
			rowLayout = (LinearLayout)(inflate.findViewById(R.id.topfree_layout));
			likesText = (TextView)(inflate.findViewById(R.id.topuserlikecount));
		}

	}
	
	
	/**
	 * type and status go straight to usrFollow; the click handler passes type "2", with status "1"
	 * to follow and "2" to unfollow.
	 */
	public void followUser(final String uid, String type, String status)  {
		new AsyncTask<String, Void, UserFollow>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected UserFollow doInBackground(String... params) {
				UserFollow userFollow = null;
				try {
					// execute() runs the call synchronously, which is why it sits in
					// doInBackground, off the main thread.
					ApiServices followClient = ApiClientFactory.createCommunityApi3();
					// Re-reads the stored user so the request carries the current uuid; this also
					// updates the adapter's uuid field.
					currentUser = session.getUserDetails();
					if (currentUser != null) {
						uuid = currentUser.getUuID();

					}
					Call<UserFollow> followCall = followClient.usrFollow(uid, uuid, (type), (status));
					Response<UserFollow> followResponse = followCall.execute();
					userFollow = followResponse.body();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return userFollow;
			}

			@Override
			protected void onPostExecute(UserFollow result) {
				super.onPostExecute(result);

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public TopUserViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		View inflate = LayoutInflater.from(arg0.getContext()).inflate(R.layout.top_free, arg0, false);
		return new TopUserViewHolder(inflate);
	}
	
	/**
	 * Replaces the users only when the current list is non-empty, so an adapter built with an
	 * empty list still shows nothing after replaceUsers([a, b]).
	 */
	public void replaceUsers(List users)  {
		if (items != null && items.size() > 0) {
			items.clear();
			items.addAll(users);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
		TopUserViewHolder holder = (TopUserViewHolder) holder1;
		final TopUserModel model = (TopUserModel)items.get(position);
		// A name of length 0 or 1 is not set, leaving whatever the recycled row showed.
		if (model.getName().length() > 1) {
			holder.nameText.setText(model.getName());
		}
		// Values other than "0" and "1" leave the button label unchanged.
		if(model.getIsfollowing().equals("0")) {
			holder.followButton.setText("Follow");
		} else if (model.getIsfollowing().equals("1")) {
			holder.followButton.setText("UnFollow");
		}
		if (model.getUsrid() != null) {
			// The viewer's own row hides the button and gets a " (you) " suffix.
			if (model.getUsrid().equals(uuid)) {
				holder.followButton.setVisibility(View.GONE);
				holder.nameText.setText(model.getName()+" (you) ");
			} else {
				holder.followButton.setVisibility(View.VISIBLE);
			}
		}
		imageLoader.loadCircularProfileImageCached(model.getImage(), holder.avatar);
		holder.followersText.setText(model.getFollowercount() + " Followers");
		holder.likesText.setText(model.getLikes()+" Likes");
		// The handler uses the bind-time position to update the stored item's flag.
		holder.followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = PrefsManager.getInstance(context).getStringOrEmpty("fbId");
				if(id != null && !id.equals("")) {
					// Sets three preference flags to true on every follow or unfollow made here.
					PrefsManager.getInstance(context).setFlag("communitychange",true);
					PrefsManager.getInstance(context).setFlag("topuser",true);
					PrefsManager.getInstance(context).setFlag("fbfriends",true);
					// A follow sends status "1" and then marks the row "1"; an unfollow marks the
					// row "0" first and then sends status "2". Both take the user id from the
					// bind-time model.
					if(model.getIsfollowing().equals("0")) {
						followUser( model.getUsrid(), "2", "1");
						((TopUserModel) items.get(position)).setIsfollowing("1");
					} else if (model.getIsfollowing().equals("1")) {
						((TopUserModel) items.get(position)).setIsfollowing("0");
						followUser( model.getUsrid(), "2", "2");
					}
					notifyDataSetChanged();
				} else {
					// With no "fbId" nothing changes locally, and the listener gets type "2" with
					// follow "1".
					listener.onFollowRequested(model.getUsrid(),"2", "1");
				}
			}
		});

		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the user and the follow flag at click time, so it reports the flag as left
				// by any earlier button tap.
				listener.onFollowToggled(((TopUserModel) items.get(position)).getUsrid(), ((TopUserModel) items.get(position)).getIsfollowing());
			}
		});
		
		// A second own-row check compares against currentUser's id directly, so it needs a stored
		// user.
		if(model.getUsrid().equals(currentUser.getUuID())) {
			holder.followButton.setVisibility(View.GONE);
		}
	}


}
