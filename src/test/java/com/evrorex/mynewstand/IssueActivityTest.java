package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.task.BackgroundSyncTaskTest;
import com.evrorex.yctbooks.R;
import com.facebook.FacebookSdk;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.api.ApiClientFactory;
import backend.Backend;
import operatorbilling.OperatorBilling;
import storage.DatabaseHelper;

/** The magazine page, as the home screen opens it, on the backend replacement's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class IssueActivityTest {

    /** Every text shown under the view. */
    public static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the magazine page and runs it until its issue list is laid out. */
    public static RecyclerView openPage(IssueActivity page) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = page.findViewById(R.id.issue_list_view);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1) {
                list.measure(1080, 20000);
                list.layout(0, 0, 1080, 20000);
                return list;
            }
        }
        throw new AssertionError("no issue list");
    }

    static IssueActivity page() {
        return page("1001");
    }

    public static IssueActivity page(String magazineId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueActivity.class)
                .putExtra("magazine_id", magazineId).putExtra("libraryId", "");
        return Robolectric.buildActivity(IssueActivity.class, intent).setup().get();
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            texts(list.getChildAt(i), shown);
            if (shown.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A signed-in user (not a new one) in the local database. */
    private static DatabaseHelper signedIn() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues user = new ContentValues();
        user.put("user_id", "9");
        user.put("uuid", "u-9");
        db.updateUserDetails(user);
        // PrefsManager keeps one instance for the JVM: an earlier test's guest login leaves "isNewUser" set.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("isNewUser", "0");
        return db;
    }

    /** Records the signed-in user's purchase of an issue of magazine 1001, as the purchase sync records one. */
    static void bought(DatabaseHelper db, String issueId) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        db.insertPurchase("1001", issueId, "1", now, "", "", "1", now, "u-9", "1", "");
    }

    @Test
    public void listsTheBackendsIssuesOfTheMagazine() throws Exception {
        Backend.start();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        // The home screen has cached the magazine's metadata before its page opens.
        HashMap<String, String> mid = new HashMap<>();
        mid.put("mid", "1001");
        db.saveMagazineMeta("1001", ApiClientFactory.createMagServicesApi2().getMagMetaData(mid).execute().body());
        List<String> shown = new ArrayList<>();
        texts(openPage(page()), shown);
        List<Issues> issues = db.getIssues("1001", "0", "");
        assertEquals(6, issues.size());
        assertEquals("100101", issues.get(0).getEditionId());
        assertTrue(shown.toString(), shown.contains(issues.get(1).getEditionName()));
    }

    /**
     * The list's end asks for no issue past the magazine's first one: each issue shows once, and no
     * empty page is taken for a lost connection.
     */
    @Test
    public void theEndOfTheListAddsNoIssueTwice() throws Exception {
        Backend.start();
        ThreadPoolExecutor tasks = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        ShadowPausedAsyncTask.overrideExecutor(tasks); // the page's tasks, to tell when all have answered
        IssueActivity page = page();
        RecyclerView list = openPage(page); // its layout shows the end of the list
        await(() -> tasks.getCompletedTaskCount() == tasks.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(7, list.getAdapter().getItemCount()); // the banner and the magazine's six issues
        List<String> shown = new ArrayList<>();
        texts(page.getWindow().getDecorView(), shown);
        assertFalse(shown.toString(), shown.contains(page.getString(R.string.no_internet)));
    }

    /** First visit of a signed-in user: an issue not bought offers the checkout, a bought one opens the reader. */
    @Test
    public void unboughtIssueOffersBuyingAndABoughtOneOpensTheReader() throws Exception {
        Backend.start();
        DatabaseHelper db = signedIn();
        bought(db, "100103");
        IssueActivity page = page();
        RecyclerView list = openPage(page);
        List<Issues> issues = db.getIssues("1001", "0", "");

        row(list, issues.get(1).getEditionName()).findViewById(R.id.mobile_back_issue_preview_price_view).performClick();
        Intent checkout = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("100102", checkout.getStringExtra("issueId"));

        row(list, issues.get(2).getEditionName()).findViewById(R.id.tab_back_issue_read_textView).performClick();
        Intent reader = shadowOf(page).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("100103", reader.getStringExtra("editionId"));
    }

    /** A bought top issue shows Read and not its price, which sits with the buying buttons that it hides. */
    @Test
    public void aBoughtTopIssueShowsReadAndNotItsPrice() throws Exception {
        Backend.start();
        DatabaseHelper db = signedIn();
        bought(db, "100101");
        RecyclerView list = openPage(page());
        assertTrue(list.findViewById(R.id.top_issue_read_Layout_read).isShown());
        assertFalse(list.findViewById(R.id.top_issue_price).isShown());
    }

    /** A subscription recorded on the server reaches the device with its window, which covers the latest issue and runs now. */
    @Test
    public void aSyncedSubscriptionShowsItsCoveredIssueAsEntitled() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        UserDetails user = CommonUtils.guestLogin(context, "device-" + System.nanoTime(), "US");
        ApiClientFactory.createServicesApi().insertPurchaseNew_new(user.getUserID(), "1006", "6", "2.99", "", "",
                "", "receipt-" + System.nanoTime(), "US", "USD", "2.99", "", "", "", "", "").execute();
        PrefsManager.getInstance(context).putString("mids", "1006");
        BackgroundSyncTaskTest.sync(context, user, PrefsManager.getInstance(context).getUserToken(context));
        DatabaseHelper db = new DatabaseHelper(context);
        assertTrue(db.hasMagazineSubscription(db.getUserDetails().getUuID(), "1006"));
        RecyclerView list = openPage(page("1006"));
        assertTrue(list.findViewById(R.id.top_issue_read_Layout_read).isShown());
        assertFalse(list.findViewById(R.id.top_issue_price).isShown());
    }

    /** The second visit reads the metadata the first one stored and lists the issues again. */
    @Test
    public void opensTheSameMagazineASecondTime() throws Exception {
        Backend.start();
        openPage(page());
        List<String> shown = new ArrayList<>();
        texts(openPage(page()), shown);
        assertTrue(shown.toString(), shown.contains(new DatabaseHelper(RuntimeEnvironment.getApplication()).getIssues("1001", "0", "").get(1).getEditionName()));
    }

    /** A reader whose parental limit is below 8 still opens a magazine rated within it. */
    @Test
    public void aParentalLimitLetsThroughAMagazineRatedWithinIt() throws Exception {
        Backend.start();
        ContentValues user = new ContentValues();
        user.put("age_rating", "2");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).updateUserDetails(user);
        List<String> shown = new ArrayList<>();
        texts(openPage(page()), shown); // the backend rates magazine 1001 at level 1
        assertTrue(shown.toString(), shown.contains(new DatabaseHelper(RuntimeEnvironment.getApplication()).getIssues("1001", "0", "").get(1).getEditionName()));
    }

    /** A signed-in reader's tap on the magazine's favourite icon keeps it among the favourites. */
    @Test
    public void theFavouriteIconAddsTheMagazineToTheFavourites() throws Exception {
        Backend.start();
        DatabaseHelper db = signedIn();
        IssueActivity page = page();
        openPage(page).findViewById(R.id.top_issue_favourite_imageView).performClick();
        await(() -> db.isFavourite("1001"));
    }

    /** An Indian reader's issue, shown in rupees, goes to the checkout at its dollar price. */
    @Test
    public void theCheckoutGetsTheIssuesPriceInDollars() throws Exception {
        Backend.start();
        DatabaseHelper db = signedIn();
        ContentValues user = new ContentValues();
        user.put("country_code", "IN");
        db.updateUserDetails(user);
        // The home screen's daily refresh has stored the backend's rates.
        db.insertForexRates(ApiClientFactory.createDevClApi().getForexRates().execute().body(), System.currentTimeMillis());
        IssueActivity page = page();
        RecyclerView list = openPage(page);
        row(list, db.getIssues("1001", "0", "").get(1).getEditionName())
                .findViewById(R.id.mobile_back_issue_preview_price_view).performClick();
        assertEquals("USD 2.99", shadowOf(page).getNextStartedActivity().getStringExtra("editionPrice"));
    }

    /** The Gold banner of a Gold magazine opens the Gold offer with its monthly price. */
    @Test
    public void theGoldOfferShowsItsMonthlyPrice() throws Exception {
        Backend.start();
        IssueActivity page = page();
        openPage(page);
        page.findViewById(R.id.issue_gold_banner_main_layout).performClick();
        String gold = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_gold)).getText().toString();
        assertTrue(gold, gold.contains("$9.99 "));
    }

    /** With the family offer on, the Gold banner opens the Gold plans with the family price. */
    @Test
    public void theFamilyOfferOpensTheGoldPlans() throws Exception {
        Backend.start();
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("isFamilyOfferAvailable", "1");
        try {
            IssueActivity page = page();
            openPage(page);
            page.findViewById(R.id.issue_gold_banner_main_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TextView family = page.getSupportFragmentManager().findFragmentByTag("gold_vodafone_subscription")
                    .getView().findViewById(R.id.anuual_familyoffer);
            assertTrue(family.getText().toString(), family.getText().toString().endsWith(page.getString(R.string.per_monthly)));
        } finally {
            prefs.putString("isFamilyOfferAvailable", "0"); // PrefsManager keeps one instance for the JVM
        }
    }

    /** SUBSCRIBE NOW lists the plans the backend prices for the page's magazine. */
    @Test
    public void subscribeNowListsTheMagazinesPlans() throws Exception {
        Backend.start();
        IssueActivity page = page();
        openPage(page).findViewById(R.id.top_issue_preview_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView plans = page.getSupportFragmentManager().findFragmentByTag("subscription_prices")
                .getView().findViewById(R.id.subscribe_price_list);
        await(() -> plans.getAdapter() != null);
        assertEquals(2, plans.getAdapter().getItemCount());
    }

    /** Gold for a month paid on the phone bill (the test's own payment) becomes the reader's Gold. */
    @Test
    public void goldPaidOnThePhoneBillBecomesTheReadersGold() throws Exception {
        Backend.start();
        String uuid = CommonUtils.guestLogin(RuntimeEnvironment.getApplication(), "device-" + System.nanoTime(), "US").getUuID();
        RuntimeEnvironment.getApplication().getSharedPreferences("referral", 0).edit()
                .putString("referrer", "splogin vodafone").commit(); // the operator's readers pay on the phone bill
        OperatorBilling.recordPayment(ProductIds.GOLD_MONTHLY);
        IssueActivity page = page();
        openPage(page);
        page.findViewById(R.id.issue_gold_banner_main_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.getSupportFragmentManager().findFragmentByTag("gold_vodafone_subscription").getView()
                .findViewById(R.id.gold_one_month_vodafone_button).performClick();
        Intent bill = shadowOf(page).getNextStartedActivityForResult().intent;
        int paid = shadowOf(Robolectric.buildActivity(FortumoPaymentActivity.class, bill).create().get()).getResultCode();
        shadowOf(page).receiveResult(bill, paid, null);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        await(() -> db.hasSubscription(uuid, "1"));
    }

    /** After a paid web checkout of an issue the page shows it bought and closes "Verifying". */
    @Test
    public void aPaidCheckoutShowsTheIssueBought() throws Exception {
        Backend.start();
        DatabaseHelper db = signedIn();
        FacebookSdk.setApplicationId("0"); // the checkout screen starts the Facebook SDK
        FacebookSdk.setClientToken("0");
        IssueActivity page = page();
        RecyclerView list = openPage(page);
        String name = db.getIssues("1001", "0", "").get(1).getEditionName();
        row(list, name).findViewById(R.id.mobile_back_issue_preview_price_view).performClick();
        Intent checkout = shadowOf(page).getNextStartedActivityForResult().intent;
        // The test's own payment.
        bought(db, "100102");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, checkout).setup().get();
        WebView view = web.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://payment.publisher.example/android/success", null);
        shadowOf(page).receiveResult(checkout, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        await(() -> {
            list.measure(1080, 20000);
            list.layout(0, 0, 1080, 20000);
            return row(list, name).findViewById(R.id.tab_back_issue_read_textView) != null;
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
