/*
 * Drives the sign-in dialog of LoginNewActivity against the Backend. An unknown e-mail leads to
 * registration and a known one to the password step. A wrong password or code raises an error
 * dialog, and a right one finishes the activity with RESULT_LOGGED_IN. open launches an activity,
 * records it in current and returns the view of its "login_dialog" fragment, and passwordStep
 * builds on open. Each step is awaited because the dialog changes only after backend replies.
 * register creates accounts through the API directly, so a test can start at the password step.
 */
package com.evrorex.mynewstand.loginnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrorex.mynewstand.loginnew.model.UserNew;
import com.evrorex.yctbooks.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiClientFactory;
import backend.Backend;
import storage.DatabaseHelper;

/** The e-mail sign-in screen against the backend replacement: password and one-time code. */
@RunWith(RobolectricTestRunner.class)
public class LoginNewActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void registersThenSignsInAndRefusesAWrongPassword() throws Exception {
        // nanoTime keeps the address unused, so continuing leads to registration rather than the
        // password step.
        String email = "reader" + System.nanoTime() + "@mail.example";

        View dialog = open();
        enter(dialog, R.id.edt_login_email1, email);
        dialog.findViewById(R.id.btn_login_continue).performClick();
        // Both the register layout and the country spinner must show before the form is filled.
        await(() -> dialog.findViewById(R.id.layout_register).getVisibility() == View.VISIBLE
                && dialog.findViewById(R.id.spinner_register_country).getVisibility() == View.VISIBLE);
        enter(dialog, R.id.edt_register_name, "Reader");
        enter(dialog, R.id.edt_register_password, "secret1");
        dialog.findViewById(R.id.btn_register_account).performClick();
        // Kept aside because passwordStep later replaces current with a new activity.
        LoginNewActivity registered = current;
        await(registered::isFinishing);
        assertEquals(LoginNewActivity.RESULT_LOGGED_IN, shadowOf(registered).getResultCode());

        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper database = new DatabaseHelper(context);
        database.open();
        assertEquals(email, database.getUserDetails().getUsrEmail());
        // A registration leaves the account's e-mail in the local user and a token under MGZ_TKN
        // in the usersync preferences.
        assertTrue(!context.getSharedPreferences("usersync", 0).getString("MGZ_TKN", "").isEmpty());

        View again = passwordStep(email);
        enter(again, R.id.edt_password_login_password, "wrong1");
        again.findViewById(R.id.btn_login_with_password).performClick();
        assertEquals("Incorrect password", errorMessage());
        // A wrong password must leave the activity open.
        assertTrue(!current.isFinishing());
    }

    @Test
    public void onlyTheMailedOneTimeCodeSignsIn() throws Exception {
        String email = "reader" + System.nanoTime() + "@mail.example";
        // Registered through the API, so the dialog finds a known address and goes to the password
        // step.
        register(email);

        View dialog = passwordStep(email);
        dialog.findViewById(R.id.txt_login_with_otp).performClick();
        await(() -> dialog.findViewById(R.id.Layout_verify).getVisibility() == View.VISIBLE);
        enter(dialog, R.id.edt_otp, "wrong");
        dialog.findViewById(R.id.verify_Nextbtn).performClick();
        assertEquals("Invalid code", errorMessage());

        // The right code is read from the system property backend.mail.<email>, where the test
        // expects the Backend to leave the code it mailed.
        enter(dialog, R.id.edt_otp, System.getProperty("backend.mail." + email));
        dialog.findViewById(R.id.verify_Nextbtn).performClick();
        await(current::isFinishing);
        assertEquals(LoginNewActivity.RESULT_LOGGED_IN, shadowOf(current).getResultCode());
    }

    /** A new account for the address, registered with the backend replacement as the sign-in screen registers one. */
    public static UserNew register(String email) throws Exception {
        return ApiClientFactory.createServicesApi().createAccount("1.0", "GB", "android", email, "Reader", "secret1", "", "4",
                "device", "", "", "", "0", "test", "mynewsstand", "com.evrorex.yctbooks", "14").execute().body();
    }

    /**
     * Set by open to the most recently launched activity; tests read it after open or
     * passwordStep.
     */
    private LoginNewActivity current;

    private View open() {
        ActivityController<LoginNewActivity> controller = Robolectric.buildActivity(LoginNewActivity.class).setup();
        current = controller.get();
        // Idling lets the dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((LoginDialogFragment) current.getSupportFragmentManager().findFragmentByTag("login_dialog")).getView();
    }

    /** The sign-in screen at its password step for a registered address. */
    private View passwordStep(String email) throws InterruptedException {
        View dialog = open();
        enter(dialog, R.id.edt_login_email1, email);
        dialog.findViewById(R.id.btn_login_continue).performClick();
        await(() -> dialog.findViewById(R.id.layout_password).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** The message of the error dialog, once it shows. */
    private static String errorMessage() throws InterruptedException {
        // The latest dialog may not be the error dialog yet, so the wait also requires its message
        // view.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_error_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_error_message)).getText().toString();
    }

    /**
     * EditText fields are TextViews, so one cast covers every input.
     */
    private static void enter(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
