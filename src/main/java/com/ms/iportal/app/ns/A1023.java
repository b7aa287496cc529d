/*
 * Gives a notification cue. isSound and isVibration default to 0 and take effect only when equal
 * to 1.
 */
package com.ms.iportal.app.ns;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.facade.AppContext;

public class A1023 implements IReqAction {

    @Override
    public void execute(ReqStream reqStream) {
        //声音0,1
        int isSound = reqStream.getInteger("isSound", 0);
        //震动0,1
        int isVibration = reqStream.getInteger("isVibration", 0);
        Activity activity = reqStream.getActivity();
        // Without the VIBRATE permission, it is requested with CApp.K_RequestCode_5 and nothing
        // vibrates on this call. With it, the device vibrates for 500 ms.
        if (isVibration == 1) {
            if (!AppContext.checkPermission((Activity) reqStream.getContext(), Manifest.permission.VIBRATE)) {
                AppContext.callPermissions(CApp.K_RequestCode_5, (Activity) reqStream.getContext(), Manifest.permission.VIBRATE);
            } else {
                //震动
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        }
        if (isSound == 1) {
            //播放系统提示音
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone rt = RingtoneManager.getRingtone(AppContext.getApplication(), soundUri);
            // getRingtone can return null, for example when no default notification sound exists,
            // so playback is skipped then.
            if (rt != null) rt.play();
        }
        reqStream.putReason(RWarn._000000, "success");
    }
}
