/*
 * Unlike the library, which decodes the document in the background and renders its pages, fromFile
 * only records the default page and listeners in a Configurator. load() then opens the file at
 * once and stores its metadata for getDocumentMeta. It calls the load listener, then the page
 * change listener with the default page.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfBoxMeta;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Stand-in for barteksc android-pdf-viewer's PDFView (not served here). Nothing is rendered: load()
 * reads the file with PDFBox, on the calling thread, and reports its page count and metadata to the
 * listeners; a file that cannot be read goes to the page error listener.
 */
public class PDFView extends View {

    private static final String TAG = PDFView.class.getSimpleName();

    private PdfDocument.Meta documentMeta;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return documentMeta;
    }

    public class Configurator {

        private final File file;
        private int defaultPage = 0;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        // Annotations, scroll handle, spacing and fit policy only concern drawing, which is not done.
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public void load() {
            int pageCount;
            try (PDDocument document = PDDocument.load(file)) {
                documentMeta = PdfBoxMeta.of(document);
                pageCount = document.getNumberOfPages();
            } catch (IOException e) {
                // In the library, a document that cannot be opened goes to the error listener set
                // by onError, not to the page error listener.
                if (onPageErrorListener != null) {
                    onPageErrorListener.onPageError(defaultPage, e);
                } else {
                    Log.e(TAG, "load pdf error", e);
                }
                return;
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(defaultPage, pageCount);
            }
        }
    }
}
