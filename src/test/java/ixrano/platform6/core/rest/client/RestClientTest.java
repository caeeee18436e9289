/*
 * Tests RestClient against a JDK HttpServer on a free port in three ways. A POST round trip, where
 * the server echoes the posted JSON inside a ResponseMsg envelope. A GET to a port nothing listens
 * on, which must come back as an error envelope. And RestClientConfig's host lookup, where a
 * system property set for the service name wins over the configured value.
 */
package ixrano.platform6.core.rest.client;

import com.sun.net.httpserver.HttpServer;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import org.junit.jupiter.api.Test;

import javax.ws.rs.core.GenericType;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestClientTest {

    @Test
    void postsTheBodyAsJsonAndReadsTheAnswerIntoTheGenericType() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back through getAddress
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
            }
            // The echoed body is wrapped in a one-element JSON array, so the answer reads as a
            // list whose first item is the posted bean. Posting ("a", 7) gives back a responseBody
            // whose item 0 has dto1 "a" and dto2 7.
            byte[] answer = ("{\"retCode\":\"200\",\"responseBody\":[" + body.toString("UTF-8") + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/echo";
            // The anonymous GenericType subclass keeps the full nested type at runtime, so dto1
            // and dto2 come back as String and Integer.
            ResponseMsg<List<Muti2Bean<String, Integer>>> msg = RestClient.doPost(url, new Muti2Bean<String, Integer>("a", 7),
                    new GenericType<ResponseMsg<List<Muti2Bean<String, Integer>>>>() {});
            assertEquals("200", msg.getRetCode());
            assertEquals("a", msg.getResponseBody().get(0).getDto1());
            assertEquals(Integer.valueOf(7), msg.getResponseBody().get(0).getDto2());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aTransportFailureAnswersAnErrorMessageInsteadOfNull() throws Exception {
        int port;
        // The socket is bound and then closed, leaving a port number that nothing listens on, so
        // the GET fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://localhost:" + port + "/api/nowhere";
        ResponseMsg<String> msg = RestClient.doGet(url, new GenericType<ResponseMsg<String>>() {});
        assertNotEquals("200", msg.getRetCode());
        assertTrue(msg.getErrorDesc().contains(url), msg.getErrorDesc());
    }

    @Test
    void aSystemPropertyOverridesTheSettingsFile() {
        // The expected default comes from the configuration on the test class path. Clearing the
        // property in finally restores that default for other tests.
        assertEquals("http://localhost:8080/platform", RestClientConfig.getRestHost("bpmengine"));
        System.setProperty("bpmengine", "http://localhost:1/platform");
        try {
            assertEquals("http://localhost:1/platform", RestClientConfig.getRestHost("bpmengine"));
        } finally {
            System.clearProperty("bpmengine");
        }
    }
}
