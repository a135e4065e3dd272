// Stands in for the file hosts the app reaches: the firmware store (version lists
// https://mobile.s3.cn-northwest-1.amazonaws.com.cn/release/ver_info/{brand}_{product}.json and the firmware files they
// name), Amazon S3 for PutObject (feedback archives; any *.amazonaws.com host), the help and privacy pages on
// res.vendor.example, and the log upload endpoint that util/Constant.getLogUploadServerUrl() names.
package com.teltenex.gardepro.host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltenex.gardepro.host.NetStandIn.Reply;
import com.teltenex.gardepro.host.NetStandIn.Req;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileHostsStandIn {

    static final String FIRMWARE_HOST = "mobile.s3.cn-northwest-1.amazonaws.com.cn";
    static final String FIRMWARE_BASE = "https://" + FIRMWARE_HOST + "/release/";

    /** Version lists by "{brand}_{product}", oldest first (the app takes the last as the latest). */
    public final Map<String, JSONArray> firmware = new ConcurrentHashMap<>();
    /** S3 objects by "host/path" as PutObject stored them. */
    public final Map<String, byte[]> s3Objects = new ConcurrentHashMap<>();
    /** Bodies posted to the log upload endpoint (the first multipart part). */
    public final List<byte[]> logUploads = new CopyOnWriteArrayList<>();

    FileHostsStandIn() {
        publishFirmware("CAM8Z6", "T20", "V1.0.3");
        publishFirmware("CAM8Z6", "T20", "V1.0.4");
    }

    /** Adds a firmware version (as the latest) to the list of {@code brand}_{@code product} and serves its file. */
    public void publishFirmware(String brand, String product, String ver) {
        JSONObject v = new JSONObject(true);
        v.put("ver", ver);
        v.put("url", FIRMWARE_BASE + "firmware/" + brand + "_" + product + "_" + ver + ".bin");
        firmware.computeIfAbsent(brand + "_" + product, k -> new JSONArray()).add(v);
    }

    /** A firmware file: a first line "FIRMWARE brand product ver" that the camera stand-in reads, then filler. */
    static byte[] firmwareFile(String brand, String product, String ver) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(("FIRMWARE " + brand + " " + product + " " + ver + "\n").getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[8192]);
        return out.toByteArray();
    }

    Reply firmwareStore(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/release/ver_info/") && path.endsWith(".json")) {
            JSONArray list = firmware.get(path.substring(18, path.length() - 5));
            if (list == null) {
                return s3Error(r);
            }
            String[] key = path.substring(18, path.length() - 5).split("_");
            JSONObject data = new JSONObject(true);
            data.put("brand", key[0]);
            data.put("product", key[1]);
            data.put("ver_list", list);
            return Reply.code(0, data);
        }
        if (path.startsWith("/release/firmware/") && path.endsWith(".bin")) {
            String[] key = path.substring(18, path.length() - 4).split("_");
            JSONArray list = key.length == 3 ? firmware.get(key[0] + "_" + key[1]) : null;
            if (list != null && list.stream().anyMatch(v -> ((JSONObject) v).getString("ver").equals(key[2]))) {
                return new Reply(200, "application/octet-stream", firmwareFile(key[0], key[1], key[2]));
            }
        }
        return s3(r);
    }

    /** S3: PUT stores the object (answering its MD5 as ETag, which the AWS SDK checks), GET returns it. */
    Reply s3(Req r) throws IOException {
        String key = r.host + r.path;
        if (r.method.equals("PUT")) {
            byte[] body = r.body;
            String sha = r.header("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) {
                body = awsChunked(body);
            }
            s3Objects.put(key, body);
            Reply reply = new Reply(200, null, new byte[0]);
            reply.headers.put("ETag", "\"" + md5Hex(body) + "\"");
            return reply;
        }
        byte[] object = s3Objects.get(key);
        return object != null ? new Reply(200, "application/octet-stream", object) : s3Error(r);
    }

    Reply page(Req r) {
        String title = r.path.startsWith("/faq/") ? "Help and FAQ" : r.path.startsWith("/privacy/") ? "Privacy policy" : null;
        if (title == null) {
            return Reply.notFound(r);
        }
        return Reply.text(200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>Served by the file host stand-in.</p></body></html>");
    }

    Reply logUpload(Req r) {
        if (!r.method.equals("POST") || !r.path.equals("/upload_file.php")) {
            return Reply.notFound(r);
        }
        logUploads.add(r.filePart());
        return Reply.text(200, "text/plain", "success");
    }

    private static Reply s3Error(Req r) {
        return Reply.text(404, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                + "<Message>The specified key does not exist.</Message><Key>" + r.path + "</Key></Error>");
    }

    /** The payload of an aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n", up to a 0-size chunk. */
    private static byte[] awsChunked(byte[] body) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            StringBuilder line = new StringBuilder();
            for (int b = in.read(); b != '\n' && b >= 0; b = in.read()) {
                line.append((char) b);
            }
            int size = Integer.parseInt(line.toString().split(";")[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(in.readNBytes(size));
            in.skip(2);
        }
    }

    static String md5Hex(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
