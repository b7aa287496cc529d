package com.huawei.hms.ml.scan;

/**
 * Stand-in for Huawei Scan Kit's HmsScanAnalyzerOptions (not served here): the scan types asked for
 * (0 = all).
 */
public class HmsScanAnalyzerOptions {

    public final int[] scanTypes;

    private HmsScanAnalyzerOptions(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {

        private int[] scanTypes = new int[0];

        public Creator setHmsScanTypes(int... scanTypes) {
            this.scanTypes = scanTypes;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}
