/*
 * Runs each GET request on a new background thread and hands the body, read as UTF-8, or the
 * exception text to a callback on that same thread. readString is shared with PictureTool for its
 * upload replies. Callers that touch views from the callback must switch back to the main thread
 * themselves.
 */
package com.lorvalio.simple_space.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 工具类：网络请求（在子线程中执行，结果由回调返回）
 */
public class HttpTool {

    private HttpTool(){}

    /**
     * 获取实例
     */
    public static HttpTool getInstance(){
        return HttpToolInstance.instance;
    }

    private static class HttpToolInstance{
        private static final HttpTool instance=new HttpTool();
    }

    /**
     * 请求结果回调（运行在子线程）
     */
    public interface ResultCallBack{
        /**
         * Receives the raw body string, not a parsed object; parsing is left to the caller.
         */
        void returnJsonObject(String jsonObject);
        void returnException(String exceptionMessage);
    }

    /**
     * GET 请求
     */
    public void get(final String url, final ResultCallBack resultCallBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are 10 seconds; a timeout surfaces as an IOException and goes
                    // to returnException.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getInputStream throws for HTTP status 400 and above, so error replies arrive
                    // through returnException rather than as a body.
                    String body = readString(connection.getInputStream());
                    connection.disconnect();
                    resultCallBack.returnJsonObject(body);
                } catch (IOException e) {
                    resultCallBack.returnException(e.toString());
                }
            }
        }).start();
    }

    /**
     * 读取输入流为字符串（UTF-8）
     */
    static String readString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // read returns -1 only at end of stream; each write copies just length bytes, since a read
        // may fill the buffer partly.
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        // Closes the stream it was given, so callers must not use it afterwards.
        inputStream.close();
        return outputStream.toString("UTF-8");
    }
}
