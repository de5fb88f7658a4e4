/*
 * Guards the journey fragment's Bluetooth door command behind coarse location permission. When the
 * permission is missing, the openDoor choice is saved in a static pending callback and the system
 * is asked with request code 9. onPermissionsResult later runs that callback on a grant, reports
 * the denial otherwise, and clears the callback in both cases.
 */
package com.soltevel.app.car.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

/**
 * {@link MainJourneyFragment} 的定位权限请求与回调处理。
 */
final class JourneyPermissions {

    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Every caller of this class shares this field, so only the latest ungranted request survives;
     * a second request made before the result replaces the first.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallback;

    /**
     * 已有定位权限时直接执行，否则保存待执行的操作并向系统申请。
     *
     * @param fragment 当前 Fragment
     * @param openDoor 授权后传给 Fragment 的参数
     */
    static void requestLocationForJourney(MainJourneyFragment fragment, boolean openDoor) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), LOCATION_PERMISSIONS)) {
            fragment.sendBleDoorCommand(openDoor);
        } else {
            // openDoor is stored in the callback because the system result carries only the code
            // and the grants.
            pendingCallback = new PendingJourneyCallback(fragment, openDoor);
            fragment.requestPermissions(LOCATION_PERMISSIONS, 9);
        }
    }

    /**
     * 处理定位权限回调。
     */
    static void onPermissionsResult(MainJourneyFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 9: // 定位权限
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    // A code-9 result can arrive with no stored callback, for example after the
                    // field was already cleared, and then a grant does nothing.
                    if (pendingCallback != null) {
                        pendingCallback.grant();
                    }
                } else {
                    fragment.onLocationPermissionDenied();
                }
                // Cleared after both outcomes so that a later result cannot replay an old door
                // command.
                pendingCallback = null;
                break;
            default:
                break;
        }
    }

    private static final class PendingJourneyCallback implements permissions.dispatcher.GrantableRequest {

        /**
         * Held weakly, so if the fragment is gone when the callback runs, each method below does
         * nothing. grant uses this stored fragment, not the one passed to onPermissionsResult.
         */
        private final WeakReference<MainJourneyFragment> fragmentRef;
        private final boolean openDoor;

        private PendingJourneyCallback(MainJourneyFragment fragment, boolean openDoor) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.openDoor = openDoor;
        }

        @Override
        public void proceed() {
            MainJourneyFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.requestPermissions(LOCATION_PERMISSIONS, 9);
            }
        }

        @Override
        public void cancel() {
            MainJourneyFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onLocationPermissionDenied();
            }
        }

        @Override
        public void grant() {
            MainJourneyFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.sendBleDoorCommand(openDoor);
            }
        }
    }
}
