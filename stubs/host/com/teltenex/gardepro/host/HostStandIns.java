// Stands in for the outside world the app talks to: starts, in this JVM, the network stand-in (NetStandIn) as the
// JVM's http and https proxy and trusts its certificates, and routes each request by host to the camera
// (192.168.8.1), the cloud (*.example), the firmware store and S3 (*.amazonaws.com[.cn]), the web pages
// (res.vendor.example) or the log upload endpoint (203.0.113.10). No URL of the app changes and nothing leaves 127.0.0.1.
package com.teltenex.gardepro.host;

import com.teltenex.gardepro.host.NetStandIn.Reply;
import com.teltenex.gardepro.host.NetStandIn.Req;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLooper;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HandshakeCertificates;

public final class HostStandIns {

    private static HostStandIns running;

    public final CameraStandIn camera = new CameraStandIn();
    public final CloudStandIn cloud = new CloudStandIn(camera.para);
    public final FileHostsStandIn files = new FileHostsStandIn();
    /** Every request served, as "METHOD url", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final NetStandIn net;

    private HostStandIns() throws Exception {
        net = new NetStandIn(this::route);
    }

    /**
     * Starts the stand-ins once per class loader and makes them the JVM's proxy; later calls return the same, made the
     * proxy again (each Robolectric sandbox has stand-ins of its own, and the last one started took the setting).
     */
    public static synchronized HostStandIns start() {
        if (running != null) {
            running.proxy();
            return running;
        }
        try {
            HostStandIns h = new HostStandIns();
            h.proxy();
            h.trust();
            running = h;
            Runtime.getRuntime().addShutdownHook(new Thread(HostStandIns::stop));
            return h;
        } catch (Exception e) {
            throw new IllegalStateException("host stand-ins did not start", e);
        }
    }

    /** The running stand-ins, or null. */
    public static synchronized HostStandIns get() {
        return running;
    }

    /** Stops the server and takes the proxy setting away. */
    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        try {
            running.net.close();
        } catch (Exception ignored) {
            // already closed
        }
        if (String.valueOf(running.port()).equals(System.getProperty("http.proxyPort"))) {
            for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
                System.clearProperty(key);
            }
        }
        running = null;
    }

    public int port() {
        return net.port();
    }

    private void proxy() {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        System.setProperty("http.nonProxyHosts", "");
    }

    /**
     * Trust in the stand-ins' root: a trust store file named by javax.net.ssl.trustStore (read by the platform trust
     * manager that OkHttp clients take when they are built), and the default SSLContext for HttpsURLConnection.
     */
    private void trust() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("host-stand-ins", net.root.certificate());
        File file = File.createTempFile("host-stand-ins", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext context = new HandshakeCertificates.Builder().addTrustedCertificate(net.root.certificate()).build()
                .sslContext();
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * Lets the replies still on their way reach the app while the screens and stored state they
     * read are there: runs what is due on the main looper, without moving its clock, until no request
     * is open and none has come for half a second (5 s at most). Tests call it before they close.
     */
    public static void settle() {
        HostStandIns h = get();
        long end = System.currentTimeMillis() + 5_000, quietSince = System.currentTimeMillis();
        int served = h.requests.size();
        while (System.currentTimeMillis() < end) {
            if (h.requests.size() != served || h.net.active.get() > 0) {
                served = h.requests.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Reply route(Req r) throws Exception {
        requests.add(r.method + " " + r.url());
        String host = r.host;
        if (host.equals("192.168.8.1")) {
            return camera.handle(r);
        } else if (host.equals(FileHostsStandIn.FIRMWARE_HOST)) {
            return files.firmwareStore(r);
        } else if (host.endsWith(".amazonaws.com")) {
            return files.s3(r);
        } else if (host.equals("res.vendor.example")) {
            return files.page(r);
        } else if (host.equals("203.0.113.10")) {
            return files.logUpload(r);
        } else if (host.endsWith(".example")) {
            return cloud.handle(r);
        }
        return Reply.text(502, "text/plain", "no stand-in for " + host);
    }
}
