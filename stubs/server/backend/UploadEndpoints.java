// Backend replacement: upload tokens for the app's upload requests, and the upload host that the Qiniu SDK
// posts its form uploads to (multipart: token, key, file, crc32, x:params). It checks that the token was issued
// here for that key, stores the file (state "uploads", by key) and answers with the key and the file's etag.
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.UrlConstants;

public class UploadEndpoints {
    private static final int BLOCK = 4 * 1024 * 1024;

    /** Issued tokens, with the key each one may upload to. */
    private final Map<String, String> tokens = new HashMap<>();
    /** The files stored, by key. */
    public static final Map<String, byte[]> FILES = new java.util.concurrent.ConcurrentHashMap<>();

    public void register(Backend b) {
        Backend.Endpoint token = call -> {
            JSONObject user = call.user();
            if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not login");
            String key = "cover/" + user.optLong("id") + "/" + (tokens.size() + 1) + ".jpg";
            String policy = new JSONObject().put("scope", "app:" + key).put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
            String encoded = base64(policy.getBytes(StandardCharsets.UTF_8));
            String upToken = "local:" + base64(sha1((key + encoded).getBytes(StandardCharsets.UTF_8))) + ":" + encoded;
            tokens.put(upToken, key);
            return new JSONObject().put("key", key).put("token", upToken);
        };
        b.on(UrlConstants.LIVE_COVER_UPLOAD, token);
        b.on(UrlConstants.ONE_VS_ONE_UPLOAD_COVER, token);

        b.onUnsigned("/upload", call -> {
            Map<String, byte[]> form = multipart(call);
            String upToken = text(form.get("token")), key = text(form.get("key"));
            byte[] file = form.get("file");
            if (upToken == null || !tokens.containsKey(upToken) || !tokens.get(upToken).equals(key)) {
                call.status = 401;
                return new JSONObject().put("error", "bad token");
            }
            if (file == null || file.length == 0) {
                call.status = 400;
                return new JSONObject().put("error", "no file");
            }
            FILES.put(key, file);
            JSONObject stored = new JSONObject().put("key", key).put("hash", etag(file)).put("fsize", file.length);
            for (Map.Entry<String, byte[]> field : form.entrySet()) {
                if (field.getKey().startsWith("x:")) stored.put(field.getKey(), text(field.getValue()));
            }
            if (!b.state.has("uploads")) b.state.put("uploads", new JSONObject());
            b.state.getJSONObject("uploads").put(key, stored);
            return new JSONObject(stored.toString()).put("url", UrlConstants.getStaticDomain() + "/" + key);
        });
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(Backend.Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = call.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Qiniu's etag: SHA-1 of the file (0x16), or of its 4 MB blocks' SHA-1s (0x96), url-safe base64. */
    public static String etag(byte[] data) throws Exception {
        if (data.length <= BLOCK) {
            return base64(concat((byte) 0x16, sha1(data)));
        }
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        for (int off = 0; off < data.length; off += BLOCK) {
            all.update(sha1(java.util.Arrays.copyOfRange(data, off, Math.min(data.length, off + BLOCK))));
        }
        return base64(concat((byte) 0x96, all.digest()));
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
