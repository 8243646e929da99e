// Backend replacement: the gift resource files that the live config names (a frame animation zip, gift 2's full-screen
// animation and the enter animations: each an mp4 of an ftyp box and the "vapc" box that tells its size, length and
// the user sources it shows; made here, their md5s put into the config) and the noble config and status (state
// "noble", "noble_status" by user id, with the medal images served as files); the images that the other areas name
// (image).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import qsbk.app.core.net.UrlConstants;

public class ResourceEndpoints {

    public void register(Backend b) throws Exception {
        JSONObject config = b.state.getJSONObject("config");
        // gift 3: two frames, the second under 100 bytes
        byte[] zip = zip(new String[]{"1.png", "2.png"}, new byte[][]{png(8, 8, 0xffcc3366), new byte[40]});
        b.files.put("/static/gift/3.zip", zip);
        config.getJSONObject("all_gift_data").put("3", new JSONObject().put("gd", 3).put("gn", "Star").put("pr", 10)
                .put("ga", new JSONArray().put(new JSONObject().put("r", "$static/static/gift/3.zip").put("m", md5(zip)))));
        JSONArray src = new JSONArray().put(new JSONObject().put("srcId", "1").put("srcType", "img").put("srcTag", "[imgUser]"))
                .put(new JSONObject().put("srcId", "2").put("srcType", "txt").put("srcTag", "[textUser]"))
                .put(new JSONObject().put("srcId", "3").put("srcType", "txt").put("srcTag", "[content]"));
        for (String id : new String[]{"7", "8"}) {
            // each its own file: 7 lasts 3 s, 8 two
            byte[] enter = mp4(new JSONObject().put("info", new JSONObject().put("v", 2).put("f", id.equals("7") ? 75 : 50).put("fps", 25)
                    .put("w", 720).put("h", 144)).put("src", src));
            b.files.put("/static/enter/" + id + ".mp4", enter);
            config.getJSONObject("new_scene_ani").put(id, new JSONObject().put("vn", "$static/static/enter/" + id + ".mp4")
                    .put("vm", md5(enter)).put("vt", "s").put("w", "is here"));
        }

        // gift 2's full-screen animation: 3 s
        byte[] rocket = mp4(new JSONObject().put("info", new JSONObject().put("v", 2).put("f", 75).put("fps", 25).put("w", 720).put("h", 1280)));
        b.files.put("/static/gift/2.mp4", rocket);
        config.getJSONObject("all_gift_data").getJSONObject("2").put("gv", new JSONObject().put("r", "$static/static/gift/2.mp4").put("m", md5(rocket)));

        JSONObject noble = b.state.getJSONObject("noble");
        for (Iterator<String> levels = noble.getJSONObject("noble_map").keys(); levels.hasNext(); ) {
            String level = levels.next();
            b.files.put("/static/noble/" + level + ".png", png(16, 16, 0xff000000 | (0x404040 * Integer.parseInt(level))));
        }
        b.on(UrlConstants.LIVE_NOBLE_CONFIG, call -> new JSONObject(noble.toString().replace("$static", b.url())));
        // the levels of the signed-in user: {level: {active, expired_at}}
        b.on(UrlConstants.LIVE_NOBLE_STATUS, call -> {
            JSONObject user = call.user();
            if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not login");
            JSONObject status = b.state.getJSONObject("noble_status").optJSONObject(String.valueOf(user.optLong("id")));
            return status != null ? status : new JSONObject();
        });
    }

    static byte[] png(int width, int height, int argb) throws Exception {
        return solid("png", width, height, argb);
    }

    /**
     * Serves (and returns) the image that url ("$server" or "$static" and its path) names: solid, of its path's kind
     * (jpg, webp or png), in a colour of its own, dark enough for the white text that the app writes over covers.
     */
    static byte[] image(Backend b, String url) throws Exception {
        String path = url.replaceFirst("^\\$\\w+", "");
        int argb = 0xff000000 | (path.hashCode() * 0x9e3779b1 & 0x9f9f9f);
        byte[] image = path.endsWith(".webp") ? webp(16, 16, argb) : path.endsWith(".jpg") ? solid("jpg", 16, 16, argb) : png(16, 16, argb);
        b.files.put(path, image);
        return image;
    }

    /** A solid image in ImageIO's format ("png" or "jpg", which has no alpha). */
    private static byte[] solid(String format, int width, int height, int argb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, format.equals("jpg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * A lossless WebP (VP8L): its size, no alpha hint, version, transform, colour cache or meta codes, then green, red,
     * blue and alpha codes of one 8-bit symbol each and a distance code of symbol 0, so that its pixels take no bits.
     */
    private static byte[] webp(int width, int height, int argb) {
        int[] fields = {0x2f, 8, width - 1, 14, height - 1, 14, 0, 7, 5, 3, argb >> 8 & 0xff, 8, 5, 3, argb >> 16 & 0xff, 8,
                5, 3, argb & 0xff, 8, 5, 3, argb >>> 24, 8, 1, 4};
        java.util.BitSet bits = new java.util.BitSet();
        int at = 0;
        for (int i = 0; i < fields.length; i += 2) {
            for (int n = 0; n < fields[i + 1]; n++, at++) bits.set(at, (fields[i] >> n & 1) == 1);
        }
        byte[] data = java.util.Arrays.copyOf(bits.toByteArray(), (at + 15) / 16 * 2);
        java.nio.ByteBuffer riff = java.nio.ByteBuffer.allocate(20 + data.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        riff.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(12 + data.length).put("WEBPVP8L".getBytes(StandardCharsets.US_ASCII))
                .putInt((at + 7) / 8).put(data);
        return riff.array();
    }

    private static byte[] mp4(JSONObject vapc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(16);
        data.writeBytes("ftypisom");
        data.writeInt(512);
        byte[] json = vapc.toString().getBytes(StandardCharsets.UTF_8);
        data.writeInt(8 + json.length);
        data.writeBytes("vapc");
        data.write(json);
        return out.toByteArray();
    }

    static byte[] zip(String[] names, byte[][] contents) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(contents[i]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", x & 0xff));
        return hex.toString();
    }
}
