package com.ms.asmi.framework.egi;

import java.util.Map;

/**
 * 授权回调接口
 */
public interface ICallbackPermission {
    /**
     * 授权回调
     *
     * @param requestCode  授权编号
     * @param allGranted   全部是否授权
     * @param permissionMap 授权结果MAP
     */
    void onRequestPermissionsResult(int requestCode, boolean allGranted, Map<String, Boolean> permissionMap);
}
