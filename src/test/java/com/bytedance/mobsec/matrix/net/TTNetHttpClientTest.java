package com.bytedance.mobsec.matrix.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TTNetHttpClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] in;
            try (InputStream body = exchange.getRequestBody()) {
                in = body.readAllBytes();
            }
            byte[] out = (exchange.getRequestMethod() + ":" + new String(in, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/fail", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getPostAndDownloadAnswerStatusAndBytes() throws Exception {
        TTNetHttpClient client = new TTNetHttpClient();
        Object[] get = client.doGet(base + "/echo", "1234", "");
        assertEquals("200", get[0]);
        assertArrayEquals("GET:".getBytes(StandardCharsets.UTF_8), (byte[]) get[1]);

        Object[] post = client.doPost(base + "/echo", "abc".getBytes(StandardCharsets.UTF_8), "1234", "r");
        assertEquals("200", post[0]);
        assertArrayEquals("POST:abc".getBytes(StandardCharsets.UTF_8), (byte[]) post[1]);

        File file = File.createTempFile("ttnet", ".bin");
        Object[] download = client.doDownload(base + "/echo", file.getPath(), null);
        assertEquals("200", download[0]);
        assertNull(download[1]);
        assertEquals("GET:", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        file.delete();
    }

    @Test
    public void serverErrorAndUnreachableHostAnswerTheirStatus() {
        Object[] result = new TTNetHttpClient().doGet(base + "/fail", "1234", null);
        assertEquals("500", result[0]);
        assertEquals(0, ((byte[]) result[1]).length);
        server.stop(0);
        Object[] down = new TTNetHttpClient().doGet(base + "/echo", "1234", null);
        assertEquals("-1", down[0]);
        assertNull(down[1]);
    }
}
