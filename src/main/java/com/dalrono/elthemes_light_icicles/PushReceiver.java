package com.dalrono.elthemes_light_icicles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a push, keeps its fields for BannerTask and posts the banner; the banner's open
 * broadcast starts the launcher activity marked as opened from a push, so that it shows no ad.
 */
public class PushReceiver extends BroadcastReceiver {

    // e icon (URL or drawable name), a what the push points at (URL or name), b mode, c colour of
    // button and background, d_3 background style (key "d"), f title and button text, g text
    public static String a = "", b = "", c = "", d_3 = "", e = "", f = "", g = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.parse.push.intent.RECEIVE".equals(intent.getAction())) {
            try {
                JSONObject data = new JSONObject(intent.getStringExtra("com.parse.Data"));
                a = data.optString("a");
                b = data.optString("b");
                c = data.optString("c");
                d_3 = data.optString("d");
                e = data.optString("e");
                f = data.optString("f");
                g = data.optString("g");
            } catch (JSONException ex) {
                Log.e("ThemeTag", "Push | " + ex.getMessage());
                return;
            }
            new BannerTask(context, intent).execute();
        } else if ("com.parse.push.intent.OPEN".equals(intent.getAction())) {
            Intent start = new Intent(context, MainActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start.putExtra(context.getPackageName() + ".fromParse", true);
            context.startActivity(start);
        }
    }
}
