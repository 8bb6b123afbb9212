/*
 * Drives the clip screens against the backend replacement: the trending list's featured tab and a
 * like in the reader, a hashtag page, posting without a nickname and then with one, the My Posts
 * tab without a nickname, and the nickname hint. Most tests first sign up a fresh account through
 * the app's API client and store its token in the "usersync" prefs and its row in the local
 * database, which the screens then read. The screens load over the network and AsyncTask, so tests
 * poll with await, and after each test the AsyncTask pool is drained before the next test starts.
 */
package com.evrorex.mynewstand.trendingclips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.mynewstand.TrendingClipsListActivityNew;
import com.evrorex.mynewstand.loginnew.model.UserNew;
import com.evrorex.mynewstand.models.ReaderClips;
import com.evrorex.yctbooks.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.api.ApiClientFactory;
import app.issues.NewsFlowTest;
import app.reader.TrendingClipsFragment;
import backend.Backend;
import storage.DatabaseHelper;

/** Job 16 through the clip screens: the featured tab, liking in the reader, a hashtag page, nickname then post. */
@RunWith(RobolectricTestRunner.class)
public class TrendingClipsTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, before any test.
        Backend.start();
    }

    /** The clip lists a screen started loading deliver here: one landing in the next test's start finds no app there. */
    @After
    public void finishLoads() throws InterruptedException {
        // On Android AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so its active count
        // and queue can be watched until no load is left running or waiting.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        // Runs the results those loads posted to the main thread now, while this test's
        // application still exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account signed in on the device (token in "usersync"), with the clip nickname given or none. */
    private static DatabaseHelper signIn(String nickname) throws Exception {
        // System.nanoTime makes each email new, so repeated sign-ups don't meet an address already
        // registered.
        UserNew user = ApiClientFactory.createServicesApi().createAccount("1", "US", "android",
                "clipper" + System.nanoTime() + "@mail.example", "Clipper", "secret1", "", "4", "dev1", "0", "", "", "0",
                "phone", "mynewsstand", "app", "14").execute().body();
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so a screen built right after finds the token.
        app.getSharedPreferences("usersync", Context.MODE_PRIVATE).edit().putString("MGZ_TKN", user.getToken()).commit();
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        ContentValues row = new ContentValues();
        row.put("user_id", user.getUserId());
        row.put("uuid", user.getUuid());
        // A null nickname stores SQL NULL, the "no nickname yet" state the post and profile tests
        // rely on.
        row.put("nick_name", nickname);
        db.updateUserDetails(row);
        return db;
    }

    /** Taps the first clip of a list and returns the clips the reader was opened with. */
    private static Intent tapFirst(Activity activity, RecyclerView list, int viewId) {
        // The list is laid out first; until then findViewHolderForAdapterPosition has no holder
        // for position 0 and gives null.
        NewsFlowTest.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId).performClick();
        // Pops the intent the click started, null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void featuredTabListsFeaturedClipsAndALikeInTheReaderRaisesTheCount() throws Exception {
        signIn("liker" + System.nanoTime());
        TrendingClipsListActivityNew activity = Robolectric.buildActivity(TrendingClipsListActivityNew.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        // Takes the fragment at position 0, the featured tab.
        TrendingClipsFragment featured = (TrendingClipsFragment) pager.getAdapter().instantiateItem(pager, 0);
        await(() -> featured.clipsAdapter.getItemCount() > 0);

        // The whole list travels to the reader under "trending_clips", so its size must equal the
        // tab's count and every clip must be marked featured "1".
        Intent opened = tapFirst(activity, featured.getView().findViewById(R.id.recyclerviewTrendingClips), R.id.img);
        ArrayList<ReaderClips> clips = opened.getParcelableArrayListExtra("trending_clips");
        assertEquals(featured.clipsAdapter.getItemCount(), clips.size());
        for (ReaderClips clip : clips) {
            assertEquals("1", clip.getFeatured());
        }

        TrendingClipsReaderActivity reader = Robolectric.buildActivity(TrendingClipsReaderActivity.class, opened).setup().get();
        // Expected count after one like: a clip showing "4" should read "5 Likes", one showing "0"
        // should read "1 Like".
        int likes = Integer.parseInt(clips.get(0).getTotal_likes()) + 1;
        reader.findViewById(R.id.likeLayout).performClick();
        TextView count = reader.findViewById(R.id.txtLikesCount);
        // The label changes only after the like call returns, hence the wait.
        await(() -> count.getText().toString().equals(likes + (likes == 1 ? " Like" : " Likes")));
    }

    @Test
    public void hashtagPageListsOnlyThatHashtagsClips() throws Exception {
        // The replacement tags each clip with its magazine's category.
        HashTagDetailsActivity page = Robolectric.buildActivity(HashTagDetailsActivity.class,
                new Intent().putExtra("hashtag", "travel")).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The page fills from a background load; until then the adapter has no items.
        await(() -> list.getAdapter().getItemCount() > 0);

        // On this list the card view is the tap target; every clip passed to the reader has to
        // carry the hashtag "travel".
        ArrayList<ReaderClips> clips = tapFirst(page, list, R.id.cardview).getParcelableArrayListExtra("trending_clips");
        assertEquals(list.getAdapter().getItemCount(), clips.size());
        for (ReaderClips clip : clips) {
            assertEquals("travel", clip.getHashtag());
        }
    }

    @Test
    public void aNicknameCreatedFromThePostScreenIsStoredAndThePostThenGoesOut() throws Exception {
        // No nickname, so the first post tap must detour to the profile form.
        DatabaseHelper db = signIn(null);
        // A device has an id; the post sends it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e");
        // A three-byte file, enough for the post screen to have a clipping file to send.
        File image = File.createTempFile("clip", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // No screen of this tree opens the post screen yet; these are the extras it reads.
        Intent clip = new Intent();
        // The remaining extras are empty strings, so none of them is read back as null.
        for (String key : new String[]{"clip_url", "mTitle", "itemType", "magazineName", "pdfTitle", "author"}) {
            clip.putExtra(key, "");
        }
        clip.putExtra("mClippingImagePath", image.getPath()).putExtra("magazineId", "1001")
                .putExtra("issueId", "100101").putExtra("pageno", "2");
        PostClipActivity post = Robolectric.buildActivity(PostClipActivity.class, clip).setup().get();

        // With no nickname the tap opens GetStartedClipsActivity instead of posting.
        post.findViewById(R.id.postButton).performClick();
        Intent getStarted = shadowOf(post).getNextStartedActivity();
        assertEquals(GetStartedClipsActivity.class.getName(), getStarted.getComponent().getClassName());
        // Built from the intent the post screen started, so the form sees what that screen passed.
        GetStartedClipsActivity profile = Robolectric.buildActivity(GetStartedClipsActivity.class, getStarted).setup().get();
        String nickname = "reader" + System.nanoTime();
        ((EditText) profile.findViewById(R.id.nicknameText)).setText(nickname);
        profile.findViewById(R.id.saveButton).performClick();
        // Saving goes to the backend first; the form finishes only after it answers.
        await(profile::isFinishing);
        assertEquals(ClipHelpScreenActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Read from the same local row, showing that the form stored the nickname on the device.
        assertEquals(nickname, db.getUserDetails().getNickName());

        // Second tap with a nickname stored: no screen opens, and the post screen finishes with
        // RESULT_OK and a non-empty "clip_id".
        post.findViewById(R.id.postButton).performClick();
        await(post::isFinishing);
        assertNull(shadowOf(post).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertFalse(shadowOf(post).getResultIntent().getStringExtra("clip_id").isEmpty());
    }

    @Test
    public void myPostsWithoutANicknameShowsCreateYourProfileWhichOpensTheProfileForm() throws Exception {
        signIn(null);
        ClipProfileActivity profile = Robolectric.buildActivity(ClipProfileActivity.class).setup().get();
        ViewPager pager = profile.findViewById(R.id.viewPager);
        // Goes to My Posts without animation; the idle lets the pager create the tabs' fragments
        // and views.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The panel holds the button, so the other tabs, which never show it, show no button.
        View discover = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        assertFalse(discover.findViewById(R.id.post_button).isShown());
        View myPosts = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        View post = myPosts.findViewById(R.id.post_button);
        assertTrue(post.isShown());
        assertEquals("Create your profile", ((TextView) myPosts.findViewById(R.id.create_profile_button)).getText().toString());
        post.performClick();
        // The form is started for a result, so it is read with getNextStartedActivityForResult.
        assertEquals(GetStartedClipsActivity.class.getName(),
                shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theNicknameInfoShowsTheHintAndASecondTapHidesIt() throws Exception {
        signIn(null);
        GetStartedClipsActivity profile = Robolectric.buildActivity(GetStartedClipsActivity.class).setup().get();
        View hint = profile.findViewById(R.id.nicknameHint);
        assertFalse(hint.isShown());
        // Each tap on the info icon flips the hint: the first shows it, the second hides it.
        profile.findViewById(R.id.nicknameInfo).performClick();
        assertTrue(hint.isShown());
        profile.findViewById(R.id.nicknameInfo).performClick();
        assertFalse(hint.isShown());
    }
}
