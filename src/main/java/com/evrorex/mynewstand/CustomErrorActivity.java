/*
 * Crash screen for the CustomActivityOnCrash library, reading the library's config and crash
 * details from the intent that launched it. When the config names a restart activity, the button
 * first sends the stack trace to a report service in the background and restarts the app after
 * that completes; otherwise the button closes the app. A details button, visible only when both
 * the app setting and the config allow it, opens a dialog with the full error text, which can be
 * copied to the clipboard.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.api.ApiClientFactory;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.talvarex.evrorex.utils.AppConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.views.EvrorexTextViewHindMedium;
import com.evrorex.yctbooks.R;

import java.io.IOException;

public class CustomErrorActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Colours the status bar from a colour resource; the flag lets the window draw the system bar
     * background itself.
     */
    private void applyStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(color));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        applyStatusBarColor(R.color.customactivityoncrash_primary_dark);
        toolbar = (Toolbar) findViewById(R.id.issue_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Adds a log line and a custom key to Crashlytics for any later report.
        FirebaseCrashlytics.getInstance().log("E/Readhub CustomErrorActivity: CustomErrorActivity test");
        FirebaseCrashlytics.getInstance()
                .setCustomKey("Readhub string CustomErrorActivity ", "CustomErrorActivity string");


        //Entire app restart
        EvrorexTextViewHindMedium restartButton = (EvrorexTextViewHindMedium) findViewById(R.id.customactivityoncrash_error_activity_restart_button);
        // The config comes from the launching intent, so restart and close both use the settings
        // the crash handler passed along.
        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        final Class<? extends Activity> restartActivityClass = config.getRestartActivityClass();

        // A restart class decides the button's label and action; without one the button keeps its
        // layout text and closes the app.
        if (restartActivityClass != null) {
            restartButton.setText(R.string.customactivityoncrash_error_activity_restart_app);
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(CustomErrorActivity.this, restartActivityClass);

                    // Read on the main thread at click time, so the background task only needs the
                    // string.
                    final String stackTrace = CustomActivityOnCrash.getStackTraceFromIntent(getIntent());

                    final AsyncTask<Void, Void, Void> sendReportTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            ApiServices apiService = ApiClientFactory.createNewsstandApi();

                            try {
                                // A failed request is printed and ignored, so the restart in
                                // onPostExecute still happens.
                                apiService.getUserReport(stackTrace).execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        // The restart ends this process, so it waits until the report is sent.
                        @Override
                        protected void onPostExecute(Void result) {
                            CustomActivityOnCrash.restartApplicationWithIntent(CustomErrorActivity.this, intent, config);
                        }
                    };
                    sendReportTask.execute();
                }
            });
            //Just close the activity
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no restart class the app is closed using the crash config.
                    CustomActivityOnCrash.closeApplication(CustomErrorActivity.this, config);
                }
            });
        }

        //Button to show the stack trace
        final Button moreInfoButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_more_info_button);
        //Show the button only when error details are enabled, hide it otherwise
        if(AppConfig.showErrorDetails) {
            // AppConfig.showErrorDetails sets the first visibility, and the config check below can
            // still hide the button; a true app flag with a false config gives GONE.
            moreInfoButton.setVisibility(View.VISIBLE);
        } else{
            moreInfoButton.setVisibility(View.GONE);
        }

        if (config.isShowErrorDetails()) {

            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's message view is fetched after show() so its text size can be
                    // set in pixels from a dimension resource.
                    TextView textview = (TextView) new androidx.appcompat.app.AlertDialog.Builder(CustomErrorActivity.this)
                            .setTitle(R.string.customactivityoncrash_error_activity_error_details_title)
                            .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(CustomErrorActivity.this, CustomErrorActivity.this.getIntent()))
                            .setPositiveButton(R.string.customactivityoncrash_error_activity_error_details_close, null)
                            .setNeutralButton(R.string.customactivityoncrash_error_activity_error_details_copy, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    copyErrorToClipboard();

                                    Toast.makeText(CustomErrorActivity.this,R.string.com_evrorex_mynewstand_toast_2,Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show()
                            .findViewById(android.R.id.message);
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.com_evrorex_mynewstand_dimen_9));
                }
            });
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        // Uses the config's drawable when one is set, otherwise the library's default error image.
        @DrawableRes int errorDrawableId = config.getErrorDrawable() != null ? config.getErrorDrawable() : cat.ereza.customactivityoncrash.R.drawable.customactivityoncrash_error_image;
        ImageView errorImageView = (ImageView) findViewById(R.id.customactivityoncrash_error_activity_image);
        errorImageView.setImageDrawable(getResources().getDrawable(errorDrawableId,getTheme()));
    }

    /**
     * Copies the same full error text the dialog shows to the clipboard as a labelled plain-text
     * clip.
     */
    private void copyErrorToClipboard() {
        final String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText(getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label),
                errorInformation);

        clipboard.setPrimaryClip(clip);
    }
}
