/*
 * Turns the byte bodies that ResponseHandler delivers into strings, decoded in the charset set at
 * construction, and forwards success and failure to the two text callbacks. Subclasses implement
 * only those two callbacks.
 */
package com.base.sdk.net.http;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * Decodes the raw body as text in the handler's charset and hands it to onTextSuccess or
 * onTextFailure.
 */
public abstract class TextResponseHandler extends ResponseHandler {

    public TextResponseHandler(String charset) {
        // This charset is read back through getCharset on every response, so it decides how all
        // bodies decode.
        setCharset(charset);
    }

    public abstract void onTextSuccess(int statusCode, Header[] headers, String responseBody);

    public abstract void onTextFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onTextSuccess(statusCode, headers, getResponseString(responseBody, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Failure bodies are decoded too, so onTextFailure gets whatever body came back as text,
        // or null when there was none.
        onTextFailure(statusCode, headers, getResponseString(responseBody, getCharset()), error);
    }

    /**
     * Null for a null body or an unknown charset.
     */
    public static String getResponseString(byte[] body, String charset) {
        try {
            return body == null ? null : new String(body, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
