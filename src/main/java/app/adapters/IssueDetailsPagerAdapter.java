/*
 * Builds the tabs of a magazine's issue-details pager and passes later events on to the fragments
 * it built. getItem matches each tab title against labels read from resources in the constructor,
 * then creates the issues, special-issues, related-magazines, articles or news-feed page. Type "1"
 * picks IssueListFragment5 and IssueListFragment2, and any other type picks IssueListFragment6 and
 * IssueListFragment3. Each created fragment is kept in a field, so the public update methods can
 * forward download, purchase, price, gold and user events to whichever of them exist. The shared
 * issue and page go only to the first issues page built.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.PurchaseNotifyModel;
import com.evrorex.mynewstand.models.SharingProperty;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import app.issues.ArticleListFragment;
import app.issues.IssueListFragment2;
import app.issues.IssueListFragment3;
import app.issues.IssueListFragment5;
import app.issues.IssueListFragment6;
import app.issues.MagazineContentFragment;
import app.issues.SourceArticleFragment;

import java.util.ArrayList;

public class IssueDetailsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Each fragment field holds the latest instance getItem created for that kind and stays null
     * until that tab is first built. type is set only in the constructor, so only one fragment of
     * each type-dependent pair is ever assigned.
     */
    private IssueListFragment5 issueListFragment;
    private IssueListFragment6 issueListGoldFragment;
    private IssueListFragment2 specialIssuesFragment;
    private IssueListFragment3 specialIssuesGoldFragment;
    private MagazineContentFragment relatedMagazinesFragment;
    private ArticleListFragment magazineInfoFragment;
    /**
     * tabs holds the tab titles as Strings. getCount is its size, and getItem compares each title
     * with the label fields below.
     */
    private ArrayList tabs, relatedMagazines;
    /**
     * goldType starts as "" but the constructor overwrites it from issueDetails. updateGoldType
     * can replace it later, and special-issues pages built after that receive the new value.
     */
    private String type, newsFeedId, magazineId, libraryId, goldType = "", noOfIssuesLabel, specialIssuesLabel,relatedLabel,articlesLabel;
    /**
     * Becomes true once the first issues fragment has taken the shared issue id and page number.
     */
    private boolean sharingApplied;
    private SharingProperty sharingProperty;
    private IssueDetailsHolder issueDetails;

    /**
     * Reads every value the pages need up front, so issueDetails, its metadata and context must be
     * non-null. The four labels must be the same resource strings used to build tabs, or no title
     * will match them.
     */
    public IssueDetailsPagerAdapter(FragmentManager fm, Context context, String magazineId, String type, ArrayList tabs, IssueDetailsHolder issueDetails) {
        super(fm);
        this.type = type;
        this.tabs = tabs;
        this.magazineId = magazineId;
        libraryId = issueDetails.getLibraryId();
        goldType = issueDetails.getGoldType();
        newsFeedId = issueDetails.getMetaData().getNewsFeedId();
        relatedMagazines = issueDetails.getRelatedMagazineList();
        noOfIssuesLabel = context.getResources().getString(R.string.no_of_issues);
        specialIssuesLabel = context.getResources().getString(R.string.special_issues);
        relatedLabel=context.getResources().getString(R.string.related);
        articlesLabel=context.getResources().getString(R.string.articles);
        sharingProperty = issueDetails.getSharingProperty();
        this.issueDetails = issueDetails;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Fallback page: a SourceArticleFragment given the feed id and fromWhere 1. It is used for any
     * tab title that matches none of the four labels.
     */
    private Fragment createNewsFeedFragment(String newsFeedId) {
        SourceArticleFragment sa = new SourceArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("feedId", newsFeedId);
        bundle.putInt("fromWhere", 1);
        sa.setArguments(bundle);
        return sa;
    }

    @Override
    public Fragment getItem(int position) {
        // Titles are compared case-insensitively and in this order, so a title equal to the
        // special-issues label in different case still opens the special-issues page. A tab list
        // with two equal titles gets two fragments of the same kind, and the field keeps only the
        // later one.
        if (((String) tabs.get(position)).equalsIgnoreCase(noOfIssuesLabel))
            return createIssuesFragment();
        else if(((String) tabs.get(position)).equalsIgnoreCase(specialIssuesLabel))
            return createSpecialIssuesFragment();
        else if(((String) tabs.get(position)).equalsIgnoreCase(relatedLabel))
            return createRelatedFragment();
        else if(((String) tabs.get(position)).equalsIgnoreCase(articlesLabel))
            return createArticlesFragment();
        else
         return createNewsFeedFragment(newsFeedId);
    }

    private Fragment createIssuesFragment() {
        String issueId = "";
        String pageNumber = "";
        // The shared issue and page are handed only to the first issues fragment created
        if (!sharingApplied) {
            // The flag is set before sharingProperty is read, and sharingProperty must be non-null
            // at that point. If the issues page is destroyed and rebuilt, the new page gets empty
            // strings for both issue id and page number.
            sharingApplied = true;
            issueId = sharingProperty.getIssueId();
            pageNumber = sharingProperty.getPageNo();
        }
        // type is compared case-insensitively with "1", and any other value, including an empty
        // one, selects the IssueListFragment6 branch.
        if (type.equalsIgnoreCase("1")) {
            issueListFragment = IssueListFragment5.newInstance(magazineId, libraryId, issueId, pageNumber);
            return issueListFragment;
        } else {
            issueListGoldFragment = IssueListFragment6.newInstance(magazineId, libraryId, issueId, pageNumber);
            return issueListGoldFragment;
        }
    }

    /**
     * The special-issues page receives goldType as it stands when the page is built, not as it was
     * at construction.
     */
    private Fragment createSpecialIssuesFragment() {
        if (type.equalsIgnoreCase("1")) {
            specialIssuesFragment = IssueListFragment2.newInstance(magazineId, goldType);
            return specialIssuesFragment;
        } else {
            specialIssuesGoldFragment = IssueListFragment3.newInstance(magazineId, goldType);
            return specialIssuesGoldFragment;
        }
    }

    /**
     * The related list goes into a Serializable bundle entry, so its elements must be serializable
     * whenever the fragment's arguments are saved.
     */
    private Fragment createRelatedFragment(){
        relatedMagazinesFragment=new MagazineContentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("myInterestModel", relatedMagazines);
        bundle.putInt("flag",2);
        relatedMagazinesFragment.setArguments(bundle);
        return relatedMagazinesFragment;
    }

    private Fragment createArticlesFragment() {
        magazineInfoFragment=new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("magazineId", magazineId);
        magazineInfoFragment.setArguments(bundle);
        return magazineInfoFragment;
    }

    /**
     * New issues go to the IssueListFragment6 page if one exists, otherwise to the
     * IssueListFragment5 page, and at most one of them is ever non-null. Calls that arrive before
     * the issues tab is built are dropped.
     */
    public void updateIssues(ArrayList issueListObj, ArrayList price, ArrayList freeUser) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.addIssues(issueListObj, price, freeUser);
        } else {
            if (issueListFragment != null) {
                issueListFragment.appendIssues(issueListObj, price, freeUser);
            }
        }
    }

    /**
     * This method, the other two refresh methods, updateIssueStatus, updateSectionTitle and
     * notifyPurchase each fan one event out to all four fragment fields, calling whichever exist.
     * Each fragment class names its handler differently, so a new fragment kind must be added to
     * every one of these methods.
     */
    public void refreshIssueSections(String issueId, String pageNumber, ArrayList sections) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.onDownloadStateChanged(issueId, pageNumber, sections);
        }
        if (specialIssuesGoldFragment != null) {
            specialIssuesGoldFragment.onDownloadUpdated(issueId, pageNumber, sections);
        }
        if (issueListFragment != null) {
            issueListFragment.updateDownloadState(issueId, pageNumber, sections);
        }
        if (specialIssuesFragment != null) {
            specialIssuesFragment.onDownloadUpdated(issueId, pageNumber, sections);
        }
    }

    public void refreshFeed(String issueId, ArrayList feed) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.onDownloadQueued(issueId, feed);
        }
        if (specialIssuesGoldFragment != null) {
            specialIssuesGoldFragment.onDownloadQueued(issueId, feed);
        }
        if (issueListFragment != null) {
            issueListFragment.setDownloadingIssues(issueId, feed);
        }
        if (specialIssuesFragment != null) {
            specialIssuesFragment.onDownloadQueued(issueId, feed);
        }
    }

    public void refreshSectionList(String issueId, ArrayList sectionList) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.onDownloadFinished(issueId, sectionList);
        }
        if (specialIssuesGoldFragment != null) {
            specialIssuesGoldFragment.onDownloadFinished(issueId, sectionList);
        }
        if (issueListFragment != null) {
            issueListFragment.completeDownload(issueId, sectionList);
        }
        if (specialIssuesFragment != null) {
            specialIssuesFragment.onDownloadCompleted(issueId, sectionList);
        }
    }

    /**
     * Makes the related page rebuild its grid. Nothing happens if the related tab was never
     * created.
     */
    public void refreshRelatedMagazines(){
        if(relatedMagazinesFragment!=null){
            relatedMagazinesFragment.setupGrid();
        }
    }

    /**
     * Stores the new value first so that later special-issues pages get it, then updates the
     * issues page. Special-issues pages that are already built are not told.
     */
    public void updateGoldType(String goldType) {
        this.goldType = goldType;
        if (issueListGoldFragment != null) {
            issueListGoldFragment.setGoldStatus(goldType);
        } else {
            if (issueListFragment != null) {
                issueListFragment.setGoldStatus(goldType);
            }
        }
    }

    /**
     * Returning null saves no fragment states, so after the pager is restored its pages are
     * created again through getItem.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    public void notifyPurchase(PurchaseNotifyModel purchaseNotifyModel) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.onPurchaseUpdated(purchaseNotifyModel);
        }
        if (specialIssuesGoldFragment != null) {
            specialIssuesGoldFragment.onPurchaseNotified(purchaseNotifyModel);
        }
        if (issueListFragment != null) {
            issueListFragment.applyPurchases(purchaseNotifyModel);
        }
        if (specialIssuesFragment != null) {
            specialIssuesFragment.onPurchasesUpdated(purchaseNotifyModel);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException while finishing the update is logged and ignored
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nu) {
            nu.printStackTrace();
        }
    }

    /**
     * Unlike the other forwarders this method has no null check, so it may be called only after an
     * IssueListFragment5 page exists, that is, with type "1" and the issues tab built.
     */
    public void reloadIssueList() {
        issueListFragment.reloadFirstIssue();
    }

    public void updateIssueStatus(String downloadId, String API) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.onDownloadPercentChanged(downloadId, API);
        }
        if (specialIssuesGoldFragment != null) {
            specialIssuesGoldFragment.onDownloadStateChanged(downloadId, API);
        }
        if (issueListFragment != null) {
            issueListFragment.setDownloadProgress(downloadId, API);
        }
        if (specialIssuesFragment != null) {
            specialIssuesFragment.onDownloadProgressChanged(downloadId, API);
        }
    }

    public void updateSectionTitle(String issueId, String sectionId) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.updateDownloadProgress(issueId, sectionId);
        }
        if (specialIssuesGoldFragment != null) {
            specialIssuesGoldFragment.onDownloadProgress(issueId, sectionId);
        }
        if (issueListFragment != null) {
            issueListFragment.updateDownloadProgress(issueId, sectionId);
        }
        if (specialIssuesFragment != null) {
            specialIssuesFragment.updateDownloadProgress(issueId, sectionId);
        }
    }

    /**
     * Only the issue-list fragments show whether the magazine is a favourite. The special-issue
     * fragments are left as they are.
     */
    public void setAdded(boolean cdn_error) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.setFavourite(cdn_error);
        }
        if (issueListFragment != null) {
            issueListFragment.setFavourite(cdn_error);
        }
    }

    /**
     * Both issues pages receive the list and the moved positions. Special-issues pages are updated
     * through updateSpecialList instead.
     */
    public void updateSectionPositions(ArrayList arrayList, int oldPos, int newPos) {
        if (issueListFragment != null) {
            issueListFragment.updatePrices(arrayList, oldPos, newPos);
        }
        if(issueListGoldFragment!=null){
            issueListGoldFragment.updateIssuePrices(arrayList,oldPos,newPos);
        }
    }

    public void updateSpecialList(ArrayList slist) {
        if (specialIssuesFragment != null) {
            specialIssuesFragment.onPricesUpdated(slist);
        }
        if (specialIssuesGoldFragment != null) {
            specialIssuesGoldFragment.setSpecialIssues(slist);
        }
    }

    public void updateUserDetails(UserDetails userDetails) {
        if (issueListGoldFragment != null) {
            issueListGoldFragment.updateUserDetails(userDetails);
        }
        if (specialIssuesGoldFragment != null) {
            specialIssuesGoldFragment.setUserDetails(userDetails);
        }
        if (issueListFragment != null) {
            issueListFragment.setUserDetails(userDetails);
        }
        if (specialIssuesFragment != null) {
            specialIssuesFragment.onUserDetailsUpdated(userDetails);
        }
    }
}
