package com.evrorex.mynewstand.pdf;

import android.content.Context;
import android.graphics.Point;

import com.evrorex.mynewstand.models.Interactive;
import com.evrorex.pdfium.PdfiumCore;

import java.io.File;

/**
 * An advertisement page that comes as a PDF: its first page drawn by the PDF renderer. An ad image
 * that is not a PDF is shown as AdPageView shows it.
 */
public class AdPDFPageView extends AdPageView {
    private final PdfiumCore pdfiumCore;
    private final Point size;

    public AdPDFPageView(Context context, PdfiumCore pdfiumCore, Point size, String bookId, String adFile,
                         Interactive interactive) {
        super(context);
        this.pdfiumCore = pdfiumCore;
        this.size = size;
        setContentDescription(interactive == null ? adFile : interactive.getTitle());
    }

    @Override
    public void setPageTempImage(String folder, String file) {
        File pdf = new File(folder, file == null ? "" : file);
        if (pdf.isFile() && pdf.getName().endsWith(".pdf")) {
            setImageBitmap(PDFPageView.renderFile(pdfiumCore, pdf, 0, "", size));
        } else {
            super.setPageTempImage(folder, file);
        }
    }
}
