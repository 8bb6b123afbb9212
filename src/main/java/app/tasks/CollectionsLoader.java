/*
 * Fetches magazine collections for a query on a background thread and hands the result to
 * whichever callback was supplied. loadCollections runs a blocking call through the context-aware
 * cached API client, and deliverCollections passes the list on. A missing response or a missing
 * list is replaced with an empty list, so callbacks never receive null. The constructors only
 * store their arguments: the first sets the display callback and the second sets the save
 * callback.
 */
package app.tasks;

import android.content.Context;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.evrorex.mynewstand.fragment.HomeFragmentNew;
import com.evrorex.mynewstand.models.CollectionsModel;

import java.util.ArrayList;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;

public class CollectionsLoader extends BackgroundTask {
    String query;
    Context context;

    /**
     * Set only by the constructor that takes the home fragment, which is stored here as a
     * CollectionsCallback; the other constructor leaves it null.
     */
    CollectionsCallback listener;

    public interface CollectionsCallback {
        void onCollections(ArrayList collections);
    }

    public CollectionsLoader(HomeFragmentNew listener, String query, Context context) {
        this.query = query;
        this.context = context;
        this.listener = listener;
    }

    public interface CollectionsSaveCallback {
        void onCollectionsSaved(ArrayList saves);
    }

    private CollectionsSaveCallback saveListener;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCollections((Void[]) params);
    }

    /**
     * Any exception from the call, such as a network failure, is printed and becomes a null
     * return, which deliverCollections treats like an empty result. The varargs are not read.
     */
    protected CollectionsModel loadCollections(Void... voids) {
        CollectionsModel model = null;

        Call<CollectionsModel> collectionsCall = ApiClientFactory.createMagListsCachedApi2(context).getCollections(query);

        try {
            Response<CollectionsModel> response = collectionsCall.execute();
            model = response.body();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return model;
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverCollections((CollectionsModel) o);
    }

    protected void deliverCollections(CollectionsModel collectionsModel) {
        super.onPostExecute(collectionsModel);

        if (collectionsModel != null && collectionsModel.getCollections() != null) {
            if (listener !=null){
                listener.onCollections(collectionsModel.getCollections());
            }
        } else {
            ArrayList collections = new ArrayList();
            if (listener !=null){
                listener.onCollections(collections);
            }
        }

        //save

        if (saveListener !=null){
            // The save callback gets the same list, or an empty one, independently of the display
            // callback.
            if (collectionsModel !=null && collectionsModel.getCollections()!=null){
                saveListener.onCollectionsSaved(collectionsModel.getCollections());
            }
            else {
                ArrayList saves = new ArrayList();
                saveListener.onCollectionsSaved(saves);
            }
        }

    }


    public CollectionsLoader(String query, Context context, CollectionsSaveCallback saveListener) {
        this.query = query;
        this.context = context;
        this.saveListener = saveListener;
    }


}
