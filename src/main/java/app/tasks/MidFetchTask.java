/*
 * Fetches a comma-separated "mid" string for one fixed magazine list id and, on the main thread,
 * saves it and its item count to preferences. setContext must be called before the task finishes,
 * since saveMids reads the context.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.talvarex.evrorex.utils.PrefsManager;
import com.google.gson.JsonObject;

import java.io.IOException;

import app.api.ApiClientFactory;
import retrofit2.Call;

public class MidFetchTask extends AsyncTask<String, Void, String> {
    Context context;

    @Override
    protected String doInBackground(String... params) {
        return fetchMagazineMid(params);
    }

    @Override
    protected void onPostExecute(String uid) {
        saveMids(uid);
    }

    protected String fetchMagazineMid(String... params) {
        Call<JsonObject> call = ApiClientFactory.createMagServicesApi2().getMagazineList("16126");

        try {
            JsonObject items = call.execute().body();
            // A missing body, a missing key or a JSON null all give null, which leaves the saved
            // preferences unchanged.
            if (items == null || !items.has("mid") || items.get("mid").isJsonNull()) {
                return null;
            }
            return items.get("mid").getAsString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void saveMids(String uid) {
        super.onPostExecute(uid);
        if (uid != null) {
            PrefsManager.getInstance(context).putString("mids", uid);
            // The count is the number of comma-separated parts, e.g. "a,b,c" gives 3; String.split
            // drops trailing empty parts, so "a,b," gives 2.
            PrefsManager.getInstance(context).putInt("magz_count", uid.split(",").length);
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }
}
