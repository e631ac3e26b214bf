/*
 * Runs every Request: send takes the request's endpoint and JSON, load POSTs it and turns the
 * outcome into either a JSONObject or an Integer error code, and deliver passes that to the
 * request's onSuccess or onFailure. The choice of thread is made in send, after the payload has
 * been built. openConnection builds one TLS socket factory from CustomTrustManager on first use
 * and reuses it for every connection of this client.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a request's JSON to the base URL plus the request's endpoint over HTTPS, trusting the
 * bundled CA, and hands the answer to the request. Called on the main thread it sends from a worker
 * and answers on the main thread; on any other thread it has answered when it returns.
 */
public class ApiClient {

    /**
     * Called from Request.onFailure with the same code the request records.
     */
    public interface ResponseErrorListener {
        void onError(Request request, int errorCode);
    }

    /**
     * Shared by all clients. A cached pool starts new threads when none are idle, so concurrent
     * requests from the main thread do not queue behind each other.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final Context context;
    private final String baseUrl;
    /**
     * Built on the first openConnection and kept. It stays null if building fails, so the next
     * call tries again.
     */
    private SSLSocketFactory socketFactory;

    public ApiClient(Context context) {
        this.context = context;
        this.baseUrl = context.getString(R.string.api_base_url);
    }

    public static String buildUserAgent(Context context) {
        // Stays empty when the package lookup fails, giving "<package>/ (Android <release>)".
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
    }

    void send(final Request request) {
        // Built on the calling thread before any hand-off, so toJson, and anything it records on
        // the request, has already run before the answer can arrive.
        final String payload = request.toJson().toString();
        // Off the main thread the call blocks until the exchange ends or times out, and the
        // request's callbacks run on this same thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            deliver(request, load(request.getEndpoint(), payload));
            return;
        }
        // Created here on the main thread so the result is posted back to it; in this branch the
        // callbacks never run on a worker.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            final Object answer = load(request.getEndpoint(), payload);
            mainThread.post(() -> deliver(request, answer));
        });
    }

    private static void deliver(Request request, Object answer) {
        // load returns only a JSONObject or an Integer, so the cast in the else branch holds.
        if (answer instanceof JSONObject) {
            request.onSuccess((JSONObject) answer);
        } else {
            request.onFailure((Integer) answer);
        }
    }

    /**
     * The answer as JSONObject, or the error code: 1 no connection, 2 unreadable answer, else the
     * HTTP status.
     */
    private Object load(String endpoint, String payload) {
        try {
            HttpsURLConnection connection = openConnection(baseUrl + endpoint);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("User-Agent", buildUserAgent(context));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 becomes the error code unchanged, e.g. 404 reaches
            // onFailure(404), and the body is not read.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return status;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads until read reports no more bytes, so the whole answer is buffered before
                // parsing.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // A body that is not one JSON object, e.g. an array, throws JSONException and yields
            // code 2.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (IOException e) {
            return 1;
        } catch (JSONException e) {
            return 2;
        }
    }

    /** An HTTPS connection to an address of the API server (base URL + path), trusting the bundled CA. */
    public synchronized HttpsURLConnection openConnection(String address) throws IOException {
        // Synchronized because workers of the shared pool may open connections at the same time
        // and could otherwise both build the factory.
        if (socketFactory == null) {
            try {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[] {new CustomTrustManager(context)}, null);
                socketFactory = ssl.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // Wrapped so callers see one exception type; load maps it to code 1.
                throw new IOException(e);
            }
        }
        HttpsURLConnection connection = (HttpsURLConnection) new URL(address).openConnection();
        // Set per connection, so only connections opened here use the bundled CA, not the
        // process-wide HTTPS default.
        connection.setSSLSocketFactory(socketFactory);
        return connection;
    }
}
