/*
 * Picks the base API and H5 hosts for AppConfig.buildType. Release gets fixed hosts, as does any
 * type other than Test. Only a Test build reads the static fields apiUrl and soaUrl, which start
 * from a system property or a default and which useSopUrl, useSoaUrl and resetUrls overwrite.
 * Those setters therefore change results only in a Test build, and only for calls made after them.
 */
package com.soltevel.app.car.common;

public class ServerUrls {
    /** API地址 (a run may point the Test build at another host with -Dapp.apiUrl) */
    public static String apiUrl = System.getProperty("app.apiUrl", "https://ceshi.carapp.example");
    /** H5地址 */
    public static String soaUrl = System.getProperty("app.apiUrl", "http://test2.carapp.example");

    /**
     * Overwrites both Test hosts at once; a caller holding an earlier getApiUrl or getH5Url result
     * keeps the old host.
     */
    public static void resetUrls() {
        useSopUrl();
        useSoaUrl();
    }

    public static void useSopUrl() {
        apiUrl = "https://sop.carapp.example";
    }

    public static void useSoaUrl() {
        soaUrl = "https://soa.carapp.example";
    }

    public static String getApiUrl() {
        String baseUrl = "";
        // Example: in a Test build after resetUrls this returns the sop host; in Release, apiUrl
        // is ignored.
        switch (AppConfig.buildType) {
            case Release:
                baseUrl = "https://www.carapp.example";
                break;
            case Test:
                baseUrl = apiUrl;
                break;
            default:
                baseUrl = "https://www.carapp.example";
                break;
        }
        return baseUrl;
    }

    public static String resolveH5Url() {
        String baseUrl = "";
        switch (AppConfig.buildType) {
            case Release:
                baseUrl = "https://h5.carapp.example";
                break;
            case Test:
                baseUrl = soaUrl;
                break;
            default:
                baseUrl = "https://www.carapp.example";
                break;
        }
        return baseUrl;
    }

    public static String getH5Url() {
        return resolveH5Url();
    }

    public static String getBlankUrl() {
        String result = "";

        switch (AppConfig.buildType) {
            default:
                break;
        }

        return result;
    }
}
