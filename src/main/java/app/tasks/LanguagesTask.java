/*
 * Starts itself on the thread pool the moment it is constructed, refreshes the stored news
 * languages from the CDN API, then reads the full list back from the database and hands it to the
 * context. The context must implement LanguagesListener, since the constructor casts it.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.NewsLanguageModel;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClientFactory;
import retrofit2.Call;
import storage.DatabaseHelper;

public class LanguagesTask extends AsyncTask<Void, Void, ArrayList> {

    public interface LanguagesListener {
        void onLanguagesLoaded(ArrayList list);
    }

    private LanguagesListener listener;
    private DatabaseHelper db;
    private Context context;

    public LanguagesTask(Context context) {
        this.listener = (LanguagesListener) context;
        this.context = context;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return fetchLanguages(params);
    }

    @Override
    protected void onPostExecute(ArrayList list) {
        deliverLanguages(list);
    }

    protected ArrayList fetchLanguages(Void... param) {

        // The database is created and opened here on the background thread, so db stays null until
        // the task runs.
        db = new DatabaseHelper(context);
        db.open();

        ApiServices api = ApiClientFactory.createCdnLiveApi();

        try {
            Call<List<NewsLanguageModel>> languagesCall = api.getLanguages();
            List<NewsLanguageModel> languageModels = languagesCall.execute().body();

            // Only a non-empty reply is stored; after a failed or empty call the languages already
            // in the database are still returned, so the listener gets stored data offline.
            if (languageModels != null && languageModels.size() > 0) {
                db.insertNewsLanguages(languageModels);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // now load final languages from db
        return db.getNewsLanguages();
    }

    /**
     * Called from onPostExecute, so the listener is always notified on the main thread.
     */
    protected void deliverLanguages(ArrayList list) {
        super.onPostExecute(list);
        if (listener != null) {
            listener.onLanguagesLoaded(list);
        }
    }
}
