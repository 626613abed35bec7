// Small replacement for the Fast Android Networking library: a POST request (form or multipart)
// sent with HttpURLConnection on a background thread, with results delivered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final boolean multipart;
    private final Map<String, String> params;
    private final Map<String, File> files;

    private ANRequest(String url, boolean multipart, Map<String, String> params, Map<String, File> files) {
        this.url = url;
        this.multipart = multipart;
        this.params = new LinkedHashMap<>(params);
        this.files = new LinkedHashMap<>(files);
    }

    public void getAsString(final StringRequestListener listener) {
        EXECUTOR.execute(() -> {
            try {
                String body = execute();
                deliver(() -> listener.onResponse(body));
            } catch (ANError e) {
                deliver(() -> listener.onError(e));
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        EXECUTOR.execute(() -> {
            try {
                String body = execute();
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    throw new ANError("parseError", 0, body, e);
                }
                deliver(() -> listener.onResponse(json));
            } catch (ANError e) {
                deliver(() -> listener.onError(e));
            }
        });
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private String execute() throws ANError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (multipart) {
                String boundary = "----ANRequest" + System.nanoTime();
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    writeMultipart(out, boundary);
                }
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            if (code >= 400) {
                throw new ANError("responseFromServerError", code, body, null);
            }
            return body;
        } catch (IOException e) {
            throw new ANError("connectionError", 0, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String formBody() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> param : params.entrySet()) {
            writeText(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + param.getValue() + "\r\n");
        }
        for (Map.Entry<String, File> part : files.entrySet()) {
            File file = part.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            writeText(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            writeText(out, "\r\n");
        }
        writeText(out, "--" + boundary + "--\r\n");
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            // Accepted for compatibility; every request starts at once on the thread pool.
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            params.put(key, value == null ? "" : value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, false, params, new LinkedHashMap<String, File>());
        }
    }

    @SuppressWarnings("unchecked")
    public static class MultiPartBuilder<T extends MultiPartBuilder> {

        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public T setPriority(Priority priority) {
            // Accepted for compatibility; every request starts at once on the thread pool.
            return (T) this;
        }

        public T addMultipartParameter(String key, String value) {
            params.put(key, value == null ? "" : value);
            return (T) this;
        }

        public T addMultipartFile(String key, File file) {
            files.put(key, file);
            return (T) this;
        }

        public ANRequest build() {
            return new ANRequest(url, true, params, files);
        }
    }
}
