/*
 * Shows the issues stored on the device as a grid and lets the user open, delete, or stop and
 * restart the download of each one. It also copies download service updates onto the rows that are
 * on screen. loadDownloadedIssues reads user details on a background thread, then fills devices,
 * editionIds and downloadingIds from DatabaseHelper and calls setupRecyclerView, whose
 * DeviceAdapter binds each row straight from those shared lists. editionIds holds each row's eid
 * at the same index as devices, so every lookup by eid goes through it, and viewHolders maps an
 * eid to the last holder bound for it. The public onDownload* methods update the stored percentage
 * and repaint a holder only when its row lies between the first and last visible positions. A tap
 * on an unfinished row either sends DownloadService a type 4 intent for a running download or runs
 * a purchase check that ends in startDownload.
 */
package app.issues;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.Values;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.DownloadService;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.CurrentIssue;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetMagazineSeiSample;
import com.evrorex.mynewstand.models.GetSubscribedIssues;
import com.evrorex.mynewstand.models.IsIssuePurchased;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.OnMyDevice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.yctbooks.R;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.api.ApiClientFactory;
import download.DownloadPathUtils;
import storage.DatabaseHelper;

/**
 * Expects an argument bundle holding an int "position" and a host activity that implements
 * CollectionListener; onCreate reads both before any view is built.
 */
public class CollectionFragment extends Fragment {
    /**
     * Null unless the host is a HomeActivity, so every use checks for null. Scrolling content out
     * of view or showing a snackbar calls onLoadFailed, and the reverse calls onLoadFinished.
     */
    private GoldLoadCallback goldLoadCallback;
    private CollectionListener homeListener;
    /**
     * Declares no methods; onCreate only needs the host to be castable to this type.
     */
    public interface CollectionListener{
    }

    /**
     * Read from the screen_type string resource; "2" and "3" select the larger fixed sizes in
     * setupLayoutParams.
     */
    private String screenType;
    /**
     * Secure ANDROID_ID, read once in onCreate and sent with the purchase check in checkPurchase.
     */
    private String androidId;

    private FrameLayout snackbarParent;
    private LinearLayout favouriteLayout, loginLayout, nothingFoundLayout;
    private TextView nothingFoundText;
    private FrameLayout animateLayout;

    private RecyclerView deviceGrid;
    private DeviceAdapter adapter;

    private Context appContext;
    private Button loginButton;
    /**
     * OnMyDevice rows in display order, as returned by getOnMyDeviceList and then sorted. The
     * adapter reads this field on every bind, so reassigning it is enough for the next notify call
     * to show the new list.
     */
    private ArrayList devices = new ArrayList();
    /**
     * Eid strings kept parallel to devices: index i here is row i there. Every change to devices
     * must rebuild this list, as loadDownloadedIssues and the delete task do.
     */
    private ArrayList editionIds = new ArrayList();
    /**
     * Eids the database reports as downloading for contentType. It is re-read after each download
     * callback and decides the stop or download icon and the branch a row tap takes.
     */
    private ArrayList downloadingIds = new ArrayList();
    /**
     * Filled from the "position" argument in onCreate.
     */
    private int position;

    /**
     * "1" selects the magazine texts and the storagePath/mid/mid/eid folder layout. Any other
     * value selects the book texts and the Books subfolder.
     */
    private String contentType="1";
    private LoadingDialog loadingDialog;
    private GridLayoutManager layoutManager;
    private ImageLoader imageLoader;
    private DatabaseHelper database;
    /**
     * One-shot flag. The delete dialog sets it before cancelling a running download, and the next
     * onDownloadProgress call clears it instead of resetting that row's icon and waiting text.
     */
    private boolean ignoreProgress = false;
    /**
     * Layout parameter objects built once in onCreate. The same instances are handed to every
     * DeviceViewHolder, so all rows share one set of sizes.
     */
    private DisplayMetrics metrics;
    private LinearLayout.LayoutParams coverLayoutParams;
    private LinearLayout.LayoutParams rowLayoutParams;
    private FrameLayout.LayoutParams coverOverlayParams;
    private FrameLayout.LayoutParams badgeParams;
    private FrameLayout.LayoutParams smallBadgeParams;

    /**
     * Maps eid to the holder most recently bound for it. Holders are recycled, so an older eid can
     * still point at a holder that now shows another row; the download callbacks therefore also
     * check that the eid's position is visible before touching it.
     */
    private HashMap viewHolders = new HashMap();


    // Renames the folder first, then deletes it recursively
    private void renameAndDelete(File fileOrDirectory) {
        // Appending the current millisecond time produces a new sibling name, so the original
        // folder path is released at once and the slower recursive delete works only on the
        // renamed copy.
        File renameFile=new File(fileOrDirectory.getAbsolutePath()+System.currentTimeMillis());
        fileOrDirectory.renameTo(renameFile);
        deleteRecursive(renameFile);
    }

    /**
     * Removes children depth first, because File.delete only removes empty directories, then
     * removes the directory itself. When listFiles returns null, the method returns at once.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i]);
                } else {
                    files[i].delete();
                }
            }
            fileOrDirectory.delete();
        }else {
            fileOrDirectory.delete();
        }

    }

    private void configureViews() {

    }


    /**
     * Builds a new GridLayoutManager on each call so the column count matches the current
     * orientation. It keeps one DeviceAdapter and either attaches it or, if it is already
     * attached, notifies a full data change. Nothing happens when the fragment is not added,
     * because getActivity and getResources need a host.
     */
    private void setupRecyclerView() {
        if (isAdded()) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            // Column count differs between portrait and landscape
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                // Column counts come from integer resources, one for portrait and one for
                // landscape, so they can differ per device configuration.
                layoutManager = new GridLayoutManager(appContext, getResources().getInteger(R.integer.grid_count_onmydevcie));
                // Tells RecyclerView that adapter changes never resize the grid itself, which lets
                // it skip a layout pass of the parent on updates.
                deviceGrid.setHasFixedSize(true);
                deviceGrid.setLayoutManager(layoutManager);
            } else {
                layoutManager = new GridLayoutManager(appContext, getResources().getInteger(R.integer.grid_count_onmydevcie_land));
                deviceGrid.setHasFixedSize(true);
                deviceGrid.setLayoutManager(layoutManager);
            }

            // Created once and then reused, so scroll position and bound holders survive a
            // refreshGrid call.
            if (adapter == null) {
                adapter = new DeviceAdapter(appContext);
            }
            // The first call attaches the adapter. Later calls, from refreshGrid or a reload,
            // rebind every row from the current lists.
            if (deviceGrid.getAdapter() != adapter) {
                deviceGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Replaces any earlier scroll listener on each call, so only one listener reports hide
            // and show events to goldLoadCallback.
            deviceGrid.setOnScrollListener(new HideOnScrollListener() {
                @Override
                public void onHide() {
                    if (goldLoadCallback != null) {
                        goldLoadCallback.onLoadFailed();
                    }
                }

                @Override
                public void onShow() {
                    if (goldLoadCallback != null) {
                        goldLoadCallback.onLoadFinished();
                    }
                }
            });

        }
    }

    /**
     * Called once from onCreate, before any holder exists, because the DeviceViewHolder
     * constructor applies coverLayoutParams and rowLayoutParams. Screen types "2" and "3" get
     * fixed larger sizes, for example a 115 by 150 dp cover. Every other type gets an 80 dp wide
     * cover whose height depends on the aspect ratio. Each dpToPx result is truncated to int.
     */
    private void setupLayoutParams() {

        if (screenType.equals("2") || screenType.equals("3")) {
            // Width and height both pass through dpToPx with appContext, so they scale with screen
            // density; a 115 dp width becomes a larger pixel count on denser screens.
            coverLayoutParams = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(115, appContext), (int) CommonUtils.dpToPx(150, appContext));
            coverOverlayParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(70, appContext), (int) CommonUtils.dpToPx(100, appContext));
            coverOverlayParams.gravity = Gravity.CENTER_HORIZONTAL;
            badgeParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(35, appContext), (int) CommonUtils.dpToPx(35, appContext));
            badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
            rowLayoutParams = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(55, appContext), (int) CommonUtils.dpToPx(150, appContext));
            // Only this branch builds smallBadgeParams; on other screen types the field stays
            // null.
            smallBadgeParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(10, appContext), (int) CommonUtils.dpToPx(10, appContext));
            smallBadgeParams.gravity = Gravity.CENTER;
        } else {
            metrics = new DisplayMetrics();
            float aspectRatio = 0;
            // aspectRatio stays 0 when appContext is null, which leads to the taller 120 dp cover
            // below.
            if (appContext != null) {
                aspectRatio = CommonUtils.getScreenAspectRatio(appContext, metrics.heightPixels, metrics.widthPixels);
            }

            // Ratios above 1.7 get a 100 dp cover height and all others 120 dp. For example, a
            // ratio of 1.78 gives 80 by 100 dp, and 1.6 gives 80 by 120 dp.
            if (aspectRatio > 1.7) {
                coverLayoutParams = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(80, appContext), (int) CommonUtils.dpToPx(100, appContext));
            } else {
                coverLayoutParams = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(80, appContext), (int) CommonUtils.dpToPx(120, appContext));
            }
            // The overlay and badge are centred horizontally inside the cover's frame, at 55 by 70
            // dp and 25 by 25 dp on these screens.
            coverOverlayParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(55, appContext), (int) CommonUtils.dpToPx(70, appContext));
            coverOverlayParams.gravity = Gravity.CENTER_HORIZONTAL;
            badgeParams = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(25, appContext), (int) CommonUtils.dpToPx(25, appContext));
            badgeParams.gravity = Gravity.CENTER_HORIZONTAL;
            rowLayoutParams = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(55, appContext), (int) CommonUtils.dpToPx(120, appContext));
        }
    }



    /**
     * Shows the message for LENGTH_LONG inside snackbarParent, with an OK action that has no
     * effect beyond dismissing the bar. Joining with the empty string turns a null message into
     * the text "null" instead of throwing.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        // The message view is found by the snackbar_text id so it can be recoloured yellow and
        // stretched vertically; the action text is made white just above.
        TextView textView = (TextView) snackbarView.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);

        // While the snackbar is shown the host gets onLoadFailed, and after any dismissal it gets
        // onLoadFinished. These are the same calls the grid's scroll listener makes for hide and
        // show.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (goldLoadCallback != null) {
                    goldLoadCallback.onLoadFinished();
                }
            }


            @Override
            public void onShown(Snackbar snackbar) {
                if (goldLoadCallback != null) {
                    goldLoadCallback.onLoadFailed();
                }

            }
        });
        snackbar.show();
    }

    // Method to start the File Downloading
    protected void startDownload(String serverFilePath, String contentName, String isThree, String pageNo, String bucketName, String issueName, String contentType, String formatType, String id, String magName, String is_sei_sample) {
        // Sends DownloadService one intent with the IDownloadService action and type 6. All extras
        // below must be set before startService. isThree and is_sei_sample are compared with "1"
        // and must not be null.
        Intent intent = new Intent(appContext, DownloadService.class);
        intent.setAction("com.talvarex.evrorex.IDownloadService");
        intent.putExtra("type", 6);

        boolean isSpecialIssue;

        String pdfURL = "";
        String bucketPath = "";
        // Only formatType "2" counts as not special. Null and every other value count as special,
        // which later selects bulk_download with the real page count. For example, "1" sends
        // bulk_download true with pageCount equal to pageNo, while "2" sends false with pageCount
        // "1".
        if (formatType != null && formatType.equals("2")) {
            isSpecialIssue = false;
        } else {
            isSpecialIssue = true;
        }
        // A null formatType becomes "", so the zero_pdf_position extra never contains the word
        // null.
        if (formatType == null)
            formatType = "";
        String magPath = DownloadPathUtils.getIssuePath(serverFilePath, contentName);
        // For samples, the sample's path is appended as an extra segment. A sample stored under
        // contentName alone is used before one stored under id and contentName. If neither exists,
        // or the first list is empty, the method returns before any service is started.
        if (is_sei_sample.equalsIgnoreCase("1")) {
            if (database.hasSeiSample(contentName)) {
                ArrayList<GetMagazineSeiSample> list = database.getSeiSamples(contentName);
                if (list != null && list.size() > 0) {
                    GetMagazineSeiSample sample = list.get(0);
                    magPath += "/" + sample.getFp();
                } else {
                    return;
                }
            } else if (database.hasMagazineSeiSample(id, contentName)) {
                Values values = Values.getInstance();
                // Takes the first entry and relies on hasMagazineSeiSample having found at least
                // one row for the same id and contentName.
                ArrayList<GetMagazineSeiSample> list = database.getMagazineSeiSamples(id, contentName);
                GetMagazineSeiSample sample = list.get(0);
                // The appended segment is built from the sample's fp, contentName and the sei path
                // key held by the Values singleton.
                String seiPrefix = DownloadPathUtils.getSeiSamplePath(sample.getFp(), contentName, values.getSeiPathKey());
                magPath += "/" + seiPrefix;
            } else {
                return;
            }
        }

        // Unless isThree is "1", the URL is split with URL and rebuilt through the seven-argument
        // URI constructor, which percent-encodes characters not allowed in a URI. For example, a
        // path segment "My Issue" becomes "My%20Issue". If parsing fails, the unencoded path is
        // kept and the exception is reported.
        if (!isThree.equalsIgnoreCase("1")) {

            try {
                URL url = new URL(magPath);
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                magPath = uri.toURL().toString();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.logException(e);
            }
            pdfURL = magPath;
        } else {
            // For isThree "1", the URL is sent unchanged and the bucket path goes separately in
            // bucket_name; on the other branch bucket_name stays "".
            bucketPath = DownloadPathUtils.getIssuePath(bucketName, contentName);
            pdfURL = magPath;
        }
        try {
            // Pauses the calling thread for 100 ms before the extras are built. If it is
            // interrupted, startService is skipped and the exception is only logged.
            Thread.sleep(100);
            intent.putExtra("url", pdfURL);
            // Packs four values as "contentName,id,contentType,formatType", for example
            // "456,123,1,2". Here contentType is the parameter, not the field of the same name.
            intent.putExtra("zero_pdf_position", contentName + "," + id + "," + contentType + "," + formatType);
            intent.putExtra("is_special_issue", false);

            if (isSpecialIssue) {
                intent.putExtra("bulk_download", true);
                intent.putExtra("pageCount", pageNo);
            } else {
                intent.putExtra("bulk_download", false);
                intent.putExtra("pageCount", "1");
            }
            // The title joins the magazine and issue names with an underscore, for example
            // "Weekly_Issue 5".
            intent.putExtra("edition_title", magName + "_" + issueName);
            // this.contentType is the fragment field. "1" gives storagePath/id/id/contentName and
            // other values give storagePath/Books/id/id/contentName. For example, id "123" and
            // contentName "456" give .../123/123/456. The delete task rebuilds this same path from
            // mid and eid, so the two must stay in step.
            if (this.contentType.equalsIgnoreCase("1")) {
                intent.putExtra("fileRoot", EvrorexApp.storagePath + "/" + id + "/" + id + "/" + contentName);
            } else {
                intent.putExtra("fileRoot", EvrorexApp.storagePath + "/Books/" + id + "/" + id + "/" + contentName);
            }

            intent.putExtra("bucket_name", bucketPath);
            appContext.startService(intent);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
    }

    /**
     * Rebinds the grid from the lists already in memory without querying the database again; it
     * does nothing while the fragment is not added.
     */
    public void refreshGrid() {
        setupRecyclerView();
    }

    /**
     * Runs getUserDetails on the thread pool, then on the main thread reloads the three lists from
     * the database and switches between the grid and the empty-state layout. The list queries in
     * onPostExecute run on the main thread.
     */
    public void loadDownloadedIssues() {
        AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {
            UserDetails userDetails;

            @Override
            protected Void doInBackground(Void... voids) {
                userDetails = database.getUserDetails();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Skips all work if the fragment was detached while the query ran, because the
                // views and getActivity would no longer be usable.
                if (isAdded()) {
                    metrics = new DisplayMetrics();
                    // appContext was taken from getActivity in onCreate, so this cast holds. The
                    // metrics are filled from the default display.
                    Activity activity = (Activity) appContext;
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Magazines are filtered by the user's age rating, and other content types
                    // pass "". The two branches otherwise match, except that the empty book case
                    // still calls setupRecyclerView, so an attached adapter learns that the list
                    // is now empty.
                    if (contentType.equals("1")) {
                        // Clearing empties the previous list objects before the fields are pointed
                        // at the new ones returned by the database.
                        devices.clear();
                        editionIds.clear();
                        downloadingIds.clear();
                        devices = database.getOnMyDeviceList(contentType, userDetails.getAgeRating());
                        try {
                            if (devices.size() > 0) {
                                // Sorting uses OnMyDevice's natural ordering and is skipped for an
                                // empty list.
                                Collections.sort(devices);
                            }
                            downloadingIds = database.getDownloadingIssueIds("", contentType);

                            // editionIds is rebuilt after sorting, so index i matches row i of
                            // devices in its final order.
                            for (int i = 0; i < devices.size(); i++) {
                                String temp = ((OnMyDevice) devices.get(i)).getEid();
                                editionIds.add(temp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (devices.size() > 0) {
                            nothingFoundLayout.setVisibility(View.GONE);
                            favouriteLayout.setVisibility(View.VISIBLE);
                            setupRecyclerView();
                        } else {
                            favouriteLayout.setVisibility(View.GONE);
                            nothingFoundLayout.setVisibility(View.VISIBLE);
                            nothingFoundText.setText(getActivity().getResources().getString(R.string.no_Magazines_downloaded_in_your_device));
                        }

                    } else {
                        devices.clear();
                        editionIds.clear();
                        downloadingIds.clear();
                        devices = database.getOnMyDeviceList(contentType, "");
                        try {
                            if (devices.size() > 0) {
                                Collections.sort(devices);
                            }
                            downloadingIds = database.getDownloadingIssueIds("", contentType);

                            for (int i = 0; i < devices.size(); i++) {
                                String temp = ((OnMyDevice) devices.get(i)).getEid();
                                editionIds.add(temp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (devices.size() > 0) {
                            nothingFoundLayout.setVisibility(View.GONE);
                            favouriteLayout.setVisibility(View.VISIBLE);
                            setupRecyclerView();
                        } else {
                            setupRecyclerView();
                            favouriteLayout.setVisibility(View.GONE);
                            nothingFoundLayout.setVisibility(View.VISIBLE);
                            nothingFoundText.setText(getActivity().getResources().getString(R.string.no_books_downloaded_in_your_device));
                        }
                    }
                }
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For an eid that has had a holder bound, this marks its visible row with the stop icon and
     * waiting text, then re-reads downloadingIds. An eid that was never bound starts a full
     * reload, so a newly listed issue appears in the grid.
     */
    public void onDownloadStarted(String eId) {

        if (viewHolders.containsKey(eId)) {
            int temp = 0;

            // Finds eid's row index ignoring case. When eid is not in editionIds, temp stays 0 and
            // the visibility of row 0 decides the next step.
            for (int i = 0; i < editionIds.size(); i++) {
                if (((String) editionIds.get(i)).equalsIgnoreCase(eId)) {
                    temp = i;
                    break;
                }
            }

            // Rows that are off screen are left alone; onBindViewHolder repaints them from
            // downloadingIds when they scroll back into view.
            if (temp < layoutManager.findFirstVisibleItemPosition() || temp > layoutManager.findLastVisibleItemPosition()) {

            } else {

                try {
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolders.get(eId);
                    if (deviceViewHolder != null) {
                        deviceViewHolder.getDownloadImage().setBackgroundResource(R.drawable.downloadstop);
                        deviceViewHolder.getWaitingText().setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.logException(e);
                }

            }
            // Re-read so later binds and row taps see the same downloading set as the download
            // service.
            downloadingIds.clear();
            downloadingIds = database.getDownloadingIssueIds("", contentType);
        } else {
            loadDownloadedIssues();
        }
    }

    /**
     * Acts only for eids with a bound holder. It first stores "100" in the row model so any later
     * bind shows the complete state, then swaps a visible row's progress views for the complete
     * image.
     */
    public void onDownloadFinished(String eId) {

        if (viewHolders.containsKey(eId)) {
            try {
                if (viewHolders.containsKey(eId)) {
                    ((OnMyDevice) devices.get(editionIds.indexOf(eId))).setDownloadPercentage("100");
                }
            } catch (Exception e) {
                // An eid missing from editionIds gives indexOf -1, so devices.get throws; the
                // exception is logged and the visible-row update below still runs.
                e.printStackTrace();
                CrashReporter.logException(e);

            }

            int temp = 0;
            for (int i = 0; i < editionIds.size(); i++) {
                if (((String) editionIds.get(i)).equalsIgnoreCase(eId)) {
                    temp = i;
                    break;
                }
            }

            if (temp < layoutManager.findFirstVisibleItemPosition() || temp > layoutManager.findLastVisibleItemPosition()) {

            } else {

                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolders.get(eId);
                if (deviceViewHolder != null) {
                    deviceViewHolder.getPercentageText().setVisibility(View.GONE);
                    deviceViewHolder.getProgressBar().setVisibility(View.GONE);
                    deviceViewHolder.getDownloadImage().setVisibility(View.GONE);
                    deviceViewHolder.getCompleteImage().setVisibility(View.VISIBLE);
                    deviceViewHolder.getWaitingText().setVisibility(View.INVISIBLE);
                }
            }
            downloadingIds.clear();
            downloadingIds = database.getDownloadingIssueIds("", contentType);
        }
    }

    /**
     * The process_progress extra is required: calling equals on null throws, and the outer catch
     * logs it and skips the rest. A value of "0" leaves the stored percentage as it was, and any
     * other value replaces it.
     */
    public void onDownloadProgress(String eId, Intent i) {
        try {
            int temp = 0;
            for (int j = 0; j < editionIds.size(); j++) {
                if (((String) editionIds.get(j)).equalsIgnoreCase(eId)) {
                    temp = j;
                    break;
                }
            }

            if (viewHolders.containsKey(eId)) {
                if (i.getStringExtra("process_progress").equals("0")) {

                } else {
                    ((OnMyDevice) devices.get(editionIds.indexOf(eId))).setDownloadPercentage(i.getStringExtra("process_progress"));
                }

            }

            // After a delete has cancelled a download, ignoreProgress lets exactly one progress
            // call through without repainting. Otherwise a visible row goes back to the plain
            // download icon and its waiting text is hidden.
            if (ignoreProgress) {
                ignoreProgress = false;
            } else {
                if (temp < layoutManager.findFirstVisibleItemPosition() || temp > layoutManager.findLastVisibleItemPosition()) {

                } else {
                    DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolders.get(eId);
                    if (deviceViewHolder != null) {
                        deviceViewHolder.getDownloadImage().setBackgroundResource(R.drawable.download);
                        deviceViewHolder.getWaitingText().setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Refreshing the list here keeps row taps choosing between stop and start on current
            // data.
            downloadingIds.clear();
            downloadingIds = database.getDownloadingIssueIds("", contentType);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);

        }
    }

    /**
     * Shows the live percentage on a visible row, using the "download" extra when it is present
     * and "process_progress" otherwise. It then stores the same value in the row model so a rebind
     * after scrolling shows it. For example, "download" "42" sets the bar to 42 and the text to
     * "42%".
     */
    public void onDownloadUpdate(String eId, Intent i) {


        if (viewHolders.containsKey(eId)) {

            try {
                int temp = 0;
                for (int j = 0; j < editionIds.size(); j++) {
                    if (((String) editionIds.get(j)).equalsIgnoreCase(eId)) {
                        temp = j;
                        break;
                    }
                }
                if (temp < layoutManager.findFirstVisibleItemPosition() || temp > layoutManager.findLastVisibleItemPosition()) {

                } else {

                    if (i.getStringExtra("download") != null || i.getStringExtra("process_progress") != null) {
                        // A value that does not parse as an int throws here; the inner catch
                        // prints it, and the stored percentage below is still updated.
                        try {
                            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolders.get(eId);
                            if (deviceViewHolder != null) {
                                deviceViewHolder.getWaitingText().setVisibility(View.INVISIBLE);
                                if (i.getStringExtra("download") != null) {
                                    deviceViewHolder.getPercentageText().setText(i.getStringExtra("download") + "%");
                                    deviceViewHolder.getProgressBar().setProgress(Integer.parseInt(i.getStringExtra("download")));
                                } else {
                                    deviceViewHolder.getPercentageText().setText(i.getStringExtra("process_progress") + "%");
                                    deviceViewHolder.getProgressBar().setProgress(Integer.parseInt(i.getStringExtra("process_progress")));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This model update also runs for rows that are off screen, which is what keeps
                // their progress correct when they are bound again.
                if (viewHolders.containsKey(eId)) {
                    if (i.getStringExtra("download") != null) {
                        ((OnMyDevice) devices.get(editionIds.indexOf(eId))).setDownloadPercentage(i.getStringExtra("download"));
                    } else {
                        ((OnMyDevice) devices.get(editionIds.indexOf(eId))).setDownloadPercentage(i.getStringExtra("process_progress"));
                    }

                }
            } catch (Exception e) {
                CrashReporter.logException(e);

            }
        }
    }

    /**
     * Sets up everything that does not need views: context, host callbacks, image loader, an open
     * DatabaseHelper, the loading dialog, the device id and the shared layout params. It must
     * complete before onCreateView, which starts the list load that uses all of these.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this.getActivity();
        if (getActivity() instanceof HomeActivity) {
            goldLoadCallback = (GoldLoadCallback) getActivity();
        }
        // Cast without a check: a host that does not implement CollectionListener makes this throw
        // ClassCastException.
        homeListener = (CollectionListener) getActivity();
        screenType = appContext.getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(appContext);
        database = new DatabaseHelper(appContext);
        // Opens the database only when it is not already open; every later query in this class
        // uses this helper.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        loadingDialog = new LoadingDialog(appContext, false);
        androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing argument bundle throws NullPointerException here, and a bundle without
        // "position" gives 0.
        position = getArguments().getInt("position");
        // Must run before any DeviceViewHolder is created, because holders apply the params built
        // here.
        setupLayoutParams();
    }

    /**
     * Inflates favourite_layout, binds the views, hides the login layout and starts the background
     * load. When the load finishes, it fills the grid or shows the empty-state text.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout root's own layout_ attributes are not
        // applied; the container sets its size.
        View v = inflater.inflate(R.layout.favourite_layout, null);
        snackbarParent = (FrameLayout) v.findViewById(R.id.coordinateLayout);
        favouriteLayout = (LinearLayout) v.findViewById(R.id.mLinearFavourite);
        loginLayout = (LinearLayout) v.findViewById(R.id.mLinearFavLogin);
        loginLayout.setVisibility(View.GONE);
        nothingFoundLayout = (LinearLayout) v.findViewById(R.id.mNothingFoundFavFrag);
        animateLayout = (FrameLayout) v.findViewById(R.id.favorite_list_animate_layout);
        deviceGrid = (RecyclerView) v.findViewById(R.id.mGridFavourite);
        nothingFoundText = (TextView) v.findViewById(R.id.mTxtNothingFoundFavFrag);
        loginButton = (Button) v.findViewById(R.id.mBtnLogFavFrag);
        loadDownloadedIssues();
        configureViews();
        return v;
    }

    /**
     * Reads the fragment's devices, editionIds and downloadingIds directly, so every change to
     * those lists must be followed by a notify call or setupRecyclerView. Listeners set during
     * binding capture that bind's position.
     */
    private class DeviceAdapter extends RecyclerView.Adapter {


        private LayoutInflater inflater;
        private Context context;

        public DeviceAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Sends a user who is not logged in to LoginNewActivity with request code 111. Otherwise
         * it opens the edition in PDFActivity with request code 107, but only for format type "1".
         * If the edition is still downloading, its edition URL is first sent to DownloadService as
         * a type 4 bulk intent. Edition ids not found in editionIds do nothing.
         */
        private void openIssue(int editionId) {
            UserDetails userDetails = database.getUserDetails();
            if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
                startActivityForResult(new Intent(context, LoginNewActivity.class), 111);
            } else {
                // editionId comes from Integer.parseInt of an edition id and is matched back in its
                // string form.
                if (editionIds.contains(editionId + "")) {
                    // j indexes devices and editionIds alike, because the two lists are kept
                    // parallel.
                    int j = editionIds.indexOf(editionId + "");

                    String formatType = ((OnMyDevice) devices.get(j)).getFormatType();
                    String mag_id = ((OnMyDevice) devices.get(j)).getMid();
                    String mag_name = ((OnMyDevice) devices.get(j)).getMn();

                    // The condition reduces to formatType "1" with contentType "1" or "2"; every
                    // other combination falls through and nothing opens.
                    if (formatType.equals("1") && contentType.equals("1") || formatType.equals("1") && contentType.equals("2")) {
                        if (downloadingIds.contains(((OnMyDevice) devices.get(j)).getEid())) {
                            String EditionURL = database.getEditionUrl(mag_id, contentType, "" + ((OnMyDevice) devices.get(j)).getEid());
                            // An empty edition URL skips the service call, but the reader still
                            // opens below.
                            if (!(EditionURL.equals(""))) {

                                Intent intent = new Intent(context, DownloadService.class);
                                intent.setAction("com.talvarex.evrorex.IDownloadService");
                                intent.putExtra("type", 4);
                                intent.putExtra("url", EditionURL);
                                intent.putExtra("bulk_download", true);
                                context.startService(intent);
                            }
                        }
                        HashMap<String, String> attributes = new HashMap<String, String>();
                        attributes.put("OS", "Android");
                        attributes.put("Type", "Magazine");
                        attributes.put("Section", "On My Device");
                        attributes.put("Page", "My CollectionsModel");
                        // Records the click with the OS, type, section and page attributes before
                        // the reader is launched.
                        CommonUtils.trackAppClick(context, attributes);

                        PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);

                        Intent intent = new Intent(context, PDFActivity.class);
                        intent.putExtra("magazineName", mag_name);
                        intent.putExtra("magazineId", mag_id);
                        intent.putExtra("editionId", ((OnMyDevice) devices.get(j)).getEid() + "");
                        intent.putExtra("comingFrom", "onmydevice");
                        intent.setAction(Intent.ACTION_VIEW);
                        // CLEAR_TOP lets an existing PDFActivity in the task be reused, with the
                        // activities above it removed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Download type "2" adds readType "2". Every other type sends no readType
                        // extra.
                        if (((OnMyDevice) devices.get(j)).getDownloadType().equals("2")) {
                            intent.putExtra("readType", "2");
                        }
                        startActivityForResult(intent, 107);
                    }

                }
            }
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each new holder applies the shared cover and row layout params in its constructor.
            View normalView = inflater.inflate(R.layout.home_onmydev_row, null);
            DeviceViewHolder deviceViewHolder = new DeviceViewHolder(normalView);
            return deviceViewHolder;
        }

        @Override
        public long getItemId(int position) {
            // Item ids equal positions, so an item's id changes whenever rows above it are
            // removed.
            return position;
        }

        @Override
        public int getItemCount() {
            // The count follows devices directly, so reassigning that field changes the grid size
            // on the next notify call.
            return devices.size();
        }

        /**
         * Fills the text, cover and download state for the row, records the holder under its eid
         * in viewHolders, and sets four click listeners that capture this bind's position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;
            deviceViewHolder.getNameText().setText("" + ((OnMyDevice) devices.get(position)).getMn());

            // Content type "2" shows the author in the second line; any other type shows the
            // edition name.
            if (contentType.equalsIgnoreCase("2")) {
                deviceViewHolder.getIssueText().setText("" + ((OnMyDevice) devices.get(position)).getAuthour());
            } else {
                deviceViewHolder.getIssueText().setText("" + ((OnMyDevice) devices.get(position)).getEn());
            }
            deviceViewHolder.getLastReadText().setText("" + ((OnMyDevice) devices.get(position)).getLastreadissue());
            // Cover values starting with "http", which includes "https", are loaded as given. Any
            // other value is treated as a key and turned into a thumbnail URL on a fixed host,
            // with the density bucket as the file name, for example key "abc" gives
            // .../abc/thumb/<bucket>.jpg.
            if (((OnMyDevice) devices.get(position)).getIssueImage() != null && !((OnMyDevice) devices.get(position)).getIssueImage().isEmpty() && (((OnMyDevice) devices.get(position)).getIssueImage().startsWith("http") || ((OnMyDevice) devices.get(position)).getIssueImage().startsWith("https")))
                imageLoader.loadImage((((OnMyDevice) devices.get(position)).getIssueImage()), deviceViewHolder.getCoverImage());
            else
                imageLoader.loadImage("https://files.publisher.example/" + (((OnMyDevice) devices.get(position)).getIssueImage()) + "/thumb/" + CommonUtils.getDensityBucket(context) + ".jpg", deviceViewHolder.getCoverImage());
            // "100" means complete and shows only the complete image. Any other percentage must
            // parse as an int for the progress bar, for example "42" sets the bar to 42 and the
            // text to "42%".
            if (((OnMyDevice) devices.get(position)).getDownloadPercentage().equals("100")) {
                deviceViewHolder.getCompleteImage().setVisibility(View.VISIBLE);
                deviceViewHolder.getPercentageText().setVisibility(View.GONE);
                deviceViewHolder.getDownloadImage().setVisibility(View.GONE);
                deviceViewHolder.getProgressBar().setVisibility(View.GONE);
            } else {
                deviceViewHolder.getCompleteImage().setVisibility(View.GONE);
                deviceViewHolder.getDownloadImage().setVisibility(View.VISIBLE);
                deviceViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                deviceViewHolder.getPercentageText().setVisibility(View.VISIBLE);
                deviceViewHolder.getProgressBar().setProgress(Integer.parseInt((((OnMyDevice) devices.get(position)).getDownloadPercentage())));
                deviceViewHolder.getPercentageText().setText(((OnMyDevice) devices.get(position)).getDownloadPercentage() + "%");
                // Eids in downloadingIds show the small stop icon with the waiting text; all
                // others show the small download icon.
                if (downloadingIds.contains(((OnMyDevice) devices.get(position)).getEid())) {
                    deviceViewHolder.getDownloadImage().setBackgroundResource(R.drawable.downloadstop_low);
                    deviceViewHolder.getWaitingText().setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.getDownloadImage().setBackgroundResource(R.drawable.download_low);
                }
            }

            // Replaces any earlier holder for this eid. The eid this recycled holder showed before
            // keeps its entry pointing here.
            viewHolders.put(((OnMyDevice) devices.get(position)).getEid(), deviceViewHolder);

            // After confirmation, a running download is first cancelled through DownloadService.
            // The issue's folder and database row are then removed on the thread pool, and the row
            // leaves the grid on the main thread.
            deviceViewHolder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light));
                    if (contentType.equalsIgnoreCase("1")) {
                        adb.setMessage(R.string.confirmarchive);
                    } else {
                        adb.setMessage(R.string.confirmarchive_book);
                    }
                    adb.setCancelable(true);
                    adb.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // temp is the position captured at bind time, and it indexes devices
                            // and editionIds for the whole delete.
                            final int temp = position;
                            final String eid = view.getTag() + "";

                            // Only downloads in progress are cancelled; a finished issue goes
                            // straight to file and row removal.
                            if (downloadingIds.contains(editionIds.get(temp))) {
                                HashMap<String, String> attributes = new HashMap<>();
                                attributes.put("OS", "Android");
                                attributes.put("Action", "MC - On My Device - Magazine Remove Click");
                                attributes.put("Page", "My Collections Page");
                                CommonUtils.trackAppClick(context, attributes);

                                String EditionURL = database.getEditionUrl(((OnMyDevice) devices.get(temp)).getMid(), contentType, ((OnMyDevice) devices.get(temp)).getEid());
                                if (!(EditionURL.equals(""))) {
                                    Intent intent = new Intent(context, DownloadService.class);
                                    intent.setAction("com.talvarex.evrorex.IDownloadService");
                                    intent.putExtra("type", 4);
                                    intent.putExtra("url", EditionURL);
                                    intent.putExtra("has_to_update", false);
                                    // Set before the service call so the next progress broadcast
                                    // does not repaint the row that is being removed.
                                    ignoreProgress = true;
                                    context.startService(intent);
                                }
                            }

                            // onPreExecute shows the dialog, doInBackground removes the folder and
                            // the database row, onProgressUpdate drops the row from the lists, and
                            // onPostExecute shows the empty state if no rows remain and closes the
                            // dialog. strings[0] carries the position as text.
                            AsyncTask<String, Void, Void> deleteTask = new AsyncTask<String, Void, Void>() {
                                @Override
                                protected Void doInBackground(String... strings) {

                                    if (contentType.equalsIgnoreCase("1")) {
                                        // Builds the same folder startDownload writes to:
                                        // storagePath/mid/mid/eid for magazines and
                                        // storagePath/Books/mid/mid/eid otherwise. For example,
                                        // mid "123" and eid "456" give .../123/123/456.
                                        renameAndDelete(new File(EvrorexApp.storagePath + "/" + ((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getMid() + "/" + ((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getMid() + "/" + ((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getEid()));
                                    } else {
                                        renameAndDelete(new File(EvrorexApp.storagePath + "/Books/" + ((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getMid() + "/" + ((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getMid() + "/" + ((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getEid()));
                                    }

                                    // The folder is deleted in every case, but the list row is
                                    // removed only when deleteOnMyDevice reports success. The
                                    // stored download status is then set back to "0" and "0".
                                    if (database.deleteOnMyDevice(((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getEid())) {
                                        database.updateDownloadStatus(((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getMid(), ((OnMyDevice) devices.get(Integer.parseInt(strings[0]))).getEid(), contentType, "0", "0");
                                        // List and adapter changes must run on the main thread, so
                                        // the removal and refresh go through onProgressUpdate.
                                        publishProgress();

                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {

                                    if (isAdded()) {
                                        // Runs only while the fragment is attached. Once the last
                                        // row is gone, it hides the grid and login layouts and
                                        // shows the empty text that matches contentType.
                                        if (devices.size() <= 0) {
                                            loginLayout.setVisibility(View.GONE);
                                            favouriteLayout.setVisibility(View.GONE);
                                            nothingFoundLayout.setVisibility(View.VISIBLE);

                                            if (contentType.equals("1")) {
                                                nothingFoundText.setText(getResources().getString(R.string.no_Magazines_downloaded_in_your_device));
                                            } else {
                                                nothingFoundText.setText(getResources().getString(R.string.no_books_downloaded_in_your_device));
                                            }
                                        }
                                    }

                                    // The dialog is closed even when the fragment has been
                                    // detached, so it cannot stay on screen.
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }

                                @Override
                                protected void onProgressUpdate(Void... values) {
                                    // Removes the row at the captured position, then rebuilds
                                    // editionIds from scratch so its indexes match devices again.
                                    devices.remove(temp);
                                    editionIds.clear();
                                    for (int i = 0; i < devices.size(); i++) {
                                        editionIds.add(((OnMyDevice) devices.get(i)).getEid());
                                    }
                                    adapter.notifyDataSetChanged();
                                    super.onProgressUpdate(values);
                                }

                                @Override
                                protected void onPreExecute() {
                                    // Shows the dialog only if it is not already visible, because
                                    // several tasks in this class share it.
                                    if (!loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }
                                }
                            };
                            // Runs on the thread pool, so it can overlap with other loads in this
                            // fragment.
                            deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp + "", eid);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
                }
            });

            deviceViewHolder.getReadButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HashMap<String, String> attributes = new HashMap<>();
                    attributes.put("OS", "Android");
                    attributes.put("Type", "Magazine Reader Page");
                    attributes.put("Action", "MC - On My Device - Magazine Read Click");
                    attributes.put("Page", "My Collections Page");

                    // Parses the eid as an int before handing it to openIssue; an eid that is not
                    // a number throws NumberFormatException here.
                    openIssue(Integer.parseInt(((OnMyDevice) devices.get(position)).getEid()));
                }
            });

            // Only for contentType "1": records the click and opens the reader directly, without
            // openIssue's login check and format check.
            deviceViewHolder.getCoverImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int temp = position;
                    if (contentType.equalsIgnoreCase("1")) {

                        HashMap<String, String> attributes = new HashMap<>();
                        attributes.put("OS", "Android");
                        attributes.put("Type", "Magazine");
                        attributes.put("Section", "On My Device");
                        attributes.put("Page", "My CollectionsModel");
                        CommonUtils.trackAppClick(context, attributes);

                        // Finds the row again through editionIds. Because editionIds is parallel
                        // to devices, this normally returns the same index as temp.
                        final int j = editionIds.indexOf(Integer.parseInt(((OnMyDevice) devices.get(position)).getEid()) + "");
                        final String temp_forat_type = ((OnMyDevice) devices.get(temp)).getFormatType();
                        final String mag_id = ((OnMyDevice) devices.get(temp)).getMid();
                        final String mag_name = ((OnMyDevice) devices.get(temp)).getMn();

                        PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);

                        Intent intent = new Intent(context, PDFActivity.class);
                        intent.putExtra("magazineName", mag_name);
                        intent.putExtra("magazineId", mag_id);
                        intent.putExtra("editionId", ((OnMyDevice) devices.get(j)).getEid() + "");
                        intent.putExtra("comingFrom", "onmydevice");
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // As in openIssue, download type "2" adds readType "2" to the reader
                        // intent.
                        if (((OnMyDevice) devices.get(temp)).getDownloadType().equals("2")) {
                            intent.putExtra("readType", "2");
                        }
                        startActivityForResult(intent, 107);

                    }
                }
            });

            // Complete rows ignore taps. A row that is downloading sends its edition URL to
            // DownloadService as type 4, bulk for format type "1", and shows the download icon.
            // Otherwise a logged-in user with a network connection and contentType "1" gets a
            // purchase check that may start the download. A user who is not logged in gets a
            // snackbar.
            deviceViewHolder.getRowLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int temp = position;
                    if (((OnMyDevice) devices.get(temp)).getDownloadPercentage().equals("100")) {

                    } else {
                        if (downloadingIds.contains(editionIds.get(temp))) {
                            String EditionURL = database.getEditionUrl(((OnMyDevice) devices.get(temp)).getMid(), contentType, ((OnMyDevice) devices.get(temp)).getEid());
                            if (!(EditionURL.equals(""))) {

                                Intent intent = new Intent(context, DownloadService.class);
                                intent.setAction("com.talvarex.evrorex.IDownloadService");
                                intent.putExtra("type", 4);
                                intent.putExtra("url", EditionURL);
                                if (((OnMyDevice) devices.get(temp)).getFormatType().equalsIgnoreCase("1")) {
                                    intent.putExtra("bulk_download", true);
                                } else {
                                    intent.putExtra("bulk_download", false);
                                }

                                context.startService(intent);
                                // Searches inside the tapped row layout, so only this row's
                                // download image changes.
                                view.findViewById(R.id.mDownloadImg).setBackgroundResource(R.drawable.download);
                            }
                        } else {
                            UserDetails userDetails = database.getUserDetails();
                            if (userDetails.getUserID() == null || userDetails.getUserID().equalsIgnoreCase("")) {
                                showSnackbar(context.getResources().getString(R.string.kindly_login_to_download));

                            } else {

                                if (contentType.equals("1")) {
                                    // Without a mobile or Wi-Fi connection, no task starts and the
                                    // network snackbar is shown instead.
                                    if (CommonUtils.isMobileOrWifiConnected(getActivity())) {

                                        // Filled in doInBackground and read in onPostExecute;
                                        // AsyncTask runs those two steps in that order.
                                        final List issuesModelList = new ArrayList();
                                        // The issue rows for this mid and eid. The purchase logic
                                        // reads the first entry, so the database must hold a row
                                        // for this edition.
                                        final ArrayList currentIssueList = database.getIssues(((OnMyDevice) devices.get(temp)).getMid(), "0", ((OnMyDevice) devices.get(temp)).getEid());

                                        // Download type "-1" returns before any network work or
                                        // dialog is shown.
                                        if (((OnMyDevice) devices.get(temp)).getDownloadType().equalsIgnoreCase("-1")) {
                                            return;
                                        }

                                        // onPreExecute shows the dialog. doInBackground fetches
                                        // the issue details, works out purchaseType and returns a
                                        // result code, and onPostExecute acts on that code.
                                        AsyncTask<Void, String, String> checkAndDownload = new AsyncTask<Void, String, String>() {
                                            String purchaseType = "-1";

                                            @Override
                                            protected void onPreExecute() {
                                                if (!loadingDialog.isShowing()) {
                                                    loadingDialog.show();
                                                }
                                            }

                                            @Override
                                            protected String doInBackground(Void... values) {

                                                try {
                                                    // If the details request fails, the error is only
                                                    // printed and issuesModelList stays empty, so
                                                    // onPostExecute has no format to download from.
                                                    ApiServices issueApi = ApiClientFactory.createMagServicesApi2();
                                                    HashMap<String, String> issueParams = new HashMap<>();
                                                    issueParams.put("issid", ((OnMyDevice) devices.get(temp)).getEid());

                                                    CurrentIssue response2 = (CurrentIssue) issueApi.getIssueDetails(issueParams).execute().body();

                                                    if (response2 != null) {
                                                        issuesModelList.add(response2);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                String mag_id = ((OnMyDevice) devices.get(temp)).getMid();


                                                // Checks in this order: download type "5" gives "5",
                                                // a purchased issue id gives "4", and a subscription
                                                // covering the publish date gives "3". Otherwise a
                                                // gold magazine gives "1", or "2" when a category
                                                // gold listing includes it. Anything else stays
                                                // "-1".
                                                if (((OnMyDevice) devices.get(temp)).getDownloadType().equals("5")) {
                                                    purchaseType = "5";
                                                } else if (database.getPurchasedIssueIds(mag_id).contains(((OnMyDevice) devices.get(temp)).getEid())) {
                                                    purchaseType = "4";
                                                } else {
                                                    ArrayList getSubscribedIssuesList = database.getSubscribedIssues(mag_id);
                                                    // The first issue row's publish date must parse as a
                                                    // long, and it is compared with each subscription's
                                                    // start and end dates in the same units.
                                                    Long issue_date = Long.parseLong(((Issues) currentIssueList.get(0)).getEditionPublished());
                                                    for (int i = 0; i < getSubscribedIssuesList.size(); i++) {

                                                        int compare = 0;
                                                        int compare2 = 0;

                                                        compare = issue_date.compareTo(Long.valueOf(((GetSubscribedIssues) getSubscribedIssuesList.get(i)).getStartDate()));
                                                        compare2 = issue_date.compareTo(Long.valueOf(((GetSubscribedIssues) getSubscribedIssuesList.get(i)).getEndDate()));

                                                        // Long.compareTo returns -1, 0 or 1, so this means
                                                        // strictly after the start and strictly before the
                                                        // end. For example, with start 100 and end 200,
                                                        // issue 150 gives "3", while issue 100 or 200 does
                                                        // not match.
                                                        if (compare == 1 && compare2 == -1) {

                                                            purchaseType = "3";
                                                            break;
                                                        }
                                                    }

                                                    ArrayList getMagData = database.getMagazineData(mag_id);
                                                    // Gold is checked only when no earlier rule matched.
                                                    // Once mag_gold is "1" the type is at least "1", and
                                                    // it becomes "2" only through the category listing
                                                    // below.
                                                    if (getMagData.size() > 0 && purchaseType.equals("-1") && ((GetMagazineData) getMagData.get(0)).getMag_gold().equals("1")) {
                                                        purchaseType = "1";

                                                        UserDetails userDetails = database.getUserDetails();
                                                        boolean hasSILGold = database.hasSubscription(userDetails.getUuID(), "1");
                                                        boolean hasMagGold = database.isMagazineGold(mag_id);
                                                        if (hasSILGold || hasMagGold) {
                                                            purchaseType = "1";
                                                        } else {
                                                            boolean hasCatGold = database.hasSubscription(userDetails.getUuID(), "2");
                                                            if (hasCatGold) {
                                                                ArrayList getMagGoldList = database.getMagGold(userDetails.getUuID(), "2");
                                                                if (getMagGoldList.size() > 0) {
                                                                    GetMagGold magGold = (GetMagGold) getMagGoldList.get(0);
                                                                    String MGids = magGold.getMids();
                                                                    // mids is split on commas and compared exactly, so
                                                                    // "12,34" matches mag_id "34" but a spaced entry "
                                                                    // 34" does not.
                                                                    String[] Ids = MGids.split(",");
                                                                    for (int j = 0; j < Ids.length; j++) {
                                                                        if (Ids[j].equals(mag_id)) {
                                                                            purchaseType = "2";
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // "-1" is returned without asking the server, and
                                                // onPostExecute shows the buy-to-read snackbar.
                                                if (purchaseType.equals("-1")) {
                                                    return "-1";
                                                } else {

                                                    // A stored percentage that is neither null nor "0"
                                                    // means a download has started before, so it returns
                                                    // "1" without the server check; for example "37"
                                                    // resumes at once.
                                                    if (((Issues) currentIssueList.get(0)).getDownloadPercentage() != null && !((Issues) currentIssueList.get(0)).getDownloadPercentage().equals("0")) {
                                                        return "1";

                                                    } else {
                                                        return checkPurchase(mag_id);
                                                    }
                                                }
                                            }

                                            /*
                                              1 -> start download
                                             -1 / 0 -> not purchased
                                             -2 -> network error
                                             -3 -> not valid
                                             */

                                            @Override
                                            protected void onPostExecute(String result) {
                                                // The dialog is closed before any result is handled,
                                                // so every code, including ones not listed below,
                                                // leaves it hidden.
                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                if (result.equalsIgnoreCase("1")) {
                                                    if (issuesModelList.size() > 0) {
                                                        // Only the first format is used. A null or empty
                                                        // path shows a toast instead of starting a download.
                                                        if (((CurrentIssue) issuesModelList.get(0)).getFormats().get(0).getPath() == null || ((CurrentIssue) issuesModelList.get(0)).getFormats().get(0).getPath().equalsIgnoreCase("")) {
                                                            Toast.makeText(getActivity(), "We are facing some problem to download. Please click read button to continue.", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            // Argument order matters: the eid goes in as
                                                            // contentName and the mid as id, which startDownload
                                                            // turns into the storagePath/mid/mid/eid folder.
                                                            startDownload(((CurrentIssue) issuesModelList.get(0)).getFormats().get(0).getPath(),
                                                                    ((OnMyDevice) devices.get(temp)).getEid(),
                                                                    ((CurrentIssue) issuesModelList.get(0)).getFormats().get(0).getIssthree() + "",
                                                                    ((CurrentIssue) issuesModelList.get(0)).getFormats().get(0).getNumberPages() + "",
                                                                    ((CurrentIssue) issuesModelList.get(0)).getFormats().get(0).getBucketname(),
                                                                    ((CurrentIssue) issuesModelList.get(0)).getEditionName(),
                                                                    contentType,
                                                                    ((CurrentIssue) issuesModelList.get(0)).getFormats().get(0).getFormatType(),
                                                                    ((OnMyDevice) devices.get(temp)).getMid(),
                                                                    ((OnMyDevice) devices.get(temp)).getMn(),
                                                                    ((CurrentIssue) issuesModelList.get(0)).getFormats().get(0).getIsSei() + ""
                                                            );
                                                        }
                                                    }

                                                    // The eid is added at once so a second tap on the
                                                    // row takes the stop branch instead of running
                                                    // another purchase check.
                                                    downloadingIds.add(((OnMyDevice) devices.get(temp)).getEid());
                                                    view.findViewById(R.id.mDownloadImg).setBackgroundResource(R.drawable.downloadstop);
                                                } else if (result.equals("-2")) {
                                                    showSnackbar(context.getResources().getString(R.string.network_toast));
                                                } else if (result.equals("-1") || result.equals("0")) {
                                                    showSnackbar(context.getResources().getString(R.string.buy_to_read_full_page));
                                                } else if (result.equals("-3")) {
                                                    showSnackbar(context.getResources().getString(R.string.not_valid_srz));
                                                }
                                            }

                                            // Runs on the worker thread inside doInBackground. Any
                                            // exception, including a failed request or a missing
                                            // context, and a null response body both become "-2".
                                            // Otherwise the issue key is stored when fp is not
                                            // empty, and the server's result string is returned as
                                            // it is.
                                            String checkPurchase(String mag_id) {
                                                IsIssuePurchased isPurchased;
                                                try {
                                                    UserDetails userDetails = database.getUserDetails();

                                                    ApiServices magApi = ApiClientFactory.createServicesApi();

                                                    // The installed versionCode is read from the package
                                                    // manager through getContext; a detached fragment
                                                    // makes this throw, which the catch turns into "-2".
                                                    int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
                                                    // If no registration id has been stored, "0" is
                                                    // sent.
                                                    String regid = PrefsManager.getInstance(context).getStringWithDefault("reg_id", "0");
                                                    // Sends contentType, user, magazine, edition, device
                                                    // id, platform strings, the computed purchaseType
                                                    // and the registration id in the order the API
                                                    // method expects.
                                                    isPurchased = (IsIssuePurchased) magApi.getIsUserSphPurchased(contentType, userDetails.getUserID(), mag_id, ((Issues) currentIssueList.get(0)).getEditionId() + "", "", "0", androidId, "android", "android", purchaseType, regid).execute().body();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return "-2";
                                                }

                                                if (isPurchased == null) {
                                                    return "-2";
                                                }
                                                // The fp and pw pair is saved against the mid and
                                                // edition id only when fp is not empty.
                                                if (!isPurchased.getFp().equalsIgnoreCase("")) {
                                                    database.saveIssueKey(mag_id, "" + ((Issues) currentIssueList.get(0)).getEditionId(), isPurchased.getFp(), isPurchased.getPw());
                                                }

                                                return isPurchased.getResult();
                                            }
                                        };
                                        checkAndDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        showSnackbar(context.getResources().getString(R.string.network_toast));
                                    }
                                }
                            }
                        }
                    }
                }

            });
        }
    }


    /**
     * Looks up each row view once and applies the shared cover and row layout params. The getters
     * give these views to the adapter and to the download callbacks.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage, completeImage, downloadImage;
        private TextView nameText, issueText, lastReadText, readButton, removeButton, percentageText,waitingText;

        private ProgressBar progressBar;
        private RelativeLayout rowLayout;

        public DeviceViewHolder(View view) {
            super(view);
            rowLayout = (RelativeLayout) view.findViewById(R.id.lay1);
            downloadImage = (ImageView) view.findViewById(R.id.mDownloadImg);
            waitingText = (TextView) view.findViewById(R.id.waiting_to_download);
            completeImage = (ImageView) view.findViewById(R.id.mDownComplete);
            progressBar = (ProgressBar) view.findViewById(R.id.mDownloadProgress);
            coverImage = (ImageView) view.findViewById(R.id.mImg);
            nameText = (TextView) view.findViewById(R.id.mTxtMagName);
            issueText = (TextView) view.findViewById(R.id.mTxtIssueName);
            lastReadText = (TextView) view.findViewById(R.id.mTxtlastRead);
            readButton = (TextView) view.findViewById(R.id.mBtnRead);
            removeButton = (TextView) view.findViewById(R.id.mBtnRemove);
            percentageText = (TextView) view.findViewById(R.id.mPercentage);

            // The same LayoutParams objects go to every holder, so changing one at runtime would
            // resize that view in all rows.
            coverImage.setLayoutParams(coverLayoutParams);
            rowLayout.setLayoutParams(rowLayoutParams);

            if (screenType.equals("2") || screenType.equals("3")) {
            } else {

            }
        }

        public ImageView getCompleteImage() {
            return completeImage;
        }

        public ImageView getDownloadImage() {
            return downloadImage;
        }

        public TextView getPercentageText() {
            return percentageText;
        }

        public ImageView getCoverImage() {
            return coverImage;
        }

        public TextView getIssueText() {
            return issueText;
        }

        public TextView getLastReadText() {
            return lastReadText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public RelativeLayout getRowLayout() {
            return rowLayout;
        }

        public TextView getReadButton() {
            return readButton;
        }

        public TextView getRemoveButton() {
            return removeButton;
        }

        public TextView getWaitingText() {
            return waitingText;
        }
    }
}
