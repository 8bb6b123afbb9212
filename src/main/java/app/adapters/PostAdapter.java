/*
 * Shows a feed of user posts as cards, each with a title, author, age, like and share counts, and
 * a post image sized to a fixed item width. The adapter keeps its own copy of the post list. The
 * constructor and replacePosts fill it, and a like toggle edits a post in place and then asks
 * RecyclerView to rebind that row. Taps are not handled here but forwarded to a PostActionListener
 * as profile, likes-count, issue, link, share and like events. Like and share taps first check for
 * a stored fbId and call onLoginRequired when it is empty.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends  RecyclerView.Adapter {

    /**
     * The adapter's own list, filled by addAll. Later changes to the list a caller passed in do
     * not show here until replacePosts is called.
     */
    private List posts = new ArrayList<>();
    private Context context;
    private String uuid = "";
    private String fbId;
    /**
     * Each new holder overwrites this with its own view, so it refers to the view of the most
     * recently created holder.
     */
    private LinearLayout coordinateLayout;
    private PostActionListener listener;
    private  UserDetails userDetails;
    private  DatabaseHelper loginHelper;
    /**
     * Target image width in pixels; bindPost scales each image's height from it.
     */
    int itemWidth;

    private ImageLoader imageLoader;

    /**
     * Receives every tap from the cards. In onLikeChanged, action "1" means like and "2" means
     * unlike, and this adapter always passes "1" as the type.
     */
    public interface PostActionListener {
        void onProfileClick(String userId, String isLiked);
        void onLikesCountClick(String postId);
        void onLoginRequired();
        void onShareClick(Drawable drawable, PostModels.Post post);
        void onLikeChanged(String postId, String type, String postOwnerId, String action);
        void onIssueClick(String magId, String issueId, String postId);
        void onPostLinkClick(String magId, String issueId, String url);
    }

    public PostAdapter(Context context, List postList, PostActionListener listener,int itemWidth) {
        this.context = context;
        posts.addAll(postList);
        this.listener = listener;
        this.itemWidth = itemWidth;
        imageLoader = new ImageLoader(context);
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView cardText;
        private TextView timeText;
        private ImageView commentIcon;
        private ImageView likeIcon;
        private ImageView userImage;
        private TextView userNameText;
        private ImageView followImage;
        private TextView likeCountText;
        private RelativeLayout userLayout;
        private TextView shareText;
        private LinearLayout shareLayout;

        public PostViewHolder(View itemView) {
            super(itemView);

            coordinateLayout = (LinearLayout) itemView.findViewById(R.id.coordinateLayout1);

            cardView = (CardView) itemView.findViewById(R.id.cardview);
            cardText = (TextView) itemView.findViewById(R.id.cardviewtxt);
            timeText = (TextView) itemView.findViewById(com.facebook.common.R.id.time);
            followImage = (ImageView) itemView.findViewById(R.id.followimgimg);
            likeIcon = (ImageView) itemView.findViewById(R.id.likeimg);
            commentIcon = (ImageView) itemView.findViewById(R.id.commentimg);
            likeCountText = (TextView) itemView.findViewById(R.id.like_count_text);
            userImage = (ImageView) itemView.findViewById(R.id.post_userimg);
            userNameText = (TextView) itemView.findViewById(R.id.post_username);
            userLayout = (RelativeLayout) itemView.findViewById(R.id.userlayout);
            shareText = (TextView)itemView.findViewById(R.id.sharetext);
            shareLayout = (LinearLayout)itemView.findViewById(R.id.share_linear);
        }

    }

    /**
     * Forwards an issue tap only when a listener is set; otherwise no event is raised.
     */
    private void openIssueInListener(String magId, String issueId, String postId) {
        if (listener != null) {
            listener.onIssueClick(magId, issueId, postId);
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so onCreateViewHolder always inflates follow_cardview.
        return 0;
    }


    public void bindPost(final PostViewHolder holder, final int position) {
       final PostModels.Post post = (PostModels.Post) posts.get(position);
        holder.cardText.setText(post.getTitle());

        // Null, empty or "0" likes show a plain "0". A value of "1" shows "1 Like", and any other
        // value shows "N Likes", for example "12" gives "12 Likes", underlined over its whole
        // length.
        if (post.getLikes() != null && !post.getLikes().isEmpty() && !post.getLikes().equalsIgnoreCase("0")) {
            SpannableString spannableString;
            if (post.getLikes().equalsIgnoreCase("1")) {
                spannableString = new SpannableString( post.getLikes() + " " + "Like");
            } else {
                spannableString = new SpannableString( post.getLikes() + " " + "Likes");
            }
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            holder.likeCountText.setText(spannableString);
        } else {
            holder.likeCountText.setText("0");
        }

        holder.likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only the post id; what opens next is decided by the listener.
                listener.onLikesCountClick(post.getPostid());
            }
        });

        holder.timeText.setText(CommonUtils.timeAgo(post.getAdded()));

        // Shares follow the same null, empty and "0" rule as likes, but show blank text and no
        // label.
        if (post.getShares() != null && !post.getShares().isEmpty() && !post.getShares().equalsIgnoreCase("0")) {
                holder.shareText.setText(post.getShares());
        } else {
            holder.shareText.setText("");
        }

        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fbId is read again on each tap, so a login after binding takes effect without a
                // rebind.
                fbId = PrefsManager.getInstance(context).getStringOrEmpty("fbId");

                if (fbId == null || fbId.equals("")) {
                    listener.onLoginRequired();
                } else {

                    loginHelper = new DatabaseHelper(context);
                    // A new helper is built on each tap, and its database is opened only when it
                    // is not already open.
                    if (!loginHelper.getDatabase().isOpen()) {
                        loginHelper.open();
                    }

                    // When no user details are stored, uuid keeps its earlier value, which is ""
                    // before the first successful read.
                    userDetails = loginHelper.getUserDetails();
                    if (userDetails != null) {
                        uuid = userDetails.getUuID();
                    }

                    // Users cannot like their own posts
                    if (!((PostModels.Post) posts.get(position)).getUsrid().equals(uuid)) {

                            // Toggles the like. isLiked "0" sends action "1" and adds one. isLiked
                            // "1" sends action "2" and subtracts one. Any other value does
                            // nothing. When liking, null or empty likes count as 0; otherwise likes
                            // must hold an integer string here, or Integer.valueOf throws. Example:
                            // likes "4" with isLiked "0" becomes likes "5" with isLiked "1".
                            if (((PostModels.Post) posts.get(position)).getIsLiked().equals("0")) {
                                listener.onLikeChanged(post.getPostid(), "1", post.getUsrid(), "1");
                                Integer likeInt = (post.getLikes() == null || post.getLikes().isEmpty() ? 0 : Integer.valueOf(post.getLikes())) + 1;
                                ((PostModels.Post) posts.get(position)).setLikes(String.valueOf(likeInt));
                                holder.likeIcon.setColorFilter(Color.parseColor("#FF337A"));
                                ((PostModels.Post) posts.get(position)).setIsLiked("1");
                                // notifyItemChanged rebinds this row, so the count text and icon
                                // color are redrawn from the edited post.
                                notifyItemChanged(position);

                            } else if (((PostModels.Post) posts.get(position)).getIsLiked().equals("1")) {
                                listener.onLikeChanged(post.getPostid(), "1", post.getUsrid(), "2");
                                Integer likeInt = Integer.valueOf(post.getLikes()) - 1;
                                ((PostModels.Post) posts.get(position)).setLikes(String.valueOf(likeInt));
                                // The rebind that follows applies the unliked color filter from
                                // isLiked "0" on top of this background.
                                holder.likeIcon.setBackgroundResource(R.drawable.like);
                                ((PostModels.Post) posts.get(position)).setIsLiked("0");
                                notifyItemChanged(position);
                            }

                    }
                }
            }
        });

        // Icon color is always set from isLiked at bind time, so a recycled row does not keep the
        // previous post's color. "1" gets the liked color and any other value the unliked one.
        if (((PostModels.Post)posts.get(position)).getIsLiked().equals("1")) {
            holder.likeIcon.setColorFilter(Color.parseColor("#FF337A"));
        } else {
            holder.likeIcon.setColorFilter(Color.parseColor("#B2B2B2"));
        }

        holder.userLayout.setVisibility(View.VISIBLE);
        // Keep the post image's aspect ratio at the given item width
        holder.followImage.getLayoutParams().height = itemWidth * (Integer.valueOf(((PostModels.Post) posts.get(position)).getHeight()))/Integer.valueOf(((PostModels.Post) posts.get(position)).getWidth());
        holder.followImage.getLayoutParams().width = itemWidth;
        // Example: itemWidth 500 with width "400" and height "600" gives height 500*600/400 = 750.
        // Integer math truncates; width "0" throws ArithmeticException, and non-numeric strings
        // throw NumberFormatException.
        holder.followImage.requestLayout();

        imageLoader.loadCircularProfileImageCached((post.getUsrimg()), holder.userImage);
        holder.userNameText.setText(post.getUsrname());


        holder.followImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posttype "1" opens an issue through the listener and "2" opens the post's url;
                // any other type ignores the tap.
                if (post.getPosttype().equals("1")) {
                    openIssueInListener(post.getMagid(), post.getIssid(), post.getPostid());
                } else if (post.getPosttype().equals("2")) {
                    if(listener != null) {
                        listener.onPostLinkClick(post.getMagid(), post.getIssid(), post.getUrl());
                    }
                }
            }
            });

        imageLoader.loadImageCachedData(post.getImage(),holder.followImage);


            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar or the name sends the same author id and the post's
                    // isLiked value.
                    listener.onProfileClick(post.getUsrid(),post.getIsLiked());
                }
            });

            holder.userNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProfileClick(post.getUsrid(),post.getIsLiked());
                }
            });

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fbId = PrefsManager.getInstance(context).getStringOrEmpty("fbId");

                    if (fbId == null || fbId.equals("")) {
                        listener.onLoginRequired();
                    } else {
                        // Passes whatever drawable the image view holds at tap time, together with
                        // the post.
                        listener.onShareClick(holder.followImage.getDrawable(),post);
                    }
                }
            });
        }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PostViewHolder.
        bindPost((PostViewHolder) holder, position);
    }
    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        // viewType 0 inflates follow_cardview, and any other value inflates the portrait layout.
        if(viewType==0) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_cardview, parent, false);
        }else{
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_cardview_portrait, parent, false);
        }
        return new PostViewHolder(layoutView);
    }

    /**
     * With isSwiped true the list is cleared first, so the new posts replace the old ones. With
     * false they are appended, for example 10 posts plus 5 more gives 15. notifyDataSetChanged
     * then rebinds every row.
     */
    public void replacePosts(List posts, boolean isSwiped) {
        if(isSwiped && this.posts != null) {
            this.posts.clear();
        }
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

}
