/*
 * Loads the recommended-reads section for the home screen on a BackgroundTask started from the
 * constructor, and hands the fragment a list holding at most one HomeSection. loadRecommendedReads
 * sends store id and user id to the cached lists API and wraps the returned articles in a section.
 * The section's subtitle and type value depend on whether any articles came back, and a failed
 * request leaves the list empty.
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
import java.util.HashMap;

import retrofit2.Call;

public class RecommendedReadsTask extends BackgroundTask {

    private SectionsCallback listener;

    private ArrayList sections = new ArrayList();

    Context context;

    public RecommendedReadsTask(HomeFragmentNew fragment, String storeId,String uid,Context context) {
        // storeId and uid become params[0] and params[1] of loadRecommendedReads.
        executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR, new String[]{storeId, uid});
        this.context = context;
        listener = fragment;
    }

    protected ArrayList loadRecommendedReads(String... params) {
        ApiServices apiServices = ApiClientFactory.createMagListsCachedApi(context);
        // A fresh local list per call, and it is the one returned.
        ArrayList<HomeSection> sections = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();

        map.put("storeID", params[0]);
        map.put("uid", params[1]);

        Call<GetDetailedArticles> _recommendeCall = apiServices.getRecomonddedReads(map);

        try {
            GetDetailedArticles getDetailedArticles = _recommendeCall.execute().body();
            // A null body throws here and is caught, so the method then returns an empty list
            // rather than null.
            ArrayList<GetDetailedArticles.Articles> items = getDetailedArticles.getmArticlesList();
            HomeSection homeSection;
            // With articles the section gets the subtitle and type 2; with a null or empty list it
            // gets an empty subtitle and type 8 while still carrying the same items value.
            if (items != null && items.size() > 0) {
                homeSection = new HomeSection("RECOMMENDED READS", "Based on topics you follow", 2, items, false);
            } else {
                homeSection = new HomeSection("RECOMMENDED READS", "", 8, items, false);
            }
            sections.add(homeSection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sections;
    }

    protected void deliverSections(ArrayList sections) {
        super.onPostExecute(sections);
        // A null result is replaced by an empty list, so a listener never receives null.
        if (listener != null && sections != null) {
            listener.onSectionsLoaded(sections);
        } else if (listener != null) {
            ArrayList emptyList = new ArrayList();
            listener.onSectionsLoaded(emptyList);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadRecommendedReads((String[]) params);
    }

    @Override
    protected void onPostExecute(Object sections) {
        deliverSections((ArrayList) sections);
    }

    /**
     * The constructor stores HomeFragmentNew as this callback, so that fragment must implement it.
     */
    public interface SectionsCallback {
        void onSectionsLoaded(ArrayList sectionsList);
    }
}
