/*
 * Holds process-wide HTTP state in static fields: an asynchronous client and a blocking client
 * sharing one persistent cookie store, the client info provider and optional listeners. init must
 * run first, because the cookie lookups read asyncClient and executeWith reads infoProvider.
 * executeWith attaches client info to the request, applies its cookie rule, builds the parameters
 * and URL, and hands them to a client together with the request's handler. That handler later
 * reports through the listener hooks declared here.
 */
package com.base.sdk.net.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.cookie.Cookie;

import com.base.sdk.net.http.ResponseResult.ResultCallback;

import java.util.List;

public class HttpManager {
    private static AsyncHttpClient asyncClient;
    protected static AsyncHttpClient syncClient;

    protected static String logTag = "NET_LOG";

    private static String uidCookieName = "UID";


    /**
     * Turns on the result logging in ApiResponseHandler.
     */
    protected static boolean debugEnabled = false;

    public static StatusListener getStatusListener() {
        return statusListener;
    }

    public static ProxyAuthListener getAuthListener() {
        return authListener;
    }

    public static RequestExecutor getRequestExecutor() {
        return requestExecutor;
    }

    public static ClientInfoProvider getInfoProvider() {
        return infoProvider;
    }

    protected static ClientInfoProvider infoProvider = null;
    protected static StatusListener statusListener = null;
    protected static RequestExecutor requestExecutor = null;
    protected static ProxyAuthListener authListener = null;

    /**
     * Both clients get the same cookie store, so a cookie set by either one is seen by the other
     * and by the lookups below. A non-empty getUidKey() renames the cookie used by getUid and
     * clearCookies.
     */
    public static void init(Context context, ClientInfoProvider infoProvider, StatusListener statusListener, boolean debug) {
        String userAgent = WebSettings.getDefaultUserAgent(context);
        asyncClient = new AsyncHttpClient(false, 80, 443);
        asyncClient.setUserAgent(userAgent);
        syncClient = new com.loopj.android.http.SyncHttpClient(false, 80, 443);
        syncClient.setUserAgent(userAgent);

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        asyncClient.setCookieStore(cookieStore);
        syncClient.setCookieStore(cookieStore);

        if (infoProvider != null) {
            HttpManager.infoProvider = infoProvider;
            String uidKey = infoProvider.getUidKey();
            if (!TextUtils.isEmpty(uidKey)) {
                uidCookieName = uidKey;
            }
        } else {
            throw new IllegalArgumentException();
        }
        HttpManager.statusListener = statusListener;
        debugEnabled = debug;
    }

    /**
     * Reads the store from the async client's context, so init must have run or asyncClient is
     * null.
     */
    private static PersistentCookieStore getCookieStore() {
        return (PersistentCookieStore) asyncClient.getHttpContext().getAttribute("http.cookie-store");
    }

    /**
     * Removes only cookies named uidCookieName. An empty domain removes them everywhere; otherwise
     * only those whose getDomain() equals domain. The store is emptied and then refilled with every other
     * cookie.
     */
    @Deprecated
    public static void clearCookies(String domain) {
        PersistentCookieStore cookieStore = getCookieStore();
        if (cookieStore != null) {
            List<Cookie> savedCookies = cookieStore.getCookies();
            cookieStore.clear();

            for (int i = 0; i < savedCookies.size(); i++) {
                Cookie cookie = savedCookies.get(i);
                // For example, with domain 'a.com' a uid cookie of domain 'b.com' is added back
                // and one of domain 'a.com' is dropped.
                if ((!uidCookieName.equals(cookie.getName()))
                        || ((!TextUtils.isEmpty(domain)) && (!domain.equals(cookie.getDomain())))) {
                    cookieStore.addCookie(cookie);
                }
            }
        }
    }

    /**
     * Returns the first cookie whose getName() equals name. An empty domain matches any getDomain().
     */
    public static Cookie findCookie(String domain, String name) {
        // An empty name throws; when no cookie matches or there is no store, the result is null.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException();
        }
        PersistentCookieStore cookieStore = getCookieStore();
        if (cookieStore != null) {
            List<Cookie> savedCookies = cookieStore.getCookies();

            for (int i = 0; i < savedCookies.size(); i++) {
                Cookie cookie = savedCookies.get(i);
                if (name.equals(cookie.getName())) {
                    if ((!TextUtils.isEmpty(domain)) && (!domain.equals(cookie.getDomain())))
                        continue;
                    return cookie;
                }
            }
        }
        return null;
    }

    public static final String getUid(String domain) {
        Cookie cookie = findCookie(domain, uidCookieName);
        return cookie != null ? cookie.getValue() : null;
    }

    public static final String getSessionId(String domain) {
        Cookie cookie = findCookie(domain, "SESSIONID");
        return cookie != null ? cookie.getValue() : null;
    }

    public static RequestHandle execute(ApiRequest request) {
        return executeWith(request, asyncClient);
    }

    protected static RequestHandle executeWith(ApiRequest request, AsyncHttpClient client) {
        // Must come first, because getFullUrl adds the imei, clientversion and version fields only
        // when client info is set.
        request.setClientInfo(infoProvider);
        // This placeholder is returned when nothing is sent.
        RequestHandle handle = new RequestHandle(null);
        if (request.getAuthType() == 0) {
            // getPath() serves as the cookie domain here and in the auth-type-2 check.
            clearCookies(request.getPath());
        } else if ((request.getAuthType() == 2) && ((TextUtils.isEmpty(getUid(request.getPath())))
                || (TextUtils.isEmpty(getSessionId(request.getPath()))))) {

            // No network call is made. The handler receives status 0 with getErrorMessage(4) as
            // the body. If that text does not start with '{' or '[', JsonHttpHandler routes it to
            // onTextFailure and ApiResponseHandler reports -3. request.handler must already be
            // set, as the ApiResponseHandler constructor does.
            request.handler.onFailure(0, null, getInfoProvider().getErrorMessage(4)
                    .getBytes(), null);
            return handle;
        }

        RequestParams params = request.buildClientParams();
        switch (request.getMethod()) {
            case 1:
                handle = client.get(request.getFullUrl(), params, request.getResponseHandler());
                break;
            case 2:
                handle = client.post(request.getFullUrl(), params, request.getResponseHandler());
                break;
            case 3:
                handle = client.put(request.getFullUrl(), params, request.getResponseHandler());
                break;
            case 4:
                // DELETE takes no context and no headers; the parameters still go in the params
                // argument.
                handle = client.delete(null, request.getFullUrl(), null, params,
                        request.getResponseHandler());
                break;
            default:
                break;
        }

        if (debugEnabled) {
            String url = request.getFullUrl();
            String paramString = params.toString();
            if ((!TextUtils.isEmpty(paramString)) && (url.contains("?")) && (url.endsWith("&"))) {
            }
        }
        return handle;
    }

    /**
     * Receives every non-zero status from a parsed server reply.
     */
    public static abstract interface StatusListener {
        public abstract void onStatus(int status, String message);
    }

    public static abstract interface ClientInfoProvider {

        public abstract String getImei();

        public abstract String getClientVersion();

        public abstract boolean isDebugMode();

        public abstract String getUidKey();

        /**
         * This code passes 1 for null replies and buildErrorMessage, 2 for replies that fail to
         * parse, and 4 when auth type 2 finds no uid or session cookie.
         */
        public abstract String getErrorMessage(int type);
    }

    public static abstract interface RequestExecutor {
        /**
         * ApiResponseHandler calls this to resend a request after a 401 reply, passing the
         * original callback.
         */
        public abstract void send(ApiRequest request, ResultCallback resultListener);
    }

    public static abstract interface ProxyAuthListener {
        /**
         * Called instead of delivering a result when a reply has status 407.
         */
        public abstract void onProxyAuthRequired();
    }
}
