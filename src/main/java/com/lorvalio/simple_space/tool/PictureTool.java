/*
 * Uploads one gallery picture to an image host as a multipart/form-data POST on a new background
 * thread. The uid and token come from the User saved in Hawk under "user", read on the calling
 * thread before the thread starts. The body is written in order: the uid field, the token field,
 * the file part streamed from the content Uri, then the closing boundary. The reply body, whether
 * success or error status, goes as a string to the callback on the background thread.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvalio.simple_space.bean.User;
import com.orhanobut.hawk.Hawk;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 工具类：图片上传到图床（UID、Token 取自本地用户）
 */
public class PictureTool {

    //图床上传地址
    private static final String UPLOAD_URL = "https://imgurl.example/api/upload";

    private PictureTool(){}

    /**
     * 获取实例
     */
    public static PictureTool getInstance(){
        return PictureToolInstance.instance;
    }

    private static class PictureToolInstance{
        private static final PictureTool instance=new PictureTool();
    }

    /**
     * 上传结果回调（运行在子线程）
     */
    public interface ResultCallBack extends HttpTool.ResultCallBack{
    }

    /**
     * 上传相册选中的图片
     *
     * @param data 相册返回的 Intent
     */
    public void uploadPicture(Context context, Intent data, final ResultCallBack resultCallBack){
        final Uri uri = data.getData();
        // The picture is read later through the application context, so the background thread does
        // not hold the caller's Activity.
        final Context appContext = context.getApplicationContext();
        // Precondition: a user must already be stored in Hawk, since uid and token are read from
        // it here.
        User user = Hawk.get("user", null);
        final String uid = user.getUid();
        final String token = user.getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = appContext.getContentResolver().openInputStream(uri);
                    // A random UUID is used as the boundary so it is very unlikely to occur inside
                    // the picture bytes.
                    String boundary = UUID.randomUUID().toString();
                    HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
                    connection.setConnectTimeout(10000);
                    // Reading allows 30 seconds, three times the connect timeout, since the reply
                    // only comes after the whole file is received.
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // doOutput and the POST method must be set before the output stream is opened,
                    // as they cannot change afterwards.
                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    writeField(outputStream, boundary, "uid", uid);
                    writeField(outputStream, boundary, "token", token);
                    // File part header: the file name is the Uri's last path segment plus .jpg,
                    // and the type is always declared image/jpeg whatever the picture's real
                    // format.
                    outputStream.write(("--" + boundary + "\r\n" +
                            "Content-Disposition: form-data; name=\"file\"; filename=\"" + uri.getLastPathSegment() + ".jpg\"\r\n" +
                            "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    inputStream.close();
                    // CRLF ends the file data, and the boundary with two trailing dashes closes
                    // the whole multipart body.
                    outputStream.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    outputStream.close();
                    //图床的错误结果也是 JSON（code、msg）
                    InputStream resultStream = connection.getResponseCode() < 400 ?
                            connection.getInputStream() : connection.getErrorStream();
                    String body = HttpTool.readString(resultStream);
                    connection.disconnect();
                    resultCallBack.returnJsonObject(body);
                } catch (IOException e) {
                    // An IOException from opening the picture, connecting or reading the reply
                    // ends here and its text goes to the callback.
                    resultCallBack.returnException(e.toString());
                }
            }
        }).start();
    }

    private void writeField(DataOutputStream outputStream, String boundary, String name, String value) throws IOException {
        // One text field: boundary line, Content-Disposition with the field name, a blank line,
        // then the value and CRLF.
        outputStream.write(("--" + boundary + "\r\n" +
                "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" +
                value + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
