/*
 * Sends one file plus text fields as a hand-built multipart/form-data POST over HttpURLConnection,
 * outside Volley. requestPost starts a fresh thread per call, which runs upload. A Handler on the
 * main looper then posts onResponse, so the callback runs on the main thread. onResponse applies
 * the same reply rules as the Volley requests: code 0 succeeds, other codes fail with "message",
 * and unparsable text fails with a fixed string. getRealPathFromURI turns a picked image's Uri
 * into the File path that requestPost needs.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one file as a multipart POST off the main thread; the callback runs on the main thread.
 */
public class FileUploader {
    /**
     * Every part separator and the closing line are built from this constant, so it must not occur
     * inside any field value or the file bytes.
     */
    private static final String BOUNDARY = "----FileUploaderBoundary7d9a3c";
    /**
     * Created eagerly, and the only instance, since the constructor is private.
     */
    private static FileUploader sFileUploader = new FileUploader();

    private FileUploader() {

    }

    /**
     * The uploader holds no per-upload state, so concurrent uploads share this instance without
     * sharing data.
     */
    public static FileUploader getInstance() {
        return sFileUploader;
    }

    /**
     * A file: uri gives its path; a content: uri is looked up in the MediaStore DATA column.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String szPath = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        // The query yields null when no provider answers for the uri.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            // An empty cursor leaves the path null. A cursor without a DATA column throws
            // IllegalArgumentException from getColumnIndexOrThrow.
            if (cursor.moveToFirst()) {
                szPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return szPath;
    }

    public void requestPost(final File file, final String szUrl, final Map<String, String> params,
            final RequestResult objResult) {
        // The Handler is created with the main looper explicitly, so it works even when
        // requestPost is called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call gets its own thread, and nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null here means upload caught an IOException, which onResponse reports as a
                // network failure.
                final String szResponse = upload(file, szUrl, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(szResponse, objResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Params go first as text parts, then the file as part "file". Returns the reply text, or null
     * when the upload fails.
     */
    private String upload(File file, String szUrl, Map<String, String> params) {
        try {
            // The connection is a plain POST with the boundary announced in Content-Type.
            HttpURLConnection conn = (HttpURLConnection) new URL(szUrl).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = conn.getOutputStream();
            StringBuilder sb = new StringBuilder();
            // params must be non-null. A null map throws NullPointerException, which the
            // IOException catch does not handle, so the thread ends and no callback runs. For
            // {userId: 7} this writes "--" + BOUNDARY, CRLF, Content-Disposition: form-data;
            // name="userId", a blank line, 7, CRLF.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
                sb.append(entry.getValue()).append("\r\n");
            }
            sb.append("--").append(BOUNDARY).append("\r\n");
            // The file part always uses field name "file" and the file's own name, and its type is
            // sent as generic binary.
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n");
            sb.append("Content-Type: application/octet-stream\r\n\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));

            // The file is copied in 4096-byte chunks, so a large image is never held in memory
            // whole.
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int nRead;
            while ((nRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, nRead);
            }
            in.close();
            // The leading CRLF ends the file bytes, and the trailing "--" marks the last boundary.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.close();

            // An HTTP error status makes getInputStream throw IOException, so server errors also
            // end as null.
            InputStream reply = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((nRead = reply.read(buffer)) != -1) {
                bytes.write(buffer, 0, nRead);
            }
            reply.close();
            conn.disconnect();
            // The reply is decoded as UTF-8 regardless of any charset the server names.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onResponse(String szResponse, RequestResult objResult) {
        // A null from upload covers every IOException, whether in connecting, writing or reading.
        if (szResponse == null) {
            objResult.onFailure("网络连接失败");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(szResponse);
            // A reply without a numeric "code" throws JSONException and is reported as a parse
            // failure.
            if (jsonObject.getInt("code") == 0) {
                objResult.onSuccess(jsonObject);
            } else {
                objResult.onFailure(jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            objResult.onFailure("数据解析失败");
        }
    }
}
