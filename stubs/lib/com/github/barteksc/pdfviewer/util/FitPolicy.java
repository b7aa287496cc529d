package com.github.barteksc.pdfviewer.util;

/**
 * Stand-in for android-pdf-viewer's FitPolicy (not served here).
 */
public enum FitPolicy {
    BOTH
}
