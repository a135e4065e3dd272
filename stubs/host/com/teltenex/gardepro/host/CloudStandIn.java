// Stands in for the vendor's cloud service, the one API under /api that the app reaches through several *.example
// host names, and for the storage that serves its gallery files (/gallery/... on those hosts). Kept in memory:
// accounts with e-mail codes, login tokens, profiles, devices bound per user with their status, settings and
// gallery, originals, deletes and feedback. Replies use the envelope {"code":..,"data":..} with the codes the app reads:
// 2200 logged in, 2203 wrong e-mail or password, 23100 profile, 23110 profile saved, 2213 e-mail free, 2212 e-mail
// registered, 2210 registered / code sent, 1 code right / password set, 0 code wrong, 2230 account exists, 2231 no such
// account, 23300 device list, 23320 bound, 23323 already bound, 23324 bad SN, 23330 unbound, 7100 status, 7200 settings,
// 7201 settings saved, 401 token unknown (OnHttpResponseListenerImpl.CODE_TOKEN_REFUSED). Codes the app never compares are 0 here.
package com.teltenex.gardepro.host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.host.NetStandIn.Reply;
import com.teltenex.gardepro.host.NetStandIn.Req;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudStandIn {

    /** The request header that carries the login token (sent by zuo.biao HttpManager). */
    public static final String TOKEN_HEADER = "token";
    /** Where the gallery files are served; any *.example host routes here. */
    static final String FILES = "https://files.cloud.example/gallery/";

    public static final class Account {
        public final long id;
        public final String email;
        /** The password as the app sends it (already encrypted by AESOperator). */
        public volatile String password;
        public volatile String name;
        public volatile int sex = 1;

        Account(long id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }

        JSONObject json() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            o.put("email", email);
            o.put("name", name);
            o.put("sex", sex);
            return o;
        }
    }

    public static final class Device {
        public final long id;
        public final String sn, vendor;
        public volatile long ownerId;
        public final JSONObject status = new JSONObject(true), settings = new JSONObject(true);
        /** Gallery entries, newest first: id, mediaId, uniqueId, mediaType, shootingTime, createTime, fileSize, s3Url, s3ThumbUrl, status, name. */
        public final List<JSONObject> gallery = new ArrayList<>();
        final Map<Long, byte[]> files = new LinkedHashMap<>();

        Device(long id, String sn, String vendor) {
            this.id = id;
            this.sn = sn;
            this.vendor = vendor;
        }

        JSONObject json() {
            JSONObject o = new JSONObject(true);
            o.put("id", id);
            // the name stored in its settings (renamed through them), at first vendor + the SN's last four digits
            o.put("name", settings.containsKey("name") ? settings.getString("name") : vendor + "_" + sn.substring(sn.length() - 4));
            o.put("productCode", sn);
            o.put("model", "DEVICE_MODEL_4G");
            o.put("onlineStatus", 1);
            o.put("status", 1);
            o.put("signal", status.getIntValue("signals"));
            return o;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The last code sent to each e-mail address. */
    public final Map<String, String> emailCodes = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    /** E-mail addresses whose code was checked, until used to register or to set a new password. */
    private final Map<String, Boolean> verified = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final JSONObject para;
    private long nextUserId = 10001, nextDeviceId = 501, nextMediaId = 90001;

    /** {@code para}: the settings options the cloud hands out with a device's settings. */
    CloudStandIn(JSONObject para) {
        this.para = para;
    }

    /** The code last sent to {@code email}, or null. */
    public synchronized String lastEmailCode(String email) {
        return emailCodes.get(email);
    }

    /** An account as if registered; {@code passwordAsSent} is what the app sends, i.e. AESOperator's output. */
    public synchronized Account addAccount(String email, String passwordAsSent) {
        Account a = new Account(nextUserId++, email, passwordAsSent);
        accounts.put(email, a);
        return a;
    }

    /** A device bound to {@code account} as if through the app. */
    public synchronized Device bind(Account account, String sn, String vendor) {
        Device d = devices.get(sn);
        if (d == null) {
            d = newDevice(sn, vendor);
        }
        d.ownerId = account.id;
        return d;
    }

    /** A code that model.DeviceCode.analysisCode accepts: SN (15 digits) + vendor + random digit + 4 sign chars. */
    public static String deviceCode(String sn, String vendor, int randomDigit) {
        String sign = FileHostsStandIn.md5Hex((String.valueOf(Long.parseLong(sn) * randomDigit + 1) + vendor + randomDigit).getBytes(StandardCharsets.UTF_8));
        return sn + vendor + randomDigit + sign.substring(sign.length() - 4);
    }

    synchronized Reply handle(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/gallery/")) {
            String[] p = path.split("/");
            Device d = devices.get(p[2]);
            long id = Long.parseLong(p[3].split("[_.]")[0]) * (p[3].contains("_thumb") ? -1 : 1);
            byte[] file = d == null ? null : d.files.get(id);
            return file == null ? Reply.notFound(r) : new Reply(200, p[3].endsWith(".mp4") ? "video/mp4" : "image/jpeg", file);
        }
        if (!path.startsWith("/api/")) {
            return Reply.notFound(r);
        }
        String[] p = path.substring(5).split("/");
        Object body = r.json();
        JSONObject in = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        String email = in.getString("email");
        switch (path) {
            case "/api/user/login/email": {
                Account a = accounts.get(email);
                if (a == null || !a.password.equals(in.getString("password"))) {
                    return Reply.code(2203, null);
                }
                String token = new BigInteger(130, random).toString(32);
                tokens.put(token, a);
                JSONObject o = new JSONObject(true);
                o.put("token", token);
                o.put("userId", a.id);
                return Reply.code(2200, o);
            }
            case "/api/user/check/email":
                return Reply.code(accounts.containsKey(email) ? 2212 : 2213, null);
            case "/api/user/revise/email":
                return Reply.code(accounts.containsKey(email) ? 2230 : 2231, null);
            case "/api/user/register/email/code":
                emailCodes.put(email, String.format("%06d", random.nextInt(1_000_000)));
                verified.remove(email);
                return Reply.code(2210, null);
            case "/api/user/check/email/code": {
                boolean right = in.getString("randomCode") != null && in.getString("randomCode").equals(emailCodes.get(email));
                if (right) {
                    verified.put(email, true);
                }
                return Reply.code(right ? 1 : 0, null);
            }
            case "/api/user/register/email":
                return register(email, in.getString("password"));
            case "/api/user/reset/password": {
                Account a = accounts.get(email);
                if (a == null || verified.remove(email) == null) {
                    // no such account or no checked code for it: the app shows its "server error"
                    return Reply.code(2231, null);
                }
                a.password = in.getString("password");
                return Reply.code(1, null);
            }
            default:
                break;
        }
        Account a = tokens.get(String.valueOf(r.header(TOKEN_HEADER)));
        if (a == null) {
            return Reply.code(401, "token missing or expired");
        }
        if (path.startsWith("/api/user/personal/info/")) {
            if (Long.parseLong(p[3]) != a.id) {
                return Reply.json(403, envelope(403, "not this user"));
            }
            if (r.method.equals("PUT")) {
                a.name = in.getString("name");
                a.sex = in.getIntValue("sex");
                return Reply.code(23110, a.json());
            }
            return Reply.code(23100, a.json());
        }
        if (path.equals("/api/feedback")) {
            feedback.add(in);
            return Reply.code(0, null);
        }
        if (path.equals("/api/device/gallery") && r.method.equals("DELETE")) {
            for (Object id : (JSONArray) body) {
                for (Device d : devices.values()) {
                    if (d.ownerId == a.id) {
                        d.gallery.removeIf(g -> g.getLongValue("id") == ((Number) id).longValue());
                    }
                }
            }
            return Reply.code(0, null);
        }
        return device(r, a, p, body);
    }

    private Reply register(String email, String password) {
        if (verified.remove(email) == null || accounts.containsKey(email)) {
            // taken, or no checked code for this address (the app shows its "server error")
            return Reply.code(accounts.containsKey(email) ? 2212 : 2211, null);
        }
        addAccount(email, password);
        return Reply.code(2210, null);
    }

    private Reply device(Req r, Account a, String[] p, Object body) {
        switch (p[1]) {
            case "list": {
                JSONArray list = new JSONArray();
                for (Device d : devices.values()) {
                    if (d.ownerId == a.id && Long.parseLong(p[2]) == a.id) {
                        list.add(d.json());
                    }
                }
                return Reply.code(23300, list);
            }
            case "bind": {
                String sn = p[3], vendor = p[4];
                // the server gets the parts DeviceCode.analysisCode took out of a code that checked: 15-digit SN, vendor
                if (Long.parseLong(p[2]) != a.id || !sn.matches("\\d{15}") || vendor.isEmpty()) {
                    return Reply.code(23324, null);
                }
                Device d = devices.get(sn);
                if (d != null && d.ownerId != 0) {
                    return Reply.code(23323, null);
                }
                bind(a, sn, vendor);
                return Reply.code(23320, null);
            }
            case "unbind": {
                Device d = devices.get(p[3]);
                if (d == null || d.ownerId != a.id) {
                    return Reply.code(23331, null);
                }
                d.ownerId = 0;
                return Reply.code(23330, null);
            }
            default:
                break;
        }
        Device d = null;
        String id = p[1].equals("gallery") ? p[p[2].startsWith("original") || p[2].startsWith("cancel") ? 3 : 2] : p[2];
        for (Device each : devices.values()) {
            if (String.valueOf(each.id).equals(id) && each.ownerId == a.id) {
                d = each;
            }
        }
        if (d == null) {
            return Reply.json(403, envelope(403, "no such device for this user"));
        }
        switch (p[1]) {
            case "status":
                return Reply.code(7100, d.status);
            case "settings":
                if (r.method.equals("PUT")) {
                    d.settings.putAll((JSONObject) body);
                    return Reply.code(7201, null);
                }
                JSONObject o = envelope(7200, d.settings);
                o.put("para", para);
                return Reply.json(o);
            case "gallery":
                if (p[2].equals("original") || p[2].equals("canceloriginal")) {
                    for (Object item : (JSONArray) body) {
                        String uniqueId = ((JSONObject) item).getString("uniqueId");
                        for (JSONObject g : d.gallery) {
                            if (g.getString("uniqueId").equals(uniqueId)) {
                                g.put("status", p[2].equals("original") ? 1 : 0);
                            }
                        }
                    }
                    return Reply.code(0, null);
                }
                int page = Integer.parseInt(p[4]), size = Integer.parseInt(p[5]);
                JSONArray list = new JSONArray();
                for (int i = page * size; i < Math.min(d.gallery.size(), (page + 1) * size); i++) {
                    list.add(d.gallery.get(i));
                }
                return Reply.code(0, list);
            default:
                return Reply.notFound(r);
        }
    }

    /** The camera uploads the originals asked for: status 1 (requested) becomes 2 (original ready). */
    public synchronized void deliverOriginals() {
        for (Device d : devices.values()) {
            for (JSONObject g : d.gallery) {
                if (g.getIntValue("status") == 1) {
                    g.put("status", 2);
                }
            }
        }
    }

    private Device newDevice(String sn, String vendor) {
        Device d = new Device(nextDeviceId++, sn, vendor);
        devices.put(sn, d);
        String now = date.format(new Date());
        Object[] status = {"deviceId", d.id, "signals", 3, "battery", 70, "sdTotal", CameraStandIn.SD_TOTAL_KB,
                "sdUsed", 1_048_576, "temperature", 18, "temperatureUnit", 0, "picNum", 6, "videoNum", 2,
                "model", "4G-T30", "firmwareVersion", "V2.1.0", "productCode", sn, "deviceTime", now, "timezone", "US/Eastern"};
        for (int i = 0; i < status.length; i += 2) {
            d.status.put((String) status[i], status[i + 1]);
        }
        Object[] settings = {"deviceId", d.id, "name", d.json().getString("name"), "modeType", 0, "modeInterval", 30,
                "mediaType", 0, "thumbnailQuality", 1, "photoQuality", 8, "photoBurst", 0, "videoQuality", 0,
                "videoLength", 10, "videoNightLength", 5, "videoSound", 1, "detectionDelay", 5, "pirSensitivity", 1,
                "sideMotion", 0, "loopRecording", 0, "firstTransferTime", 480, "transferFrequency", 0, "language", 0,
                "videoFormat", 0, "frameRate", 30, "operationHoursStart", 0, "operationHoursEnd", 0, "dateFormat", 0,
                "timeFormat", 1, "timeZone", "US/Eastern", "infoStrip", 1, "password", -1, "cellular", 1, "cloudSync", 0,
                "cellularInterval", 60, "cellularStartTime", 480};
        for (int i = 0; i < settings.length; i += 2) {
            d.settings.put((String) settings[i], settings[i + 1]);
        }
        long hour = 3600_000L, now0 = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            long mediaId = nextMediaId++;
            boolean video = i % 4 == 3;
            byte[] file = video ? CameraStandIn.mp4((int) mediaId) : CameraStandIn.jpeg(320, 240, (int) mediaId);
            d.files.put(mediaId, file);
            d.files.put(-mediaId, CameraStandIn.jpeg(160, 120, (int) mediaId));
            String shot = date.format(new Date(now0 - (i * 7 + 1) * hour));
            JSONObject g = new JSONObject(true);
            g.put("id", mediaId);
            g.put("mediaId", mediaId);
            g.put("uniqueId", sn + "-" + mediaId);
            g.put("mediaType", video ? "mp4" : "jpg");
            g.put("shootingTime", shot);
            g.put("createTime", shot);
            g.put("fileSize", file.length);
            g.put("name", mediaId + (video ? ".mp4" : ".jpg"));
            g.put("s3Url", FILES + sn + "/" + mediaId + (video ? ".mp4" : ".jpg"));
            g.put("s3ThumbUrl", FILES + sn + "/" + mediaId + "_thumb.jpg");
            g.put("status", 0);
            d.gallery.add(g);
        }
        return d;
    }

    private static JSONObject envelope(int code, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("data", data);
        return o;
    }
}
