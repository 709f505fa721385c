/*
 * Sends a multipart/form-data POST with HttpURLConnection: each text field becomes its own part,
 * an optional file becomes a final part, and the body is read only on status 200. A fresh random
 * boundary is made for each call and shared by the Content-Type header and every part. The outcome
 * is wrapped in a Response holding the code, the body text and the URL; on any other status the
 * body string is empty.
 */
package com.calnenex.osdk.network.service;

import com.calnenex.osdk.network.server.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HttpPost {

    public static final boolean DebugHttpPost=false;

    private static final String TAG = "HttpPost";
    private static final int TIME_OUT = 30000;
    private static final String CHARSET = "utf-8";
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String CONTENT_TYPE = "multipart/form-data";

    public static Response postMessage(String postURL,
                                       LinkedHashMap<String, String> postMessages,
                                       LinkedHashMap<String,String> headers)
            throws Exception {
        // Same as postMessageWithFile with no file, so the shorter timeouts apply.
        return postMessageWithFile(postURL, postMessages, null, headers);
    }

    public static Response postMessageWithFile(String postURL,
                                               LinkedHashMap<String, String> postMessages,
                                               File file, LinkedHashMap<String,String> headers) throws Exception {
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成

        URL url = new URL(postURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // File uploads get ten times the base timeout, 300 seconds instead of 30, for both connect
        // and read.
        if (file != null) {
            conn.setReadTimeout(TIME_OUT * 10);
            conn.setConnectTimeout(TIME_OUT * 10);
        } else {
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
        }
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", CHARSET);
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Content-Type", CONTENT_TYPE
                + ";boundary=" + BOUNDARY);

        // Caller headers are set after the defaults, so a key with the same name replaces the
        // default value.
        if(headers!=null)
        {
            Set<Map.Entry<String, String>> hkey= headers.entrySet();

            for(Map.Entry<String, String> entry:hkey)
            {
                String k=entry.getKey();
                String v=entry.getValue();
                conn.setRequestProperty(k,v);
            }
        }

        OutputStream outputSteam = conn.getOutputStream();
        DataOutputStream outputBuffer = new DataOutputStream(outputSteam);
        if (postMessages != null && !postMessages.isEmpty()) {
            // The whole text section is built as one string and written in a single call.
            byte[] textPackage = getString(postMessages, BOUNDARY).getBytes();
            outputBuffer.write(textPackage);
        }

        // A missing or unreadable file is skipped without error, and only the text parts are sent.
        if (file != null && file.exists() && file.canRead()) {
            byte[] filePackage = getFilePackage(file, BOUNDARY);
            if (filePackage != null) {
                outputBuffer.write(filePackage);
            }
        }

        outputBuffer.flush();
        outputBuffer.close();

        // Fetching the status code waits for the server's reply to the written body.
        int responseCode = conn.getResponseCode();
        StringBuilder sb = new StringBuilder();
        if (responseCode == 200) {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            // readLine drops line breaks, so a multi-line body is joined into one line.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();

        }
        conn.disconnect();

        Response response = new Response();
        response.responseCode = responseCode;
        response.responseString = sb.toString();
        response.RequestURL=postURL;
        return response;
    }

    /**
     * 文件数据转换
     *
     * @param file
     * @param BOUNDARY
     * @return
     * @throws IOException
     */
    private static byte[] getFilePackage(File file, String BOUNDARY) throws IOException {
        // Builds the file part fully in memory: a header naming form field fname and the file's
        // name, then the raw bytes copied in 1024-byte chunks, then the closing delimiter.
        if (file == null)
            return null;
        if (!file.exists())
            return null;
        ByteArrayOutputStream bufferSteam = new ByteArrayOutputStream();
        StringBuffer sb = new StringBuffer();
        sb.append(PREFIX);
        sb.append(BOUNDARY);
        sb.append(LINE_END);
        // name 为表单字段名，filename 为文件名（含后缀）
        sb.append("Content-Disposition: form-data; name=\"" + "fname" + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
        sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
        sb.append(LINE_END);

        bufferSteam.write(sb.toString().getBytes());

        InputStream is = new FileInputStream(file);
        byte[] bytes = new byte[1024];
        int len = 0;
        while ((len = is.read(bytes)) != -1) {
            bufferSteam.write(bytes, 0, len);
        }

        is.close();
        bufferSteam.write(LINE_END.getBytes());
        // This delimiter, with its two trailing dashes, ends the whole multipart body.
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        bufferSteam.write(end_data);
        return bufferSteam.toByteArray();
    }

    /**
     * 文本参数
     *
     * @param postMessages
     * @param boundary
     * @return
     */
    private static String getString(LinkedHashMap<String, String> postMessages,
                                    String boundary) {

        // Each entry yields one part in map order; for example, boundary b and {a:1} give
        // "--b\r\nContent-Disposition: form-data; name=a\r\n\r\n1\r\n", with the name written
        // without quotes.
        Set<String> entryset = postMessages.keySet();
        StringBuilder sb = new StringBuilder();
        for (String string : entryset) {
            String key = string;
            String value = postMessages.get(string);
            String namekey = "name=" + key;
            sb.append(PREFIX
                    + boundary
                    + "\r\nContent-Disposition: form-data; "
                    + namekey
                    + "\r\n\r\n"
                    + value + LINE_END);
        }
        return sb.toString();
    }

}
