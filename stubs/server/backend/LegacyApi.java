/*
 * Stand-in for the app's backend server ("*.do" calls), which can't be had: splash ads, counts,
 * comments and replies, likes and follows, shares (dynamics), reminds, private letters, accounts
 * and sms codes, musician pages (members, links, dates, backgrounds, styles), nearby users,
 * activities, searches, play history, feedback and uploads, all worked out from Backend.data.
 * Answers use the code/msg/data envelope ("000000" ok, "999999" failure or "undone", other codes
 * where the callers read them); user text travels hex-encoded where the callers decode it.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LegacyApi extends Api {

    /** An sms code is good this long. */
    static final long SMS_WINDOW = 10 * 60 * 1000L;
    static final long DAY = 24 * 60 * 60 * 1000L;
    /** smsCodes[].purpose of the codes these calls issue. */
    static final String SMS_PURPOSE = "legacy";

    // like types (iosUser_doMusicerLike "page", indexAction_doAllNum "superType")
    static final int SONG = 0, MUSICIAN = 1, ALBUM = 2, USER = 7, ACTIVITY = 8, SHARE = 10, SUBJECT = 11;
    // comment types (comment.comType)
    static final int C_BOARD = 3, C_SONG = 4, C_ALBUM = 5, C_ACTIVITY = 6, C_SHARE = 7, C_SUBJECT = 12;
    // remind kinds (MessageRemind.type)
    static final int R_FOLLOW = 0, R_LIKE_SHARE = 1, R_LIKE_COMMENT = 2, R_COMMENT_SHARE = 4, R_REPLY = 5, R_LIKE_SUBJECT = 6;
    /** Shares per feed page. */
    static final int FEED_PAGE = 10;

    private LegacyApi(Backend b) {
        super(b);
    }

    static void register(Backend b) {
        new LegacyApi(b).routes();
    }

    private void routes() {
        // splash, notices, counts
        b.route("adminAction_getAllAdvise.do", this::advises);
        b.route("adminAction_getNoticeNum.do", this::noticeNum);
        b.route("indexAction_doAllNum.do", this::allNum);
        b.route("indexAction_doAddShareNum.do", this::addShareNum);
        b.route("enlistAction_getRemindNum.do", this::remindNum);
        // reminds and replies
        b.route("enlistAction_getPersonRemind.do", c -> personReminds(c, false));
        b.route("enlistAction_getPersonReplay.do", c -> personReminds(c, true));
        b.route("enlistAction_getMusicerReplay.do", this::musicianReplies);
        b.route("enlistAction_doPersonRemind.do", this::readRemind);
        b.route("enlistAction_doPersonRepaly.do", this::readReply);
        // comments
        b.route("activeAction_getShowComment.do", this::showComments);
        b.route("activeAction_doIosInsertComment.do", c -> insertComment(c, false));
        b.route("activeAction_doIosInsertCommentReplay.do", c -> insertComment(c, true));
        b.route("activeAction_doDelComment.do", this::deleteComment);
        b.route("activeAction_doIosNumComment.do", this::agreeComment);
        // activities
        b.route("activeAction_getActivity3.do", this::activities);
        b.route("activeAction_getActivityAll.do", c -> activityPage(c, "all"));
        b.route("activeAction_getActivityHot.do", c -> activityPage(c, "hot"));
        b.route("activeAction_getActivityNow.do", c -> activityPage(c, "now"));
        b.route("activeAction_getMusicerActivity.do", this::musicianActivities);
        b.route("iosUser_getActivityById.do", this::activityById);
        // likes and follows
        b.route("iosUser_doMusicerLike.do", this::toggleLike);
        b.route("iosUser_getMusicerByLoverFlag.do", this::likeState);
        b.route("iosUser_doMusicerLikeDatas.do", this::followMany);
        b.route("iosNew_getMyLoves.do", this::myLoves);
        b.route("iosNew_getOtherLikes.do", this::otherLikes);
        b.route("musicerAction_getLikeByFen.do", this::fans);
        b.route("musicerAction_getLikeByType.do", this::followed);
        b.route("musicerAction_doEditList.do", this::editRemark);
        b.route("musicerAction_getMusicersByUserId.do", this::similarMusicians);
        b.route("findAction_getLoveSMuiscer.do", this::unfollowedMusicians);
        b.route("shareAction_getMusicerLikes.do", this::followedMusicians);
        // shares
        b.route("shareAction_doInsertShare.do", this::insertShare);
        b.route("shareAction_doInsertShareIos.do", this::insertShare);
        b.route("shareAction_doDelShare.do", this::deleteShare);
        b.route("shareAction_getMusicerShareIosNew.do", c -> feed(c, "follow"));
        b.route("shareAction_getForwardUserShareIos.do", c -> feed(c, "all"));
        b.route("shareAction_getUserShareIosM.do", c -> feed(c, "user"));
        b.route("shareAction_getUserShareIosMusicer.do", c -> feed(c, "musician"));
        b.route("shareAction_getUserShareIosMusicerNew.do", c -> feed(c, "musician"));
        // private letters
        b.route("letterAction_getLetters.do", this::letters);
        b.route("letterAction_getLetterDetail.do", this::letterDetail);
        b.route("letterAction_doSendLetter.do", this::sendLetter);
        // accounts
        b.route("loginAction_checkUsername.do", this::checkUsername);
        b.route("loginAction_registerMsg.do", c -> sendSms(c.get("userName"), "0"));
        b.route("loginAction_registerMsgPhone.do", c -> sendSms(c.get("myPhoneYtuw"), c.get("msgTypeJalsarex")));
        b.route("loginAction_loginByCheckPhone.do", this::loginByCode);
        b.route("loginAction_registerChekPhone.do", this::checkBoundPhone);
        b.route("loginAction_doUpdatePw.do", this::resetPassword);
        b.route("loginAction_doUpdatePwIos.do", this::changePassword);
        b.route("loginAction_changePhoneFlag.do", this::changePhoneFlag);
        b.route("loginAction_getConInfo.do", this::contactFriends);
        b.route("iosUser_login.do", this::login);
        b.route("iosUser_register.do", this::register);
        b.route("iosUser_loginOther.do", this::loginOther);
        b.route("iosUser_registerThree.do", this::registerThree);
        b.route("iosUser_registerThreeAge.do", this::bindNewPhone);
        b.route("iosUser_getMusicerInfo2.do", this::userInfo);
        // musicians, songs, albums, subjects, rooms
        b.route("iosUser_getMusicerInfo.do", this::musicianInfo);
        b.route("iosUser_getMusicById2.do", this::musicById);
        b.route("iosUser_getMusicerAllAbl.do", this::musicianAlbums);
        b.route("iosUser_getMusicerBaseAblMuisc.do", this::albumSongs);
        b.route("iosUser_searchMusicByUserId.do", this::musicianSongs);
        b.route("iosUser_doMusicConut.do", this::countPlay);
        b.route("musicAction_getHistoryIos.do", this::history);
        b.route("webUser_getMusicerIosPage.do", this::musicianPage);
        b.route("webUser_getManHotIosWeek.do", c -> hotMusicians(c, 7));
        b.route("webUser_getManHotIosMonth.do", c -> hotMusicians(c, 30));
        b.route("subjectAction_getMusicSub.do", this::musicianSubjects);
        b.route("roomAction_getRoomIosDatas.do", this::rooms);
        b.route("roomAction_getRoomWeb.do", this::roomPage);
        // musician admin
        b.route("indexAction_doEditeMenbersIos.do", this::editMembers);
        b.route("indexAction_doDeleteRelatin.do", this::unlinkMember);
        b.route("indexAction_submitMusicerIos.do", this::submitMusician);
        b.route("newMusicerAction_getBacks.do", this::backs);
        b.route("newMusicerAction_doDeleteBack.do", this::deleteBack);
        b.route("newMusicerAction_doUpdateMainBack.do", this::mainBack);
        b.route("newMusicerAction_getPinTais.do", this::links);
        b.route("newMusicerAction_doIndsertPinTai.do", this::insertLink);
        b.route("newMusicerAction_doDeletePinTai.do", this::deleteLink);
        b.route("newMusicerAction_getDates.do", this::dates);
        b.route("newMusicerAction_doIndsertDate.do", this::insertDate);
        b.route("newMusicerAction_doDeleteDate.do", this::deleteDate);
        // styles
        b.route("iosUser_getOneClass2.do", c -> ok("查询成功", classifyViews(childClassifies(0))));
        b.route("iosUser_getTwoClass2.do", c -> ok("查询成功", classifyViews(childClassifies(toInt(c.get("superId"), -1)))));
        b.route("iosUser_getClassSearch.do", this::classSearch);
        b.route("iosUser_getMusicerByClassify2.do", this::musiciansByClassify);
        b.route("findAction_getStyles.do", this::findStyles);
        // nearby
        b.route("findAction_doEditeAdd.do", this::saveLocation);
        b.route("findAction_getEditeAddInfo.do", this::locationName);
        b.route("findAction_getAddDistances.do", c -> nearby(c, null));
        b.route("findAction_getAddDistancesSerche.do", c -> nearby(c, c.get("keyWord")));
        // searches
        b.route("iosNew_getSearchHot.do", this::hotSearches);
        b.route("iosNew_getSearchs.do", this::search);
        b.route("iosNew_getSearchs222.do", c -> searchUsers(c, false));
        b.route("iosNew_getSearchs333.do", c -> searchUsers(c, true));
        b.route("iosNew_getSearchs444.do", this::singers);
        // feedback and uploads
        b.route("webUser_doQuestionIos.do", this::feedback);
        b.route("uploadAction_iosUpImg.do", c -> upload(c, "img"));
        b.route("uploadAction_webMusicBgIos.do", c -> upload(c, "webbg"));
        b.route("uploadAction_iosMusicerImg.do", c -> upload(c, "musician"));
        b.route("uploadAction_iosUpImgBgs.do", c -> upload(c, "bg"));
        b.route("uploadAction_iosUpSubject.do", c -> upload(c, "subject"));
    }

    // ---------------------------------------------------------------- envelopes and helpers

    private static JSONObject ok(String msg, Object data) {
        return Backend.doAnswer(true, msg, data == null ? new JSONArray() : data);
    }

    /** A failure; data is still there, since most callers look at the code only when it is. */
    private static JSONObject fail(String msg) {
        return Backend.doAnswer(false, msg, new JSONArray());
    }

    private static JSONObject coded(String code, String msg, Object data) {
        JSONObject answer = Backend.doAnswer(true, msg, data == null ? new JSONArray() : data);
        answer.put("code", code);
        return answer;
    }

    private static JSONObject withUrl(JSONObject answer, Object url) {
        answer.put("url", String.valueOf(url));
        return answer;
    }

    private static JSONObject notLoggedIn() {
        return coded("111111", "请先登录", new JSONArray());
    }

    private static String str(JSONObject o, String key) {
        String value = o == null ? null : o.getString(key);
        return value == null ? "" : value;
    }

    private static double toDouble(String s) {
        try {
            return empty(s) ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String format(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** One page: pageNo from 1; a size of 0 or less means everything. */
    private static <T> List<T> page(List<T> all, int pageNo, int size) {
        if (size <= 0) {
            return all;
        }
        int from = (Math.max(1, pageNo) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** Newest first by a long field, ties by id. */
    private static void newestFirst(List<JSONObject> list, final String timeKey) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int c = Long.compare(y.getLongValue(timeKey), x.getLongValue(timeKey));
                return c != 0 ? c : id(y) - id(x);
            }
        });
    }

    private static boolean contains(String value, String key) {
        return value != null && value.toLowerCase().contains(key.toLowerCase());
    }

    // ---------------------------------------------------------------- stored records

    private JSONObject user(Object id) {
        return id == null || empty(String.valueOf(id)) ? null : b.find("users", "id", String.valueOf(id).trim());
    }

    private JSONObject musician(Object id) {
        return id == null || empty(String.valueOf(id)) ? null : b.find("musicians", "id", String.valueOf(id).trim());
    }

    /** The musician page a user looks after (musicians[].userId), or null. */
    private JSONObject ownedMusician(int userId) {
        if (userId <= 0) {
            return null;
        }
        for (JSONObject m : all("musicians")) {
            if (m.getIntValue("userId") == userId) {
                return m;
            }
        }
        return null;
    }

    /**
     * The musician page a page-keyed call means: the musician pages' calls name it by the id of
     * the user who looks after it, the musician lists by the musician's own id.
     */
    private JSONObject pageMusician(String superId) {
        JSONObject owned = ownedMusician(toInt(superId, -1));
        return owned != null ? owned : musician(superId);
    }

    private JSONObject song(Object id) {
        return b.find("songs", "id", id);
    }

    private JSONObject album(Object id) {
        return b.find("albums", "id", id);
    }

    private JSONObject activity(Object id) {
        return id == null ? null : b.find("activities", "ativeId", String.valueOf(id).trim());
    }

    private JSONObject subject(Object id) {
        return b.find("subjects", "id", id);
    }

    private JSONObject share(Object id) {
        return b.find("shares", "id", id);
    }

    private JSONObject comment(Object id) {
        return b.find("comments", "id", id);
    }

    private static String nick(JSONObject user) {
        return str(user, "nickName");
    }

    private JSONObject add(String collection, JSONObject record) {
        record.put("id", b.nextId(collection));
        b.list(collection).add(record);
        return record;
    }

    /** The object a like type names, or null. */
    private JSONObject likeTarget(int type, String objectId) {
        switch (type) {
            case SONG:
                return song(objectId);
            case MUSICIAN:
                return musician(objectId);
            case ALBUM:
                return album(objectId);
            case USER:
                return user(objectId);
            case ACTIVITY:
                return activity(objectId);
            case SHARE:
                return share(objectId);
            case SUBJECT:
                return subject(objectId);
            default:
                return null;
        }
    }

    private static int targetId(int type, JSONObject target) {
        return type == ACTIVITY ? target.getIntValue("ativeId") : id(target);
    }

    // ---------------------------------------------------------------- likes ("likes", shared with app/v1)

    private boolean likes(int userId, int type, int objectId) {
        return userId > 0 && like(userId, type, objectId) != null;
    }

    /** What a user likes of a type, newest first. */
    private List<Integer> likedIds(int userId, int type) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject l : all("likes")) {
            if (l.getIntValue("userId") == userId && l.getIntValue("objectType") == type) {
                mine.add(l);
            }
        }
        newestFirst(mine, "createTime");
        List<Integer> out = new ArrayList<Integer>();
        for (JSONObject l : mine) {
            out.add(l.getIntValue("objectId"));
        }
        return out;
    }

    /** Who likes an object, newest first. */
    private List<Integer> likerIds(int type, int objectId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject l : all("likes")) {
            if (l.getIntValue("objectType") == type && l.getIntValue("objectId") == objectId) {
                found.add(l);
            }
        }
        newestFirst(found, "createTime");
        List<Integer> out = new ArrayList<Integer>();
        for (JSONObject l : found) {
            out.add(l.getIntValue("userId"));
        }
        return out;
    }

    private void addLike(int userId, int type, int objectId) {
        JSONObject l = new JSONObject();
        l.put("userId", userId);
        l.put("objectType", type);
        l.put("objectId", objectId);
        l.put("createTime", now());
        b.list("likes").add(l);
        afterLike(userId, type, objectId);
    }

    /** The reminds a new like brings its object's owner. */
    private void afterLike(int userId, int type, int objectId) {
        if (type == USER) {
            addRemind(objectId, userId, R_FOLLOW, USER, USER, "", objectId, 0, 0, 0);
        } else if (type == MUSICIAN) {
            JSONObject m = musician(objectId);
            addRemind(m.getIntValue("userId"), userId, R_FOLLOW, MUSICIAN, MUSICIAN, str(m, "musicianName"), objectId, 0, 0, 0);
        } else if (type == SHARE) {
            JSONObject s = share(objectId);
            addRemind(s.getIntValue("userId"), userId, R_LIKE_SHARE, USER, USER, str(s, "content"), objectId, 0, 0, objectId);
        } else if (type == SUBJECT) {
            JSONObject s = subject(objectId);
            for (int musicianId : ints(s.getJSONArray("musicianIds"))) {
                JSONObject m = musician(musicianId);
                if (m != null) {
                    addRemind(m.getIntValue("userId"), userId, R_LIKE_SUBJECT, MUSICIAN, SUBJECT, str(s, "title"), objectId, 0, 0, 0);
                }
            }
        }
    }

    // ---------------------------------------------------------------- views

    /** The bands a user is a member of, as UserTitle reads them. */
    private JSONArray titles(int userId) {
        JSONArray out = new JSONArray();
        if (userId <= 0) {
            return out;
        }
        for (JSONObject m : all("musicians")) {
            for (JSONObject member : objects(m.getJSONArray("members"))) {
                if (member.getIntValue("menberId") == userId) {
                    JSONObject o = new JSONObject();
                    o.put("name", m.getString("musicianName"));
                    o.put("menberName", member.getString("menberName"));
                    o.put("menberType", member.getIntValue("menberType"));
                    o.put("userRemark", str(member, "post"));
                    o.put("backImg", str(m, "image"));
                    o.put("mainPageId", id(m));
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** The remark a user gave another, or "". */
    private String remark(int userId, int targetId) {
        for (JSONObject r : all("remarks")) {
            if (r.getIntValue("userId") == userId && r.getIntValue("targetId") == targetId) {
                return str(r, "remark");
            }
        }
        return "";
    }

    private JSONArray userStyles(JSONObject user) {
        JSONArray out = new JSONArray();
        List<Integer> styleIds = ints(user.getJSONArray("styleIds"));
        for (int i = 0; i < styleIds.size(); i++) {
            JSONObject c = classify(styleIds.get(i));
            if (c != null) {
                JSONObject o = new JSONObject();
                o.put("usId", styleIds.get(i));
                o.put("usName", c.getString("classifyName"));
                o.put("usChinese", 1);
                o.put("usMark", i == 0 ? "one" : "two");
                out.add(o);
            }
        }
        return out;
    }

    /** A user as MUSUser reads it. */
    private JSONObject musUser(JSONObject user) {
        JSONObject o = new JSONObject();
        o.put("userId", id(user));
        o.put("userNum", id(user));
        o.put("userName", str(user, "phone"));
        o.put("userUser", "");
        o.put("userRemark", "");
        o.put("userType", user.getIntValue("userType"));
        o.put("userCreateTime", format(user.getLongValue("createTime")));
        o.put("userLastTime", format(user.getLongValue("createTime")));
        o.put("musUserDetails", new JSONArray());
        o.put("musLists", new JSONArray());
        o.put("musUserLables", new JSONArray());
        o.put("musUserStyles", userStyles(user));
        return o;
    }

    private int bound(JSONObject user, String appType) {
        for (JSONObject bind : all("bindings")) {
            if (bind.getIntValue("userId") == id(user) && appType.equals(bind.getString("appType"))) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * A user as the legacy rows read it (User, RmdSingerList, NearbyUser, NewUser and MUSUser
     * fields together). Profile screens read the nick name and introduction hex-encoded, lists
     * plain.
     */
    private JSONObject userView(JSONObject user, int viewerId, boolean hexed) {
        int userId = id(user);
        String name = hexed ? hex(nick(user)) : nick(user);
        String intro = hexed ? hex(str(user, "introduce")) : str(user, "introduce");
        JSONObject owned = ownedMusician(userId);
        JSONObject o = new JSONObject();
        // NewUser
        o.put("id", userId);
        o.put("nickName", name);
        o.put("headImg", str(user, "headImg"));
        o.put("userType", user.getIntValue("userType"));
        o.put("sex", user.getIntValue("sex"));
        o.put("introduce", intro);
        o.put("province", str(user, "province"));
        o.put("city", str(user, "city"));
        o.put("bindWXId", bound(user, "1"));
        o.put("bindQQId", bound(user, "2"));
        o.put("bindWBId", bound(user, "3"));
        // MUSUser and User
        o.put("userId", userId);
        o.put("musUser", musUser(user));
        o.put("userName", str(user, "phone"));
        o.put("userNum", userId);
        o.put("udId", userId);
        o.put("udUserId", userId);
        o.put("udNickname", name);
        o.put("udRealname", nick(user));
        o.put("udImgurl", str(user, "headImg"));
        o.put("udSex", user.getIntValue("sex"));
        o.put("udMark", intro);
        o.put("udInfo", intro);
        o.put("udAddressP", str(user, "province"));
        o.put("udAddressC", str(user, "city"));
        o.put("udAddressN", "");
        o.put("udAddress", str(user, "address"));
        o.put("udPhone", user.getIntValue("phoneFlag") == 1 ? "" : str(user, "phone"));
        o.put("udPersonType", titles(userId).isEmpty() ? 0 : 1);
        o.put("udRemark", viewerId > 0 ? remark(viewerId, userId) : "");
        o.put("udCompany", "");
        o.put("udCode1", "");
        o.put("udYyimg", "");
        o.put("title", titles(userId));
        o.put("adminFlag", owned == null ? 0 : 1);
        o.put("musicerName", owned == null ? "" : owned.getString("musicianName"));
        o.put("phoneFlag", user.getIntValue("phoneFlag"));
        o.put("weixinFlag", bound(user, "1"));
        o.put("qqFlag", bound(user, "2"));
        o.put("weiboFlag", bound(user, "3"));
        // RmdSingerList counts
        o.put("flag", likes(viewerId, USER, userId) ? 1 : 0);
        o.put("loveNum", likeCount(USER, userId));
        o.put("myListen", playsBy(userId).size());
        return o;
    }

    private JSONArray userViews(List<Integer> userIds, int viewerId) {
        JSONArray out = new JSONArray();
        for (int userId : userIds) {
            JSONObject u = user(userId);
            if (u != null) {
                out.add(userView(u, viewerId, false));
            }
        }
        return out;
    }

    /** Province part of a musician's address ("四川成都" with city "成都" gives "四川", "北京" itself). */
    private static String provinceOf(JSONObject m) {
        if (!empty(m.getString("province"))) {
            return m.getString("province");
        }
        String address = str(m, "address");
        String city = str(m, "city");
        String province = address.endsWith(city) ? address.substring(0, address.length() - city.length()) : address;
        return province.isEmpty() ? city : province;
    }

    private JSONArray musicianStyles(JSONObject m) {
        JSONArray out = new JSONArray();
        List<Integer> ids = new ArrayList<Integer>(ints(m.getJSONArray("labelIds")));
        ids.addAll(ints(m.getJSONArray("twoClassIds")));
        for (int i = 0; i < ids.size(); i++) {
            JSONObject c = classify(ids.get(i));
            if (c != null) {
                JSONObject o = new JSONObject();
                o.put("usId", ids.get(i));
                o.put("usName", c.getString("classifyName"));
                o.put("usChinese", 1);
                o.put("usMark", i == 0 ? "one" : "two");
                out.add(o);
            }
        }
        return out;
    }

    /** A musician as the legacy rows read it (RmdSingerList, SubMusicer, RecommendMusicer). */
    private JSONObject musicianView(JSONObject m, int viewerId) {
        int mid = id(m);
        JSONObject mu = new JSONObject();
        mu.put("userId", mid);
        mu.put("userNum", mid);
        mu.put("userName", m.getString("musicianName"));
        mu.put("userType", 2);
        mu.put("userRemark", "");
        JSONArray labels = new JSONArray();
        for (Object label : m.getJSONArray("customLabels") == null ? new JSONArray() : m.getJSONArray("customLabels")) {
            JSONObject l = new JSONObject();
            l.put("ulName", label);
            labels.add(l);
        }
        mu.put("musUserLables", labels);
        mu.put("musUserStyles", musicianStyles(m));
        mu.put("musUserDetails", new JSONArray());
        mu.put("musLists", new JSONArray());
        StringBuilder lineup = new StringBuilder();
        JSONArray members = m.getJSONArray("members") == null ? new JSONArray() : m.getJSONArray("members");
        for (JSONObject member : objects(members)) {
            if (lineup.length() > 0) {
                lineup.append("/");
            }
            lineup.append(str(member, "menberName")).append(":").append(str(member, "post"));
        }
        JSONArray admins = new JSONArray();
        JSONObject owner = user(m.getIntValue("userId"));
        if (owner != null) {
            JSONObject a = new JSONObject();
            a.put("menberId", id(owner));
            a.put("menberName", nick(owner));
            a.put("userId", id(owner));
            a.put("udId", id(owner));
            a.put("userName", nick(owner));
            a.put("menberType", 2);
            a.put("userImg", str(owner, "headImg"));
            a.put("userCreateTime", format(owner.getLongValue("createTime"), "yyyy-MM-dd"));
            a.put("userRemark", "管理员");
            admins.add(a);
        }
        JSONObject o = new JSONObject();
        o.put("musUser", mu);
        o.put("id", mid);
        o.put("udId", mid);
        o.put("udUserId", mid);
        o.put("ownerId", m.getIntValue("userId"));
        o.put("udNickname", m.getString("musicianName"));
        o.put("udRealname", m.getString("musicianName"));
        o.put("udImgurl", str(m, "headImage"));
        o.put("udYyUrl", "share/musician/" + mid);
        o.put("udCode1", mainBackground(m));
        o.put("udMenber", lineup.toString());
        o.put("myListen", playCountOf(mid));
        o.put("loveNum", likeCount(MUSICIAN, mid));
        o.put("udAddress", str(m, "address"));
        o.put("udAddressP", provinceOf(m));
        o.put("udAddressC", str(m, "city"));
        o.put("udAddressN", "");
        o.put("udMark", str(m, "introduce"));
        o.put("udCompany", str(m, "company"));
        o.put("udSex", 0);
        o.put("udRemark", "");
        o.put("flag", likes(viewerId, MUSICIAN, mid) ? 1 : 0);
        o.put("title", new JSONArray());
        o.put("menbers", members);
        o.put("admins", admins);
        return o;
    }

    private JSONArray musicianViews(List<JSONObject> musicians, int viewerId) {
        JSONArray out = new JSONArray();
        for (JSONObject m : musicians) {
            out.add(musicianView(m, viewerId));
        }
        return out;
    }

    /** A song as MusicDo reads it. */
    private JSONObject songView(JSONObject song, int viewerId) {
        JSONObject musician = musician(song.getString("owner"));
        JSONObject album = album(song.get("albumId"));
        JSONObject o = new JSONObject();
        o.put("id", id(song));
        o.put("songName", song.getString("songName"));
        o.put("singer", musician == null ? "" : musician.getString("musicianName"));
        o.put("owner", song.getIntValue("owner"));
        o.put("albumId", album == null ? 0 : id(album));
        o.put("albumName", album == null ? "" : album.getString("albumName"));
        o.put("albumImg", album == null ? "" : album.getString("albumImg"));
        o.put("songUrl", str(song, "songUrl"));
        o.put("songUrlMp3", str(song, "songUrlMp3"));
        o.put("lyricUrl", str(song, "lyricUrl"));
        o.put("duration", str(song, "duration"));
        o.put("shareUrl", str(song, "shareUrl"));
        o.put("playCount", song.getIntValue("playCount"));
        o.put("fav_count", likeCount(SONG, id(song)));
        o.put("share_count", song.getIntValue("shareCount"));
        o.put("favorite", likes(viewerId, SONG, id(song)));
        o.put("play", false);
        return o;
    }

    private JSONArray songViews(List<JSONObject> songs, int viewerId) {
        JSONArray out = new JSONArray();
        for (JSONObject s : songs) {
            out.add(songView(s, viewerId));
        }
        return out;
    }

    private List<JSONObject> albumSongList(int albumId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : all("songs")) {
            if (s.getIntValue("albumId") == albumId) {
                out.add(s);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int c = x.getIntValue("sortNum") - y.getIntValue("sortNum");
                return c != 0 ? c : id(x) - id(y);
            }
        });
        return out;
    }

    /** An album as MusicerAlbum (and AlbPojo) reads it. */
    private JSONObject albumView(JSONObject album) {
        JSONObject musician = musician(album.getString("musician"));
        int songs = albumSongList(id(album)).size();
        JSONObject o = new JSONObject();
        o.put("albId", id(album));
        o.put("albName", album.getString("albumName"));
        o.put("albNum", songs);
        o.put("musicNum", songs);
        o.put("albUserid", album.getIntValue("musician"));
        o.put("albImg", str(album, "albumImg"));
        o.put("albMark", "");
        o.put("phoneUrl", "share/album/" + id(album));
        o.put("phoneImg", str(album, "albumImg25"));
        o.put("albTime", str(album, "createTime"));
        o.put("albTimes", str(album, "createTime"));
        o.put("albUsername", musician == null ? "" : musician.getString("musicianName"));
        return o;
    }

    private JSONArray imageList(JSONArray urls) {
        JSONArray out = new JSONArray();
        if (urls != null) {
            for (Object url : urls) {
                JSONObject img = new JSONObject();
                img.put("imgUrl", url);
                out.add(img);
            }
        }
        return out;
    }

    private JSONArray subjectLabels(JSONObject s) {
        JSONArray out = new JSONArray();
        for (int styleId : ints(s.getJSONArray("labelIds"))) {
            JSONObject c = classify(styleId);
            if (c != null) {
                JSONObject o = new JSONObject();
                o.put("id", styleId);
                o.put("labelName", c.getString("classifyName"));
                o.put("systemLabel", styleId);
                o.put("ulId", styleId);
                o.put("ulName", c.getString("classifyName"));
                out.add(o);
            }
        }
        return out;
    }

    /** A subject as BroadCastSubject reads it, with the TopicSubjects names alongside. */
    private JSONObject subjectView(JSONObject s, int viewerId) {
        List<JSONObject> songs = new ArrayList<JSONObject>();
        for (int songId : ints(s.getJSONArray("songIds"))) {
            JSONObject song = song(songId);
            if (song != null) {
                songs.add(song);
            }
        }
        JSONArray musicians = new JSONArray();
        JSONArray legacyMusicians = new JSONArray();
        for (int musicianId : ints(s.getJSONArray("musicianIds"))) {
            JSONObject m = musician(musicianId);
            if (m != null) {
                JSONObject o = new JSONObject();
                o.put("id", id(m));
                o.put("image", m.getString("headImage"));
                o.put("musicianName", m.getString("musicianName"));
                musicians.add(o);
                legacyMusicians.add(musicianView(m, viewerId));
            }
        }
        JSONArray images = imageList(s.getJSONArray("imgUrls"));
        JSONObject o = new JSONObject();
        o.put("id", id(s));
        o.put("title", s.getString("title"));
        o.put("author", str(s, "author"));
        o.put("pictureProvider", str(s, "pictureProvider"));
        o.put("createTime", s.getLongValue("createTime"));
        o.put("content", str(s, "content"));
        o.put("customType", str(s, "customType"));
        o.put("tips", str(s, "tips"));
        o.put("publishState", s.getIntValue("publishState"));
        o.put("wxPublicUrl", str(s, "wxPublicUrl"));
        o.put("qrCode", str(s, "qrCode"));
        o.put("shareUrl", str(s, "shareUrl"));
        o.put("imgDOS", images);
        o.put("songDOS", songViews(songs, viewerId));
        o.put("musicianInfoDOS", musicians);
        o.put("labelDOS", subjectLabels(s));
        // TopicSubjects
        o.put("subId", id(s));
        o.put("subTitle", s.getString("title"));
        o.put("subContent", str(s, "content"));
        o.put("subCreateTime", format(s.getLongValue("createTime")));
        o.put("subAuoth", str(s, "author"));
        o.put("subCamerist", str(s, "pictureProvider"));
        o.put("subState", s.getIntValue("publishState"));
        o.put("subMark", str(s, "customType"));
        o.put("subTpis", str(s, "tips"));
        o.put("subWeixin", str(s, "wxPublicUrl"));
        o.put("imgs", images);
        o.put("subImgs", images);
        o.put("musicers", legacyMusicians);
        o.put("subMusicers", legacyMusicians);
        o.put("musSubLables", subjectLabels(s));
        return o;
    }

    /** An activity as ActiveList reads it. */
    private JSONObject activityView(JSONObject a) {
        JSONObject o = (JSONObject) a.clone();
        o.remove("musicianIds");
        JSONArray musicians = new JSONArray();
        for (int musicianId : ints(a.getJSONArray("musicianIds"))) {
            JSONObject m = musician(musicianId);
            if (m != null) {
                musicians.add(musicianView(m, 0));
            }
        }
        o.put("ativeMusicers", musicians);
        if (o.getJSONArray("activeOuts") == null) {
            o.put("activeOuts", new JSONArray());
        }
        return o;
    }

    private JSONArray activityViews(List<JSONObject> activities) {
        JSONArray out = new JSONArray();
        for (JSONObject a : activities) {
            out.add(activityView(a));
        }
        return out;
    }

    /** A comment as CommentList reads it; the text travels hex-encoded. */
    private JSONObject commentView(JSONObject c, int viewerId) {
        JSONObject author = user(c.getIntValue("userId"));
        JSONObject o = new JSONObject();
        o.put("comId", id(c));
        o.put("comDetail", hex(c.getString("detail")));
        o.put("comCreateTime", format(c.getLongValue("createTime")));
        o.put("comUsername", nick(author));
        o.put("comUserid", c.getIntValue("userId"));
        o.put("comType", c.getIntValue("type"));
        o.put("comExt", c.getString("targetId"));
        o.put("comName", commentTargetName(c.getIntValue("type"), c.getString("targetId")));
        o.put("comNum", agreeCount(id(c)));
        o.put("comNot", agreed(viewerId, id(c)) ? 1 : 0);
        o.put("comRemark", viewerId > 0 ? remark(viewerId, c.getIntValue("userId")) : "");
        return o;
    }

    /** A comment as CommentPerson reads it: its author, itself and the comment it answers. */
    private JSONObject commentPerson(JSONObject c, int viewerId) {
        JSONObject author = user(c.getIntValue("userId"));
        JSONObject o = new JSONObject();
        o.put("name", nick(author));
        o.put("img", str(author, "headImg"));
        o.put("userid", c.getIntValue("userId"));
        o.put("udRemark", viewerId > 0 ? remark(viewerId, c.getIntValue("userId")) : "");
        o.put("comm", commentView(c, viewerId));
        JSONObject superComment = c.getIntValue("superId") > 0 ? comment(c.getIntValue("superId")) : null;
        o.put("superComm", superComment == null ? null : commentView(superComment, viewerId));
        o.put("title", titles(c.getIntValue("userId")));
        return o;
    }

    // ---------------------------------------------------------------- splash ads, notices, counts

    private JSONObject advises(Backend.Call c) {
        String today = format(now(), "yyyy-MM-dd");
        List<JSONObject> shown = new ArrayList<JSONObject>();
        for (JSONObject a : all("advises")) {
            if (str(a, "startDate").compareTo(today) <= 0 && (empty(a.getString("endDate")) || str(a, "endDate").compareTo(today) >= 0)) {
                shown.add(a);
            }
        }
        Collections.sort(shown, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return x.getIntValue("sort") - y.getIntValue("sort");
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject a : shown) {
            JSONObject o = new JSONObject();
            o.put("userType", a.getIntValue("userType"));
            o.put("adviseType", a.getIntValue("adviseType"));
            o.put("adviseImg", a.getString("adviseImg"));
            o.put("adviseHtml", str(a, "adviseHtml"));
            o.put("adviseExt1", a.getIntValue("adviseExt1"));
            out.add(o);
        }
        return ok("查询成功", out);
    }

    /** Notices (app/v1 "messages") for the user newer than users[].noticeReadTime. */
    private int noticeCount(int userId) {
        JSONObject user = user(userId);
        long readTime = user == null ? 0 : user.getLongValue("noticeReadTime");
        int n = 0;
        for (JSONObject m : all("messages")) {
            if ((m.getIntValue("userId") == 0 || m.getIntValue("userId") == userId) && m.getLongValue("time") > readTime) {
                n++;
            }
        }
        return n;
    }

    private JSONObject noticeNum(Backend.Call c) {
        int n = noticeCount(toInt(c.get("superId"), -1));
        return withUrl(ok("查询成功", n), n);
    }

    private int unreadLetters(int userId) {
        int n = 0;
        for (JSONObject l : all("letters")) {
            if (l.getIntValue("reciveId") == userId && !l.getBooleanValue("read")) {
                n++;
            }
        }
        return n;
    }

    /** The comment type that goes with a like type. */
    private static int commentType(int likeType) {
        switch (likeType) {
            case SONG:
                return C_SONG;
            case MUSICIAN:
                return C_BOARD;
            case ALBUM:
                return C_ALBUM;
            case ACTIVITY:
                return C_ACTIVITY;
            case SUBJECT:
                return C_SUBJECT;
            default:
                return C_SHARE;
        }
    }

    private int commentCount(int type, String targetId) {
        int n = 0;
        for (JSONObject c : all("comments")) {
            if (c.getIntValue("type") == type && c.getString("targetId").equals(text(targetId))) {
                n++;
            }
        }
        return n;
    }

    private int shareRecordCount(int type, int targetId) {
        int n = 0;
        for (JSONObject r : all("shareRecords")) {
            if (r.getIntValue("type") == type && r.getIntValue("targetId") == targetId) {
                n++;
            }
        }
        return n;
    }

    private List<JSONObject> sharesBy(int userId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : all("shares")) {
            if (s.getIntValue("userId") == userId) {
                out.add(s);
            }
        }
        return out;
    }

    private JSONObject allNum(Backend.Call c) {
        int type = toInt(c.get("superType"), -1);
        String superId = text(c.get("superId"));
        JSONObject o = new JSONObject();
        int id = toInt(superId, -1);
        if (type == USER) {
            int comments = 0;
            for (JSONObject s : sharesBy(id)) {
                comments += commentCount(C_SHARE, "" + id(s));
            }
            o.put("guanzhuNum", likedIds(id, USER).size());
            o.put("dongtaiNum", sharesBy(id).size());
            o.put("msgNum", unreadLetters(id));
            o.put("shareNum", shareRecordCount(USER, id));
            o.put("commentsNum", comments);
            o.put("lovesNum", likeCount(USER, id));
        } else {
            JSONObject target = likeTarget(type, superId);
            int targetId = target == null ? id : targetId(type, target);
            JSONObject owner = type == MUSICIAN && target != null ? user(target.getIntValue("userId")) : null;
            o.put("guanzhuNum", 0);
            o.put("dongtaiNum", owner == null ? 0 : sharesBy(id(owner)).size());
            o.put("msgNum", 0);
            o.put("shareNum", type == SONG && target != null ? target.getIntValue("shareCount") : shareRecordCount(type, targetId));
            o.put("commentsNum", commentCount(commentType(type), "" + targetId));
            o.put("lovesNum", likeCount(type, targetId));
        }
        JSONArray out = new JSONArray();
        out.add(o);
        return ok("查询成功", out);
    }

    private JSONObject addShareNum(Backend.Call c) {
        int type = toInt(c.get("superType"), -1);
        JSONObject target = likeTarget(type, c.get("superId"));
        if (target == null) {
            return fail("分享的内容不存在");
        }
        JSONObject r = new JSONObject();
        r.put("userId", toInt(c.get("loginId"), 0));
        r.put("type", type);
        r.put("targetId", targetId(type, target));
        r.put("createTime", now());
        add("shareRecords", r);
        if (type == SONG) {
            target.put("shareCount", target.getIntValue("shareCount") + 1);
            return ok("分享成功", target.getIntValue("shareCount"));
        }
        return ok("分享成功", shareRecordCount(type, targetId(type, target)));
    }

    // ---------------------------------------------------------------- reminds and replies

    /** Stores a remind for a user about another user's act; none for one's own acts. */
    private void addRemind(int userId, int actorId, int kind, int scope, int remindType, String content,
                           int contentId, int commentId, int superCommentId, int shareId) {
        if (userId <= 0 || userId == actorId) {
            return;
        }
        JSONObject r = new JSONObject();
        r.put("userId", userId);
        r.put("actorId", actorId);
        r.put("kind", kind);
        r.put("scope", scope);
        r.put("remindType", remindType);
        r.put("content", content == null ? "" : content);
        r.put("contentId", contentId);
        r.put("commentId", commentId);
        r.put("superCommentId", superCommentId);
        r.put("shareId", shareId);
        r.put("read", false);
        r.put("createTime", now());
        add("reminds", r);
    }

    private static boolean isReplyKind(int kind) {
        return kind == R_COMMENT_SHARE || kind == R_REPLY;
    }

    /** A user's reminds of a scope (7 personal, 1 musician page): the comment kinds or the others. */
    private List<JSONObject> remindsOf(int userId, int scope, boolean replyKinds) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : all("reminds")) {
            if (r.getIntValue("userId") == userId && r.getIntValue("scope") == scope && isReplyKind(r.getIntValue("kind")) == replyKinds) {
                out.add(r);
            }
        }
        newestFirst(out, "createTime");
        return out;
    }

    private JSONObject remindView(JSONObject r) {
        JSONObject actor = user(r.getIntValue("actorId"));
        JSONObject recipient = user(r.getIntValue("userId"));
        JSONObject remind = new JSONObject();
        remind.put("remindId", id(r));
        remind.put("remindUserid", r.getIntValue("userId"));
        remind.put("remindUsername", nick(recipient));
        remind.put("remindContent", str(r, "content"));
        remind.put("remindType", r.getIntValue("remindType"));
        remind.put("userId", r.getIntValue("actorId"));
        remind.put("userName", nick(actor));
        remind.put("userImg", str(actor, "headImg"));
        remind.put("remindMark", "");
        remind.put("remindContentid", r.getIntValue("contentId"));
        remind.put("remindExt2", "");
        remind.put("remindTime", format(r.getLongValue("createTime"), "yyyy-MM-dd HH:mm"));
        remind.put("remindStatus", r.getBooleanValue("read") ? 1 : 0);
        int viewer = r.getIntValue("userId");
        JSONObject c = r.getIntValue("commentId") > 0 ? comment(r.getIntValue("commentId")) : null;
        JSONObject sc = r.getIntValue("superCommentId") > 0 ? comment(r.getIntValue("superCommentId")) : null;
        JSONArray shares = new JSONArray();
        JSONObject s = r.getIntValue("shareId") > 0 ? share(r.getIntValue("shareId")) : null;
        if (s != null) {
            shares.add(dynamicsView(s, viewer));
        }
        JSONObject o = new JSONObject();
        o.put("type", r.getIntValue("kind"));
        o.put("remind", remind);
        o.put("comment", c == null ? null : commentView(c, viewer));
        o.put("superComent", sc == null ? null : commentView(sc, viewer));
        o.put("share", shares);
        o.put("udRemark", remark(viewer, r.getIntValue("actorId")));
        o.put("title", titles(r.getIntValue("actorId")));
        return o;
    }

    private JSONObject personReminds(Backend.Call c, boolean replyKinds) {
        int userId = toInt(c.get("superId"), -1);
        List<JSONObject> found = remindsOf(userId, toInt(c.get("type"), USER), replyKinds);
        JSONArray out = new JSONArray();
        for (JSONObject r : page(found, c.getInt("page", 1), c.getInt("pageCount", 20))) {
            out.add(remindView(r));
        }
        return ok("查询成功", out);
    }

    private List<JSONObject> repliesOf(int userId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : all("replies")) {
            if (r.getIntValue("userId") == userId) {
                out.add(r);
            }
        }
        newestFirst(out, "time");
        return out;
    }

    private JSONObject musicianReplies(Backend.Call c) {
        JSONArray out = new JSONArray();
        for (JSONObject r : page(repliesOf(toInt(c.get("superId"), -1)), c.getInt("page", 1), c.getInt("pageCount", 20))) {
            JSONObject reply = new JSONObject();
            reply.put("replyId", id(r));
            reply.put("replyContentid", r.getIntValue("contentId"));
            reply.put("replyContent", str(r, "content"));
            reply.put("replyNum", r.getIntValue("num"));
            reply.put("replyStatus", r.getBooleanValue("read") ? 1 : 0);
            reply.put("replyTime", format(r.getLongValue("time"), "yyyy-MM-dd HH:mm"));
            JSONObject o = new JSONObject();
            o.put("type", r.getIntValue("type"));
            o.put("reply", reply);
            out.add(o);
        }
        return ok("查询成功", out);
    }

    private JSONObject readRemind(Backend.Call c) {
        JSONObject r = b.find("reminds", "id", text(c.get("superId")));
        if (r == null) {
            return fail("提醒不存在");
        }
        r.put("read", true);
        return ok("已读", id(r));
    }

    private JSONObject readReply(Backend.Call c) {
        JSONObject r = b.find("replies", "id", text(c.get("superId")));
        if (r == null) {
            return fail("评论消息不存在");
        }
        r.put("read", true);
        return ok("已读", id(r));
    }

    private JSONObject remindNum(Backend.Call c) {
        int userId = toInt(c.get("superId"), -1);
        int scope = toInt(c.get("type"), USER);
        int reminds = 0;
        for (JSONObject r : remindsOf(userId, scope, false)) {
            reminds += r.getBooleanValue("read") ? 0 : 1;
        }
        int replies = 0;
        if (scope == MUSICIAN) {
            for (JSONObject r : repliesOf(userId)) {
                replies += r.getBooleanValue("read") ? 0 : 1;
            }
        } else {
            for (JSONObject r : remindsOf(userId, scope, true)) {
                replies += r.getBooleanValue("read") ? 0 : 1;
            }
        }
        JSONObject o = new JSONObject();
        o.put("remindNum", reminds);
        o.put("replayNum", replies);
        o.put("privateNum", unreadLetters(userId));
        o.put("noticeNum", noticeCount(userId));
        JSONArray out = new JSONArray();
        out.add(o);
        return ok("查询成功", out);
    }

    // ---------------------------------------------------------------- comments

    /** What a comment is about, or null when it names nothing stored. */
    private JSONObject commentTarget(int type, String targetId) {
        switch (type) {
            case C_BOARD:
                return musician(targetId);
            case C_SONG:
                return song(targetId);
            case C_ALBUM:
                return album(targetId);
            case C_ACTIVITY:
                return activity(targetId);
            case C_SHARE:
                return share(targetId);
            case C_SUBJECT:
                return subject(targetId);
            default:
                return null;
        }
    }

    private String commentTargetName(int type, String targetId) {
        JSONObject t = commentTarget(type, targetId);
        if (t == null) {
            return "";
        }
        switch (type) {
            case C_BOARD:
                return str(t, "musicianName");
            case C_SONG:
                return str(t, "songName");
            case C_ALBUM:
                return str(t, "albumName");
            case C_ACTIVITY:
                return str(t, "ativeName");
            case C_SUBJECT:
                return str(t, "title");
            default:
                return str(t, "content");
        }
    }

    /** The musicians whose pages a comment's object belongs to. */
    private List<JSONObject> commentMusicians(int type, JSONObject t) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        List<Integer> ids = new ArrayList<Integer>();
        if (type == C_BOARD) {
            ids.add(id(t));
        } else if (type == C_SONG) {
            ids.add(t.getIntValue("owner"));
        } else if (type == C_ALBUM) {
            ids.add(t.getIntValue("musician"));
        } else if (type == C_ACTIVITY || type == C_SUBJECT) {
            ids.addAll(ints(t.getJSONArray("musicianIds")));
        }
        for (int mid : ids) {
            JSONObject m = musician(mid);
            if (m != null) {
                out.add(m);
            }
        }
        return out;
    }

    /** MessageReplay.type of a comment type. */
    private static int replyType(int commentType) {
        switch (commentType) {
            case C_ALBUM:
                return 1;
            case C_SONG:
                return 2;
            case C_ACTIVITY:
                return 3;
            case C_BOARD:
                return 4;
            default:
                return 5;
        }
    }

    /** Counts a new comment into the musician page owners' "comments and messages". */
    private void addReply(JSONObject comment, JSONObject target) {
        int type = comment.getIntValue("type");
        for (JSONObject m : commentMusicians(type, target)) {
            int owner = m.getIntValue("userId");
            if (owner <= 0 || owner == comment.getIntValue("userId")) {
                continue;
            }
            JSONObject reply = null;
            for (JSONObject r : all("replies")) {
                if (r.getIntValue("userId") == owner && r.getIntValue("type") == replyType(type)
                        && r.getString("contentId").equals(comment.getString("targetId"))) {
                    reply = r;
                }
            }
            if (reply == null) {
                reply = new JSONObject();
                reply.put("userId", owner);
                reply.put("type", replyType(type));
                reply.put("contentId", comment.getIntValue("targetId"));
                reply.put("content", type == C_BOARD ? "留言板" : commentTargetName(type, comment.getString("targetId")));
                reply.put("num", 0);
                add("replies", reply);
            }
            reply.put("num", reply.getIntValue("num") + 1);
            reply.put("read", false);
            reply.put("time", now());
        }
    }

    private int agreeCount(int commentId) {
        int n = 0;
        for (JSONObject a : all("commentAgrees")) {
            if (a.getIntValue("commentId") == commentId) {
                n++;
            }
        }
        return n;
    }

    private boolean agreed(int userId, int commentId) {
        for (JSONObject a : all("commentAgrees")) {
            if (a.getIntValue("commentId") == commentId && a.getIntValue("userId") == userId) {
                return true;
            }
        }
        return false;
    }

    private JSONObject showComments(Backend.Call c) {
        int viewer = toInt(c.get("superId"), 0);
        int type = toInt(c.get("loveType"), -1);
        String target = text(c.get("expId"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject comment : all("comments")) {
            if (comment.getIntValue("type") == type && comment.getString("targetId").equals(target)) {
                found.add(comment);
            }
        }
        newestFirst(found, "createTime");
        JSONArray out = new JSONArray();
        for (JSONObject comment : page(found, c.getInt("page", 1), c.getInt("countPage", 20))) {
            out.add(commentPerson(comment, viewer));
        }
        return withUrl(ok("查询成功", out), found.size());
    }

    private JSONObject insertComment(Backend.Call c, boolean reply) {
        JSONObject author = user(c.get("superId"));
        if (author == null) {
            return fail("请先登录");
        }
        int type = toInt(c.get("comment.comType"), -1);
        String targetId = text(c.get("comment.comExt"));
        String detail = text(c.get("comment.comDetail"));
        if (detail.isEmpty()) {
            return fail("评论内容不能为空");
        }
        JSONObject target = commentTarget(type, targetId);
        if (target == null) {
            return fail("评论的内容不存在");
        }
        JSONObject superComment = null;
        if (reply) {
            superComment = comment(text(c.get("superComId")));
            if (superComment == null) {
                return fail("回复的评论已被删除");
            }
        }
        JSONObject comment = new JSONObject();
        comment.put("type", type);
        comment.put("targetId", toInt(targetId, 0));
        comment.put("userId", id(author));
        comment.put("detail", detail);
        comment.put("superId", superComment == null ? 0 : id(superComment));
        comment.put("createTime", now());
        add("comments", comment);
        if (superComment != null) {
            addRemind(superComment.getIntValue("userId"), id(author), R_REPLY, USER, USER, detail,
                    toInt(targetId, 0), id(comment), id(superComment), 0);
        }
        if (type == C_SHARE && (superComment == null || superComment.getIntValue("userId") != target.getIntValue("userId"))) {
            addRemind(target.getIntValue("userId"), id(author), R_COMMENT_SHARE, USER, USER, detail,
                    id(target), id(comment), 0, id(target));
        }
        addReply(comment, target);
        return ok(reply ? "回复成功" : "评论成功", commentPerson(comment, id(author)));
    }

    private JSONObject deleteComment(Backend.Call c) {
        JSONObject comment = comment(text(c.get("superId")));
        if (comment == null) {
            return fail("评论不存在");
        }
        b.list("comments").remove(comment);
        for (JSONObject a : all("commentAgrees")) {
            if (a.getIntValue("commentId") == id(comment)) {
                b.list("commentAgrees").remove(a);
            }
        }
        return ok("删除成功", id(comment));
    }

    private JSONObject agreeComment(Backend.Call c) {
        JSONObject user = user(c.get("superId"));
        if (user == null) {
            return notLoggedIn();
        }
        JSONObject comment = comment(text(c.get("expId")));
        if (comment == null) {
            return coded("100002", "评论已被删除", new JSONArray());
        }
        for (JSONObject a : all("commentAgrees")) {
            if (a.getIntValue("commentId") == id(comment) && a.getIntValue("userId") == id(user)) {
                b.list("commentAgrees").remove(a);
                return Backend.doAnswer(false, "已取消", agreeCount(id(comment)));
            }
        }
        JSONObject a = new JSONObject();
        a.put("commentId", id(comment));
        a.put("userId", id(user));
        a.put("createTime", now());
        add("commentAgrees", a);
        addRemind(comment.getIntValue("userId"), id(user), R_LIKE_COMMENT, USER, USER, comment.getString("detail"),
                comment.getIntValue("targetId"), id(comment), 0, 0);
        return ok("点赞成功", agreeCount(id(comment)));
    }

    // ---------------------------------------------------------------- activities

    private List<JSONObject> sortedActivities(String order) {
        List<JSONObject> list = all("activities");
        final long now = now();
        if ("hot".equals(order)) {
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject x, JSONObject y) {
                    int c = hotness(y) - hotness(x);
                    return c != 0 ? c : y.getIntValue("ativeId") - x.getIntValue("ativeId");
                }
            });
        } else if ("now".equals(order)) {
            List<JSONObject> coming = new ArrayList<JSONObject>();
            for (JSONObject a : list) {
                if (parseTime(a.getString("ativeEndtime")) >= now) {
                    coming.add(a);
                }
            }
            Collections.sort(coming, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject x, JSONObject y) {
                    return Long.compare(parseTime(x.getString("ativeStartime")), parseTime(y.getString("ativeStartime")));
                }
            });
            list = coming;
        } else {
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject x, JSONObject y) {
                    return Long.compare(parseTime(y.getString("ativeCreateTime")), parseTime(x.getString("ativeCreateTime")));
                }
            });
        }
        return list;
    }

    /** Likes, comments and shares of an activity. */
    private int hotness(JSONObject a) {
        int id = a.getIntValue("ativeId");
        return likeCount(ACTIVITY, id) + commentCount(C_ACTIVITY, "" + id) + shareRecordCount(ACTIVITY, id);
    }

    private JSONObject activityPage(Backend.Call c, String order) {
        int size = c.getInt("Countpage", c.getInt("pageCount", c.getInt("countPage", 8)));
        return ok("查询成功", activityViews(page(sortedActivities(order), c.getInt("page", 1), size)));
    }

    /** By tab (loveType 0 hot, 1 coming, 2 newest), city and key word. */
    private JSONObject activities(Backend.Call c) {
        int tab = toInt(c.get("loveType"), 0);
        String city = text(c.get("city"));
        String key = text(c.get("keyWord"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : sortedActivities(tab == 0 ? "hot" : tab == 1 ? "now" : "new")) {
            if (!city.isEmpty() && !contains(a.getString("ativeCity"), city) && !contains(city, str(a, "ativeCity"))) {
                continue;
            }
            if (!key.isEmpty() && !matchesActivity(a, key)) {
                continue;
            }
            found.add(a);
        }
        return ok("查询成功", activityViews(page(found, c.getInt("page", 1), c.getInt("countPage", 8))));
    }

    private boolean matchesActivity(JSONObject a, String key) {
        if (contains(a.getString("ativeName"), key) || contains(a.getString("ativePlace"), key)
                || contains(a.getString("ativeAddress"), key) || contains(a.getString("ativeCity"), key)) {
            return true;
        }
        for (int musicianId : ints(a.getJSONArray("musicianIds"))) {
            JSONObject m = musician(musicianId);
            if (m != null && contains(m.getString("musicianName"), key)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject musicianActivities(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : sortedActivities("new")) {
            if (m != null && ints(a.getJSONArray("musicianIds")).contains(id(m))) {
                found.add(a);
            }
        }
        return ok("查询成功", activityViews(found));
    }

    private JSONObject activityById(Backend.Call c) {
        JSONObject a = activity(c.get("superId"));
        if (a == null) {
            return fail("活动不存在");
        }
        JSONArray out = new JSONArray();
        out.add(activityView(a));
        return ok("查询成功", out);
    }

    // ---------------------------------------------------------------- likes and follows

    /** countPage: the user; superId: the object; page: its like type. */
    private JSONObject toggleLike(Backend.Call c) {
        JSONObject user = user(c.get("countPage"));
        if (user == null) {
            return notLoggedIn();
        }
        int type = toInt(c.get("page"), -1);
        JSONObject target = likeTarget(type, c.get("superId"));
        if (target == null) {
            return coded("100002", "对象不存在", new JSONArray());
        }
        int objectId = targetId(type, target);
        if (type == USER && objectId == id(user)) {
            return coded("100003", "不能关注自己", new JSONArray());
        }
        JSONObject like = like(id(user), type, objectId);
        if (like != null) {
            b.list("likes").remove(like);
            return Backend.doAnswer(false, type == USER || type == MUSICIAN ? "已取消关注" : "已取消收藏", likeCount(type, objectId));
        }
        addLike(id(user), type, objectId);
        return ok(type == USER || type == MUSICIAN ? "关注成功" : "收藏成功", likeCount(type, objectId));
    }

    private JSONObject likeState(Backend.Call c) {
        JSONObject user = user(c.get("countPage"));
        int type = toInt(c.get("page"), -1);
        JSONObject target = likeTarget(type, c.get("superId"));
        boolean liked = user != null && target != null && likes(id(user), type, targetId(type, target));
        return Backend.doAnswer(liked, liked ? "已关注" : "未关注", liked ? 1 : 0);
    }

    /** Follows every musician of jsonInfo (a JSON list of musician ids). */
    private JSONObject followMany(Backend.Call c) {
        JSONObject user = user(c.get("superId"));
        if (user == null) {
            return notLoggedIn();
        }
        JSONArray ids;
        try {
            ids = JSON.parseArray(text(c.get("jsonInfo")));
        } catch (RuntimeException e) {
            ids = null;
        }
        if (ids == null || ids.isEmpty()) {
            return fail("请选择音乐人");
        }
        int added = 0;
        for (int i = 0; i < ids.size(); i++) {
            JSONObject m = musician(ids.getString(i));
            if (m != null && !likes(id(user), MUSICIAN, id(m))) {
                addLike(id(user), MUSICIAN, id(m));
                added++;
            }
        }
        return ok("关注成功", added);
    }

    /** One's likes of a type, as each type's rows read them. */
    private JSONArray likedViews(int userId, int type, int viewerId) {
        JSONArray out = new JSONArray();
        for (int objectId : likedIds(userId, type)) {
            JSONObject t = likeTarget(type, "" + objectId);
            if (t == null) {
                continue;
            }
            switch (type) {
                case SONG:
                    out.add(songView(t, viewerId));
                    break;
                case MUSICIAN:
                    out.add(musicianView(t, viewerId));
                    break;
                case ALBUM:
                    out.add(albumView(t));
                    break;
                case USER:
                    out.add(userView(t, viewerId, false));
                    break;
                case ACTIVITY:
                    out.add(activityView(t));
                    break;
                case SHARE:
                    out.add(dynamicsView(t, viewerId));
                    break;
                case SUBJECT:
                    out.add(subjectView(t, viewerId));
                    break;
                default:
                    break;
            }
        }
        return out;
    }

    private JSONObject myLoves(Backend.Call c) {
        int userId = toInt(c.get("loginId"), -1);
        return ok("查询成功", likedViews(userId, toInt(c.get("type"), SONG), userId));
    }

    /** Who likes an object (type 1: the musician page a user looks after, or a musician). */
    private JSONObject otherLikes(Backend.Call c) {
        int type = toInt(c.get("type"), -1);
        JSONObject target = type == MUSICIAN ? pageMusician(c.get("superId")) : likeTarget(type, c.get("superId"));
        if (target == null) {
            return ok("查询成功", new JSONArray());
        }
        return ok("查询成功", userViews(likerIds(type, targetId(type, target)), toInt(c.get("loginId"), 0)));
    }

    private JSONObject fans(Backend.Call c) {
        // "page" names the kind of object here (7 users), as the app sends it, not a page number
        List<Integer> ids = likerIds(toInt(c.get("page"), USER), toInt(c.get("superId"), -1));
        return ok("查询成功", userViews(ids, toInt(c.get("loginId"), 0)));
    }

    private JSONObject followed(Backend.Call c) {
        // "page" names the kind here too: 1 musicians, 7 users
        if (toInt(c.get("page"), USER) == MUSICIAN) {
            return ok("查询成功", likedViews(toInt(c.get("superId"), -1), MUSICIAN, toInt(c.get("loginId"), 0)));
        }
        List<Integer> ids = likedIds(toInt(c.get("superId"), -1), USER);
        return ok("查询成功", userViews(ids, toInt(c.get("loginId"), 0)));
    }

    /** loginId names superId with keyName; an empty keyName takes the remark away. */
    private JSONObject editRemark(Backend.Call c) {
        JSONObject user = user(c.get("loginId"));
        JSONObject target = user(c.get("superId"));
        if (user == null) {
            return fail("请先登录");
        }
        if (target == null) {
            return fail("用户不存在");
        }
        String name = text(c.get("keyName"));
        for (JSONObject r : all("remarks")) {
            if (r.getIntValue("userId") == id(user) && r.getIntValue("targetId") == id(target)) {
                b.list("remarks").remove(r);
            }
        }
        if (!name.isEmpty()) {
            JSONObject r = new JSONObject();
            r.put("userId", id(user));
            r.put("targetId", id(target));
            r.put("remark", name);
            add("remarks", r);
        }
        return ok("修改备注成功", name);
    }

    /** Musicians sharing a style with the given one. */
    private JSONObject similarMusicians(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (m != null) {
            for (JSONObject other : all("musicians")) {
                if (id(other) != id(m) && !Collections.disjoint(ints(other.getJSONArray("labelIds")), ints(m.getJSONArray("labelIds")))) {
                    found.add(other);
                }
            }
        }
        return ok("查询成功", musicianViews(found, 0));
    }

    private List<JSONObject> musiciansByFans() {
        List<JSONObject> list = all("musicians");
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int c = likeCount(MUSICIAN, id(y)) - likeCount(MUSICIAN, id(x));
                if (c == 0) {
                    c = playCountOf(id(y)) - playCountOf(id(x));
                }
                return c != 0 ? c : id(x) - id(y);
            }
        });
        return list;
    }

    /** Musicians the user does not follow yet, most followed first, musicerSize of them. */
    private JSONObject unfollowedMusicians(Backend.Call c) {
        int userId = toInt(c.get("loginId"), 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : musiciansByFans()) {
            if (!likes(userId, MUSICIAN, id(m))) {
                found.add(m);
            }
        }
        return ok("查询成功", musicianViews(page(found, 1, c.getInt("musicerSize", 9)), userId));
    }

    /**
     * The musicians the user follows; flag 1 marks those with new songs or shares since timeData
     * (milliseconds or a date).
     */
    private JSONObject followedMusicians(Backend.Call c) {
        int userId = toInt(c.get("loginId"), -1);
        long since = parseTime(c.get("timeData"));
        JSONArray out = new JSONArray();
        for (int mid : likedIds(userId, MUSICIAN)) {
            JSONObject m = musician(mid);
            if (m == null) {
                continue;
            }
            JSONObject o = musicianView(m, userId);
            o.put("flag", since >= 0 && latestNews(m) > since ? 1 : 0);
            out.add(o);
        }
        return ok("查询成功", out);
    }

    private long latestNews(JSONObject m) {
        long latest = 0;
        for (JSONObject s : songsOf(id(m))) {
            latest = Math.max(latest, s.getLongValue("createTime"));
        }
        if (m.getIntValue("userId") > 0) {
            for (JSONObject s : sharesBy(m.getIntValue("userId"))) {
                latest = Math.max(latest, s.getLongValue("createTime"));
            }
        }
        return latest;
    }

    // ---------------------------------------------------------------- shares (dynamics)

    /** A share as Dynamics reads it, for a viewer. */
    private JSONObject dynamicsView(JSONObject s, int viewerId) {
        int type = s.getIntValue("type");
        String contentId = s.getString("contentId");
        JSONObject info = new JSONObject();
        info.put("shareId", id(s));
        info.put("shareConte", hex(s.getString("content")));
        info.put("shareType", type);
        info.put("shareConteId", s.getIntValue("contentId"));
        info.put("shareTime", format(s.getLongValue("createTime"), "yyyy-MM-dd HH:mm"));
        info.put("shareTitle", "");
        info.put("shareMusicer", "");
        info.put("shareConteImg", "");
        info.put("shareConteTow", "");
        info.put("shareConteUrl", "");
        info.put("shareAbl", "");
        info.put("shareActiveTime", "");
        info.put("shareActiveAddr", "");
        JSONArray musics = new JSONArray();
        JSONObject albPojo = null;
        if (type == SONG) {
            JSONObject song = song(contentId);
            if (song != null) {
                JSONObject view = songView(song, viewerId);
                musics.add(view);
                info.put("shareTitle", view.getString("songName"));
                info.put("shareMusicer", view.getString("singer"));
                info.put("shareConteImg", view.getString("albumImg"));
                info.put("shareConteUrl", view.getString("songUrl"));
                info.put("shareAbl", view.getString("albumName"));
                JSONObject album = album(song.getString("albumId"));
                albPojo = album == null ? null : albumView(album);
            }
        } else if (type == ALBUM) {
            JSONObject album = album(contentId);
            if (album != null) {
                albPojo = albumView(album);
                info.put("shareTitle", albPojo.getString("albName"));
                info.put("shareMusicer", albPojo.getString("albUsername"));
                info.put("shareConteImg", albPojo.getString("albImg"));
                info.put("shareAbl", albPojo.getString("albName"));
            }
        } else {
            JSONObject a = activity(contentId);
            if (a != null) {
                info.put("shareTitle", str(a, "ativeName"));
                info.put("shareConteImg", str(a, "ativeImg"));
                info.put("shareConteUrl", str(a, "ativeUrl"));
                info.put("shareActiveTime", str(a, "ativeStartime"));
                info.put("shareActiveAddr", str(a, "ativeAddress"));
            }
        }
        JSONObject author = user(s.getIntValue("userId"));
        JSONObject userInfo = new JSONObject();
        userInfo.put("userId", s.getIntValue("userId"));
        userInfo.put("userName", nick(author));
        userInfo.put("userImg", str(author, "headImg"));
        userInfo.put("udRemark", viewerId > 0 ? hex(remark(viewerId, s.getIntValue("userId"))) : "");
        userInfo.put("title", titles(s.getIntValue("userId")));
        JSONArray likeInfos = new JSONArray();
        for (int likerId : likerIds(SHARE, id(s))) {
            JSONObject liker = user(likerId);
            if (liker != null) {
                JSONObject l = new JSONObject();
                l.put("likeId", likerId);
                l.put("likeName", nick(liker));
                l.put("likeType", SHARE);
                likeInfos.add(l);
            }
        }
        List<JSONObject> comments = new ArrayList<JSONObject>();
        for (JSONObject comment : all("comments")) {
            if (comment.getIntValue("type") == C_SHARE && comment.getIntValue("targetId") == id(s)) {
                comments.add(comment);
            }
        }
        JSONArray coments = new JSONArray();
        JSONArray commentUsers = new JSONArray();
        for (JSONObject comment : comments) {
            coments.add(commentView(comment, viewerId));
            commentUsers.add(commentPerson(comment, viewerId));
        }
        JSONArray imgs = imageList(s.getJSONArray("images"));
        JSONObject o = new JSONObject();
        o.put("shareInfo", info);
        o.put("userInfo", userInfo);
        o.put("musics", musics);
        o.put("albPojo", albPojo == null ? new JSONObject() : albPojo);
        o.put("imgs", imgs);
        o.put("likeInfos", likeInfos);
        o.put("coments", coments);
        o.put("commentUsers", commentUsers);
        o.put("loveNum", likeInfos.size());
        o.put("comentNum", comments.size());
        o.put("allNum", likeInfos.size() + comments.size());
        o.put("loveFlag", likes(viewerId, SHARE, id(s)) ? 1 : 0);
        o.put("flag", likes(viewerId, USER, s.getIntValue("userId")) ? 1 : 0);
        o.put("deleteFlag", viewerId > 0 && viewerId == s.getIntValue("userId") ? 1 : 0);
        return o;
    }

    /** The comment type a share of an object leaves its text under. */
    private static int shareCommentType(int shareType) {
        return shareType == SONG ? C_SONG : shareType == ALBUM ? C_ALBUM : C_ACTIVITY;
    }

    /**
     * Shares an object into the user's dynamics (share.shType 0 song, 2 album, else activity);
     * superId "1" also leaves the text as a comment on the object. The multipart form of
     * shareAction_doInsertShareIos brings images.
     */
    private JSONObject insertShare(Backend.Call c) {
        JSONObject user = user(c.get("share.shUserid"));
        if (user == null) {
            return coded("160004", "请先登录", new JSONArray());
        }
        int type = toInt(c.get("share.shType"), SONG);
        String contentId = text(c.get("share.shContentid"));
        String content = text(c.get("share.shContent"));
        JSONArray images = new JSONArray();
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            String key = e.getKey().toLowerCase();
            if ((key.startsWith("image") || key.startsWith("img") || key.startsWith("file")) && !empty(e.getValue())) {
                images.add(e.getValue());
            }
        }
        boolean found = type == SONG ? song(contentId) != null : type == ALBUM ? album(contentId) != null : activity(contentId) != null;
        if (!found && !(type == SONG && contentId.isEmpty() && (images.size() > 0 || !content.isEmpty()))) {
            return fail("分享的内容不存在");
        }
        JSONObject s = new JSONObject();
        s.put("userId", id(user));
        s.put("type", type == SONG || type == ALBUM ? type : ACTIVITY);
        s.put("contentId", toInt(contentId, 0));
        s.put("content", content);
        s.put("createTime", now());
        add("shares", s);
        JSONArray paths = new JSONArray();
        for (Object name : images) {
            paths.add("upload/share/" + id(s) + "/" + name);
        }
        s.put("images", paths);
        if ("1".equals(text(c.get("superId"))) && found && !content.isEmpty()) {
            JSONObject comment = new JSONObject();
            comment.put("type", shareCommentType(type));
            comment.put("targetId", toInt(contentId, 0));
            comment.put("userId", id(user));
            comment.put("detail", content);
            comment.put("superId", 0);
            comment.put("createTime", now());
            add("comments", comment);
            addReply(comment, commentTarget(comment.getIntValue("type"), contentId));
        }
        return ok("分享成功", dynamicsView(s, id(user)));
    }

    private JSONObject deleteShare(Backend.Call c) {
        JSONObject s = share(text(c.get("superId")));
        if (s == null) {
            return fail("该动态已被删除");
        }
        b.list("shares").remove(s);
        for (JSONObject l : all("likes")) {
            if (l.getIntValue("objectType") == SHARE && l.getIntValue("objectId") == id(s)) {
                b.list("likes").remove(l);
            }
        }
        for (JSONObject comment : all("comments")) {
            if (comment.getIntValue("type") == C_SHARE && comment.getIntValue("targetId") == id(s)) {
                b.list("comments").remove(comment);
            }
        }
        return ok("删除成功", id(s));
    }

    /**
     * A feed of shares, newest first, FEED_PAGE at a time: operationType "now" is the first page,
     * "new" the shares after the share superId, "old" those before it. Whose shares: "follow" the
     * user's and those of the users and musician pages the user follows, "user" musicerId's,
     * "musician" those of the musician page musicerId (its keeper's and those of its songs,
     * albums and activities), "all" everyone's.
     */
    private JSONObject feed(Backend.Call c, String whose) {
        int viewer = toInt(c.get("loginId"), 0);
        Set<Integer> authors = new LinkedHashSet<Integer>();
        JSONObject m = null;
        if ("follow".equals(whose)) {
            authors.add(viewer);
            authors.addAll(likedIds(viewer, USER));
            for (int mid : likedIds(viewer, MUSICIAN)) {
                JSONObject followed = musician(mid);
                if (followed != null && followed.getIntValue("userId") > 0) {
                    authors.add(followed.getIntValue("userId"));
                }
            }
        } else if ("user".equals(whose)) {
            authors.add(toInt(c.get("musicerId"), -1));
        } else if ("musician".equals(whose)) {
            m = pageMusician(c.get("musicerId"));
            if (m != null && m.getIntValue("userId") > 0) {
                authors.add(m.getIntValue("userId"));
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject s : all("shares")) {
            if ("all".equals(whose) || authors.contains(s.getIntValue("userId")) || (m != null && sharesMusician(s, id(m)))) {
                found.add(s);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return id(y) - id(x);
            }
        });
        String operation = text(c.get("operationType"));
        int cursor = toInt(c.get("superId"), -1);
        List<JSONObject> shown = new ArrayList<JSONObject>();
        for (JSONObject s : found) {
            if ("new".equals(operation) && cursor >= 0 && id(s) <= cursor) {
                continue;
            }
            if ("old".equals(operation) && cursor >= 0 && id(s) >= cursor) {
                continue;
            }
            shown.add(s);
        }
        if ("new".equals(operation)) {
            shown = shown.subList(Math.max(0, shown.size() - FEED_PAGE), shown.size());
        } else {
            shown = page(shown, 1, FEED_PAGE);
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : shown) {
            JSONObject view = dynamicsView(s, viewer);
            if ("user".equals(whose)) { // UserDetailActivity's list decodes the name
                view.getJSONObject("userInfo").put("userName", hex(nick(user(s.getIntValue("userId")))));
            }
            out.add(view);
        }
        return ok("查询成功", out);
    }

    /** Whether a share is of one of the musician's songs, albums or activities. */
    private boolean sharesMusician(JSONObject s, int musicianId) {
        String contentId = s.getString("contentId");
        switch (s.getIntValue("type")) {
            case SONG:
                JSONObject song = song(contentId);
                return song != null && song.getIntValue("owner") == musicianId;
            case ALBUM:
                JSONObject album = album(contentId);
                return album != null && album.getIntValue("musician") == musicianId;
            default:
                JSONObject a = activity(contentId);
                return a != null && ints(a.getJSONArray("musicianIds")).contains(musicianId);
        }
    }

    // ---------------------------------------------------------------- private letters

    private JSONObject letterView(JSONObject l, int viewerId) {
        JSONObject sender = user(l.getIntValue("sendId"));
        JSONObject o = new JSONObject();
        o.put("msgId", id(l));
        o.put("sendId", l.getIntValue("sendId"));
        o.put("reciveId", l.getIntValue("reciveId"));
        o.put("sendName", nick(sender));
        o.put("sendImg", str(sender, "headImg"));
        o.put("lasteMsg", str(l, "content"));
        o.put("lasteTime", format(l.getLongValue("time"), "yyyy-MM-dd HH:mm"));
        o.put("readNot", l.getBooleanValue("read") ? 0 : 1);
        o.put("type", l.getIntValue("sendId") == viewerId ? 1 : 0);
        return o;
    }

    /** One row per person the user has letters with: the last letter and the unread count. */
    private JSONObject letters(Backend.Call c) {
        int me = toInt(c.get("superId"), -1);
        Map<Integer, List<JSONObject>> byOther = new LinkedHashMap<Integer, List<JSONObject>>();
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject l : all("letters")) {
            if (l.getIntValue("sendId") == me || l.getIntValue("reciveId") == me) {
                mine.add(l);
            }
        }
        newestFirst(mine, "time");
        for (JSONObject l : mine) {
            int other = l.getIntValue("sendId") == me ? l.getIntValue("reciveId") : l.getIntValue("sendId");
            if (!byOther.containsKey(other)) {
                byOther.put(other, new ArrayList<JSONObject>());
            }
            byOther.get(other).add(l);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, List<JSONObject>> e : byOther.entrySet()) {
            JSONObject last = e.getValue().get(0);
            JSONObject other = user(e.getKey());
            int unread = 0;
            for (JSONObject l : e.getValue()) {
                if (l.getIntValue("reciveId") == me && !l.getBooleanValue("read")) {
                    unread++;
                }
            }
            JSONObject o = new JSONObject();
            o.put("msgId", id(last));
            o.put("sendId", e.getKey());
            o.put("reciveId", me);
            o.put("sendName", nick(other));
            o.put("sendImg", str(other, "headImg"));
            o.put("lasteMsg", str(last, "content"));
            o.put("lasteTime", format(last.getLongValue("time"), "yyyy-MM-dd HH:mm"));
            o.put("readNot", unread);
            o.put("type", last.getIntValue("sendId") == me ? 1 : 0);
            out.add(o);
        }
        return ok("查询成功", out);
    }

    /** The letters between two users, oldest first; those to loginId are read from now on. */
    private JSONObject letterDetail(Backend.Call c) {
        int me = toInt(c.get("loginId"), -1);
        int other = toInt(c.get("sendId"), -1);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject l : all("letters")) {
            if ((l.getIntValue("sendId") == me && l.getIntValue("reciveId") == other)
                    || (l.getIntValue("sendId") == other && l.getIntValue("reciveId") == me)) {
                found.add(l);
            }
        }
        newestFirst(found, "time");
        Collections.reverse(found);
        JSONArray out = new JSONArray();
        for (JSONObject l : found) {
            out.add(letterView(l, me));
            if (l.getIntValue("reciveId") == me) {
                l.put("read", true);
            }
        }
        return ok("查询成功", out);
    }

    private JSONObject sendLetter(Backend.Call c) {
        JSONObject sender = user(c.get("superId"));
        JSONObject receiver = user(c.get("reciveId"));
        if (sender == null) {
            return fail("请先登录");
        }
        if (receiver == null) {
            return fail("收信人不存在");
        }
        if (id(sender) == id(receiver)) {
            return fail("不能给自己发私信");
        }
        String content = text(c.get("content"));
        if (content.isEmpty()) {
            return fail("私信内容不能为空");
        }
        JSONObject l = new JSONObject();
        l.put("sendId", id(sender));
        l.put("reciveId", id(receiver));
        l.put("content", content);
        l.put("read", false);
        l.put("time", now());
        add("letters", l);
        return ok("发送成功", letterView(l, id(sender)));
    }

    // ---------------------------------------------------------------- accounts

    private static boolean validPhone(String phone, String zone) {
        String p = text(phone);
        return "1".equals(text(zone)) ? p.matches("\\d{5,15}") : p.matches("1\\d{10}");
    }

    /** Issues a code for the phone; the callers take it from msg. */
    private JSONObject sendSms(String phone, String zone) {
        if (!validPhone(phone, zone)) {
            return fail("请输入正确的手机号码");
        }
        JSONObject sms = new JSONObject();
        sms.put("phone", text(phone));
        sms.put("purpose", SMS_PURPOSE);
        sms.put("code", String.valueOf(100000 + random.nextInt(900000)));
        sms.put("createTime", now());
        sms.put("used", false);
        add("smsCodes", sms);
        return ok(sms.getString("code"), text(phone));
    }

    /** The newest code issued to the phone within the window and not used yet. */
    private JSONObject issuedCode(String phone) {
        JSONObject latest = null;
        for (JSONObject sms : all("smsCodes")) {
            if (text(phone).equals(sms.getString("phone")) && SMS_PURPOSE.equals(sms.getString("purpose"))
                    && !sms.getBooleanValue("used") && now() - sms.getLongValue("createTime") <= SMS_WINDOW) {
                latest = sms;
            }
        }
        return latest;
    }

    /** Uses up the phone's code if it is the one given; with a null code, any issued code. */
    private boolean useCode(String phone, String code) {
        JSONObject sms = issuedCode(phone);
        if (sms == null || (code != null && !sms.getString("code").equals(text(code)))) {
            return false;
        }
        sms.put("used", true);
        return true;
    }

    private JSONObject checkUsername(Backend.Call c) {
        String phone = text(c.get("musUser.userName"));
        if (userByPhone(phone) != null) {
            return coded("100001", "该手机号已经被注册过", phone);
        }
        return ok("该手机号可以使用", phone);
    }

    private JSONObject loginByCode(Backend.Call c) {
        String phone = text(c.get("musUser.userName"));
        JSONObject user = userByPhone(phone);
        if (user == null) {
            return fail("该手机号还未在本平台注册过");
        }
        if (!useCode(phone, c.get("musUser.userUser"))) {
            return fail("验证码不正确");
        }
        JSONArray out = new JSONArray();
        out.add(musUser(user));
        return ok("登录成功", out);
    }

    private JSONObject checkBoundPhone(Backend.Call c) {
        JSONObject user = user(c.get("superId"));
        if (user == null) {
            return fail("请先登录");
        }
        if (!text(c.get("myPhone")).equals(str(user, "phone"))) {
            return fail("当前输入与已绑定手机号不一致，请重新输入");
        }
        return ok("验证成功", str(user, "phone"));
    }

    /** A new password after an sms code went to the phone (the caller checks the code itself). */
    private JSONObject resetPassword(Backend.Call c) {
        String phone = text(c.get("userName"));
        JSONObject user = userByPhone(phone);
        if (user == null) {
            return fail("该手机号还未在本平台注册过");
        }
        String password = text(c.get("userPassword"));
        if (password.length() < 6) {
            return fail("密码位数小于6");
        }
        if (!useCode(phone, null)) {
            return fail("请先获取验证码");
        }
        user.put("password", password);
        return ok("密码修改成功", phone);
    }

    private JSONObject changePassword(Backend.Call c) {
        JSONObject user = user(c.get("userId"));
        if (user == null) {
            return fail("请先登录");
        }
        if (!text(c.get("oldPw")).equals(str(user, "password"))) {
            return fail("当前密码不正确");
        }
        String password = text(c.get("userPassword"));
        if (password.length() < 6) {
            return fail("密码位数小于6");
        }
        user.put("password", password);
        return ok("密码修改成功", id(user));
    }

    /** Flips whether others may find the user by phone number (1: they may not). */
    private JSONObject changePhoneFlag(Backend.Call c) {
        JSONObject user = user(c.get("superId"));
        if (user == null) {
            return fail("请先登录");
        }
        user.put("phoneFlag", user.getIntValue("phoneFlag") == 1 ? 0 : 1);
        return ok("设置成功", user.getIntValue("phoneFlag"));
    }

    /**
     * The users among the phone's contacts (jsonInfo: [{contactName, contactsNumber}]) who let
     * others find them by phone; newFlag marks those who joined after timeData.
     */
    private JSONObject contactFriends(Backend.Call c) {
        int me = toInt(c.get("superId"), 0);
        long since = parseTime(c.get("timeData"));
        JSONArray contacts;
        try {
            contacts = JSON.parseArray(text(c.get("jsonInfo")));
        } catch (RuntimeException e) {
            contacts = null;
        }
        JSONArray out = new JSONArray();
        Set<Integer> seen = new LinkedHashSet<Integer>();
        for (JSONObject contact : objects(contacts)) {
            String number = str(contact, "contactsNumber").replaceAll("[^0-9]", "");
            if (number.length() > 11 && number.startsWith("86")) {
                number = number.substring(number.length() - 11);
            }
            JSONObject u = userByPhone(number);
            if (u == null || id(u) == me || u.getIntValue("phoneFlag") == 1 || !seen.add(id(u))) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("contactsName", str(contact, "contactName"));
            o.put("title", titles(id(u)));
            o.put("flag", likes(me, USER, id(u)) ? 1 : 0);
            o.put("newFlag", since >= 0 && u.getLongValue("createTime") > since ? 1 : 0);
            o.put("udImgurl", str(u, "headImg"));
            o.put("userName", str(u, "phone"));
            o.put("udNickname", nick(u));
            o.put("udUserId", id(u));
            out.add(o);
        }
        return ok("查询成功", out);
    }

    private JSONObject login(Backend.Call c) {
        String name = text(c.get("userName"));
        JSONObject user = userByPhone(name);
        if (user == null) {
            for (JSONObject u : all("users")) {
                if (name.equals(u.getString("nickName"))) {
                    user = u;
                }
            }
        }
        if (user == null || empty(user.getString("password")) || !user.getString("password").equals(text(c.get("userPassword")))) {
            return fail("用户名或密码错误");
        }
        JSONArray out = new JSONArray();
        out.add(userView(user, id(user), true));
        return ok("登录成功", out);
    }

    /** userName: the phone; userUser: the sms code issued to it. */
    private JSONObject register(Backend.Call c) {
        String phone = text(c.get("userName"));
        if (!validPhone(phone, "0")) {
            return fail("请输入正确的手机号码");
        }
        if (userByPhone(phone) != null) {
            return coded("000015", "账号已存在", phone);
        }
        String password = text(c.get("userPassword"));
        if (password.length() < 6) {
            return fail("密码位数小于6");
        }
        if (!useCode(phone, c.get("userUser"))) {
            return fail("验证码不正确，请重新输入");
        }
        JSONObject user = newUser(phone, password, "用户" + phone.substring(phone.length() - 4), "", 0);
        JSONArray out = new JSONArray();
        out.add(userView(user, id(user), true));
        return ok("注册成功", out);
    }

    /** A third-party account's user (url "0"), or url "1" when it still needs a phone. */
    private JSONObject loginOther(Backend.Call c) {
        if (empty(c.get("only"))) {
            return fail("缺少第三方账号");
        }
        JSONObject bind = binding(c.get("type"), c.get("only"));
        JSONObject user = bind == null ? null : user(bind.getIntValue("userId"));
        if (user == null) {
            return withUrl(ok("请绑定手机号", ""), "1");
        }
        JSONArray out = new JSONArray();
        out.add(musUser(user));
        return withUrl(ok("登录成功", out), "0");
    }

    /** Binds a third-party account to the phone's user, or to a new user from its data. */
    private JSONObject registerThree(Backend.Call c) {
        String phone = text(c.get("phone"));
        if (!validPhone(phone, "0")) {
            return fail("请输入正确的手机号码");
        }
        if (empty(c.get("three.regOnly"))) {
            return fail("缺少第三方账号");
        }
        if (!useCode(phone, null)) {
            return fail("请先获取验证码");
        }
        JSONObject user = userByPhone(phone);
        if (user == null) {
            String name = empty(c.get("three.regName")) ? "用户" + phone.substring(phone.length() - 4) : text(c.get("three.regName"));
            user = newUser(phone, "", name, text(c.get("three.imgUrl")), toInt(c.get("three.regSex"), 0));
        }
        bind(user, c.get("three.regType"), c.get("three.regOnly"));
        JSONArray out = new JSONArray();
        out.add(musUser(user));
        return ok("绑定成功", out);
    }

    /** Moves the user to a new phone number once a code went to it. */
    private JSONObject bindNewPhone(Backend.Call c) {
        JSONObject user = user(c.get("superId"));
        if (user == null) {
            return fail("请先登录");
        }
        String phone = text(c.get("phone"));
        if (!validPhone(phone, "0")) {
            return fail("请输入正确的手机号码");
        }
        JSONObject other = userByPhone(phone);
        if (other != null && id(other) != id(user)) {
            return fail("该手机号已经被注册过");
        }
        if (!useCode(phone, null)) {
            return fail("请先获取验证码");
        }
        user.put("phone", phone);
        return ok("成功绑定新手机号", phone);
    }

    /** A user's profile, nick name and introduction hex-encoded. */
    private JSONObject userInfo(Backend.Call c) {
        JSONObject user = user(c.get("superId"));
        if (user == null) {
            return fail("用户不存在");
        }
        JSONArray out = new JSONArray();
        out.add(userView(user, toInt(c.get("loginId"), 0), true));
        return ok("查询成功", out);
    }

    // ---------------------------------------------------------------- musicians, songs, albums

    private JSONObject musicianInfo(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        JSONArray out = new JSONArray();
        if (m != null) {
            out.add(musicianView(m, toInt(c.get("loginId"), 0)));
        }
        return ok(m == null ? "音乐人不存在" : "查询成功", out);
    }

    private JSONObject musicById(Backend.Call c) {
        JSONObject s = song(text(c.get("superId")));
        if (s == null) {
            return fail("歌曲不存在");
        }
        JSONObject m = musician(s.getString("owner"));
        JSONObject o = new JSONObject();
        o.put("music", songView(s, toInt(c.get("loginId"), 0)));
        o.put("udImg", str(m, "headImage"));
        o.put("loveNum", likeCount(SONG, id(s)));
        JSONArray out = new JSONArray();
        out.add(o);
        return ok("查询成功", out);
    }

    private JSONObject musicianAlbums(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        JSONArray out = new JSONArray();
        for (JSONObject a : all("albums")) {
            if (m != null && a.getIntValue("musician") == id(m)) {
                out.add(albumView(a));
            }
        }
        return ok("查询成功", out);
    }

    private JSONObject albumSongs(Backend.Call c) {
        JSONObject a = album(text(c.get("superId")));
        if (a == null) {
            return ok("专辑不存在", new JSONArray());
        }
        return ok("查询成功", songViews(albumSongList(id(a)), 0));
    }

    private JSONObject musicianSongs(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        List<JSONObject> songs = m == null ? new ArrayList<JSONObject>() : songsOf(id(m));
        return ok("查询成功", songViews(page(songs, c.getInt("page", 1), c.getInt("countPage", 100)), 0));
    }

    /** One play of a song by loveUserId (0 for nobody logged in). */
    private JSONObject countPlay(Backend.Call c) {
        JSONObject s = song(text(c.get("superId")));
        if (s == null) {
            return fail("歌曲不存在");
        }
        s.put("playCount", s.getIntValue("playCount") + 1);
        JSONObject play = new JSONObject();
        play.put("songId", id(s));
        play.put("userId", toInt(c.get("loveUserId"), 0));
        play.put("time", now());
        b.list("plays").add(play);
        return ok("播放成功", s.getIntValue("playCount"));
    }

    private List<JSONObject> playsBy(int userId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : all("plays")) {
            if (userId > 0 && p.getIntValue("userId") == userId) {
                out.add(p);
            }
        }
        return out;
    }

    /** The songs a user played, last played first, with how often. */
    private JSONObject history(Backend.Call c) {
        int userId = toInt(c.get("superId"), -1);
        List<JSONObject> plays = playsBy(userId);
        newestFirst(plays, "time");
        Map<Integer, List<JSONObject>> bySong = new LinkedHashMap<Integer, List<JSONObject>>();
        for (JSONObject p : plays) {
            if (!bySong.containsKey(p.getIntValue("songId"))) {
                bySong.put(p.getIntValue("songId"), new ArrayList<JSONObject>());
            }
            bySong.get(p.getIntValue("songId")).add(p);
        }
        JSONObject user = user(userId);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Map.Entry<Integer, List<JSONObject>> e : bySong.entrySet()) {
            JSONObject s = song(e.getKey());
            if (s == null) {
                continue;
            }
            JSONObject view = songView(s, userId);
            List<JSONObject> times = e.getValue();
            JSONObject o = new JSONObject();
            o.put("boId", id(s));
            o.put("boMusicid", id(s));
            o.put("boName", view.getString("songName"));
            o.put("boMark", "");
            o.put("boUrl", view.getString("songUrl"));
            o.put("boTwourl", view.getString("songUrlMp3"));
            o.put("boMusicername", view.getString("singer"));
            o.put("boMusicerid", view.getIntValue("owner"));
            o.put("boTwoimg", view.getString("albumImg"));
            o.put("boAlbname", view.getString("albumName"));
            o.put("boAlbid", view.getIntValue("albumId"));
            o.put("boTime", format(times.get(0).getLongValue("time")));
            o.put("boLasttime", format(times.get(0).getLongValue("time")));
            o.put("boCreatetime", format(times.get(times.size() - 1).getLongValue("time")));
            o.put("boNum", times.size());
            o.put("boUserid", userId);
            o.put("bpUsername", nick(user));
            o.put("comNot", likes(userId, SONG, id(s)) ? 1 : 0);
            rows.add(o);
        }
        return ok("查询成功", array(page(rows, c.getInt("page", 1), c.getInt("countPage", 20))));
    }

    /** The newest musicians first, by the time they joined. */
    private JSONObject musicianPage(Backend.Call c) {
        List<JSONObject> list = all("musicians");
        newestFirst(list, "createTime");
        return ok("查询成功", musicianViews(page(list, c.getInt("page", 1), c.getInt("countPage", 50)), 0));
    }

    /** Musicians by plays of their songs over the last days; myListen is that count. */
    private JSONObject hotMusicians(Backend.Call c, int days) {
        long since = now() - days * DAY;
        final Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
        for (JSONObject p : all("plays")) {
            JSONObject s = song(p.get("songId"));
            if (s != null && p.getLongValue("time") >= since) {
                Integer n = counts.get(s.getIntValue("owner"));
                counts.put(s.getIntValue("owner"), n == null ? 1 : n + 1);
            }
        }
        List<JSONObject> list = musiciansByFans();
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                Integer a = counts.get(id(x));
                Integer z = counts.get(id(y));
                return (z == null ? 0 : z) - (a == null ? 0 : a);
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject m : list) {
            JSONObject o = musicianView(m, 0);
            Integer n = counts.get(id(m));
            o.put("myListen", n == null ? 0 : n);
            out.add(o);
        }
        return ok("查询成功", out);
    }

    private JSONObject musicianSubjects(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        JSONArray out = new JSONArray();
        for (JSONObject s : all("subjects")) {
            if (m != null && s.getIntValue("publishState") == 1 && ints(s.getJSONArray("musicianIds")).contains(id(m))) {
                out.add(subjectView(s, 0));
            }
        }
        return ok("查询成功", out);
    }

    /** A room as app/v1 shows it, with "" and [] where a field is missing. */
    @Override
    JSONObject roomView(JSONObject room) {
        JSONObject o = super.roomView(room);
        for (String field : ROOM_FIELDS) {
            o.put(field, str(room, field));
        }
        if (o.get("imageDOS") == null) {
            o.put("imageDOS", new JSONArray());
        }
        return o;
    }

    /** Rooms whose name, place or features hold the keyword (all for none). */
    private JSONObject rooms(Backend.Call c) {
        String key = text(c.get("keyword"));
        JSONArray out = new JSONArray();
        for (JSONObject r : all("rooms")) {
            if (key.isEmpty() || contains(r.getString("roomName"), key) || contains(r.getString("city"), key)
                    || contains(r.getString("area"), key) || contains(r.getString("address"), key)
                    || contains(r.getString("feature"), key) || contains(r.getString("facilities"), key)) {
                out.add(roomView(r));
            }
        }
        return ok("查询成功", out);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A room's page for the web view. */
    private JSONObject roomPage(Backend.Call c) {
        JSONObject r = b.find("rooms", "id", text(c.get("superId")));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        if (r == null) {
            page.append("排练室</title></head><body><p>排练室不存在</p></body></html>");
            return Backend.textAnswer("text/html; charset=utf-8", page.toString());
        }
        JSONObject v = roomView(r);
        page.append(html(v.getString("roomName"))).append("</title></head><body>");
        page.append("<h1>").append(html(v.getString("roomName"))).append("</h1>");
        page.append("<p>").append(html(v.getString("province") + v.getString("city") + v.getString("area") + v.getString("address"))).append("</p>");
        page.append("<p>").append(html(v.getString("introduce"))).append("</p>");
        page.append("<p>特色：").append(html(v.getString("feature"))).append("</p>");
        page.append("<p>设备：").append(html(v.getString("facilities"))).append("</p>");
        page.append("<p>规则：").append(html(v.getString("rule"))).append("</p>");
        page.append("<p>价格：").append(v.getIntValue("lowPrice") / 100).append(" - ").append(v.getIntValue("highPrice") / 100).append(" 元/小时</p>");
        page.append("<p>评分：").append(v.getIntValue("averageScore")).append("（").append(v.getIntValue("totalComments")).append(" 条评价）</p>");
        page.append("</body></html>");
        return Backend.textAnswer("text/html; charset=utf-8", page.toString());
    }

    // ---------------------------------------------------------------- musician admin

    /** The musician page the calling user looks after, by a user id. */
    private JSONObject keptMusician(String userId) {
        return ownedMusician(toInt(userId, -1));
    }

    /** Replaces the members of superId's musician page with jsonInfo (SendMenberInfo rows). */
    private JSONObject editMembers(Backend.Call c) {
        JSONObject m = keptMusician(c.get("superId"));
        if (m == null) {
            return fail("您还不是音乐人主页的管理员");
        }
        JSONArray rows;
        try {
            rows = JSON.parseArray(text(c.get("jsonInfo")));
        } catch (RuntimeException e) {
            rows = null;
        }
        if (rows == null) {
            return fail("成员信息有误");
        }
        int nextId = 0;
        for (JSONObject other : all("musicians")) {
            for (JSONObject member : objects(other.getJSONArray("members"))) {
                nextId = Math.max(nextId, id(member));
            }
        }
        JSONArray members = new JSONArray();
        for (JSONObject row : objects(rows)) {
            JSONObject linked = user(row.getString("userId"));
            String name = str(row, "menberName");
            if (name.isEmpty() && linked == null) {
                continue;
            }
            JSONObject member = new JSONObject();
            member.put("id", ++nextId);
            member.put("menberId", linked == null ? 0 : id(linked));
            member.put("menberName", name.isEmpty() ? nick(linked) : name);
            member.put("nickname", linked == null ? name : nick(linked));
            member.put("menberType", toInt(row.getString("menberType"), 1));
            member.put("userImg", linked == null ? "" : str(linked, "headImg"));
            member.put("memberImage", linked == null ? "" : str(linked, "headImg"));
            member.put("post", str(row, "userRemark"));
            member.put("userRemark", str(row, "userRemark"));
            member.put("userCreateTime", format(now(), "yyyy-MM-dd"));
            members.add(member);
        }
        m.put("members", members);
        return ok("修改成功", members);
    }

    /** Unlinks the user superId from loginId's musician page; the member row stays. */
    private JSONObject unlinkMember(Backend.Call c) {
        JSONObject m = keptMusician(c.get("loginId"));
        if (m == null) {
            return fail("您还不是音乐人主页的管理员");
        }
        int userId = toInt(c.get("superId"), -1);
        boolean found = false;
        for (JSONObject member : objects(m.getJSONArray("members"))) {
            if (userId > 0 && member.getIntValue("menberId") == userId) {
                member.put("menberId", 0);
                member.put("userImg", "");
                found = true;
            }
        }
        return found ? ok("解除关联成功", userId) : fail("该成员没有关联用户");
    }

    /** The page's place, company, styles (sl.oneClass, sl.twoClass, sl.style1-3) and introduction. */
    private JSONObject submitMusician(Backend.Call c) {
        JSONObject m = keptMusician(c.get("superId"));
        if (m == null) {
            return fail("您还不是音乐人主页的管理员");
        }
        JSONObject one = classify(toInt(c.get("sl.oneClass"), -1));
        if (one == null || one.getIntValue("classifySuper") != 0) {
            return fail("请选择风格");
        }
        JSONObject two = classify(toInt(c.get("sl.twoClass"), -1));
        String province = text(c.get("pojo.provice"));
        String city = text(c.get("pojo.city"));
        if (!city.isEmpty()) {
            m.put("province", province);
            m.put("city", city);
            m.put("address", province.equals(city) ? city : province + city);
        }
        m.put("country", text(c.get("pojo.contry")));
        m.put("company", text(c.get("pojo.conpany")));
        JSONArray labelIds = new JSONArray();
        labelIds.add(one.getIntValue("classifyId"));
        m.put("labelIds", labelIds);
        JSONArray twoIds = new JSONArray();
        if (two != null && two.getIntValue("classifySuper") == one.getIntValue("classifyId")) {
            twoIds.add(two.getIntValue("classifyId"));
        }
        m.put("twoClassIds", twoIds);
        JSONArray custom = new JSONArray();
        for (String key : new String[]{"sl.style1", "sl.style2", "sl.style3"}) {
            if (!empty(c.get(key))) {
                custom.add(text(c.get(key)));
            }
        }
        m.put("customLabels", custom);
        if (c.get("userDetail.udMark") != null) {
            m.put("introduce", text(c.get("userDetail.udMark")));
        }
        return ok("修改成功", musicianView(m, 0));
    }

    /** A musician page's backgrounds; the first time taken from musicians[].backgrounds. */
    private List<JSONObject> backsOf(JSONObject m) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject back : all("musicianBacks")) {
            if (back.getIntValue("musicianId") == id(m)) {
                out.add(back);
            }
        }
        if (out.isEmpty() && !m.getBooleanValue("backsKept")) {
            List<Object> images = m.getJSONArray("backgrounds") == null ? new JSONArray() : m.getJSONArray("backgrounds");
            for (int i = 0; i < images.size(); i++) {
                JSONObject back = new JSONObject();
                back.put("musicianId", id(m));
                back.put("musicerImg", String.valueOf(images.get(i)));
                back.put("musicerMark", "");
                back.put("musicerFlag", i == 0 ? 1 : 0);
                out.add(add("musicianBacks", back));
            }
        }
        m.put("backsKept", true);
        return out;
    }

    /** Puts musicians[].backgrounds in step with the backgrounds: the main one first. */
    private void syncBackgrounds(JSONObject m) {
        JSONArray images = new JSONArray();
        List<JSONObject> backs = backsOf(m);
        for (JSONObject back : backs) {
            if (back.getIntValue("musicerFlag") == 1) {
                images.add(back.getString("musicerImg"));
            }
        }
        for (JSONObject back : backs) {
            if (back.getIntValue("musicerFlag") != 1) {
                images.add(back.getString("musicerImg"));
            }
        }
        m.put("backgrounds", images);
    }

    private String mainBackground(JSONObject m) {
        JSONArray images = m.getJSONArray("backgrounds");
        return images == null || images.isEmpty() ? str(m, "image") : images.getString(0);
    }

    private static JSONObject backView(JSONObject back) {
        JSONObject o = new JSONObject();
        o.put("id", id(back));
        o.put("musicerImg", back.getString("musicerImg"));
        o.put("musicerUserid", back.getIntValue("musicianId"));
        o.put("musicerMark", str(back, "musicerMark"));
        o.put("musicerFlag", back.getIntValue("musicerFlag"));
        return o;
    }

    private JSONObject backs(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        JSONArray out = new JSONArray();
        if (m != null) {
            for (JSONObject back : backsOf(m)) {
                out.add(backView(back));
            }
        }
        return ok("查询成功", out);
    }

    private JSONObject deleteBack(Backend.Call c) {
        JSONObject back = b.find("musicianBacks", "id", text(c.get("superId")));
        if (back == null) {
            return fail("封面不存在");
        }
        b.list("musicianBacks").remove(back);
        JSONObject m = musician(back.getIntValue("musicianId"));
        if (m != null) {
            syncBackgrounds(m);
        }
        return ok("删除成功", id(back));
    }

    private JSONObject mainBack(Backend.Call c) {
        JSONObject back = b.find("musicianBacks", "id", text(c.get("superId")));
        if (back == null) {
            return fail("封面不存在");
        }
        for (JSONObject other : all("musicianBacks")) {
            if (other.getIntValue("musicianId") == back.getIntValue("musicianId")) {
                other.put("musicerFlag", id(other) == id(back) ? 1 : 0);
            }
        }
        JSONObject m = musician(back.getIntValue("musicianId"));
        if (m != null) {
            syncBackgrounds(m);
        }
        return ok("设置成功", id(back));
    }

    private static JSONObject linkView(JSONObject link) {
        JSONObject o = new JSONObject();
        o.put("id", id(link));
        o.put("pingName", link.getString("pingName"));
        o.put("pingUrl", str(link, "pingUrl"));
        o.put("pingMark", str(link, "pingMark"));
        o.put("pingUserid", link.getString("musicianId"));
        return o;
    }

    private JSONObject links(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        JSONArray out = new JSONArray();
        for (JSONObject link : all("musicianLinks")) {
            if (m != null && link.getIntValue("musicianId") == id(m)) {
                out.add(linkView(link));
            }
        }
        return ok("查询成功", out);
    }

    /** Adds a link (myPing.pingUserid, myPing.pingName, myPing.pingUrl). */
    private JSONObject insertLink(Backend.Call c) {
        JSONObject m = pageMusician(c.get("myPing.pingUserid"));
        if (m == null) {
            return fail("音乐人不存在");
        }
        String name = text(c.get("myPing.pingName"));
        if (name.isEmpty()) {
            return fail("请输入平台名称");
        }
        String url = c.get("myPing.pingUrl");
        JSONObject link = new JSONObject();
        link.put("musicianId", id(m));
        link.put("pingName", name);
        link.put("pingUrl", text(url));
        link.put("pingMark", "");
        add("musicianLinks", link);
        return ok("添加成功", linkView(link));
    }

    private JSONObject deleteLink(Backend.Call c) {
        JSONObject link = b.find("musicianLinks", "id", text(c.get("superId")));
        if (link == null) {
            return fail("链接不存在");
        }
        b.list("musicianLinks").remove(link);
        return ok("删除成功", id(link));
    }

    private static JSONObject dateView(JSONObject d) {
        JSONObject o = new JSONObject();
        o.put("id", id(d));
        o.put("musicerUserid", d.getIntValue("musicianId"));
        o.put("musicerDay", d.getString("musicerDay"));
        o.put("musicerMark", str(d, "musicerMark"));
        o.put("remark", str(d, "remark"));
        o.put("musicerUrl", str(d, "musicerUrl"));
        return o;
    }

    private JSONObject dates(Backend.Call c) {
        JSONObject m = pageMusician(c.get("superId"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject d : all("musicianDates")) {
            if (m != null && d.getIntValue("musicianId") == id(m)) {
                found.add(d);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return str(x, "musicerDay").compareTo(str(y, "musicerDay"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject d : found) {
            out.add(dateView(d));
        }
        return ok("查询成功", out);
    }

    private JSONObject insertDate(Backend.Call c) {
        JSONObject m = pageMusician(c.get("myDate.musicerUserid"));
        if (m == null) {
            return fail("音乐人不存在");
        }
        String day = text(c.get("myDate.musicerDay"));
        if (parseTime(day) < 0) {
            return fail("请选择时间");
        }
        JSONObject d = new JSONObject();
        d.put("musicianId", id(m));
        d.put("musicerDay", day);
        d.put("musicerMark", text(c.get("myDate.musicerMark")));
        d.put("remark", text(c.get("myDate.remark")));
        d.put("musicerUrl", text(c.get("myDate.musicerUrl")));
        add("musicianDates", d);
        return ok("添加成功", dateView(d));
    }

    private JSONObject deleteDate(Backend.Call c) {
        JSONObject d = b.find("musicianDates", "id", text(c.get("superId")));
        if (d == null) {
            return fail("日程不存在");
        }
        b.list("musicianDates").remove(d);
        return ok("删除成功", id(d));
    }

    // ---------------------------------------------------------------- styles

    private JSONObject classify(int classifyId) {
        return b.find("classifies", "classifyId", classifyId);
    }

    private List<JSONObject> childClassifies(int superId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : all("classifies")) {
            if (c.getIntValue("classifySuper") == superId) {
                out.add(c);
            }
        }
        return out;
    }

    /** A style as MusicerStyle reads it; musMusicClassifies names its sub-styles. */
    private JSONObject classifyView(JSONObject c) {
        JSONObject o = (JSONObject) c.clone();
        JSONArray children = new JSONArray();
        for (JSONObject child : childClassifies(c.getIntValue("classifyId"))) {
            children.add(child.getString("classifyName"));
        }
        o.put("musMusicClassifies", children);
        return o;
    }

    private JSONArray classifyViews(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject c : list) {
            out.add(classifyView(c));
        }
        return out;
    }

    /** Main styles with the sub-styles the key word matches (all of them when the main one does). */
    private JSONObject classSearch(Backend.Call c) {
        String key = text(c.get("keyName"));
        JSONArray out = new JSONArray();
        if (key.isEmpty()) {
            return ok("查询成功", out);
        }
        for (JSONObject one : childClassifies(0)) {
            boolean all = contains(one.getString("classifyName"), key);
            List<JSONObject> two = new ArrayList<JSONObject>();
            for (JSONObject child : childClassifies(one.getIntValue("classifyId"))) {
                if (all || contains(child.getString("classifyName"), key)) {
                    two.add(child);
                }
            }
            if (all || !two.isEmpty()) {
                JSONObject o = new JSONObject();
                o.put("oneClasss", classifyView(one));
                o.put("twoClass", classifyViews(two));
                out.add(o);
            }
        }
        return ok("查询成功", out);
    }

    private JSONObject musiciansByClassify(Backend.Call c) {
        int classifyId = toInt(c.get("superId"), -1);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : musiciansByFans()) {
            if (ints(m.getJSONArray("labelIds")).contains(classifyId) || ints(m.getJSONArray("twoClassIds")).contains(classifyId)) {
                found.add(m);
            }
        }
        return ok("查询成功", musicianViews(page(found, c.getInt("page", 1), c.getInt("countPage", 100)), toInt(c.get("loginId"), 0)));
    }

    /** The main styles, "selected" 1 for those the user chose (users[].styleIds). */
    private JSONObject findStyles(Backend.Call c) {
        JSONObject user = user(c.get("userId"));
        List<Integer> chosen = user == null ? new ArrayList<Integer>() : ints(user.getJSONArray("styleIds"));
        JSONArray out = new JSONArray();
        for (JSONObject one : childClassifies(0)) {
            JSONObject o = classifyView(one);
            o.put("selected", chosen.contains(one.getIntValue("classifyId")) ? 1 : 0);
            out.add(o);
        }
        return ok("查询成功", out);
    }

    // ---------------------------------------------------------------- nearby

    private static boolean validPlace(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && (lat != 0 || lng != 0);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", metres / 1000);
    }

    /** The stored city nearest to a place. */
    private JSONObject nearestCity(double lat, double lng) {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JSONObject city : all("cities")) {
            double d = distance(lat, lng, city.getDoubleValue("lat"), city.getDoubleValue("lng"));
            if (d < bestDistance) {
                best = city;
                bestDistance = d;
            }
        }
        return best;
    }

    private String placeName(double lat, double lng) {
        JSONObject city = nearestCity(lat, lng);
        if (city == null) {
            return "";
        }
        String province = str(city, "province");
        String name = str(city, "city");
        return province.equals(name) ? name : province + name;
    }

    /** Stores where the user is (userX latitude, userY longitude); url names the place. */
    private JSONObject saveLocation(Backend.Call c) {
        JSONObject user = user(c.get("userId"));
        double lat = toDouble(c.get("userX"));
        double lng = toDouble(c.get("userY"));
        if (user == null) {
            return withUrl(fail("请先登录"), "");
        }
        if (!validPlace(lat, lng)) {
            return withUrl(fail("无法获取您的位置"), "");
        }
        JSONObject place = b.find("userLocations", "userId", id(user));
        if (place == null) {
            place = new JSONObject();
            place.put("userId", id(user));
            add("userLocations", place);
        }
        place.put("userX", lat);
        place.put("userY", lng);
        place.put("time", now());
        String name = placeName(lat, lng);
        return withUrl(ok("定位成功", name), name);
    }

    private JSONObject locationName(Backend.Call c) {
        double lat = toDouble(c.get("userX"));
        double lng = toDouble(c.get("userY"));
        if (!validPlace(lat, lng)) {
            return withUrl(fail("无法获取您的位置"), "");
        }
        String name = placeName(lat, lng);
        return withUrl(ok("定位成功", name), name);
    }

    /** Other users with a stored place, nearest first, optionally by nick name. */
    private JSONObject nearby(Backend.Call c, String keyWord) {
        int me = toInt(c.get("loginId"), 0);
        final double lat = toDouble(c.get("userX"));
        final double lng = toDouble(c.get("userY"));
        if (!validPlace(lat, lng)) {
            return ok("无法获取您的位置", new JSONArray());
        }
        String key = text(keyWord);
        List<JSONObject> places = new ArrayList<JSONObject>();
        for (JSONObject p : all("userLocations")) {
            JSONObject u = user(p.getIntValue("userId"));
            if (u != null && id(u) != me && (key.isEmpty() || contains(nick(u), key))) {
                places.add(p);
            }
        }
        Collections.sort(places, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Double.compare(distance(lat, lng, x.getDoubleValue("userX"), x.getDoubleValue("userY")),
                        distance(lat, lng, y.getDoubleValue("userX"), y.getDoubleValue("userY")));
            }
        });
        if (keyWord == null) {
            places = page(places, c.getInt("page", 1), c.getInt("countPage", 20));
        }
        JSONArray out = new JSONArray();
        for (JSONObject p : places) {
            JSONObject o = userView(user(p.getIntValue("userId")), me, false);
            o.put("distance", distanceText(distance(lat, lng, p.getDoubleValue("userX"), p.getDoubleValue("userY"))));
            out.add(o);
        }
        return ok("查询成功", out);
    }

    // ---------------------------------------------------------------- searches

    private void countSearch(String key) {
        if (key.isEmpty()) {
            return;
        }
        JSONObject found = b.find("hotSearches", "searchKey", key);
        if (found == null) {
            found = new JSONObject();
            found.put("searchKey", key);
            found.put("count", 0);
            add("hotSearches", found);
        }
        found.put("count", found.getIntValue("count") + 1);
    }

    private JSONObject hotSearches(Backend.Call c) {
        List<JSONObject> list = all("hotSearches");
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int d = y.getIntValue("count") - x.getIntValue("count");
                return d != 0 ? d : id(x) - id(y);
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject h : page(list, 1, 10)) {
            JSONObject o = new JSONObject();
            o.put("searchId", id(h));
            o.put("searchKey", h.getString("searchKey"));
            out.add(o);
        }
        return ok("查询成功", out);
    }

    private List<Integer> usersMatching(String key, int except) {
        List<Integer> out = new ArrayList<Integer>();
        for (JSONObject u : all("users")) {
            if (id(u) != except && (contains(nick(u), key) || (key.equals(str(u, "phone")) && u.getIntValue("phoneFlag") != 1))) {
                out.add(id(u));
            }
        }
        return out;
    }

    /** keyName in type 7 users, 1 musicians, 0 songs, 2 albums, 8 activities, 11 subjects. */
    private JSONObject search(Backend.Call c) {
        String key = text(c.get("keyName"));
        int viewer = toInt(c.get("loginId"), 0);
        int type = toInt(c.get("type"), USER);
        countSearch(key);
        int pageNo = c.getInt("pageNo", 1);
        int size = c.getInt("pageSize", 20);
        if (key.isEmpty()) {
            return ok("请输入关键字", new JSONArray());
        }
        JSONArray out = new JSONArray();
        if (type == USER) {
            out = userViews(page(usersMatching(key, -1), pageNo, size), viewer);
        } else if (type == MUSICIAN) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject m : musiciansByFans()) {
                if (contains(m.getString("musicianName"), key)) {
                    found.add(m);
                }
            }
            out = musicianViews(page(found, pageNo, size), viewer);
        } else if (type == SONG) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject s : all("songs")) {
                JSONObject m = musician(s.getString("owner"));
                if (contains(s.getString("songName"), key) || (m != null && contains(m.getString("musicianName"), key))) {
                    found.add(s);
                }
            }
            out = songViews(page(found, pageNo, size), viewer);
        } else if (type == ALBUM) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject a : all("albums")) {
                JSONObject m = musician(a.getString("musician"));
                if (contains(a.getString("albumName"), key) || (m != null && contains(m.getString("musicianName"), key))) {
                    found.add(a);
                }
            }
            for (JSONObject a : page(found, pageNo, size)) {
                out.add(albumView(a));
            }
        } else if (type == ACTIVITY) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject a : sortedActivities("new")) {
                if (matchesActivity(a, key)) {
                    found.add(a);
                }
            }
            out = activityViews(page(found, pageNo, size));
        } else if (type == SUBJECT) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject s : all("subjects")) {
                if (s.getIntValue("publishState") == 1 && (contains(s.getString("title"), key) || contains(s.getString("content"), key))) {
                    found.add(s);
                }
            }
            for (JSONObject s : page(found, pageNo, size)) {
                out.add(subjectView(s, viewer));
            }
        }
        return ok("查询成功", out);
    }

    /** Users by nick name or phone number; withFlag also leaves out superId and marks follows. */
    private JSONObject searchUsers(Backend.Call c, boolean withFlag) {
        String key = text(c.get("keyName"));
        if (key.isEmpty()) {
            return ok("请输入关键字", new JSONArray());
        }
        int viewer = withFlag ? toInt(c.get("superId"), 0) : 0;
        return ok("查询成功", userViews(usersMatching(key, withFlag ? viewer : -1), viewer));
    }

    /** Musicians most followed first; type 0 (distance) nearest first when userX/userY place the caller (by their city). */
    private JSONObject singers(Backend.Call c) {
        int viewer = toInt(c.get("superId"), 0);
        final double lat = toDouble(c.get("userX"));
        final double lng = toDouble(c.get("userY"));
        String key = text(c.get("keyName"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : musiciansByFans()) {
            if (key.isEmpty() || contains(m.getString("musicianName"), key)) {
                found.add(m);
            }
        }
        final boolean placed = validPlace(lat, lng);
        if (placed && toInt(c.get("type"), 0) == 0) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject x, JSONObject y) {
                    return Double.compare(cityDistance(x, lat, lng), cityDistance(y, lat, lng));
                }
            });
        }
        if (c.get("page") != null) {
            found = page(found, c.getInt("page", 1), c.getInt("countPage", 20));
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : found) {
            JSONObject o = musicianView(m, viewer);
            double d = placed ? cityDistance(m, lat, lng) : Double.MAX_VALUE;
            o.put("distance", d == Double.MAX_VALUE ? "" : distanceText(d));
            out.add(o);
        }
        return ok("查询成功", out);
    }

    private double cityDistance(JSONObject m, double lat, double lng) {
        JSONObject city = b.find("cities", "city", str(m, "city"));
        return city == null ? Double.MAX_VALUE : distance(lat, lng, city.getDoubleValue("lat"), city.getDoubleValue("lng"));
    }

    // ---------------------------------------------------------------- feedback and uploads

    /** Feedback (backQuestion, backPhone, backMark; also under "faedBack."). */
    private JSONObject feedback(Backend.Call c) {
        String question = text(c.get("backQuestion") != null ? c.get("backQuestion") : c.get("faedBack.backQuestion"));
        if (question.isEmpty()) {
            return fail("请输入您的意见");
        }
        String mark = c.get("faedBack.backMark");
        if (mark == null) {
            for (String key : c.params.keySet()) {
                if (key.startsWith("faedBack.backMark")) {
                    mark = key.substring("faedBack.backMark".length());
                }
            }
        }
        JSONObject f = new JSONObject();
        f.put("userId", toInt(c.get("superId"), 0));
        f.put("backPhone", text(c.get("backPhone") != null ? c.get("backPhone") : c.get("faedBack.backPhone")));
        f.put("backQuestion", question);
        f.put("backMark", text(mark));
        f.put("createTime", now());
        add("feedbacks", f);
        return ok("提交成功", id(f));
    }

    /** The uploaded file's name: a multipart file part gives its file name under the part's name. */
    private static String uploadedName(Backend.Call c) {
        if (!c.contentType.startsWith("multipart/form-data")) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]+)\"").matcher(c.rawBody);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Keeps an uploaded file's record and answers its stored path (data and url). "musician"
     * makes it the head image of superId's musician page, "bg" a background of back.musicerUserid's
     * page, "webbg" the cover of superId's page.
     */
    private JSONObject upload(Backend.Call c, String kind) {
        String name = uploadedName(c);
        if (empty(name)) {
            return withUrl(fail("没有收到文件"), "");
        }
        String owner = c.get("superId") != null ? c.get("superId") : c.get("back.musicerUserid");
        JSONObject u = new JSONObject();
        u.put("kind", kind);
        u.put("userId", toInt(owner, 0));
        u.put("fileName", name);
        u.put("size", c.rawBody.length());
        u.put("createTime", now());
        add("uploads", u);
        String path = "upload/" + kind + "/" + id(u) + "/" + name;
        u.put("path", path);
        if ("musician".equals(kind) || "bg".equals(kind) || "webbg".equals(kind)) {
            JSONObject m = pageMusician(owner);
            if (m == null) {
                b.list("uploads").remove(u);
                return withUrl(fail("音乐人不存在"), "");
            }
            if ("musician".equals(kind)) {
                m.put("headImage", path);
            } else if ("webbg".equals(kind)) {
                m.put("image", path);
            } else {
                List<JSONObject> backs = backsOf(m);
                JSONObject back = new JSONObject();
                back.put("musicianId", id(m));
                back.put("musicerImg", path);
                back.put("musicerMark", "");
                back.put("musicerFlag", backs.isEmpty() ? 1 : 0);
                add("musicianBacks", back);
                syncBackgrounds(m);
            }
        }
        return withUrl(ok("上传成功", path), path);
    }
}
