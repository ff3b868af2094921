/*
 * Static helpers shared across screens: blank-string checks, yyyy-MM-dd start dates for report
 * periods, money formatting to two decimals, and view, bitmap and photo utilities. The float and
 * String overloads and getInteger/getDecimals all route through getStringTwoDecimals(double),
 * which always uses a dot as the decimal separator.
 */
package com.zenveria.android.vdj.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.vdj.R;
import com.zenveria.android.vdj.custom.LoadingDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class Util {

    /**
     * The dialog is already showing when it is returned; the caller must dismiss it.
     */
    public static LoadingDialog createLoadingDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, so "  " returns true.
        return str == null || str.trim().length() == 0;
    }

    //text为空时显示defaultText
    public static void setText(TextView textView, String text, String defaultText) {
        textView.setText(isEmpty(text) ? defaultText : text);
    }

    /**
     * 统计时段的起始日期(yyyy-MM-dd)
     * @param timeType Constants.RANKING_TIME_DAY/WEEK/MONTH/SEASON/YEAR
     */
    public static String getStartTime(Date date, int timeType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Any timeType other than 2 to 5 keeps the given date unchanged. Only the date part is
        // formatted, so the time of day never matters.
        switch (timeType) {
            case 2://本周，周一开始
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. A Wednesday (4) moves by 2-4 = -2
                // to the Monday of that week, and a Sunday moves back 6 days to the Monday before
                // it.
                calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
                break;
            case 3://本月
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 4://本季
                // Integer division snaps to the first month of the quarter: May (index 4) gives
                // 4/3*3 = 3, which is April.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 5://本年
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default://今天
                break;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    public static String getStringTwoDecimals(double d) {
        // Going through Double.toString rounds the printed decimal, not the binary value, so 2.675
        // gives "2.68". US symbols keep the separator a dot, which getInteger and getDecimals rely
        // on. NaN or infinite input makes the BigDecimal constructor throw NumberFormatException.
        return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    public static String getStringTwoDecimals(float f) {
        // Float.toString avoids widening noise: 0.1f becomes 0.1 instead of 0.10000000149011612.
        return getStringTwoDecimals(Double.parseDouble(Float.toString(f)));
    }

    public static String getStringTwoDecimals(String str) {
        // Null or blank text gives "0.00". Non-numeric text throws NumberFormatException from
        // parseDouble.
        return getStringTwoDecimals(isEmpty(str) ? 0d : Double.parseDouble(str));
    }

    //金额的整数部分
    public static String getInteger(float f) {
        // 12.5f formats as "12.50", which gives "12" here and ".50" from getDecimals. -0.5f gives
        // "-0" here and ".50" from getDecimals.
        String str = getStringTwoDecimals(f);
        return str.substring(0, str.indexOf("."));
    }

    //金额的小数部分，带小数点
    public static String getDecimals(float f) {
        String str = getStringTwoDecimals(f);
        return str.substring(str.indexOf("."));
    }

    public static String getWeek(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String[] week = context.getResources().getStringArray(R.array.week);
        // DAY_OF_WEEK is 1 for Sunday, so R.array.week needs seven entries that start with Sunday.
        return week[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // plus 0.5 gives 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so each side is clamped to at least 1 pixel.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    //content:// 图片的文件路径
    public static String getPath(Activity activity, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
        // With no cursor, the URI's own path is returned. An empty result gives null, and the
        // cursor is closed on every path.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }

    //照片的旋转角度
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to a number of degrees. Flipped or transposed
            // orientations and a failed read all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap drawn with filtering on. A rotation of 90 or 270 degrees swaps the
        // width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //ScrollView中的ListView按所有行的高度展开
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is all rows plus one divider between each pair of rows. Three rows of 100 px
        // with a 2 px divider give 304, and an empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
