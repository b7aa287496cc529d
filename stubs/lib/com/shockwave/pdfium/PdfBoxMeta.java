package com.shockwave.pdfium;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Part of the android-pdf-viewer stand-in (stubs/lib): fills pdfium-android's PdfDocument.Meta, whose
 * fields are package-private, from a document read by PDFBox (pdfium's native library does not load
 * on the JVM). Dates stay in the PDF's own form, e.g. "D:20240101120000".
 */
public class PdfBoxMeta {

    public static PdfDocument.Meta of(PDDocument document) {
        COSDictionary info = document.getDocumentInformation().getCOSObject();
        PdfDocument.Meta meta = new PdfDocument.Meta();
        meta.title = info.getString(COSName.TITLE);
        meta.author = info.getString(COSName.AUTHOR);
        meta.subject = info.getString(COSName.SUBJECT);
        meta.keywords = info.getString(COSName.KEYWORDS);
        meta.creator = info.getString(COSName.CREATOR);
        meta.producer = info.getString(COSName.PRODUCER);
        meta.creationDate = info.getString(COSName.CREATION_DATE);
        meta.modDate = info.getString(COSName.MOD_DATE);
        return meta;
    }
}
