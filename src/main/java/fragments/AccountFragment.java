/*
 * Shows the signed-in account or the guest state, read from the local user row, and offers sign-in
 * or sign-out. Every path ends with refreshData and then refreshAccountView. The first reloads
 * userDetails from DatabaseHelper and the second redraws the views from it, so the order matters.
 * After login the activity-result callback runs this pair, and after logout the task's
 * onPostExecute runs it.
 */
package fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import app.tasks.LogoutTask;
import storage.DatabaseHelper;

/**
 * The settings screen's account tab: who is signed in (or that the reader is a guest), with a
 * sign-in button for a guest and a sign-out button for a signed-in user.
 */
public class AccountFragment extends Fragment {

    /**
     * Marks the login activity's result in onActivityResult. Any result code, including a cancel,
     * triggers a reload.
     */
    private static final int LOGIN_REQUEST = 110;

    private DatabaseHelper database;
    private UserDetails userDetails;
    private TextView statusText;
    private TextView emailText;
    private Button loginButton;
    private Button logoutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        statusText = view.findViewById(R.id.txt_account_status);
        emailText = view.findViewById(R.id.txt_account_email);
        loginButton = view.findViewById(R.id.btn_account_login);
        logoutButton = view.findViewById(R.id.btn_account_logout);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), LoginNewActivity.class), LOGIN_REQUEST);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the logout on the thread pool. onPostExecute runs on the main thread, where
                // reading the row again and redrawing shows whatever user row remains afterwards.
                new LogoutTask(getActivity()) {
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        refreshData();
                        refreshAccountView();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Loads the user before the first draw, so the tab opens in the right state.
        refreshData();
        refreshAccountView();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST) {
            refreshData();
            refreshAccountView();
        }
    }

    /** Reads the user row again. */
    public void refreshData() {
        // Returns early when detached and leaves userDetails as it was. The helper is created once
        // and reopened only if its database is closed.
        if (getActivity() == null) {
            return;
        }
        if (database == null) {
            database = new DatabaseHelper(getActivity());
        }
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        userDetails = database.getUserDetails();
    }

    /** Shows the user read by refreshData: a registered user has an e-mail address. */
    public void refreshAccountView() {
        // Does nothing before the views exist or before a row has been read.
        if (statusText == null || userDetails == null) {
            return;
        }
        String email = userDetails.getUsrEmail();
        // A null or empty e-mail counts as a guest. For example, an e-mail of "" shows
        // welcome_guest, the guest label and only the sign-in button.
        boolean signedIn = email != null && !email.isEmpty();
        statusText.setText(signedIn ? R.string.logged_in_as : R.string.welcome_guest);
        emailText.setText(signedIn ? email : getString(R.string.guest));
        loginButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        logoutButton.setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }
}
