package com.evrorex.mynewstand.loginnew;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The sign-in screen that the app's "log in" and "register" buttons open for a result. It hosts
 * LoginDialogFragment's e-mail flow (e-mail check, then password sign-in or registration) and
 * answers result 111 once a user is signed in; closing the dialog without signing in finishes
 * with RESULT_CANCELED.
 */
public class LoginNewActivity extends AppCompatActivity implements LoginDialogFragment.LoginStateListener {

    /** The result callers wait for after a sign-in or a registration. */
    public static final int RESULT_LOGGED_IN = 111;

    private static final String DIALOG_TAG = "login_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        // The dialog's close buttons only dismiss it, so the screen ends with the dialog.
        manager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
                if (fragment instanceof LoginDialogFragment && !isFinishing() && !isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        if (savedInstanceState == null) {
            new LoginDialogFragment().show(manager, DIALOG_TAG);
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        setResult(RESULT_LOGGED_IN);
        finish();
    }
}
