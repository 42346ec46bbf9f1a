/*
 * Stand-in for the app's backend server ("app/v1/..." and "v1/..." calls), which can't be had:
 * accounts and sms codes, user profile, musicians, songs, albums, likes, FM, banners, subjects,
 * studio shows and supports, notices, rehearsal rooms, times cards, contacts, orders and their
 * states, evaluations and the latest app version, all worked out from the data in Backend.data.
 * "v1/..." answers also carry the code/msg keys their callers read.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppApi extends Api {

    /** Unpaid orders are held this long, then cancelled. */
    static final long PAY_WINDOW = 15 * 60 * 1000L;
    /** An sms code is valid this long. */
    static final long SMS_WINDOW = 10 * 60 * 1000L;
    static final long HOUR = 60 * 60 * 1000L;

    // order states
    static final int UNPAID = 100, CANCELLED = 101, PAYING = 102;
    static final int PAID = 200, REFUNDING = 201, REFUND_FAILED = 202, SERVICE_UNPAID = 203, REFUNDED = 204;
    static final int FINISHED = 300, SERVICE = 301, SERVICE_REFUSED = 303;
    static final int ROOM_ORDER = 1, CARD_ORDER = 2;

    private AppApi(Backend b) {
        super(b);
    }

    static void register(Backend b) {
        new AppApi(b).routes();
    }

    private void routes() {
        // accounts
        route("app/v1/account/send/sms/forget/", c -> sendSms(c.tail("app/v1/account/send/sms/forget/"), "forget"));
        route("app/v1/account/send/sms/", c -> sendSms(c.tail("app/v1/account/send/sms/"), "sms"));
        route("app/v1/account/password/login", this::passwordLogin);
        route("app/v1/account/sms/login", this::smsLogin);
        route("app/v1/account/register", this::register);
        route("app/v1/account/reset/pwd", this::resetPassword);
        route("app/v1/account/password", this::changePassword);
        route("app/v1/account/logout", this::logout);
        route("app/v1/account/threePart/login", this::threePartLogin);
        route("app/v1/account/threePart/binding/", c -> bindPhone(c, c.tail("app/v1/account/threePart/binding/")));
        route("app/v1/account/threePart/binding", this::bindThreePart);
        route("app/v1/account/threePart/unbinding/", c -> unbindThreePart(c, c.tail("app/v1/account/threePart/unbinding/")));
        route("app/v1/userInfo/", this::userInfo);
        route("app/v1/userInfo/update", this::updateUserInfo);
        route("app/v1/user/style/list", this::userStyles);
        route("app/v1/user/style/update", this::updateUserStyles);
        route("app/v1/menber/list", this::memberList);
        // music
        route("app/v1/musician/list", this::musicianList);
        route("app/v1/hot/musician/list", this::hotMusicians);
        route("app/v1/musician/", c -> musicianDetail(c, c.tail("app/v1/musician/")));
        route("app/v1/song/list", this::songList);
        route("app/v1/song/ranking/list", this::songRanking);
        route("app/v1/song/sort", this::sortSongs);
        route("app/v1/song/", c -> song(c, c.tail("app/v1/song/")));
        route("app/v1/album/list", this::albumList);
        route("app/v1/album/", c -> album(c, c.tail("app/v1/album/")));
        route("app/v1/likeMusic/favorite/", this::favorite);
        route("app/v1/likeMusic/count", this::likeCount);
        route("app/v1/likeMusic/list/song", c -> likedList(c, 0));
        route("app/v1/likeMusic/list/musician", c -> likedList(c, 1));
        route("app/v1/fm/rate/list", this::fmChannels);
        route("app/v1/fm/play/", c -> fmPlay(c, c.tail("app/v1/fm/play/")));
        route("app/v1/fm/ranking/list/", c -> fmRanking(c, c.tail("app/v1/fm/ranking/list/")));
        route("app/v1/banner/list", this::bannerList);
        route("app/v1/subject/list", this::subjectList);
        route("app/v1/subject/", c -> subjectDetail(c, c.tail("app/v1/subject/")));
        // studio shows
        route("app/v1/studio/list", this::studioList);
        route("app/v1/studio/remind/", this::studioRemind);
        route("app/v1/studio/", c -> studioDetail(c, c.tail("app/v1/studio/")));
        route("app/v1/support/studio/list", this::supportList);
        route("app/v1/support/studio/", this::support);
        route("app/v1/message/list", this::messageList);
        // rehearsal rooms
        route("app/v1/musicRoom/list", this::roomList);
        route("app/v1/musicRoom/", c -> roomDetail(c, c.tail("app/v1/musicRoom/")));
        route("v1/musRoom/free", this::freeRooms);
        route("app/v1/favorite/list", this::favoriteRooms);
        route("v1/favorite/list", this::favoriteRooms);
        route("app/v1/favorite/show/", c -> favoriteRoomShow(c, c.tail("app/v1/favorite/show/")));
        route("app/v1/favorite/", c -> favoriteRoomToggle(c, c.path.substring("app/v1/favorite/".length()).replace("/", "")));
        route("app/v1/order/restInfos/", c -> restInfos(c, c.tail("app/v1/order/restInfos/")));
        route("app/v1/order/bookInfos/", c -> bookInfos(c, c.tail("app/v1/order/bookInfos/")));
        route("app/v1/timesCard/list", this::cardPrices);
        route("app/v1/cardInfo/list", this::cardList);
        route("v1/cardInfo/list", this::cardList);
        route("app/v1/cardInfo/cost/list/", c -> cardCosts(c, c.tail("app/v1/cardInfo/cost/list/")));
        route("app/v1/contact/list", this::contactList);
        route("app/v1/contact/default/", c -> contactDefault(c, c.tail("app/v1/contact/default/")));
        route("app/v1/contact/", c -> contact(c, c.tail("app/v1/contact/")));
        // orders
        route("app/v1/order/list", this::orderList);
        route("v1/order/list", this::orderList);
        route("app/v1/order/room", this::createRoomOrder);
        route("app/v1/order/timeCard/", c -> createCardOrder(c, c.tail("app/v1/order/timeCard/")));
        route("app/v1/order/pay/", this::pay);
        route("app/v1/order/paid/", c -> paid(c, c.tail("app/v1/order/paid/")));
        route("app/v1/order/beforePay/", c -> withOrder(c, c.tail("app/v1/order/beforePay/"), this::cancelOrder));
        route("v1/order/cancel/", c -> withOrder(c, c.tail("v1/order/cancel/"), this::cancelOrder));
        route("app/v1/order/applyRefund/", c -> withOrder(c, c.tail("app/v1/order/applyRefund/"), this::applyRefund));
        route("v1/order/applyRefund/", c -> withOrder(c, c.tail("v1/order/applyRefund/"), this::applyRefund));
        route("v1/order/orderFinish/applyService/", c -> withOrder(c, c.tail("v1/order/orderFinish/applyService/"), this::applyService));
        route("v1/order/refundFailed/applyService/", c -> withOrder(c, c.tail("v1/order/refundFailed/applyService/"), this::applyService));
        route("app/v1/order/", c -> withOrder(c, c.tail("app/v1/order/"), this::orderDetail));
        route("v1/order/", c -> withOrder(c, c.tail("v1/order/"), this::orderDetail));
        route("v1/evaluate/add/", c -> withOrder(c, c.tail("v1/evaluate/add/"), this::addEvaluation));
        route("v1/evaluate/list", this::evaluationList);
        route("v1/appVersion/latest", this::latestVersion);
    }

    /**
     * Registers a handler: paging parameters under their other names (page, pageNumber, countPage)
     * are read as pageNo/pageSize, and "v1/..." answers (and the unbinding and password login
     * answers, whose callers read them) also get code and msg.
     */
    private void route(final String path, final Backend.Handler handler) {
        b.route(path, c -> {
            copyParam(c, "page", "pageNo");
            copyParam(c, "pageNumber", "pageNo");
            copyParam(c, "countPage", "pageSize");
            JSONObject answer = handler.handle(c);
            if (answer != null && (c.path.startsWith("v1/") || path.contains("unbinding") || path.endsWith("password/login"))) {
                answer.put("code", answer.getBooleanValue("success") ? "000000" : "999999");
                answer.put("msg", answer.getString("message"));
            }
            return answer;
        });
    }

    private static void copyParam(Backend.Call c, String from, String to) {
        if (c.get(to) == null && c.get(from) != null) {
            c.params.put(to, c.get(from));
        }
    }

    // ---------------------------------------------------------------- envelopes and helpers

    private static JSONObject ok(String message, Object data) {
        return Backend.v1Answer(true, message, data);
    }

    private static JSONObject ok(Object data) {
        return ok("操作成功", data);
    }

    private static JSONObject fail(String message) {
        return Backend.v1Answer(false, message, null);
    }

    /** The caller's user; the "v1/..." family also names it with userId or bookPerson. */
    private JSONObject me(Backend.Call c) {
        JSONObject user = b.user(c);
        if (user == null && c.path.startsWith("v1/")) {
            String id = c.get("userId") != null ? c.get("userId") : c.get("bookPerson");
            if (id != null && c.token == null) {
                user = b.find("users", "id", id);
            }
        }
        return user;
    }

    private static boolean isGet(Backend.Call c) {
        return "GET".equals(c.method);
    }

    /** Sorts by a number field, the largest first when descending. */
    private static void sortBy(List<JSONObject> list, final String key, final boolean descending) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int c = Long.compare(x.getLongValue(key), y.getLongValue(key));
                return descending ? -c : c;
            }
        });
    }

    private static Set<String> split(String list) {
        Set<String> out = new LinkedHashSet<String>();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static long dayStart(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** 1 = Monday ... 7 = Sunday. */
    private static int weekDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    private String orderNumber(String prefix, int id) {
        return prefix + format(now(), "yyyyMMddHHmmss") + String.format("%04d", id);
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject sendSms(String phone, String purpose) {
        JSONObject data = new JSONObject();
        data.put("phone", phone);
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Backend.v1Answer(false, "请输入有效的手机号码", data);
        }
        if ("forget".equals(purpose) && userByPhone(phone) == null) {
            return Backend.v1Answer(false, "该手机号码尚未注册", data);
        }
        JSONObject sms = new JSONObject();
        sms.put("id", b.nextId("smsCodes"));
        sms.put("phone", phone);
        sms.put("purpose", purpose);
        sms.put("code", String.format("%06d", random.nextInt(1000000)));
        sms.put("createTime", now());
        sms.put("used", false);
        b.list("smsCodes").add(sms);
        return ok("验证码已发送", data);
    }

    /** Uses up the newest unused code sent to the phone for the purpose, if it matches. */
    private boolean checkSms(String phone, String purpose, String code) {
        JSONObject latest = null;
        for (JSONObject sms : all("smsCodes")) {
            if (sms.getString("phone").equals(text(phone)) && purpose.equals(sms.getString("purpose"))
                    && !sms.getBooleanValue("used")) {
                latest = sms;
            }
        }
        if (latest == null || now() - latest.getLongValue("createTime") > SMS_WINDOW
                || !latest.getString("code").equals(text(code))) {
            return false;
        }
        latest.put("used", true);
        return true;
    }

    /** A successful login: the token goes in "message", as the callers read it. */
    private JSONObject loggedIn(JSONObject user) {
        return ok(b.issueToken(id(user)), null);
    }

    private JSONObject passwordLogin(Backend.Call c) {
        String name = text(c.get("loginName"));
        JSONObject user = userByPhone(name);
        if (user == null) {
            for (JSONObject u : all("users")) {
                if (name.equals(u.getString("nickName"))) {
                    user = u;
                }
            }
        }
        if (user == null || empty(user.getString("password")) || !user.getString("password").equals(c.get("password"))) {
            return fail("用户名或密码错误");
        }
        return loggedIn(user);
    }

    private JSONObject smsLogin(Backend.Call c) {
        JSONObject user = userByPhone(c.get("loginName"));
        if (user == null) {
            return fail("该手机号码尚未注册");
        }
        if (!checkSms(c.get("loginName"), "sms", c.get("smsCode"))) {
            return fail("验证码错误");
        }
        return loggedIn(user);
    }

    private JSONObject register(Backend.Call c) {
        String phone = text(c.get("loginName"));
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入有效的手机号码");
        }
        if (userByPhone(phone) != null) {
            return fail("用户名已存在");
        }
        String password = text(c.get("password"));
        if (password.length() < 6 || password.length() > 12) {
            return fail("请输入6-12位的密码");
        }
        if (empty(c.get("nickName"))) {
            return fail("请输入昵称");
        }
        if (!checkSms(phone, "sms", c.get("smsCode"))) {
            return fail("验证码错误");
        }
        return loggedIn(newUser(phone, password, text(c.get("nickName")), "", 0));
    }

    private JSONObject resetPassword(Backend.Call c) {
        JSONObject user = userByPhone(c.get("phone"));
        if (user == null) {
            return fail("该手机号码尚未注册");
        }
        String password = text(c.get("newPassword"));
        if (password.length() < 6 || password.length() > 12) {
            return fail("请输入6-12位的新密码");
        }
        if (!checkSms(c.get("phone"), "forget", c.get("smsCode"))) {
            return fail("验证码错误");
        }
        user.put("password", password);
        return loggedIn(user);
    }

    private JSONObject changePassword(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        if (!text(c.get("oldPassword")).equals(user.getString("password"))) {
            return fail("原密码错误");
        }
        String password = text(c.get("newPassword"));
        if (password.length() < 6 || password.length() > 12) {
            return fail("请输入6-12位的新密码");
        }
        user.put("password", password);
        return ok("修改成功", null);
    }

    private JSONObject logout(Backend.Call c) {
        if (c.token != null) {
            b.tokens.remove(c.token);
        }
        return ok("已退出登录", null);
    }

    private JSONObject threePartLogin(Backend.Call c) {
        JSONObject bind = empty(c.get("appId")) ? null : binding(c.get("appType"), c.get("appId"));
        JSONObject user = bind == null ? null : b.find("users", "id", bind.get("userId"));
        if (user == null) {
            return fail("该账号尚未绑定手机号");
        }
        return loggedIn(user);
    }

    /** Third-party login that binds a phone: the phone's user, or a new one from the platform data. */
    private JSONObject bindPhone(Backend.Call c, String phone) {
        if (empty(c.get("appId"))) {
            return fail("缺少第三方账号");
        }
        if (!checkSms(phone, "sms", c.get("smsCode"))) {
            return fail("验证码错误");
        }
        JSONObject user = userByPhone(phone);
        if (user == null) {
            user = newUser(phone, "", empty(c.get("nickName")) ? phone : text(c.get("nickName")), "", 0);
            user.put("headImg", text(c.get("headImg")));
            user.put("sex", toInt(c.get("sex"), 0));
        }
        bind(user, c.get("appType"), c.get("appId"));
        return loggedIn(user);
    }

    private JSONObject bindThreePart(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject bind = binding(c.get("appType"), c.get("appId"));
        if (bind != null && bind.getIntValue("userId") != id(user)) {
            return fail("该第三方账号已绑定其他用户");
        }
        bind(user, c.get("appType"), c.get("appId"));
        return ok("绑定成功", null);
    }

    private JSONObject unbindThreePart(Backend.Call c, String appType) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        for (JSONObject bind : all("bindings")) {
            if (bind.getIntValue("userId") == id(user) && bind.getString("appType").equals(text(appType))) {
                if (empty(user.getString("phone")) && empty(user.getString("password"))) {
                    return Backend.v1Answer(false, "账号没有其他登录方式，不能解除绑定", appType);
                }
                b.list("bindings").remove(bind);
                return ok("解除绑定成功", appType);
            }
        }
        return Backend.v1Answer(false, "该第三方账号未绑定", appType);
    }

    /** The profile as NewUser reads it; nick name and introduction travel hex-encoded. */
    private JSONObject userView(JSONObject user) {
        JSONObject o = new JSONObject();
        o.put("id", id(user));
        o.put("nickName", hex(user.getString("nickName")));
        o.put("headImg", user.getString("headImg"));
        o.put("userType", user.getIntValue("userType"));
        o.put("sex", user.getIntValue("sex"));
        o.put("introduce", hex(user.getString("introduce")));
        o.put("province", user.getString("province"));
        o.put("city", user.getString("city"));
        String[] kinds = {"bindWXId", "bindQQId", "bindWBId"};
        for (int i = 0; i < kinds.length; i++) {
            int bound = 0;
            for (JSONObject bind : all("bindings")) {
                if (bind.getIntValue("userId") == id(user) && bind.getString("appType").equals("" + (i + 1))) {
                    bound = 1;
                }
            }
            o.put(kinds[i], bound);
        }
        return o;
    }

    private JSONObject userInfo(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        return ok(userView(user));
    }

    private JSONObject updateUserInfo(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        if (c.get("nickName") != null) {
            if (empty(c.get("nickName"))) {
                return fail("昵称不能为空");
            }
            user.put("nickName", text(c.get("nickName")));
        }
        if (c.get("sex") != null) {
            user.put("sex", toInt(c.get("sex"), user.getIntValue("sex")));
        }
        String[] fields = {"province", "city", "address", "introduce"};
        for (String field : fields) {
            if (c.get(field) != null && !"null".equals(c.get(field))) {
                user.put(field, c.get(field));
            }
        }
        if (!empty(c.get("image"))) {
            user.put("headImg", "upload/head/" + id(user) + "/" + c.get("image"));
        }
        return ok("修改成功", userView(user));
    }

    private JSONObject userStyles(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONArray out = new JSONArray();
        for (int styleId : ints(user.getJSONArray("styleIds"))) {
            JSONObject o = new JSONObject();
            o.put("styleId", styleId);
            out.add(o);
        }
        return ok(out);
    }

    /** Keeps the styles the user picked (styleIds, comma separated). */
    private JSONObject updateUserStyles(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONArray ids = toIntArray(split(c.get("styleIds")));
        if (ids.contains(-1)) {
            return fail("风格有误");
        }
        user.put("styleIds", ids);
        return ok("保存成功", null);
    }

    /** The bands (musician pages) a user is a member of. */
    private JSONObject memberList(Backend.Call c) {
        JSONObject user = me(c);
        int userId = user != null ? id(user) : toInt(c.get("userId"), -1);
        JSONArray out = new JSONArray();
        for (JSONObject m : all("musicians")) {
            for (JSONObject member : objects(m.getJSONArray("members"))) {
                if (member.getIntValue("menberId") == userId) {
                    JSONObject o = new JSONObject();
                    o.put("name", m.getString("musicianName"));
                    o.put("menberName", member.getString("menberName"));
                    o.put("menberType", member.getIntValue("menberType"));
                    o.put("userRemark", member.getString("post"));
                    o.put("backImg", m.getString("image"));
                    o.put("mainPageId", id(m));
                    out.add(o);
                }
            }
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- music

    private JSONObject style(int styleId) {
        return b.find("styles", "id", styleId);
    }

    private JSONArray labels(JSONObject musician) {
        JSONArray out = new JSONArray();
        for (int styleId : ints(musician.getJSONArray("labelIds"))) {
            JSONObject s = style(styleId);
            if (s != null) {
                JSONObject o = new JSONObject();
                o.put("id", styleId);
                o.put("labelName", s.getString("styleName"));
                o.put("systemLabel", styleId);
                out.add(o);
            }
        }
        return out;
    }

    private boolean liked(JSONObject user, int type, int objectId) {
        return user != null && like(id(user), type, objectId) != null;
    }

    private JSONObject songView(JSONObject song, JSONObject user) {
        JSONObject musician = b.find("musicians", "id", song.get("owner"));
        JSONObject album = b.find("albums", "id", song.get("albumId"));
        JSONObject o = new JSONObject();
        o.put("id", id(song));
        o.put("songName", song.getString("songName"));
        o.put("singer", musician == null ? "" : musician.getString("musicianName"));
        o.put("owner", song.getIntValue("owner"));
        o.put("albumId", album == null ? 0 : id(album));
        o.put("albumName", album == null ? "" : album.getString("albumName"));
        o.put("albumImg", album == null ? "" : album.getString("albumImg"));
        o.put("songUrl", song.getString("songUrl"));
        o.put("songUrlMp3", song.getString("songUrlMp3"));
        o.put("lyricUrl", song.getString("lyricUrl"));
        o.put("duration", song.getString("duration"));
        o.put("shareUrl", song.getString("shareUrl"));
        o.put("playCount", song.getIntValue("playCount"));
        o.put("fav_count", likeCount(0, id(song)));
        o.put("share_count", song.getIntValue("shareCount"));
        o.put("favorite", liked(user, 0, id(song)));
        o.put("play", false);
        return o;
    }

    private JSONArray songViews(List<JSONObject> songs, JSONObject user) {
        JSONArray out = new JSONArray();
        for (JSONObject s : songs) {
            out.add(songView(s, user));
        }
        return out;
    }

    private JSONObject albumView(JSONObject album) {
        JSONObject musician = b.find("musicians", "id", album.get("musician"));
        int songs = 0;
        int plays = 0;
        for (JSONObject s : all("songs")) {
            if (s.getIntValue("albumId") == id(album)) {
                songs++;
                plays += s.getIntValue("playCount");
            }
        }
        JSONObject o = new JSONObject();
        o.put("id", id(album));
        o.put("musician", album.getIntValue("musician"));
        o.put("musicianName", musician == null ? "" : musician.getString("musicianName"));
        o.put("albumName", album.getString("albumName"));
        o.put("albumImg", album.getString("albumImg"));
        o.put("albumImg25", album.getString("albumImg25"));
        o.put("createTime", album.getString("createTime"));
        o.put("updateTime", album.getString("updateTime"));
        o.put("deleted", false);
        o.put("songCount", songs);
        o.put("playCount", plays);
        return o;
    }

    /** A musician as the list rows read it (RecommendMusician / MusMusicianInfoDO). */
    private JSONObject musicianRow(JSONObject m) {
        JSONObject o = new JSONObject();
        o.put("id", id(m));
        o.put("musicianId", id(m));
        o.put("musicianName", m.getString("musicianName"));
        o.put("image", m.getString("image"));
        o.put("headImg", m.getString("headImage"));
        o.put("headImage", m.getString("headImage"));
        o.put("labelDOS", labels(m));
        return o;
    }

    private static String cityName(String city) {
        String c = text(city);
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private JSONObject musicianList(Backend.Call c) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject m : all("musicians")) {
            if (!empty(c.get("city")) && !cityName(c.get("city")).equals(cityName(m.getString("city")))) {
                continue;
            }
            if (!empty(c.get("labels")) && !ints(m.getJSONArray("labelIds")).containsAll(ints(toIntArray(split(c.get("labels")))))) {
                continue;
            }
            out.add(musicianRow(m));
        }
        return ok(Backend.page(array(out), c, 1000));
    }

    private static JSONArray toIntArray(Set<String> values) {
        JSONArray out = new JSONArray();
        for (String v : values) {
            out.add(toInt(v, -1));
        }
        return out;
    }

    /** Musicians by fans, then by plays. */
    private JSONObject hotMusicians(Backend.Call c) {
        List<JSONObject> musicians = all("musicians");
        Collections.sort(musicians, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int byFans = likeCount(1, id(y)) - likeCount(1, id(x));
                return byFans != 0 ? byFans : playCountOf(id(y)) - playCountOf(id(x));
            }
        });
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject m : musicians) {
            out.add(musicianRow(m));
        }
        return ok(Backend.page(array(out), c, 20));
    }

    private JSONObject similar(JSONObject m) {
        JSONObject o = new JSONObject();
        o.put("id", id(m));
        o.put("name", m.getString("musicianName"));
        o.put("headImage", m.getString("headImage"));
        return o;
    }

    private JSONObject musicianDetail(Backend.Call c, String musicianId) {
        JSONObject m = b.find("musicians", "id", musicianId);
        if (m == null) {
            return fail("音乐人不存在");
        }
        JSONObject user = me(c);
        List<JSONObject> songs = sortedSongs(songsOf(id(m)));
        List<JSONObject> hot = new ArrayList<JSONObject>(songs);
        sortBy(hot, "playCount", true);
        if (hot.size() > 10) {
            hot = hot.subList(0, 10);
        }
        JSONArray albums = new JSONArray();
        for (JSONObject a : all("albums")) {
            if (a.getIntValue("musician") == id(m)) {
                albums.add(albumView(a));
            }
        }
        JSONArray sameStyle = new JSONArray();
        JSONArray sameArea = new JSONArray();
        for (JSONObject other : all("musicians")) {
            if (id(other) == id(m)) {
                continue;
            }
            if (!Collections.disjoint(ints(other.getJSONArray("labelIds")), ints(m.getJSONArray("labelIds")))) {
                sameStyle.add(similar(other));
            }
            if (cityName(other.getString("city")).equals(cityName(m.getString("city")))) {
                sameArea.add(similar(other));
            }
        }
        JSONArray members = m.getJSONArray("members") == null ? new JSONArray() : m.getJSONArray("members");
        JSONObject o = new JSONObject();
        o.put("id", id(m));
        o.put("musicianName", m.getString("musicianName"));
        o.put("headImage", m.getString("headImage"));
        o.put("introduce", m.getString("introduce"));
        o.put("like", liked(user, 1, id(m)));
        o.put("address", m.getString("address"));
        o.put("city", m.getString("city"));
        o.put("playCount", playCountOf(id(m)));
        o.put("fansCount", likeCount(1, id(m)));
        o.put("backgrounds", m.getJSONArray("backgrounds"));
        o.put("hotSongs", songViews(hot, user));
        o.put("totalNum", songs.size());
        o.put("memberDOS", members);
        o.put("memberCount", members.size());
        o.put("albumDOS", albums);
        o.put("labelDOS", labels(m));
        o.put("similarStyles", sameStyle);
        o.put("similarAreas", sameArea);
        return ok(o);
    }

    private static List<JSONObject> sortedSongs(List<JSONObject> songs) {
        Collections.sort(songs, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int bySort = x.getIntValue("sortNum") - y.getIntValue("sortNum");
                return bySort != 0 ? bySort : id(x) - id(y);
            }
        });
        return songs;
    }

    private JSONObject songList(Backend.Call c) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : all("songs")) {
            if (!empty(c.get("owner")) && s.getIntValue("owner") != toInt(c.get("owner"), -1)) {
                continue;
            }
            if (!empty(c.get("albumId")) && s.getIntValue("albumId") != toInt(c.get("albumId"), -1)) {
                continue;
            }
            out.add(s);
        }
        JSONArray rows = songViews(sortedSongs(out), me(c));
        JSONObject album = empty(c.get("albumId")) ? null : b.find("albums", "id", c.get("albumId"));
        if (album != null) {
            // the older album screen reads the album header (AlbumBase) from the rows of its song list
            JSONObject header = albumHeader(album);
            for (JSONObject row : objects(rows)) {
                row.putAll(header);
            }
        }
        return ok(Backend.page(rows, c, 1000));
    }

    /** An album as AlbumBase reads it: the album (alb), its musician and counts. */
    private JSONObject albumHeader(JSONObject album) {
        JSONObject view = albumView(album);
        JSONObject musician = b.find("musicians", "id", album.get("musician"));
        JSONObject alb = new JSONObject();
        alb.put("albId", id(album));
        alb.put("albName", album.getString("albumName"));
        alb.put("albImg", album.getString("albumImg"));
        alb.put("albTime", album.getString("createTime"));
        alb.put("albNum", view.getIntValue("songCount"));
        alb.put("albUserid", musician == null ? 0 : id(musician));
        alb.put("albUsername", view.getString("musicianName"));
        JSONObject o = new JSONObject();
        o.put("alb", alb);
        o.put("albTimes", album.getString("createTime"));
        o.put("albListenNum", view.getIntValue("playCount"));
        o.put("musicNum", view.getIntValue("songCount"));
        o.put("udNickname", view.getString("musicianName"));
        o.put("udImgurl", musician == null ? "" : musician.getString("headImage"));
        o.put("userId", musician == null ? 0 : id(musician));
        o.put("musicerLoveNum", musician == null ? 0 : likeCount(1, id(musician)));
        return o;
    }

    /** Newest songs; with week=/month= the songs ranked by their plays in that week/month of this year. */
    private JSONObject songRanking(Backend.Call c) {
        final int week = toInt(c.get("week"), -1);
        final int month = toInt(c.get("month"), -1);
        List<JSONObject> songs = all("songs");
        if (week < 0 && month < 0) {
            sortBy(songs, "createTime", true);
            return ok(Backend.page(songViews(songs, me(c)), c, 50));
        }
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        final java.util.Map<Integer, Integer> plays = new java.util.HashMap<Integer, Integer>();
        for (JSONObject p : all("plays")) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(p.getLongValue("time"));
            boolean inWeek = week >= 0 && cal.get(Calendar.WEEK_OF_YEAR) == week && cal.getWeekYear() == year;
            boolean inMonth = month >= 0 && cal.get(Calendar.MONTH) + 1 == month && cal.get(Calendar.YEAR) == year;
            if (inWeek || inMonth) {
                Integer n = plays.get(p.getIntValue("songId"));
                plays.put(p.getIntValue("songId"), n == null ? 1 : n + 1);
            }
        }
        Collections.sort(songs, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                Integer px = plays.get(id(x));
                Integer py = plays.get(id(y));
                int byPeriod = (py == null ? 0 : py) - (px == null ? 0 : px);
                return byPeriod != 0 ? byPeriod : y.getIntValue("playCount") - x.getIntValue("playCount");
            }
        });
        if (songs.size() > 50) {
            songs = songs.subList(0, 50);
        }
        return ok(songViews(songs, me(c)));
    }

    /** Whether the user may manage the musician's page: its owner or a member of type 2 (admin). */
    private boolean manages(JSONObject user, int musicianId) {
        JSONObject m = b.find("musicians", "id", musicianId);
        if (user == null || m == null) {
            return false;
        }
        if (m.getIntValue("userId") == id(user)) {
            return true;
        }
        for (JSONObject member : objects(m.getJSONArray("members"))) {
            if (member.getIntValue("menberId") == id(user) && member.getIntValue("menberType") == 2) {
                return true;
            }
        }
        return false;
    }

    /** PUT with {id, songName | albumId} renames or moves a song; DELETE on an id deletes it, GET reads it. */
    private JSONObject song(Backend.Call c, String songId) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        boolean update = "PUT".equals(c.method);
        JSONObject song = b.find("songs", "id", update ? c.get("id") : songId);
        if (song == null) {
            return fail("歌曲不存在");
        }
        if ("GET".equals(c.method)) {
            return ok(songView(song, user));
        }
        if (!manages(user, song.getIntValue("owner"))) {
            return fail("没有权限操作该歌曲");
        }
        if (!update) {
            b.list("songs").remove(song);
            for (JSONObject l : all("likes")) {
                if (l.getIntValue("objectType") == 0 && l.getIntValue("objectId") == id(song)) {
                    b.list("likes").remove(l);
                }
            }
            return ok("删除成功", null);
        }
        if (c.get("songName") != null) {
            if (empty(c.get("songName"))) {
                return fail("歌曲名不能为空");
            }
            song.put("songName", text(c.get("songName")));
        }
        if (c.get("albumId") != null) {
            JSONObject album = b.find("albums", "id", c.get("albumId"));
            if (album == null || album.getIntValue("musician") != song.getIntValue("owner")) {
                return fail("专辑不存在");
            }
            song.put("albumId", id(album));
        }
        return ok("修改成功", songView(song, user));
    }

    private JSONObject sortSongs(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONArray order = c.rawBody.startsWith("[") ? JSON.parseArray(c.rawBody) : new JSONArray();
        for (JSONObject item : objects(order)) {
            JSONObject song = b.find("songs", "id", item.get("songId"));
            if (song == null || !manages(user, song.getIntValue("owner"))) {
                return fail("没有权限操作该歌曲");
            }
        }
        for (JSONObject item : objects(order)) {
            b.find("songs", "id", item.get("songId")).put("sortNum", item.getIntValue("sortNum"));
        }
        return ok("修改成功", null);
    }

    private JSONObject albumList(Backend.Call c) {
        JSONArray out = new JSONArray();
        for (JSONObject a : all("albums")) {
            if (empty(c.get("musician")) || a.getIntValue("musician") == toInt(c.get("musician"), -1)) {
                out.add(albumView(a));
            }
        }
        return ok(Backend.page(out, c, 1000));
    }

    /** GET: the album; POST multipart: new name (and cover); POST JSON: delete it. */
    private JSONObject album(Backend.Call c, String albumId) {
        JSONObject album = b.find("albums", "id", albumId);
        if (isGet(c)) {
            return album == null ? fail("专辑不存在") : ok(albumView(album));
        }
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        if (album == null) {
            return fail("专辑不存在");
        }
        if (!manages(user, album.getIntValue("musician"))) {
            return fail("没有权限操作该专辑");
        }
        if (c.contentType.startsWith("multipart/form-data")) {
            if (!empty(c.get("albumName"))) {
                album.put("albumName", text(c.get("albumName")));
            }
            if (!empty(c.get("image"))) {
                album.put("albumImg", "upload/album/" + id(album) + "/" + c.get("image"));
                album.put("albumImg25", album.getString("albumImg"));
            }
            album.put("updateTime", format(now(), "yyyy-MM-dd"));
            return ok("修改成功", albumView(album));
        }
        b.list("albums").remove(album);
        for (JSONObject s : all("songs")) {
            if (s.getIntValue("albumId") == id(album)) {
                s.put("albumId", 0);
            }
        }
        return ok("删除成功", null);
    }

    /** Object types: 0 song, 1 musician, 2 album. */
    private JSONObject likedObject(int type, String objectId) {
        String name = type == 0 ? "songs" : type == 1 ? "musicians" : type == 2 ? "albums" : null;
        return name == null ? null : b.find(name, "id", objectId);
    }

    /** "app/v1/likeMusic/favorite/{type}/{id}": GET tells the state, POST flips it; "message" is "true"/"false". */
    private JSONObject favorite(Backend.Call c) {
        String[] parts = c.path.substring("app/v1/likeMusic/favorite/".length()).split("/");
        if (parts.length < 2) {
            return fail("参数错误");
        }
        JSONObject user = me(c);
        if (user == null && !isGet(c)) {
            return Backend.needLogin();
        }
        int type = toInt(parts[0], -1);
        JSONObject target = likedObject(type, parts[1]);
        if (target == null) {
            return fail("收藏对象不存在");
        }
        JSONObject like = user == null ? null : like(id(user), type, id(target));
        boolean state = like != null;
        if (!isGet(c)) {
            if (like != null) {
                b.list("likes").remove(like);
            } else {
                JSONObject l = new JSONObject();
                l.put("userId", id(user));
                l.put("objectType", type);
                l.put("objectId", id(target));
                l.put("createTime", now());
                b.list("likes").add(l);
            }
            state = !state;
        }
        JSONObject data = new JSONObject();
        data.put("favorite", state);
        data.put("totalCount", likeCount(type, id(target)));
        return ok(String.valueOf(state), data);
    }

    private JSONObject likeCount(Backend.Call c) {
        int count = likeCount(toInt(c.get("objectType"), 0), toInt(c.get("objectId"), -1));
        JSONObject answer = ok(count);
        answer.put("totalCount", count);
        return answer;
    }

    /** The user's liked songs (type 0) or followed musicians (type 1); no data when there are none. */
    private JSONObject likedList(Backend.Call c, int type) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONArray out = new JSONArray();
        for (JSONObject l : all("likes")) {
            if (l.getIntValue("userId") != id(user) || l.getIntValue("objectType") != type) {
                continue;
            }
            JSONObject target = likedObject(type, l.getString("objectId"));
            if (target != null) {
                if (type == 0) {
                    out.add(songView(target, user));
                } else {
                    JSONObject o = new JSONObject();
                    o.put("id", id(target));
                    o.put("image", target.getString("headImage"));
                    o.put("musicianName", target.getString("musicianName"));
                    out.add(o);
                }
            }
        }
        JSONArray page = Backend.page(out, c, 1000);
        return ok(page.isEmpty() ? null : page);
    }

    private List<JSONObject> channelSongs(JSONObject channel) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int songId : ints(channel.getJSONArray("songIds"))) {
            JSONObject s = b.find("songs", "id", songId);
            if (s != null) {
                out.add(s);
            }
        }
        return out;
    }

    private JSONObject fmChannels(Backend.Call c) {
        JSONArray out = new JSONArray();
        for (JSONObject channel : all("fmChannels")) {
            JSONArray images = new JSONArray();
            for (JSONObject s : channelSongs(channel)) {
                JSONObject album = b.find("albums", "id", s.get("albumId"));
                if (album != null && !images.contains(album.getString("albumImg")) && images.size() < 3) {
                    images.add(album.getString("albumImg"));
                }
            }
            JSONObject o = new JSONObject();
            o.put("styleId", channel.getIntValue("styleId"));
            o.put("styleName", channel.getString("styleName"));
            o.put("albumImages", images);
            o.put("play", false);
            out.add(o);
        }
        return ok(out);
    }

    /** The songs of the style's channel (every channel's songs for an unknown style, e.g. -1); counts the channel's plays. */
    private JSONObject fmPlay(Backend.Call c, String styleId) {
        List<JSONObject> songs = new ArrayList<JSONObject>();
        JSONObject channel = b.find("fmChannels", "styleId", styleId);
        if (channel != null) {
            songs.addAll(channelSongs(channel));
            channel.put("playCount", channel.getIntValue("playCount") + 1);
        } else {
            for (JSONObject ch : all("fmChannels")) {
                for (JSONObject s : channelSongs(ch)) {
                    if (!songs.contains(s)) {
                        songs.add(s);
                    }
                }
            }
        }
        if (songs.isEmpty()) {
            return fail("该电台暂无歌曲");
        }
        return ok(songViews(songs, me(c)));
    }

    private JSONObject fmRanking(Backend.Call c, String styleId) {
        JSONObject channel = b.find("fmChannels", "styleId", styleId);
        if (channel == null) {
            return fail("电台不存在");
        }
        List<JSONObject> songs = channelSongs(channel);
        sortBy(songs, "playCount", true);
        return ok(songViews(songs, me(c)));
    }

    /** Banners by bannerType or bannerTypeList; studio banners (type 6) come from the open studio shows. */
    private JSONObject bannerList(Backend.Call c) {
        Set<String> types = split(c.get("bannerTypeList"));
        types.addAll(split(c.get("bannerType")));
        JSONArray out = new JSONArray();
        for (JSONObject banner : all("banners")) {
            if (types.isEmpty() || types.contains(banner.getString("bannerType"))) {
                JSONObject o = new JSONObject();
                o.put("id", id(banner));
                o.put("bannerType", banner.getIntValue("bannerType"));
                o.put("objectId", banner.getIntValue("objectId"));
                o.put("bannerUrl", banner.getString("bannerUrl"));
                o.put("banner25", banner.getString("banner25"));
                o.put("url", banner.getString("bannerUrl"));
                out.add(o);
            }
        }
        if (types.isEmpty() || types.contains("6")) {
            for (JSONObject studio : all("studios")) {
                List<JSONObject> images = objects(studio.getJSONArray("banners"));
                if (studio.getIntValue("status") != 3 && !images.isEmpty()) {
                    JSONObject o = new JSONObject();
                    o.put("id", id(studio));
                    o.put("bannerType", 6);
                    o.put("objectId", id(studio));
                    o.put("bannerUrl", images.get(0).getString("bannerUrl"));
                    o.put("banner25", images.get(0).getString("banner25"));
                    o.put("url", images.get(0).getString("bannerUrl"));
                    out.add(o);
                }
            }
        }
        return ok(out);
    }

    private JSONObject subjectView(JSONObject s, JSONObject user) {
        JSONArray images = new JSONArray();
        JSONArray imageUrls = s.getJSONArray("imgUrls");
        if (imageUrls != null) {
            for (Object url : imageUrls) {
                JSONObject img = new JSONObject();
                img.put("imgUrl", url);
                images.add(img);
            }
        }
        List<JSONObject> songs = new ArrayList<JSONObject>();
        for (int songId : ints(s.getJSONArray("songIds"))) {
            JSONObject song = b.find("songs", "id", songId);
            if (song != null) {
                songs.add(song);
            }
        }
        JSONArray musicians = new JSONArray();
        for (int musicianId : ints(s.getJSONArray("musicianIds"))) {
            JSONObject m = b.find("musicians", "id", musicianId);
            if (m != null) {
                JSONObject o = new JSONObject();
                o.put("id", id(m));
                o.put("image", m.getString("headImage"));
                o.put("musicianName", m.getString("musicianName"));
                musicians.add(o);
            }
        }
        JSONArray labels = new JSONArray();
        for (int styleId : ints(s.getJSONArray("labelIds"))) {
            JSONObject st = style(styleId);
            if (st != null) {
                JSONObject o = new JSONObject();
                o.put("id", styleId);
                o.put("labelName", st.getString("styleName"));
                o.put("systemLabel", styleId);
                labels.add(o);
            }
        }
        JSONObject o = new JSONObject();
        String[] fields = {"title", "author", "pictureProvider", "content", "customType", "tips", "wxPublicUrl", "qrCode", "shareUrl"};
        for (String field : fields) {
            o.put(field, s.getString(field) == null ? "" : s.getString(field));
        }
        o.put("id", id(s));
        o.put("createTime", s.getLongValue("createTime"));
        o.put("publishState", s.getIntValue("publishState"));
        o.put("imgDOS", images);
        o.put("songDOS", songViews(songs, user));
        o.put("musicianInfoDOS", musicians);
        o.put("labelDOS", labels);
        return o;
    }

    /** Published subjects, newest first; filters radioSubject=true, title= (part of), musicianId=. */
    private JSONObject subjectList(Backend.Call c) {
        List<JSONObject> subjects = new ArrayList<JSONObject>();
        for (JSONObject s : all("subjects")) {
            if (s.getIntValue("publishState") != 1) {
                continue;
            }
            if ("true".equals(c.get("radioSubject")) && !s.getBooleanValue("radioSubject")) {
                continue;
            }
            if (!empty(c.get("title")) && !text(s.getString("title")).contains(text(c.get("title")))) {
                continue;
            }
            if (!empty(c.get("musicianId")) && !ints(s.getJSONArray("musicianIds")).contains(toInt(c.get("musicianId"), -1))) {
                continue;
            }
            subjects.add(s);
        }
        sortBy(subjects, "createTime", true);
        JSONObject user = me(c);
        JSONArray out = new JSONArray();
        for (JSONObject s : subjects) {
            out.add(subjectView(s, user));
        }
        return ok(Backend.page(out, c, 1000));
    }

    private JSONObject subjectDetail(Backend.Call c, String subjectId) {
        JSONObject s = b.find("subjects", "id", subjectId);
        if (s == null || s.getIntValue("publishState") != 1) {
            return fail("专题不存在");
        }
        return ok(subjectView(s, me(c)));
    }

    // ---------------------------------------------------------------- studio shows

    private JSONObject supportType(JSONObject studio, int typeId) {
        for (JSONObject t : objects(studio.getJSONArray("supportTypes"))) {
            if (id(t) == typeId) {
                return t;
            }
        }
        return null;
    }

    private List<JSONObject> paidSupports(int studioId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : all("supports")) {
            if (s.getIntValue("showId") == studioId && s.getBooleanValue("paySuccess")) {
                out.add(s);
            }
        }
        return out;
    }

    /** Taken places of a support type: paid supports, counting single supports by their count. */
    private int typeSupportCount(JSONObject studio, JSONObject type) {
        int n = 0;
        for (JSONObject s : paidSupports(id(studio))) {
            if (s.getIntValue("supportTypeId") == id(type)) {
                n += s.getBooleanValue("singleSupport") ? s.getIntValue("singleCount") : 1;
            }
        }
        return n;
    }

    private JSONObject typeView(JSONObject studio, JSONObject type) {
        JSONObject o = new JSONObject();
        o.put("id", id(type));
        o.put("title", type.getString("title"));
        o.put("content", type.getString("content"));
        o.put("price", type.getIntValue("price"));
        o.put("personCount", type.getIntValue("personCount"));
        o.put("supportCount", typeSupportCount(studio, type));
        return o;
    }

    private JSONObject studioView(JSONObject studio, JSONObject user) {
        JSONObject band = b.find("musicians", "id", studio.get("bandId"));
        Set<Integer> supporters = new LinkedHashSet<Integer>();
        Integer userSupportId = null;
        for (JSONObject s : paidSupports(id(studio))) {
            supporters.add(s.getIntValue("userId"));
            if (user != null && s.getIntValue("userId") == id(user)) {
                userSupportId = id(s);
            }
        }
        JSONArray types = new JSONArray();
        for (JSONObject t : objects(studio.getJSONArray("supportTypes"))) {
            types.add(typeView(studio, t));
        }
        JSONObject o = new JSONObject();
        o.put("id", id(studio));
        o.put("bandId", studio.getIntValue("bandId"));
        if (band != null) {
            JSONObject info = new JSONObject();
            info.put("id", id(band));
            info.put("image", band.getString("headImage"));
            info.put("musicianName", band.getString("musicianName"));
            o.put("musicianInfoDO", info);
        }
        o.put("address", studio.getString("address"));
        o.put("area", studio.getString("area"));
        o.put("city", studio.getString("city"));
        o.put("introduce", studio.getString("introduce"));
        o.put("startTime", studio.getLongValue("startTime"));
        o.put("maxPeople", studio.getIntValue("maxPeople"));
        o.put("supportCount", supporters.size());
        o.put("status", studio.getIntValue("status"));
        o.put("userSupportId", userSupportId);
        o.put("bannerDOList", studio.getJSONArray("banners"));
        o.put("supportTypeDOS", types);
        return o;
    }

    /** Studio shows by city (with or without "市") and status, soonest first. */
    private JSONObject studioList(Backend.Call c) {
        List<JSONObject> studios = new ArrayList<JSONObject>();
        for (JSONObject s : all("studios")) {
            if (!empty(c.get("city")) && !cityName(c.get("city")).equals(cityName(s.getString("city")))) {
                continue;
            }
            if (!empty(c.get("status")) && s.getIntValue("status") != toInt(c.get("status"), -1)) {
                continue;
            }
            studios.add(s);
        }
        sortBy(studios, "startTime", false);
        JSONObject user = me(c);
        JSONArray out = new JSONArray();
        for (JSONObject s : studios) {
            out.add(studioView(s, user));
        }
        return ok(Backend.page(out, c, 1000));
    }

    private JSONObject studioDetail(Backend.Call c, String studioId) {
        JSONObject studio = b.find("studios", "id", studioId);
        return studio == null ? fail("演出不存在") : ok(studioView(studio, me(c)));
    }

    /** Asks to be told of the band's next show; one reminder per user and band. */
    private JSONObject studioRemind(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        if (b.find("musicians", "id", c.get("bandId")) == null) {
            return fail("乐队不存在");
        }
        if (!text(c.get("phone")).matches("1\\d{10}")) {
            return fail("请输入有效的手机号码");
        }
        JSONObject remind = null;
        for (JSONObject r : all("studioReminds")) {
            if (r.getIntValue("userId") == id(user) && r.getString("bandId").equals(text(c.get("bandId")))) {
                remind = r;
            }
        }
        if (remind == null) {
            remind = new JSONObject();
            remind.put("id", b.nextId("studioReminds"));
            remind.put("userId", id(user));
            remind.put("bandId", text(c.get("bandId")));
            b.list("studioReminds").add(remind);
        }
        remind.put("phone", text(c.get("phone")));
        remind.put("createTime", now());
        return ok("提醒设置成功", null);
    }

    /** A Ping++ style charge for the client-side payment stand-in. */
    private JSONObject charge(String orderNo, int amount, String channel, String subject) {
        JSONObject charge = new JSONObject();
        charge.put("id", "ch_" + Long.toHexString(now()) + Integer.toHexString(random.nextInt(0x10000)));
        charge.put("object", "charge");
        charge.put("order_no", orderNo);
        charge.put("amount", amount);
        charge.put("channel", channel);
        charge.put("currency", "cny");
        charge.put("subject", subject);
        charge.put("paid", false);
        charge.put("created", now() / 1000);
        return charge;
    }

    /** Records a support of a show (unpaid) and answers the charge to pay it with. */
    private JSONObject support(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject studio = b.find("studios", "id", c.get("showId"));
        if (studio == null) {
            return fail("演出不存在");
        }
        if (studio.getIntValue("status") == 3) {
            return fail("当前活动已结束");
        }
        JSONObject type = supportType(studio, toInt(c.get("supportTypeId"), -1));
        if (type == null) {
            return fail("请选择支持类型");
        }
        boolean single = "true".equals(c.get("singleSupport"));
        int count = single ? toInt(c.get("singleCount"), 0) : 1;
        if (count <= 0) {
            return fail("请输入支持数量");
        }
        if (typeSupportCount(studio, type) + count > type.getIntValue("personCount")) {
            return fail("名额已满");
        }
        if (!single) {
            for (JSONObject s : paidSupports(id(studio))) {
                if (s.getIntValue("userId") == id(user) && !s.getBooleanValue("singleSupport")) {
                    return fail("您已支持过该项目");
                }
            }
        }
        String channel = empty(c.get("channel")) ? "wx" : text(c.get("channel"));
        int sid = b.nextId("supports");
        int amount = type.getIntValue("price") * count;
        JSONObject s = new JSONObject();
        s.put("id", sid);
        s.put("userId", id(user));
        s.put("showId", id(studio));
        s.put("supportTypeId", id(type));
        s.put("singleSupport", single);
        s.put("singleCount", single ? count : 0);
        s.put("amount", amount);
        s.put("channel", channel);
        s.put("orderNum", orderNumber("S", sid));
        s.put("checkCode", String.format("%08d", random.nextInt(100000000)));
        s.put("paySuccess", false);
        s.put("checked", false);
        s.put("createTime", now());
        JSONObject charge = charge(s.getString("orderNum"), amount, channel, type.getString("title"));
        s.put("pingChargeId", charge.getString("id"));
        b.list("supports").add(s);
        JSONArray data = new JSONArray();
        data.add(charge);
        return ok(s.getString("orderNum"), data);
    }

    /** The user's supports, newest first, joined with their show. */
    private JSONObject supportList(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        List<JSONObject> supports = new ArrayList<JSONObject>();
        for (JSONObject s : all("supports")) {
            if (s.getIntValue("userId") != id(user)) {
                continue;
            }
            if (!empty(c.get("paySuccess")) && s.getBooleanValue("paySuccess") != "true".equals(c.get("paySuccess"))) {
                continue;
            }
            supports.add(s);
        }
        sortBy(supports, "createTime", true);
        JSONArray out = new JSONArray();
        for (JSONObject s : supports) {
            JSONObject studio = b.find("studios", "id", s.get("showId"));
            if (studio == null) {
                continue;
            }
            JSONObject band = b.find("musicians", "id", studio.get("bandId"));
            JSONObject type = supportType(studio, s.getIntValue("supportTypeId"));
            JSONObject o = new JSONObject();
            String[] fields = {"id", "orderNum", "pingChargeId", "channel", "paySuccess", "checked", "checkCode",
                    "createTime", "checkTime", "showId", "supportTypeId", "singleSupport", "singleCount"};
            for (String field : fields) {
                o.put(field, s.get(field));
            }
            o.put("qrCode", s.getString("checkCode"));
            o.put("bandName", band == null ? "" : band.getString("musicianName"));
            o.put("address", studio.getString("address"));
            o.put("area", studio.getString("area"));
            o.put("city", studio.getString("city"));
            o.put("roomName", studio.getString("roomName"));
            o.put("roomPhone", studio.getString("roomPhone"));
            o.put("roomAddress", studio.getString("address"));
            o.put("startTime", studio.getLongValue("startTime"));
            o.put("supportUser", paidSupports(id(studio)).size());
            o.put("bannerDOList", studio.getJSONArray("banners"));
            o.put("supportTypeDO", type == null ? null : typeView(studio, type));
            o.put("open", false);
            out.add(o);
        }
        return ok(Backend.page(out, c, 10));
    }

    /** Notices for everyone (userId 0) and for the user, newest first. */
    private JSONObject messageList(Backend.Call c) {
        JSONObject user = me(c);
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (JSONObject m : all("messages")) {
            if (m.getIntValue("userId") == 0 || (user != null && m.getIntValue("userId") == id(user))) {
                messages.add(m);
            }
        }
        sortBy(messages, "time", true);
        JSONArray out = new JSONArray();
        for (JSONObject m : messages) {
            JSONObject o = new JSONObject();
            o.put("createTime", format(m.getLongValue("time"), "yyyy-MM-dd HH:mm"));
            o.put("image", m.getString("image"));
            o.put("messageContent", m.getString("messageContent"));
            o.put("messageType", m.getIntValue("messageType"));
            out.add(o);
        }
        return ok(Backend.page(out, c, 10));
    }

    // ---------------------------------------------------------------- rehearsal rooms

    private JSONObject room(Object roomId) {
        return b.find("rooms", "id", roomId);
    }

    /** Price in cents of one hour starting at the given minute of the day. */
    private static int hourPrice(JSONObject room, int minute) {
        for (JSONObject band : objects(room.getJSONArray("prices"))) {
            if (minute >= band.getIntValue("fromHour") * 60 && minute < band.getIntValue("toHour") * 60) {
                return band.getIntValue("price");
            }
        }
        return 0;
    }

    /** Price of a booked span: each half hour costs half of its hour's price. */
    private static int spanPrice(JSONObject room, int fromMinute, int toMinute) {
        int price = 0;
        for (int m = fromMinute; m < toMinute; m += 30) {
            price += hourPrice(room, m) / 2;
        }
        return price;
    }

    private boolean isRest(JSONObject room, long day) {
        if (!room.getBooleanValue("enableBook")) {
            return true;
        }
        if (ints(room.getJSONArray("restWeekDays")).contains(weekDay(day))) {
            return true;
        }
        JSONArray restDates = room.getJSONArray("restDates");
        return restDates != null && restDates.contains(format(day, "yyyy-MM-dd"));
    }

    /** Whether an order still holds its room times. */
    private static boolean holdsTimes(JSONObject order) {
        int status = order.getIntValue("orderStatus");
        return order.getIntValue("orderType") == ROOM_ORDER && status != CANCELLED && status != REFUNDING && status != REFUNDED;
    }

    private boolean booked(int roomId, long start, long end) {
        for (JSONObject order : all("orders")) {
            if (order.getIntValue("roomId") != roomId || !holdsTimes(order)) {
                continue;
            }
            for (JSONObject t : objects(order.getJSONArray("timesDOList"))) {
                if (t.getLongValue("startTime") < end && start < t.getLongValue("endTime")) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONArray roomViews(List<JSONObject> rooms) {
        JSONArray out = new JSONArray();
        for (JSONObject r : rooms) {
            out.add(roomView(r));
        }
        return out;
    }

    /** Rooms by city and area, ordered by orderStr low_price/high_price and orderBy ASC/DESC (default DESC). */
    private JSONObject roomList(Backend.Call c) {
        List<JSONObject> rooms = new ArrayList<JSONObject>();
        for (JSONObject r : all("rooms")) {
            if (!empty(c.get("city")) && !cityName(c.get("city")).equals(cityName(r.getString("city")))) {
                continue;
            }
            if (!empty(c.get("area")) && !"不限区域".equals(c.get("area")) && !text(c.get("area")).equals(r.getString("area"))) {
                continue;
            }
            rooms.add(r);
        }
        JSONArray out = roomViews(rooms);
        final String key = "low_price".equals(c.get("orderStr")) ? "lowPrice" : "high_price".equals(c.get("orderStr")) ? "highPrice" : null;
        if (key != null) {
            final int sign = "ASC".equalsIgnoreCase(c.get("orderBy")) ? 1 : -1;
            List<JSONObject> sorted = objects(out);
            Collections.sort(sorted, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject x, JSONObject y) {
                    return sign * (x.getIntValue(key) - y.getIntValue(key));
                }
            });
            out = array(sorted);
        }
        return ok(Backend.page(out, c, 20));
    }

    private JSONObject roomDetail(Backend.Call c, String roomId) {
        JSONObject room = room(roomId);
        return room == null ? fail("排练室不存在") : ok(roomView(room));
    }

    private static int openMinute(JSONObject room) {
        return room.getIntValue("openHour") * 60;
    }

    private static int closeMinute(JSONObject room) {
        return room.getIntValue("closeHour") * 60;
    }

    /** Whether the half hours from a minute on a day are all open, unbooked and not past. */
    private boolean free(JSONObject room, long day, int fromMinute, int toMinute) {
        if (fromMinute < openMinute(room) || toMinute > closeMinute(room)) {
            return false;
        }
        long start = day + fromMinute * 60000L;
        return start > now() && !booked(id(room), start, day + toMinute * 60000L);
    }

    /** Rooms with `time` free hours in a row on `date`. */
    private JSONObject freeRooms(Backend.Call c) {
        long day = parseTime(c.get("date"));
        int hours = toInt(c.get("time"), 1);
        if (day < 0) {
            return fail("请选择日期");
        }
        day = dayStart(day);
        tick();
        List<JSONObject> rooms = new ArrayList<JSONObject>();
        for (JSONObject r : all("rooms")) {
            if (isRest(r, day)) {
                continue;
            }
            for (int m = openMinute(r); m + hours * 60 <= closeMinute(r); m += 30) {
                if (free(r, day, m, m + hours * 60)) {
                    rooms.add(r);
                    break;
                }
            }
        }
        return ok(Backend.page(roomViews(rooms), c, 99));
    }

    private List<JSONObject> favoriteRoomsOf(JSONObject user) {
        List<JSONObject> rooms = new ArrayList<JSONObject>();
        for (JSONObject f : all("favorites")) {
            if (f.getIntValue("userId") == id(user)) {
                JSONObject r = room(f.get("roomId"));
                if (r != null) {
                    rooms.add(r);
                }
            }
        }
        return rooms;
    }

    private JSONObject favoriteRooms(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        return ok(Backend.page(roomViews(favoriteRoomsOf(user)), c, 1000));
    }

    private JSONObject favoriteRoomShow(Backend.Call c, String roomId) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject room = room(roomId);
        if (room == null) {
            return fail("排练室不存在");
        }
        JSONArray data = new JSONArray();
        data.add(favoriteRoomsOf(user).contains(room));
        return ok(data);
    }

    private JSONObject favoriteRoomToggle(Backend.Call c, String roomId) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject room = room(roomId);
        if (room == null) {
            return fail("排练室不存在");
        }
        for (JSONObject f : all("favorites")) {
            if (f.getIntValue("userId") == id(user) && f.getIntValue("roomId") == id(room)) {
                b.list("favorites").remove(f);
                return ok("false", false);
            }
        }
        JSONObject f = new JSONObject();
        f.put("userId", id(user));
        f.put("roomId", id(room));
        f.put("createTime", now());
        b.list("favorites").add(f);
        return ok("true", true);
    }

    /** For each of the next futureDays days (today first): whether the room is closed. */
    private JSONObject restInfos(Backend.Call c, String roomId) {
        JSONObject room = room(roomId);
        if (room == null) {
            return fail("排练室不存在");
        }
        if (!room.getBooleanValue("enableBook")) {
            return fail("排练室没有可预约时段");
        }
        int days = toInt(c.get("futureDays"), 15);
        JSONArray out = new JSONArray();
        long today = dayStart(now());
        for (int i = 0; i < days; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(today);
            cal.add(Calendar.DAY_OF_MONTH, i);
            long day = cal.getTimeInMillis();
            JSONObject o = new JSONObject();
            o.put("date", day);
            o.put("weekDay", weekDay(day));
            o.put("rest", isRest(room, day));
            out.add(o);
        }
        return ok(out);
    }

    private static String clock(int minute) {
        return String.format("%02d:%02d", minute / 60, minute % 60);
    }

    /**
     * The one-hour slots of a day, starting every half hour from opening: status 1 free, 2 booked,
     * 3 past.
     */
    private JSONObject bookInfos(Backend.Call c, String roomId) {
        JSONObject room = room(roomId);
        if (room == null) {
            return fail("排练室不存在");
        }
        long day = parseTime(c.get("date"));
        if (day < 0) {
            return fail("请选择日期");
        }
        day = dayStart(day);
        tick();
        JSONArray slots = new JSONArray();
        boolean rest = isRest(room, day);
        if (!rest) {
            for (int m = openMinute(room); m + 60 <= closeMinute(room); m += 30) {
                long start = day + m * 60000L;
                JSONObject slot = new JSONObject();
                slot.put("startTime", clock(m));
                slot.put("endTime", clock(m + 60));
                slot.put("price", spanPrice(room, m, m + 60));
                slot.put("status", booked(id(room), start, start + HOUR) ? 2 : start <= now() ? 3 : 1);
                slots.add(slot);
            }
        }
        JSONObject bucket = new JSONObject();
        bucket.put("date", day);
        bucket.put("weekDay", weekDay(day));
        bucket.put("rest", rest);
        bucket.put("bookInfoByHours", slots);
        JSONArray data = new JSONArray();
        data.add(bucket);
        return ok(data);
    }

    /** The times-card offers of a room (CardPrice). */
    private JSONObject cardPrices(Backend.Call c) {
        JSONArray out = new JSONArray();
        for (JSONObject p : all("cardPrices")) {
            if (empty(c.get("roomId")) || p.getIntValue("roomId") == toInt(c.get("roomId"), -1)) {
                JSONObject o = new JSONObject();
                o.put("id", id(p));
                o.put("price", p.getIntValue("price"));
                o.put("times", p.getIntValue("times"));
                out.add(o);
            }
        }
        return ok(out);
    }

    private JSONObject card(int userId, int roomId) {
        for (JSONObject card : all("cards")) {
            if (card.getIntValue("userId") == userId && card.getIntValue("roomId") == roomId) {
                return card;
            }
        }
        return null;
    }

    private void cardCost(JSONObject card, JSONObject order, int times) {
        JSONObject room = room(card.get("roomId"));
        JSONObject cost = new JSONObject();
        cost.put("id", b.nextId("cardCosts"));
        cost.put("cardId", id(card));
        cost.put("orderId", id(order));
        cost.put("costDate", now());
        cost.put("times", times);
        cost.put("roomName", room == null ? "" : room.getString("roomName"));
        cost.put("count", card.getIntValue("totalTimes"));
        b.list("cardCosts").add(cost);
    }

    /** The user's times cards, of one room if roomId is given. */
    private JSONObject cardList(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONArray out = new JSONArray();
        for (JSONObject card : all("cards")) {
            if (card.getIntValue("userId") != id(user)) {
                continue;
            }
            if (!empty(c.get("roomId")) && card.getIntValue("roomId") != toInt(c.get("roomId"), -1)) {
                continue;
            }
            JSONObject room = room(card.get("roomId"));
            JSONObject o = new JSONObject();
            o.put("id", id(card));
            o.put("roomId", card.getIntValue("roomId"));
            o.put("roomName", room == null ? "" : room.getString("roomName"));
            o.put("cardTimes", card.getIntValue("cardTimes"));
            o.put("totalTimes", card.getIntValue("totalTimes"));
            o.put("price", card.getIntValue("price"));
            out.add(o);
        }
        return ok(out);
    }

    private JSONObject cardCosts(Backend.Call c, String cardId) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject card = b.find("cards", "id", cardId);
        if (card == null || card.getIntValue("userId") != id(user)) {
            return fail("次卡不存在");
        }
        List<JSONObject> costs = new ArrayList<JSONObject>();
        for (JSONObject cost : all("cardCosts")) {
            if (cost.getIntValue("cardId") == id(card)) {
                costs.add(cost);
            }
        }
        sortBy(costs, "costDate", true);
        JSONArray out = new JSONArray();
        for (JSONObject cost : costs) {
            JSONObject o = new JSONObject();
            o.put("orderId", cost.getIntValue("orderId"));
            o.put("costDate", cost.getLongValue("costDate"));
            o.put("times", cost.getIntValue("times"));
            o.put("roomName", cost.getString("roomName"));
            o.put("count", cost.getIntValue("count"));
            out.add(o);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- contacts

    private List<JSONObject> contactsOf(JSONObject user) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject card : all("contacts")) {
            if (card.getIntValue("userId") == id(user)) {
                out.add(card);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int byDefault = Boolean.compare(y.getBooleanValue("isDefault"), x.getBooleanValue("isDefault"));
                return byDefault != 0 ? byDefault : id(x) - id(y);
            }
        });
        return out;
    }

    private static JSONObject contactView(JSONObject card) {
        JSONObject o = new JSONObject();
        o.put("id", id(card));
        o.put("contactName", card.getString("contactName"));
        o.put("contractPhone", card.getString("contractPhone"));
        o.put("memberCount", card.getIntValue("memberCount"));
        return o;
    }

    /** The user's contact cards, the default one first. */
    private JSONObject contactList(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONArray out = new JSONArray();
        for (JSONObject card : contactsOf(user)) {
            out.add(contactView(card));
        }
        return ok(out);
    }

    private void makeDefault(JSONObject user, JSONObject card) {
        for (JSONObject other : contactsOf(user)) {
            other.put("isDefault", other == card);
        }
    }

    private JSONObject contactDefault(Backend.Call c, String cardId) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject card = b.find("contacts", "id", cardId);
        if (card == null || card.getIntValue("userId") != id(user)) {
            return fail("联系卡不存在");
        }
        makeDefault(user, card);
        return ok("设置成功", contactView(card));
    }

    /** POST "app/v1/contact/" adds a card, PUT ".../{id}" changes it, DELETE ".../{id}" removes it. */
    private JSONObject contact(Backend.Call c, String cardId) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject card;
        if ("POST".equals(c.method) && empty(cardId)) {
            card = new JSONObject();
            card.put("id", b.nextId("contacts"));
            card.put("userId", id(user));
        } else {
            card = b.find("contacts", "id", cardId);
            if (card == null || card.getIntValue("userId") != id(user)) {
                return fail("联系卡不存在");
            }
            if ("DELETE".equals(c.method)) {
                b.list("contacts").remove(card);
                List<JSONObject> rest = contactsOf(user);
                if (card.getBooleanValue("isDefault") && !rest.isEmpty()) {
                    makeDefault(user, rest.get(0));
                }
                return ok("删除成功", null);
            }
        }
        if (empty(c.get("contactName")) || empty(c.get("contractPhone")) || toInt(c.get("memberCount"), 0) <= 0) {
            return fail("内容不能为空");
        }
        card.put("contactName", text(c.get("contactName")));
        card.put("contractPhone", text(c.get("contractPhone")));
        card.put("memberCount", toInt(c.get("memberCount"), 1));
        if (!b.list("contacts").contains(card)) {
            card.put("isDefault", false);
            b.list("contacts").add(card);
        }
        if ("true".equals(c.get("isDefault")) || contactsOf(user).size() == 1) {
            makeDefault(user, card);
        }
        return ok("设置成功", contactView(card));
    }

    // ---------------------------------------------------------------- orders

    /** Time moves orders on: unpaid ones past the pay window are cancelled, paid bookings that have ended are finished. */
    private void tick() {
        for (JSONObject order : all("orders")) {
            int status = order.getIntValue("orderStatus");
            if ((status == UNPAID || status == PAYING) && now() - order.getLongValue("createTime") > PAY_WINDOW) {
                cancel(order);
            } else if (status == PAID && order.getIntValue("orderType") == ROOM_ORDER && order.getLongValue("endTime") < now()) {
                setStatus(order, FINISHED);
            }
        }
    }

    private static void setStatus(JSONObject order, int status) {
        order.put("orderStatus", status);
        order.put("updateTime", now());
    }

    /** Gives back the card times a booking took. */
    private void giveBackCard(JSONObject order) {
        if (order.getIntValue("orderType") == ROOM_ORDER && order.getIntValue("timesCard") > 0) {
            JSONObject card = b.find("cards", "id", order.get("cardId"));
            if (card != null) {
                card.put("cardTimes", card.getIntValue("cardTimes") + order.getIntValue("timesCard"));
                cardCost(card, order, order.getIntValue("timesCard"));
            }
        }
    }

    private void cancel(JSONObject order) {
        setStatus(order, CANCELLED);
        giveBackCard(order);
    }

    private JSONObject ownOrder(JSONObject user, String orderId) {
        JSONObject order = b.find("orders", "id", orderId);
        return order == null || order.getIntValue("bookPerson") != id(user) ? null : order;
    }

    private interface OrderCall {
        JSONObject handle(Backend.Call c, JSONObject user, JSONObject order);
    }

    /** An order call on the caller's own order: needs a login, brings the orders' states up to date first. */
    private JSONObject withOrder(Backend.Call c, String orderId, OrderCall call) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        tick();
        JSONObject order = ownOrder(user, orderId);
        return order == null ? fail("订单不存在") : call.handle(c, user, order);
    }

    private JSONObject orderView(JSONObject order) {
        JSONObject o = (JSONObject) order.clone();
        o.put("isEvaluated", order.getBooleanValue("isEvaluated"));
        o.put("deleted", false);
        return o;
    }

    /** The user's orders, filtered by orderStatus/statusList, orderType/typeList and isEvaluated. */
    private JSONObject orderList(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        tick();
        Set<String> statuses = split(c.get("statusList"));
        statuses.addAll(split(c.get("orderStatus")));
        Set<String> types = split(c.get("typeList"));
        types.addAll(split(c.get("orderType")));
        List<JSONObject> orders = new ArrayList<JSONObject>();
        for (JSONObject order : all("orders")) {
            if (order.getIntValue("bookPerson") != id(user)) {
                continue;
            }
            if (!statuses.isEmpty() && !statuses.contains(order.getString("orderStatus"))) {
                continue;
            }
            if (!types.isEmpty() && !types.contains(order.getString("orderType"))) {
                continue;
            }
            if (!empty(c.get("isEvaluated")) && order.getBooleanValue("isEvaluated") != "true".equals(c.get("isEvaluated"))) {
                continue;
            }
            orders.add(order);
        }
        String orderBy = text(c.get("orderByStr"));
        final boolean soonest = "current".equals(orderBy);
        final boolean byStart = orderBy.contains("start_time");
        Collections.sort(orders, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                if (soonest) {
                    return Long.compare(x.getLongValue("startTime"), y.getLongValue("startTime"));
                }
                String key = byStart ? "startTime" : "createTime";
                return Long.compare(y.getLongValue(key), x.getLongValue(key));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject order : orders) {
            out.add(orderView(order));
        }
        // the "v1/..." callers page with the count of all matching orders
        JSONObject answer = ok(Backend.page(out, c, 10));
        answer.put("total", out.size());
        return answer;
    }

    private JSONObject orderDetail(Backend.Call c, JSONObject user, JSONObject order) {
        return ok(orderView(order));
    }

    private JSONObject newOrder(JSONObject user, JSONObject room, int type) {
        JSONObject order = new JSONObject();
        int oid = b.nextId("orders");
        order.put("id", oid);
        order.put("orderNO", orderNumber(type == ROOM_ORDER ? "R" : "C", oid));
        order.put("orderType", type);
        order.put("bookPerson", id(user));
        order.put("roomId", id(room));
        order.put("roomName", room.getString("roomName"));
        order.put("roomAddress", room.getString("province") + room.getString("city") + room.getString("area") + room.getString("address"));
        order.put("roomRule", room.getString("rule"));
        order.put("merchantId", room.getIntValue("merchantId"));
        order.put("merchantPhone", room.getString("merchantPhone"));
        order.put("orderStatus", UNPAID);
        order.put("payMode", "");
        order.put("pingPpId", "");
        order.put("createTime", now());
        order.put("updateTime", now());
        order.put("payTime", 0);
        order.put("refundTime", 0);
        order.put("refundReason", "");
        order.put("isEvaluated", false);
        order.put("serviceCount", 0);
        order.put("lastServiceTime", 0);
        order.put("timesDOList", new JSONArray());
        return order;
    }

    /**
     * Books room times: priced from the room's hourly prices (each slot is one hour), the first
     * `timesCard` slots paid with the user's times card of the room, the rest to pay.
     */
    private JSONObject createRoomOrder(Backend.Call c) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        tick();
        JSONObject room = room(c.get("roomId"));
        if (room == null) {
            return fail("排练室不存在");
        }
        JSONArray times = c.body.getJSONArray("timesDOList");
        if (times == null && c.get("timesDOList") != null) {
            times = JSON.parseArray(c.get("timesDOList"));
        }
        if (times == null || times.isEmpty()) {
            return fail("请选择预约时间");
        }
        List<long[]> spans = new ArrayList<long[]>();
        for (JSONObject t : objects(times)) {
            long start = parseTime(t.getString("startTime"));
            long end = parseTime(t.getString("endTime"));
            if (start < 0 || end <= start) {
                return fail("预约时间有误");
            }
            spans.add(new long[]{start, end});
        }
        Collections.sort(spans, new Comparator<long[]>() {
            @Override
            public int compare(long[] x, long[] y) {
                return Long.compare(x[0], y[0]);
            }
        });
        long day = dayStart(spans.get(0)[0]);
        if (isRest(room, day)) {
            return fail("排练室当天休息");
        }
        List<Integer> prices = new ArrayList<Integer>();
        JSONArray stored = new JSONArray();
        for (int i = 0; i < spans.size(); i++) {
            long[] s = spans.get(i);
            int from = (int) ((s[0] - day) / 60000L);
            int to = (int) ((s[1] - day) / 60000L);
            if (i > 0 && s[0] < spans.get(i - 1)[1]) {
                return fail("预约时间有重叠");
            }
            if (!free(room, day, from, to)) {
                return fail(clock(from) + "-" + clock(to) + "已被预订或不可预约");
            }
            prices.add(spanPrice(room, from, to));
            JSONObject t = new JSONObject();
            t.put("startTime", s[0]);
            t.put("endTime", s[1]);
            stored.add(t);
        }
        int cardUse = toInt(c.get("timesCard"), 0);
        if (cardUse < 0 || cardUse > spans.size()) {
            return fail("次卡使用次数有误");
        }
        JSONObject card = card(id(user), id(room));
        if (cardUse > 0 && (card == null || card.getIntValue("cardTimes") < cardUse)) {
            return fail("次卡剩余次数不足");
        }
        int total = 0;
        int covered = 0;
        for (int i = 0; i < prices.size(); i++) {
            total += prices.get(i);
            if (i < cardUse) {
                covered += prices.get(i);
            }
        }
        String contactName = text(c.get("contactName"));
        String contactPhone = text(c.get("contractPhone"));
        int memberCount = toInt(c.get("memberCount"), 0);
        if (empty(contactName) || empty(contactPhone)) {
            List<JSONObject> contacts = contactsOf(user);
            if (contacts.isEmpty()) {
                return fail("请选择联系卡");
            }
            contactName = contacts.get(0).getString("contactName");
            contactPhone = contacts.get(0).getString("contractPhone");
            memberCount = contacts.get(0).getIntValue("memberCount");
        }
        JSONObject order = newOrder(user, room, ROOM_ORDER);
        order.put("bookDate", day);
        order.put("weekDay", weekDay(day));
        order.put("timesDOList", stored);
        order.put("startTime", spans.get(0)[0]);
        order.put("endTime", spans.get(spans.size() - 1)[1]);
        order.put("totalAmount", total);
        order.put("amount", total - covered);
        order.put("timesCard", cardUse);
        order.put("contactName", contactName);
        order.put("contractPhone", contactPhone);
        order.put("memberCount", memberCount);
        b.list("orders").add(order);
        if (cardUse > 0) {
            order.put("cardId", id(card));
            card.put("cardTimes", card.getIntValue("cardTimes") - cardUse);
            cardCost(card, order, -cardUse);
        }
        return ok(String.valueOf(id(order)), orderView(order));
    }

    /** Orders a times card of the offer priceId. */
    private JSONObject createCardOrder(Backend.Call c, String priceId) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject price = b.find("cardPrices", "id", priceId);
        JSONObject room = price == null ? null : room(price.get("roomId"));
        if (room == null) {
            return fail("次卡不存在");
        }
        JSONObject order = newOrder(user, room, CARD_ORDER);
        order.put("cardPriceId", id(price));
        order.put("timesCard", price.getIntValue("times"));
        order.put("amount", price.getIntValue("price"));
        order.put("totalAmount", price.getIntValue("price"));
        order.put("bookDate", dayStart(now()));
        order.put("startTime", now());
        order.put("endTime", now());
        b.list("orders").add(order);
        return ok(String.valueOf(id(order)), orderView(order));
    }

    /** Marks an order paid: bookings wait for their time (200), times cards are credited at once (300). */
    private void markPaid(JSONObject order) {
        order.put("payTime", now());
        if (order.getIntValue("orderType") == CARD_ORDER) {
            JSONObject card = card(order.getIntValue("bookPerson"), order.getIntValue("roomId"));
            if (card == null) {
                card = new JSONObject();
                card.put("id", b.nextId("cards"));
                card.put("userId", order.getIntValue("bookPerson"));
                card.put("roomId", order.getIntValue("roomId"));
                card.put("cardTimes", 0);
                card.put("totalTimes", 0);
                b.list("cards").add(card);
            }
            card.put("cardTimes", card.getIntValue("cardTimes") + order.getIntValue("timesCard"));
            card.put("totalTimes", card.getIntValue("totalTimes") + order.getIntValue("timesCard"));
            card.put("price", order.getIntValue("amount"));
            order.put("cardId", id(card));
            cardCost(card, order, order.getIntValue("timesCard"));
            setStatus(order, FINISHED);
        } else {
            setStatus(order, PAID);
        }
    }

    /** "app/v1/order/pay/{channel}/{orderId}": a charge for what is left to pay; nothing left pays the order at once. */
    private JSONObject pay(Backend.Call c) {
        String[] parts = c.path.substring("app/v1/order/pay/".length()).split("/");
        if (parts.length < 2) {
            return fail("参数错误");
        }
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        tick();
        JSONObject order = ownOrder(user, parts[1]);
        if (order == null) {
            return fail("订单不存在");
        }
        int status = order.getIntValue("orderStatus");
        if (status == CANCELLED) {
            return fail("订单已取消");
        }
        if (status != UNPAID && status != PAYING) {
            return fail("订单已支付");
        }
        String channel = parts[0];
        if (order.getIntValue("amount") == 0) {
            order.put("payMode", "次卡");
            markPaid(order);
            return ok(order.getString("orderNO"), null);
        }
        if (!"wx".equals(channel) && !"alipay".equals(channel)) {
            return fail("请选择支付方式");
        }
        JSONObject charge = charge(order.getString("orderNO"), order.getIntValue("amount"), channel, order.getString("roomName"));
        order.put("pingPpId", charge.getString("id"));
        order.put("payMode", "wx".equals(channel) ? "微信" : "支付宝");
        setStatus(order, PAYING);
        JSONArray data = new JSONArray();
        data.add(charge);
        return ok(order.getString("orderNO"), data);
    }

    /** The app tells the order is paid (after the payment came back "success"). */
    private JSONObject paid(Backend.Call c, String orderId) {
        JSONObject user = me(c);
        if (user == null) {
            return Backend.needLogin();
        }
        JSONObject order = ownOrder(user, orderId);
        if (order == null) {
            return fail("订单不存在");
        }
        int status = order.getIntValue("orderStatus");
        if (status == PAYING && !empty(order.getString("pingPpId"))) {
            markPaid(order);
            return ok(order.getString("orderNO"), orderView(order));
        }
        if (status >= PAID && order.getLongValue("payTime") > 0) {
            return ok(order.getString("orderNO"), orderView(order));
        }
        return fail(status == CANCELLED ? "订单已取消" : "订单未支付");
    }

    /** Cancels an unpaid order ("beforePay" DELETE and "v1/order/cancel"). */
    private JSONObject cancelOrder(Backend.Call c, JSONObject user, JSONObject order) {
        int status = order.getIntValue("orderStatus");
        if (status == CANCELLED) {
            return ok("订单已取消", orderView(order));
        }
        if (status != UNPAID && status != PAYING) {
            return fail("订单已支付，请申请退款");
        }
        cancel(order);
        return ok("订单已取消", orderView(order));
    }

    /**
     * A refund: a booking up to 12 hours before its start, a times card while its times are
     * unused. What was paid in card times goes back at once; an order with no money to return is
     * refunded at once, otherwise it waits as refunding (201).
     */
    private JSONObject applyRefund(Backend.Call c, JSONObject user, JSONObject order) {
        int status = order.getIntValue("orderStatus");
        if (order.getIntValue("orderType") == CARD_ORDER) {
            JSONObject card = b.find("cards", "id", order.get("cardId"));
            if (status != FINISHED || card == null || card.getIntValue("cardTimes") < order.getIntValue("timesCard")) {
                return fail("次卡已使用，不能退款");
            }
            card.put("cardTimes", card.getIntValue("cardTimes") - order.getIntValue("timesCard"));
            card.put("totalTimes", card.getIntValue("totalTimes") - order.getIntValue("timesCard"));
            cardCost(card, order, -order.getIntValue("timesCard"));
        } else {
            if (status != PAID) {
                return fail("该订单不能退款");
            }
            if (order.getLongValue("startTime") - now() < 12 * HOUR) {
                return fail("商家设定排练开始前12小时不能退款");
            }
            giveBackCard(order);
        }
        order.put("refundTime", now());
        order.put("refundReason", text(c.get("reason")));
        setStatus(order, order.getIntValue("amount") == 0 ? REFUNDED : REFUNDING);
        return ok("退款申请已提交", orderView(order));
    }

    /**
     * An after-sale request: after a failed refund (202 -> 203), for a booking too close to its
     * start to refund (200 -> 203), or for a finished order (300 -> 301); at most 3 per order.
     */
    private JSONObject applyService(Backend.Call c, JSONObject user, JSONObject order) {
        if (order.getIntValue("serviceCount") >= 3) {
            return fail("售后申请次数已超过三次");
        }
        int status = order.getIntValue("orderStatus");
        int next;
        if (status == REFUND_FAILED || status == PAID) {
            next = SERVICE_UNPAID;
        } else if (status == FINISHED || status == SERVICE_REFUSED) {
            next = SERVICE;
        } else {
            return fail("该订单不能申请售后");
        }
        order.put("serviceCount", order.getIntValue("serviceCount") + 1);
        order.put("lastServiceTime", now());
        order.put("refundReason", text(c.get("reason")));
        setStatus(order, next);
        return ok("售后申请已提交", orderView(order));
    }

    /** The user's evaluation of a finished booking; the room's score counts it. */
    private JSONObject addEvaluation(Backend.Call c, JSONObject user, JSONObject order) {
        if (order.getIntValue("orderType") != ROOM_ORDER || order.getIntValue("orderStatus") < FINISHED) {
            return fail("订单完成后才能评价");
        }
        if (order.getBooleanValue("isEvaluated")) {
            return fail("该订单已评价");
        }
        int score = toInt(c.get("score"), 0);
        if (score < 1 || score > 5) {
            return fail("请选择评分");
        }
        JSONObject e = new JSONObject();
        e.put("id", b.nextId("evaluations"));
        e.put("orderId", id(order));
        e.put("roomId", order.getIntValue("roomId"));
        e.put("userId", id(user));
        e.put("username", user.getString("nickName"));
        e.put("score", score);
        e.put("content", text(c.get("content")));
        e.put("createTime", now());
        b.list("evaluations").add(e);
        JSONObject evaluation = new JSONObject();
        evaluation.put("id", id(e));
        evaluation.put("score", score);
        evaluation.put("content", e.getString("content"));
        order.put("isEvaluated", true);
        order.put("evaluationDO", evaluation);
        order.put("updateTime", now());
        return ok("评价成功", evaluation);
    }

    /** A room's evaluations (objectId = room id), newest first. */
    private JSONObject evaluationList(Backend.Call c) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject e : all("evaluations")) {
            if (empty(c.get("objectId")) || e.getIntValue("roomId") == toInt(c.get("objectId"), -1)) {
                list.add(e);
            }
        }
        sortBy(list, "createTime", true);
        JSONArray out = new JSONArray();
        for (JSONObject e : list) {
            JSONObject o = new JSONObject();
            o.put("username", e.getString("username"));
            o.put("content", e.getString("content"));
            o.put("createTime", e.getLongValue("createTime"));
            o.put("score", e.getIntValue("score"));
            out.add(o);
        }
        return ok(Backend.page(out, c, 10));
    }

    /** The stored version with the highest versionCode. */
    private JSONObject latestVersion(Backend.Call c) {
        JSONObject latest = null;
        for (JSONObject v : all("appVersions")) {
            if (latest == null || v.getIntValue("versionCode") > latest.getIntValue("versionCode")) {
                latest = v;
            }
        }
        return latest == null ? fail("暂无版本信息") : ok((JSONObject) latest.clone());
    }
}
