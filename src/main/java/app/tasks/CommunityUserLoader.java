/*
 * Loads community user profiles for a query and page number on a background thread and reports
 * them on the main thread. The constructor stores the callback and starts the task at once on the
 * shared thread pool, so each instance runs a single request. A null body or any exception leads
 * to onNoUsers, while an empty list still goes to onUsers.
 */
package app.tasks;

import android.os.AsyncTask;

import com.evrorex.mynewstand.models.UserProfileModel;

import java.util.List;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;

public class CommunityUserLoader extends AsyncTask {

    public interface CommunityUserCallback {
        void onNoUsers();

        void onUsers(List<UserProfileModel> users);
    }

    private CommunityUserCallback listener;

    public CommunityUserLoader(CommunityUserCallback listener, String query, String page) {
        this.listener = listener;

        executeOnExecutor(THREAD_POOL_EXECUTOR, new String[]{query, page});
    }

    protected List fetchCommunityUsers(String... params) {
        // The two values arrive in the order query, page, matching the array built in the
        // constructor.
        Call<List<UserProfileModel>> usersCall = ApiClientFactory.createCommunityApi3()
                .communityUserProfile(params[0], params[1]);

        List users = null;
        try {
            Response<List<UserProfileModel>> profileResponse = usersCall.execute();
            users = profileResponse.body();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return users;
    }

    protected void deliverUsers(List users) {
        super.onPostExecute(users);
        if (listener != null) {
            if (users != null) {
                listener.onUsers(users);
            } else {
                listener.onNoUsers();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {

        return fetchCommunityUsers((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverUsers((List) o);
    }
}
