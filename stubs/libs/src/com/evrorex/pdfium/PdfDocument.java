package com.evrorex.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Stand-in for the PDF renderer's open document (the native renderer is not served by the
 * registry): holds the document as Apache PDFBox loaded it.
 */
public class PdfDocument {

    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
