/*
 * Backend stand-in: replaces the app's remote https servers (api.portal.example:89, lk.portal.example:8081,
 * api.service.example:89, api.facecheck.example:89, api.face.example:89 and face-api.example),
 * which cannot be reached here. It listens on 127.0.0.1 as the HTTP proxy that the JVM settings
 * http.proxyHost/Port and https.proxyHost/Port name: plain requests arrive with the absolute URL in the
 * request line; an https request first sends CONNECT host:port, after which this server speaks TLS with
 * the keytool certificate in backend.keystore (trusted through javax.net.ssl.trustStore). Answers come
 * by path from Backend, which works from the request and the data folder (backend.data).
 */
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class BackendServer {
    private static BackendServer sInstance;

    private final Backend mBackend;
    private final SSLContext mSslContext;

    private BackendServer() throws Exception {
        mBackend = new Backend(Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        mSslContext = SSLContext.getInstance("TLS");
        mSslContext.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        listen(new ServerSocket(Integer.getInteger("backend.port", 18089), 50, local));
        listen(new ServerSocket(Integer.getInteger("backend.tls.port", 18443), 50, local));
    }

    /**
     * Starts both listeners once per JVM (daemon threads) and returns the running instance.
     */
    public static synchronized BackendServer startOnce() {
        if (sInstance == null) {
            try {
                sInstance = new BackendServer();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return sInstance;
    }

    private void listen(final ServerSocket server) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "backend-conn");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // a failed accept; keep listening
                }
            }
        }, "backend-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    /**
     * One request per connection. CONNECT opens the tunnel and the request inside is read over TLS.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            Map<String, String> headers = readHeaders(in);
            if (requestLine.startsWith("CONNECT ")) {
                String[] target = requestLine.split(" ")[1].split(":");
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) mSslContext.getSocketFactory()
                        .createSocket(s, target[0], Integer.parseInt(target[1]), true);
                tls.setUseClientMode(false);
                try (SSLSocket t = tls) {
                    in = t.getInputStream();
                    out = t.getOutputStream();
                    requestLine = readLine(in);
                    headers = readHeaders(in);
                    answer(requestLine, headers, in, out);
                }
            } else {
                answer(requestLine, headers, in, out);
            }
        } catch (Exception e) {
            // the client went away; nothing to answer
        }
    }

    private void answer(String requestLine, Map<String, String> headers, InputStream in, OutputStream out)
            throws IOException {
        String[] parts = requestLine.split(" ");
        URI uri = URI.create(parts[1]);
        String host = uri.getHost() != null ? uri.getRawAuthority() : headers.get("host");
        byte[] body = readBody(in, headers);
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(uri.getRawQuery(), params);
        String contentType = headers.getOrDefault("content-type", "");
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
        } else if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
        }
        Backend.Reply reply;
        synchronized (mBackend) {
            reply = mBackend.handle(uri.getPath(), host, params, files);
        }
        String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + reply.contentType + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readHeaders(in);
            return body.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Splits a multipart/form-data body: parts with a filename go to files, the rest to params.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 2 > data.length || data[partStart] == '-') {
                break;
            }
            int next = indexOf(data, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String partHeaders = new String(data, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headerEnd + 4, next);
            String name = attribute(partHeaders, "name");
            if (attribute(partHeaders, "filename") != null) {
                files.put(name, content);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
