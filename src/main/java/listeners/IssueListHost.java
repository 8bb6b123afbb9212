package listeners;

import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.UserDetails;

/**
 * The host of the magazine page's issue lists and tabs (IssueActivity). The fragments it shows
 * hand every action that leaves the list to it: opening, buying and reading an issue, prices,
 * login, gold offers, favourites and the loading indicator.
 */
public interface IssueListHost {

    /** Downloads or opens an issue the user may read, or checks its purchase online first. */
    void onIssueSelected(Issues issue, String issueName, String authorName, boolean isIssueUpdated, boolean isAutoStart);

    /** Starts buying a single issue. */
    void onPurchaseRequested(String magazineName, Issues issue, boolean autoBuy);

    /** Shows the magazine's and the issue's description in a dialog. */
    void showMagazineDescription(String magDescriptionTitle, String magTitleValue, String magDescriptionTo, String magDescriptionValue);

    /** Opens a downloaded issue in the reader. */
    void onPdfRequested(String issueName, String issueId, String authToken);

    /** Opens an issue in the reader at a bookmarked page. */
    void onBookmarkRequested(String partId, String pageNo, String thumbnailId);

    /** Converts the issues' price identifiers to the user's currency. */
    void onIdentifierReceived(GetPriceFromIdentifier identifier);

    void openLogin();

    /** Hides the loading indicator. */
    void crossFadeViews();

    /** Shows the loading indicator over the page. */
    void showContent();

    void onGoldLiteRequested(UserDetails userDetails);

    void showVodafoneGoldDialog();

    void onGoldPlansClicked();

    void onSubscriptionPricesRequested(String magazine, String source);

    /** Reloads the purchase state of the list, for example after a download finished. */
    void refreshIssues();

    /** Adds the magazine to or removes it from the favourites; true removes it. */
    void onRecordResult(boolean purchaseStatus, String eid);

    void onUserDetailsLoaded(UserDetails userDetails, ForexPrice forexPrice, GetMagazineData metaData, String errorMessage);

    /** Shares the magazine; shareBy 1 is Facebook, 2 Twitter, 3 WhatsApp, others the chooser. */
    void share(String pageName, String url, int shareBy);

    void onDismissed();

    void setMagazineTitle(String magazineName);

    void showNewUserDialog();

    void onMagazineUnavailable();

    void openAllIssues();

    void openAllSpecialIssues();
}
