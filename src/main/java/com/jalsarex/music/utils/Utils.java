/*
 * Collects stateless helpers used across the app. They cover request URL and JSON response
 * handling, date and time arithmetic on formatted strings, and sorting of hour-slot and price
 * strings. Others handle text encodings and checks, plus small Android calls for devices, windows
 * and navigation. No mutable state is shared, and each date helper builds its own
 * SimpleDateFormat, so no formatter is shared between threads. Parse failures mostly become a
 * neutral result, such as 0, an empty string or the unchanged input, instead of an exception.
 */
package com.jalsarex.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.activity.AblumDetailsActivity;
import com.jalsarex.music.activity.Launcher;
import com.jalsarex.music.activity.MainViewPager;
import com.jalsarex.music.activity.MineLikeDetilsActivity;
import com.jalsarex.music.activity.MusicerMusicActivity;
import com.jalsarex.music.activity.SubMusicActivity;
import com.jalsarex.music.application.AppConstants;
import com.jalsarex.music.application.JalsarexApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public final class Utils {

    /**
     * Upper-case digits indexed by nibble value, used by str2HexStr.
     */
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday comes first.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private Utils() {
    }

    /**
     * null 或长度为 0 的字符串
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only strings do not count as empty here.
        return str == null || str.length() == 0;
    }

    /**
     * 短时提示
     */
    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 由有序参数表拼出请求地址：空键下的接口路径在前，其余各项以 "&" + 键 + 编码后的值接在后面
     * （键本身带 "="），例如 {""="a.do?", "id="="3"} 得到 "a.do?&id=3"。
     */
    public static String buildParam(Map<?, ?> map) {
        StringBuilder builder = new StringBuilder();
        // The path is appended first whatever the map's iteration order, and its entry is then
        // skipped in the loop.
        Object path = map.get("");
        if (path != null) {
            builder.append(path);
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (key.length() == 0) {
                continue;
            }
            // Keys carry their own "=", so each key is appended as is; a null value leaves just
            // the key, giving "&id=" with nothing after it.
            builder.append("&").append(key);
            if (entry.getValue() != null) {
                try {
                    // Values are URL-encoded as UTF-8, so a space becomes "+" and non-ASCII text
                    // becomes %XX sequences.
                    builder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    builder.append(entry.getValue());
                }
            }
        }
        return builder.toString();
    }

    /**
     * 把应答中 "data" 的内容解析为指定类型的列表；data 为单个对象时得到一项的列表，
     * 没有 data 或无法解析时得到空列表。
     */
    public static <T> List<T> getResults(Context context, JSONObject json, Class<T> clazz) {
        List<T> results = new ArrayList<T>();
        if (json == null) {
            return results;
        }
        // data may be an array, a single object, or a string that itself holds JSON; a string is
        // parsed first so the type checks below see its structure.
        Object data = json.get(AppConstants.DATA_KEY);
        try {
            if (data instanceof String) {
                data = JSON.parse((String) data);
            }
            if (data instanceof JSONArray) {
                List<T> list = ((JSONArray) data).toJavaList(clazz);
                if (list != null) {
                    results.addAll(list);
                }
            } else if (data instanceof JSONObject) {
                results.add(((JSONObject) data).toJavaObject(clazz));
            }
        } catch (RuntimeException e) {
            MyLog.d(AppConstants.LOG_TAG, "getResults: " + e.getMessage());
        }
        return results;
    }

    /**
     * 毫秒时间按 "yyyy-MM-dd HH:mm" 格式化
     */
    public static String dateFormat(long time) {
        return dateFormat(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 毫秒时间按给定格式格式化
     */
    public static String dateFormat(long time, String pattern) {
        // Creates a new formatter on each call, with the Chinese locale for localized names;
        // formatting uses the device time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 活动起止时间的显示格式，如 "03月07日 19:30"
     */
    public static String dateFormatForMemos(long time) {
        return dateFormat(time, "MM月dd日 HH:mm");
    }

    /**
     * 今天起第 days 天的日期，格式 "yyyy-MM-dd"
     */
    public static String getFetureDate(int days) {
        return getFetureDate(days, "yyyy-MM-dd");
    }

    /**
     * 今天起第 days 天的此刻，按给定格式
     */
    public static String getFetureDate(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls the month and year as needed, and negative days go back;
        // the time of day stays the current one.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    /**
     * "yyyy-MM-dd" 日期的次日
     */
    public static String getTomorrom(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // An unparsable date comes back unchanged.
            return date;
        }
        // The last day of a month rolls over to the first day of the next.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format.format(calendar.getTime());
    }

    /**
     * 从 start 到 end 相差的整天数（end 早于 start 时为负），无法解析时为 0
     */
    public static long dateDiff(String start, String end, String pattern) {
        // Integer division truncates toward zero, so 36 hours is 1 day and -36 hours is -1.
        return timeDiff(start, end, pattern) / (24L * 60 * 60 * 1000);
    }

    /**
     * 从 start 到 end 相差的整小时数（end 早于 start 时为负），无法解析时为 0
     */
    public static long hourDiff(String start, String end, String pattern) {
        // Truncates the same way, so 90 minutes gives 1 hour.
        return timeDiff(start, end, pattern) / (60L * 60 * 1000);
    }

    private static long timeDiff(String start, String end, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // A ParseException from either string makes the difference 0, the same result as equal
            // times.
            return format.parse(end).getTime() - format.parse(start).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 从 start 到 end 的时长按 outPattern 显示（如 "mm:ss" 得到 "14:59"），已过去时前面带 "-"，
     * 无法解析时为空串
     */
    public static String TimesDiff(String start, String end, String inPattern, String outPattern) {
        SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.CHINA);
        long diff;
        try {
            diff = in.parse(end).getTime() - in.parse(start).getTime();
        } catch (ParseException e) {
            return "";
        }
        SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.CHINA);
        // The absolute difference is formatted as a moment after the epoch in GMT, so the pattern
        // fields read as elapsed time; 899000 ms with "mm:ss" gives "14:59".
        out.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Negative spans are formatted by their size and prefixed with "-".
        return (diff < 0 ? "-" : "") + out.format(new Date(Math.abs(diff)));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 时间转毫秒，无法解析时为 0
     */
    public static long dateToLong(String date) {
        return dateToLong(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 按给定格式（为空时用 "yyyy-MM-dd HH:mm:ss"）把时间转为毫秒，无法解析时为 0
     */
    public static long dateToLong(String date, String pattern) {
        // A null or empty pattern falls back to the default.
        if (isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "yyyy-MM-dd" 日期是星期几，如 "星期一"
     */
    public static String getWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return "";
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus 1 for the array
        // index.
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 今天是今年的第几周
     */
    public static String getWeekOfYear() {
        // Week numbering follows the default Calendar's locale rules for the first day of the
        // week.
        return String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * 各时段编号（整点，如 "9"）按从早到晚排列后显示为 "9:00-10:00"
     */
    public static List<String> getTimeList(String[] timeIds) {
        List<String> ids = new ArrayList<String>();
        for (String id : timeIds) {
            // Ids are trimmed before sorting; a non-numeric id makes Integer.parseInt throw
            // NumberFormatException.
            ids.add(id.trim());
        }
        List<String> times = new ArrayList<String>();
        for (String id : getBubbleTimesDown(ids)) {
            // " 14" becomes "14:00-15:00"; the end hour is simply id + 1, so "23" gives
            // "23:00-24:00".
            times.add(id + ":00-" + (Integer.parseInt(id) + 1) + ":00");
        }
        return times;
    }

    /**
     * 时段编号（整点数字串）冒泡排序，从早到晚
     */
    public static List<String> getBubbleTimesDown(List<String> timeIds) {
        // Sorts a copy and leaves the caller's list unchanged; ids compare as integers, so "10"
        // sorts after "9".
        List<String> list = new ArrayList<String>(timeIds);
        // Bubble sort: after pass i the largest i + 1 values are in place at the end, so the inner
        // loop stops one earlier each pass; equal keys are never swapped and keep their order.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                if (Integer.parseInt(list.get(j).trim()) > Integer.parseInt(list.get(j + 1).trim())) {
                    swap(list, j);
                }
            }
        }
        return list;
    }

    /**
     * 时段（"9" 或 "09:00-10:00" 形式）按开始的钟点冒泡排序，从早到晚
     */
    public static List<String> getBubbleDown(List<String> times) {
        List<String> list = new ArrayList<String>(times);
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                // Compares only the digits before the first non-digit, so "09:00-10:00" sorts as
                // 9, next to a plain "9".
                if (leadingNumber(list.get(j)) > leadingNumber(list.get(j + 1))) {
                    swap(list, j);
                }
            }
        }
        return list;
    }

    /**
     * 价格冒泡排序，从低到高
     */
    public static List<String> getBubbleUp(List<String> prices) {
        List<String> list = new ArrayList<String>(prices);
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                // Prices compare as floats, so "10" sorts after "9.5"; text that is not a number
                // throws NumberFormatException.
                if (Float.parseFloat(list.get(j).trim()) > Float.parseFloat(list.get(j + 1).trim())) {
                    swap(list, j);
                }
            }
        }
        return list;
    }

    private static void swap(List<String> list, int j) {
        String tmp = list.get(j);
        list.set(j, list.get(j + 1));
        list.set(j + 1, tmp);
    }

    private static int leadingNumber(String text) {
        String str = text.trim();
        int end = 0;
        while (end < str.length() && Character.isDigit(str.charAt(end))) {
            end++;
        }
        // Text with no leading digits counts as hour 0, as with "" or ":30".
        return end == 0 ? 0 : Integer.parseInt(str.substring(0, end));
    }

    /**
     * 文本按 UTF-8 字节转为大写十六进制串
     */
    public static String str2HexStr(String str) {
        StringBuilder builder = new StringBuilder();
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = str.getBytes();
        }
        for (byte b : bytes) {
            // Masking after the shift turns negative bytes into nibbles in 0..15, so the byte 0xE4
            // writes "E4".
            builder.append(HEX_DIGITS.charAt((b >> 4) & 0x0f));
            builder.append(HEX_DIGITS.charAt(b & 0x0f));
        }
        return builder.toString();
    }

    /**
     * 十六进制串还原为 UTF-8 文本
     */
    public static String HexStr2str(String hexStr) {
        // Each pair of hex digits becomes one byte; with an odd length, the halved length leaves
        // out the final digit.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hexStr.charAt(2 * i), 16);
            int low = Character.digit(hexStr.charAt(2 * i + 1), 16);
            // "E4" gives high 14 and low 4, the byte 0xE4; lower-case digits decode the same way.
            bytes[i] = (byte) ((high << 4) | low);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /**
     * 服务端保存的媒体路径转为可拼到地址上的路径：去掉首尾空白，反斜杠换为 "/"
     */
    public static String str2PlayerStr(String path) {
        // A path such as " music\a.mp3 " becomes "music/a.mp3".
        return path.trim().replace('\\', '/');
    }

    /**
     * HTML 特殊字符转义
     */
    public static String htmlEncode(String text) {
        // null becomes an empty string rather than an exception.
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '&':
                    // Characters are escaped one at a time, so an existing entity such as "&lt;"
                    // is escaped again.
                    builder.append("&amp;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&#39;");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * 字符串的 MD5，32 位小写十六进制
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes, so the same text gives the same digest on any device.
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Two lower-case hex digits per byte keep leading zeros and give the fixed
                // 32-character result.
                builder.append(Character.forDigit((b >> 4) & 0x0f, 16));
                builder.append(Character.forDigit(b & 0x0f, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 or UTF-8 is unavailable, the decimal hashCode of the string is returned
            // instead, which has a different form.
            return String.valueOf(str.hashCode());
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(str.hashCode());
        }
    }

    /**
     * 大陆手机号：1 开头、第二位 3-9 的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        // Needs exactly 11 digits with no spaces or country code; numbers with separators or a +86
        // prefix fail unless getLegalNumBer cleans them first.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 密码等只含数字、英文字母和 *_ 等字符
     */
    public static boolean isValidTagAndAlias(String text) {
        // The + quantifier also rejects an empty string.
        return text != null && Pattern.matches("^[0-9a-zA-Z_*@!#$&+=.|]+$", text);
    }

    /**
     * 通讯录号码整理为纯数字，并去掉 86 国家码
     */
    public static String getLegalNumBer(String number) {
        if (number == null) {
            return "";
        }
        // All non-digits go, including "+", spaces and hyphens.
        String digits = number.replaceAll("[^0-9]", "");
        // Only a 13-digit string starting with 86 loses that prefix, so an 11-digit number that
        // happens to start with 86 is kept whole.
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * Wi-Fi 的整型地址转为 "a.b.c.d"
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * 设备标识：ANDROID_ID，取不到时用首次生成并保存的 UUID
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID is preferred; the UUID path runs only when it is null or empty.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!isEmpty(id)) {
            return id;
        }
        JalsarexApplication app = (JalsarexApplication) context.getApplicationContext();
        id = app.getPreference(AppConstants.APP_UUID_KEY);
        if (isEmpty(id)) {
            // Saved at once so later calls return the same id.
            id = UUID.randomUUID().toString();
            app.putPreference(AppConstants.APP_UUID_KEY, id);
        }
        return id;
    }

    /**
     * 应用版本名
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; 3 dp at density
        // 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 收起输入法
     */
    public static void closeInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard of the window the given view belongs to.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 状态栏设为给定颜色资源
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        // The status bar color takes effect only while the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorResId));
    }

    /**
     * 带底部播放条的页面（列出可播放歌曲的页面）
     */
    public static boolean isShowMusicLayout(Activity activity) {
        Class<?> c = activity.getClass();
        // Compares exact classes, so a subclass of a listed page does not count.
        return c == AblumDetailsActivity.class || c == MineLikeDetilsActivity.class
                || c == MusicerMusicActivity.class || c == SubMusicActivity.class
                || c == NewAlbumActivity.class;
    }

    /**
     * 能否侧滑返回：启动页和各主页面不能
     */
    public static boolean isBack(Activity activity) {
        Class<?> c = activity.getClass();
        // Two different classes named NewMainActivity exist in separate packages, which is why
        // both are written with full names.
        return c != Launcher.class && c != MainViewPager.class
                && c != com.jalsarex.music.activity.NewMainActivity.class
                && c != com.jalsarex.music.acitivtynew.NewMainActivity.class;
    }

    /**
     * 用高德地图规划从当前位置到该地址的路线，未安装时提示
     */
    public static void setUpGaodeAppByMine(Context context, String address) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("amapuri://route/plan/?dname=" + URLEncoder.encode(address, "UTF-8") + "&dev=0&t=0"));
            intent.setPackage("com.autonavi.minimap");
            // resolveActivity is null when no installed app in the named package handles the
            // intent, which gives the install prompt instead of an ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                showToast("请先安装高德地图", context);
            }
        } catch (UnsupportedEncodingException e) {
            showToast("请先安装高德地图", context);
        }
    }

    /**
     * 读取 assets 下的 JSON 文件文本
     */
    public static String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are collected whole before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset yields an empty string.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Map 内容转为 "键=值" 以逗号分隔的文本
     */
    public static String transMapToString(Map<?, ?> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // A comma goes before every entry but the first, in the map's iteration order, so a
            // map holding a=1 and b=2 gives "a=1,b=2"; nothing is escaped, so commas or "=" inside
            // keys or values are kept as they are.
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return builder.toString();
    }
}
