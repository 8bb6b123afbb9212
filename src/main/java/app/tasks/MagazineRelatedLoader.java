/*
 * Fetches magazines related to a given one in the background and hands at most five of them, with
 * the caller's magazine id, to a RelatedCallback. Both constructors start the task at once with
 * the id, list, category and age values. One takes the home fragment as the callback; the other
 * casts the context to it. A failed call or a null body still produces a callback, with an empty
 * response.
 */
package app.tasks;

import android.content.Context;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.evrorex.mynewstand.fragment.HomeFragmentNew;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.MagDataResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;

public class MagazineRelatedLoader extends BackgroundTask {


    private RelatedCallback listener;
    /**
     * Not sent with the request; it is only passed back in onRelatedLoaded so the caller can match
     * the reply.
     */
    private String magazineId = "";
    private Context context;

    public interface RelatedCallback {
        void onRelatedLoaded(MagDataResponse response, String magzineId);

    }

    public MagazineRelatedLoader(Context context, HomeFragmentNew listener, String id, String list, String cat, String age, String magazineId) {
        this.listener = listener;
        this.magazineId = magazineId;
        this.context = context;

        executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{id, list, cat, age});
    }

    public MagazineRelatedLoader(Context context, String id, String list, String cat, String age, String magazineId) {
        this.context = context;
        // The context must implement RelatedCallback, or this cast throws.
        listener = (RelatedCallback) context;
        this.magazineId = magazineId;

        executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{id, list, cat, age});
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadRelated((String[]) params);
    }

    protected MagDataResponse loadRelated(String... strings) {
        MagDataResponse response = null;

        Call<MagDataResponse> relatedCall = ApiClientFactory.createMagListsCachedApi(context)
                .getMagazineRelated(strings[0], strings[1], strings[2], strings[3]);

        try {
            Response<MagDataResponse> relatedResponse = relatedCall.execute();
            response = relatedResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverRelated((MagDataResponse) o);
    }

    protected void deliverRelated(MagDataResponse magDataResponse) {
        super.onPostExecute(magDataResponse);

        if (listener != null && magDataResponse != null) {
            List<MagData> relatedMags = magDataResponse.getHits();
            List<MagData> tempRelated = new ArrayList<>();
            // The loop breaks after adding the item at index 4, so at most five hits are kept; for
            // example, eight hits become the first five.
            int i = 0;
            for (MagData m : relatedMags) {
                tempRelated.add(m);
                if (i == 4) {
                    break;
                }
                i++;
            }
            relatedMags = tempRelated;
            magDataResponse.setHits(relatedMags);
            listener.onRelatedLoaded(magDataResponse, magazineId);
        } else {
            MagDataResponse response = new MagDataResponse();
            if (listener != null) {
                listener.onRelatedLoaded(response, magazineId);
            }

        }
    }
}
