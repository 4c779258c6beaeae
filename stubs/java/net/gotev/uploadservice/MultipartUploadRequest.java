// Stand-in for Android Upload Service's MultipartUploadRequest (the served 3.3 has other
// signatures). startUpload really sends the multipart POST, file and parameters, on a background
// thread, tries again up to the set number of retries, and reports to the delegate on the main
// thread.
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the library, which runs uploads in its own service with a notification and reports
 * progress, this stub sends from a plain thread, never calls onProgress, and ignores the
 * notification and charset settings.
 */
public class MultipartUploadRequest {
    private static final String BOUNDARY = "----UploadServiceBoundary";
    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private File file;
    private String fileParameterName;
    private int maxRetries;
    private UploadStatusDelegate delegate;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.context = context;
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        File candidate = new File(path);
        if (!candidate.isFile()) {
            throw new FileNotFoundException("Could not find file at path: " + path);
        }
        file = candidate;
        fileParameterName = parameterName;
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    /**
     * The config is dropped here, whereas the library uses it for the upload's notification.
     */
    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        return this;
    }

    public MultipartUploadRequest setUtf8Charset() {
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public String startUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UploadInfo info = new UploadInfo(uploadId);
                IOException failure = null;
                for (int attempt = 0; attempt <= maxRetries; attempt++) {
                    try {
                        final ServerResponse response = send();
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onCompleted(context, info, response);
                            }
                        });
                        return;
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                final IOException error = failure;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onError(context, info, error);
                    }
                });
            }
        }).start();
        return uploadId;
    }

    private ServerResponse send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey()
                        + "\"\r\n\r\n" + parameter.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // The file part always says application/octet-stream, where the library detects the
            // content type from the file.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileParameterName
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(file.toPath()));
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("Upload failed with HTTP " + code);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
        }
        return new ServerResponse(code, body.toByteArray());
    }

    private void deliver(Runnable callback) {
        if (delegate != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }
}
