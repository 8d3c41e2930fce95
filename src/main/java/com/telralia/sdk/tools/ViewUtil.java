/*
 * Two view helpers: converting density-independent pixels to pixels through the display metrics,
 * and opening a fixed store page with a view intent.
 */
package com.telralia.sdk.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

public class ViewUtil {
    public static int dpToPx(Context context, float dp) {
        // applyDimension returns a float and the cast truncates; at 1.5 px per dp, 3 dp gives 4.5,
        // which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 点击广告后跳转到广告落地页，此处以跳转到google play为例
     */
    public static void goToPlay(Context context) {
        Intent intent = new Intent();
        // 意图是干什么：查看
        intent.setAction(Intent.ACTION_VIEW);
        // Required when context is not an activity, because starting an activity from such a
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String url = "https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox";
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
