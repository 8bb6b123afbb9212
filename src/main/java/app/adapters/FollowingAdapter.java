/*
 * Binds followed groups and users into RecyclerView cards and turns taps into callbacks. The
 * followed list and the pending list live in static fields, so every instance reads whichever
 * lists were last passed to a constructor, setGroups or updateGroups. bindGroup fills a card from
 * the model at its position. A tap on the image asks the FollowActionListener for group details or
 * a user follow. A tap on the button removes the entry, reports both lists through
 * ListChangeListener and redraws every row.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.GroupsModel;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

public class FollowingAdapter extends RecyclerView.Adapter {
	Context context;

	/**
	 * Palette for the card footer and the button text, picked by position modulo its 54 entries,
	 * so colors repeat: position 55 uses index 55 % 54 = 1, the same color as position 1.
	 */
	String colors[] ={"#6a1b9a","#c62828","#2196f3","#3f51b5","#673ab7","#0277bd","#006064","#004d40",
			"#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161","#6a1b9a","#c62828","#2196f3","#3f51b5",
			"#673ab7","#0277bd","#006064","#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b",
			"#6a1b9a","#c62828","#2196f3","#3f51b5","#673ab7","#0277bd","#006064","#004d40","#2e7d32",
			"#827717","#ef6c00","#795548","#607d8b","#616161","#6a1b9a","#c62828","#2196f3","#3f51b5",
			"#673ab7","#0277bd","#006064","#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b"};
	/**
	 * Static, so every FollowingAdapter shares it; the constructor and both update methods
	 * overwrite it, and the button handler removes entries from it in place.
	 */
	public static List groups = new ArrayList();
	/**
	 * Type "1" entries that the button took out of groups are appended here before the listeners
	 * are told.
	 */
	public static List pendingItems = new ArrayList();
	/**
	 * Refers to the same FollowActionListener as followListener, because the constructor assigns
	 * both from one argument.
	 */
	private FollowActionListener clickListener;

	/**
	 * Callbacks for the card's button: onFollowRequested runs when the "fbId" preference is set,
	 * and onGroupPressed receives both lists when it is empty.
	 */
	public interface GroupActionListener {
		public void onGroupPressed(String uuid, String type, String follow, List groups, List pendingItems);
		public void onFollowRequested(String groupId, String type, String follow);
	}

	/**
	 * Callbacks for an image tap: details for types "1" and "10", and a user follow request for
	 * type "2".
	 */
	public interface FollowActionListener {
		public void onGroupDetailsRequested(String follows, String posts, String grpId, String name, String isFollow,
											String type);
		public void onUserFollowRequested(String userId, String follow);
	}

	/**
	 * Receives both lists after the button has removed an entry, so the owner can keep its copies
	 * in step.
	 */
	public interface ListChangeListener {
		public void onListsChanged(List followingItems, List pendingItems);
	}


	private GroupActionListener actionListener;
	private ImageLoader imageLoader;
	private ListChangeListener changeListener;
	private FollowActionListener followListener;
	/**
	 * Side length in pixels given to each card image's width and height on bind.
	 */
	private int itemWidth;
	/**
	 * Read from the screen_type string resource; the value "1", in any case, selects the smaller
	 * name text size in the view holder.
	 */
	private String screenType;

	/**
	 * Replaces the shared static lists with the given ones, so an older instance still on screen
	 * reads these lists too.
	 */
	public FollowingAdapter(Context context, GroupActionListener actionListener, List items, List pend, ListChangeListener changeListener,
							FollowActionListener followAction, int itemWidth) {
		this.context = context;
		imageLoader = new ImageLoader( context );
		groups = items;
		pendingItems = pend;
		this.changeListener = changeListener;
		this.actionListener = actionListener;
		this.followListener = followAction;
		this.clickListener = followAction;
		this.itemWidth = itemWidth;
		screenType = context.getResources().getString(R.string.screen_type);
	}

	@Override
	public int getItemCount() {
		return groups.size();
	}
	
	/**
	 * An inner class rather than a static one, because it reads the outer adapter's screenType
	 * while setting up the views.
	 */
	public class FollowingViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView name;
		TextView followers;
		TextView post;
		TextView count;
		RelativeLayout bottomLayout;
		Button unfollowButton;
		CardView cardView;

		public FollowingViewHolder(View inflate) {
			super(inflate);
			image = (ImageView) (inflate.findViewById(R.id.followingimage));
			name = (TextView) (inflate.findViewById(R.id.following_name));
			followers = (TextView) (inflate.findViewById(R.id.no_followers));
			post = (TextView) (inflate.findViewById(R.id.post));
			count = (TextView) (inflate.findViewById(R.id.count));
			bottomLayout = (RelativeLayout) (inflate.findViewById(R.id.follow_bottom));
			unfollowButton = (Button) (inflate.findViewById(R.id.unfollow_button));
			cardView = (CardView) (inflate.findViewById(R.id.card_view));

			// setTextSize with a bare number uses sp units: 15 sp when screenType is "1" and 17 sp
			// otherwise, with at least one line in both cases.
			if (screenType.equalsIgnoreCase("1")){
				name.setMinLines(1);
				name.setTextSize(15);
			}else {
				name.setMinLines(1);
				name.setTextSize(17);
			}
		}
	}


	/**
	 * Called from onBindViewHolder. position is the bind-time index and picks only the model and
	 * the colors; the button handler looks its row up again at click time.
	 */
	public void bindGroup(FollowingViewHolder holder1, final int position) {
		final FollowingViewHolder holder = holder1;
		final GroupsModel model = (GroupsModel)groups.get(position);
		holder.name.setText(model.getName());
		holder.followers.setText(model.getFollows()+" Followers");
		holder.post.setText(model.getPosts()+" Post");
		// The footer background and the button text use the same palette entry, so each card gets
		// a matching pair.
		holder.bottomLayout.setBackgroundColor(Color.parseColor(colors[position%colors.length]));
		holder.unfollowButton.setTextColor(Color.parseColor(colors[position%colors.length]));

		// Types other than "2", "1" and "10" leave the image's visibility and picture as the
		// recycled view last had them.
		if(model.getType().equals("2")) {
			holder.image.setVisibility(View.VISIBLE);
			imageLoader.loadImageCachedData(model.getImage(), holder.image);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if(model.getType().equals("1") || model.getType().equals("10")) {
			imageLoader.loadImageCachedData(model.getImage(), holder.image);
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		// Makes the image a square of itemWidth pixels; requestLayout applies the new size to a
		// view that is already attached.
		holder.image.getLayoutParams().height = itemWidth;
		holder.image.getLayoutParams().width = itemWidth;
		holder.image.requestLayout();

		// Uses the model captured at bind time, not the row's current position.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(model.getType().equals("1") || model.getType().equals("10")) {
					followListener.onGroupDetailsRequested(model.getFollows(), model.getPosts(), model.getGrpid(),
							model.getName(), model.getIsFollow(), String.valueOf(model.getType()));
				} else if(model.getType().equals("2")) {
					clickListener.onUserFollowRequested(model.getUser_id(), model.getIsFollow());
				}
			}
		});

		// A null or "0" count hides the badge with INVISIBLE rather than GONE, so the badge keeps
		// its space and the card layout stays the same across rows.
		if(model.getNewposts() != null && ! model.getNewposts().equals("0")) {
			holder.count.setText(model.getNewposts());
			holder.count.setVisibility(View.VISIBLE);
		} else {
			holder.count.setVisibility(View.INVISIBLE);
		}
		holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current adapter position is read at click time; a row whose position is
				// pending after a data change is ignored.
				final int pos = holder.getAdapterPosition();
				if (pos == RecyclerView.NO_POSITION || pos >= groups.size()) {
					return;
				}
				final GroupsModel gr = (GroupsModel) groups.get(pos);
				String id = PrefsManager.getInstance(FollowingAdapter.this.context).getStringOrEmpty("fbId");
				// An empty "fbId" preference skips the unfollow and passes both lists to
				// onGroupPressed unchanged.
				if(!id.equals("")) {
					// Only type "1" is added to pendingItems and type "2" is sent by user id; an
					// entry of any type is still removed from groups below.
					if(gr.getType().equals("1")) {
						pendingItems.add(gr);
						actionListener.onFollowRequested(gr.getGrpid(), "1", "2");
					} else if(gr.getType().equals("2")) {
						actionListener.onFollowRequested(gr.getUser_id(), "2", "2");
					}
					// The entry is removed after the callback has received its ids, and the
					// listener then gets the same list objects that the adapter keeps.
					groups.remove(pos);
					changeListener.onListsChanged(groups, pendingItems);
					// A full refresh rebinds every row, so each row after the removed one takes
					// the palette color of the position before it.
					notifyDataSetChanged();
				} else {
					actionListener.onGroupPressed(gr.getGrpid(), "1", "1", groups, pendingItems);
				}
			}
		});
	}

	@Override
	public FollowingViewHolder onCreateViewHolder(ViewGroup arg0,
			int arg1) {
		// attachToRoot is false, so the parent's layout params are applied while RecyclerView
		// attaches the view itself.
		View inflate = LayoutInflater.from(arg0.getContext()).inflate(R.layout.following_adapter, arg0, false);
		return new FollowingViewHolder(inflate);
	}

	/**
	 * Assigns the static fields despite the this. prefix, so the change reaches every instance.
	 */
	public void setGroups(List groups, List pendingItems) {
		this.groups = groups;
		this.pendingItems = pendingItems;
		notifyDataSetChanged();
	}

	/**
	 * Works like setGroups but also changes the image size, which takes effect as rows rebind.
	 */
	public void updateGroups(int itemWidth, List items, List pend) {
		groups = items;
		this.pendingItems = pend;
		this.itemWidth = itemWidth;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindGroup((FollowingViewHolder)holder, position);
	}

}
