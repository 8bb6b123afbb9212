package com.evrorex.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the native PDF renderer behind com.evrorex.pdfium (not served by the registry):
 * the members the reader calls, handing on to Apache PDFBox to open, count and draw pages.
 */
public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    /** Reads the whole file behind fd (the caller keeps and closes fd). */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new PdfDocument(PDDocument.load(bytes.toByteArray(), password == null ? "" : password));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Checks that the page exists; PDFBox needs no page to be opened before drawing. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return Math.round(box(doc, index).getWidth());
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(box(doc, index).getHeight());
    }

    /** Draws the page scaled to drawSizeX by drawSizeY at (startX, startY) of bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        PDRectangle box = box(doc, pageIndex);
        float scaleX = drawSizeX / box.getWidth();
        float scaleY = drawSizeY / box.getHeight();
        BufferedImage image;
        try {
            image = new PDFRenderer(doc.document).renderImage(pageIndex, Math.max(scaleX, scaleY));
        } catch (IOException e) {
            throw new IllegalStateException("page " + pageIndex + " can't be drawn", e);
        }
        int w = Math.min(Math.min(drawSizeX, image.getWidth()), bitmap.getWidth() - startX);
        int h = Math.min(Math.min(drawSizeY, image.getHeight()), bitmap.getHeight() - startY);
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, startX, startY, w, h);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
            // nothing is left open to release
        }
    }

    private static PDRectangle box(PdfDocument doc, int index) {
        PDRectangle box = doc.document.getPage(index).getCropBox();
        int rotation = doc.document.getPage(index).getRotation();
        return rotation % 180 == 0 ? box : new PDRectangle(box.getHeight(), box.getWidth());
    }
}
