package com.admin.eyepatch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class Utils {

    /**
     * Dark status bar text and icons on a light bar (true), or light ones (false).
     */
    public static void changeStatusBarTextColor(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep their
        // status bar as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // The current flags are read and only the light-bar bit is changed, so other system UI
            // flags such as fullscreen stay set.
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobile(String mobile) {
        // matches() must cover the whole string, so "+8613812345678" or a number with spaces
        // fails, while "13812345678" passes.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * An 18-digit mainland ID number: a real birth date not in the future and the right check digit.
     */
    public static boolean IDCardValidate(String id) throws ParseException {
        // The shape is checked first so the substring and charAt calls below always have 18
        // characters. The last one may be a digit, X or x.
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // With lenient parsing off, "19990230" is refused instead of rolling over to March 2.
        format.setLenient(false);
        // The parse overload that takes a ParsePosition returns null on bad input instead of
        // throwing. The birth date is characters 6 to 13.
        Date birth = format.parse(id.substring(6, 14), new ParsePosition(0));
        // A birth date later than now is refused; today still passes.
        if (birth == null || birth.after(new Date())) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Only the first 17 digits are weighted; the 18th is the check character compared below.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // sum % 11 indexes this string, so a remainder of 0 needs '1' and a remainder of 2 needs
        // 'X'. A lower-case x is upper-cased before the comparison.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * The picture at the URL, or null when it can't be had. Off the main thread only.
     */
    public static Bitmap netPicToBmp(String url) {
        // A malformed URL throws MalformedURLException, an IOException, so it also gives null. On
        // the main thread Android throws NetworkOnMainThreadException, which is not caught here.
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream also returns null when the bytes are no picture it can decode.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap as PNG bytes; recycles it when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling must come after compress, because a recycled bitmap can't be compressed.
        // Callers must not touch bmp again when they pass true.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * A WeChat request's transaction id: the type and the time.
     */
    public static String buildTransaction(String type) {
        // A null type gives the bare milliseconds. Two calls with the same type in the same
        // millisecond get the same id.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The root of the primary (removable false) or a removable external storage, or null.
     */
    public static String getStoragePath(Context context, boolean removable) {
        // Entries are null for volumes that are not mounted. Only the first volume matching
        // removable is used.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir) == removable) {
                String path = dir.getPath();
                // This cuts the app-specific part off, so
                // "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0".
                int app = path.indexOf("/Android/data/");
                return app < 0 ? path : path.substring(0, app);
            }
        }
        return null;
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    public static void deleteDir(String path) {
        // Children go first because File.delete refuses a folder that still holds anything.
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so those skip straight to the
        // delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        file.delete();
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** The app's versionCode, or 0 when the package can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Bytes as upper-case hex, two characters each ({0x55, 0xAA, 0x3F} gives "55AA3F"); null for
     * null or no bytes.
     */
    public static String bytesToHexString(byte[] bytes) {
        // No bytes gives null, not "", so callers must check for null.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xFF keeps a negative byte from widening with its sign: (byte) 0xAA prints "AA",
            // not "FFFFFFAA".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** A random index from 0 to n-1. */
    public static int getNum(int n) {
        // nextInt throws IllegalArgumentException when n is 0 or less.
        return new Random().nextInt(n);
    }

    /**
     * What the view shows, drawn into a bitmap of its size.
     */
    public static Bitmap getViewToBitmap(View view) {
        // createBitmap throws on a width or height of 0, so a view not yet laid out gives a blank
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG, making the folders on the way.
     */
    public static void saveBitmapFile(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        // The path must have a folder part; getParentFile() is null for a bare file name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A time in seconds since 1970 (as text) in this date pattern; the text itself when it is no number. */
    public static String timeStr2Date(String time, String pattern) {
        try {
            // Seconds are multiplied by 1000 for Date. Formatting uses the default locale and time
            // zone. An invalid pattern throws IllegalArgumentException, which is not caught.
            return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** Whole days from start to end (end later gives a positive count). */
    public static long getDatePoorDay(Date start, Date end) {
        // Integer division truncates toward zero: 36 hours gives 1, minus 36 hours gives -1, and a
        // 23-hour day gives 0.
        return (end.getTime() - start.getTime()) / (24L * 60 * 60 * 1000);
    }

    /**
     * Starting at -1000 means the first tap is never fast: at now = 200 the gap is 1200 ms.
     */
    private static long lastClickTime = -1000;

    /** True when this tap comes within 500 ms of the one before (on the device's clock). */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The time is shared by every caller, so a tap on one button can make a tap on another
        // count as fast.
        boolean fast = now >= lastClickTime && now - lastClickTime < 500;
        // Every tap restarts the window, so taps 400 ms apart keep counting as fast.
        lastClickTime = now;
        return fast;
    }

    /** Location is on when the GPS or the network provider is enabled (BLE scans need it). */
    public static boolean isLocationOpen(Context context) {
        // getSystemService may return null, which counts as location off.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The device's own locale, whatever language the app shows.
     */
    public static Locale getLocale() {
        // Resources.getSystem() carries the system configuration, so a language the app sets on
        // its own resources doesn't show here.
        return Resources.getSystem().getConfiguration().locale;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only Wi-Fi counts; mobile data or Ethernet give false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Asks the server for the newest version. A newer one is offered in a dialog whose button
     * opens its download page; when the user asked (manual), being up to date is said too.
     */
    public static void checkVersion(Activity activity, boolean manual) {
        // The tag lets pending version checks be cancelled together through OkGo's cancel-by-tag.
        OkGo.<JSONObject>post("http://service.example/api/version/index").tag("version")
                .execute(new AesStringCallBack(activity, new JSONObject()) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        // A missing "data" object is treated as "no newer version", so a manual
                        // check then says the app is up to date.
                        JSONObject data = response.body().optJSONObject("data");
                        // A missing versionCode reads as 0, which is never newer.
                        if (data != null && data.optInt("versionCode") > getVersionCode(activity)) {
                            // The answer can come after the screen is closing. A dialog shown on a
                            // finishing activity fails with a bad window token.
                            if (!activity.isFinishing()) {
                                new AlertDialog.Builder(activity)
                                        .setTitle(activity.getString(R.string.fa_xian_xin_ban_ben, data.optString("versionName")))
                                        .setMessage(data.optString("content"))
                                        .setNegativeButton(R.string.yi_hou_zai_shuo, null)
                                        .setPositiveButton(R.string.li_ji_geng_xin, (dialog, which) -> activity.startActivity(
                                                new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url")))))
                                        .show();
                            }
                        } else if (manual) {
                            // Automatic checks stay silent when nothing is newer.
                            ToastUtil.showMsg(activity.getString(R.string.yi_shi_zui_xin_ban_ben));
                        }
                    }
                });
    }
}
