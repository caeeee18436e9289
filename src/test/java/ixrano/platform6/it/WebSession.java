/*
 * Holds one HTTP client session against the application and keeps its cookies across requests, so
 * a sign-in persists. Every request goes through send, which attaches the stored cookies, writes
 * an optional body, stores any Set-Cookie answers, and records the status and body text in public
 * fields that tests read after each call. get, post and postBody differ only in how parameters
 * travel; getJson and postJson parse the body that was just stored. status and body always
 * describe the latest request.
 */
package ixrano.platform6.it;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A browser-like session against the application that failsafe's Jetty runs: it keeps the session cookie. */
public class WebSession {
    /**
     * The port comes from the system property it.port, or 8080 when it is unset; every path is
     * appended to this base.
     */
    public static final String BASE = "http://localhost:" + System.getProperty("it.port", "8080");
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Used only as a cookie store: send copies cookies into and out of each request itself.
     */
    private final CookieManager cookies = new CookieManager();
    /**
     * Both are overwritten by each request, so they must be read before the next call.
     */
    public int status;
    public String body;

    /** Signs in through the sign-in stand-in. */
    public static WebSession signIn(String userId) throws IOException {
        WebSession session = new WebSession();
        // Sign-in is a GET carrying loginUserId; the cookie set by that answer is kept for later
        // requests.
        session.get("/platform/bpm/clientbpmdisplayaction/isAdmin", "loginUserId", userId);
        // Any status other than 200 aborts, with the body in the message.
        if (session.status != 200) {
            throw new IllegalStateException("sign-in of " + userId + " failed: " + session.status + " " + session.body);
        }
        return session;
    }

    public String get(String path, String... params) throws IOException {
        // A query string is added only when parameters are given; form drops a trailing name that
        // has no value.
        return send("GET", path + (params.length > 0 ? "?" + form(params) : ""), null, null);
    }

    public String post(String path, String... params) throws IOException {
        // The body is encoded as UTF-8 and the content type says so, so Chinese values reach the
        // handler intact.
        return send("POST", path, form(params), "application/x-www-form-urlencoded;charset=UTF-8");
    }

    /** Posts a JSON body (a handler reading @RequestBody). */
    public String postBody(String path, String json) throws IOException {
        return send("POST", path, json, "application/json");
    }

    public JsonNode json() throws IOException {
        // Parses whatever the last request left in body, so getJson and postJson call it straight
        // after their request.
        return MAPPER.readTree(body);
    }

    public JsonNode getJson(String path, String... params) throws IOException {
        get(path, params);
        return json();
    }

    public JsonNode postJson(String path, String... params) throws IOException {
        post(path, params);
        return json();
    }

    private String send(String method, String path, String form, String contentType) throws IOException {
        URL url = new URL(BASE + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        // Cookies stored for the base URI are joined as name=value pairs separated by "; ", so A=1
        // and B=2 give "A=1; B=2"; no Cookie header is sent when none are stored.
        List<HttpCookie> jar = cookies.getCookieStore().get(URI.create(BASE));
        StringBuilder header = new StringBuilder();
        for (HttpCookie cookie : jar) {
            header.append(header.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
        }
        if (header.length() > 0) {
            connection.setRequestProperty("Cookie", header.toString());
        }
        // Only a request with a body enables output; get passes null and sends none.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request; cookies and status are taken before the body is read.
        status = connection.getResponseCode();
        // Each Set-Cookie header may hold several cookies; all are stored under the base URI.
        List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (String setCookie : setCookies) {
                for (HttpCookie cookie : HttpCookie.parse(setCookie)) {
                    cookies.getCookieStore().add(URI.create(BASE), cookie);
                }
            }
        }
        // For statuses of 400 and above the input stream would throw, so the error stream is read
        // instead; it can be null, which leaves body empty.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] chunk = new byte[8192];
                // Reads in 8 KB chunks until read reports the end with -1.
                for (int n; (n = stream.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
            }
        }
        // Decodes as UTF-8 whatever charset the answer declares.
        body = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        return body;
    }

    private static String form(String... params) throws IOException {
        StringBuilder out = new StringBuilder();
        // params are name-value pairs; the test i + 1 < length drops an unpaired trailing name, so
        // ("a", "1", "b") gives a=1. Both parts are URL-encoded as UTF-8, with spaces becoming +.
        for (int i = 0; i + 1 < params.length; i += 2) {
            out.append(out.length() > 0 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return out.toString();
    }
}
