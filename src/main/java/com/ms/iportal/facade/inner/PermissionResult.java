/*
 * Acts on the outcome of a permission request, by request code. With permission granted it opens
 * the image selector, the camera or the HMS scanner; without it, it answers any waiting
 * file-chooser callback with null and shows a notice. Other codes are reported to the page through
 * app.onRequestPermissionsResult. The sender's buffer under the same code carries settings in and
 * the camera path out. It is cleared here only when permission was denied, since after a grant the
 * following activity result still reads it.
 */
package com.ms.iportal.facade.inner;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.ms.asmi.framework.ega.AbstractActivity;
import com.ms.asmi.framework.egi.IAction;
import com.ms.asmi.framework.util.AlertHelper;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.JsonUtils;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.controls.WebViewFragment;

import java.util.Map;

public class PermissionResult {
    public static void onExec(Object sender, int requestCode, boolean ret, Map<String, Boolean> data) {
        Activity activity = sender instanceof Activity ? (Activity) sender : null;
        IAction action = sender instanceof IAction ? (IAction) sender : null;
        HashMap buffer = null;
        if(sender instanceof MainActivity){
            buffer = ((MainActivity)sender).getWebViewFragment() .getBuffer(requestCode);
        }else if(sender instanceof AbstractActivity){
            buffer = ((AbstractActivity)sender).getBuffer(requestCode);
        }else if(sender instanceof WebViewFragment){
            buffer = ((WebViewFragment)sender).getBuffer(requestCode);
            activity =((WebViewFragment)sender).getActivity() ;
        }

        buffer = buffer == null ? new HashMap() : buffer;



        switch (requestCode) {
            case CApp.K_RequestCode_1: {
                if (ret) {//有读取权限,打开相册.
                    // "radio" comes from FileChooser's gallery option; without it the selector is
                    // opened with false.
                    ImageSelectorUtils.openPhoto(activity, CApp.K_RequestCode_1, buffer.getBoolean("radio", false), 0);
                } else {//没有读取外部存储权限,回调失败
                    if(buffer.containsKey("filePathCallback")){
                        // The callback is read, not removed, because the whole buffer is dropped
                        // at the end of a denied request.
                        ValueCallback<Uri[]> filePathCallback = (ValueCallback<Uri[]>) buffer.get("filePathCallback");
                        filePathCallback.onReceiveValue(null);
                    }
                    AlertHelper.show(activity, "APP没有读取外部存储权限.");
                }
                break;

            }
            case CApp.K_RequestCode_2: {//要图片的文件地址放入后台
                if (ret) {//有拍照权限,打开照相机
                    // The path is kept as "a-path" so ActivityResult can find the photo. It is
                    // null when startActionCapture declined to start.
                    String path = ActivityResult.startActionCapture(activity, requestCode);
                    buffer.put("a-path", path);
                } else {//没有拍照权限回调
                    if(buffer.containsKey("filePathCallback")){
                        ValueCallback<Uri[]> filePathCallback = (ValueCallback<Uri[]>) buffer.get("filePathCallback");
                        filePathCallback.onReceiveValue(null);
                    }
                    AlertHelper.show(activity, "APP没有拍照权限.");
                }
                break;
            }
            case CApp.K_RequestCode_2003: {
                int scantype = 0;
                // The scan type stays 0 unless the buffer asks for "qrCode". The scanner is
                // started whatever ret is.
                if ("qrCode".equals(buffer.getString("scanType"))) {
                    scantype = HmsScan.QRCODE_SCAN_TYPE;
                }
                ScanUtil.startScan(activity, requestCode, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(scantype).create());
                break;
            }
            default: {
                // For ret true and code 7 the page runs
                // javascript:app.onRequestPermissionsResult(true,7,...) with the permission map as
                // JSON.
                String script = "javascript:app.onRequestPermissionsResult(&succ,&requestCode,&data)".replace("&succ", String.valueOf(ret))
                        .replace("&requestCode", String.valueOf(requestCode))
                        .replace("&data", JsonUtils.map2sjson(data));
                action.execute(sender, script);
            }
        }
        // A granted request keeps its buffer for the activity result that follows; only a denial
        // drops it here.
        if (!ret) {
            if (sender instanceof MainActivity) {
                ((MainActivity)sender).getWebViewFragment().removeBuffer(requestCode);
            } else if (sender instanceof AbstractActivity) {
                ((AbstractActivity)sender).removeBuffer(requestCode);
            } else if(sender instanceof WebViewFragment){
                ((WebViewFragment)sender).removeBuffer(requestCode) ;
            }
        }
    }
}
