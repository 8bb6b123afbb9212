/*
 * Builds and launches Android share intents for an article or magazine, using the summary, title,
 * link and optional image file given at construction. Email, Facebook, a generic chooser, Twitter
 * and WhatsApp each have their own method, and every image attachment is exposed through
 * FileProvider with the authority formed from the app package name plus ".provider". The generic
 * chooser, Twitter and WhatsApp paths report a share event through CommonUtils.trackShare with
 * Platform, Type and OS properties, where Type is the shareType set by the constructors. Twitter
 * and WhatsApp first check that the app is installed and otherwise show a snackbar on anchorView.
 */
package app.reader.articles;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talvarex.evrorex.utils.CommonUtils;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ArticleShareHelper {
    private Context context;
    private String summary,title,link;
    private View anchorView;

    /**
     * Sent as the Type property of tracked shares; derived from shareSource in both constructors.
     */
    private String shareType = "";
    /**
     * Stays null with the six-argument constructor, which makes every share method skip its image
     * attachment branch.
     */
    private File imageFile;
    private String shareSource = "";

    /**
     * Maps "Article Sharing" to "Article" and "Magazine Sharing" to "Magazine", passing any other
     * label through unchanged; a null shareSource throws NullPointerException at the first equals
     * call.
     */
    public ArticleShareHelper(Context context, String summary, String title, String link, View anchorView, String shareSource) {
        this.context = context;
        this.summary = summary;
        this.title = title;
        this.link = link;
        this.anchorView = anchorView;
        this.shareSource = shareSource;

        if (shareSource.equals("Article Sharing")){
            shareType = "Article";
        }else if (shareSource.equals("Magazine Sharing")){
            shareType = "Magazine";
        }else {
            shareType = shareSource;
        }
    }

    /**
     * Builds an HTML email body led by a byte order mark, with a fixed intro line, the title as a
     * heading, the description paragraph and htmlEnd in a final paragraph; the three arguments are
     * inserted into the markup as given. Returns an empty string if building throws.
     */
    private  String buildEmailHtml(String title, String description,String htmlEnd) {

        String getHtml = "";
        try {
            getHtml = "\ufeff" + "<!doctype html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta charset=\"utf-8\">\n" +
                    "\t<meta name=\"viewport\" content=\"width=device-width\" />\n" +
                    " <!--[if mso]>\n" +
                    " <style> body,table tr,table td,a, span,table.MsoNormalTable { font-family:Arial, Helvetica, sans-serif !important !important; }</style>\n" +
                    " <!--<![endif]-->\n" +
                    " <link href='https://fonts.googleapis.com/css?family=Hind:400,700' rel='stylesheet' type='text/css'>\n" +
                    "</head>\n" +
                    "\n" +
                    "<body style=\"font-family: 'Hind', Arial , sans-serif;\">\n" +
                    "<center>\n" +
                    " <table width=\"100%\" border=\"0\" style=\"max-width:600px;border:0px solid #999999;text-align:center\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                    " \t<tr>\n" +
                    " \t<td>\n" +
                    " \t<p style=\"color:#f36814;font-size:16px;padding:15px;margin:0;text-align:left\">I’m sharing a premium magazine article from Pagefold with you because I think you’ll really like it!</p>\n" +
                    " </td>\n" +
                    " </tr>\n" +
                    " <tr>\n" +
                    " <td style=\"background:#fff;padding:0px;border-bottom: 1px solid #ececec;\" align=\"left\">\n" +
                    " \n" +
                    " <a href=\"#\" style=\"text-decoration:none;\"><h3 style=\"padding:10px 15px;color:#4c4b4b;font-size:23px;font-weight:400;margin:10px 0px 0px 0px;line-height:26px;\">" + title + "</h3></a>\n" +
                    " <p style=\"color:#4C4B4B;font-size:16px;padding:0 15px;margin-top:5px;\">" + description + " &nbsp; </p>\n" +
                    "<p>"+ htmlEnd + "</p> </td>\n" +
                    " </tr>\n" +
                    " </table>\n" +
                    "<br><br></center>\n" +
                    "</body>\n" +
                    "</html>";
        } catch (Exception e) {
            e.printStackTrace();
            getHtml = "";
        }
        return getHtml;
    }

    /**
     * Reports whether PackageManager can find the package, treating NameNotFoundException as not
     * installed.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * For type "article" in any letter case the body is the HTML from buildEmailHtml turned into a
     * Spanned by Html.fromHtml; for any other type it is the summary stripped to plain text with
     * the link appended, plus one empty recipient entry and FLAG_ACTIVITY_NEW_TASK. Both branches
     * use the message/rfc822 type, attach imageFile when present and open a chooser; nothing is
     * tracked here.
     */
    public void shareByEmail(String type)
    {
        Intent intentMail;
        if (type.equalsIgnoreCase("article")) {
            intentMail = new Intent(android.content.Intent.ACTION_SEND);

            intentMail.setType("message/rfc822");
            intentMail.putExtra(Intent.EXTRA_SUBJECT, title);
            intentMail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildEmailHtml(title, summary,"\n\n Read more on -  " + link)));
            if(imageFile!=null){
                Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFile);
                intentMail.putExtra(Intent.EXTRA_STREAM, pdfUri);
            }
        } else {
            intentMail = new Intent(Intent.ACTION_SEND);
            intentMail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentMail.setType("message/rfc822");
            intentMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            intentMail.putExtra(Intent.EXTRA_SUBJECT, title);
            intentMail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(summary).toString()+ "\n\n Read more on -  " + link);
            if(imageFile!=null){
                Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFile);
                intentMail.putExtra(Intent.EXTRA_STREAM, pdfUri);
            }
        }
        context.startActivity(Intent.createChooser(intentMail, "Send mail using..."));
    }

    /**
     * Opens the Facebook share dialog with the title as quote and the link as content URL; the
     * context must be an Activity or the cast throws ClassCastException. No share event is
     * tracked.
     */
    public void shareOnFacebook(){
        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog((Activity) context);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(title).setContentUrl(Uri
                        .parse(link))
                .build();
        shareDialog.show(content);
    }

    public void shareMore(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if(imageFile!=null){
            shareIntent.setType("image/*");
            Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        }else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Read more on: \n\n" + link);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, "Share with..."));

        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Platform", "More");
        properties.put("Type", shareType);
        properties.put("OS", "Android");
        CommonUtils.trackShare(context, properties);
    }

    public void shareOnTwitter(){
        if(isAppInstalled("com.twitter.android")){
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
            if(imageFile!=null){
                Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
            }
            // Picks the first resolved activity whose class name contains "twitter" and targets it
            // explicitly; if none matches, nothing is launched or tracked.
            List<ResolveInfo> resInfo = context.getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0);
            for(ResolveInfo info : resInfo){
                if(info.activityInfo.name.contains("twitter")){
                    ComponentName twitterComponent = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(twitterComponent);
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK, which is set on the chooser intent here.
                    context.getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

                    HashMap<String, String> properties = new HashMap<String, String>();
                    properties.put("Platform", "Twitter");
                    properties.put("Type", shareType);
                    properties.put("OS", "Android");
                    CommonUtils.trackShare(context, properties);
                    break;
                }
            }
        }else {
            showSnackbar(anchorView,"Twitter not found in your device.");
        }
    }


    public void shareOnWhatsApp(){
        if (isAppInstalled("com.whatsapp")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if(imageFile!=null){
                shareIntent.setType("image/*");
                Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
            }else {
                shareIntent.setType("text/plain");
            }
            // Title and summary are stripped of HTML and joined with the link: title, a blank
            // line, summary, a blank line, then the "Read more on" line.
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title).toString() + "\n\n" + Html.fromHtml(summary).toString() + "\n\nRead more on -   " + link);
            List<ResolveInfo> resInfo = context.getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0);
            for(ResolveInfo info : resInfo){
                // A match needs "com.whatsapp" in the activity class name; setPackage also pins
                // the intent to that package. If nothing matches, nothing is launched or tracked.
                if(info.activityInfo.name.contains("com.whatsapp")){
                    ComponentName whatsappComponent = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(whatsappComponent);
                    shareIntent.setPackage("com.whatsapp");
                    context.getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

                    HashMap<String, String> properties = new HashMap<String, String>();
                    properties.put("Platform", "Whatsapp");
                    properties.put("Type", shareType);
                    properties.put("OS", "Android");
                    CommonUtils.trackShare(context, properties);
                    break;
                }
            }
        }else{
            showSnackbar(anchorView,"WhatsApp not found in your device.");
        }
    }
    /**
     * Shows a long snackbar on the given view with its message centred and white; the message view
     * is found by the Material snackbar_text id.
     */
    public void showSnackbar(View view, String stringLeft) {
        Snackbar snackbar = Snackbar
                .make(view, "" + stringLeft, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    /**
     * Same label mapping as the other constructor, additionally storing the image file that the
     * share methods attach through FileProvider.
     */
    public ArticleShareHelper(Context context, String summary, String title, String link, View anchorView, File imageFile, String shareSource) {
        this.context = context;
        this.summary = summary;
        this.title = title;
        this.link = link;
        this.anchorView = anchorView;
        this.imageFile = imageFile;
        this.shareSource = shareSource;

        if (shareSource.equals("Article Sharing")){
            shareType = "Article";
        }else if (shareSource.equals("Magazine Sharing")){
            shareType = "Magazine";
        }else {
            shareType = shareSource;
        }
    }
}
