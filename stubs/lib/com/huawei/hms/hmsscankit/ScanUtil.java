package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Stand-in for Huawei Scan Kit's ScanUtil (not served here): there is no scanner, so startScan only
 * starts the scan request for result (action "com.huawei.hms.hmsscankit.SCAN", the scan types as the
 * int array extra "scanTypes"); the result path runs on what is handed back (an HmsScan as the
 * "SCAN_RESULT" extra).
 */
public class ScanUtil {

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent("com.huawei.hms.hmsscankit.SCAN");
        intent.putExtra("scanTypes", options.scanTypes);
        activity.startActivityForResult(intent, requestCode);
    }
}
