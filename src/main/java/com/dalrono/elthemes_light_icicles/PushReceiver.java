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

    // icon: URL or drawable name; target: what the push points at (URL or name); color: of button
    // and background; style: of the background; title: also the button text
    public static String target = "", mode = "", color = "", style = "", icon = "", title = "", text = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // RECEIVE posts a banner; OPEN is the broadcast sent when that banner is tapped.
        if ("com.parse.push.intent.RECEIVE".equals(intent.getAction())) {
            try {
                JSONObject data = new JSONObject(intent.getStringExtra("com.parse.Data"));
                // optString gives an empty string for a missing key, so a push may omit any field.
                target = data.optString("a");
                mode = data.optString("b");
                color = data.optString("c");
                style = data.optString("d");
                icon = data.optString("e");
                title = data.optString("f");
                text = data.optString("g");
            } catch (JSONException ex) {
                Log.e("ThemeTag", "Push | " + ex.getMessage());
                // Only the parse above can throw, so a malformed payload posts no banner and
                // leaves every field as the previous push set it.
                return;
            }
            new BannerTask(context, intent).execute();
        } else if ("com.parse.push.intent.OPEN".equals(intent.getAction())) {
            Intent start = new Intent(context, MainActivity.class);
            // Needed because the receiver's context is not an activity.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The key is the package name plus ".fromParse"; MainActivity checks it to skip the
            // ad.
            start.putExtra(context.getPackageName() + ".fromParse", true);
            context.startActivity(start);
        }
    }
}
