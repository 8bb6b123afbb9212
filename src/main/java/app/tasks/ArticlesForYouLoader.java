/*
 * Fetches the "articles for you" list for the home screen on the thread pool and delivers it to
 * the listener as a list holding at most one HomeSection. The constructor starts the task at once
 * with the country code, store id and user id, in that order. fetchArticlesForYou builds the
 * section in the background, and deliverSections passes it on from the main thread.
 */
package app.tasks;

import android.content.Context;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.BackgroundTask;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.fragment.HomeFragmentNew;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.HomeSection;

import java.util.ArrayList;

import retrofit2.Call;

public class ArticlesForYouLoader extends BackgroundTask {
    private SectionsListener listener;
    private Context context;
    private ArrayList sections = new ArrayList();

    public ArticlesForYouLoader(HomeFragmentNew listener, String
            country_code, String store_id, String user_id, Context context) {
        this.listener = listener;
        this.context = context;
        executeOnExecutor(THREAD_POOL_EXECUTOR, new String[]{country_code,store_id, user_id});
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchArticlesForYou((String[]) params);
    }

    @Override
    protected void onPostExecute( Object result) {
        deliverSections((ArrayList) result);
    }

    protected ArrayList fetchArticlesForYou(String... params) {

        ApiServices servicesApi = ApiClientFactory.createDevCachedApi(context);
        ArrayList sections = new ArrayList();

        // The API receives the country code, a fixed "en", the user id, "0", the store id and "1".
        // This means params[2] is sent before params[1], an order that differs from the
        // constructor's.
        Call<GetDetailedArticles> articlesCall =
                servicesApi.getArticlesForYou(params[0],"en", params[2],
                        "0",params[1], "1");
        try {
            GetDetailedArticles detailedArticles = articlesCall.execute().body();
            ArrayList<GetDetailedArticles.Articles> moreForYouArticles =
                    detailedArticles.getmArticlesList();
            // A non-empty list produces a section with layout type 2. An empty or null list
            // produces type 8 with the same title, so the caller still gets a section.
            if (moreForYouArticles != null && moreForYouArticles.size() > 0) {
                sections.add(new HomeSection("ARTICLES FOR YOU", "", 2,
                        moreForYouArticles, true));
            } else {
                sections.add(new HomeSection("ARTICLES FOR YOU", "", 8,
                        moreForYouArticles, true));
            }
        } catch (Exception retryError) {
            // On any failure the returned list is empty rather than null, so deliverSections still
            // calls the listener, just with no sections.
            retryError.printStackTrace();
        }
        return sections;
    }

    protected void deliverSections(ArrayList result) {
        super.onPostExecute(result);
        if (listener != null && result != null) {
            listener.onSectionsReady(result);
        }
    }

    public interface SectionsListener {
        void onSectionsReady(ArrayList articles);
    }
}
