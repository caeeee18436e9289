/*
 * Opens a fresh HttpURLConnection for each call, writes the body as JSON when one is given, and
 * reads the reply as UTF-8 text. Status 400 and above, or any IOException or RuntimeException, is
 * logged or wrapped into a failure ResponseMsg returned as T; otherwise Jackson maps the text to
 * the requested generic type.
 */
package ixrano.platform6.core.rest.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.ws.rs.core.GenericType;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Calls a REST service with JSON; never returns null: a failure answers a ResponseMsg whose retCode is not "200". */
public class RestClient {
    private static final Logger logger = LoggerFactory.getLogger(RestClient.class);
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private RestClient() {
    }

    public static <T> T doGet(String url, GenericType<T> type) {
        return call("GET", url, null, type);
    }

    public static <T> T doPost(String url, Object body, GenericType<T> type) {
        return call("POST", url, body, type);
    }

    /**
     * The failure message is returned as T whatever T is, so callers must ask for a ResponseMsg
     * type or get a ClassCastException where they use the result.
     */
    @SuppressWarnings("unchecked")
    private static <T> T call(String method, String url, Object body, GenericType<T> type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // A null body sends no request entity, so doPost with null behaves like a bodiless
            // POST.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    MAPPER.writeValue(out, body);
                }
            }
            int status = connection.getResponseCode();
            // Error replies come through the error stream, which can be null; read then answers
            // "".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = read(in);
            if (status >= 400) {
                return (T) failure(method + " " + url + " answered " + status + ": " + text);
            }
            // Building the Jackson type from the full generic type keeps type arguments, e.g.
            // ResponseMsg<List<X>> yields typed list elements rather than maps.
            return MAPPER.readValue(text, MAPPER.getTypeFactory().constructType(type.getType()));
        } catch (IOException | RuntimeException e) {
            logger.error(method + " " + url + " failed", e);
            return (T) failure(method + " " + url + " failed: " + e.getMessage());
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // The try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Stops when read returns -1 at the end of the stream.
            for (int n; (n = stream.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static ResponseMsg<Object> failure(String why) {
        ResponseMsg<Object> msg = new ResponseMsg<Object>();
        // ERROR marks the failure; its retCode is not "200".
        msg.setRetCode(ResponseMsg.ERROR);
        msg.setErrorDesc(why);
        return msg;
    }
}
