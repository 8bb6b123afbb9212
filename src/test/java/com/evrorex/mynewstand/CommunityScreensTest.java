/*
 * Exercises the community screens against the local Backend. CommunityTest.newUser and post create
 * users and posts through the API before a screen opens. signIn marks a user as signed in by
 * writing a uuid into the user table and a non-empty Facebook id preference. Robolectric builds
 * each activity, and await polls until its background loads land. Results are checked on screen
 * and, for likes and deletions, by reading the post back from the API.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiClientFactory;
import app.tasks.CommunityTest;
import backend.Backend;
import storage.DatabaseHelper;

/**
 * Liking a post on a group's page, deleting and sharing one's own post from one's profile, a
 * post opened from its notification, and following a group before signing in with Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    @Before
    public void setUp() {
        // The backend is started before every test, since every screen here loads from it.
        Backend.start();
    }

    private static void signIn(String uuid) {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        database.open();
        ContentValues row = new ContentValues();
        row.put("uuid", uuid);
        // Only the uuid column is written; the screens here read the current user from this row.
        database.updateUserDetails(row);
        // A non-empty fbId marks the user as signed in with Facebook; the last test clears it to
        // reach the sign-in path instead.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("fbId", "fb-" + uuid);
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).setFlag("tips_how_to_post", false);
    }

    /** Signed in as me, my profile once its header and my one post are listed. */
    private static CommunityUserPostsActivity openOwnProfile(String me) throws InterruptedException {
        signIn(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityUserPostsActivity.class)
                .putExtra("topUserId", me);
        CommunityUserPostsActivity activity = Robolectric.buildActivity(CommunityUserPostsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.community_user_post_recycler);
        // Two items means the profile header plus the one post, which the callers then find at
        // child index 1.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return activity;
    }

    /**
     * Any failure yields an empty string, so await keeps polling instead of stopping on a
     * transient error.
     */
    private static String likes(String postId, String me) {
        try {
            return ApiClientFactory.createCommunityApi3().getPostDetails(postId, me).execute().body().getPost().get(0).getLikes();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void likingAPostRaisesItsCountAndASecondTapUndoesIt() throws Exception {
        String author = CommunityTest.newUser();
        String me = CommunityTest.newUser();
        String postId = CommunityTest.post("4", author, "Liked post");
        signIn(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostListingActivity.class)
                .putExtra("groupId", "4").putExtra("title", "Group").putExtra("isFollow", "0").putExtra("type", "1");
        PostListingActivity activity = Robolectric.buildActivity(PostListingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.article_following_list);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // With no item animator, the changed row is rebound in place rather than faded through a
        // temporary copy, so child 0 stays the row to read.
        list.setItemAnimator(null);
        list.getChildAt(0).findViewById(R.id.likeimg).performClick();
        await(() -> "1".equals(likes(postId, me)));
        // Measuring and laying out again at the current size makes the rebound row show its new
        // count before the text is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // One like shows as the singular "1 Like".
        assertEquals("1 Like", ((TextView) list.getChildAt(0).findViewById(R.id.like_count_text)).getText().toString());
        list.getChildAt(0).findViewById(R.id.likeimg).performClick();
        // A second tap must bring the server's count back to 0.
        await(() -> "0".equals(likes(postId, me)));
    }

    @Test
    public void deletingOnesOwnPostRemovesIt() throws Exception {
        String me = CommunityTest.newUser();
        String postId = CommunityTest.post("6", me, "Mine");
        CommunityUserPostsActivity activity = openOwnProfile(me);
        RecyclerView list = activity.findViewById(R.id.community_user_post_recycler);
        // The modify button turns on edit mode; idling applies it, so the post row's delete icon
        // is visible.
        activity.findViewById(R.id.modify_posts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = list.getChildAt(1).findViewById(R.id.community_user_delete_imageview);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The list drops to just the header, and the API then returns no post for that id.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(ApiClientFactory.createCommunityApi3().getPostDetails(postId, me).execute().body().getPost().isEmpty());
    }

    @Test
    public void sharingOnesPostHandsTheChooserAContentLinkToItsImage() throws Exception {
        String me = CommunityTest.newUser();
        CommunityTest.post("6", me, "Shared");
        CommunityUserPostsActivity activity = openOwnProfile(me);
        RecyclerView list = activity.findViewById(R.id.community_user_post_recycler);
        // The adapter gives the share layout the post's index for an id; its count keeps its own.
        ((View) list.getChildAt(1).findViewById(R.id.community_user_post_share_count).getParent()).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity is a chooser, and the actual share intent is wrapped in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The image must be shared as a content URI rather than a file path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void aPostOpenedFromItsNotificationLeadsToItsGroupsSettings() throws Exception {
        String author = CommunityTest.newUser();
        String first = CommunityTest.post("5", author, "First");
        CommunityTest.post("5", author, "Second");
        // A third user signs in, so the viewer is neither post's author.
        signIn(CommunityTest.newUser());
        // The extras NotificationCenterActivity gives a community push.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostListingActivity.class)
                .putExtra("userId", author).putExtra("groupId", "5").putExtra("sid", "1").putExtra("language", "All")
                .putExtra("title", "Group").putExtra("postId", first).putExtra("followType", "1").putExtra("isFollow", "0");
        PostListingActivity group = Robolectric.buildActivity(PostListingActivity.class, intent).setup().get();
        // Given a postId, the group screen itself starts the post's own screen once its load
        // finishes.
        await(() -> shadowOf(group).peekNextStartedActivity() != null);
        Intent opened = shadowOf(group).getNextStartedActivity();
        assertEquals(PostNotificationActivity.class.getName(), opened.getComponent().getClassName());
        PostNotificationActivity post = Robolectric.buildActivity(PostNotificationActivity.class, opened).setup().get();
        // The post screen's settings button must lead to the post's group, id 5.
        post.findViewById(R.id.following_setting).performClick();
        assertEquals("5", shadowOf(post).getNextStartedActivity().getStringExtra("groupId"));
    }

    @Test
    public void followingBeforeSignInReachesTheFacebookSignIn() throws Exception {
        // A device creates the manifest's providers (the Facebook SDK starts from its own) before
        // any screen; Robolectric leaves that to the test.
        ProviderInfo sdk = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.evrorex.yctbooks.FacebookInitProvider", 0);
        // Creates the provider from the class name and authority the merged manifest declares, as
        // a device would at app start.
        Robolectric.setupContentProvider(Class.forName(sdk.name).asSubclass(ContentProvider.class), sdk.authority);
        // An empty fbId makes the follow button treat the user as not signed in.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("fbId", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostListingActivity.class)
                .putExtra("groupId", "4").putExtra("title", "Group").putExtra("isFollow", "0").putExtra("type", "1");
        PostListingActivity group = Robolectric.buildActivity(PostListingActivity.class, intent).setup().get();
        group.findViewById(R.id.buttonfollow).performClick();
        // The follow click starts the login screen for a result, and its intent builds that screen
        // next.
        Intent login = shadowOf(group).getNextStartedActivityForResult().intent;
        FollowingLoginActivity facebook = Robolectric.buildActivity(FollowingLoginActivity.class, login).setup().get();
        // Tapping the Facebook option must start the Facebook SDK's activity while the login
        // screen stays open.
        facebook.findViewById(R.id.fblayout).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(facebook).getNextStartedActivity().getComponent().getClassName());
        assertFalse(facebook.isFinishing());
    }
}
