/*
 * Sends a request that follows a Facebook friend for a user and passes the reply to the subclass.
 * Constructing an instance starts an anonymous background task on the shared thread pool.
 * onFollowed runs only when a reply body arrived.
 */
package app.tasks;

import android.os.AsyncTask;

import com.evrorex.mynewstand.models.UserFollow;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;

public abstract class FacebookFriendFollower {

    public abstract void onFollowed(UserFollow result);

    public FacebookFriendFollower(String userId, String fbId) {
        new AsyncTask() {
            protected UserFollow addFriend(String... params) {
                // The request takes the Facebook id first and the user id second, the reverse of
                // the constructor's order.
                Call<UserFollow> fbAddCall = ApiClientFactory.createCommunityApi2()
                        .addFbFrnd(params[1], params[0]);

                UserFollow result = null;

                try {
                    Response<UserFollow> addResponse = fbAddCall.execute();
                    result = addResponse.body();
                    // With a null body this call throws, and the catch leaves the result null, so
                    // onFollowed is skipped.
                    result.getStatus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            protected void onFollowResult(UserFollow result) {
                super.onPostExecute(result);

                if (result != null) {
                    onFollowed(result);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return addFriend((String[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onFollowResult((UserFollow) o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{userId, fbId});
    }


}
