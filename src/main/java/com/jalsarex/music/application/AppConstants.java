/*
 * Holds the app-wide constants: server endpoints, HTTP method names, JSON response keys and status
 * codes, preference keys, playback states, source types and user levels. BASE_URL is read from the
 * system property jalsarex.base_url when the class initializes, with a built-in default used if
 * the property is unset. Each upload and share URL is built by appending a path and a trailing "?"
 * to BASE_URL at that same moment, so changing the property after the class has loaded does not
 * affect any of them. LYRIC_DIR is also fixed at load time, from the external storage directory
 * plus the package name. currentIndex is the only non-final field and is shared static state that
 * starts at NO_INDEX (-1).
 */
package com.jalsarex.music.application;

import android.os.Environment;

/**
 * 应用常量
 *
 */
public final class AppConstants {
    /**
     * 应用主包名
     */
    public static final String APP_PACKAGE = "com.jalsarex.music";
    /**
     * 应用名称
     */
    public static final String APP_NAME = "jalsarex";
    /**
     * 日志打印标签
     */
    public static final String LOG_TAG = "jalsarex";
    /**
     * App 唯一标识号 Key
     */
    public static final String APP_UUID_KEY = "app_uuid";
    /**
     * 系统清单文件名称
     */
    public static final String MANIFEST_FILE = "system.manifest";
    /**
     * 最新版本接口路径
     */
    public static final String APP_VERSION_LATEST_PATH = "v1/appVersion/latest?";
    /**
     * 服务器地址
     */
    public static final String BASE_URL = System.getProperty("jalsarex.base_url", "https://www.tunebox.example/");
    /**
     * 上传图片服务器地址
     */
    public static final String UPLOAD_IMG_URL = BASE_URL + "uploadAction_iosUpImg.do?";
    /**
     * 上传图片背景服务器地址
     */
    public static final String UPLOAD_WEB_BG_URL = BASE_URL + "uploadAction_webMusicBgIos.do?";
    /**
     * 上传音乐人图片地址
     */
    public static final String UPLOAD_MUSICER_IMG_URL = BASE_URL + "uploadAction_iosMusicerImg.do?";
    /**
     * 上传图片背景服务器地址
     */
    public static final String UPLOAD_BG_URL = BASE_URL + "uploadAction_iosUpImgBgs.do?";
    /**
     * 上传音频服务器地址
     */
    public static final String UPLOAD_SUBJECT_URL = BASE_URL + "uploadAction_iosUpSubject.do?";
    /**
     * 提交分享记录地址
     */
    public static final String SHARE_INSERT_URL = BASE_URL + "shareAction_doInsertShareIos.do?";
    /**
     * HTTP 请求方式 - GET
     */
    public static final String HTTP_GET = "GET";
    /**
     * HTTP 请求方式 - POST
     */
    public static final String HTTP_POST = "POST";
    /**
     * HTTP 请求方式 - PUT
     */
    public static final String HTTP_PUT = "PUT";
    /**
     * HTTP 请求方式 - DELETE
     */
    public static final String HTTP_DELETE = "DELETE";
    /**
     * 请求头属性 - API_URL
     */
    public static final String API_URL_KEY = "api_url";
    /**
     * 请求头属性 - IMAGES
     */
    public static final String IMAGES_KEY = "images";
    /**
     * 请求头属性 - USER_TOKEN
     */
    public static final String USER_TOKEN_KEY = "user_token_key";
    /**
     * 响应状态码 - 200[Successful]：表示响应成功
     */
    public static final short STATUS_200 = 200;
    /**
     * 响应状态码 - 202[Failure]：表示响应失败
     */
    public static final short STATUS_202 = 202;
    /**
     * 响应状态码 - 201[Failure]：表示缺少参数
     */
    public static final short STATUS_201 = 201;
    /**
     * 响应状态码 - 203[Failure]：表示系统异常
     */
    public static final short STATUS_203 = 203;
    /**
     * 响应状态码 - 204[Failure]：表示验证失败[登录失败、身份验证失败、权限不足等]
     */
    public static final short STATUS_204 = 204;
    /**
     * 响应状态码 - 101[Connect]：表示请求失败，网络连接异常
     */
    public static final short STATUS_101 = 101;
    /**
     * 响应状态码 - 102[Error]：表示本地响应数据异常
     */
    public static final short STATUS_102 = 102;
    /**
     * 响应状态码 - 100[Failure]：表示未知异常
     */
    public static final short STATUS_100 = 100;
    /**
     * 响应状态码 - 300[Canceled]：表示请求取消
     */
    public static final short STATUS_300 = 300;
    /**
     * 响应状态码 - 301[Timeout]：表示请求超时
     */
    public static final short STATUS_301 = 301;
    /**
     * 响应状态码 - 302[Error]：表示网络失败
     */
    public static final short STATUS_302 = 302;
    /**
     * 响应状态码 - 303[Error]：表示网络失败
     */
    public static final short STATUS_303 = 303;
    /**
     * 响应消息
     */
    public static final String MESSAGE_KEY = "message";
    /**
     * 响应数据
     */
    public static final String DATA_KEY = "data";
    /**
     * 响应状态码
     */
    public static final String STATUS_KEY = "status";
    /**
     * 响应码
     */
    public static final String CODE_KEY = "code";
    /**
     * 描述
     */
    public static final String DESC_KEY = "desc";
    /**
     * 图片地址
     */
    public static final String URLS_KEY = "urls";
    /**
     * 是否成功
     */
    public static final String SUCCESS_KEY = "success";
    /**
     * 总条数
     */
    public static final String TOTAL_COUNT_KEY = "totalCount";
    /**
     * 总分页数
     */
    public static final String TOTAL_PAGE_KEY = "totalPage";
    /**
     * 当前页码
     */
    public static final String PAGE_NO_KEY = "pageNO";
    /**
     * 每页条数
     */
    public static final String PAGE_SIZE_KEY = "pageSize";
    /**
     * 需要登录验证
     */
    public static final String NEED_LOGIN_KEY = "needLogin";
    /**
     * 歌词文件目录
     */
    public static final String LYRIC_DIR = Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_PACKAGE + "/lyric/";

    /**
     * Action string for the app's own broadcast. It is a plain constant, so senders and any
     * receiver filtering on it must use this exact value for the intent to match.
     */
    public static final String BROADCAST_ACTION = "com.jalsarex.music.broadcast";
    /**
     * 播放位置
     */
    public static final String PLAY_MUSIC_INDEX = "PLAY_MUSIC_INDEX";
    /**
     * 播放状态名称
     */
    public static final String PLAY_STATE_NAME = "PLAY_STATE_NAME";
    /**
     * 播放状态 - 停止（0）
     */
    public static final int PLAY_STATE_STOP = 0;
    /**
     * 播放状态 - 播放中（1）
     */
    public static final int PLAY_STATE_PLAYING = 1;
    /**
     * 播放状态 - 暂停(2)
     */
    public static final int PLAY_STATE_PAUSED = 2;
    /**
     * 播放状态 - 缓冲(3)
     */
    public static final int PLAY_STATE_BUFFERING = 3;
    /**
     * 没有播放音乐
     */
    public static final int NO_INDEX = -1;
    /**
     * 当前播放位置
     */
    public static int currentIndex = NO_INDEX;

    /**
     * 设置来源 - 键名
     */
    public static final String FROM_KEY = "from";
    /**
     * 设置来源 - 类型_0
     */
    public static final int FROM_TYPE_0 = 0;
    /**
     * 设置来源 - 类型_1
     */
    public static final int FROM_TYPE_1 = 1;
    /**
     * 设置来源 - 类型_2
     */
    public static final int FROM_TYPE_2 = 2;
    /**
     * 设置来源 - 类型_3
     */
    public static final int FROM_TYPE_3 = 3;

    /**
     * 用户级别 - Lv1
     */
    public static final int LEVEL_1 = 1;
    /**
     * 用户级别 - Lv2
     */
    public static final int LEVEL_2 = 2;
    /**
     * 用户级别 - Lv3
     */
    public static final int LEVEL_3 = 3;
    /**
     * 用户级别 - Lv4
     */
    public static final int LEVEL_4 = 4;
    /**
     * 用户级别 - Lv5
     */
    public static final int LEVEL_5 = 5;
    /**
     * 用户级别 - Lv6
     */
    public static final int LEVEL_6 = 6;
    /**
     * 用户级别 - Lv7
     */
    public static final int LEVEL_7 = 7;
    /**
     * 用户级别 - Lv8
     */
    public static final int LEVEL_8 = 8;
    /**
     * 用户级别 - Lv9
     */
    public static final int LEVEL_9 = 9;
    /**
     * 用户级别 - 默认[1]
     */
    public static final int DEFAULT_LEVEL = LEVEL_1;

    /**
     * 用户重置密码 [重置密码状态]
     */
    public static final String PWD_RESET_KEY = "pwd_reset";

    /**
     * 用户修改密码[修改密码状态]
     */
    public static final String PWD_UPDATE_KEY = "pwd_update";

    /**
     * 活动对象
     */
    public static final String ACTIVITY_DTO_KEY = "ACTIVITY_DTO_KEY";
    /**
     * 登录Token
     */
    public static final String LOGIN_TOKEN = "login_token";
    /**
     * 品质类型
     */
    public static final String QUALITY_TYPE = "quality_type";

    /**
     * 开启省流量
     */
    public static final String IS_OPEN = "isopen";
    /**
     * 是否显示3G网络提示信息
     */
    public static final String WARN_OPENED = "WARN_OPEND";
    /**
     * 是否第一次打开软件
     */
    public static final String FIRST_TIME_KEY = "FRIST_TIME";
    /**
     * 是否第二次打开软件
     */
    public static final String SECOND_TIME_KEY = "SECOND_TIME";
    /**
     * 默认状态
     */
    public static final int DEFAULT_STATE = 0;


    /**
     * 应用类型
     */
    public static final String APP_TYPE = "appType";

    /**
     * sqlite
     */
    public static final String SQLITE_DB_TYPE = "sqlite";

    /**
     * NEW
     */
    public static final String ACTION_NEW = "NEW";

    /**
     * 默认值
     */
    public static final int DEFAULT_FLAG = 1;

    /**
     * 请求参数 - key
     */
    public static final String KEY_PARAM = "key";
    /**
     * 空值
     */
    public static final String EMPTY_VALUE_1 = "";
    /**
     * 空值
     */
    public static final String EMPTY_VALUE_2 = "";
    /**
     * 空值
     */
    public static final String EMPTY_VALUE_3 = "";
    /**
     * 空值
     */
    public static final String EMPTY_VALUE_4 = "";

    /**
     * 请求参数 - par
     */
    public static final String PARAM_PAR = "par";


    /**
     * 请求参数 - partner
     */
    public static final String PARTNER = "partner";

    /**
     * 请求参数 - input_charset
     */
    public static final String INPUT_CHARSET = "input_charset";

    /**
     * 请求参数 - sign_type
     */
    public static final String SIGN_TYPE = "sign_type";

    /**
     * 请求参数 - sign
     */
    public static final String SIGN = "sign";

    /**
     * 属性-第一次启动
     */
    public static final String IS_STARTED = "is_started";

    /**
     * 是否已播放
     */
    public static final String IS_PLAYED = "is_played";


    /**
     * 显示阅读次数
     */
    public static final String READ_TIME = "read_time";


    /**
     * 关注时间
     */
    public static final String CONCERN_TIME = "concern_time";

    /**
     * 主界面引导界面只展示一次
     */
    public static final String MAIN_GUIDE = "main_guide";

    /**
     * 发现界面引导界面只展示一次
     */
    public static final String FIND_GUIDE = "find_guide";
}
