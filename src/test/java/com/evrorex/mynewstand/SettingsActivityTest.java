/*
 * Robolectric tests of the settings screen's tabs and of the home screen's settings fragment,
 * against a backend started once for the class. Before each test the stored user is set to store
 * 1, country IN, age rating 8. A test selects a tab by index, idles the main looper so the tab's
 * fragment exists, and then waits on results that arrive asynchronously. The helpers find a hosted
 * fragment by class, count database rows with plain SQL, and register a new account and store it
 * as the signed-in user.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.loginnew.LoginNewActivityTest;
import com.evrorex.mynewstand.loginnew.model.UserNew;
import com.evrorex.yctbooks.R;
import com.google.android.material.tabs.TabLayout;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.api.ApiClientFactory;
import app.issues.CountryPickerFragment;
import app.issues.InterestGridFragment;
import app.issues.SettingsFragment;
import backend.Backend;
import download.DownloadPathUtils;
import fragments.CouponFragment;
import fragments.MemoryFragment;
import storage.DatabaseHelper;

/**
 * The settings screen's country, interest, coupon and family sharing tabs, and the home screen's
 * settings tab's licences page and its refusal of a page with an invalid certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Opened afresh before each test; the tests read the user row and the tables the screens
     * write.
     */
    private DatabaseHelper db;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void signedInShopper() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues user = new ContentValues();
        user.put("store_id", "1");
        user.put("country_code", "IN");
        user.put("age_rating", "8");
        // Every test starts as a user of store 1 in India with age rating 8, so a change of store
        // is visible.
        db.updateUserDetails(user);
    }

    @Test
    public void changingTheCountryRefreshesTheStore() throws Exception {
        // Saved before the activity starts, so the screen reads it as it is created.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("mag_temp_selected", "1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(5).select();
        // Idles the main looper so the selected tab's fragment is attached before find looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        View picker = find(settings, CountryPickerFragment.class).getView();
        ListView list = picker.findViewById(R.id.country_list);
        // The country list fills asynchronously; without this wait the scan below sees no rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        int uk = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Builds each row's view to read its country name; if the name appears more than once,
            // the last match wins.
            if ("United Kingdom".contentEquals(((TextView) row.findViewById(R.id.countryName)).getText())) uk = i;
        }
        // Position and id are both passed as the row index.
        list.performItemClick(list.getAdapter().getView(uk, null, list), uk, uk);
        picker.findViewById(R.id.btnLocSubmit).performClick();
        // Switching from India to the United Kingdom moves the user from store 1 to store 2, and
        // the wait lasts until store 2's magazines for category 1 are saved.
        await(() -> count("category_magazines WHERE store_id = '2' AND cid = '1'") > 0);

        assertEquals("2", db.getUserDetails().getStoreID());
        assertEquals("GB", db.getUserDetails().getCountry_Code());
        assertTrue(count("banners WHERE store_id = '2'") > 0);
        // Banners are replaced, not added: store 1 has none left once store 2's arrive.
        assertEquals(0, count("banners WHERE store_id = '1'"));
        await(settings::isFinishing);
        // Result code 121 tells the caller the store changed.
        assertEquals(121, shadowOf(settings).getResultCode());
    }

    @Test
    public void fewerThanFourInterestsAreNotSaved() throws Exception {
        PrefsManager prefs = PrefsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("mag_orderid", "1,2,3,4");
        // Both keys start with the same four interest ids.
        prefs.putString("mag_temp_selected", "1,2,3,4");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        InterestGridFragment interests = find(settings, InterestGridFragment.class);
        RecyclerView grid = interests.getView().findViewById(R.id.my_recycler_view);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 4);
        grid.measure(0, 0);
        // Measuring and laying out the grid creates its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        grid.layout(0, 0, 1080, 1920);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first selected interest drops one id, so "1,2,3,4" becomes three ids.
        assertEquals(3, prefs.getString("mag_orderid").split(",").length);
        interests.getView().findViewById(R.id.continueBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onBackPressed();

        // Three interests are fewer than the four required, so neither key is saved over and both
        // keep "1,2,3,4".
        assertEquals("1,2,3,4", prefs.getString("mag_orderid"));
        assertEquals("1,2,3,4", prefs.getString("mag_temp_selected"));
        // Back press gives result 118 even though nothing was saved.
        assertEquals(118, shadowOf(settings).getResultCode());
    }

    @Test
    public void licencesPageShowsTheLibrariesLicences() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Taps the bottom navigation's settings item, which puts the SettingsFragment in the main
        // layout.
        home.findViewById(R.id.navigation_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View settings = ((SettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout)).getView();
        settings.findViewById(R.id.mBtnAbout).performClick();
        settings.findViewById(R.id.txt_licences).performClick();
        String page = shadowOf((WebView) settings.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream asset = home.getAssets().open(page.replace("file:///android_asset/", ""))) {
            String text = new String(asset.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("Retrofit") && text.contains("Apache License, Version 2.0"));
        }
    }

    @Test
    public void aPageWithAnInvalidCertificateIsNotOpened() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((SettingsFragment) home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout))
                .getView().findViewById(R.id.webview);
        // Records, in order, which handler methods the client calls.
        StringBuilder answers = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        // The SSL error argument is null, so the test passes only if the client shows its dialog
        // without reading the error.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With the positive button hidden, the dialog offers no way to proceed.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one cancel and no proceed reached the handler.
        assertEquals("cancel ", answers.toString());
    }

    @Test
    public void aCouponTheStoreIssuedIsAcceptedAndAnUnknownOneRefused() throws Exception {
        // Coupons are redeemed for a registered account, not for the default user row.
        signedInAccount();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        View coupon = find(settings, CouponFragment.class).getView();
        TextView message = coupon.findViewById(R.id.txt_coupon_message);
        ((TextView) coupon.findViewById(R.id.edt_coupon_code)).setText("NOSUCHCODE");
        coupon.findViewById(R.id.btn_redeem_coupon).performClick();
        // The unknown code is refused with this message before the known code is tried.
        await(() -> "Invalid coupon code".contentEquals(message.getText()));
        ((TextView) coupon.findViewById(R.id.edt_coupon_code)).setText("WELCOME10");
        coupon.findViewById(R.id.btn_redeem_coupon).performClick();
        // WELCOME10 is a code the backend issued, so its discount message appears.
        await(() -> "Coupon applied: 10% off your next Gold plan".contentEquals(message.getText()));
    }

    @Test
    public void aPaidFamilyPlanStoresAndListsTheMembersAdded() throws Exception {
        String userId = signedInAccount();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        MemoryFragment memory = find(settings, MemoryFragment.class);
        View family = memory.getView();
        await(() -> family.findViewById(R.id.btn_family_gold).getVisibility() == View.VISIBLE);
        // Before any family plan is paid, the invite section stays hidden.
        assertEquals(View.GONE, family.findViewById(R.id.layout_family_invite).getVisibility());

        family.findViewById(R.id.btn_family_gold).performClick();
        Intent payment = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The family plan's payment, recorded by the test's own call (nothing can pay here).
        ApiClientFactory.createServicesApi().upgradeAccount(userId, "gold_family", "receipt-" + userId, "119.99", "GBP",
                "119.99", "GB").execute();
        // Result code 65 hands the payment's outcome back to the family tab.
        shadowOf(settings).receiveResult(payment, 65, null);
        await(() -> family.findViewById(R.id.layout_family_invite).getVisibility() == View.VISIBLE);
        ((TextView) family.findViewById(R.id.edt_family_email)).setText("kid@mail.example");
        family.findViewById(R.id.btn_family_add).performClick();
        LinearLayout members = family.findViewById(R.id.layout_family_members);
        // Adding the email lists one member, shown as invited.
        await(() -> members.getChildCount() == 1);
        memory.refresh();
        // After refresh the list is loaded again from the backend and still holds one row, not a
        // duplicate.
        await(() -> members.getChildCount() == 1);
        assertEquals("kid@mail.example · Invited",
                ((TextView) members.getChildAt(0).findViewById(R.id.txt_family_member)).getText().toString());
    }

    /** A new account, signed in on this device: its id. */
    private String signedInAccount() throws Exception {
        String email = "reader" + System.nanoTime() + "@mail.example";
        // Registers the account on the backend through the login tests' helper.
        UserNew user = LoginNewActivityTest.register(email);
        ContentValues row = new ContentValues();
        row.put("user_id", DownloadPathUtils.decode(user.getUserId(), ""));
        // Both ids go through DownloadPathUtils.decode before they are stored in the user row.
        row.put("uuid", DownloadPathUtils.decode(user.getUuid(), ""));
        row.put("usr_email", email);
        db.updateUserDetails(row);
        // Returns the decoded user_id that was stored, not the raw value from the registration.
        return row.getAsString("user_id");
    }

    private int count(String fromWhere) {
        // The caller's text follows FROM: "banners WHERE store_id = '2'" becomes "SELECT COUNT(*)
        // FROM banners WHERE store_id = '2'". COUNT(*) always returns one row, so moveToFirst
        // always finds it.
        try (Cursor c = db.getDatabase().rawQuery("SELECT COUNT(*) FROM " + fromWhere, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static <T extends Fragment> T find(SettingsActivity settings, Class<T> type) {
        // Returns the first hosted fragment of the type and fails the test with an AssertionError
        // if none is found.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
