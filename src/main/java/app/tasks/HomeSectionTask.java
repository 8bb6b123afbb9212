/*
 * Builds one home-screen section from a category query and hands it to a listener chosen by the
 * section title. The background step sends store, category, page 0, age rating, an optional
 * language and a normalized gold value to the cached magazine list API in a blocking call. It
 * wraps the hits in a single HomeSection and returns a list holding at most one section. The
 * completion step then routes that list to the popular, new-arrivals or other-section callback.
 */
package app.tasks;

import android.content.Context;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.evrorex.mynewstand.fragment.HomeFragmentNew;
import com.evrorex.mynewstand.models.HomeSection;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.MagDataResponse;

import app.api.ApiClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class HomeSectionTask extends BackgroundTask<String, String, ArrayList<HomeSection>> {

    private HomeSectionListener listener;
    private Context context;
    private String storeId, ageRating, language, categoryId, sectionTitle, goldFlag;

    public interface HomeSectionListener {
        void onPopularLoaded(ArrayList<HomeSection> sections);
        void onNewArrivalsLoaded(ArrayList<HomeSection> sections);
        void onOtherSectionLoaded(ArrayList<HomeSection> sections);
    }

    /**
     * The listener parameter is typed as the home fragment but stored as HomeSectionListener, so
     * that fragment must implement the interface. The title later decides both the section heading
     * and which callback fires.
     */
    public HomeSectionTask(String storeId, String ageRating, String language, String categoryId,
                           HomeFragmentNew listener, String title, String goldFlag,
                           Context context) {
        this.storeId      = storeId;
        this.ageRating     = ageRating;
        this.language   = language;
        this.categoryId       = categoryId;
        this.sectionTitle = title;
        this.goldFlag        = goldFlag;
        this.listener       = listener;
        this.context        = context;
    }

    protected ArrayList<HomeSection> fetchSection(String... params) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("storeID", storeId);
        parameters.put("categoryID", categoryId);
        parameters.put("page", "0");
        parameters.put("age_rating", ageRating);

        ArrayList<HomeSection> newArray = new ArrayList<>();

        String lang = language;
        // Language filtering is skipped when the value is null or the all-languages marker, in
        // either its plain form or the clause form kept in preferences; any other value is sent as
        // lang.
        if (lang != null) {
            if (!lang.equalsIgnoreCase("mag_lang='All'") && !lang.equalsIgnoreCase("All")) {
                parameters.put("lang", lang);
            }
        }

        // The gold field itself is overwritten: 1 or 2 both become 1 and anything else becomes 0,
        // so a rerun on the same instance sends the normalized value.
        if (goldFlag.equals("2") || goldFlag.equals("1"))
            goldFlag = "1";
        else
            goldFlag = "0";
        parameters.put("gold", goldFlag);

        Call<MagDataResponse> call =
                ApiClientFactory.createMagListsCachedApi2(context)
                        .getMagazinesBasedOnCategory(parameters);

        // If the call throws or yields no body, the exception is caught and printed and the empty
        // list is returned, so the listener still receives a non-null list.
        try {
            MagDataResponse responseData = call.execute().body();

            if (newArray.size() == 0 && responseData.getHits() != null) {
                List<MagData> list = responseData.getHits();
                // A non-empty hit list gets type 1 and an empty one gets type 8; both keep the
                // title and the category id.
                HomeSection section = list.size() > 0
                        ? new HomeSection(sectionTitle, "", 1, (ArrayList) list, true, categoryId)
                        : new HomeSection(sectionTitle, "", 8, (ArrayList) list, true, categoryId);
                newArray.add(section);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newArray;
    }

    protected void deliverSection(ArrayList<HomeSection> sections) {
        super.onPostExecute(sections);
        if (listener != null) {
            // Titles are compared exactly, case included; any other title, including a different
            // spelling of these two, falls through to onOtherSectionLoaded.
            if (sectionTitle.equals("POPULAR ON EVROREX")) {
                listener.onPopularLoaded(sections);
            } else if (sectionTitle.equals("NEW ARRIVALS")) {
                listener.onNewArrivalsLoaded(sections);
            } else {
                listener.onOtherSectionLoaded(sections);
            }
        }
    }

    @Override
    protected ArrayList<HomeSection> doInBackground(String[] params) {
        return fetchSection(params);
    }

    @Override
    protected void onPostExecute(ArrayList<HomeSection> result) {
        deliverSection(result);
    }
}
