/*
 * Supplies a ViewPager with one ArticleWebPageFragment per article, adding each page directly to
 * the container as a view and recording it by position in a SparseArray so callers can reach live
 * pages later. Each page is given the next article's title and thumbnail, and the last page is
 * flagged as last. The host drives font size, stopping speech and speech setup through
 * refreshPage, selectPage and resumePage, each of which acts only on pages currently held in that
 * array. Separately, article data can be stored and read back by id through putArticle and
 * getArticle.
 */
package app.reader.articles;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.evrorex.mynewstand.fragment.ArticleWebPageFragment;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.ArticleParentViewPager;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

public class ArticlePagerAdapter extends PagerAdapter {

	private int mode;

    private String magazineName = "";

    private ArrayList articles;
    private int selectedIndex = 0;

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    private UserDetails userDetails;

    /**
     * fragments maps a pager position to its live page view; articleData is an id-keyed store of
     * GetArticle values, independent of pager positions.
     */
    private SparseArray fragments,articleData;
    private int primaryPosition;
    private ArticleWebPageFragment primaryFragment;
    private ArticleWebPageFragment currentFragment;


    private SparseArray pageStates;

    private ArticleParentViewPager viewPager;
    private String sourceName,screenType = "";
    private Context context;
    private boolean showTitles;

    public ArticlePagerAdapter(Context context, FragmentManager fragmentManager, ArticleParentViewPager viewPager, int mode,String sourceName, boolean showTitles) {
        articles = new ArrayList();
        articleData=new SparseArray();
        pageStates = new SparseArray();
        fragments = new SparseArray();
        this.viewPager = viewPager;
        this.mode = mode;
        this.sourceName = sourceName;
        this.context=context;
        this.showTitles = showTitles;
        screenType = context.getString(R.string.screen_type);
    }

    /**
     * Returning POSITION_NONE for every object makes the ViewPager destroy and rebuild all pages
     * whenever notifyDataSetChanged is called, so a replaced article list always gets fresh pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String title="",thumbnail="";
        // Each page receives the title and thumbnail of the article after it; with three articles,
        // position 1 gets article 2's title and thumbnail, while position 2 is last and is built
        // with an empty title and empty thumbnail.
        if((position+1)==getCount()){
            title ="lastArticle";
        }else{
            title=((GetDetailedArticles.Articles)articles.get(position+1)).getTitle();
            thumbnail=((GetDetailedArticles.Articles)articles.get(position+1)).getThumb();
        }
        if(position == articles.size()-1){
            currentFragment = new ArticleWebPageFragment(context,(GetDetailedArticles.Articles) articles.get(position), position, viewPager,mode,"",sourceName,showTitles,thumbnail);
        }
        else{
            currentFragment = new ArticleWebPageFragment(context,(GetDetailedArticles.Articles) articles.get(position), position, viewPager,mode,title,sourceName,showTitles,thumbnail);
        }
        currentFragment.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));;

        // The last-item flag and all constructor arguments are set before initViews is called.
        if(articles.size()-1==position)
            currentFragment.setLastItem(true);
        currentFragment.initViews();
        // The view id equals the pager position, so page 4 gets id 4.
        currentFragment.setId(position);
        currentFragment.setMagazineName(getMagazineName());
        container.addView(currentFragment);
        fragments.append(position,currentFragment);
        return currentFragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The identity check keeps an entry that already points to a newer page built for the same
        // position, so only the page being removed leaves the map.
        if (fragments.get(position) == object) {
            fragments.remove(position);
        }
    }

    @Override
    public int getCount() {
        return articles != null ? articles.size() : 0;
    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object object) {
        return view == ((android.view.View) object);
    }

    /**
     * Stops speech on the page at the given position; does nothing if that page is not currently
     * instantiated.
     */
    public void refreshPage(int refreshPosition)
    {
        ArticleWebPageFragment actualFragment = (ArticleWebPageFragment) fragments.get(refreshPosition);
        if (actualFragment != null)
        {
            actualFragment.stopSpeech();
        }
    }

    /**
     * Records the page at reloadPosition as primary even when it is absent, then, only if it
     * exists, applies the font size text and type to it and stops speech on the page at
     * refreshPosition.
     */
    public void selectPage(String text, int refreshPosition, int reloadPosition,int type)
    {
        ArticleWebPageFragment actualFragment = (ArticleWebPageFragment) fragments.get(reloadPosition);
        primaryFragment = actualFragment;
        primaryPosition = reloadPosition;
        if (actualFragment != null)
        {
            actualFragment.applyFontSize(text,type);
            refreshPage(refreshPosition);
        }
    }


    public void putArticle(GetArticle article, int _id)
    {
        articleData.put(_id,article);
    }

    public GetArticle getArticle(int _id) {
        return (GetArticle) articleData.get(_id);
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public void resumePage(int id)
    {
        ArticleWebPageFragment actualFragment  = (ArticleWebPageFragment) fragments.get(id);
        if (actualFragment != null)
        {
            actualFragment.initTts();
        }
    }

    /**
     * Replaces the list reference without notifying; as with any PagerAdapter,
     * notifyDataSetChanged must follow for the pager to rebuild its pages.
     */
    public void setArticles(ArrayList articles) {
        this.articles=articles;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
