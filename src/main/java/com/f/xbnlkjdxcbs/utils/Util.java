package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * App-wide helpers: toasts, network state, image addresses, number and date formatting, and the
 * input rules of the account screens.
 */
public class Util {

    /** TimeButton keeps its countdown here across a restart of its screen (null until then). */
    public static Map<String, Long> map;
    /**
     * The comment list (a BookCommentAdapter) and the book-detail comment list (a
     * BookDetailAdapter) whose row was last opened. Held as plain adapters so that this class
     * needs none of the screens.
     */
    public static BaseAdapter upd;
    public static BaseAdapter bda;

    /** 6 to 12 letters or digits ("密码格式不符,6-12位数字或者字母"). */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,12}$");
    /** A mainland mobile number: 11 digits, 1 then 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** name@domain.tld, the name of letters, digits and . _ % + -, the domain of labels. */
    private static final Pattern MAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /** Shows nothing when the screen that asked is already gone (context null). */
    public static void showToast(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, duration).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWiFiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The address of an image the server names. A path is joined to the server (Urls.hostUrl); an
     * absolute URL stays. Glide fetches it itself, so the address goes through the same server
     * setting as every request (HttpUtils.route). Empty input, and the path of a file on the device
     * (a picture just uploaded), come back as they are.
     */
    public static String getImgUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String url = path.trim();
        if (new File(url).isFile()) {
            return url;
        }
        String lower = url.toLowerCase(Locale.US);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            url = Urls.hostUrl + (url.startsWith("/") ? url : "/" + url);
        }
        return HttpUtils.route(url);
    }

    /** v rounded half up to scale decimals, e.g. (2.005, 2) gives "2.01" and (0, 2) "0.00". */
    public static String roundByScale(double v, int scale) {
        return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** A number in text form with two decimals, e.g. "12.5" gives "12.50". */
    public static String formatNumber(String number) {
        return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** d rounded half up to two decimals (prices). */
    public static double formatFloat(double d) {
        return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** f with two decimals, e.g. 1.5f gives "1.50". */
    public static String getTwoNumber(float f) {
        return new BigDecimal(Float.toString(f)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Another user's login name or nick as shown to others: a mobile number keeps its first 3 and
     * last 4 digits (138****5678), a mail address the first letter of its name (a***@b.com); any
     * other name stays.
     */
    public static String changeNick(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (MOBILE.matcher(name).matches()) {
            return name.substring(0, 3) + "****" + name.substring(7);
        }
        if (MAIL.matcher(name).matches()) {
            return name.charAt(0) + "***" + name.substring(name.indexOf('@'));
        }
        return name;
    }

    public static boolean passWordVerify(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean mailAddressVerify(String s) {
        return s != null && MAIL.matcher(s).matches();
    }

    /** The mobile number rule of the password and profile screens. */
    public static boolean isMobileNO(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    /** The mobile number rule of the register screens (the same rule as isMobileNO). */
    public static boolean mobileMumVerify(String s) {
        return isMobileNO(s);
    }

    /** Whether the text holds an emoji (pictographs, dingbats, symbols, flags or the emoji selector). */
    public static boolean containsEmoji(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0xFE0F || cp == 0x20E3) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /** The text URL-encoded in UTF-8, for review and nick texts sent to the server. */
    public static String ChangeCode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's HTML description as styled text ("" for none). */
    @SuppressWarnings("deprecation")
    public static CharSequence htmlToText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html);
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String timeFormatForS(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** The date part of a server time, e.g. "2017-05-01 00:00:00" gives "2017-05-01". */
    public static String subTime(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        int space = t.indexOf(' ');
        return space < 0 ? t : t.substring(0, space);
    }

    /** The versionCode of the installed app (0 if unknown). */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The extension of the file a path or URL names, without the dot ("" if none). */
    public static String getExt(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        int cut = p.indexOf('?');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        cut = p.indexOf('#');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        String name = p.substring(p.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
