/*
 * Renders a user's community page in a RecyclerView: an optional profile header, present only when
 * profile details are given, followed by one card per post. The header shifts every post down by
 * one adapter position. onBindViewHolder subtracts one to get the post index, and toggleLike and
 * removePost take post indices and adjust what they notify. Binding stores the post index in each
 * clickable view's id or tag, so click listeners can find the post again. Follow, like, share,
 * open and delete actions go to the two listener interfaces after a login check on the stored
 * "fbId" preference.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.GetUserFollower;
import com.evrorex.mynewstand.models.CommunityUserDetails;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CommunityUserAdapter extends RecyclerView.Adapter {

    private Context context;

    private ImageLoader imageLoader;


    /**
     * Resolved once from the colour resource and used to tint the like icon of posts the viewer
     * has liked.
     */
    private int followingColor;
    /**
     * View type codes returned by getItemViewType: 0 for the profile header and 1 for post cards.
     */
    private int profileViewType = 0;
    private int postViewType = 1;


    /**
     * The adapter's own list, filled by addAll in the constructor, so later additions or removals
     * on the caller's list do not show here.
     */
    private ArrayList posts = new ArrayList<PostModels.Post>();
    private CommunityUserDetails profileDetails;
    private PostActionListener postListener;
    /**
     * followButton, deleteCardView, modifyPostsImage and coordinateLayout are adapter fields
     * assigned by ProfileViewHolder's constructor. They point at the views of the most recently
     * created header, and onBindViewHolder uses followButton and deleteCardView through them.
     */
    private AppCompatButton followButton;
    /**
     * A Boolean that is unboxed in if checks, so a null value throws when the header is bound.
     */
    private Boolean ownProfile;
    /**
     * Set through setDeleteMode. It decides whether every post card shows its delete icon.
     */
    boolean showDelete = false;
    private UserActionListener userListener;
    private DatabaseHelper database;
    private String uuid;
    private UserDetails currentUser;
    private LinearLayout coordinateLayout;
    ImageView modifyPostsImage;
    RelativeLayout deleteCardView;
    /**
     * Records the adapter position most recently bound.
     */
    int lastPosition = 0;


    public CommunityUserAdapter(Context context, CommunityUserDetails profileDetails, List posts, Boolean
            ownProfile, UserActionListener userListener, PostActionListener postListener) {
        this.posts.addAll(posts);
        imageLoader = new ImageLoader(context);
        this.profileDetails = profileDetails;
        this.context = context;
        this.postListener = postListener;
        this.followingColor = ContextCompat.getColor(context, R.color.followingColor);
        this.ownProfile = ownProfile;
        this.userListener = userListener;
    }

    @Override
    public int getItemCount() {
        // The header adds one item, so 5 posts with profile details give 6 items.
        if (profileDetails != null) {
            return posts.size() + 1;
        } else {
            return posts.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when profile details exist; without them,
        // position 0 is the first post.
        if (position == 0 && profileDetails != null) {
            return profileViewType;
        } else {
            return postViewType;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        lastPosition = position;
        if (getItemViewType(position) == profileViewType) {
            final ProfileViewHolder profileHolder = (ProfileViewHolder) holder;

            profileHolder.followersCount.setText((profileDetails.getFollowersCount()) + " Followers");
            profileHolder.followingCount.setText(profileDetails.getFollowingCount() + " Following");

            imageLoader.loadCircularProfileImageCached(profileDetails.getUserIamge(), (ImageView) profileHolder.
                    profileImage);
            // Only the viewer's own counts are underlined, and the two click listeners below also
            // do nothing unless ownProfile is true.
            if (ownProfile) {
                profileHolder.followersCount.setPaintFlags(profileHolder.followersCount.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                profileHolder.followingCount.setPaintFlags(profileHolder.followersCount.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
            }

            profileHolder.followersCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ownProfile) {
                        // Both counts open the same screen; the "follower" extra is "follower" for
                        // the followers list and "following" for the following list.
                        Intent intent = new Intent(context, GetUserFollower.class);
                        intent.putExtra("follower", "follower");
                        context.startActivity(intent);
                    }
                }
            });

            profileHolder.followingCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ownProfile) {
                        Intent intent = new Intent(context, GetUserFollower.class);
                        intent.putExtra("follower", "following");
                        context.startActivity(intent);
                    }
                }
            });

            // Attached to the shared followButton field, which is the follow button of the latest
            // header.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postListener != null) {
                        // A stored "fbId" longer than one character counts as logged in; otherwise
                        // the user listener is asked to prompt a login.
                        if (PrefsManager.getInstance(context).getStringOrEmpty("fbId").length() > 1) {
                            // Raises three preference flags for community, top-user and friends
                            // data before the follow state changes.
                            PrefsManager.getInstance(context).setFlag("communitychange", true);
                            PrefsManager.getInstance(context).setFlag("topuser", true);
                            PrefsManager.getInstance(context).setFlag("fbfriends", true);
                            // The state "0" becomes "1" and the count goes up: followers "12"
                            // sends updateFollow("2", "1", "13"). The state "1" becomes "0" and
                            // sends the count minus one with type "2". Any other state changes
                            // nothing. The stored followers count stays as it is here and is
                            // changed only through updateFollowersCount.
                            if (profileDetails.getUserIsFollow().equals("0")) {
                                followButton.setText("unFollow");
                                profileDetails.setUserIsFollow("1");
                                int count = Integer.valueOf(profileDetails.getFollowersCount()) + 1;
                                postListener.updateFollow("2", "1", String.valueOf(count));
                            } else if (profileDetails.getUserIsFollow().equals("1")) {
                                followButton.setText("Follow");
                                profileDetails.setUserIsFollow("0");
                                int count = Integer.valueOf(profileDetails.getFollowersCount()) - 1;
                                postListener.updateFollow("2", "2", String.valueOf(count));
                            }
                            // A full refresh rebinds the header so its counts and button reflect
                            // the new state.
                            notifyDataSetChanged();
                        } else {
                            userListener.requireLogin("", "2", "1");
                        }
                    }
                }
            });
            // On the viewer's own profile the name gets "  (you)" and the follow and delete views
            // are hidden.
            if (ownProfile) {
                profileHolder.userName.setText(profileDetails.getUserName() + "  (you)");
                followButton.setVisibility(View.GONE);
                deleteCardView.setVisibility(View.GONE);
            } else {
                profileHolder.userName.setText(profileDetails.getUserName());
            }

        } else {
            // With a header, adapter position 3 maps to post index 2; without one, the position is
            // already the index.
            int index = position;
            if (profileDetails != null) {
                index = position - 1;
            }


            final PostViewHolder postHolder = (PostViewHolder) holder;

            // The post index replaces the layout ids of these four views, so PostClickListener and
            // the like and share listeners read it back with getId().
            postHolder.title.setId(index);
            postHolder.postImage.setId(index);
            postHolder.likeLayout.setId(index);
            postHolder.shareLayout.setId(index);

            postHolder.title.setText(((PostModels.Post) posts.get(index)).getTitle());
            // The likes text is set only when likes is non-null; otherwise a recycled card keeps
            // its previous text.
            if (((PostModels.Post) posts.get(index)).getLikes() != null)
                postHolder.likesCount.setText(((PostModels.Post) posts.get(index)).getLikes());
            // Zero comments shows an empty label instead of "0", and getComments() must not return
            // null.
            if (((PostModels.Post) posts.get(index)).getComments().equalsIgnoreCase("0")) {
                postHolder.commentsCount.setText("");
            } else {
                postHolder.commentsCount.setText(((PostModels.Post) posts.get(index)).getComments());
            }

            postHolder.postTime.setText(CommonUtils.timeAgo(((PostModels.Post) posts.get(index)).getAdded()));

            // Liked posts ("1" in any letter case) get followingColor, and all others get a fixed
            // grey.
            if (((PostModels.Post) posts.get(index)).getIsLiked().equalsIgnoreCase("1")) {
                postHolder.likeIcon.setColorFilter(followingColor);
            } else {
                postHolder.likeIcon.setColorFilter(Color.parseColor("#B2B2B2"));
            }
            postHolder.deleteIcon.setTag(index);
            // Delete icons follow showDelete on every rebind, which is why setDeleteMode refreshes
            // the whole list.
            if (showDelete == true) {
                postHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                postHolder.deleteIcon.setVisibility(View.GONE);
            }

            postHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the tag holds the post index, set from index above
                    int positionToDelete = (int) v.getTag();
                    userListener.deletePost2(((PostModels.Post) posts.get(positionToDelete)).getPostid(), ((PostModels.Post) posts.get(positionToDelete)).getUsrid(), String.valueOf(positionToDelete));
                }
            });

            imageLoader.loadImage(((PostModels.Post) posts.get(index)).getImage(), (ImageView) postHolder.postImage);

            // The listener finds its post through the view id set above.
            postHolder.postImage.setOnClickListener(new PostClickListener());

            // Captured for the login prompts and own-post checks below; the like and share
            // handlers also read the same index from v.getId().
            final int finalIndex = index;
            postHolder.title.setOnClickListener(new PostClickListener());

            postHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This check accepts any non-empty "fbId", unlike the follow button, which
                    // needs more than one character.
                    String id = PrefsManager.getInstance(context).getStringOrEmpty("fbId");

                    if (id != null && !id.equals("")) {
                        int index = v.getId();
                        PostModels.Post postModel = (PostModels.Post) posts.get(index);
                        // A new DatabaseHelper is made only when a post listener exists. It is
                        // opened if its database is closed, and the current user's uuid is then
                        // read from it.
                        if (postListener != null) {
                            database = new DatabaseHelper(context);
                        }

                        if (database.getDatabase().isOpen() != false) {

                        } else {
                            database.open();
                        }
                        currentUser = database.getUserDetails();
                        if (currentUser != null) {
                            uuid = currentUser.getUuID();
                        }

                        // A user's own post cannot be liked; a message is shown instead.
                        if (((PostModels.Post) posts.get(finalIndex)).getUsrid().equals(uuid)) {
                            userListener.showMessage(context.getString(R.string.cannot_like_your_post));
                        } else {
                            // Not yet liked ("0") sends likeStatus "1", otherwise "2", and type is
                            // always "1". The position passed is the post index, which is what
                            // toggleLike expects.
                            if (((PostModels.Post) posts.get(finalIndex)).getIsLiked().equals("0")) {
                                postListener.likePost(v.getId(), postModel.getPostid(), "1", "1", postModel
                                        .getUsrid());
                            } else {
                                postListener.likePost(v.getId(), postModel.getPostid(), "1", "2", postModel
                                        .getUsrid());
                            }
                        }
                    } else {
                        userListener.requireLogin(((PostModels.Post) posts.get(finalIndex)).getUsrid(), "2", "1");
                    }
                }
            });
            postHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String id = PrefsManager.getInstance(context).getStringOrEmpty("fbId");

                    if (id != null && !id.equals("")) {
                        int index = v.getId();
                        if (postListener != null) {
                            // Passes the drawable currently shown in this card's image, together
                            // with the post, to the share callback.
                            postListener.sharePost(postHolder.postImage.getDrawable(), (PostModels.Post) posts.get
                                    (index));
                        }
                    } else {
                        userListener.requireLogin(((PostModels.Post) posts.get(finalIndex)).getUsrid(), "2", "1");
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and post cards use separate layouts, chosen by the type from getItemViewType.
        if (viewType == profileViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_user_post_profile, parent,
                    false);
            return new ProfileViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_user_post_posts, parent,
                    false);
            return new PostViewHolder(view);
        }
    }

    private class ProfileViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage;
        TextView userName;
        TextView followingCount;
        TextView followersCount;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            coordinateLayout = (LinearLayout) itemView.findViewById(R.id.coordinateLayout1);
            profileImage = (ImageView) itemView.findViewById(R.id.community_user_post_circle_image);
            userName = (TextView) itemView.findViewById(R.id.community_user_post_user_name);
            followersCount = (TextView) itemView.findViewById(R.id.community_user_post_user_followers_count);
            followingCount = (TextView) itemView.findViewById(R.id.community_user_post_user_following_count);
            followButton = (AppCompatButton) itemView.findViewById(R.id.community_user_edit_done);
            deleteCardView = (RelativeLayout) itemView.findViewById(R.id.delete_card_view);
            modifyPostsImage = (ImageView) itemView.findViewById(R.id.modify_posts);

            // Reads profileDetails, which is safe only because header holders are created just
            // when profile details exist. "0" shows Follow, "1" shows UnFollow, and any other
            // value keeps the layout's text.
            if (profileDetails.getUserIsFollow().equals("0")) {
                followButton.setText("Follow");
            } else if (profileDetails.getUserIsFollow().equals("1")) {
                followButton.setText("UnFollow");
            }
        }
    }

    /**
     * A full refresh so every bound card re-applies the delete icon visibility.
     */
    public void setDeleteMode(boolean value) {
        this.showDelete = value;
        notifyDataSetChanged();
    }

    /**
     * Takes a post index. With a header every adapter position is shifted, so the whole list is
     * refreshed; without one, the index is the adapter position and a single removal is animated.
     */
    public void removePost(int position) {
        this.posts.remove(position);

        if (profileDetails != null) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    /**
     * The list refreshes even when there is no header to update.
     */
    public void updateFollowersCount(String count) {
        if (profileDetails != null) {
            profileDetails.setFollowersCount(count);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes a post index. "1" flips to "0", any other value becomes "1", and the likes text is
     * replaced. With a header, post 2 is notified as item 3.
     */
    public void toggleLike(int position, String count) {

        if (((PostModels.Post) posts.get(position)).getIsLiked().equals("1")) {
            ((PostModels.Post) posts.get(position)).setIsLiked("0");
        } else {
            ((PostModels.Post) posts.get(position)).setIsLiked("1");
        }
        ((PostModels.Post) posts.get(position)).setLikes(count);

        if (profileDetails != null) {
            notifyItemChanged(position + 1);
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * A null or empty list is ignored completely, so clearExisting then clears nothing.
     */
    public void updatePosts(List additionals, boolean clearExisting) {
        if (additionals != null && additionals.size() > 0) {
            if (clearExisting == true) {
                posts.clear();
            }
            posts.addAll(additionals);
            notifyDataSetChanged();
        }
    }

    private class PostViewHolder extends RecyclerView.ViewHolder {

        ImageView postImage;
        TextView title;
        TextView commentsCount;
        TextView shareCount;
        TextView likesCount;
        TextView postTime;
        LinearLayout likeLayout;
        LinearLayout shareLayout;
        ImageView likeIcon;
        ImageView deleteIcon;

        public PostViewHolder(View itemView) {
            super(itemView);
            postImage = (ImageView) itemView.findViewById(R.id.community_user_post_img);
            likeIcon = (ImageView) itemView.findViewById(R.id.community_user_like_imageview);
            title = (TextView) itemView.findViewById(R.id.community_user_post_title);
            likesCount = (TextView) itemView.findViewById(R.id.community_user_post_likes_count);
            commentsCount = (TextView) itemView.findViewById(R.id.community_user_post_comments_count);
            shareCount = (TextView) itemView.findViewById(R.id.community_user_post_share_count);
            postTime = (TextView) itemView.findViewById(R.id.community_user_post_time);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.community_user_like_layout);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.community_user_share_layout);
            deleteIcon = (ImageView) itemView.findViewById(R.id.community_user_delete_imageview);
        }
    }

    /**
     * Opens the post whose index is stored in the tapped view's id: post type "1" calls openPost
     * with its ids, any other type calls openUrl with its link, and nothing happens without a post
     * listener.
     */
    private class PostClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = v.getId();

            PostModels.Post post = (PostModels.Post) posts.get(index);
            if (((PostModels.Post) posts.get(index)).getPosttype().equalsIgnoreCase("1")) {
                if (postListener != null) {
                    postListener.openPost(post.getMagid(), post.getIssid(), post.getPostid());
                }
            } else {
                if (postListener != null) {
                    postListener.openUrl(post.getMagid(), post.getIssid(), post.getUrl());
                }
            }
        }
    }

    /**
     * Callbacks from the host for post, like, share and follow actions.
     */
    public interface PostActionListener {
        void likePost(int position, String postId, String type, String likeStatus, String userId);

        void sharePost(Drawable bitmap, PostModels.Post post);

        void updateFollow(String status, String type, String totalFollowCount);

        void openPost(String magId, String issueId, String postId);

        void openUrl(String magId, String issueId, String link);
    }

    /**
     * Callbacks from the host for login prompts, messages and post deletion.
     */
    public interface UserActionListener {
        void requireLogin(String userId, String sourceId, String branchDynamicLink);

        void showMessage(String title);

        void deletePost2(String postId, String usrId, String position);
    }
}
