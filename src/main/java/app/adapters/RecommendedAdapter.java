/*
 * Shows recommended groups as RecyclerView cards and moves a tapped entry from the recommended
 * list to the followed list. The constructor and both update methods swap in the two lists, and
 * onBindViewHolder fills each card and sets up two taps. The follow button re-reads its row
 * position and calls GroupFollowListener for type "1". It then prepends the model to
 * followedItems, removes it from items and reports both lists through UnfollowListener. A tap on
 * the cover sends the card's details to RecommendedActionListener.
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

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.flurry.android.FlurryAgent;
import com.evrorex.mynewstand.models.GroupsModel;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendedAdapter extends RecyclerView.Adapter {
	/**
	 * Card palette indexed by position modulo its length; its hues repeat throughout, so rows far
	 * apart can share a color.
	 */
	String colors[] ={"#6a1b9a","#c62828","#2196f3","#3f51b5","#673ab7","#0277bd","#006064","#004d40",
			"#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161","#6a1b9a","#6a1b9a","#c62828","#2196f3","#3f51b5",
			"#673ab7","#0277bd","#006064","#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161","#6a1b9a",
			"#c62828","#2196f3","#3f51b5","#673ab7","#0277bd","#006064","#004d40","#2e7d32","#827717","#ef6c00",
			"#795548","#607d8b","#616161","#6a1b9a","#6a1b9a","#c62828","#2196f3","#3f51b5","#673ab7","#0277bd","#006064",
			"#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161","#6a1b9a","#c62828","#2196f3","#3f51b5",
			"#673ab7","#0277bd","#006064","#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161",
			"#6a1b9a","#6a1b9a","#c62828","#2196f3","#3f51b5","#673ab7","#0277bd","#006064","#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b",
			"#616161","#6a1b9a","#c62828","#2196f3","#3f51b5","#673ab7","#0277bd","#006064","#004d40","#2e7d32","#827717","#ef6c00",
			"#795548","#607d8b","#616161","#6a1b9a","#6a1b9a","#c62828","#2196f3","#3f51b5","#673ab7","#0277bd","#006064",
			"#004d40","#2e7d32","#827717","#ef6c00","#795548","#607d8b","#616161"};
	Context context;
	private GroupFollowListener followListener;
	private UnfollowListener changeListener;
	private RecommendedActionListener detailsListener;
	/**
	 * Followed models are inserted here at index 0, so the newest follow comes first.
	 */
	List followedItems;
	/**
	 * Replaced by the list the constructor or an update method receives; the button handler
	 * removes from it in place, so the caller's list changes too.
	 */
	List items = new ArrayList();
	ImageLoader imageLoader;
	public interface GroupFollowListener {
		public void onFollowRequested(String groupId, String type, String follow);

	}
	/**
	 * Receives both the path taken when "fbId" is empty (onGroupPressed) and the list update after
	 * a follow (onRecommendedListsChanged).
	 */
	public interface UnfollowListener {
		public void onGroupPressed(String groupId, String type, String follow,List followedItems,List Items);
		public void onRecommendedListsChanged(List followedItems, List items);
	}

	public interface RecommendedActionListener {
		public void onGroupDetailsRequested(String follows, String posts, String grpId, String name,
											String isFollow, String type);
	}

	/**
	 * Pixel side length of each cover image, set by the constructor or by updateWithWidth.
	 */
	private int itemWidth = 0;


	private String sourceTag;
	/**
	 * Read from the screen_type resource; the value "1" selects the smaller name text size in the
	 * view holder.
	 */
	String screenType;

	public RecommendedAdapter(Context context,
							  GroupFollowListener followListener, UnfollowListener changeListener,
							  List recommendedItems, List followingItems, String sourceTag, RecommendedActionListener detailsListener, int itemWidth) {
		this.context = context;
		this.followListener = followListener;
		this.changeListener = changeListener;
		this.detailsListener = detailsListener;
		this.items = recommendedItems;
		this.followedItems = followingItems;
		imageLoader = new ImageLoader( context );
		this.sourceTag = sourceTag;
		notifyDataSetChanged();
		this.itemWidth = itemWidth;
		screenType = context.getResources().getString(R.string.screen_type);
	}

	/**
	 * Swaps both lists and the image size, then rebinds every row.
	 */
	public void updateWithWidth(int itemWidth, List followedItems, List items) {
		this.followedItems = followedItems;
		this.items = items;
		this.itemWidth = itemWidth;
		notifyDataSetChanged();
	}

	/**
	 * Swaps both lists but keeps the current itemWidth.
	 */
	public void updateLists(List followedItems, List items)  {
		this.followedItems = followedItems;
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public class RecommendedViewHolder extends RecyclerView.ViewHolder  {
		private final RelativeLayout placeholderLayout = null;
		private final ImageView coverImage;
		private final TextView nameText;
		private final TextView followersText;
		private final TextView postText;
		private final TextView countText;
		private final RelativeLayout bottomLayout;
		private final Button followButton;

		public RecommendedViewHolder(View inflate) {
			super(inflate);
			coverImage = (ImageView)(inflate.findViewById(R.id.recommend_followingimage));
			nameText = (TextView)(inflate.findViewById(R.id.recomend_following_name));
			followersText = (TextView)(inflate.findViewById(R.id.recommend_no_followers));
			postText = (TextView)(inflate.findViewById(R.id.recommendpost));
			countText = (TextView)(inflate.findViewById(R.id.recommendedcount));
			bottomLayout= (RelativeLayout)(inflate.findViewById(R.id.recommend_follow_bottom));
			followButton = (Button)(inflate.findViewById(R.id.follow_button));

			// The name is 15 sp for screen type "1" and 17 sp otherwise, with at least one line in
			// both cases.
			if (screenType.equalsIgnoreCase("1")){
				nameText.setMinLines(1);
				nameText.setTextSize(15);
			}else {
				nameText.setMinLines(1);
				nameText.setTextSize(17);
			}
		}
	}
	

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final GroupsModel model = (GroupsModel) items.get(position);
		final RecommendedViewHolder holder1 = (RecommendedViewHolder) holder;
		holder1.nameText.setText(model.getName());
		holder1.followersText.setText(model.getFollows()+" Followers");
		holder1.postText.setText(model.getPosts()+" Post");
		// The footer and the button text use the same palette entry, chosen by the bind-time
		// position.
		holder1.bottomLayout.setBackgroundColor(Color.parseColor(colors[position%colors.length]));
		String count = String.valueOf(model.getNewposts());
		holder1.countText.setText(count);

		// A null or "0" count hides the badge with INVISIBLE, so it keeps its space; any other
		// value replaces the text set just above.
		if(model.getNewposts() != null && ! model.getNewposts().equals("0")) {
			holder1.countText.setText(model.getNewposts());
			holder1.countText.setVisibility(View.VISIBLE);
		} else {
			holder1.countText.setVisibility(View.INVISIBLE);
		}
		// The image is loaded for every type, then sized below to a square of itemWidth pixels.
		imageLoader.loadImageCachedData(model.getImage(), holder1.coverImage);
		// The rounded background is reset on each bind, so a recycled button always starts from
		// it.
		holder1.followButton.setBackgroundResource(R.drawable.rounded_button);
		holder1.coverImage.getLayoutParams().height = itemWidth;
		holder1.coverImage.getLayoutParams().width = itemWidth;
		holder1.coverImage.requestLayout();

		holder1.followButton.setTextColor(Color.parseColor(colors[position%colors.length]));
		holder1.followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current adapter position is read at click time; a row whose position is
				// pending after a data change is ignored.
				final int pos = holder1.getAdapterPosition();
				if (pos == RecyclerView.NO_POSITION || pos >= items.size()) {
					return;
				}
				GroupsModel model = (GroupsModel) items.get(pos);
				String id = PrefsManager.getInstance(RecommendedAdapter.this.context).getStringOrEmpty("fbId");
				// A non-empty "fbId" preference follows directly; an empty one removes the row and
				// hands over to onGroupPressed.
				if(!id.equals("")) {
					// Only type "1" sends a follow request, but an entry of any type still moves
					// between the lists below.
					if(model.getType().equals("1")) {
						followListener.onFollowRequested(model.getGrpid(), "1", "1");
					}
					// The order is prepend, remove, log the event, report, redraw, so the listener
					// sees both lists already updated.
					followedItems.add(0, model);
					items.remove(pos);
					FlurryAgent.logEvent("FOLLOWCOUNT");
					changeListener.onRecommendedListsChanged(followedItems, items);
					// A full refresh rebinds every row, so each row after the removed one takes
					// the palette color of the position before it.
					notifyDataSetChanged();
				} else {
					// Removed before the callback, so onGroupPressed gets items without this
					// entry; this path does not call notifyDataSetChanged itself.
					items.remove(pos);
					changeListener.onGroupPressed(model.getGrpid(), "1", "1",followedItems,items);
				}
			}
		});
		// Reads the model captured at bind time rather than looking the position up again.
		holder1.coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsListener.onGroupDetailsRequested(model.getFollows(), model.getPosts(), model.getGrpid(),
						model.getName(), model.getIsFollow(), String.valueOf(model.getType()));
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		// attachToRoot is false, so the parent's layout params apply and RecyclerView attaches the
		// view itself.
		View inflate = LayoutInflater.from(arg0.getContext()).inflate(R.layout.recommended, arg0, false);
		return new RecommendedViewHolder(inflate);
	}

}
