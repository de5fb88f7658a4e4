/*
 * Sends the events cached in a file under the app's cache directory to an HTTP endpoint as a
 * form-encoded JSON body. upload takes the events and empties the file while holding the LogCache
 * class lock, wraps them as {"data": [...]}, and hands the payload to post. If post reports
 * failure, the unsent events are written back ahead of any cached in the meantime. post counts as
 * success only an HTTP 200 reply whose JSON has status 0, and readStream collects that reply's
 * body.
 */
package yidu.com.datacolapi;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {

    public void upload(Context context) throws UnsupportedEncodingException, JSONException {

        String path = context.getCacheDir().getAbsolutePath() + "/log.cache";
        JSONArray jsonArray;
        // appendEvent holds LogCache's lock, so no event lands between the read and the clear.
        synchronized (LogCache.class) {
            jsonArray = LogCache.readEvents(path);
            // With nothing cached, nothing is posted and the file is left as it is.
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }

            LogCache.clearLog(path);
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", jsonArray);
        String jsonStr = jsonObject.toString();
        Logger2.log(jsonStr);
        // URL-encoding keeps the JSON's braces, quotes and non-ASCII text intact inside the form
        // value.
        String postData = "datastr=" + URLEncoder.encode(jsonStr, "UTF-8");

        boolean isSucc = post("http://h5.eventhost.example/cli-event/up.html", postData);


        if (!isSucc) {
            // merge events cached meanwhile with the unsent ones and store them again
            synchronized (LogCache.class) {
                JSONArray cacheJsonArray = LogCache.readEvents(path);

                // A null read is treated as zero newly cached events.
                int cacheLen = cacheJsonArray == null ? 0 : cacheJsonArray.length();

                for (int i = 0; i < cacheLen; i++) {
                    jsonArray.put(cacheJsonArray.optJSONObject(i));
                }

                LogCache.clearLog(path);
                LogCache.writeFile(path, jsonArray);
            }
        }
    }

    public boolean post(String posturl, String data) {
        HttpURLConnection conn = null;
        boolean succ = false;

        try {
            URL url = new URL(posturl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Timeouts are in milliseconds: 5 s to read, 10 s to connect.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            // The form data is already URL-encoded ASCII, so the default charset of getBytes does
            // not alter it.
            os.write(data.getBytes());
            Logger2.log("length = " + data.length());
            os.flush();
            os.close();

            if (conn.getResponseCode() == 200) {
                String rs = this.readStream(conn.getInputStream());
                JSONObject jsonObject = new JSONObject(rs);
                Logger2.log(rs);

                // optInt gives 0 when "status" is missing or not a number, so such a 200 reply
                // also counts as success.
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    succ = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return succ;
    }

    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;

        while ((len = is.read(buffer)) != -1) {
            bo.write(buffer, 0, len);
        }

        is.close();
        // Bytes are decoded with the platform default charset.
        String result = bo.toString();
        bo.close();

        return result;
    }


}
