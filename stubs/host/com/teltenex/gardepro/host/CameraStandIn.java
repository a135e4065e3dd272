// Stands in for the Wi-Fi trail camera's HTTP API at http://192.168.8.1:8080 (reached only through NetStandIn):
// status items, settings and their options, set/reset, SD format, clock, standby, the media list with thumbnails and
// files, delete, take photo, record video, infrared, firmware upload and upgrade. Stateful; its media are small
// generated JPEG pictures and MP4 placeholders. Replies use the camera's envelope {"code":..,"data":..}: 0 done,
// 1 no SD card, 2 recording, 3 taking a photo, 4 formatting, -2/-3 bad upgrade input.
package com.teltenex.gardepro.host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.host.NetStandIn.Reply;
import com.teltenex.gardepro.host.NetStandIn.Req;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class CameraStandIn {

    /** One file on the camera's SD card; {@code type} is the app's index into {"", "JPG", "MP4", "MOV"}. */
    public static final class Media {
        public final long id;
        public final int type;
        public final String date;
        public final byte[] file, thumb;

        Media(long id, int type, String date, byte[] file, byte[] thumb) {
            this.id = id;
            this.type = type;
            this.date = date;
            this.file = file;
            this.thumb = thumb;
        }

        String ext() {
            return type == 1 ? "JPG" : type == 2 ? "MP4" : "MOV";
        }

        JSONObject json() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("date", date);
            o.put("size", file.length);
            o.put("type", type);
            o.put("uid", Long.toHexString(id * 2654435761L & 0xffffffffL));
            return o;
        }
    }

    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** SD card size in KiB, as /cmd/info/3 reports it ("total"). */
    static final int SD_TOTAL_KB = 31_116_288;

    // State a test may read or set.
    public volatile boolean sdCard = true;
    /** A busy code forced by a test (2 recording, 3 taking photo, 4 formatting); 0 leaves it to the camera. */
    public volatile int busy;
    public volatile boolean recording, takingPhoto, formatting, standby;
    public volatile int standbyResets;
    public final String brand = "CAM8Z6", product = "T20";
    public volatile String firmwareVersion = "V1.0.3";
    public volatile int battery = 85, signal = 4, temperature = 23, irPower = 512;
    public volatile String irStatus = "ir", clock, timeZone = "US/Eastern";
    public final JSONObject settings = new JSONObject(true);
    public final JSONObject para = new JSONObject(true);
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Bodies a test makes the camera answer instead, by path: "" an empty reply, {"code":4} a format still running. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    private volatile String upgradingTo;
    private final List<Media> media = new ArrayList<>();
    private long nextId = 1;

    CameraStandIn() {
        resetSettings();
        para.put("thumbnail_quality", 0b11);
        para.put("photo_quality", (1 << 6) | (1 << 8) | (1 << 10) | (1 << 13) | (1 << 15));
        para.put("video_quality", 0b111);
        para.put("photo_burst", 3);
        para.put("mic", 1);
        para.put("side_pir", 1);
        para.put("video_len", 60);
        para.put("name_len", 8);
        para.put("lang", 0b111111111);
        para.put("video_len_list", new JSONArray(List.of(5, 10, 20, 30, 60)));
        para.put("night_video_len_list", new JSONArray(List.of(5, 10, 20)));
        para.put("pir_delay_list", new JSONArray(List.of(0, 5, 10, 30, 60, 300)));
        para.put("time_zone", new JSONArray(List.of("US/Eastern", "US/Central", "US/Pacific", "US/Alaska", "US/Hawaii")));
        resetMedia();
    }

    /** The camera's card as it comes: 36 files, three videos among the pictures, five days of shots, oldest first. */
    public synchronized void resetMedia() {
        media.clear();
        nextId = 1;
        long day = 24 * 3600 * 1000L, start = System.currentTimeMillis() - 5 * day;
        for (int i = 0; i < 36; i++) {
            addMedia(i % 12 == 11 ? 2 : 1, new Date(start + i * (4 * day / 36)));
        }
    }

    public synchronized void resetSettings() {
        settings.clear();
        Object[] defaults = {"mode", 0, "cellular", 0, "cellular_interval", 60, "cellular_start_time", 480,
                "date_format", 0, "time_format", 1, "time_zone", "US/Eastern", "triger_min_interval", 5,
                "frame_rate", 30, "date_stamp", 1, "language", 0, "sd_override", 0, "photo_or_video", 0,
                "periodic_triger_interval", 30, "offduty_time", 0, "onduty_time", 0, "password", -1,
                "camera_name", "CAM8Z6", "multi_shot", 0, "photo_quality", 8, "pir", 1, "auxiliary_pir", 0,
                "video_type", 0, "video_length", 10, "video_length_night", 5, "video_quality", 0, "video_sound", 1};
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put((String) defaults[i], defaults[i + 1]);
        }
    }

    /** The camera's files, oldest first. */
    public synchronized List<Media> media() {
        return new ArrayList<>(media);
    }

    /** Adds a file as if the camera had shot it: type 1 a JPEG picture, 2 an MP4 video. */
    public synchronized Media addMedia(int type, Date date) {
        long id = nextId++;
        Media m = new Media(id, type, DATE.format(date), type == 1 ? jpeg(320, 240, (int) id) : mp4((int) id),
                jpeg(160, 120, (int) id));
        media.add(m);
        return m;
    }

    /** 0 when free, else what a busy camera answers. */
    private int busyCode() {
        return busy != 0 ? busy : recording ? 2 : takingPhoto ? 3 : formatting ? 4 : 0;
    }

    /** Like busyCode, for operations that need the SD card. */
    private int sdCode() {
        return sdCard ? busyCode() : 1;
    }

    synchronized Reply handle(Req r) {
        String[] p = r.path.split("/");
        String path = r.path;
        Object body = r.json();
        Object d = body instanceof JSONObject ? ((JSONObject) body).get("data") : null;
        JSONObject data = d instanceof JSONObject ? (JSONObject) d : null;
        if (replies.containsKey(path)) {
            return Reply.text(200, "application/json", replies.get(path));
        } else if (path.startsWith("/cmd/info/")) {
            return Reply.code(0, info(Integer.parseInt(p[3])));
        } else if (path.equals("/cmd/getParaSetting")) {
            JSONObject o = new JSONObject(true);
            o.put("code", 0);
            o.put("para", para);
            return Reply.json(o);
        } else if (path.equals("/cmd/getSetting")) {
            return Reply.code(0, settings);
        } else if (path.equals("/cmd/setSetting")) {
            int code = busyCode();
            if (code == 0 && data != null) {
                settings.putAll(data);
            }
            return Reply.code(code, null);
        } else if (path.equals("/cmd/resetFact")) {
            int code = busyCode();
            if (code == 0) {
                resetSettings();
            }
            return Reply.code(code, null);
        } else if (path.equals("/cmd/format/start")) {
            int code = sdCode();
            formatting |= code == 0;
            return Reply.code(code, null);
        } else if (path.equals("/cmd/format/result")) {
            if (formatting) {
                media.clear();
                formatting = false;
            }
            return Reply.code(0, null);
        } else if (path.equals("/cmd/setGmtClock")) {
            int code = busyCode();
            if (code == 0) {
                clock = ((JSONObject) body).getString("data");
            }
            return Reply.code(code, null);
        } else if (path.equals("/cmd/standby/reset")) {
            standbyResets++;
            return Reply.code(0, null);
        } else if (path.equals("/cmd/standby/now")) {
            standby = true;
            return Reply.code(0, null);
        } else if (path.startsWith("/list/detail/backward/")) {
            return list(Long.parseLong(p[4]), Integer.parseInt(p[5]));
        } else if (p.length == 4 && (p[1].equals("thumb") || p[1].equals("file"))) {
            Media m = find(p[2], p[3]);
            if (m == null) {
                return Reply.notFound(r);
            }
            boolean thumb = p[1].equals("thumb");
            return new Reply(200, thumb || m.type == 1 ? "image/jpeg" : "video/mp4", thumb ? m.thumb : m.file);
        } else if (path.startsWith("/cmd/delete/")) {
            Media m = find(p[3], p[4]);
            return Reply.code(m != null && media.remove(m) ? 0 : -1, null);
        } else if (path.equals("/media/pic/take")) {
            int code = sdCode();
            takingPhoto |= code == 0;
            return Reply.code(code, null);
        } else if (path.equals("/media/pic/result")) {
            if (!takingPhoto) {
                return Reply.code(-1, null);
            }
            takingPhoto = false;
            return Reply.code(0, addMedia(1, new Date()).json());
        } else if (path.equals("/media/video/start")) {
            int code = sdCode();
            recording |= code == 0;
            return Reply.code(code, null);
        } else if (path.equals("/media/video/stop")) {
            if (!recording) {
                return Reply.code(-1, null);
            }
            recording = false;
            return Reply.code(0, addMedia(2, new Date()).json());
        } else if (path.equals("/media/getIrStatus")) {
            JSONObject o = new JSONObject(true);
            o.put("irStatus", irStatus);
            o.put("irPower", irPower);
            return Reply.code(0, o);
        } else if (path.equals("/media/setIrPower")) {
            irPower = data.getIntValue("irPower");
            return Reply.code(0, null);
        } else if (path.startsWith("/upload/")) {
            int code = sdCode();
            if (code == 0) {
                uploads.put(p[2], r.filePart());
            }
            return Reply.code(code, null);
        } else if (path.equals("/cmd/upgrade/start")) {
            return upgradeStart(data);
        } else if (path.equals("/cmd/upgrade/result")) {
            if (upgradingTo == null) {
                return Reply.code(-1, "system error");
            }
            firmwareVersion = upgradingTo;
            upgradingTo = null;
            return Reply.code(0, null);
        }
        return Reply.notFound(r);
    }

    private JSONObject info(int item) {
        JSONObject o = new JSONObject(true);
        if (item == 1) {
            o.put("brand", brand);
            o.put("product", product);
            o.put("ver", firmwareVersion);
        } else if (item == 2) {
            o.put("voltage", battery);
            o.put("status", signal);
            o.put("temperature", temperature);
            o.put("setTemperature_unit", 0);
        } else if (item == 3) {
            long used = 0;
            int photos = 0;
            for (Media m : media) {
                used += m.file.length;
                photos += m.type == 1 ? 1 : 0;
            }
            o.put("total", sdCard ? SD_TOTAL_KB : -1);
            o.put("used", sdCard ? (int) (used / 1024) : 0);
            o.put("photo", sdCard ? photos : 0);
            o.put("video", sdCard ? media.size() - photos : 0);
        } else if (item == 4) {
            o.put("clock", clock != null ? clock : DATE.format(new Date()));
            o.put("tz", timeZone);
        }
        return o;
    }

    /** Up to {@code count} files with ids below {@code cursor}, newest first. */
    private Reply list(long cursor, int count) {
        JSONArray page = new JSONArray();
        if (!sdCard) {
            return Reply.code(1, page);
        }
        for (int i = media.size() - 1; i >= 0 && page.size() < count; i--) {
            if (media.get(i).id < cursor) {
                page.add(media.get(i).json());
            }
        }
        return Reply.code(0, page);
    }

    private Media find(String id, String ext) {
        for (Media m : media) {
            if (String.valueOf(m.id).equals(id) && m.ext().equalsIgnoreCase(ext)) {
                return m;
            }
        }
        return null;
    }

    /** The uploaded file must be a firmware file for this brand and product (see FileHostsStandIn.firmwareFile). */
    private Reply upgradeStart(JSONObject data) {
        int code = sdCode();
        if (code != 0) {
            return Reply.code(code, null);
        }
        byte[] file = data == null ? null : uploads.get(data.getString("file"));
        if (file == null || !"rom_app".equals(data.getString("type"))) {
            return Reply.code(-2, null);
        }
        String[] head = new String(file, 0, Math.min(file.length, 200), StandardCharsets.US_ASCII).split("\n")[0].split(" ");
        if (head.length != 4 || !head[0].equals("FIRMWARE") || !head[1].equals(brand) || !head[2].equals(product)) {
            return Reply.code(-3, null);
        }
        upgradingTo = head[3];
        return Reply.code(0, null);
    }

    /** A small JPEG picture whose colours follow {@code seed}. */
    static byte[] jpeg(int w, int h, int seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed * 37 % 360) / 360f, 0.5f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor((seed * 37 % 360) / 360f, 0.7f, 0.4f));
        g.fillOval(w / 4 + seed % (w / 4), h / 4, w / 3, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An MP4 placeholder: an ftyp box and an mdat box, no tracks (nothing here decodes video). */
    static byte[] mp4(int seed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        out.writeBytes(ftyp);
        int size = 8 + 4096;
        out.writeBytes(new byte[] {0, 0, (byte) (size >> 8), (byte) size, 'm', 'd', 'a', 't'});
        for (int i = 0; i < 4096; i++) {
            out.write(seed + i);
        }
        return out.toByteArray();
    }
}
