/*
 * Loads one detailed article from the articles API on the thread pool and hands it to the creating
 * Context, whose cast to ArticleListener in each constructor fails with ClassCastException if it
 * does not implement it. Each constructor starts the task immediately, passing the magazine, issue
 * and article ids as params. On the main thread, a non-null result is given a JSON path built from
 * those ids. It then goes to onOpenArticle for the constructor that carries category and tracking
 * strings, or to onArticleReady otherwise. A null result goes to onArticleFailed.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.GetArticle;

import retrofit2.Call;

public class ArticleLoader extends AsyncTask<String, Void, GetArticle> {

    private ArticleListener listener;
    private Context context;
    private String magazineId;
    private String issueId;
    private String articleId;
    private String category;
    private String pageType;
    private String sourceTag;
    private String referrer;
    private boolean openDirectly;
    /**
     * Leaves context unset; only the direct-open branch passes context on, and this constructor
     * never takes that branch.
     */
    public ArticleLoader(Context context, String maga_id, String issueId, String articleId) {
        listener = (ArticleListener) context;
        this.magazineId = maga_id;
        this.issueId = issueId;
        this.articleId = articleId;
        openDirectly = false;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{maga_id, issueId, articleId});
    }

    public ArticleLoader(Context context, String maga_id, String issueId, String articleId, String category, String pageType, String sourceTag, String referrer) {
        listener = (ArticleListener) context;
        this.context = context;
        this.magazineId = maga_id;
        this.issueId = issueId;
        this.articleId = articleId;
        this.category = category;
        this.pageType = pageType;
        this.sourceTag = sourceTag;
        this.referrer = referrer;
        openDirectly = true;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{maga_id, issueId, articleId});
    }


    /**
     * Expects params in magazine, issue, article order. Any exception, or a response whose body is
     * null, yields null, which deliverArticle reports as a failure.
     */
    protected GetArticle fetchArticle(String... params) {
        ApiServices servicesApi = ApiClientFactory.createArticlesBaseApi();
        try {
            Call<GetArticle> articleCall = servicesApi.getDetailedArticleShare(params[0], params[1], params[2]);
            return articleCall.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected GetArticle doInBackground(String... params) {
        return fetchArticle(params);
    }

    protected void deliverArticle(GetArticle result) {
        super.onPostExecute(result);
        if (listener == null) {
            return;
        }
        if (result != null) {
            // For ids m1, i2 and a3 the path is /articles/m1/i2/a3/a3.json, with the article id
            // used both as the folder and as the file name.
            result.setArtUrl("/articles/" + magazineId + "/" + issueId + "/" + articleId + "/" + articleId + ".json");
            if (openDirectly) {
                listener.onOpenArticle(context, result, category, pageType, sourceTag, referrer);
            } else {
                listener.onArticleReady(result);
            }
        } else {
            listener.onArticleFailed();
        }
    }

    @Override
    protected void onPostExecute(GetArticle result) {
        deliverArticle(result);
    }

    public interface ArticleListener {
        void onArticleReady(GetArticle article);
        void onArticleFailed();
        void onOpenArticle(Context context, GetArticle article, String category, String pageType, String sourceTag, String referrer);
    }
}
