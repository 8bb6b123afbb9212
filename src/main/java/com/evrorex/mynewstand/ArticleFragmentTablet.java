/*
 * Fetches one article over the network, turns its HTML into an ordered map of title, subtitle,
 * author, image, paragraph and footer entries, and then measures that map word by word with Paint
 * metrics to find where each page starts and where images go. getArticles runs the request on a
 * background thread. On success, loadArticleFields copies the article's strings, stores the
 * article in the parent pager's adapter and calls setTextList, which runs buildContent, then
 * layoutContent, then refreshes the header views and page indicator. contentMap, pageBreaks,
 * pageImages, pendingImages, the style flags and currentPaint are shared mutable state, so
 * buildContent must finish before layoutContent reads the map.
 */
package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.ImageModel;
import com.evrorex.mynewstand.models.Images;
import com.evrorex.mynewstand.models.PhotoGalleryValues;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.ArticleParentViewPager;
import com.evrorex.mynewstand.views.MProgress;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jsoup.nodes.Element;

import app.api.ApiClientFactory;
import parsing.HtmlParser;
import app.reader.articles.ArticlePagerAdapter;
import app.reader.articles.SelectionListener;

public class ArticleFragmentTablet extends FrameLayout{
    /**
     * Static, so one value is shared by every instance; it turns on two-column measuring in
     * layoutContent and limits footer breaks through isBreakAllowed.
     */
    public static boolean multiColumnMode;

    /**
     * Height reserved for the keywords block, set when layoutContent reserves that block.
     */
    private float keywordsOffset;
    /**
     * Column the layout cursor is in while multiColumnMode is on: 1 is the left half of the screen
     * and 2 the right half; layoutContent switches between them and isBreakAllowed tests for 2.
     */
    private int columnMode;

    private String screenType;
    private TextView magazineNameView,pageIndicator;
    private String magazineName,titleText,shortDescText,authorText,imageUrl,articleContent;

    /**
     * Insertion order is reading order: layoutContent fetches entries by position, and the key
     * prefix (title_, sub_title_, author_, image_, paragraph_, share_article_, next_article_)
     * picks how each entry is measured.
     */
    public LinkedHashMap contentMap;
    /**
     * Only the part before the first "!@#" separator is measured when the next-article footer is
     * laid out.
     */
    public String nextArticleText;
    private String magazineTitle;
    private AppCompatTextView messageView;
    private Context context;

    /**
     * When true, buildContent adds no next_article entry, so the footer ends with the share entry.
     */
    private boolean lastItem;

    private MProgress progressView;

    private GetArticle article;

    /**
     * Supplies the fetch URL, the ids used in the share link and the flag that controls the
     * article-count row.
     */
    public GetDetailedArticles.Articles articleData;

    /**
     * Slot in the parent pager's adapter where loadArticleFields stores the fetched article.
     */
    private int adapterPosition;
    private ArticleParentViewPager parentViewPager;

    /**
     * One Images entry is appended per placed image (addImage) or per image-less page marker
     * (addPageBreak).
     */
    private ArrayList pageImages;
    /**
     * Each Point(i, j) marks a page that starts at the i-th contentMap entry and its j-th word;
     * buildContent seeds it with (0, 0). computeImageRect can also append (-1, -1) for a portrait
     * image taller than the content area.
     */
    private ArrayList<Point> pageBreaks;
    /**
     * Receives the whole contentMap at the end of buildContent.
     */
    private ArrayList pageContents;
    private int availableArticles;
    String pageLabel;
    /**
     * Entry 0 is the article's own share data; each body image that passes the size check adds one
     * more entry.
     */
    public ArrayList shareValues;
    private ViewPager articleViewPager;

    private SelectionListener selectionListener;

    /**
     * Running index handed to each image by addImage; page-break markers use -1 instead.
     */
    private int imageIndex;

    private AppCompatTextView goldLeftView, goldRightView;
    private LinearLayout articleCountLayout,goldBottomLayout;
    private ImageView shareIcon;

    /**
     * currentPaint is whichever paint the last measured word chose; layoutContent sets it per
     * entry and applyTagStyle can override it per word.
     */
    private Paint titlePaint, subTitlePaint, authorPaint, paragraphPaint, keywordPaint, bodyPaint, boldPaint, italicPaint, currentPaint;
    private int contentWidth, contentHeight;
    /**
     * Entry and word positions where layoutContent starts measuring; resumeWordIndex is reset to 0
     * after every entry, so only the first resumed entry starts mid-way.
     */
    private int resumeIndex, resumeWordIndex;
    /**
     * These flags persist across words and entries, so a tag opened in one word keeps styling
     * later words until a word carries the closing tag.
     */
    private boolean inLink, italic, bold, emphasized;
    /**
     * keywordsShown makes layoutContent reserve the keywords block at most once; keywordsPageIndex
     * records the page it landed on.
     */
    private boolean keywordsShown;
    private int keywordsPageIndex;
    /**
     * Body images found during layout wait here and are placed in first-in, first-out order at the
     * top of later pages by takePendingImagePoint.
     */
    List pendingImages;
    private UserDetails userDetails;
    /**
     * Pixel measurements: the padding getters return innerPadding for left and top and
     * outerPadding for right and bottom.
     */
    private int outerPadding, bottomBarHeight, topBarHeight, rightInset, lineSpacing, innerPadding;

    /**
     * Passes a null Context to FrameLayout.
     */
    protected ArticleFragmentTablet() {
        super(null);
    }

    /**
     * Offline, the no-internet message is shown at once and no request is made; online with a null
     * or empty URL, the message is hidden and nothing else happens.
     */
    private void getArticles() {
        if (CommonUtils.isMobileOrWifiConnected(context)) {

            messageView.setVisibility(GONE);
            if (articleData.getUrl() != null && !articleData.getUrl().equals("")) {
                // The URL is placed in a one-element array because AsyncTask takes its inputs as
                // varargs.
                String[] apiArgs = {"" + articleData.getUrl()};
                new AsyncTask<String, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the UI thread before the request, so the progress view is
                        // already fading in while the request is in flight.
                        fadeInProgress();
                    }

                    @Override
                    protected Void doInBackground(String... params) {
                        // The call is executed synchronously on the pool thread, so it does not
                        // block the UI.
                        ApiServices sourceApi = ApiClientFactory.createArticlesBaseApi();
                        try {
                            // substring(1) drops the URL's first character, so "/abc/123" is
                            // requested as "abc/123".
                            String url = params[0];
                            // Any exception is only logged, which leaves article as it was;
                            // onPostExecute then shows a message if it is still null.
                            article = (GetArticle) sourceApi.getDetailedArticle(url.substring(1, url.length())).execute().body();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // UI updates are skipped when the context field is null.
                        if (context != null) {
                            if (article != null) {
                                loadArticleFields();
                            } else {
                                messageView.setVisibility(VISIBLE);
                                // Connectivity is checked again so a failed request reports "no
                                // article found" while online and "no internet" once the
                                // connection has dropped.
                                if (CommonUtils.isMobileOrWifiConnected(context)) {
                                    messageView.setText(""+getResources().getString(com.evrorex.yctbooks.R.string.no_article_found));
                                } else {
                                    messageView.setText(""+getResources().getString(com.evrorex.yctbooks.R.string.no_internet));
                                }
                            }
                            // The progress view fades out on both the success and the failure
                            // path.
                            fadeOutProgress();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiArgs);
            }
        } else {
            messageView.setVisibility(VISIBLE);
            messageView.setText(""+getResources().getString(com.evrorex.yctbooks.R.string.no_internet));
        }
    }

    /**
     * Returns the full display width from the display metrics, not this view's measured width;
     * layoutContent uses it as the page width, and it is 0 while the context field is null.
     */
    private int getWidth1() {
        if (context != null)
            return getResources().getDisplayMetrics().widthPixels;
        else return 0;
    }

    /**
     * Returns the full display height; all page-fill checks in layoutContent subtract padding and
     * bars from this value.
     */
    private int getHeight1() {
        if (context != null)
            return getResources().getDisplayMetrics().heightPixels;
        else return 0;
    }

    // Strips inline formatting tags from a word and picks the paint for the current style.
    private String applyTagStyle(String word) {
        // Only the first matching branch of this chain runs, so the combined open and close
        // patterns are tested before the single tags. For example, "<em>word" sets italic and
        // returns "word"; a later "end</em>" clears italic, returns "end" and resets the paint to
        // paragraphPaint.
        if(word.contains("<strong><em>")){
            bold = true;
            word = word.replace("<strong><em>", "");
            if (word.contains("</em>")) {
                italic = false;
                word = word.replace("</em>", "");
            }
            if (word.contains("<em>")) {
                bold = true;
                word = word.replace("<em>", "");
            }
            if (word.contains("</strong>")) {
                bold = false;
                word = word.replace("</strong>", "");
            }
        }else if (word.contains("</em></strong>")) {
            // Closing a combined pair resets the paint to the paragraph paint in the same step.
            bold = false;
            word = word.replace("</em></strong>", "");
            currentPaint = paragraphPaint;
        }else if(word.contains("<em><strong>")){
            italic = true;
            word = word.replace("<em><strong>", "");
            if(word.contains("<strong>")){
                bold = true;
                word = word.replace("<strong>", "");
            }else if(word.contains("<em>")){
                italic = true;
                word = word.replace("<em>", "");
            }
        }else if (word.contains("<a>")) {
            // Only the flag changes here; link words keep the current paint, which is reset to the
            // paragraph paint when "</a>" arrives.
            inLink = true;
            word = word.replace("<a>", "");
        } else if (word.contains("</a>")) {
            inLink = false;
            word = word.replace("</a>", "");
            currentPaint = paragraphPaint;
        } else if (word.contains("</em>")) {
            italic = false;
            word = word.replace("</em>", "").replace("<em>", "");
            currentPaint = paragraphPaint;

            if (word.contains("</strong>")) {
                bold = false;
                word = word.replace("</strong>", "");
            }
            if (word.contains("<strong>")) {
                bold = true;
                word = word.replace("<strong>", "");
            }
        } else if (word.contains("</strong>")) {
            bold = false;
            word = word.replace("</strong>", "").replace("<em>", "");
            currentPaint = paragraphPaint;
            if (word.contains("</em>")) {
                italic = false;
                word = word.replace("</em>", "");
            }
            if (word.contains("<strong>")) {
                bold = true;
                word = word.replace("<strong>", "");
            }
        } else if (word.contains("<strong>")) {
            bold = true;
            word = word.replace("<strong>", "");
            if (word.contains("<em>")) {
                bold = true;
                word = word.replace("<em>", "");
            }
        } else if (word.contains("<em>")) {
            italic = true;
            word = word.replace("<em>", "");
            if(word.contains("<strong>")){
                italic = true;
                word = word.replace("<strong>", "");
            }
        }else if(word.contains("</strong></em>")){
            italic = false;
            word = word.replace("</strong></em>", "");
            currentPaint = paragraphPaint;
        }

        // Italic takes precedence over bold, and emphasized shares the bold paint; when no flag is
        // set, currentPaint keeps its previous value, which is the entry's paint or the paragraph
        // paint set by a closing branch.
        if(italic ){
            currentPaint = italicPaint;
        }else if(bold){
            currentPaint = boldPaint;
        }else if(emphasized){
            currentPaint = boldPaint;
        }

        return word;
    }

    /**
     * In two-column mode a footer may force a page break only from the right column; in
     * single-column mode every overflow may break.
     */
    private boolean isBreakAllowed(int a) {
        if (multiColumnMode) {
            return a == 2;
        } else {
            return true;
        }
    }

    /**
     * These getters return fixed inset values and ignore the View's own padding; layoutContent
     * uses the View's getPaddingLeft and getPaddingTop only when sizing the keywords rectangle.
     */
    private int getPaddingLeft1() {
        return innerPadding;
    }

    private int getPaddingTop1() {
        return innerPadding;
    }

    private int getPaddingRight1() {
        return outerPadding;
    }

    private int getPaddingBottom1() {
        return outerPadding;
    }

    /**
     * Combined height of the top and bottom bars, subtracted from the display height in every
     * page-fill check.
     */
    private int getHeightOffset() {
        return topBarHeight + bottomBarHeight;
    }

    // Places the next pending image at the top of a new page; returns (-1, -1) when it fills the page.
    private Point takePendingImagePoint(int startX, int startY) {
        // Consumes the head of pendingImages; computeImageRect runs first and may itself append
        // (-1, -1) to pageBreaks for an over-tall portrait image.
        int x = getPaddingLeft1();
        Rect imageRect = computeImageRect(pendingImages.get(0));
        int y = imageRect.bottom;
        addImage(((ImageModel) pendingImages.get(0)).getSrc(), ((ImageModel) pendingImages.get(0)).getText(), imageRect);
        // A portrait or square image whose original height exceeds contentHeight gets the whole
        // page: it is dequeued and (-1, -1) tells the caller to start another page.
        if (!(((ImageModel) pendingImages.get(0)).getOwidth() > ((ImageModel) pendingImages.get(0)).getOheight()) && ((ImageModel) pendingImages.get(0)).getOheight() > contentHeight) {
            pendingImages.remove(0);
            return new Point(-1, -1);
        } else {
            // y starts at the image's bottom edge and grows by one line height for each caption
            // line laid out at screen width minus twice the left padding. For example, a bottom
            // edge of 400, a 30 px line and a two-line caption return y = 460.
            if (!((ImageModel) pendingImages.get(0)).getText().equals("")) {
                TextPaint textPaint = new TextPaint(bodyPaint);
                StaticLayout layout = new StaticLayout(((ImageModel) pendingImages.get(0)).getText(), textPaint, getWidth1() - getPaddingLeft1() * 2,
                        Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
                int cnt = layout.getLineCount();
                for (int i = 0; i < cnt; i++) {
                    y += -textPaint.getFontMetrics().ascent + textPaint.descent();
                    layout.getLineStart(i);
                    layout.getLineEnd(i);
                }
            }
            // The image is dequeued only after its caption is measured, because every get(0) above
            // refers to it.
            pendingImages.remove(0);
            return new Point(x, y);
        }
    }

    /**
     * Fades the progress view to transparent over the platform's long animation time, then sets it
     * to GONE so it no longer takes layout space.
     */
    private void fadeOutProgress() {
        if (progressView != null) {
            progressView.animate().alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(GONE);
                        }
                    });
        }
    }

    // Parses the article HTML into an ordered map of title, images, paragraphs and footer entries.
    private void buildContent() {

        // The share list is rebuilt on every call: the article entry goes in first, then one entry
        // per kept image.
        shareValues.clear();
        // Only the direct children of the parsed body are walked.
        AbstractCollection<Element> contentDocumentElements = HtmlParser.parse(articleContent).body().children();

        float imgWidth = 0;
        float imgHeight = 0;
        // The preferred image size comes as strings; a missing or non-numeric value makes both
        // dimensions 0.
        try {
            imgWidth = Float.parseFloat(article.getPrefimgwidth());
            imgHeight = Float.parseFloat(article.getPrefimgheight());
        } catch (Exception e) {
            imgWidth = 0;
            imgHeight = 0;
        }
        // A landscape lead image (width greater than height) goes before the title, for example
        // 1200x800; otherwise the title, subtitle and author come first, followed by the image
        // only if both dimensions are non-zero, and an image-less page marker is added to
        // pageImages.
        if (imgWidth > imgHeight) {
            contentMap.put("image_" + 0, new ImageModel(imageUrl, "", imgWidth, imgHeight, false));
            contentMap.put("title_" + 0, Html.fromHtml(titleText));
            // Entities are replaced and paragraph tags dropped before Html.fromHtml renders the
            // subtitle as plain text; the title stays a Spanned, and layoutContent reads it
            // through toString.
            contentMap.put("sub_title_" + 0, Html.fromHtml(unescapeHtml(shortDescText).replace("<p>", "").replace("</p>", "")).toString());
            // loadArticleFields builds the byline with ""+value, so a null byline arrives as the
            // string "null" and is skipped here.
            if (authorText != null && !authorText.equals("null")) {
                contentMap.put("author_" + 0, authorText);
            }
            pageBreaks.clear();
            pageBreaks.add(new Point(0, 0));
        } else {
            contentMap.put("title_" + 0, Html.fromHtml(titleText));
            contentMap.put("sub_title_" + 0, Html.fromHtml(unescapeHtml(shortDescText).replace("<p>", "").replace("</p>", "")).toString());
            if (authorText != null && !authorText.equals("null")) {
                contentMap.put("author_" + 0, authorText);
            }
            if (imgWidth != 0 && imgHeight != 0) {
                contentMap.put("image_" + 0, new ImageModel(imageUrl, "", imgWidth, imgHeight, false));
            }
            pageBreaks.clear();
            pageBreaks.add(new Point(0, 0));
            addPageBreak();
        }

        // The header entries use index 0; j is incremented before each body paragraph, image or
        // list, so body keys start at 1. The final value names the footer keys.
        int j = 0;

        PhotoGalleryValues articleArg = new PhotoGalleryValues();
        articleArg.setShareTitle(articleData.getTitle().replace("&amp;", "&").replace("'", "\'"));
        articleArg.setShareShortDesc(articleData.getShort_desc().replace("&nbsp;", " "));
        // The share link is built from the magazine, issue and article ids, with spaces encoded as
        // %20 and apostrophes escaped.
        String path = "http://www.newsstand.example/articles/" + articleData.getMagid()
                + "/" + articleData.getIssueid()
                + "/" + articleData.getArtid() + "?mg_pf=android_app";
        path = path.replace(" ","%20").replace("\'","\\'").trim();
        // The user id is appended only when it is present, non-empty and not "0".
        if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
            path = path +"&utm_ID="+userDetails.getUserID();
        }
        articleArg.setShareUrl(path);
        articleArg.setmUrl(imageUrl);
        articleArg.setmTitle("Blah Blah");
        shareValues.add(articleArg);

        for (Element e : contentDocumentElements) {
            if (!e.tagName().contains("body")) {
                // Elements whose HTML holds escaped angle brackets are skipped entirely.
                if (!(e.html().contains("&lt;") || e.html().contains("&gt;"))) {
                    // Branch order sets priority: span text, then link text, then text beside
                    // images, then the strong markup, then the general case.
                    if (e.select("p").size() > 0 && e.select("p").text().length() > 0) {
                        String val = null;
                        j++;
                        if (e.select("p").select("span").size() > 0) {
                            val = e.select("p").text();
                        } else if (e.select("p").select("a").size() > 0) {
                            String formattedText = e.select("p").text();
                            // The link text is wrapped in spaced "<a>" and "</a>" markers that
                            // applyTagStyle recognises, for example "Read more here" becomes "Read
                            // more <a> here </a>".
                            String link = "<a> "+e.select("a").text()+" </a>";
                            val = formattedText.replace(e.select("a").text(), link);
                        }
                        else if(e.select("p").select("img").size() > 0){
                            if(e.select("p").text().trim().length()<=0){
                                // j has already advanced, so an image-only paragraph leaves a gap
                                // in the paragraph numbering without adding an entry.
                                continue;
                            }else{
                                val = e.select("p").text();
                            }
                        }
                        else if(e.select("p").select("strong").size() > 0){
                            if(e.select("strong").size() > 0){
                                e.select("strong").removeAttr("style");
                            }
                            // A space is inserted before each closing tag so that tag becomes a
                            // separate word when layoutContent splits on spaces. For example,
                            // "<strong>Hi</strong>" yields the words "<strong>Hi" and "</strong>".
                            val=e.select("p").html().replace("&nbsp;"," ").replace("</em>"," </em>").replace("</strong>"," </strong>").replace("&amp;","&").replace("<br>","").replace("</br>","");
                        }
                        else {
                            if(e.select("strong").size() > 0){
                                e.removeAttr("style");
                            }
                            // Same cleanup as the strong branch, and also strips b tags, which
                            // applyTagStyle does not handle.
                            val=e.select("p").html().replace("&nbsp;"," ").replace("</em>"," </em>").replace("</strong>"," </strong>").replace("&amp;","&").replace("<br>","").replace("</br>","").replace("<b>","").replace("</b>","");
                        }
                        contentMap.put("paragraph_" + j, val);
                    } else if (e.select("p").size() > 0 && e.select("p").text().length() == 0 || e.tagName().equalsIgnoreCase("a")) {
                        continue;
                    } else if (e.select("img").size() > 0) {
                        j++;
                        ImageModel imgModel = new ImageModel();
                        // The alt text becomes the caption; each dimension is cleaned and parsed
                        // separately, and any missing or unparsable value becomes 0.
                        imgModel.setText(e.attr("alt"));
                        try {
                            if (e.attr("owidth").equalsIgnoreCase("")) {
                                imgModel.setOwidth(0);
                            } else {
                                imgModel.setOwidth(Float.parseFloat(stripImageAttribute(e.attr("owidth"))));
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            imgModel.setOwidth(0);
                        }
                        try {
                            if (e.attr("oheight").equalsIgnoreCase("")) {
                                imgModel.setOheight(0);
                            } else {
                                imgModel.setOheight(Float.parseFloat(stripImageAttribute(e.attr("oheight"))));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            imgModel.setOheight(0);
                        }

                        imgModel.setSrc(e.attr("src"));
                        // Images under 20 px in either original dimension, including those whose
                        // size fell back to 0, go into neither the map nor the share list, though
                        // j has already advanced.
                        if (!(imgModel.getOwidth() < 20 || imgModel.getOheight() < 20)) {
                            PhotoGalleryValues imgValue = new PhotoGalleryValues();
                            imgValue.setmUrl(imgModel.getSrc());
                            imgValue.setmTitle("Blah Blah");
                            shareValues.add(imgValue);
                            contentMap.put("image_" + j, imgModel);
                        }
                    } else if (e.select("ol").size() > 0 && e.select("ol").text().length() > 0) {
                        j++;
                        String val = e.select("ol").text();
                        contentMap.put("paragraph_" + j, val);
                    }
                }
            }
        }
        // The footer keys reuse the last j; layoutContent recognises them by substring, not by
        // their index.
        contentMap.put("share_article_" + j, "");
        if (!lastItem)
            contentMap.put("next_article_" + j, nextArticleText);
        // The map object itself is added, not a copy.
        pageContents.add(contentMap);
    }

    // Measures the content word by word and records where each page starts.
    private void layoutContent() {

        // x and y are the measuring cursor. z is the y at which the right column restarts, set
        // below a wide lead image, the header text or the keywords block.
        float x = getPaddingLeft1();
        float y = getPaddingTop1();
        float z = 0;
        for (int i = resumeIndex; i < contentMap.size(); i++) {
            // Entries are fetched by position, so the map's insertion order decides what is
            // measured first.
            Object mapIdx = contentMap.keySet().toArray()[i];
            if (contentMap.get(mapIdx) instanceof ImageModel) {
                ImageModel imgModel = (ImageModel) contentMap.get(mapIdx);
                // Only an image at position 0 is placed inline, centred at the top. If its scaled
                // width is at most half the screen width, the right column starts at the top (z =
                // 0); otherwise it starts below the image.
                if (i == 0) {
                    Point imgPoint = computeImagePoint(imgModel, x, y);
                    if (imgPoint.x <= getWidth1() / 2) {
                        z = 0f;
                        addImage(imgModel.getSrc(),imgModel.getText(),new Rect(contentWidth/2-imgPoint.x/2, 0, contentWidth/2+imgPoint.x/2, imgPoint.y));
                    } else {
                        z = imgPoint.y;
                        addImage(imgModel.getSrc(),imgModel.getText(),new Rect(contentWidth/2-imgPoint.x/2, 0, contentWidth/2+imgPoint.x/2, imgPoint.y));
                    }
                    y += imgPoint.y;
                } else {
                    // Later images wait for the next page start. If this article's stored keyword
                    // page (default 1) is below 2 and no keywords block has been placed yet, the
                    // current page count is stored as that page.
                    pendingImages.add(imgModel);
                    int pageIdx = pageBreaks.size();
                    if (PrefsManager.getInstance(getContext()).getIntWithDefault("articleKeywordPage_" + article.getArticleID(), 1) < 2 && !keywordsShown) {
                        PrefsManager.getInstance(getContext()).putInt("articleKeywordPage_" + article.getArticleID(), pageIdx);
                    }
                }
            } else if (mapIdx.toString().contains("share_article")) {
                float  textWidth = currentPaint.measureText("Share Article ");
                y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                // The page limit is the display height minus top and bottom padding, both bars and
                // two line spacings. For example, 1600 - 20 - 30 - 180 - 20 = 1350 px.
                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2) && isBreakAllowed(columnMode)) {
                    addPageBreak();
                    pageBreaks.add(new Point(i, 0));
                    return;
                }

                y += getPaddingTop1();
                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2) && isBreakAllowed(columnMode)) {
                    addPageBreak();
                    pageBreaks.add(new Point(i, 0));
                    return;
                }

                y += CommonUtils.dpToPx(40f, context)+ (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2) && isBreakAllowed(columnMode)) {
                    addPageBreak();
                    pageBreaks.add(new Point(i, 0));
                    return;
                }

                y += getPaddingTop1();
                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2) && isBreakAllowed(columnMode)) {
                    addPageBreak();
                    pageBreaks.add(new Point(i, 0));
                    return;
                }

            } else if (mapIdx.toString().contains("next_article")) {

                float textWidth = currentPaint.measureText("Next Article ");
                y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2) && isBreakAllowed(columnMode)) {
                    return;
                }

                y += getPaddingTop1();
                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2) && isBreakAllowed(columnMode)) {

                    return;
                }

                textWidth = currentPaint.measureText(nextArticleText.toString().split("!@#")[0] + " ");
                // The wrapped line count is estimated as width divided by the usable width, plus
                // one. For example, 2000 px over 960 px gives 3 lines.
                int n = (int) (textWidth / (contentWidth - getPaddingLeft1() * 2)) + 1;
                float h = n * (-currentPaint.getFontMetrics().ascent + currentPaint.descent());
                y += h;
                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2) && isBreakAllowed(columnMode)) {
                    return;
                }

                y += getPaddingTop1();
                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2) && isBreakAllowed(columnMode)) {
                    return;
                }
            } else {
                // sub_title is tested before title because "sub_title_0" also contains "title";
                // any key that is not a title, subtitle or author key is measured as a paragraph.
                if (mapIdx.toString().contains("sub_title")) {
                    currentPaint = subTitlePaint;
                } else if (mapIdx.toString().contains("title")) {
                    currentPaint = titlePaint;
                    // A title first moves down by one subtitle line height.
                    y += -subTitlePaint.getFontMetrics().ascent + subTitlePaint.descent();
                } else if (mapIdx.toString().contains("author")) {
                    currentPaint = authorPaint;
                } else {
                    currentPaint = paragraphPaint;
                }
                // Splitting on single spaces means a double space yields an empty word, which is
                // measured as one space.
                String[] words = contentMap.get(mapIdx).toString().split(" ");
                for (int j = resumeWordIndex; j < words.length; j++) {

                    String item = words[j];
                    item = applyTagStyle(item);
                    // Each word is measured with its trailing space, so x lands where the next
                    // word starts.
                    float wrappedWordSize = currentPaint.measureText(item + " ");
                    if (multiColumnMode) {
                        // Titles, subtitles and authors skip the column logic and wrap across the
                        // full width in the else branch below.
                        if (currentPaint != titlePaint && currentPaint != authorPaint && currentPaint != subTitlePaint) {
                            if (columnMode == 1) {
                                // The left column wraps at half the screen width minus rightInset;
                                // once it is full, the cursor moves to the right column at y = top
                                // padding + z.
                                if (x + wrappedWordSize > getWidth1() / 2 - rightInset) {
                                    x = getPaddingLeft1();
                                    y += currentPaint != subTitlePaint?-currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing:-currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                }
                                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2)) {
                                    columnMode = 2;
                                    x = getWidth1() / 2;
                                    y = getPaddingTop1() + z;
                                }
                            } else if (columnMode == 2) {
                                // Once the right column is full, the page is finished: the cursor
                                // returns to the left column, and a waiting image is placed at the
                                // top or an image-less marker is added.
                                if (x + wrappedWordSize > getWidth1() - rightInset) {
                                    x = getWidth1() / 2;
                                    y += currentPaint != subTitlePaint?-currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing:-currentPaint.getFontMetrics().ascent + currentPaint.descent();
                                }
                                if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2)) {
                                    columnMode = 1;
                                    x = getPaddingLeft1();
                                    y = getPaddingTop1();
                                    if (pendingImages.size() > 0) {
                                        Point point = takePendingImagePoint((int)x, (int)y);
                                        x = point.x;
                                        // This y is computed before the (-1, -1) check and is
                                        // overwritten when the image takes the whole page.
                                        y = point.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getPaddingTop1());
                                        if (x == -1) {
                                            x = getPaddingLeft1();
                                            y = getPaddingTop1();
                                            // The new page starts at the word that overflowed.
                                            pageBreaks.add(new Point(i, j));
                                            addPageBreak();
                                            z = 0f;
                                        } else {
                                            pageBreaks.add(new Point(i, j));
                                            z = point.y;
                                        }

                                    } else {
                                        addPageBreak();
                                        pageBreaks.add(new Point(i, j));
                                        z = 0f;
                                    }

                                    // The keywords block is reserved once, when the second or
                                    // third page starts, and only if the keyword string is longer
                                    // than four characters.
                                    if ((pageBreaks.size() == 2 && !keywordsShown && article.getKeywords().length() > 4) || (pageBreaks.size() == 3 && !keywordsShown && article.getKeywords().length() > 4)) {
                                        String[] keywordArray = article.getKeywords().split(",");
                                        float keywordCount = 0;
                                        // Counts the non-blank names among the first four
                                        // comma-separated keywords, or among all of them when
                                        // there are four or fewer.
                                        if (keywordArray.length > 4) {
                                            for (int k = 0; k < 4; k++) {
                                                if (keywordArray[k].trim().equalsIgnoreCase("")) {
                                                } else {
                                                    keywordCount += 1f;
                                                }
                                            }
                                        } else {
                                            for (int l = 0; l < keywordArray.length; l++) {
                                                if (keywordArray[l].trim().equalsIgnoreCase("")) {

                                                } else {
                                                    keywordCount += 1f;
                                                }
                                            }
                                        }

                                        // Three keywords are treated as 3.3 when the block height
                                        // is computed.
                                        if (keywordCount == 3f){
                                            keywordCount = 3.3f;
                                        }

                                        // Each keyword takes one keyword line plus 50 dp (37 dp on
                                        // screen type "1"). For example, a 30 px line, 100 px for
                                        // 50 dp and two keywords give 260 px.
                                        float textWidth = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent()+ CommonUtils.dpToPx(50f, getContext()))*keywordCount;
                                        RectF rect = new RectF();
                                        float height = 0f;
                                        // Screen types "1", "2" and "3" reserve different heights;
                                        // any other value leaves height at 0. The rectangle is
                                        // used only to derive that height.
                                        if (screenType.equalsIgnoreCase("1")) {
                                            textWidth = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent()+ CommonUtils.dpToPx(37f, getContext()))*keywordCount;
                                        }
                                        if (screenType.equalsIgnoreCase("1")) {
                                            rect.set(getPaddingLeft(), y, getPaddingLeft() + getWidth() - getPaddingLeft() * 2, y + textWidth);
                                            height = rect.height() + getPaddingTop1() * 2;
                                        } else if (screenType.equalsIgnoreCase("2")) {
                                            rect.set(getPaddingLeft1(), y,
                                                    getPaddingLeft1() + getWidth() - getPaddingLeft1() * 2, y + textWidth + getPaddingTop1());
                                            height = z + (rect.height() + textWidth + getPaddingTop1() * 2);
                                        } else if (screenType.equalsIgnoreCase("3")) {
                                            rect.set(getPaddingLeft(), y
                                                    , getWidth() / 2 - rightInset, y + textWidth + getPaddingTop());
                                            height = rect.height() + getPaddingTop1() * 2;
                                            if (columnMode == 2) {
                                                height = getPaddingTop1();
                                            }

                                        }

                                        // The cursor moves below the block, and z follows so the
                                        // right column also starts below it.
                                        y = y + textWidth + getPaddingTop1() * 2;
                                        keywordsOffset = height;
                                        keywordsShown = true;
                                        keywordsPageIndex = pageBreaks.size() - 1;
                                        z = y;
                                    }
                                }
                            }
                        } else {
                            // Header text wraps across the full width less the left padding.
                            if (x + wrappedWordSize > getWidth1() - getPaddingLeft1()) {
                                x = getPaddingLeft1();
                                y += currentPaint != subTitlePaint?-currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing:-currentPaint.getFontMetrics().ascent + currentPaint.descent();
                            }

                            // z is kept just below the current header line, so the right column
                            // starts beneath the header.
                            z = y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() / 2);
                            if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2)) {
                                x = getPaddingLeft1();
                                y = getPaddingTop1();
                                if (pendingImages.size() > 0) {
                                    Point point = takePendingImagePoint((int)x, (int)y);
                                    x = point.x;
                                    y = point.y + (-currentPaint.getFontMetrics().ascent + currentPaint.descent() + getPaddingTop1());
                                    if (x == -1) {
                                        x = getPaddingLeft1();
                                        y = getPaddingTop1();
                                        pageBreaks.add(new Point(i, j));
                                        addPageBreak();
                                    } else {
                                        pageBreaks.add(new Point(i, j));
                                    }
                                    z = 0f;
                                } else {
                                    addPageBreak();
                                    pageBreaks.add(new Point(i, j));
                                    z = 0f;
                                }
                                // Zeroing the width keeps x at the left margin after the page
                                // break instead of advancing it past the word.
                                wrappedWordSize = 0f;
                            }
                        }
                    } else {
                        // In single-column mode every entry wraps at the full width less the left
                        // padding.
                        if (x + wrappedWordSize > getWidth1() - getPaddingLeft1()) {
                            x = getPaddingLeft1();
                            y += currentPaint != subTitlePaint?-currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing:-currentPaint.getFontMetrics().ascent + currentPaint.descent();
                        }
                        if (y >= getHeight1() - getPaddingTop1() - getPaddingBottom1() - getHeightOffset() - (lineSpacing * 2)) {
                            x = getPaddingLeft1();
                            y = getPaddingTop1();
                            if (pendingImages.size() > 0) {
                                Point point = takePendingImagePoint((int)x, (int)y);
                                x = point.x;
                                // Unlike the two-column path, this adds only the top padding after
                                // the image, not an extra line height.
                                y = point.y + getPaddingTop1();
                                if (x == -1) {
                                    x = getPaddingLeft1();
                                    y = getPaddingTop1();
                                    pageBreaks.add(new Point(i, j));
                                    addPageBreak();
                                } else {
                                    pageBreaks.add(new Point(i, j));
                                }
                            } else {
                                addPageBreak();
                                pageBreaks.add(new Point(i, j));
                            }

                            if ((pageBreaks.size() == 2 && !keywordsShown && article.getKeywords().length() > 4) || (pageBreaks.size() == 3 && !keywordsShown && article.getKeywords().length() > 4)) {
                                String[] keywordArray = article.getKeywords().split(",");
                                float keywordCount = 0;
                                if (keywordArray.length > 4) {
                                    for (int k = 0; k < 4; k++) {
                                        if (keywordArray[k].trim().equalsIgnoreCase("")) {
                                        } else {
                                            keywordCount += 1f;
                                        }
                                    }
                                } else {
                                    for (int l = 0; l < keywordArray.length; l++) {
                                        if (keywordArray[l].trim().equalsIgnoreCase("")) {

                                        } else {
                                            keywordCount += 1f;
                                        }
                                    }
                                }

                                if (keywordCount == 3f){
                                    keywordCount = 3.3f;
                                }

                                float textWidth = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent()+ CommonUtils.dpToPx(50f, getContext()))*keywordCount;
                                RectF rect = new RectF();
                                float height = 0f;
                                if (screenType.equalsIgnoreCase("1")) {
                                    textWidth = (-keywordPaint.getFontMetrics().ascent + keywordPaint.descent()+ CommonUtils.dpToPx(37f, getContext()))*keywordCount;
                                }
                                if (screenType.equalsIgnoreCase("1")) {
                                    rect.set(getPaddingLeft(), y, getPaddingLeft() + getWidth() - getPaddingLeft() * 2, y + textWidth);
                                    height = rect.height() + getPaddingTop1() * 2;
                                } else if (screenType.equalsIgnoreCase("2")) {
                                    rect.set(getPaddingLeft1(), y,
                                            getPaddingLeft1() + getWidth() - getPaddingLeft1() * 2, y + textWidth + getPaddingTop1());
                                    height = rect.height() + textWidth + getPaddingTop1() * 2 + 0f;
                                } else if (screenType.equalsIgnoreCase("3")) {
                                    rect.set(getPaddingLeft(), y
                                            , getWidth() / 2 - rightInset, y + textWidth + getPaddingTop());
                                    height = rect.height() + getPaddingTop1() * 2;
                                    if(columnMode==2){
                                        height = getPaddingTop1();
                                    }
                                }


                                // In single-column mode, the cursor moves down by the reserved
                                // height itself.
                                y += height;
                                keywordsOffset = height;
                                keywordsShown = true;
                                keywordsPageIndex = pageBreaks.size() - 1;
                            }

                            z = 0f;
                        }
                    }
                    x += wrappedWordSize;
                }
                // Spacing after an entry follows the paint of its last word: a title adds a line
                // minus lineSpacing, a subtitle a line plus lineSpacing plus 2, and anything else
                // two lines, which leaves a blank line between paragraphs.
                if (currentPaint == titlePaint) {
                    y += -currentPaint.getFontMetrics().ascent + currentPaint.descent() - lineSpacing;
                } else if(currentPaint == subTitlePaint) {
                    y += -currentPaint.getFontMetrics().ascent + currentPaint.descent() + lineSpacing + 2;
                } else {
                    y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                    y += -currentPaint.getFontMetrics().ascent + currentPaint.descent();
                }
            }
            // The next entry starts at the left edge of the current column.
            if(columnMode == 1) {
                x = getPaddingLeft1();
            } else {
                x = getWidth1() / 2;
            }
            resumeWordIndex = 0;
        }
    }

    /**
     * Scales the lead image to half the content area on its long side while keeping the aspect
     * ratio. For example, a 1200x800 area and a 1000x500 image give 600x300, and a portrait area
     * with a landscape image uses the full width.
     */
    private Point computeImagePoint(Object key, float x, float y) {
        ImageModel imgModel = (ImageModel) key;
        float w = imgModel.getOwidth();
        float h = imgModel.getOheight();
        if (contentWidth > contentHeight) {
            if (w > h) {
                w = contentWidth/2;
                h = h * w / imgModel.getOwidth();
            } else {
                h = contentHeight / 2;
                w = w * h / imgModel.getOheight();
            }
        } else {
            if (h > w) {
                h = contentHeight / 2;
                w = w * h / imgModel.getOheight();
            } else {
                w = contentWidth;
                h = h * w / imgModel.getOwidth();
            }
        }
        return new Point((int) w, (int) h);
    }

    /**
     * Sizes an image for the top of a page. A landscape image wider than the content spans it from
     * the corner; one between half and full width fits the width less twice the left padding; a
     * narrower one takes two thirds of the width.
     */
    private Rect computeImageRect(Object key) {
        ImageModel imgModel = (ImageModel) key;
        float l = getPaddingLeft1();
        float t = getPaddingTop1();
        float w = imgModel.getOwidth();
        float h = imgModel.getOheight();
        float r = 0, b = 0;
        if (w > h) {
            if (w > contentWidth) {
                l = 0;
                t = 0;
                r = contentWidth;
                b = h * contentWidth / w;
            } else {
                // For example, contentWidth 1200, an 800x400 image, left padding 20 and bottom
                // padding 30 give wFit 1160, hFit 580 and the rect (20, 30, 1180, 610).
                if (w < contentWidth && w > contentWidth / 2) {
                    float wFit = contentWidth - getPaddingLeft1() * 2;
                    float hFit = wFit * h / w;
                    l = (contentWidth - wFit) / 2;
                    t = getPaddingBottom1();
                    r = (contentWidth + wFit) / 2;
                    b = ((int) hFit + getPaddingBottom1());
                } else {
                    float wFit = (contentWidth * 2) / 3;
                    float hFit = wFit * h / w;

                    l = (contentWidth - wFit) / 2;
                    t = getPaddingBottom1();
                    r = (contentWidth + wFit) / 2;
                    b = ((int) hFit + getPaddingBottom1());
                }
            }
        } else {
            // Portrait images fit the content height less the bars and twice the top padding,
            // unless they are at most half the content width, in which case they fit half the
            // content height less the bars.
            if (h > contentHeight) {
                float hFit = contentHeight - getHeightOffset() - (getPaddingTop1() * 2);
                float wFit = hFit * w / h;
                l = (contentWidth - wFit) / 2;
                t = getPaddingBottom1();
                r = (contentWidth + wFit) / 2;
                b = ((int) hFit + getPaddingBottom1());
                // Building the rect for an over-tall portrait image also records a (-1, -1) entry
                // in pageBreaks.
                pageBreaks.add(new Point(-1, -1));
            } else {
                if (w < contentWidth && w > contentWidth / 2) {
                    float hFit = contentHeight - getHeightOffset() - (getPaddingTop1() * 2);
                    float wFit = hFit * w / h;
                    l = (contentWidth - wFit) / 2;
                    t = getPaddingBottom1();
                    r = (contentWidth + wFit) / 2;
                    b = ((int) hFit + getPaddingBottom1());
                } else {
                    float hFit = (contentHeight / 2) - getHeightOffset();
                    float wFit = hFit * w / h;

                    l = (contentWidth - wFit) / 2;
                    t = getPaddingBottom1();
                    r = (contentWidth + wFit) / 2;
                    b = ((int) hFit + getPaddingBottom1());
                }
            }
        }
        return new Rect((int) l, (int) t, (int) r, (int) b);
    }

    /**
     * Tag fragments, quotes and some entities are removed before the value is parsed as a float.
     * "&amp;" becomes a space.
     */
    private String stripImageAttribute(String src) {
        // The replacements run in the order listed; for example, "\"640\"" becomes "640", and a
        // result that still fails to parse falls back to 0 in buildContent.
        return src.replaceAll("<(.?)\\>", " ")
                .replaceAll("<(.*?)\\\n", " ")
                .replaceFirst("(.*?)\\>", " ")
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", " ")
                .replaceAll("\"", "")
                .replaceAll("&#8203;", "");
    }

    /**
     * "&quot;" is dropped and "&amp;" becomes a space, not "&".
     */
    private String unescapeHtml(String desc) {
        // The subtitle passes through here before its paragraph tags are dropped and Html.fromHtml
        // renders it.
        return desc.replaceAll("&nbsp;", " ")
                .replaceAll("&quot;", "")
                .replaceAll("&amp;", " ")
                .replaceAll("&rsquo;", "'")
                .replaceAll("&#39;", "'")
                .replaceAll("&#8203;", "");
    }

    /**
     * Marks a page that has no image, using index -1 and an empty caption.
     */
    private void addPageBreak() {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<Rect> pageRects = new ArrayList<>();
        Images pageImage = new Images(images, pageRects, -1, "");
        pageImages.add(pageImage);
    }

    /**
     * Each image gets the current index and post-increments it, so the first image added gets 0.
     */
    private void addImage(String imgSrc, String imgText, Rect imageRect) {
        ArrayList<String> images = new ArrayList<>();
        images.add(imgSrc);
        ArrayList<Rect> pageRects = new ArrayList<>();
        pageRects.add(imageRect);
        Images pageImage = new Images(images, pageRects, imageIndex++, imgText);
        pageImages.add(pageImage);
    }

    private void loadArticleFields() {
        // Concatenating with "" turns any null field into the string "null", which buildContent
        // then checks for the byline.
        magazineName = ""+article.getMagazineName();
        titleText = ""+article.getTitle();
        shortDescText = ""+article.getShortDesc();
        authorText = ""+article.getMagzByline();
        imageUrl = ""+article.getPrefImg();
        articleContent = ""+article.getArticleContent();

        ((ArticlePagerAdapter) parentViewPager.getAdapter()).putArticle(article, adapterPosition);

        // Runs only from onPostExecute after a non-null article, so buildContent can read its
        // image sizes and keywords.
        setTextList(articleContent);
    }

    /**
     * The view is made visible before the alpha animation starts, so the fade-in can be seen.
     */
    private void fadeInProgress() {
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
            progressView.animate().alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(VISIBLE);
                        }
                    });
        }
    }

    /**
     * Refreshes the count first; zero gives a fixed sentence, and any other value, including a
     * negative one, is placed in the localized sentence.
     */
    public String getArticleText() {
        getCountAvail();
        if (availableArticles == 0) {
            return "You have read your full articles!";
        }

        return context.getResources().getString(com.evrorex.yctbooks.R.string.you_have) + " " + availableArticles + " " +
                context.getResources().getString(com.evrorex.yctbooks.R.string.free_articles_tap_to_read);
    }

    /**
     * The total allowance minus the number already read, both taken from preferences; the result
     * is also stored in availableArticles.
     */
    public int getCountAvail() {
        int num = PrefsManager.getInstance(context).getInt("num_articles");
        availableArticles = PrefsManager.getInstance(context).getInt("total_articles") - num;
        return availableArticles;
    }

    public String getMagazineName() {
        return magazineTitle;
    }

    public ViewPager getmArticleViewPager() {
        return articleViewPager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen type "1" ignores configuration changes.
        if (getResources().getString(com.evrorex.yctbooks.R.string.screen_type).equalsIgnoreCase("1")) {
            return;
        }
        // Otherwise the listener gets the current pager item and this view's id, unless the
        // photo-gallery preference (default false) is set.
        if (selectionListener != null && !PrefsManager.getInstance(context).getBooleanWithDefault("photoGalleryActivity", false))
            selectionListener.onSelectionChanged(articleViewPager.getCurrentItem(), getId());
    }

    public void setArticleCountView() {
        // "1".equals handles a null flag, which shows the row like any value other than "1".
        if ("1".equals(articleData.getFlag())) {
            articleCountLayout.setVisibility(GONE);
        } else {
            articleCountLayout.setVisibility(VISIBLE);
        }
    }

    public void setGoldBottom() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        goldBottomLayout.setLayoutParams(layoutParams);
        int horizontalPadding = (int) CommonUtils.dpToPx(7f, context);
        int outerMargin = 0;
        int innerMargin = 0;
        int textPadding = 0;
        ViewGroup.MarginLayoutParams lParams = null;
        ViewGroup.MarginLayoutParams rParams = null;

        // Screen type "1" stacks both views vertically at full width; other types lay them side by
        // side with fixed widths and 20 dp vertical padding.
        if (screenType.equals("1")) {
            goldBottomLayout.setOrientation(LinearLayout.VERTICAL);
            outerMargin = (int) CommonUtils.dpToPx(27f, context);
            innerMargin = (int) CommonUtils.dpToPx(5f, context);
            textPadding = (int) CommonUtils.dpToPx(7f, context);
            lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(outerMargin, innerMargin, outerMargin, innerMargin);
            rParams.setMargins(outerMargin, innerMargin, outerMargin, (int) CommonUtils.dpToPx(10f, context));
        } else {
            int ww = 0;
            goldBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            goldBottomLayout.setPadding(horizontalPadding, (int) CommonUtils.dpToPx(20f, context), horizontalPadding, (int) CommonUtils.dpToPx(20f, context));
            // The width is contentWidth divided by 3 or 4.5 in orientation 1, or by 3.5 or 5
            // otherwise (screen type "2" uses the smaller divisor), then converted as a dp value.
            // For example, contentWidth 900 on type "2" in orientation 1 gives dpToPx(300).
            if (CommonUtils.getOrientation(context) == 1) {
                if (screenType.equals("2")) {
                    ww = (int) CommonUtils.dpToPx(contentWidth / 3, context);
                } else {
                    ww = (int) CommonUtils.dpToPx(contentWidth / 4.5f, context);
                }
            } else {
                if (screenType.equals("2")) {
                    ww = (int) CommonUtils.dpToPx(contentWidth / 3.5f, context);
                } else {
                    ww = (int) CommonUtils.dpToPx(contentWidth / 5, context);
                }
            }

            innerMargin = (int) CommonUtils.dpToPx(5f, context);
            outerMargin = (int) CommonUtils.dpToPx(10f, context);
            textPadding = outerMargin;
            lParams = new LinearLayout.LayoutParams(ww, LinearLayout.LayoutParams.WRAP_CONTENT);
            rParams = new LinearLayout.LayoutParams(ww, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(innerMargin, outerMargin, innerMargin, outerMargin);
            rParams.setMargins(innerMargin, outerMargin, innerMargin, (int) CommonUtils.dpToPx(10f, context));
        }

        // The left view keeps two lines and the right one a single line, both centred, with the
        // margins chosen above.
        goldLeftView.setLines(2);
        goldRightView.setSingleLine(true);
        goldRightView.setPadding(textPadding, textPadding, textPadding, textPadding);
        goldLeftView.setLayoutParams(lParams);
        goldRightView.setLayoutParams(rParams);
        goldLeftView.setGravity(Gravity.CENTER);
        goldRightView.setGravity(Gravity.CENTER);
    }

    public void setLastItem(boolean lstItem) {
        lastItem = lstItem;
    }

    public void setMagazineName(String magazineName) {
        magazineTitle = magazineName;
    }

    public void setTextList(String textList) {
        // Order matters: layoutContent reads the map that buildContent fills, and pageBreaks is
        // final only after layout, when its size gives the page count.
        buildContent();
        layoutContent();
        setArticleCountView();

        // When the stored title is not "Magazine", the fetched magazine name is shown, except that
        // a magazine or issue id of "0" hides the name view while keeping its space; the share
        // icon is hidden. Otherwise the stored title is shown in blue with the share icon.
        if (!magazineTitle.equals("Magazine")) {
            if(magazineName!=null){
                if(articleData.getMagid().equals("0") || articleData.getIssueid().equals("0")) {
                    magazineNameView.setVisibility(INVISIBLE);
                }else {
                    magazineNameView.setText(magazineName);
                }
            }
            shareIcon.setVisibility(GONE);
        } else {
            magazineNameView.setText(getMagazineName());
            magazineNameView.setTextColor(Color.parseColor("#3399ff"));
            shareIcon.setVisibility(VISIBLE);
        }

        pageLabel = getResources().getString(com.evrorex.yctbooks.R.string.page);
        // The last character of the localized page label is dropped before " 1/N" is appended,
        // where N is the number of page starts; for example, five pages give " 1/5".
        pageLabel = pageLabel.substring(0, pageLabel.length() - 1);
        pageIndicator.setText(pageLabel + " 1/" + pageBreaks.size());
    }

}
