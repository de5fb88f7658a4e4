/*
 * Decodes raw response bytes as UTF-8 and routes them to typed callbacks by the shape of the body:
 * object, array or plain text, for success and failure alike. onSuccess and onFailure are final,
 * so subclasses override only the typed hooks, which do nothing here. Parsing runs on a new thread
 * in asynchronous mode, or inline in synchronous mode. The typed callback is then posted through
 * postRunnable, so it runs on the handler's looper thread when there is one.
 */
package com.base.sdk.net.http;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpHandler extends TextResponseHandler {
    public JsonHttpHandler() {
        super("UTF-8");
    }

    public void onJsonSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onJsonArraySuccess(int statusCode, Header[] headers, JSONArray response) {
    }

    public void onJsonFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    public void onJsonArrayFailure(int statusCode, Header[] headers,
                                   Throwable throwable, JSONArray errorResponse) {
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseBody,
                              Throwable throwable) {
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String responseBody) {
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, byte[] responseBody) {
        // A 204 reply has no body, so onJsonSuccess gets an empty object directly, without parsing
        // or posting.
        if (statusCode != 204) {
            Runnable parser = new Runnable() {
                public void run() {
                    try {
                        final Object jsonData = parseBody(responseBody);
                        postRunnable(new Runnable() {
                            public void run() {
                                // A null parse result, as from a null body, becomes an empty
                                // object rather than an error. Text that is not JSON counts as a
                                // failure even with a success code.
                                if (jsonData == null)
                                    onJsonSuccess(statusCode, headers, new JSONObject());
                                else if ((jsonData instanceof JSONObject))
                                    onJsonSuccess(statusCode, headers, (JSONObject) jsonData);
                                else if ((jsonData instanceof JSONArray)) {
                                    onJsonArraySuccess(statusCode, headers, (JSONArray) jsonData);
                                } else if ((jsonData instanceof String)) {
                                    onTextFailure(statusCode, headers, (String) jsonData,
                                            new JSONException("Response cannot be parsed as JSON data"));

                                } else
                                    onJsonFailure(statusCode, headers,
                                            new JSONException(
                                                    new StringBuilder("Unexpected response type ")
                                                            .append(jsonData.getClass().getName())
                                                            .toString()),
                                            new JSONObject());
                            }
                        });
                    } catch (JSONException ex) {
                        // Malformed JSON such as '{abc' reaches onJsonFailure with the parse
                        // exception and an empty object.
                        postRunnable(new Runnable() {
                            public void run() {
                                onJsonFailure(statusCode, headers, ex, new JSONObject());
                            }
                        });
                    }
                }
            };
            // In asynchronous mode the parse runs on its own thread, so it stays off the calling
            // thread.
            if (!getUseSynchronousMode()) {
                new Thread(parser).start();
            } else
                parser.run();
        } else {
            onJsonSuccess(statusCode, headers, new JSONObject());
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers,
                                final byte[] responseBody, final Throwable error) {
        // With no body, onJsonFailure gets the original error and an empty object directly.
        if (responseBody != null) {
            Runnable parser = new Runnable() {
                public void run() {
                    try {
                        final Object jsonData = parseBody(responseBody);
                        postRunnable(new Runnable() {
                            public void run() {
                                // Unlike the success path, the original error travels with the
                                // parsed body, and text bodies keep it too.
                                if ((jsonData instanceof JSONObject)) {
                                    onJsonFailure(statusCode, headers, error, (JSONObject) jsonData);
                                } else if ((jsonData instanceof JSONArray)) {
                                    onJsonArrayFailure(statusCode, headers, error,
                                            (JSONArray) jsonData);
                                } else if ((jsonData instanceof String)) {
                                    onTextFailure(statusCode, headers, (String) jsonData, error);
                                } else
                                    onJsonFailure(statusCode, headers,
                                            new JSONException(
                                                    new StringBuilder("Unexpected response type ")
                                                            .append(jsonData.getClass().getName())
                                                            .toString()),
                                            new JSONObject());
                            }
                        });
                    } catch (JSONException ex) {
                        postRunnable(new Runnable() {
                            public void run() {
                                onJsonFailure(statusCode, headers, ex, new JSONObject());
                            }
                        });
                    }
                }
            };
            if (!getUseSynchronousMode()) {
                new Thread(parser).start();
            } else
                parser.run();
        } else {
            onJsonFailure(statusCode, headers, error, new JSONObject());
        }
    }

    /**
     * Trims the text, drops a leading byte order mark and parses only text starting with '{' or
     * '['. JSONTokener.nextValue reads the first value, so '[1,2]' yields a JSONArray. Any other
     * text, like 'OK', is returned as the String itself, and a null body gives null.
     */
    protected Object parseBody(byte[] responseBody) throws JSONException {

        Object result = null;
        if (responseBody == null) {
            return null;
        }
        String jsonString = getResponseString(responseBody, getCharset());
        if (jsonString != null) {
            jsonString = jsonString.trim();
            // strip a leading byte order mark
            if (jsonString.startsWith("\ufeff")) {
                jsonString = jsonString.substring(1);
            }
            if ((jsonString.startsWith("{")) || (jsonString.startsWith("["))) {
                // Only the first value is read, so text after it is ignored.
                result = new JSONTokener(jsonString).nextValue();
            }
        }
        if (result == null) {
            result = jsonString;
        }
        return result;
    }
}
