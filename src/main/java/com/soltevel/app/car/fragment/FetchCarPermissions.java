/*
 * Checks for coarse location permission before the fetch-car fragment's Bluetooth unlock. When the
 * permission is missing it asks the system, and when the result comes back it either finishes the
 * unlock or reports the denial. Request code 8 links requestLocationPermission to the matching
 * case in onPermissionsResult, so the two must change together.
 */
package com.soltevel.app.car.fragment;

import android.Manifest;

/**
 * {@link MainFetchCarFragment} 的定位权限请求与回调处理。
 */
final class FetchCarPermissions {

    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 已有定位权限时直接继续，否则向系统申请。
     *
     * @param fragment 当前 Fragment
     */
    static void requestLocationPermission(MainFetchCarFragment fragment) {
        // PermissionUtils.hasSelfPermissions is true only when every listed permission is already
        // granted, and then the unlock runs at once with no prompt.
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), LOCATION_PERMISSIONS)) {
            fragment.onBluetoothUnlockClick();
        } else {
            fragment.requestPermissions(LOCATION_PERMISSIONS, 8);
        }
    }

    /**
     * 处理 {@link #requestLocationPermission(MainFetchCarFragment)} 的权限回调。
     *
     * @param fragment     当前 Fragment
     * @param requestCode  权限请求码
     * @param grantResults 系统授权结果
     */
    static void onPermissionsResult(MainFetchCarFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 8: // 定位权限
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.onBluetoothUnlockClick();
                } else {
                    fragment.onLocationPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
