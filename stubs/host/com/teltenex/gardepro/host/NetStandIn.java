// Stands in for the network between the app and its hosts (the camera's Wi-Fi, the internet): one HTTP/1.1 proxy
// server on 127.0.0.1 that the JVM uses as its http and https proxy. It reads absolute-form requests and answers
// CONNECT with TLS of its own, under a certificate it makes for the tunnelled host name and signs with its own root,
// then hands each request, by host and path, to the stand-in that HostStandIns routes it to. Nothing leaves this machine.
package com.teltenex.gardepro.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Accepts each connection on the shared pool and runs serve over it, one request after another on
 * the same socket, until the client closes it or sends Connection: close. A CONNECT turns the
 * socket into a server-side TLS socket and reruns the same loop over it, with the tunnel's host
 * and port as the defaults for requests in origin form. Each request is parsed into a Req, handed
 * to the Handler, and its Reply written with a Content-Length, so no reply is chunked. active
 * counts each request from just after its headers are read until its reply is flushed, and
 * HostStandIns.settle watches it.
 */
final class NetStandIn {

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** One request as the stand-ins see it: host and path already taken out of the absolute URL or the tunnel. */
    static final class Req {
        String method, host, path, query;
        int port;
        boolean tls;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as fastjson reads it (the app sends the text {@code null} for a null body); null when not JSON. */
        Object json() {
            try {
                return JSON.parse(text());
            } catch (RuntimeException notJson) {
                return null;
            }
        }

        String url() {
            boolean usual = port == (tls ? 443 : 80);
            return (tls ? "https://" : "http://") + host + (usual ? "" : ":" + port) + path + (query == null ? "" : "?" + query);
        }

        /** The content of the first part of a multipart body, or the whole body when it is not multipart. */
        byte[] filePart() {
            String type = header("content-type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                return body;
            }
            String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String s = new String(body, StandardCharsets.ISO_8859_1);
            int start = s.indexOf(boundary);
            int data = start < 0 ? -1 : s.indexOf("\r\n\r\n", start);
            int end = data < 0 ? -1 : s.indexOf("\r\n" + boundary, data + 4);
            return end < 0 ? body : s.substring(data + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object o) {
            return json(200, o);
        }

        static Reply json(int status, Object o) {
            return new Reply(status, "application/json;charset=UTF-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
        }

        /** The envelope the app reads: {"code":..,"data":..}. */
        static Reply code(int code, Object data) {
            JSONObject o = new JSONObject(true);
            o.put("code", code);
            o.put("data", data);
            return json(o);
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound(Req r) {
            return text(404, "text/plain", "no " + r.method + " " + r.url());
        }
    }

    /** One root per JVM (kept in a system property), so every Robolectric sandbox's stand-ins are trusted alike. */
    final HeldCertificate root = HeldCertificate.decode(System.getProperties().computeIfAbsent("host.standins.root", k -> {
        HeldCertificate c = new HeldCertificate.Builder().certificateAuthority(0).commonName("Host stand-ins root").build();
        return c.certificatePem() + c.privateKeyPkcs8Pem();
    }).toString());
    private final Map<String, HandshakeCertificates> hostCerts = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "net-stand-in");
        t.setDaemon(true);
        return t;
    });
    /** Requests read and not yet answered (tunnels aside). */
    final AtomicInteger active = new AtomicInteger();
    private final ServerSocket server;
    private final Handler handler;

    NetStandIn(Handler handler) throws IOException {
        this.handler = handler;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s, null, 80, false));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int port() {
        return server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
        pool.shutdownNow();
    }

    private void serve(Socket s, String tunnelHost, int tunnelPort, boolean tls) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] first = line.split(" ");
                Req req = new Req();
                req.method = first[0];
                req.tls = tls;
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    req.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                if (req.method.equals("CONNECT")) {
                    int c = first[1].lastIndexOf(':');
                    String host = first[1].substring(0, c);
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) certificates(host).sslSocketFactory()
                            .createSocket(socket, host, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    serve(ssl, host, Integer.parseInt(first[1].substring(c + 1)), true);
                    return;
                }
                active.incrementAndGet();
                boolean close;
                try {
                    if ("100-continue".equalsIgnoreCase(req.header("expect"))) {
                        out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    }
                    req.body = readBody(in, req);
                    target(req, first[1], tunnelHost, tunnelPort);
                    Reply reply;
                    try {
                        reply = handler.handle(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reply = Reply.text(500, "text/plain", String.valueOf(e));
                    }
                    close = "close".equalsIgnoreCase(req.header("connection"))
                            || "close".equalsIgnoreCase(req.header("proxy-connection"));
                    StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status)
                            .append(reply.status < 300 ? " OK" : " Error").append("\r\n");
                    if (reply.type != null) {
                        head.append("Content-Type: ").append(reply.type).append("\r\n");
                    }
                    head.append("Content-Length: ").append(reply.body.length).append("\r\n");
                    reply.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                    head.append(close ? "Connection: close\r\n\r\n" : "\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                    if (!req.method.equals("HEAD")) {
                        out.write(reply.body);
                    }
                    out.flush();
                } finally {
                    active.decrementAndGet();
                }
                if (close) {
                    return;
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // the client went away, or sent what is not HTTP
        }
    }

    private static void target(Req req, String target, String tunnelHost, int tunnelPort) {
        URI uri = URI.create(target);
        if (uri.getHost() != null) {
            req.host = uri.getHost();
            req.port = uri.getPort() > 0 ? uri.getPort() : (target.startsWith("https") ? 443 : 80);
        } else {
            String host = req.header("host") != null ? req.header("host") : tunnelHost;
            int c = host.lastIndexOf(':');
            req.host = c > 0 ? host.substring(0, c) : host;
            req.port = c > 0 ? Integer.parseInt(host.substring(c + 1)) : tunnelPort;
        }
        req.path = uri.getRawPath();
        req.query = uri.getRawQuery();
    }

    private HandshakeCertificates certificates(String host) {
        return hostCerts.computeIfAbsent(host, h -> {
            HeldCertificate leaf = new HeldCertificate.Builder().commonName(h).addSubjectAlternativeName(h)
                    .signedBy(root).build();
            return new HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate()).build();
        });
    }

    private static byte[] readBody(InputStream in, Req req) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Unlike a real proxy, a request body is read only when it is chunked or has a
        // Content-Length, and any chunk extensions are ignored.
        if ("chunked".equalsIgnoreCase(req.header("transfer-encoding"))) {
            for (int size = chunkSize(in); size > 0; size = chunkSize(in)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                // trailers are dropped
            }
        } else if (req.header("content-length") != null) {
            body.write(in.readNBytes(Integer.parseInt(req.header("content-length"))));
        }
        return body.toByteArray();
    }

    private static int chunkSize(InputStream in) throws IOException {
        String line = readLine(in);
        return line == null ? 0 : Integer.parseInt(line.split(";")[0].trim(), 16);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
