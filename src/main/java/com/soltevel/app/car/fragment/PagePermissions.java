/*
 * Puts two actions of the main page fragment behind runtime permissions: locating needs fine and
 * coarse location (request code 10), and QR scanning needs camera plus external storage read and
 * write (code 11). Each request method acts at once when all permissions are held. When Android
 * says to explain first, it hands the fragment a rationale callback; otherwise it asks the system.
 * onPermissionsResult then acts on a full grant or reports the denial, and for location it also
 * tells a plain denial apart from one the user has blocked from being asked again.
 */
package com.soltevel.app.car.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

/**
 * {@link MainPageFragment} 的定位权限与相机、存储权限请求及回调处理。
 */
final class PagePermissions {

    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 请求定位权限，需要说明理由时先交给 Fragment 展示。
     *
     * @param fragment 当前 Fragment
     */
    static void requestLocationForPage(MainPageFragment fragment) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), LOCATION_PERMISSIONS)) {
            fragment.locate();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, LOCATION_PERMISSIONS)) {
            fragment.showLocationRationale(new LocationRationaleCallback(fragment));
        } else {
            fragment.requestPermissions(LOCATION_PERMISSIONS, 10);
        }
    }

    /**
     * 请求相机与存储读写权限，需要说明理由时先交给 Fragment 展示。
     *
     * @param fragment 当前 Fragment
     */
    static void requestCameraForPage(MainPageFragment fragment) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.scanQrCode();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
            fragment.showCameraRationale(new CameraRationaleCallback(fragment));
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 11);
        }
    }

    /**
     * 处理权限回调。
     */
    static void onPermissionsResult(MainPageFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 10: // 定位权限
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.locate();
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, LOCATION_PERMISSIONS)) {
                    fragment.onLocationNeverAskAgain();
                } else {
                    fragment.onLocationDenied();
                }
                break;
            case 11: // 相机与存储权限
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.scanQrCode();
                } else {
                    // Camera has no never-ask-again branch; every refusal goes to onCameraDenied.
                    fragment.onCameraDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rationale callback that holds the fragment weakly. proceed sends the location request again
     * with code 10 so the result reaches the same case, and cancel reports a plain denial. Both do
     * nothing if the fragment has been collected.
     */
    private static final class LocationRationaleCallback implements permissions.dispatcher.PermissionRequest {

        private final WeakReference<MainPageFragment> fragmentRef;

        private LocationRationaleCallback(MainPageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            MainPageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.requestPermissions(LOCATION_PERMISSIONS, 10);
            }
        }

        @Override
        public void cancel() {
            MainPageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onLocationDenied();
            }
        }
    }

    /**
     * Same pattern for camera and storage, sending the request again with code 11.
     */
    private static final class CameraRationaleCallback implements permissions.dispatcher.PermissionRequest {

        private final WeakReference<MainPageFragment> fragmentRef;

        private CameraRationaleCallback(MainPageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            MainPageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.requestPermissions(CAMERA_PERMISSIONS, 11);
            }
        }

        @Override
        public void cancel() {
            MainPageFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onCameraDenied();
            }
        }
    }
}
