/*
 * Base fragment whose permission-result and activity-result handlers do nothing, so subclasses
 * override only the callbacks they need.
 */
package com.ms.iportal.ega;

import android.content.Intent;

import com.ms.asmi.framework.ega.AbstractFragment;

import java.util.Map;

public abstract class AbstractAppFragment extends AbstractFragment {
    public void onRequestPermissionsResult(int requestCode, boolean requestResult, Map<String,Boolean> authorities) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
