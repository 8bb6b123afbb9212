/*
 * Drives a vertical RecyclerView of home-page rows, where each row is a HomeSection and its
 * integer type picks both the layout and the way it is bound. onCreateViewHolder maps type 6 to a
 * tag cloud of topics, type 7 to a tag cloud of collections and type 14 to a loading footer. Every
 * other type gets a titled row holding a horizontal RecyclerView, which is filled by
 * HomeSectionAdapter2. onBindViewHolder fills each row's header, decides whether a "View All",
 * "Explore Now" or "Clear All" action shows, and wires clicks that log an event through
 * CommonUtils and then open another screen or call back the host through HomeListener. The list
 * mutators change the shared list without notifying, except addSectionsBeforeFooter, so callers
 * follow them with refreshAll or refreshItemAt. The context must be a HomeActivity that also
 * implements HomeListener.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.DialogClickListener;
import com.talvarex.evrorex.utils.DialogUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.MagazineCategoryActivity;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.MagazineCategoryDetailActivity;
import com.evrorex.mynewstand.MainActivity1;
import com.evrorex.mynewstand.models.HomeSection;
import com.evrorex.mynewstand.search.SearchNewActivity;
import com.evrorex.mynewstand.search.model.PopularKeywords;
import com.evrorex.mynewstand.trendingclips.ClipProfileActivity;
import com.evrorex.mynewstand.views.EvrorexTextViewHindSemiBold;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeSectionAdapter extends RecyclerView.Adapter {
    /**
     * Used for starting screens, reading prefs and building dialogs, and cast to HomeActivity
     * whenever a click needs startActivityForResult or overridePendingTransition.
     */
    private Context context;
    /**
     * The constructor replaces this initial list with the caller's own list reference, so changes
     * made by the caller and by this adapter affect the same rows.
     */
    private ArrayList<HomeSection> sections = new ArrayList<>();
    /**
     * Taken by casting the context, so a context that does not implement HomeListener fails with
     * ClassCastException when the adapter is built.
     */
    private HomeListener listener;
    /**
     * One pool shared by the nested horizontal lists of the section rows, so item views scrolled
     * out of one row can be reused by another row of the same inner type.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    public HomeSectionAdapter(Context context, ArrayList<HomeSection> sections) {
        this.context = context;
        this.sections = sections;
        this.listener = (HomeListener) context;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Inserts the new sections just before the current last row, which keeps a trailing footer at
     * the end. The index is size minus one, so the list must already hold at least one row.
     * Example: with rows [A, B, footer], adding [C] gives [A, B, C, footer].
     */
    public void addSections(ArrayList<HomeSection> sections) {
        // No notify call here, so the caller must call refreshAll afterwards for the new rows to
        // appear.
        this.sections.addAll(this.sections.size() - 1, sections);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Looks for the row whose title equals the subtitle of the rebuilt section, and replaces the
     * first such row with rebuilt element 0. Extra elements are ignored, and if nothing matches
     * the list is left unchanged. Element 0 is read on every pass, so rebuilt must not be empty
     * while the list has rows.
     */
    public void replaceSectionBySubTitle(ArrayList<HomeSection> rebuilded){
        for(int i = 0; i < sections.size(); i++){
            if(sections.get(i).getTitle().equals(rebuilded.get(0).getSubTitle())){
                sections.set(i, rebuilded.get(0));
                return;
            }
        }
    }

    /**
     * Replaces the first row whose title equals the title of rebuilt element 0, and leaves the
     * list as it is when no title matches. The caller then calls refreshItemAt or refreshAll to
     * redraw.
     */
    public void replaceSectionByTitle(ArrayList<HomeSection> rebuilded){
        for(int i = 0; i < sections.size(); i++){
            if(sections.get(i).getTitle().equals(rebuilded.get(0).getTitle())){
                sections.set(i, rebuilded.get(0));
                return;
            }
        }
    }

    /**
     * Uses the same title match and single replacement as replaceSectionByTitle. Element 0 of
     * rebuilt replaces the first row with an equal title.
     */
    public void replaceTitledSection(ArrayList<HomeSection> rebuilded){
        for(int i = 0; i < sections.size(); i++){
            if(sections.get(i).getTitle().equals(rebuilded.get(0).getTitle())){
                sections.set(i, rebuilded.get(0));
                return;
            }
        }
    }

    /**
     * Matches on the fixed title "Continue Reading", so the new section may carry a different
     * title. rebuilt is only read once a match is found, so an empty list is harmless when no such
     * row exists.
     */
    public void replaceContinueReading(ArrayList<HomeSection> rebuilded){
        for(int i = 0; i < sections.size(); i++){
            if(sections.get(i).getTitle().equals("Continue Reading")){
                sections.set(i, rebuilded.get(0));
                return;
            }
        }
    }

    /**
     * Matches on the fixed title "My Favorites", which is the same title the View All click
     * handler checks. Only the first matching row is replaced.
     */
    public void replaceMyFavorites(ArrayList<HomeSection> rebuilded){
        for(int i = 0; i < sections.size(); i++){
            if(sections.get(i).getTitle().equals("My Favorites")){
                sections.set(i, rebuilded.get(0));
                return;
            }
        }
    }

    /**
     * Matches on the fixed title "Recently Visited", which is also the title the Clear All dialog
     * checks before removing the stored history.
     */
    public void replaceRecentlyVisited(ArrayList<HomeSection> rebuilded){
        for(int i = 0; i < sections.size(); i++){
            if(sections.get(i).getTitle().equals("Recently Visited")){
                sections.set(i, rebuilded.get(0));
                return;
            }
        }
    }

    /**
     * Redraws the one row at pos, which makes it the usual follow-up to the replace methods once
     * the caller knows the changed index.
     */
    public void refreshItemAt(int pos){
        notifyItemChanged(pos);
    }

    // Type 14 is the loading footer row (home_progress)
    public void removeFooter(){
        // Removes the last row only when its type is 14. The emptiness check comes first, so
        // calling this on an empty list does nothing. No notify follows, so the caller must
        // refresh.
        if(sections.size() > 0 && sections.get(sections.size() - 1).getType() == 14){
            sections.remove(sections.size() - 1);
        }
    }

    /**
     * Inserts only when a type 14 footer is the last row, and otherwise does nothing. Example:
     * with 5 rows and the footer at index 4, inserting 3 sections places them at 4, 5 and 6, moves
     * the footer to 7, and notifies the range (4, 3).
     */
    public void addSectionsBeforeFooter(ArrayList<HomeSection> sections){
        if(this.sections.size() > 0 && this.sections.get(this.sections.size() - 1).getType() == 14){
            // Read before the insert, so the value is the footer's old index, which is exactly
            // where the new rows begin.
            int startPosition = getItemCount() - 1;
            this.sections.addAll(this.sections.size() - 1, sections);
            notifyItemRangeInserted(startPosition, sections.size());
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The section's own type is the view type, so every number tested in onCreateViewHolder
        // and onBindViewHolder is a HomeSection type value.
        return sections.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 6 and type 7 rows are both tag clouds, but they are inflated from different
        // layouts. Their holders look up the same tag-layout id in each layout.
        if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_topics_new, null);
            PopularTopicsViewHolder popularTopicsViewHolder = new PopularTopicsViewHolder(view);
            return popularTopicsViewHolder;
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collections_layout, null);
            CollectionsViewHolder collectionsViewHolder = new CollectionsViewHolder(view);
            return collectionsViewHolder;
        } else if (viewType == 14) {
            // The footer holder has no fields to bind, and onBindViewHolder leaves type 14
            // untouched.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_progress, null);
            return new ProgressViewHolder(view);
        } else {
            // Every type without its own layout shares this row layout: a title bar over a
            // horizontal RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_adapter, null);
            SectionViewHolder sectionViewHolder = new SectionViewHolder(view);
            if (viewType != 1 && viewType != 9 && viewType != 15 && viewType != 2 && viewType != 10 && viewType != 5 && sectionViewHolder.getItemViewType() != 12 && sectionViewHolder.getItemViewType() != 3 && sectionViewHolder.getItemViewType() != 13 && sectionViewHolder.getItemViewType() != 7) {
                // Type 8 gets a bare View with no child widgets, so its holder's fields are null.
                // onBindViewHolder has no branch for type 8, so those fields are never touched.
                if (viewType == 8) {
                    // Type 8 gets an empty placeholder view
                    return new SectionViewHolder(new View(parent.getContext()));
                } else {
                    // Other types reaching here share the adapter-wide pool with the nested
                    // horizontal lists of other rows.
                    sectionViewHolder.getRecyclerView().setRecycledViewPool(recycledViewPool);
                }
            }
            return sectionViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemCount();

        // Types 15, 1, 9, 5 and 13 share this binding and differ only in which header parts show
        // and what the action link does.
        if (holder.getItemViewType() == 15 || holder.getItemViewType() == 1 || holder.getItemViewType() == 9 || holder.getItemViewType() == 5 || holder.getItemViewType() == 13) {
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            HomeSection section = sections.get(position);
            // A section with no items is hidden in this branch and skips all binding in the next
            // two.
            if (section.getSectionDataArrayList().size() > 0) {
                // A new horizontal LinearLayoutManager and a new HomeSectionAdapter2 are set on
                // every bind, because a recycled holder may still carry the adapter of another
                // section.
                sectionHolder.getRecyclerView().setHasFixedSize(true);
                sectionHolder.getRecyclerView().setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                sectionHolder.getSectionParentLayout().setVisibility(View.VISIBLE);
                sectionHolder.getTitleView().setText(section.getTitle());
                // The subtitle is shown only when it is non-empty; otherwise it is set to GONE so
                // that a recycled holder does not keep an older subtitle.
                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.getSubtitleView().setVisibility(View.VISIBLE);
                    sectionHolder.getSubtitleView().setText(section.getSubTitle());
                } else {
                    sectionHolder.getSubtitleView().setVisibility(View.GONE);
                }

                // "View All" appears only when the row has more than two items and is not type 9.
                // Example: a type 1 row with 3 items shows it, while one with 2 items hides it.
                if (holder.getItemViewType() != 9 && holder.getItemViewType() != 7 && section.getSectionDataArrayList().size() > 2) {
                    sectionHolder.getViewAllView().setText("View All");
                    sectionHolder.getViewAllView().setVisibility(View.VISIBLE);

                } else {
                    sectionHolder.getViewAllView().setVisibility(View.GONE);
                }

                // Type 15 always shows the link relabelled "Explore Now", overriding the
                // more-than-two-items rule just above.
                if (holder.getItemViewType() == 15) {
                    sectionHolder.getViewAllView().setText("Explore Now");
                    sectionHolder.getViewAllView().setVisibility(View.VISIBLE);
                }

                // Type 5 shows only the horizontal list, with title, subtitle, link and gold line
                // all hidden. This runs after the earlier steps, so it overrides them.
                if (holder.getItemViewType() == 5) {
                    sectionHolder.getTitleView().setVisibility(View.GONE);
                    sectionHolder.getSubtitleView().setVisibility(View.GONE);
                    sectionHolder.getViewAllView().setVisibility(View.GONE);
                    sectionHolder.getGoldLine().setVisibility(View.GONE);
                }

                // The listener captures this bind's section, so a click always acts on the section
                // that was bound last. The route is chosen by the section title.
                sectionHolder.getViewAllView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "My Favorites" opens the category screen with flag 5 and passes the
                        // title as both name and id.
                        if (section.getTitle().equals("My Favorites")) {
                            Intent intent = new Intent(context, MagazineCategoryActivity.class);
                            intent.putExtra("categoryname", "My Favorites");
                            intent.putExtra("categoryid", "My Favorites");
                            intent.putExtra("position", 0);
                            intent.putExtra("flag", 5);
                            context.startActivity(intent);
                        } else if (section.getTitle().equals("Featured Articles")) {
                            // A stored isNewUser value of "1" shows the auto-login dialog in place
                            // of the article screen.
                            if (PrefsManager.getInstance(context).getStringOrEmpty("isNewUser").equals("1")) {
                                CommonUtils.showAutoLoginDialog(context);
                            } else {
                                Intent intent = new Intent(context, MainActivity1.class);
                                // The whole item list goes along as an extra, so the items must be
                                // serializable or parcelable for the intent to be delivered.
                                intent.putExtra("articlemodel", section.getSectionDataArrayList());
                                intent.putExtra("position", 0);
                                intent.putExtra("from", "articles");
                                ((HomeActivity) context).startActivityForResult(intent, 145);
                            }
                        } else if (section.getTitle().equals("MY BOOKMARKS")) {
                            // Bookmarks are not opened here; the host decides what to show through
                            // its HomeListener callback.
                            if(listener != null){
                                listener.onBookmarksClick();
                            }
                        } else if(section.getTitle().equalsIgnoreCase("EVROREX CONNECT")) {
                            // The title check here ignores case. It logs the click, then opens the
                            // clip profile screen with the enter and exit animations.
                            HashMap<String, String> eventProperties = new HashMap<>();
                            eventProperties.put("OS", "Android");
                            eventProperties.put("Type", "Connect Page");
                            eventProperties.put("Action", "HP - Readora Connect - Explore Now");
                            eventProperties.put("Page", "Home Page");
                            CommonUtils.trackAppClick(context, eventProperties);

                            Intent intent = new Intent(context, ClipProfileActivity.class);
                            context.startActivity(intent);
                            ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        } else {

                            // Any other title falls through to the category detail screen. The
                            // branches below differ only in the analytics properties they log
                            // first.
                            if(section.getTitle().equalsIgnoreCase("POPULAR ON EVROREX")){

                                HashMap<String, String> eventProperties = new HashMap<>();
                                eventProperties.put("OS", "Android");
                                eventProperties.put("Type", "Popular On Readora");
                                eventProperties.put("Action", "HP - Popular Magazines - View All");
                                eventProperties.put("Page", "Home Page");
                                CommonUtils.trackAppClick(context, eventProperties);
                            }else if(section.getTitle().equalsIgnoreCase("NEW ARRIVALS")){

                                HashMap<String, String> eventProperties = new HashMap<>();
                                eventProperties.put("OS", "Android");
                                eventProperties.put("Type", "New Arrivals");
                                eventProperties.put("Action", "HP - New Arrivals - View All");
                                eventProperties.put("Page", "Home Page");
                                CommonUtils.trackAppClick(context, eventProperties);
                            }else {

                                // The generic event puts the section title into the Action text so
                                // that categories can be told apart.
                                HashMap<String, String> eventProperties = new HashMap<>();
                                eventProperties.put("OS", "Android");
                                eventProperties.put("Type", "Category Page");
                                eventProperties.put("Action", "HP - Category - View All -"+section.getTitle());
                                eventProperties.put("Page", "Home Page");
                                CommonUtils.trackAppClick(context, eventProperties);
                            }

                            Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                            intent.putExtra("categoryname", section.getTitle());
                            // The subtitle is passed as the category id, so for these rows the
                            // subtitle carries an identifier rather than display text alone.
                            intent.putExtra("categoryid", section.getSubTitle());
                            intent.putExtra("position", 0);
                            intent.putExtra("flag", 4);

                            intent.putExtra("categorymodel", section.getSectionDataArrayList());
                            ((HomeActivity) context).startActivityForResult(intent, 104);
                            ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    }
                });

                // The inner adapter receives the whole section plus its type, so it can choose its
                // own item layout per row type.
                HomeSectionAdapter2 homeSectionAdapter2 = new HomeSectionAdapter2(section, context, section.getType());
                sectionHolder.getRecyclerView().setAdapter(homeSectionAdapter2);
                // Nested scrolling is turned off, so vertical flings go to the outer list and not
                // to this horizontal child.
                sectionHolder.getRecyclerView().setNestedScrollingEnabled(false);
            } else {
                // An empty section collapses its whole parent layout, so the row takes no visible
                // space.
                sectionHolder.getSectionParentLayout().setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == 12) {
            // Type 12 rows carry lists the user can clear. Their action link is always labelled
            // "Clear All" and asks for confirmation first.
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            HomeSection section = sections.get(position);
            if (section.getSectionDataArrayList().size() > 0) {
                sectionHolder.getRecyclerView().setHasFixedSize(true);
                sectionHolder.getRecyclerView().setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                sectionHolder.getSectionParentLayout().setVisibility(View.VISIBLE);
                sectionHolder.getTitleView().setText(section.getTitle());
                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.getSubtitleView().setVisibility(View.VISIBLE);
                    sectionHolder.getSubtitleView().setText(section.getSubTitle());
                } else {
                    sectionHolder.getSubtitleView().setVisibility(View.GONE);
                }

                // Unlike the previous branch, link visibility is not set here, so the link stays
                // as the layout or the previous bind left it.
                sectionHolder.getViewAllView().setText("Clear All");
                sectionHolder.getViewAllView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap logs an event only for Continue Reading. Either way, the
                        // confirmation dialog follows.
                        if (section.getTitle().equals("Continue Reading")) {
                            HashMap<String, String> eventProperties = new HashMap<>();
                            eventProperties.put("OS", "Android");
                            eventProperties.put("Action", "HP - Continue Reading - Clear All");
                            eventProperties.put("Page", "Home Page");
                            CommonUtils.trackAppClick(context, eventProperties);
                        }
                        // Nothing is cleared until the user picks Yes. Titles other than the two
                        // handled below do nothing on Yes.
                        DialogUtils.showAlertDialog(context, "Confirm", "Are you sure you want to clear this list?", "Yes", "No", true, new DialogClickListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                if (section.getTitle().equals("Continue Reading")) {
                                    if(listener != null){
                                        HashMap<String, String> eventProperties = new HashMap<>();
                                        eventProperties.put("OS", "Android");
                                        eventProperties.put("Action", "HP - Continue Reading - Clear All - Yes");
                                        eventProperties.put("Page", "Home Page");
                                        CommonUtils.trackAppClick(context, eventProperties);

                                        // Clearing Continue Reading is left entirely to the host;
                                        // this adapter does not change its own list.
                                        listener.onContinueReadingCleared();
                                    }
                                } else if (section.getTitle().equals("Recently Visited")) {
                                    // The stored history is removed before the host is told, so
                                    // the host can rebuild the row from prefs that are already
                                    // empty.
                                    PrefsManager.getInstance(context).removeKey("recently_viewed_history");
                                    if(listener != null){
                                        listener.onRecentlyVisitedCleared();

                                        HashMap<String, String> eventProperties = new HashMap<>();
                                        eventProperties.put("OS", "Android");
                                        eventProperties.put("Action", "HP - Recently Visited - Clear All");
                                        eventProperties.put("Page", "Home Page");
                                        CommonUtils.trackAppClick(context, eventProperties);
                                    }
                                }
                            }

                            // Only a No on Continue Reading is logged; a No on other rows does
                            // nothing.
                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                                if (section.getTitle().equals("Continue Reading")) {
                                    HashMap<String, String> eventProperties = new HashMap<>();
                                    eventProperties.put("OS", "Android");
                                    eventProperties.put("Action", "HP - Continue Reading - Clear All - No");
                                    eventProperties.put("Page", "Home Page");
                                    CommonUtils.trackAppClick(context, eventProperties);
                                }
                            }
                        });
                    }
                });

                HomeSectionAdapter2 homeSectionAdapter2 = new HomeSectionAdapter2(section, context, section.getType());
                sectionHolder.getRecyclerView().setAdapter(homeSectionAdapter2);
                sectionHolder.getRecyclerView().setNestedScrollingEnabled(false);
            }
        } else if (holder.getItemViewType() == 2 || holder.getItemViewType() == 10 || holder.getItemViewType() == 3) {
            HomeSection section = sections.get(position);
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            if (section.getSectionDataArrayList().size() > 0) {
                sectionHolder.getRecyclerView().setHasFixedSize(true);
                sectionHolder.getRecyclerView().setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                sectionHolder.getSectionParentLayout().setVisibility(View.VISIBLE);
                sectionHolder.getTitleView().setText(section.getTitle());
                if (!section.getSubTitle().isEmpty()) {
                    sectionHolder.getSubtitleView().setVisibility(View.VISIBLE);
                    sectionHolder.getSubtitleView().setText(section.getSubTitle());
                } else {
                    sectionHolder.getSubtitleView().setVisibility(View.GONE);
                }

                // An empty title hides the whole title bar. Nothing in this branch sets it back to
                // VISIBLE.
                if (section.getTitle().isEmpty()) {
                    sectionHolder.getTitleLayout().setVisibility(View.GONE);
                }

                // Unlike the other branches, the link also needs the section's own isViewAll flag,
                // besides having more than two items.
                if (section.getSectionDataArrayList().size() > 2 && section.isViewAll()) {
                    sectionHolder.getViewAllView().setVisibility(View.VISIBLE);
                } else {
                    sectionHolder.getViewAllView().setVisibility(View.GONE);
                }

                // Type 10 never shows the link, whatever the item count or flag.
                if (holder.getItemViewType() == 10) {
                    sectionHolder.getViewAllView().setVisibility(View.GONE);
                }

                // The gold line follows the title: it is hidden when the title is empty and shown
                // otherwise.
                if(section.getTitle() == null || section.getTitle().equalsIgnoreCase("")){
                    sectionHolder.getGoldLine().setVisibility(View.GONE);
                }else {
                    sectionHolder.getGoldLine().setVisibility(View.VISIBLE);
                }

                sectionHolder.getViewAllView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same new-user gate as Featured Articles: an isNewUser value of
                        // "1" shows the login dialog instead of opening articles.
                        if (PrefsManager.getInstance(context).getStringOrEmpty("isNewUser").equals("1")) {
                            CommonUtils.showAutoLoginDialog(context);
                        } else{
                            if(listener != null){
                                HashMap<String, String> eventProperties = new HashMap<>();
                                eventProperties.put("OS", "Android");
                                eventProperties.put("Type", "Article Page");
                                eventProperties.put("Action", "HP - Articles For You - View All");
                                eventProperties.put("Page", "Home Page");
                                CommonUtils.trackAppClick(context, eventProperties);

                                listener.onViewAllArticles();
                            }
                        }
                    }
                });

                HomeSectionAdapter2 homeSectionAdapter2 = new HomeSectionAdapter2(section, context, section.getType());
                sectionHolder.getRecyclerView().setAdapter(homeSectionAdapter2);
                sectionHolder.getRecyclerView().setNestedScrollingEnabled(false);
            }
        } else if (holder.getItemViewType() == 6) {
            PopularTopicsViewHolder popularTopicsViewHolder = (PopularTopicsViewHolder) holder;
            HomeSection section = sections.get(position);
            // The list stays empty unless some keyword item has trending articles. An empty list
            // sends the bind to the branch that hides the header.
            List<String> list = new ArrayList<>();
            // Every element is cast to PopularKeywords, so a type 6 section must hold only that
            // type. The list is reassigned on each match, so the last element with a non-empty
            // trending list wins.
            for (Object obj : section.getSectionDataArrayList()) {
                PopularKeywords popularKeywords = PopularKeywords.class.cast(obj);
                if(popularKeywords.getTrendingArticles() != null && popularKeywords.getTrendingArticles().size() > 0){
                    list = popularKeywords.getTrendingArticles();
                }
            }
            if (list != null && list.size() > 0) {
                popularTopicsViewHolder.getTitle7().setVisibility(View.VISIBLE);
                popularTopicsViewHolder.getGoldLine().setVisibility(View.VISIBLE);
                // The tags are the trending strings themselves, so the text of a tapped tag is the
                // search topic.
                popularTopicsViewHolder.getTagLayout().setTags(list);
                popularTopicsViewHolder.getTagLayout().setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position, String text) {
                        HashMap<String, String> eventProperties = new HashMap<>();
                        eventProperties.put("OS", "Android");
                        eventProperties.put("Type", "Search Page");
                        eventProperties.put("Action", "HP - Popular Topics Click");
                        eventProperties.put("Page", "Home Page");
                        CommonUtils.trackAppClick(context, eventProperties);

                        Intent intent = new Intent(context, SearchNewActivity.class);
                        // The tapped tag text is passed to the search screen as its preselected
                        // topic.
                        intent.putExtra("selectedTopic", text);
                        // setFlags replaces any flags on the intent, and CLEAR_TOP is then added,
                        // so both flags are in effect when the intent is sent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        ((HomeActivity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }

                    @Override
                    public void onTagLongClick(int position, String text) {
                    }

                    @Override
                    public void onTagCrossClick(int position) {
                    }
                });
            } else {
                // The header is hidden, but no tags are set in this case, so the tag layout keeps
                // whatever the layout or the previous bind gave it.
                popularTopicsViewHolder.getTitle7().setVisibility(View.GONE);
                popularTopicsViewHolder.getGoldLine().setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == 7) {
            final CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) holder;
            HomeSection section = sections.get(position);
            // taglist1 holds display labels and taglist2 holds raw names. Each element adds
            // exactly one entry to both lists, so a tag position indexes both the same way.
            final ArrayList<String> taglist1 = new ArrayList<>();
            final ArrayList<String> taglist2 = new ArrayList<>();
            for (Object obj : section.getSectionDataArrayList()) {
                String tagName = (obj.toString());
                taglist2.add(tagName);
                // Names of two or more characters have their first letter upper-cased. Example:
                // "travel" shows as "Travel". Shorter names, including an empty one, are shown
                // unchanged, so substring is never called on them.
                if (tagName.length() >= 2) {
                    String firstLetter = tagName.substring(0, 1).toUpperCase() + tagName.substring(1);
                    taglist1.add(firstLetter);
                } else {
                    taglist1.add(tagName);
                }
            }
            // Turns on the tag layout's dot setting before the tags are added.
            collectionsViewHolder.getTagLayout().setEnabledot(true);
            collectionsViewHolder.getTagLayout().setTags(taglist1);
            collectionsViewHolder.getTitle6().setText(section.getTitle());
            collectionsViewHolder.getTagLayout().setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String tag) {
                    HashMap<String, String> eventProperties = new HashMap<>();
                    eventProperties.put("OS", "Android");
                    eventProperties.put("Type", "Collection");
                    eventProperties.put("Action", "HP - Collections - " + tag);
                    eventProperties.put("Page", "Home Page");
                    CommonUtils.trackAppClick(context, eventProperties);

                    Intent intent = new Intent(context, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    // The click sends the raw name at the tapped position, not the capitalized
                    // label. Example: tapping "Travel" passes "travel". Category name and id are
                    // sent empty, so the collection extra is what identifies this request.
                    intent.putExtra("collection", taglist2.get(position));
                    ((HomeActivity) context).startActivityForResult(intent, 104);
                    ((HomeActivity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }

                @Override
                public void onTagLongClick(final int position, String text) {
                }

                @Override
                public void onTagCrossClick(int position) {
                }
            });
        } else {
            holder.getItemViewType();
        }
    }

    /**
     * Holds the widgets of one titled section row. For type 8 the item view is a bare View, so
     * every field here is null.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private RelativeLayout sectionParentLayout;
        private EvrorexTextViewHindSemiBold titleView;
        private TextView subtitleView;
        private TextView viewAllView;
        private View goldLine;
        private LinearLayout titleLayout;

        public SectionViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.adapter_row);
            sectionParentLayout = itemView.findViewById(R.id.section_parent_layout);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            viewAllView = itemView.findViewById(R.id.viewall);
            goldLine = itemView.findViewById(R.id.gold_line);
            titleLayout = itemView.findViewById(R.id.titlelayout);
        }

        /**
         * The horizontal list whose layout manager and adapter are set again on every bind.
         */
        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        /**
         * The outer layout toggled GONE to collapse rows that have no items.
         */
        public RelativeLayout getSectionParentLayout() {
            return sectionParentLayout;
        }

        /**
         * The title text view, with the row's custom text view type.
         */
        public EvrorexTextViewHindSemiBold getTitleView() {
            return titleView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }

        /**
         * The action link whose label and click handling change with the row type: "View All",
         * "Explore Now" or "Clear All".
         */
        public TextView getViewAllView() {
            return viewAllView;
        }

        public View getGoldLine() {
            return goldLine;
        }

        /**
         * The title bar hidden for article-style rows that have an empty title.
         */
        public LinearLayout getTitleLayout() {
            return titleLayout;
        }
    }

    /**
     * Holder for the type 14 footer; it keeps no references because nothing in it is bound.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the type 6 topic cloud. Its title and gold line are hidden together when no
     * trending topics are found.
     */
    public class PopularTopicsViewHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;
        private TextView title;
        private View goldLine;

        public PopularTopicsViewHolder(View itemView) {
            super(itemView);
            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.popular_topics_tag_layout);
            title = itemView.findViewById(R.id.title);
            goldLine = itemView.findViewById(R.id.gold_line);
        }

        public TagContainerLayout getTagLayout() {
            return tagLayout;
        }

        /**
         * Returns the row title; onBindViewHolder only toggles its visibility and never sets its
         * text.
         */
        public TextView getTitle7() {
            return title;
        }

        public View getGoldLine() {
            return goldLine;
        }
    }

    /**
     * Holder for the type 7 collections cloud, which looks up the same tag-layout id as the topics
     * holder.
     */
    public class CollectionsViewHolder extends RecyclerView.ViewHolder {
        private TagContainerLayout tagLayout;
        private TextView title;
        private View goldLine;

        public CollectionsViewHolder(View itemView) {
            super(itemView);
            tagLayout = (TagContainerLayout) itemView.findViewById(R.id.popular_topics_tag_layout);
            title = itemView.findViewById(R.id.title);
            goldLine = itemView.findViewById(R.id.gold_line);
        }

        public TagContainerLayout getTagLayout() {
            return tagLayout;
        }

        /**
         * Returns the row title, which is set to the section title on each bind.
         */
        public TextView getTitle6() {
            return title;
        }
    }

    /**
     * Callbacks the hosting activity implements. The adapter gets it by casting its context and
     * calls it for actions that change home state or need the host to decide.
     */
    public interface HomeListener{
        /**
         * Called when the "MY BOOKMARKS" row's action link is tapped.
         */
        public void onBookmarksClick();
        /**
         * Called from the article rows' "View All" link, but only after the new-user check passes.
         */
        public void onViewAllArticles();
        /**
         * Called after the Recently Visited history has been removed from prefs.
         */
        public void onRecentlyVisitedCleared();
        /**
         * Called after the user confirms clearing the Continue Reading row.
         */
        public void onContinueReadingCleared();
    }
}
