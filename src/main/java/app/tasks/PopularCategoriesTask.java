/*
 * Builds a "Popular Categories" home section from the type "1" categories in the database whose
 * is_fav is not "0", sorted with Category.categoryComparator. The popularCategories field is
 * filled on the background thread and read again in deliverResult, which hands either the section
 * list or the raw sorted list to whichever listener the constructor set.
 */
package app.tasks;

import android.os.AsyncTask;

import com.evrorex.mynewstand.fragment.HomeFragmentNew;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.mynewstand.models.HomeSection;
import com.evrorex.mynewstand.search.SearchNewActivity;

import java.util.ArrayList;
import java.util.Collections;

import storage.DatabaseHelper;

public class PopularCategoriesTask extends AsyncTask<String, Integer, ArrayList> {
    private HomeSectionListener homeListener;
    private SearchListener searchListener;
    private CategoryListener categoryListener;
    DatabaseHelper db;
    /**
     * The search listener gets this list directly, not the section list returned by the background
     * pass.
     */
    ArrayList popularCategories = new ArrayList<>();
    ArrayList categories;
    public interface HomeSectionListener {
        void onSectionsReady2(ArrayList list);
    }
    public interface SearchListener {
        void onSearchCategoriesReady(ArrayList list);
    }
    public interface CategoryListener {
        void onCategoriesReady(ArrayList list);
    }

    /**
     * Each constructor sets just one listener; the home listener is checked first in
     * deliverResult.
     */
    public PopularCategoriesTask(HomeFragmentNew frag, DatabaseHelper db) {
        this.homeListener = frag;
        this.categories = new ArrayList<>();
        this.db = db;
    }
    public PopularCategoriesTask(SearchNewActivity activity, DatabaseHelper db) {
        this.searchListener = activity;
        this.categories = new ArrayList<>();
        this.db = db;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        return buildPopularSections(params);
    }
    protected ArrayList buildPopularSections(String... param) {
        ArrayList homeSectionsList = new ArrayList<>();
        categories = db.getCategories("1");
        if (categories != null && categories.size() > 0) {

            for (Category category : (ArrayList<Category>) categories) {
                // is_fav is parsed as a number for the popularity value, so a non-numeric value
                // other than "0" throws NumberFormatException on the background thread.
                if (!category.getIs_fav().equals("0")) {
                    // A new Category is built so the objects from the database are left unchanged.
                    Category popularCategory = new Category();
                    popularCategory.setCategory_id(category.getCategory_id());
                    popularCategory.setImage(category.getImage());
                    popularCategory.setIsPopular(Integer.parseInt(category.getIs_fav()));
                    popularCategory.setItem_type(category.getItem_type());
                    popularCategory.setName(category.getName());
                    popularCategory.setSelected(category.isSelected());
                    popularCategories.add(popularCategory);
                }

            }
        }
        if (popularCategories.size() > 0) {
            Collections.sort(popularCategories, Category.categoryComparator);
        }
        // The section is always added, even with no entries: 10 is passed when popular categories
        // were found and 8 when the list is empty.
        homeSectionsList.add(popularCategories.size() > 0 ?  new HomeSection("Popular Categories", "", 10, popularCategories, true) :  new HomeSection("Popular Categories", "", 8, popularCategories, true)); //set popular categories to home section list
        return homeSectionsList;
    }

    @Override
    protected void onPostExecute(ArrayList value) {
        deliverResult(value);
    }

    /**
     * The home listener gets the one-element section list; the search listener gets the sorted
     * popular categories.
     */
    protected void deliverResult(final ArrayList list) {
        super.onPostExecute(list);
        if (homeListener != null) {
            homeListener.onSectionsReady2(list);
        } else if (categoryListener != null){
            categoryListener.onCategoriesReady(popularCategories);
        } else if (searchListener != null){
            searchListener.onSearchCategoriesReady(popularCategories);
        }
    }
}
