/*
 * Loads popular search keywords for the home screen on a background thread and always answers the
 * fragment with a list, empty when nothing usable came back. fetchPopularKeywords builds a fixed
 * query map from the sid value with English device and news languages. It runs the request
 * synchronously and returns the body only when it is non-empty.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.evrorex.mynewstand.fragment.HomeFragmentNew;
import com.evrorex.mynewstand.search.model.PopularKeywords;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PopularKeywordsTask extends AsyncTask {

    private KeywordsCallback listener;
    private Context context;

    /**
     * Read by fetchPopularKeywords, which may replace it; a replacement stays in the field for
     * later calls.
     */
    String sid;

    public PopularKeywordsTask(HomeFragmentNew fragment,String sid,Context context) {
        listener = fragment;
        this.sid = sid;
        this.context = context;
    }

    protected List fetchPopularKeywords(String... params) {
        HashMap<String, String> map = new HashMap<>();
        // A null or empty sid becomes "4", and that value stays in the field.
        if (sid == null || sid.equalsIgnoreCase("")){
            sid = "4";
        }

          map.put("sid",sid);
          map.put("dev_lang","en");
          map.put("news_lang","en");

          // The client is created on each call from the stored context.
          Call<List<PopularKeywords>> populatKeywordCall = ApiClientFactory.createDevClCachedApi(context).getPopularKeywords(map);
          try
          {
              List<PopularKeywords> items = populatKeywordCall.execute().body();
              // An empty list becomes null, which deliverKeywords replaces with a new empty list,
              // so the listener sees both cases the same way.
              if(items != null && items.size() > 0){
                  return items;
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
          return null;

    }

    protected void deliverKeywords(List keywords) {
        super.onPostExecute(keywords);
        // The listener always gets a list, never null: the result when present, otherwise a new
        // empty one.
        if (listener != null && keywords != null) {
            listener.onKeywordsLoaded(keywords);
        } else if (listener != null) {
            List<PopularKeywords> emptyList = new ArrayList<>();
            listener.onKeywordsLoaded(emptyList);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchPopularKeywords((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverKeywords((List) o);
    }

    public interface KeywordsCallback {
        void onKeywordsLoaded(List keywordsList);
    }
}
