/*
 * Requests runtime permissions for a page. On the UI thread it first saves the down buffer under
 * the request code, in the main activity's web view fragment or in the WebViewActivity. It then
 * asks for the listed permissions, or, when the list is empty, for a fixed set chosen by the
 * request code.
 */
package com.ms.iportal.app.ns;

import android.Manifest;
import android.app.Activity;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.Validate;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.activity.WebViewActivity;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.AppContext;

import java.util.List;

public class A1021 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        Activity act = reqStream.getActivity();
        // The code defaults to CApp.K_RequestCode_2, which with no list asks for the camera.
        int requestCode = reqStream.getInteger("requestCode", CApp.K_RequestCode_2);
        List<String> permissions = reqStream.getList("permissions", String.class);
        act.runOnUiThread(() -> {
            //回存REQUESTCODE
            if (act instanceof MainActivity) {
                ((MainActivity) act).getWebViewFragment().setBuffer(requestCode, reqStream.getDownbuf());
            }
            if (act instanceof WebViewActivity) {
                ((WebViewActivity) act).setBuffer(requestCode, reqStream.getDownbuf());
            }

            if (!Validate.isEmpty(permissions)) {
                AppContext.callPermissions(requestCode, act, permissions.toArray(new String[]{}));
            } else {
                // For example, code K_RequestCode_2003 with no list asks for camera and read
                // storage together. A code matching no case asks for nothing, though the buffer
                // has already been saved.
                switch (requestCode) {
                    case CApp.K_RequestCode_1:
                        AppContext.callPermissions(requestCode, act, Manifest.permission.READ_EXTERNAL_STORAGE);
                        break;
                    case CApp.K_RequestCode_2:
                        AppContext.callPermissions(requestCode, act, Manifest.permission.CAMERA);
                        break;
                    case CApp.K_RequestCode_3:
                        AppContext.callPermissions(requestCode, act, Manifest.permission.READ_PHONE_STATE);
                        break;
                    case CApp.K_RequestCode_4:
                        AppContext.callPermissions(requestCode, act, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        break;
                    case CApp.K_RequestCode_2003:
                        AppContext.callPermissions(requestCode, act, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                        break;
                }
            }
        });
        reqStream.putReason(RWarn._000000, "success");
    }

}
