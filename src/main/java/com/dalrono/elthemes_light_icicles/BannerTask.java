/*
 * Builds and posts a push notification from settings held in static fields of PushReceiver, which
 * must be set before the task is executed because both phases read them. doInBackground loads the
 * icon bitmap off the main thread and hands it to onPostExecute. onPostExecute fills the banner
 * RemoteViews with that bitmap, a background and a button, wraps the incoming intent's extras into
 * open and delete broadcasts, and posts the notification.
 */
package com.dalrono.elthemes_light_icicles;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public final class BannerTask extends AsyncTask {

	Context context;
	Intent intent;
	RemoteViews views;

	public BannerTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		this.views = new RemoteViews(context.getPackageName(),
				R.layout.parse_banner);
	}

	/**
	 * Any string containing "://" is fetched as a URL; anything else, or a failed download, is
	 * looked up as a drawable name in this package.
	 */
	private Bitmap loadIcon() {
		String iconPath = PushReceiver.icon;
		// The pattern needs only the "://" separator, so any scheme passes it.
		if (iconPath.matches("^.*?\\:\\/\\/.*$")) {
			try {
				URL icon_url = new URL(iconPath);
				try (InputStream stream = icon_url.openStream()) {
					return BitmapFactory.decodeStream(stream);
				}
			} catch (Exception e) {
				// When the download fails, the name falls back to a bundled drawable, chosen by
				// whether PushReceiver.target itself looks like a URL.
				if (PushReceiver.target.matches("^.*?\\:\\/\\/.*$")) {
					iconPath = "parse_banner_icon_url";
				} else {
					iconPath = "parse_banner_icon_"
							+ PushReceiver.target.toLowerCase();
				}
			}
		}
		// getIdentifier returns 0 when no drawable has the name, so a misspelled icon or target
		// yields no usable resource rather than an exception here.
		int resId = this.context.getResources().getIdentifier(iconPath,
				"drawable", context.getPackageName());
		return BitmapFactory.decodeResource(this.context.getResources(),
				resId);
	}

	@Override
	protected final Object doInBackground(Object[] array) {
		return loadIcon();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap image = (Bitmap) result;

		// set background
		String bgName = "parse_banner_bkg_" + PushReceiver.style + "_"
				+ PushReceiver.color;
		int bgResId = this.context.getResources().getIdentifier(bgName,
				"drawable", context.getPackageName());
		views.setInt(R.id.parse_banner, "setBackgroundResource", bgResId);

		// set button
		String button_icon_name = "parse_banner_button_" + PushReceiver.color;
		int buttonDrawableId = this.context.getResources().getIdentifier(
				button_icon_name, "drawable", context.getPackageName());
		views.setInt(R.id.parse_banner_button, "setBackgroundResource",
				buttonDrawableId);
		views.setImageViewBitmap(R.id.parse_banner_icon, image);
		views.setTextViewText(R.id.parse_banner_button, PushReceiver.title);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this.context);
		Random random = new Random();

		// Both broadcasts carry the original push extras and are limited to this package, so only
		// this app's receiver gets the open and delete events.
		Intent intent = new Intent("com.parse.push.intent.OPEN");
		intent.putExtras(this.intent.getExtras());
		intent.setPackage(this.context.getPackageName());
		Intent broadcastIntent = new Intent("com.parse.push.intent.DELETE");
		broadcastIntent.putExtras(this.intent.getExtras());
		broadcastIntent.setPackage(this.context.getPackageName());
		// Random request codes make each PendingIntent distinct from those of earlier
		// notifications, so FLAG_UPDATE_CURRENT does not overwrite the extras of one still
		// showing.
		PendingIntent pi = PendingIntent.getBroadcast(this.context,
				random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(this.context,
				random.nextInt(), broadcastIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		notificationBuilder.mNotification.icon = R.drawable.icon;
		notificationBuilder.mNotification.iconLevel = 0;
		notificationBuilder.setContentIntent(pi);
		notificationBuilder.mNotification.deleteIntent = deleteIntent;
		notificationBuilder.mNotification.when = 0L;
		notificationBuilder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationBuilder.mNotification.sound = defaultSound;
		notificationBuilder.mNotification.audioStreamType = Notification.STREAM_DEFAULT;

		notificationBuilder.mNotification.tickerText = PushReceiver.title;
		notificationBuilder.mContentTitle = PushReceiver.title;
		notificationBuilder.mContentText = PushReceiver.text;

		// custom mode shows the banner layout as the notification view
		if (PushReceiver.mode.equals("custom"))
			notificationBuilder.mNotification.contentView = views;

		Notification notification = notificationBuilder.build();
		NotificationManager notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 means each new push replaces the previous notification instead of
		// stacking.
		notificationManager.notify(0, notification);
	}
}
