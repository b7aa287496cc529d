/*
 * Answers a WebView file-chooser request by offering camera, gallery and file options in a
 * BSDialog. It stores the WebView callback in the sender's buffer under the chosen option's
 * request code, then starts that option. The result handlers later take the callback from that
 * buffer.
 */
package com.ms.iportal.facade.inner;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.fragment.app.Fragment;

import com.ms.asmi.framework.egi.IBuffer;
import com.ms.asmi.framework.util.HashMap;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.buffer.struct.EPair;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.AppContext;
import com.ms.iportal.utils.ShareUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileChooser {
    public static void onExec(Object sender, ValueCallback<Uri[]> filePathCallback, String[] accept, int mode) {

        List<String> mimeTypes =new LinkedList<>() ;
        // A Fragment sender supplies its host activity. For MainActivity the buffer is its
        // WebViewFragment, which is where ActivityResult and PermissionResult look for it.
        Activity activity = sender instanceof Activity ? (Activity)sender : (sender instanceof Fragment ? ((Fragment)sender).getActivity() : null);
        IBuffer buffer = (sender instanceof IBuffer ? (IBuffer) sender : null);
        if(sender instanceof MainActivity){
            buffer = ((MainActivity)sender).getWebViewFragment();
        }
        if (activity == null || buffer == null) {
            Log.e("FileChooser", "activity or buffer is null");
            return;
        }
        boolean flag = false;
        if(accept != null){
            for(String key:accept){
                if(!Validate.isEmpty(key)){
                    mimeTypes.add(key) ;
                    if(key.startsWith("image")){
                        flag = true;
                    }
                }
            }
        }

        List<EPair> items = new ArrayList<>();
        // An empty accept list also offers all three options.
        if (flag || mimeTypes.isEmpty()) {
            items.add(new EPair("1", "相机"));
            items.add(new EPair("2", "图库"));
        }
        items.add(new EPair("3", "文件"));
        IBuffer finalBuffer = buffer;
        // The dialog is made non-cancelable, so the request ends only through one of its options
        // or its text control.
        BSDialog.createDialog(activity, (pair) -> {
            HashMap params = new HashMap();
            if (pair != null && "1".equals(pair.getKey())) {
                params.put("filePathCallback", filePathCallback);
                finalBuffer.setBuffer(CApp.K_RequestCode_2, params);
                AppContext.callPermissions(CApp.K_RequestCode_2,activity,Manifest.permission.CAMERA);
            } else if (pair != null && "2".equals(pair.getKey())) {
                params.put("filePathCallback", filePathCallback);
                // mode 1 allows several files, so the gallery gets radio false and the explorer is
                // opened for multiple selection.
                params.put("radio", mode != 1);
                finalBuffer.setBuffer(CApp.K_RequestCode_1, params);
                AppContext.callPermissions(CApp.K_RequestCode_1,activity,Manifest.permission.READ_EXTERNAL_STORAGE);
            } else if (pair != null && "3".equals(pair.getKey())) {
                params.put("filePathCallback", filePathCallback);
                finalBuffer.setBuffer(CApp.K_RequestCode_2002, params);
                ShareUtils.openExplorer(activity,mimeTypes.toArray(new String[0]), mode == 1);
            } else {
                filePathCallback.onReceiveValue(null);
            }
        }).setCancelable(false).show(items);
    }
}
