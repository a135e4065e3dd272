package com.teltenex.gardepro.feedback;

import static com.teltenex.gardepro.activity.FeedbackTest.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Network;

import com.teltenex.gardepro.activity.AboutActivity;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.SocketFactory;

@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {

    @Test
    public void zipsTheLogsAndPostsThemToTheLogServer() throws Exception {
        HostStandIns h = HostStandIns.start();
        h.files.logUploads.clear();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // the phone's cellular network, which the upload tries first
        Network cellular = ShadowNetwork.newInstance(100);
        shadowOf(cellular).setSocketFactory(SocketFactory.getDefault());
        MyApplication.cellularNetwork = cellular;
        File dir = new File(Constant.getLogDir());
        dir.mkdirs();
        // The folder holds a log and an older zip. The upload must pack only the log, and
        // afterwards only .log files may remain, so neither the old zip nor the new archive is
        // left behind.
        Files.writeString(new File(dir, "LOG-upload-0.log").toPath(), "a line of log\n");
        Files.writeString(new File(dir, "stale.zip").toPath(), "an old archive");

        try {
            uploadlog.uploadlog(Constant.getLogUploadServerUrl(), about);
        } finally {
            MyApplication.cellularNetwork = null;
        }
        // The upload's result toast is posted to the main thread, so the looper is idled before
        // the toast is read.
        ShadowLooper.idleMainLooper();

        assertEquals("upload log successfully", lastToast());
        assertEquals(1, h.files.logUploads.size());
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(h.files.logUploads.get(0)))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName());
            }
        }
        assertTrue(names.toString(), names.contains("LOG-upload-0.log"));
        assertFalse(names.toString(), names.contains("stale.zip"));
        for (String left : dir.list()) {
            assertTrue(left, left.endsWith(".log"));
        }
    }

    @Test
    public void triesTheWifiNetworkWhenCellularFailsAndReportsARefusal() throws Exception {
        HostStandIns h = HostStandIns.start();
        h.files.logUploads.clear();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // cellular without signal: no socket can be made on it
        Network cellular = ShadowNetwork.newInstance(100);
        // Every createSocket overload throws, so any connection tried on cellular fails and the
        // server can only be reached over the Wi-Fi network.
        shadowOf(cellular).setSocketFactory(new SocketFactory() {
            public Socket createSocket() throws SocketException { throw new SocketException("no signal"); }
            public Socket createSocket(String host, int port) throws SocketException { return createSocket(); }
            public Socket createSocket(String host, int port, InetAddress a, int p) throws SocketException { return createSocket(); }
            public Socket createSocket(InetAddress host, int port) throws SocketException { return createSocket(); }
            public Socket createSocket(InetAddress host, int port, InetAddress a, int p) throws SocketException { return createSocket(); }
        });
        Network wifi = ShadowNetwork.newInstance(101);
        shadowOf(wifi).setSocketFactory(SocketFactory.getDefault());
        MyApplication.cellularNetwork = cellular;
        MyApplication.deviceWifiNetwork = wifi;
        File dir = new File(Constant.getLogDir());
        dir.mkdirs();
        Files.writeString(new File(dir, "LOG-upload-1.log").toPath(), "a line of log\n");
        try {
            uploadlog.uploadlog(Constant.getLogUploadServerUrl(), about);
            ShadowLooper.idleMainLooper();
            assertEquals("upload log successfully", lastToast());
            assertEquals(1, h.files.logUploads.size());

            // a server that refuses the upload (404) is a failure, not a success
            uploadlog.uploadlog(Constant.getLogUploadServerUrl().replace("upload_file", "gone"), about);
            ShadowLooper.idleMainLooper();
            // A response does arrive from the server, but with a refusal status the toast must
            // switch to failure.
            assertEquals("upload log failed", lastToast());
        } finally {
            MyApplication.cellularNetwork = null;
            MyApplication.deviceWifiNetwork = null;
        }
    }
}
