/*
 * Part of the stand-in for the app's backend server, which can't be had: what its two halves
 * (AppApi: "app/v1" and "v1", LegacyApi: "*.do") share, the backend they answer from and the
 * helpers both use on its stored data.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

abstract class Api {

    /** The text fields a rehearsal room shows as stored. */
    static final String[] ROOM_FIELDS = {"roomName", "province", "city", "area", "address", "feature", "facilities", "rule", "introduce"};

    final Backend b;
    final Random random = new Random();

    Api(Backend b) {
        this.b = b;
    }

    static int id(JSONObject o) {
        return o.getIntValue("id");
    }

    static String text(String s) {
        return s == null ? "" : s.trim();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    static int toInt(String s, int fallback) {
        try {
            return empty(s) ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** A time as milliseconds, from a number or "yyyy-MM-dd[ HH:mm[:ss]]"; -1 if unreadable. */
    static long parseTime(String value) {
        if (empty(value)) {
            return -1;
        }
        String v = value.trim();
        if (v.matches("\\d{9,}")) {
            return Long.parseLong(v);
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                return f.parse(v).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return -1;
    }

    /** Text as the callers' Utils.HexStr2str reads it: UTF-8 bytes in upper-case hex. */
    static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte x : (text == null ? "" : text).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            out.append("0123456789ABCDEF".charAt((x >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(x & 0x0f));
        }
        return out.toString();
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (array != null) {
            for (Object o : array) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    List<JSONObject> all(String name) {
        return objects(b.list(name));
    }

    static List<Integer> ints(JSONArray array) {
        List<Integer> out = new ArrayList<Integer>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                out.add(array.getIntValue(i));
            }
        }
        return out;
    }

    static JSONArray array(List<?> items) {
        JSONArray out = new JSONArray();
        out.addAll(items);
        return out;
    }

    JSONObject userByPhone(String phone) {
        return empty(phone) ? null : b.find("users", "phone", phone.trim());
    }

    JSONObject newUser(String phone, String password, String nickName, String headImg, int sex) {
        JSONObject user = new JSONObject();
        user.put("id", b.nextId("users"));
        user.put("phone", phone);
        user.put("password", password);
        user.put("nickName", nickName);
        user.put("headImg", headImg);
        user.put("userType", 1);
        user.put("sex", sex);
        user.put("introduce", "");
        user.put("province", "");
        user.put("city", "");
        user.put("address", "");
        user.put("styleIds", new JSONArray());
        user.put("createTime", now());
        b.list("users").add(user);
        return user;
    }

    JSONObject binding(String appType, String appId) {
        for (JSONObject bind : all("bindings")) {
            if (text(appType).equals(bind.getString("appType")) && text(appId).equals(bind.getString("appId"))) {
                return bind;
            }
        }
        return null;
    }

    void bind(JSONObject user, String appType, String appId) {
        for (JSONObject old : all("bindings")) {
            if (old.getIntValue("userId") == id(user) && text(appType).equals(old.getString("appType"))) {
                b.list("bindings").remove(old);
            }
        }
        JSONObject bind = new JSONObject();
        bind.put("userId", id(user));
        bind.put("appType", text(appType));
        bind.put("appId", text(appId));
        bind.put("createTime", now());
        b.list("bindings").add(bind);
    }

    JSONObject like(int userId, int type, int objectId) {
        for (JSONObject l : all("likes")) {
            if (l.getIntValue("userId") == userId && l.getIntValue("objectType") == type && l.getIntValue("objectId") == objectId) {
                return l;
            }
        }
        return null;
    }

    int likeCount(int type, int objectId) {
        int n = 0;
        for (JSONObject l : all("likes")) {
            if (l.getIntValue("objectType") == type && l.getIntValue("objectId") == objectId) {
                n++;
            }
        }
        return n;
    }

    List<JSONObject> songsOf(int musicianId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : all("songs")) {
            if (s.getIntValue("owner") == musicianId) {
                out.add(s);
            }
        }
        return out;
    }

    int playCountOf(int musicianId) {
        int n = 0;
        for (JSONObject s : songsOf(musicianId)) {
            n += s.getIntValue("playCount");
        }
        return n;
    }

    JSONObject roomView(JSONObject room) {
        int low = Integer.MAX_VALUE;
        int high = 0;
        for (JSONObject band : objects(room.getJSONArray("prices"))) {
            low = Math.min(low, band.getIntValue("price"));
            high = Math.max(high, band.getIntValue("price"));
        }
        int comments = 0;
        int scores = 0;
        for (JSONObject e : all("evaluations")) {
            if (e.getIntValue("roomId") == id(room)) {
                comments++;
                scores += e.getIntValue("score");
            }
        }
        JSONObject o = new JSONObject();
        for (String field : ROOM_FIELDS) {
            o.put(field, room.getString(field));
        }
        o.put("id", id(room));
        o.put("roomSize", room.getIntValue("roomSize"));
        o.put("lowPrice", low == Integer.MAX_VALUE ? 0 : low);
        o.put("highPrice", high);
        o.put("averageScore", comments == 0 ? 0 : Math.round((float) scores / comments));
        o.put("totalComments", comments);
        o.put("enableBook", room.getBooleanValue("enableBook"));
        o.put("imageDOS", room.getJSONArray("images"));
        return o;
    }
}
