/*
 * Implements the HTTP library's handler interface by turning each event from the request thread
 * into an android Message with a code from 0 to 6. postMessage either dispatches the message at
 * once on the sending thread, in synchronous mode or when no Handler exists, or queues it to a
 * MessageHandler on the chosen looper. dispatchMessage then unpacks the payload and calls the
 * matching on-callback. sendResponseMessage handles a finished response: it reads the whole body
 * while reporting progress, then sends success or failure by status code.
 */
package com.base.sdk.net.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public abstract class ResponseHandler implements ResponseHandlerInterface {
    /**
     * These are the values of Message.what. Each payload is an Object[] whose layout
     * dispatchMessage checks before casting.
     */
    private static final int SUCCESS_MESSAGE = 0;
    private static final int FAILURE_MESSAGE = 1;
    private static final int START_MESSAGE = 2;
    private static final int FINISH_MESSAGE = 3;
    private static final int PROGRESS_MESSAGE = 4;
    private static final int RETRY_MESSAGE = 5;
    private static final int CANCEL_MESSAGE = 6;
    /**
     * Non-null exactly when asynchronous mode is on; setUseSynchronousMode creates and drops it.
     */
    private Handler handler;

    private boolean synchronous;
    private String charset = "UTF-8";


    /**
     * Runs on the looper given to the constructor and forwards each message to dispatchMessage.
     */
    private static class MessageHandler extends Handler {
        private final ResponseHandler responseHandler;

        MessageHandler(ResponseHandler responseHandler, Looper looper) {
            super(looper);
            this.responseHandler = responseHandler;
        }

        @Override
        public void handleMessage(Message message) {
            responseHandler.dispatchMessage(message);
        }
    }

    public ResponseHandler() {
        this(null);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * A charset set to null through setCharset falls back to UTF-8.
     */
    public String getCharset() {
        return this.charset == null ? "UTF-8" : this.charset;
    }

    public ResponseHandler(Looper looper) {
        // With no looper given, the constructing thread's looper is used. On a thread without one,
        // looper stays null and setUseSynchronousMode then forces synchronous mode.
        this.looper = looper == null ? Looper.myLooper() : looper;
        setUseSynchronousMode(false);
    }

    public void onProgress(int bytesWritten, int totalBytes) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onRetry(int attCount) {
    }

    public void onCancel() {
    }


    @Override
    public final void sendProgressMessage(long bytesWritten, long totalBytes) {
        // The int casts lose nothing for values from readEntity, which keeps the length within int
        // range and counts in an int.
        postMessage(obtainMessage(PROGRESS_MESSAGE, new Object[]{(int) bytesWritten, (int) totalBytes}));
    }

    private URI uri = null;
    private Header[] requestHeaders = null;
    private Looper looper = null;


    @Override
    public final void sendStartMessage() {
        postMessage(obtainMessage(START_MESSAGE, null));
    }

    @Override
    public final void sendFinishMessage() {
        postMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    @Override
    public final void sendRetryMessage(int retryNo) {
        postMessage(obtainMessage(RETRY_MESSAGE, new Object[]{Integer.valueOf(retryNo)}));
    }

    @Override
    public final void sendCancelMessage() {
        postMessage(obtainMessage(CANCEL_MESSAGE, null));
    }


    @Override
    public void setRequestURI(URI uri) {
        this.uri = uri;
    }

    @Override
    public void setRequestHeaders(Header[] requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    @Override
    public URI getRequestURI() {
        return this.uri;
    }

    @Override
    public Header[] getRequestHeaders() {
        return this.requestHeaders;
    }

    @Override
    public boolean getUsePoolThread() {
        return false;
    }

    @Override
    public void setUsePoolThread(boolean usePoolThread) {
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public void setTag(Object tag) {
    }

    @Override
    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
    }

    @Override
    public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
    }

    /**
     * A payload shorter than expected is dropped without a callback, and a retry payload must have
     * exactly one element. An exception thrown by onProgress is swallowed.
     */
    protected void dispatchMessage(Message message) {
        switch (message.what) {
            case SUCCESS_MESSAGE:
                Object[] successData = (Object[]) message.obj;
                if ((successData != null) && (successData.length >= 3))
                    onSuccess(((Integer) successData[0]).intValue(), (Header[]) successData[1],
                            (byte[]) successData[2]);
                else
                    break;
                break;
            case FAILURE_MESSAGE:
                Object[] failureData = (Object[]) message.obj;
                if ((failureData != null) && (failureData.length >= 4))
                    onFailure(((Integer) failureData[0]).intValue(), (Header[]) failureData[1],
                            (byte[]) failureData[2], (Throwable) failureData[3]);
                else
                    break;
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case PROGRESS_MESSAGE:
                Object[] progressData = (Object[]) message.obj;

                if ((progressData != null) && (progressData.length >= 2))
                    try {
                        onProgress(((Integer) progressData[0]).intValue(),
                                ((Integer) progressData[1]).intValue());
                    } catch (Throwable t) {
                    }
                else
                    break;
                break;
            case RETRY_MESSAGE:
                Object[] retryData = (Object[]) message.obj;
                if ((retryData != null) && (retryData.length == 1)) {
                    onRetry(((Integer) retryData[0]).intValue());
                } else
                    break;
                break;
            case CANCEL_MESSAGE:
                onCancel();
                break;
            default:
                break;
        }
    }

    /**
     * In synchronous mode, or with no Handler, the callback runs now on the calling thread.
     * Otherwise the message is queued, unless the current thread is interrupted, in which case it
     * is dropped.
     */
    protected void postMessage(Message message) {
        if ((getUseSynchronousMode()) || (handler == null))
            dispatchMessage(message);
        else if (!Thread.currentThread().isInterrupted())
            handler.sendMessage(message);
    }

    /**
     * Makes the same choice as postMessage but without the interrupt check; JsonHttpHandler uses
     * it to return parsed bodies to the looper thread.
     */
    protected void postRunnable(Runnable runnable) {
        if (runnable != null)
            if ((getUseSynchronousMode()) || (handler == null))
                runnable.run();
            else
                handler.post(runnable);
    }

    protected Message obtainMessage(int responseMessage, Object response) {
        Message message;

        // Without a Handler the message has no target, and only dispatchMessage reads it, through
        // postMessage.
        if (handler == null) {
            message = Message.obtain();
            if (message != null) {
                message.what = responseMessage;
                message.obj = response;
            }
        } else {
            message = Message.obtain(handler, responseMessage, response);
        }
        return message;
    }

    @Override
    public void sendResponseMessage(HttpResponse response) {
        // The interrupt flag is checked before and after reading the body, so an interrupted
        // thread sends neither success nor failure. Any status of 300 or more is a failure. For
        // example, a 404 'Not Found' reply sends code 404, its body and an
        // HttpResponseException(404, 'Not Found').
        if (!Thread.currentThread().isInterrupted()) {
            StatusLine line = response.getStatusLine();
            byte[] responseBody = readEntity(response.getEntity());
            if (!Thread.currentThread().isInterrupted()) {
                if (line.getStatusCode() >= 300)
                    sendFailureMessage(line.getStatusCode(), response.getAllHeaders(), responseBody, new HttpResponseException(line.getStatusCode(),
                            line.getReasonPhrase()));
                else
                    sendSuccessMessage(line.getStatusCode(), response.getAllHeaders(), responseBody);
            }
        }
    }

    /**
     * Returns null when there is no entity or no stream; otherwise it returns the whole body as
     * one array.
     */
    protected byte[] readEntity(HttpEntity entity) {
        try {
            byte[] buffer = null;
            if (entity != null) {
                InputStream instream = entity.getContent();
                if (instream != null) {
                    long contentLength = entity.getContentLength();
                    // An entity longer than Integer.MAX_VALUE cannot fit in one byte
                    // array.
                    if (contentLength > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                    }

                    try {
                        // The buffer starts at the declared length, or at 4096 when the length is
                        // zero or negative. With a length of 10000 and reads that fill the
                        // 4096-byte buffer, progress goes 4096/10000, 8192/10000, 10000/10000.
                        // With an unknown length the total is reported as 1.
                        int buffersize = (contentLength > 0L) ? (int) contentLength : 4096;
                        ByteArrayBuffer bodyBuffer = new ByteArrayBuffer(buffersize);
                        try {
                            buffer = new byte[4096];
                            int bytesRead;
                            int count = 0;
                            // An interrupt ends the loop early, and the partial body is returned.
                            while ((bytesRead = instream.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
                                count += bytesRead;
                                bodyBuffer.append(buffer, 0, bytesRead);
                                sendProgressMessage(count, contentLength <= 0L ? 1L : contentLength);
                            }
                        } finally {
                            // The stream is closed and the entity consumed even when reading
                            // fails.
                            AsyncHttpClient.silentCloseInputStream(instream);
                            AsyncHttpClient.endEntityViaReflection(entity);
                        }
                        buffer = bodyBuffer.toByteArray();
                    } catch (OutOfMemoryError e) {
                        // Running out of memory becomes an IOException, which the outer catch
                        // rethrows unchecked.
                        System.gc();
                        throw new IOException("File too large to fit into available memory");
                    }
                }
            }
            return buffer;
        } catch (IOException e) {
            // sneakyThrow always throws; the throw keyword only satisfies the compiler, and the
            // IOException leaves readEntity and sendResponseMessage without being declared.
            throw sneakyThrow(e);
        }
    }

    /**
     * The payload order is status code, headers, body; dispatchMessage needs at least these three
     * elements.
     */
    public final void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
        postMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{Integer.valueOf(statusCode), headers, responseBody}));
    }

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * Without a looper asynchronous mode is impossible, so false is turned into true. Switching
     * modes creates or drops the MessageHandler, so repeated calls with the same value change
     * nothing.
     */
    @Override
    public void setUseSynchronousMode(boolean isSync) {
        if ((!isSync) && (looper == null)) {
            isSync = true;
        }
        if ((!isSync) && (handler == null)) {
            handler = new MessageHandler(this, looper);
        } else if ((isSync) && (handler != null)) {
            handler = null;
        }
        synchronous = isSync;
    }

    @Override
    public boolean getUseSynchronousMode() {
        return synchronous;
    }

    /**
     * The payload order is status code, headers, body, error; dispatchMessage needs all four.
     */
    @Override
    public final void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        postMessage(obtainMessage(FAILURE_MESSAGE,
                new Object[]{Integer.valueOf(statusCode),
                        headers,
                        responseBody,
                        error}));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
