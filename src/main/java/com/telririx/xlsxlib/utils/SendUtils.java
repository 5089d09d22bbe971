/*
 * Opens the system share chooser for a file. It offers only those installed ACTION_SEND targets
 * whose package and activity names pass a substring filter. Each match gets its own explicit
 * intent that carries the file as EXTRA_STREAM. The first intent becomes the chooser's base, and
 * the rest are added as initial intents.
 */
package com.telririx.xlsxlib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendUtils {
    public static void sendXlsxSahre(Context context,File file){
        List<Intent> shareList = new ArrayList<>();
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/*");
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resInfo != null && !resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    // A target qualifies if its package contains the first substring and its
                    // activity name passes one of the three activity checks. A package whose name
                    // contains "mail" qualifies on its own.
                    if ((info.activityInfo.packageName.indexOf("com.tencent") > -1 && (info.activityInfo.name.indexOf(".JumpActivity") > -1||info.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")||info.activityInfo.name.indexOf(".qfileJumpActivity") > -1))||info.activityInfo.packageName.indexOf("mail") > -1) {
                        Intent sIntent = new Intent(Intent.ACTION_SEND);
                        sIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sIntent.setType("application/*");
                        sIntent.setComponent(new ComponentName(
                                info.activityInfo.packageName,
                                info.activityInfo.name));
                        shareList.add(sIntent);
                    }
                }
            }
            // If no target qualifies, remove(0) throws IndexOutOfBoundsException, which the empty
            // catch swallows, so nothing is shown.
            Intent chooserIntent = Intent.createChooser(
                    shareList.remove(0), "选择分享打开方式");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    shareList.toArray(new Parcelable[]{}));
            context.startActivity(chooserIntent);
        }catch (Exception e){}
    }
}
