package com.evrorex.mynewstand.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.talvarex.evrorex.utils.AppLog;
import com.evrorex.pdfium.PdfDocument;
import com.evrorex.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

/**
 * One page of a downloaded issue (two side by side in a landscape spread), drawn by the PDF
 * renderer from basePath: "n.pdf" for page n of a page-by-page download, else page n of the single
 * issue file there. pdfKey is the password of an encrypted issue, handed to the renderer as it is.
 */
public class PDFPageView extends ImageView {
    private final PdfiumCore pdfiumCore;
    private final Point size;
    private final String basePath;
    private final String pdfKey;
    private int page;

    public PDFPageView(Context context, PdfiumCore pdfiumCore, Point size, String bookId, String basePath,
                       String pdfKey, String pageLayout, int splitOffset) {
        super(context);
        this.pdfiumCore = pdfiumCore;
        this.size = size;
        this.basePath = basePath;
        this.pdfKey = pdfKey;
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.DKGRAY);
    }

    /** Page n (zero-based) goes into this view; nothing is drawn until setPageTempImage. */
    public void setPage(int page) {
        this.page = page;
        setImageBitmap(null);
    }

    public void setPageInfo(int page, int position, int pn, int splitOffset) {
        this.page = page;
        setContentDescription("page " + (page + 1));
    }

    /** Draws the page, or both pages of the spread the reader shows at position. */
    public void setPageTempImage(int page, int position, int pn) {
        this.page = page;
        boolean spread = getContext() instanceof PDFActivity && ((PDFActivity) getContext()).isSpread(position);
        int first = spread ? ((PDFActivity) getContext()).pageAt(position) : page;
        Bitmap left = render(pdfiumCore, new File(basePath), first, pdfKey, size);
        Bitmap right = spread ? render(pdfiumCore, new File(basePath), first + 1, pdfKey, size) : null;
        if (left != null && right != null) {
            Bitmap both = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
                    Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(both);
            canvas.drawBitmap(left, 0, 0, null);
            canvas.drawBitmap(right, left.getWidth(), 0, null);
            left = both;
        }
        setImageBitmap(left);
    }

    public int getPage() {
        return page;
    }

    /**
     * Page n of the issue in folder: the file "n.pdf" when the issue came page by page, else page
     * n of the issue's one file. Null when it is missing or can't be opened.
     */
    static Bitmap render(PdfiumCore pdfiumCore, File folder, int page, String password, Point size) {
        File file = new File(folder, page + ".pdf");
        int index = 0;
        if (!file.exists()) {
            file = issueFile(folder);
            index = page;
        }
        return file == null ? null : renderFile(pdfiumCore, file, index, password, size);
    }

    /** Page index of file, scaled to fit size (twice its point size when size is not known yet). */
    static Bitmap renderFile(PdfiumCore pdfiumCore, File file, int index, String password, Point size) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            PdfDocument document = pdfiumCore.newDocument(fd, password);
            try {
                if (index >= pdfiumCore.getPageCount(document)) {
                    return null;
                }
                pdfiumCore.openPage(document, index);
                int width = pdfiumCore.getPageWidthPoint(document, index);
                int height = pdfiumCore.getPageHeightPoint(document, index);
                float scale = size == null || size.x <= 0 || size.y <= 0 ? 2f
                        : Math.min(size.x / (float) width, size.y / (float) height);
                int w = Math.max(1, Math.round(width * scale));
                int h = Math.max(1, Math.round(height * scale));
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(document, bitmap, index, 0, 0, w, h);
                return bitmap;
            } finally {
                pdfiumCore.closeDocument(document);
            }
        } catch (IOException e) {
            AppLog.error("reader", file + ": " + e);
            return null;
        }
    }

    /** The single issue file of a folder: the one that is neither a page file nor a part file. */
    static File issueFile(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.getName().matches("\\d+\\.pdf") && !f.getName().endsWith(".download")) {
                    return f;
                }
            }
        }
        return null;
    }
}
