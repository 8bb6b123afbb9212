package com.evrorex.mynewstand.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.ActivityTableOfContents;
import com.evrorex.mynewstand.models.GetMagazineSeiSample;
import com.evrorex.pdfium.PdfDocument;
import com.evrorex.pdfium.PdfiumCore;
import com.evrorex.yctbooks.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pdf.pages.PageAdapter;
import pdf.pages.PageItem;

import storage.DatabaseHelper;

/**
 * The reader of a downloaded issue: the pages under storage/[Library/]magazineId/magazineId/
 * editionId (or storage/Books/...) in a ReaderView through PageAdapter, one page a position, or
 * spreads of two in landscape. It opens at "pNo" or "page" (printed page, from 1), leads to the
 * table of contents (which answers 220 with "pageNo"), and answers 150 with "editionId" and
 * "download" (the edition's download url) when closed.
 */
public class PDFActivity extends AppCompatActivity {
    static final int REQUEST_CONTENTS = 220;
    static final int RESULT_CLOSED = 150;

    /** The screen orientation (1 portrait, 2 landscape); PageAdapter pairs pages in landscape. */
    public int orientation;
    /** True when landscape too shows one page a position (an issue of one page makes no spread). */
    public boolean doublePage;
    /** The number of the issue's pages. */
    public int pageCount2;
    /** A preview shows the pages one behind in page layout "1"; downloaded issues are no preview. */
    public boolean isPreview;

    private final ArrayList<PageItem> pages = new ArrayList<>();
    private String magazineId;
    private String editionId;
    private String magazineName;
    private String basePath;
    private PdfiumCore pdfiumCore;
    private DatabaseHelper database;
    private PageAdapter pageAdapter;
    private ReaderView readerView;
    private TextView pageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        Intent intent = getIntent();
        magazineId = intent.getStringExtra("magazineId");
        editionId = intent.getStringExtra("editionId");
        magazineName = intent.getStringExtra("magazineName") == null ? "" : intent.getStringExtra("magazineName");
        orientation = getResources().getConfiguration().orientation;
        database = new DatabaseHelper(this);
        database.open();
        basePath = issueFolder(intent.getBooleanExtra("isLib", false)).getPath();
        pdfiumCore = new PdfiumCore(this);
        // An encrypted issue opens with the password stored with its key; others have none.
        ArrayList<GetMagazineSeiSample> keys = database.getMagazineSeiSamples(magazineId, editionId);
        String password = keys.isEmpty() ? "" : keys.get(0).getPw();
        loadPages(password);
        doublePage = pageCount2 < 2;
        int splitOffset = 0;

        ((TextView) findViewById(R.id.pdf_title)).setText(magazineName);
        pageInfo = findViewById(R.id.pdf_page_info);
        findViewById(R.id.pdf_contents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contents = new Intent(PDFActivity.this, ActivityTableOfContents.class);
                contents.putExtra("magazineId", magazineId);
                contents.putExtra("editionId", editionId);
                startActivityForResult(contents, REQUEST_CONTENTS);
            }
        });
        pageAdapter = new PageAdapter(this, pdfiumCore, basePath, pages, splitOffset, editionId, "", password,
                magazineName, magazineName, "", !doublePage, database.getUserDetails().getUserID());
        readerView = new ReaderView(this) {
            @Override
            protected void onMoveToChild(int i) {
                showPageInfo(i);
            }
        };
        ((FrameLayout) findViewById(R.id.pdf_reader)).addView(readerView);
        // A turn of the screen keeps the page read, in the new layout's position.
        ReaderView.currentIndex = positionOf(savedInstanceState != null ? savedInstanceState.getInt("page")
                : startPage(intent));
        readerView.setAdapter(pageAdapter);
        if (pages.isEmpty()) {
            pageInfo.setText(R.string.issue_not_downloaded);
        } else {
            // The issue goes to the top of the reading history, and My collection shows its first
            // tab again when it comes back.
            database.saveLastReadIssue(magazineId, "", editionId);
            PrefsManager.getInstance(this).setFlag("continue_read", true);
        }
    }

    /** The page asked for in "pNo" or "page" (printed number from 1), as an index from 0. */
    private int startPage(Intent intent) {
        String page = intent.getStringExtra("pNo") != null ? intent.getStringExtra("pNo") : intent.getStringExtra("page");
        try {
            return Math.max(0, Integer.parseInt(page.trim()) - 1);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private File issueFolder(boolean isLib) {
        String root = EvrorexApp.storagePath;
        File folder = new File(root + (isLib ? "/Library" : "") + "/" + magazineId + "/" + magazineId + "/" + editionId);
        if (!folder.exists()) {
            folder = new File(root + "/Books/" + magazineId + "/" + magazineId + "/" + editionId);
        }
        return folder;
    }

    /** "0.pdf", "1.pdf", ... while they follow on; else the pages of the issue's one file. */
    private void loadPages(String password) {
        File folder = new File(basePath);
        int count = 0;
        while (new File(folder, count + ".pdf").exists()) {
            count++;
        }
        File issue = PDFPageView.issueFile(folder);
        if (count == 0 && issue != null) {
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(issue, ParcelFileDescriptor.MODE_READ_ONLY)) {
                PdfDocument document = pdfiumCore.newDocument(fd, password);
                count = pdfiumCore.getPageCount(document);
                pdfiumCore.closeDocument(document);
            } catch (IOException e) {
                AppLog.error("reader", issue + ": " + e);
            }
        }
        for (int i = 0; i < count; i++) {
            pages.add(new PageItem(editionId, "pdf", String.valueOf(i), "", "", "", "", true, null, "", true));
        }
        pageCount2 = count;
    }

    /** True when position shows two pages: landscape spreads after the cover, but for an even count's last page. */
    boolean isSpread(int position) {
        return orientation == 2 && !doublePage && position > 0 && (position < pageAdapter.getCount() - 1 || pageCount2 % 2 == 1);
    }

    /** The position that shows page index (from 0). */
    private int positionOf(int page) {
        page = Math.min(page, Math.max(0, pageCount2 - 1));
        if (orientation == 1 || doublePage) {
            return page;
        }
        return (page + 1) / 2;
    }

    /** The page index (from 0) that position shows first. */
    int pageAt(int position) {
        return orientation == 1 || doublePage ? position : Math.max(0, position * 2 - 1);
    }

    private void showPageInfo(int position) {
        pageInfo.setText(getString(R.string.pdf_page_of, pageAt(position) + 1, pageCount2));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", pageAt(readerView.getDisplayedViewIndex()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTENTS && resultCode == 220 && data != null) {
            try {
                readerView.setDisplayedViewIndex(positionOf(Integer.parseInt(data.getStringExtra("pageNo")) - 1));
            } catch (NumberFormatException e) {
                AppLog.error("reader", "page " + data.getStringExtra("pageNo"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("editionId", editionId);
        result.putExtra("download", database.getEditionUrl(magazineId, "1", editionId));
        setResult(RESULT_CLOSED, result);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
