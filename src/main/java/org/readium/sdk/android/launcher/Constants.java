/*
 * Holds the app-wide settings: the local database name and schema version, and the
 * external-storage folder tree for books. It also keeps the preference keys for reader settings,
 * the server endpoint strings, and the intent extra key that passes a parsed book's container
 * pointer to the reader.
 */
package org.readium.sdk.android.launcher;

import android.os.Environment;

public class Constants {

    /**
     * The class only holds constants and is never instantiated.
     */
    private Constants() {
    }

    private static final String STORE_PATH = "yuezhiReader/";

    ////////////////////本地数据库
    //本地数据库key
    public static final String KEY_DB_NAME = "yueZhiReader.db";
    /**
     * Schema version handed to the local database layer together with KEY_DB_NAME.
     */
    public static final int KEY_DB_NEW_VERSION = 3;

    ///////////////本地文件及目录
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + STORE_PATH;
    /**
     * Built once at class load from the external-storage root. For example, a root of /sdcard
     * gives FILE_BOOK_PATH as /sdcard/yuezhiReader/file/book/.
     */
    private static final String FILE_PATH = BASE_PATH + "file/";
    public static final String FILE_BOOK_PATH = FILE_PATH + "book/";

    ////////////////////是否打印日志
    public static final boolean ISLOG = true;

    //////////////////网络接口URL
    public static final String GET_BOOK_NET_URL = "http://203.0.113.1:8080/epubreader/cloud/reader/data/getbooklist";
    public static final String GET_BOOK_PROGRESS_NET_URL = "http://203.0.113.2:8080/epubreader/cloud/reader/data/app/syn/progress";

    ///////////////////系统
    public static final String KEY_ISFIRST_SHOW = "isFirstShow";
    public static final String KEY_IS_SYSTEM_NIGHT_MODE = "IsSystemNightMode";

    ///////////////控制相关
    public static final String KEY_FONTSIZE = "FontSize";
    public static final String KEY_BRIGHTNESS = "Brightness";
    public static final String KEY_NIGHTMODE = "NightMode";
    public static final String KEY_SOUND_MODE = "btnSoundKey";

    /////////////////页面数据
    public static final String OPEN_PAGE_REQUEST_DATA = "openPageRequestData";

    //////////////////intent Tag
    public final static String CONTAINER_ID = "container_id";

}
