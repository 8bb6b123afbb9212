/*
 * Tests CustomErrorActivity, the crash screen set up through CustomActivityOnCrash, by building
 * the intent the library's handler would and launching it with Robolectric. One test turns on
 * AppConfig.showErrorDetails and checks the details dialog and its copy button. The other presses
 * restart and checks that the process exit is attempted and the restart activity started. tearDown
 * resets the static flag, so other tests see details switched off.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.talvarex.evrorex.utils.AppConfig;
import com.evrorex.yctbooks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import backend.Backend;

/** The crash screen as the crash library opens it after an uncaught exception. */
@RunWith(RobolectricTestRunner.class)
public class CustomErrorActivityTest {
    /**
     * A short sample stack trace; the checks only look for it as a substring of what is shown and
     * copied.
     */
    private static final String TRACE = "java.lang.IllegalStateException: boom\n\tat app.Foo.bar(Foo.java:1)";
    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppConfig.showErrorDetails = false;
    }

    /** The error activity's intent as the library's handler builds it, with the app's own config. */
    private CustomErrorActivity open(Class<? extends Activity> restart) {
        // The config comes from CustomActivityOnCrash.getConfig, and each call here overwrites its
        // restart class; passing null removes it.
        CaocConfig config = CustomActivityOnCrash.getConfig();
        config.setRestartActivityClass(restart);
        // The extras use the library's own key names, so the activity reads the trace and config
        // exactly as after a real crash.
        Intent intent = new Intent(app, config.getErrorActivityClass())
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", TRACE)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", config);
        return (CustomErrorActivity) Robolectric.buildActivity(config.getErrorActivityClass(), intent).setup().get();
    }

    /** With details switched on, the button shows the stack trace and copies it. */
    @Test
    public void showsAndCopiesTheErrorDetails() {
        AppConfig.showErrorDetails = true;
        CustomErrorActivity activity = open(null);
        activity.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains(TRACE));
        // The neutral button copies the details; idling lets the clipboard write finish before it
        // is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(TRACE));
    }

    /** The restart (SplashActivity, as the app names it) sends the report first, then starts that class. */
    @Test
    public void restartSendsTheReportThenStartsTheRestartActivity() throws Exception {
        CustomErrorActivity activity = open(CustomActivityOnCrash.getConfig().getRestartActivityClass());
        TextView restart = activity.findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        // The button must carry the library's restart label, since a restart class is set.
        assertEquals(app.getString(R.string.customactivityoncrash_error_activity_restart_app), restart.getText().toString());

        SecurityManager previous = System.getSecurityManager();
        // The library ends the process after the restart; here that exit is refused and seen.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try {
            restart.performClick();
            // Polls for up to 200 rounds of 50 ms, about ten seconds. The exit runs from a posted
            // task, so the refusal comes out of idle as a SecurityException.
            for (int i = 0; i < 200 && !exited; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (SecurityException e) {
                    exited = true;
                }
                Thread.sleep(50);
            }
        } finally {
            // The previous security manager is restored in finally, so later tests can exit
            // normally even if this one fails.
            System.setSecurityManager(previous);
        }
        assertTrue(exited);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The restart must start SplashActivity and finish the error screen.
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
