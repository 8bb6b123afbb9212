/*
 * Shows one news article and lets the signed-in user save or unsave it in the local database.
 * onCreate reads the article and any cached details from the arguments and opens the database.
 * onCreateView fills the header, then shows the cached body, or shows the short description and
 * starts loadBody. A fetched body replaces newsDetails and is then shown. Saved items are keyed by
 * the article URL, and each toggle re-reads the saved state to redraw the button.
 */
package app.issues;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.DetailArticleModel;
import com.evrorex.mynewstand.models.NewsDetails;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;

import app.adapters.NewsArticleAdapter;
import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import storage.DatabaseHelper;

/**
 * One page of the news pager: the article's title, source, date, picture and full text, and a
 * button that saves the article for the signed-in user. The full text comes from the "newsDetails"
 * argument when the pager already holds it, otherwise from the news feeds server, and is then
 * handed to the pager's cache so sharing can use it. Guests are sent to sign in (request 500).
 */
public class NewsDetailFragment extends Fragment {

    /**
     * Passed to the host activity's startActivityForResult, so the sign-in result arrives at the
     * activity, not this fragment.
     */
    private static final int LOGIN_REQUEST_CODE = 500;

    /**
     * Set from outside and may stay null; fetched bodies then aren't handed on.
     */
    private ViewPager viewPager;
    private NewsLiveModel.Article article;
    /**
     * Holds the full text only when hasBody accepts it; a null value or an empty detail list means
     * it still has to be fetched.
     */
    private NewsDetails newsDetails;
    private DatabaseHelper database;
    private TextView bodyText;
    private ImageView saveButton;

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "article" is required: onCreateView reads its title without a null check. "newsDetails"
        // may be absent.
        article = (NewsLiveModel.Article) getArguments().getSerializable("article");
        newsDetails = (NewsDetails) getArguments().getSerializable("newsDetails");
        database = new DatabaseHelper(getActivity());
        // open is skipped when the helper's database already reports open.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_fragment, container, false);
        TextView titleText = view.findViewById(R.id.news_detail_title);
        TextView sourceText = view.findViewById(R.id.news_detail_source);
        ImageView image = view.findViewById(R.id.news_detail_image);
        bodyText = view.findViewById(R.id.news_detail_body);
        saveButton = view.findViewById(R.id.news_detail_save);

        titleText.setText(Html.fromHtml(article.getTitle()));
        // Without a date only the source name shows; otherwise the relative time follows it after
        // a middle dot.
        String date = article.getDate() == null ? "" : CommonUtils.timeAgoAlt(article.getDate());
        sourceText.setText(date.isEmpty() ? article.getSrcname() : article.getSrcname() + " · " + date);
        // A null or empty thumbnail hides the image view instead of loading nothing into it.
        if (article.getThumb() != null && !article.getThumb().isEmpty()) {
            new ImageLoader(getContext()).loadImage(article.getThumb(), image);
        } else {
            image.setVisibility(View.GONE);
        }

        if (hasBody(newsDetails)) {
            showBody();
        } else {
            // The short description stands in until the full text arrives.
            bodyText.setText(Html.fromHtml(article.getShortDesc() == null ? "" : article.getShortDesc()));
            loadBody();
        }

        // The icon's first state is read from the database before the click listener is attached.
        updateSaveButton();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSaved();
            }
        });
        return view;
    }

    /**
     * True only when each link down to a non-empty detail list exists, which lets showBody read
     * entry 0 without checks.
     */
    private static boolean hasBody(NewsDetails details) {
        return details != null && details.getDetailArticleModel() != null
                && details.getDetailArticleModel().getDetail() != null
                && !details.getDetailArticleModel().getDetail().isEmpty();
    }

    private void showBody() {
        // Only the first detail entry's body is shown; a null body shows as empty text.
        String body = newsDetails.getDetailArticleModel().getDetail().get(0).getBody();
        bodyText.setText(Html.fromHtml(body == null ? "" : body));
    }

    private void loadBody() {
        ApiClientFactory.createNewsFeedsApi().getNewsArticle(article.getUrl()).enqueue(new Callback<DetailArticleModel>() {
            @Override
            public void onResponse(Call<DetailArticleModel> call, Response<DetailArticleModel> response) {
                NewsDetails details = new NewsDetails();
                // response.body() can be null on an error status; hasBody then rejects the wrapper
                // and nothing changes.
                details.setDetailArticleModel(response.body());
                // The answer can arrive after the fragment has left its activity; the views and
                // newsDetails are then left alone.
                if (isAdded() && hasBody(details)) {
                    newsDetails = details;
                    // The instanceof test also covers a pager with no adapter, since null is never
                    // an instance.
                    if (viewPager != null && viewPager.getAdapter() instanceof NewsArticleAdapter) {
                        ((NewsArticleAdapter) viewPager.getAdapter()).putArticleDetails(article.getUrl(), details);
                    }
                    showBody();
                }
            }

            @Override
            public void onFailure(Call<DetailArticleModel> call, Throwable t) {
                // The short description stays on the page.
                t.printStackTrace();
            }
        });
    }

    private String signedInUuid() {
        UserDetails user = database.getUserDetails();
        // A missing user or uuid gives "", which isSaved and toggleSaved both treat as signed out.
        return user == null || user.getUuID() == null ? "" : user.getUuID();
    }

    private boolean isSaved(String uuid) {
        // An empty uuid is never saved and skips the query; otherwise the article's URL is looked
        // up among the user's saved ids.
        return !uuid.isEmpty() && database.getSavedNewsIds(uuid).contains(article.getUrl());
    }

    private void updateSaveButton() {
        saveButton.setImageResource(isSaved(signedInUuid()) ? R.drawable.ic_news_saved : R.drawable.ic_news_save);
    }

    /**
     * Saves the article with its full text when it isn't saved, removes it when it is. The saved
     * news list reloads on its next resume.
     */
    private void toggleSaved() {
        String uuid = signedInUuid();
        if (uuid.isEmpty()) {
            // Nothing is saved; the user has to tap again after signing in.
            getActivity().startActivityForResult(new Intent(getActivity(), LoginNewActivity.class), LOGIN_REQUEST_CODE);
            return;
        }
        if (isSaved(uuid)) {
            // The delete is keyed by the URL alone.
            database.deleteSavedNews(article.getUrl());
        } else {
            Gson gson = new Gson();
            // Gson turns the article's fields into a JSON object; the full text is added under
            // "detail" only once it has loaded, so saving earlier stores the article without it.
            JsonObject data = gson.toJsonTree(article).getAsJsonObject();
            if (hasBody(newsDetails)) {
                data.add("detail", gson.toJsonTree(newsDetails.getDetailArticleModel().getDetail()));
            }
            database.saveNews(uuid, article.getUrl(), data.toString());
        }
        // The flag is set after both a save and a delete.
        PrefsManager.getInstance(getActivity()).setFlag("hasToRefreshNewsSavedArticle", true);
        // The icon is re-read from the database, so it shows what was actually stored.
        updateSaveButton();
    }
}
