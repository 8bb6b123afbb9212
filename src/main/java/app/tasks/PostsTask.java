/*
 * Fetches one page of community posts on a background thread, starting as soon as it is
 * constructed, and reports either the post list or a failure to a PostsCallback. The five
 * constructor strings are forwarded in order to getPosts.
 */
package app.tasks;

import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.evrorex.mynewstand.models.PostModels;

import java.util.List;

import retrofit2.Call;

public class PostsTask extends AsyncTask {

    private PostsCallback listener;

    public PostsTask(PostsCallback listener, String method, String uuid, String csid, String pageNumber, String authorID) {
        this.listener = listener;
        // Array order is method, uuid, csid, page number, author id, which fetchPosts reads as
        // params[0] to params[4].
        executeOnExecutor(THREAD_POOL_EXECUTOR, new String[]{method,uuid,csid,pageNumber,authorID});
    }

    protected List fetchPosts(String... params) {
        Call<PostModels> followGroupCall = ApiClientFactory.createCommunityApi3().getPosts(
                params[0],params[1],params[2],params[3],params[4]);
        try {
            // A null body throws here and the catch returns null, the same as a network failure,
            // so deliverPosts calls onPostsFailed.
            return followGroupCall.execute().body().getPost();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void deliverPosts(List list) {
        super.onPostExecute(list);
        if (listener != null) {
            // Any non-null list, including an empty one, is reported through onPostsLoaded.
            if (list != null && list.size() >= 0)
                listener.onPostsLoaded(list);
            else
                listener.onPostsFailed();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchPosts((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverPosts((List) o);
    }

    public interface PostsCallback {
        void onPostsLoaded(List<PostModels.Post> posts);

        void onPostsFailed();
    }
}
