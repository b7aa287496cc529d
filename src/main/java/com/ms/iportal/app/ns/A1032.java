/*
 * Starts a file picker for the page. On the UI thread it first stores the request's down buffer on
 * the hosting context under CApp.K_RequestCode_2002, so the picker result can be matched to this
 * request, and then opens the picker through ShareUtils.openExplorer. Success is reported before
 * the user picks anything.
 */
package com.ms.iportal.app.ns;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IBuffer;
import com.ms.asmi.framework.egi.IReqAction;
import com.ms.asmi.framework.exception.RWarn;
import com.ms.iportal.activity.MainActivity;
import com.ms.iportal.constant.CApp;
import com.ms.iportal.utils.ShareUtils;

import java.util.List;

public class A1032 implements IReqAction {
    @Override
    public void execute(ReqStream reqStream) {
        // Multiple selection is allowed unless the request sets "isMultiple" to false.
        boolean isMultiple = reqStream.getBoolean("isMultiple", true);
        List<String> mimeTypes = reqStream.getList("neataTypes", String.class);

        reqStream.getActivity().runOnUiThread(() -> {
            if (reqStream.getContext() instanceof MainActivity) {
                ((MainActivity) reqStream.getContext()).getWebViewFragment().setBuffer(CApp.K_RequestCode_2002, reqStream.getDownbuf());
            } else if (reqStream.getContext() instanceof IBuffer) {
                ((IBuffer) reqStream.getContext()).setBuffer(CApp.K_RequestCode_2002, reqStream.getDownbuf());
            }
            // When "neataTypes" is absent, null is passed instead of an array.
            ShareUtils.openExplorer(reqStream.getActivity(), mimeTypes != null ? mimeTypes.toArray(new String[mimeTypes.size()]) : null, isMultiple);
        });
        reqStream.putReason(RWarn._000000, "success");
    }
}
