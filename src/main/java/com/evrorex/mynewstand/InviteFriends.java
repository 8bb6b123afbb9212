/*
 * Lets the stored user invite others by sending a fixed message plus a download link through
 * another app. onCreate builds shareUrl once from the stored user ID, then wires each button.
 * Three of them first check that a specific package is installed, pick that package's activity
 * from those accepting a plain-text ACTION_SEND intent and open a chooser pinned to it, showing a
 * snackbar when the package is missing. The mail button opens a mailto chooser, the last button
 * opens an unrestricted share chooser, and tapping the cancel area closes the screen.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.utils.ImageLoader;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;

import java.util.List;

public class InviteFriends  extends Activity {
    private LinearLayout coordinatorLayout;
    private ImageView cancelImage;
    private RelativeLayout cancelLayout;
    private Button facebookButton, whatsappButton, twitterButton, gmailButton, othersButton;
    private UserDetails userDetails;
    private DatabaseHelper session;
    private String shareUrl;
    /**
     * Each share passes this through Html.fromHtml, and the string concatenation that follows
     * turns the result back into plain characters, so only the text reaches the target app.
     */
    private String shareText =  "Join the Evrorex Community to follow all your favorite groups, curate what you love, interact with your friends and stay updated about everything under the sun! Download the Evrorex app: ";
    private ImageLoader utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);

        facebookButton = (Button) findViewById(R.id.fbbTn);
        whatsappButton = (Button) findViewById(R.id.whtsappbTn);
        twitterButton = (Button) findViewById(R.id.twitterbTn);
        gmailButton = (Button) findViewById(R.id.gmailbTn);
        othersButton = (Button) findViewById(R.id.othersbTn);
        cancelImage = (ImageView) findViewById(R.id.post_dialog_cancel_action);
        cancelLayout = (RelativeLayout) findViewById(R.id.relative_post_dialog_cancel_action);
        coordinatorLayout = (LinearLayout) findViewById(R.id.coordinateLayout);
        utils = new ImageLoader(getApplicationContext());
        applyStatusBarColor();

         // The database is opened only when it is not already open, and this must happen before
         // getUserDetails reads from it.
         session = new DatabaseHelper(this);
        if (!session.getDatabase().isOpen()) {
            session.open();
        }
        userDetails = session.getUserDetails();
        // A utm_ID is appended only for a stored user ID that is non-empty and not "0". E.g. ID 42
        // gives "...?mg_pf=android_evrorex&utm_ID=42".
        shareUrl = "https://www.evrorex.com/appdownload?mg_pf=android_evrorex";
        if (userDetails != null) {
            if(userDetails.getUserID() !=null) {
                if(!userDetails.getUserID().isEmpty()) {
                    if(!userDetails.getUserID().equalsIgnoreCase("0"))
                        shareUrl = shareUrl+ "&utm_ID="+userDetails.getUserID();
                }
            }
        }

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The installed check only proves the package exists; the activity query below
                // confirms it also has an activity that accepts a plain-text share.
                if (isAppInstalled("com.facebook.orca")) {
                    Intent shareIntent =  new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText) + "\n\n" + shareUrl);
                    PackageManager packManager=getApplicationContext().getPackageManager();
                    // Lists every activity accepting a text/plain ACTION_SEND; the loop takes the
                    // first whose package name contains the target, and setComponent pins the
                    // intent to that activity.
                    List<ResolveInfo> resolvedInfoList=packManager.queryIntentActivities(shareIntent,  0);

                    boolean resolved=false;
                    for(ResolveInfo resolveInfo: resolvedInfoList){
                        if(resolveInfo.activityInfo.packageName.contains("com.facebook.orca")) {
                            ComponentName cn=new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            shareIntent.setComponent(cn);
                            resolved=true;
                            break;
                        }
                    }
                    // When the package is installed but none of its activities accept the share,
                    // nothing is started and no snackbar is shown.
                    if(resolved){
                        // Started from the application context rather than the activity, which is
                        // why FLAG_ACTIVITY_NEW_TASK is set on the chooser intent.
                        getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    }

                } else {
                    showSnackbar(getResources().getString(R.string.fb_not_found));
                }
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isAppInstalled("com.whatsapp")) {
                    Intent shareIntent =  new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText) + "\n\n" + shareUrl);

                    PackageManager packManager=getApplicationContext().getPackageManager();
                    List<ResolveInfo> resolvedInfoList=packManager.queryIntentActivities(shareIntent,  0);

                    boolean resolved=false;
                    for(ResolveInfo resolveInfo: resolvedInfoList){
                        // Same lookup as the button above, with this button's package as the
                        // target.
                        if(resolveInfo.activityInfo.packageName.contains("com.whatsapp")) {
                            ComponentName cn=new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            shareIntent.setComponent(cn);
                            resolved=true;
                            break;
                        }
                    }
                    if(resolved){
                        getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.whatsapp_not_found));
                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isAppInstalled("com.twitter.android")) {
                    Intent shareIntent =  new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText) + "\n\n" + shareUrl);

                    PackageManager packManager=getApplicationContext().getPackageManager();
                    List<ResolveInfo> resolvedInfoList=packManager.queryIntentActivities(shareIntent,  0);

                    boolean resolved=false;
                    for(ResolveInfo resolveInfo: resolvedInfoList){
                        // This match accepts any package whose name contains "twitter", which is
                        // broader than the exact package checked by isAppInstalled above.
                        if(resolveInfo.activityInfo.packageName.contains("twitter")) {
                            ComponentName cn=new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            shareIntent.setComponent(cn);
                            resolved=true;
                            break;
                        }
                    }
                    if(resolved){
                        getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.twiiter_not_found));
                }
            }
        });

        gmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A mailto URI with an empty address means the chosen mail app opens with no
                // recipient filled in, and only apps that handle mailto are offered.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText) + "\n\n" + shareUrl);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
        othersButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // No component is set, so the chooser offers every app that accepts a plain-text
                // share.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText) + "\n\n" + shareUrl);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
            }
        });

        // The click listener is set on the surrounding layout, so taps anywhere in that area close
        // the screen.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void applyStatusBarColor(){
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.followingStatusColor));

    }

    /**
     * The message is prefixed with an empty string, so a null message shows as the text "null"
     * instead of throwing.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, ""+message, Snackbar.LENGTH_LONG).setAction("OK",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // Looks up the snackbar's message view by its snackbar_text id so it can be recoloured
        // yellow and given FILL gravity.
        TextView textView = (TextView) sbView.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which becomes
     * false; the GET_META_DATA flag does not affect the result.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
