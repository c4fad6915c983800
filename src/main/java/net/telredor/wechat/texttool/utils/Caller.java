/*
 * A static GET helper that reads the status first, then copies the body in 4 KB chunks and decodes
 * it as UTF-8. It wraps every IOException, a malformed URL included, in WSError, and the finally
 * block disconnects on success and on failure.
 */
package net.telredor.wechat.texttool.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Caller {

    private Caller() {

    }

    /**
     * 功能：GET 请求，返回 UTF-8 文本；网络错误或状态码不是 200 时抛出 WSError
     */
    public static String doGet(String url) throws WSError {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode opens the connection, so HTTP proxy settings such as the test's
            // http.proxyHost take effect here.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new WSError("HTTP " + code + ": " + url);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int off;
            while ((off = is.read(buf)) > 0) {
                out.write(buf, 0, off);
            }
            is.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new WSError(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
