/*
 * Shows a frameless, translucent dialog with two buttons, and either button asks the hosting
 * activity to start a login and then dismisses the dialog. The activity is captured as a
 * LoginListener on attach and released on detach, so a click while detached only dismisses.
 * onStart sizes the window from the screen width, the orientation and a screen_type resource, and
 * show adds the fragment without the usual saved-state check.
 */
package app.issues;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.yctbooks.R;

public class AutoLoginDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity used as the login callback; it is null outside attach/detach, which is why
     * each click checks it first.
     */
    private LoginListener listener;

    public static AutoLoginDialogFragment newInstance() {
        return new AutoLoginDialogFragment();
    }


    public interface LoginListener {
        public void onLoginRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The host activity must implement LoginListener, or this cast throws
            // ClassCastException.
            this.listener = (LoginListener) getActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons make the same login request; the break keeps the register case from falling
        // into the login case and requesting twice.
        switch (view.getId()) {
            case R.id.btnRegister: {
                if (listener != null)
                    listener.onLoginRequested();
                getDialog().dismiss();
            }
            break;
            case R.id.btnLogin: {
                if (listener != null)
                    listener.onLoginRequested();
                getDialog().dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_login, container, false);

        Button btnRegister = (Button) view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;

    }

    @Override
    public void onStart() {
        super.onStart();

        Point size = CommonUtils.getScreenSize(getActivity());

        int width;
        int orientation = getResources().getConfiguration().orientation;
        String screenTye = getResources().getString(R.string.screen_type);

        // The multiplication runs before the integer division. For example, a portrait screen 1080
        // px wide whose screen_type is neither "2" nor "3" gets 1080 * 97 / 100 = 1047 px.
        // Landscape always gets 60%.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            width = size.x * 60 / 100;

        } else {

            if (screenTye.equals("2"))
                width = size.x * 85 / 100;
            else if (screenTye.equals("3"))
                width = size.x * 60 / 100;
            else
                width = size.x * 97 / 100;

        }

        getDialog().getWindow().setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.75f;
        // Plain assignment replaces every other window flag, leaving only dim-behind.
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // The tag argument is ignored and one fixed tag is always used. commitAllowingStateLoss
        // lets the commit run even after the activity has saved its state, but the addition can
        // then be lost on restore.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, "AutologinFragment");
        ft.commitAllowingStateLoss();
    }
}
