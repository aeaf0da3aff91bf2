/*
 * Starts the platform gallery's movie player activity to play a local file path or any other URI
 * string, in a new task that replaces any existing one.
 */
package com.rd.playtool;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class PlayTool {
    private static final String PLAYLIST_FILE="/tmp/RTMediaBrowserPlaylist.txt";
    private static final String PLAYLIST_FILE_TITLE="/tmp/RTMediaBrowserPlaylist_title.txt";
    public static void play(String str ,Context context){
        File file = new File(str);
        String strPlayPath = str;
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(
                    "com.android.gallery3d",
                    "com.android.gallery3d.app.MovieActivity");
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_VIEW);
            // An existing local file gets a file URI with the encoded path (slashes kept) plus the
            // extras; any other string is parsed as a URI unchanged.
            if ((strPlayPath != null) && (file != null) && (file.exists())) {
                intent.setData(Uri.parse("file://" + Uri.encode(strPlayPath, "/")));
                intent.putExtra("SourceFrom","Local");
                intent.putExtra("MEDIA_BROWSER_USE_RT_MEDIA_PLAYER" , true);
            } else {
                intent.setData(Uri.parse(strPlayPath));
            }
            // NEW_TASK lets a non-Activity context start the player; CLEAR_TASK drops whatever was
            // already in that task so playback starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A missing activity is an Exception too, so launch failures are printed here and the
            // outer ActivityNotFoundException handler does not see them.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ActivityNotFoundException e) {
            Log.e("DetailPage", "ActivityNotFoundException" + e);
        }
    }

}
