/*
 * Creates a user account through the community API as soon as an instance is constructed, and
 * reports the outcome to the subclass through onUserCreated on the main thread. The constructor
 * packs its arguments into a thirteen-element string array and starts an anonymous AsyncTask on
 * the thread-pool executor. requestUser forwards that array by position to createUser, and any
 * failure is reported as null.
 */
package app.tasks;

import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.evrorex.mynewstand.models.User;

public abstract class CreateUserTask {

    /**
     * Called on the main thread with the created user, or with null when the request threw or
     * returned no body.
     */
    public abstract void onUserCreated(User user);

    public CreateUserTask(String method, String username, String password, String userEmail,
                          String userId, String profileUrl, String referralCode, String xTokenId,
                          String firstName, String lastName, String android, String profileImage) {

        // The array built below, not the constructor's parameter order, decides which createUser
        // argument each value fills: index 6 is the fixed "Android" string, username sits at index
        // 7, and firstName and lastName are last.
        new AsyncTask() {
            protected User requestUser(String... params) {
                try {
                    // Runs synchronously on a pool thread; any exception is printed and mapped to
                    // null.
                    return (User) ApiClientFactory.createCommunityApi3().createUser(
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4],
                            params[5],
                            params[6],
                            params[7],
                            params[8],
                            params[9],
                            params[10],
                            params[11],
                            params[12]
                    ).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            protected void deliverUser(User user) {
                super.onPostExecute(user);
                // Runs on the main thread, after the base hook, so implementations of
                // onUserCreated may update the UI.
                onUserCreated(user);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return requestUser((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                deliverUser((User) o);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{method, xTokenId, password, userId, profileUrl, profileImage,
                        "Android", username, referralCode, userEmail, android, firstName, lastName});
    }
}
