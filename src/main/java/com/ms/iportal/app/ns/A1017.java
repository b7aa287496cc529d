/*
 * Fills the response with device and app details: device id, the stored account id and user type
 * (empty string when unset), a fixed devicetype 1 and windowBottom 0, the device token, and the
 * package version with manufacturer and OS release.
 */
package com.ms.iportal.app.ns;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.asmi.framework.util.SPUtils;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.AppContext;

public class A1017 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        //设备标识
        reqStream.put("deviceid", AppContext.getDeviceId());
        //账号id
        reqStream.put(CApp.K_Accountid, SPUtils.get(AppContext.getMainActivity(), CApp.K_Accountid,""));
        //用户类型
        reqStream.put("usertype", SPUtils.get(AppContext.getMainActivity(), CApp.K_UserType,""));
        //设备类型
        reqStream.put("devicetype", 1);
        //设备令牌
        if (AppContext.getMainActivity() != null) {
            // The token is read only when a main activity exists, so the devicetoken key is absent
            // otherwise.
            reqStream.put("devicetoken", AppContext.getMainActivity().getDeviceToken());
        }
        reqStream.put("windowBottom", 0);
        // If the package lookup throws, the error is logged and the version, vendor and sysversion
        // keys are all skipped. The reason is still recorded.
        try {
            PackageInfo packageInfo = AppContext.getApplication().getPackageManager().getPackageInfo(AppContext.getApplication().getPackageName(), 0);
            reqStream.put("versionCode", packageInfo.versionCode);//获取app的版本号
            reqStream.put("versionName", packageInfo.versionName);//获取app的版本名
            reqStream.put(CApp.K_Vendor, Build.MANUFACTURER);//手机厂商
            reqStream.put("sysversion", Build.VERSION.RELEASE);//系统版本号
        } catch (Exception e) {
            Log.d("iPortal", "A1017 Exception(" + e.getMessage() + ")", e);
        }
        reqStream.putReason(RWarn._000000, "success");
    }

}
