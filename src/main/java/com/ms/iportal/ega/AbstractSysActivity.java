/*
 * Base activity that applies the app theme before the framework activity's creation runs, so every
 * subclass starts with that theme.
 */
package com.ms.iportal.ega;

import android.os.Bundle;

import com.ms.asmi.framework.ega.AbstractActivity;
import com.ms.iportal.R;

public class AbstractSysActivity extends AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme需要放到Activity.onCreate之前 否则无效
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
