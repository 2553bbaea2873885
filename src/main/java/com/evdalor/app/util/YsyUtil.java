/*
 * Sends form-style POST requests in the background on a shared thread pool, so the caller returns
 * at once and gets no result back. Each request joins the map entries into a body, writes it,
 * reads the whole response as UTF-8 and logs both. Errors are logged and swallowed, and the
 * connection is always released afterwards.
 */
package com.evdalor.app.util;

import com.evdalor.app.api.StreamTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 萤石云工具类，直接post数据到请求url
 */
public class YsyUtil {

    /**
     * Shared by every call; a cached pool starts threads as needed and reuses idle ones, so
     * several posts can run at once.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * 在线程池中异步提交post请求
     */
    public static void postToYs7Api(final String strUrl, final Map<String, Object> objRequest) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(strUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Waits at most 3 seconds to connect and 10 seconds for response data.
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(10000);
                    Set<String> keySet = objRequest.keySet();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Joins entries as key=value pairs separated by '&', e.g. {a=1, b=2} gives
                    // "a=1&b=2&" before trimming.
                    for (String key : keySet) {
                        stringBuilder.append(key);
                        stringBuilder.append("=");
                        stringBuilder.append(objRequest.get(key));
                        stringBuilder.append("&");
                    }
                    String strRequest = stringBuilder.toString();
                    // Drops the trailing '&'; an empty map gives an empty body, so nothing is cut.
                    if (strRequest.length() > 0) {
                        strRequest = strRequest.substring(0, strRequest.length() - 1);
                    }
                    Logger.d("uil=" + strUrl + "?request=" + strRequest);
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(strRequest.getBytes());
                    // Asking for the input stream sends the request and blocks until the response
                    // arrives.
                    InputStream inputStream = conn.getInputStream();
                    byte[] bytes = StreamTool.readInputStream(inputStream);
                    String response = new String(bytes, "utf-8");
                    Logger.d("uil=" + strUrl + ",response=" + response);
                } catch (IOException e) {
                    Logger.e("访问接口失败", e);
                } catch (Exception e) {
                    Logger.e("访问接口失败", e);
                } finally {
                    // Runs on success or failure, releasing the connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });

    }
}
