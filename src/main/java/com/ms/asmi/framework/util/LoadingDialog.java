/*
 * A dialog whose entire content is one indeterminate spinner, tied to the hosting activity.
 */
package com.ms.asmi.framework.util;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * 加载等待框（转圈）
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The spinner is created in code, so no layout file is needed.
        return new ProgressBar(getActivity());
    }
}
