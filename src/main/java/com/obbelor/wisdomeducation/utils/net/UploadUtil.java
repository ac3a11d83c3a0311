/*
 * Sends files and text fields as one multipart/form-data POST over HttpURLConnection, on a new
 * thread per call. It reports the total size, progress and result to the listener through a
 * main-thread Handler. The single-file entry points wrap the file in a one-entry map and go to
 * UploadMapFile, which takes the current listener and starts the thread. upload builds the body
 * and reads the answer, and an IOException ends in onUploadDone with UPLOAD_FAILED_CODE. Each
 * listener call is skipped when no listener was set.
 */
package com.obbelor.wisdomeducation.utils.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads files to the server as one multipart/form-data POST: the text params first, then every
 * file under its field name. The token goes in the JTOKEN header. The work runs on its own thread;
 * the listener is called on the main thread with the HTTP code, the response body (or the error
 * text when the upload failed) and the type the caller passed in.
 */
public class UploadUtil {

    /**
     * CRLF line ends and the "--" prefix are what the multipart format needs around each part
     * header and the closing boundary.
     */
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    /**
     * Milliseconds: 20 s to connect and 60 s for each read while waiting for the answer.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIME_OUT = 60 * 1000;
    /**
     * Code given to onUploadDone when no HTTP answer was received.
     */
    public static final int UPLOAD_FAILED_CODE = -1;

    /**
     * Created lazily in getInstance without locking; callers share this instance and so one
     * listener slot.
     */
    private static UploadUtil uploadUtil;

    /**
     * Every callback is posted to the main looper, because upload runs on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil() {
    }

    public static UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public void uploadFile(String filePath, String fileKey, String requestURL, Map<String, String> param, String token, String type) {
        uploadFile(new File(filePath), fileKey, requestURL, param, token, type);
    }

    public void uploadFile(File file, String fileKey, String requestURL, Map<String, String> param, String token, String type) {
        Map<String, File> files = new LinkedHashMap<>();
        files.put(fileKey, file);
        UploadMapFile(files, requestURL, param, token, type);
    }

    public void UploadMapFile(final Map<String, File> files, final String requestURL, final Map<String, String> param, final String token, final String type) {
        // The listener is read once here, so an upload already running keeps reporting to this one
        // even if another is set meanwhile.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(files, requestURL, param, token, type, listener);
                } catch (IOException e) {
                    ALog.e("Upload failed: " + e);
                    // The exception text becomes the message, and done posts it to the main
                    // thread.
                    done(listener, UPLOAD_FAILED_CODE, e.toString(), type);
                }
            }
        }).start();
    }

    private void upload(Map<String, File> files, String requestURL, Map<String, String> param, String token, String type,
                        final OnUploadProcessListener listener) throws IOException {
        // A random UUID is used as the boundary, so it is unlikely to occur inside any field value
        // or file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIME_OUT);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "keep-alive");
        conn.setRequestProperty("JTOKEN", token);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Only the file lengths are summed, not the part headers or text params, so progress
        // reaches exactly this number.
        long total = 0;
        for (File file : files.values()) {
            total += file.length();
        }
        final int fileSize = (int) total;
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.initUpload(fileSize);
                }
            });
        }

        // The params are written before the files, each as its own part with its value encoded as
        // UTF-8.
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                out.write((PREFIX + boundary + LINE_END).getBytes("UTF-8"));
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END).getBytes("UTF-8"));
                out.write(("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
                out.write(entry.getValue().getBytes("UTF-8"));
                out.write(LINE_END.getBytes("UTF-8"));
            }
        }
        long sent = 0;
        // sent counts bytes across all files, so progress keeps rising from one file to the next
        // and ends at fileSize.
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            out.write((PREFIX + boundary + LINE_END).getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
            out.write(("Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                // Copied into a final local for the posted Runnable. There is one post per buffer
                // read, so a 20000-byte file reports 8192, 16384, then 20000.
                final int uploadSize = (int) sent;
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadProcess(uploadSize);
                        }
                    });
                }
            }
            in.close();
            // Each file's bytes end with CRLF before the next boundary line.
            out.write(LINE_END.getBytes("UTF-8"));
        }
        // The closing boundary also has "--" after it, which marks the end of the body.
        out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
        out.flush();
        out.close();

        // getResponseCode blocks until the server answers the finished body.
        int code = conn.getResponseCode();
        // Codes of 400 and up carry their body on the error stream, where getInputStream would
        // throw. A null stream leaves the body empty.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
        }
        conn.disconnect();
        ALog.i("Upload answered " + code);
        // Any HTTP code, including error codes, reaches onUploadDone with the body; only an
        // IOException gives UPLOAD_FAILED_CODE.
        done(listener, code, body.toString("UTF-8"), type);
    }

    /**
     * Posts onUploadDone to the main thread; type passes through unchanged so the caller can tell
     * its uploads apart.
     */
    private void done(final OnUploadProcessListener listener, final int code, final String message, final String type) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadDone(code, message, type);
                }
            });
        }
    }

    /**
     * Progress and result of an upload, called on the main thread.
     */
    public interface OnUploadProcessListener {
        /**
         * @param responseCode the HTTP code, or UPLOAD_FAILED_CODE
         * @param message      the response body, or the error text
         * @param filetype     the type given to the upload call
         */
        void onUploadDone(int responseCode, String message, String filetype);

        /**
         * @param uploadSize bytes of the files sent so far
         */
        void onUploadProcess(int uploadSize);

        /**
         * @param fileSize bytes of all files to send
         */
        void initUpload(int fileSize);
    }
}
