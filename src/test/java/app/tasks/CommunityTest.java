/*
 * Checks the community features against the local backend. It uses the community API from
 * ApiClientFactory, plus a direct OkHttp form post to create posts. A group's posts load through
 * PostsTask in pages of thirty. Following a post's author through TopUsersAdapter makes that
 * author appear in the user's following list. newUser and post are public static helpers that make
 * fresh guests and posts, so each test sets up its own data. testing.MainLooper.await waits for
 * the asynchronous answers.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.MainLooper.await;

import android.app.Application;
import android.content.ContentValues;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.TopUserModel;
import com.evrorex.yctbooks.R;
import com.google.gson.JsonParser;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import app.adapters.TopUsersAdapter;
import app.api.ApiClientFactory;
import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import storage.DatabaseHelper;

/** The community against the backend replacement: a group's post pages, and following a user from a list. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    private ApiServices api;

    @Before
    public void setUp() {
        Backend.start();
        // The backend is started and a fresh community API built before each test.
        api = ApiClientFactory.createCommunityApi3();
    }

    /** A new guest's uuid (sign-in answers carry it Base64-encoded). */
    public static String newUser() throws Exception {
        String uuid = ApiClientFactory.createServicesApi().guestAuth("dev" + System.nanoTime(), "US", "android")
                .execute().body().getUuid();
        // Decoded so the plain uuid can be sent as the uid in later calls and compared with list
        // entries.
        return new String(Base64.getDecoder().decode(uuid), StandardCharsets.UTF_8);
    }

    /** A new post in a group, as the share-to-community screens send it; its id. */
    public static String post(String group, String author, String title) throws Exception {
        FormBody form = new FormBody.Builder().add("grpid", group).add("uid", author).add("posttype", "1")
                .add("title", title).add("magid", "1001").add("lang", "en").build();
        // The post goes straight to insertPost with OkHttp instead of through ApiServices; its id
        // is read from the "id" field of the JSON answer.
        Request request = new Request.Builder().url("https://community.magazines.example:8081/insertPost").post(form).build();
        // The try-with-resources block closes the response and its body once the id is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("id").getAsString();
        }
    }

    private static List<PostModels.Post> load(String user, String group, String page) throws InterruptedException {
        // A list is used so the anonymous callback can record the answer. A failure records null,
        // so await still ends and the caller gets null.
        final List<List<PostModels.Post>> got = new ArrayList<>();
        new PostsTask(new PostsTask.PostsCallback() {
            @Override
            public void onPostsLoaded(List<PostModels.Post> posts) {
                got.add(posts);
            }

            @Override
            public void onPostsFailed() {
                got.add(null);
            }
        }, user, group, "", "", page);
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void aGroupsPostsComeThirtyAPage() throws Exception {
        String author = newUser();
        String group = "5";
        // Counting the group's existing posts first lets the test top group 5 up to exactly 31
        // posts even when earlier runs left some. For example, with 12 already there it adds Post
        // 12 through Post 30, which is 19 posts.
        int before = load(author, group, "1").size();
        for (int i = before; i < 31; i++) {
            post(group, author, "Post " + i);
        }
        List<PostModels.Post> first = load(author, group, "1");
        assertEquals(30, first.size());
        // The first page starts with "Post 30", the last post created, so it is ordered newest
        // first.
        assertEquals("Post 30", first.get(0).getTitle());
        List<PostModels.Post> second = load(author, group, "2");
        // 31 posts at 30 per page leave exactly one on page 2, and that post must not repeat one
        // from page 1.
        assertEquals(1, second.size());
        assertTrue(!first.contains(second.get(0)));
    }

    @Test
    public void followingAUserFromTheListListsThemUnderFollowing() throws Exception {
        String me = newUser();
        String author = newUser();
        String postId = post("3", author, "Worth a read");
        // This action by me on the author's post is what makes me the first liker, as the getLikes
        // check below confirms; statuscode "1" is expected.
        assertEquals("1", api.usrAction(me, postId, "1", author, "1").execute().body().getStatuscode());

        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper database = new DatabaseHelper(app);
        database.open();
        ContentValues row = new ContentValues();
        row.put("uuid", me);
        // The current user's uuid and the fbId preference are stored before the follow click, and
        // the final check expects the follow to be made for this user.
        database.updateUserDetails(row);
        PrefsManager.getInstance(app).putString("fbId", "fb-" + me);

        // Who liked the post, as GetLikesActivity lists them; the follow button follows the author.
        List<TopUserModel> likers = api.getLikes(postId, author).execute().body();
        assertEquals(me, likers.get(0).getUsrid());
        List<TopUserModel> authors = new ArrayList<>();
        // Only the author's entries go to the adapter, so position 0 is the author.
        for (TopUserModel user : api.getTopUsers(me).execute().body()) {
            if (user.getUsrid().equals(author)) {
                authors.add(user);
            }
        }
        TopUsersAdapter adapter = new TopUsersAdapter(app, authors, null);
        // A bare FrameLayout serves as the parent the row is inflated for, with view type 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.followingbtn).performClick();

        // The follow is sent asynchronously, so this polls the following list until it holds only
        // the author. A call that throws counts as not yet done.
        await(() -> {
            try {
                List<TopUserModel> following = api.getUserFollowing(me).execute().body();
                return following.size() == 1 && following.get(0).getUsrid().equals(author);
            } catch (Exception e) {
                return false;
            }
        });
    }
}
