/*
 * Keeps app-wide state and helpers that screens call through the Application instance. Preferences
 * and the login, play-queue, play-list and search DAOs are created in onCreate and back most
 * getters and setters; the login user id from loginDao scopes every play-queue and most
 * search-history calls. PlayerService is bound by connectPlayer(), and its binder is kept in a
 * static field that stays null until the connection arrives. Location, contacts and the sleep
 * timer keep their results in fields that later getters read.
 */
package com.jalsarex.music.application;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.MusicHistory;
import com.jalsarex.music.entity.NewUser;
import com.jalsarex.music.entity.dao.TLoginDao;
import com.jalsarex.music.entity.dao.TMusicListDao;
import com.jalsarex.music.entity.dao.TMusicsDao;
import com.jalsarex.music.entity.dao.TSearchDao;
import com.jalsarex.music.entity.data.TContact;
import com.jalsarex.music.entity.data.TLogins;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.entity.data.TMusicList;
import com.jalsarex.music.entity.data.TSearchHistory;
import com.jalsarex.music.receiver.AlarmReceiver;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 全局应用对象：偏好设置、登录用户、播放队列、播放器连接、搜索历史、定时关闭、定位和联系人
 */
public class JalsarexApplication extends Application {

    /** 联系人权限申请码 */
    private static final int CONTACTS_REQUEST_CODE = 1;

    /** 前台服务通知的渠道，Android 8.0 起通知须有渠道 */
    public static final String NOTIFICATION_CHANNEL = "jalsarex";

    /**
     * 播放器，connectPlayer() 绑定 PlayerService 后可用
     */
    public static PlayerService.PlayerBinder playerBinder;

    /** 纬度 */
    public double latitude;
    /** 经度 */
    public double longitude;
    /** 定位到的城市，未定位时为 "" */
    public String locationCity = "";
    /** 定位到的省份，未定位时为 "" */
    public String currentProvince = "";
    /** 交给播放器显示进度的进度条 */
    public SeekBar brightnessBar;

    /**
     * Private store named AppConstants.APP_NAME; it is null until onCreate runs, so getPreference
     * and putPreference need onCreate to have happened first.
     */
    private SharedPreferences preferences;
    /**
     * Each DAO is built once in onCreate with this Application as its context and shared by every
     * call below.
     */
    private TLoginDao loginDao;
    private TMusicsDao musicsDao;
    private TMusicListDao musicListDao;
    private TSearchDao searchDao;

    /** 播放队列中当前歌曲的位置 */
    private int playMode;
    /** 当前歌曲时长（秒） */
    private int tabIndex;
    /** 列表要恢复到的位置 */
    private int lastSelection;
    private boolean refreshFlag;
    private boolean playing;
    private boolean showMessage = true;

    /** 定时关闭：所选的选项（0 不开启）和到点时刻（elapsedRealtime，0 表示未定时） */
    private int timerType;
    private long timerEndTime;

    /**
     * Null until loadContactsLegacy runs, then replaced by a whole new list on each load.
     */
    private List<TContact> contacts;

    /**
     * Shared connection object, so bindService and any later unbind refer to the same binding.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs PlayerService's onBind to return its PlayerBinder; the field is
            // static, so every screen sees the same binder.
            playerBinder = (PlayerService.PlayerBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away; clearing the binder makes
            // getCurrentMusicId fall back to 0.
            playerBinder = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and DAOs are set up before anything else, because every getter below reads
        // them.
        preferences = getSharedPreferences(AppConstants.APP_NAME, Context.MODE_PRIVATE);
        loginDao = new TLoginDao(this);
        musicsDao = new TMusicsDao(this);
        musicListDao = new TMusicListDao(this);
        searchDao = new TSearchDao(this);
        // ActivityCounter sees every activity's lifecycle from here on, which is what
        // isActivityOnTop relies on.
        registerActivityLifecycleCallbacks(ActivityCounter.getInstance());
        // Notification channels exist only from API 26; NotificationService builds its
        // notification on this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** 启动时初始化：连接播放器 */
    public void initialize() {
        connectPlayer();
    }

    /** 绑定播放服务，连接后 playerBinder 可用 */
    public void connectPlayer() {
        // BIND_AUTO_CREATE starts the service if needed; binding is asynchronous, so playerBinder
        // is still null right after this returns.
        bindService(new Intent(this, PlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
    }

    // ------------------------------------------------------------ 偏好设置

    /** 读取偏好设置，没有时为 null */
    public String getPreference(String key) {
        return preferences.getString(key, null);
    }

    /** 保存偏好设置 */
    public void putPreference(String key, String value) {
        // commit writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        preferences.edit().putString(key, value).commit();
    }

    // ------------------------------------------------------------ 登录用户

    /** 当前登录记录（logintags 为 1），未登录时为 null */
    public TLogins getLoginRecord(Context context) {
        return loginDao.findlogin(1);
    }

    /** 是否已登录 */
    public boolean isLoggedIn(Context context) {
        return getLoginRecord(context) != null;
    }

    /** 当前登录用户ID，未登录时为 0 */
    public int getLoginUserId(Context context) {
        TLogins login = getLoginRecord(context);
        return login == null ? 0 : login.getUserid();
    }

    /** 登录方式：当前登录的，未登录时取最近一次登录的；都没有时为 0 */
    public int getLoginType(Context context) {
        TLogins login = getLoginRecord(context);
        if (login == null) {
            // Falls back to the record found with findlogin(2) when none is current.
            login = loginDao.findlogin(2);
        }
        return login == null ? 0 : login.getLogintype();
    }

    /** 当前登录账号的手机号 */
    public String getPhone(Context context) {
        TLogins login = getLoginRecord(context);
        // A missing record or a null phone both give "", so callers never get null.
        return login == null || login.getUserphone() == null ? "" : login.getUserphone();
    }

    /** 更新已登录用户的手机号 */
    public boolean savePhone(Context context, int userId, String phone) {
        return loginDao.updataUserName(userId, phone);
    }

    /** 更新登录记录中的昵称 */
    public boolean updateCachedUser(Context context, TLogins user, String nickName) {
        // A null user returns false without touching the database; the nickname is stored
        // hex-encoded through Utils.str2HexStr, not as plain text.
        return user != null && loginDao.updataUserNick(user.getUserid(), Utils.str2HexStr(nickName));
    }

    /**
     * 登录成功后保存登录记录并设为当前登录；已有该账号的记录时改为当前登录并更新昵称和头像
     */
    public static boolean saveLoginUser(Context context, List<NewUser> users, String loginName,
                                        String nickName, String headImg, String token) {
        TLoginDao dao = new TLoginDao(context);
        // Only the first element is used; an empty list throws IndexOutOfBoundsException.
        int userId = users.get(0).getId();
        long now = System.currentTimeMillis();
        // When Instert returns true the new record is the whole result; a false result takes the
        // update path below.
        if (dao.Instert(userId, loginName, token, 0, now, nickName, headImg)) {
            return true;
        }
        // All records first lose their current flag, so after updataTags this account is the only
        // one marked.
        dao.updata();
        return dao.updataTags(userId, 0, nickName, headImg, now);
    }

    /** 退出登录：所有登录记录改为非当前登录 */
    public boolean logout(Context context) {
        return loginDao.updata();
    }

    /** 用户类型："0" 排练房用户，"1" 其他 */
    public void setUserType(String userType) {
        putPreference("user_type", userType);
    }

    /** 管理员标记："0" 否，"1" 是 */
    public void setAdminFlag(String adminFlag) {
        putPreference("admin_flag", adminFlag);
    }

    public void setNickName(String nickName) {
        putPreference("nick_name", nickName);
    }

    public String getNickName() {
        return getPreference("nick_name");
    }

    public void setHeadImageUrl(String headImageUrl) {
        putPreference("head_image_url", headImageUrl);
    }

    public String getHeadImageUrl() {
        return getPreference("head_image_url");
    }

    public void setUserName(String userName) {
        putPreference("user_name", userName);
    }

    public String getUserName() {
        return getPreference("user_name");
    }

    /** 登录后需要一个登录 UUID */
    public boolean isUuidRequired() {
        // A login UUID is needed exactly when a current login record exists.
        return isLoggedIn(this);
    }

    public boolean isUuidMissing() {
        String uuid = getPreference(AppConstants.APP_UUID_KEY);
        // An empty stored string counts as missing, the same as no entry.
        return uuid == null || uuid.length() == 0;
    }

    public void createLoginUuid() {
        // Each call overwrites any earlier value with a new random UUID.
        putPreference(AppConstants.APP_UUID_KEY, UUID.randomUUID().toString());
    }

    // ------------------------------------------------------------ 页面状态

    public void setRefreshFlag(boolean refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** 是否把接口返回的提示信息显示给用户 */
    public boolean isShowMessage() {
        return showMessage;
    }

    public void setLastSelection(int lastSelection) {
        this.lastSelection = lastSelection;
    }

    public int getLastSelection() {
        return lastSelection;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /** 把 ListView 的高度设为全部行高之和再加 extra 像素（嵌在 ScrollView 中时用） */
    public void setListViewHeight(ListView listView, int extra) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        // Every row is inflated and measured once, so the cost grows with the adapter's count.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Zero specs are MeasureSpec.UNSPECIFIED, so each row reports its natural height.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows, hence count - 1; e.g. 3 rows of 50 px, divider 2, extra
        // 10 gives 150 + 4 + 10 = 164. An empty adapter gives just extra.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0) + extra;
        listView.setLayoutParams(params);
    }

    /** 设置按钮左侧图标 */
    public void setButtonIcon(TextView button, int iconRes) {
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    /** 应用目录下的子目录路径 */
    public String getFolderPath(String name) {
        return AppPaths.ROOT_PATH + name;
    }

    /** 清空接口数据缓存（应用缓存目录） */
    public void clearJsonCache() {
        // listFiles returns null when the cache directory can't be listed, which the null check
        // covers.
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only top-level entries are removed; File.delete fails on a directory that still
                // has content, so such a folder stays.
                file.delete();
            }
        }
    }

    /** 指定名称的 Activity 是否在前台 */
    public boolean isActivityOnTop(Context context, String name) {
        Activity top = ActivityCounter.getInstance().getResumedActivity();
        // Matches on simple class name only, so same-named activities in different packages
        // compare equal.
        return top != null && top.getClass().getSimpleName().equals(name);
    }

    // ------------------------------------------------------------ 网络

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, i.e. off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, reported as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connected over a non-Wi-Fi transport such as mobile data returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ------------------------------------------------------------ 定位

    /**
     * 检查本应用的一项 AppOps 权限（如 2 = 定位），返回 AppOpsManager.MODE_ALLOWED 等模式
     */
    public int checkPermission(Context context, int op) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // checkOpNoThrow is looked up by reflection with (op, uid, package) arguments for this
            // app's own uid.
            Method checkOp = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(appOps, op, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            // Any lookup or invoke failure is reported as MODE_ERRORED instead of being thrown.
            return AppOpsManager.MODE_ERRORED;
        }
    }

    /**
     * 定位：取最近一次位置，没有时请求一次定位；得到位置后记下经纬度、城市和省份，
     * 并把城市显示在 locationText 上，locationIcon 换成已定位图标
     */
    public void startLocationUpdates(final TextView locationText, final View locationIcon, int type) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are listed; the first one holding a last known fix wins and
            // no new request is made.
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    updateLocation(location, locationText, locationIcon);
                    return;
                }
            }
            // With no cached fix, one update is asked from the first enabled provider; with no
            // providers nothing happens and the text stays as it was.
            if (providers.size() > 0) {
                // The listener is delivered on the main looper given below, so updateLocation may
                // touch the views directly.
                manager.requestSingleUpdate(providers.get(0), new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        updateLocation(location, locationText, locationIcon);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Thrown by getLastKnownLocation or requestSingleUpdate when location permission is
            // missing.
            locationText.setText("定位权限未开启");
        }
    }

    private void updateLocation(Location location, TextView locationText, View locationIcon) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            // The reverse lookup runs on the calling thread and asks for one address; on
            // IOException, or when no address comes back, locationCity and currentProvince keep
            // their earlier values, "" on a first fix.
            List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                locationCity = addresses.get(0).getLocality() == null ? "" : addresses.get(0).getLocality();
                currentProvince = addresses.get(0).getAdminArea() == null ? "" : addresses.get(0).getAdminArea();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shows whatever city is now held, which is "" when no lookup has yet succeeded.
        locationText.setText(locationCity);
        if (locationIcon instanceof ImageView) {
            ((ImageView) locationIcon).setImageResource(R.drawable.icon_location_islocation);
        }
    }

    // ------------------------------------------------------------ 联系人

    /** 读取手机联系人；没有通讯录权限时先向 activity 申请 */
    public void loadContacts(Activity activity) {
        // Without READ_CONTACTS this only requests it; contacts are not read in this call, and the
        // answer comes back to the activity under CONTACTS_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_REQUEST_CODE);
        } else {
            loadContactsLegacy();
        }
    }

    /** 读取手机联系人（姓名和电话） */
    public void loadContactsLegacy() {
        List<TContact> list = new ArrayList<TContact>();
        // The projection order sets the column indexes: 0 is the display name, 1 the number.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TContact contact = new TContact();
                contact.setContactName(cursor.getString(0));
                contact.setContactsNumber(cursor.getString(1));
                list.add(contact);
            }
            // Closed after the loop; when query returns null, contacts becomes an empty list.
            cursor.close();
        }
        // The field is assigned only after the whole list is built.
        contacts = list;
    }

    /** 已读取的联系人，未读取时为 null */
    public List<TContact> getTContacts() {
        return contacts;
    }

    // ------------------------------------------------------------ 播放队列

    /** 播放队列（按加入顺序），没有时为 null */
    public List<TMusic> getPlayList() {
        // Rows come from the DAO for the current user id, which is 0 when not logged in.
        List<TMusic> list = musicsDao.find(getLoginUserId(this));
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Reverses the DAO's order in place; positions used by deleteMusicAt refer to this
        // reversed order.
        Collections.reverse(list);
        return list;
    }

    /** 用一组歌曲建立播放队列 listId */
    public boolean saveMusicList(List<MusicDo> musics, String listId) {
        return musicsDao.Instert(getLoginUserId(this), listId, musics);
    }

    /** 用播放历史建立播放队列 listId */
    public boolean saveMusicHistoryList(List<MusicHistory> histories, String listId) {
        // An empty histories list returns false.
        boolean saved = false;
        for (MusicHistory history : histories) {
            // The insert comes before "|| saved" so it runs for every entry; the result is true if
            // any insert succeeded.
            saved = musicsDao.InstertHistory(getLoginUserId(this), listId, history) || saved;
        }
        return saved;
    }

    /** 把一首歌加入播放队列 listId */
    public boolean saveMusic(MusicDo music, String listId) {
        return musicsDao.Instert(getLoginUserId(this), listId, music);
    }

    /** 用给定的歌曲替换播放队列 */
    public boolean replaceMusicList(List<TMusic> musics, String listId) {
        return musicsDao.Replase(getLoginUserId(this), listId, musics);
    }

    /** 播放队列中歌曲ID为 musicId 的歌曲，没有时为 null */
    public TMusic getMusicAt(int musicId) {
        return musicsDao.find(getLoginUserId(this), musicId);
    }

    /** 删除播放队列中第 position 首 */
    public boolean deleteMusicAt(int position) {
        List<TMusic> list = getPlayList();
        // Position counts in getPlayList's reversed order; a null queue or a position past the end
        // gives false, and a negative position throws.
        return list != null && position < list.size()
                && musicsDao.delete(getLoginUserId(this), list.get(position).getMusicid());
    }

    /** 从播放队列删除歌曲ID为 musicId 的歌曲 */
    public boolean deleteMusicById(int musicId) {
        return musicsDao.delete(getLoginUserId(this), musicId);
    }

    /** 清空播放队列 */
    public boolean clearMusicList() {
        return musicsDao.deleteAll(getLoginUserId(this));
    }

    /** 当前播放队列的标识，没有队列时为 null */
    public String getCurrentListId() {
        List<TMusicList> lists = musicListDao.find();
        // The first row of musicListDao.find() is taken as current.
        return lists == null || lists.isEmpty() ? null : lists.get(0).getListid();
    }

    /** 正在播放的歌曲ID，播放器未连接时为 0 */
    public int getCurrentMusicId() {
        return playerBinder == null ? 0 : playerBinder.getMusicId();
    }

    /** 播放队列中当前歌曲的位置 */
    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    // ------------------------------------------------------------ 搜索历史

    public boolean saveSearchHistory(String keyword) {
        return searchDao.Instert(getLoginUserId(this), keyword);
    }

    /** 搜索历史，最新的在前 */
    public List<TSearchHistory> getSearchHistories() {
        return searchDao.findAll();
    }

    /** 删除第 position 条搜索历史 */
    public boolean deleteSearchHistory(int position) {
        // Position indexes the list findAll returns, newest first per getSearchHistories; an index
        // out of range throws.
        TSearchHistory history = searchDao.findAll().get(position);
        return searchDao.delete(history.getUserid(), history.getSearchstr());
    }

    public boolean clearSearchHistories() {
        return searchDao.deleteAll(getLoginUserId(this));
    }

    // ------------------------------------------------------------ 定时关闭

    /**
     * 定时关闭：type 为所选选项（0 不开启），minutes 分钟后由 AlarmReceiver 暂停播放；
     * minutes 为 0 时取消定时
     */
    public void scheduleSleepTimer(int type, int minutes) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same explicit intent give the same PendingIntent each call, so
        // cancel below clears the earlier timer.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelled first so that only one sleep alarm is pending, whether or not a new one is
        // set.
        alarmManager.cancel(sender);
        timerType = type;
        if (minutes > 0) {
            // Counted on the elapsed-realtime clock, which includes deep sleep; e.g. 30 minutes
            // adds 30 × 60 × 1000 = 1,800,000 ms, and WAKEUP fires even with the device asleep.
            timerEndTime = SystemClock.elapsedRealtime() + minutes * 60 * 1000L;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timerEndTime, sender);
        } else {
            timerEndTime = 0;
        }
    }

    /** 定时关闭剩余时间，"分:秒"；未定时或已到点时为 "0:0" */
    public String getTimerText() {
        // Reads the clock fresh on each call, so repeated calls count down.
        long left = timerEndTime - SystemClock.elapsedRealtime();
        if (timerEndTime == 0 || left <= 0) {
            return "0:0";
        }
        // Whole minutes, then the remaining seconds without zero padding; e.g. 125,000 ms left
        // gives "2:5".
        return (left / 60000) + ":" + (left / 1000 % 60);
    }

    /** 定时关闭所选的选项，0 为不开启 */
    public int getTimerType() {
        return timerType;
    }
}
