/*
 * Builds and posts a high-importance notification for a broadcast title and opens MainActivity
 * when tapped. The context comes either from the one-argument constructor or, when the system
 * starts the service, from onCreate. createNotification registers the channel, downloads the
 * poster if a URL is given, and picks a big-picture or big-text style from the result.
 * onStartCommand only logs and keeps the service sticky; all the notification work happens in
 * createNotification.
 */
package com.elvovia.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.elvovia.custom.ImageLoader;
import com.elvovia.custom.Utils;
import com.elvovia.moviestvnl.MainActivity;
import com.elvovia.moviestvnl.R;

public class NotificationService extends Service {
    private final String TAG = getClass().getName();
    private boolean writeSystemOutput = false;
    /**
     * Set by the one-argument constructor or replaced in onCreate; createNotification needs it
     * non-null.
     */
    private Context context;

    public NotificationService(){}

    public NotificationService(Context context){
        writeSystemOutput("new NotificationService");
        this.context = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // When the system creates the service, the application context overrides any context given
        // to the constructor.
        context = getApplicationContext();
        Utils.systemOutPrintln("oncreate notification service");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.systemOutPrintln("-------NOTIFICATION SERVICE-------");
        Utils.debugMessage(TAG, "onStartCommand ");

        // START_STICKY asks the system to recreate the service after it is killed, with no intent
        // redelivered, so onStartCommand can then receive a null intent.
        return Service.START_STICKY;
    }

    public void createNotification(String title, String plot, String posterUrl, int minutes, String broadcastStart, String broadcaster) {

        // The low 32 bits of the clock serve as both the PendingIntent request code and the
        // notification id, so each call posts a separate notification; two calls in the same
        // millisecond share an id and the second replaces the first.
        int requestID = (int) System.currentTimeMillis();
        Utils.systemOutPrintln("requestID=" + requestID);

        // The first entry is the initial delay, then on and off times alternate: three 50 ms
        // pulses separated by 100 ms pauses.
        long[] pattern = new long[]{0, 50, 100, 50, 100, 50, 100};

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("title", title);
        // Using the title as the action makes intents for different titles unequal, so their
        // PendingIntents don't collapse into one.
        intent.setAction(title);
        PendingIntent pIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        writeSystemOutput("Special notification mechanism [" + title + "]");

        int importance = NotificationManager.IMPORTANCE_HIGH;
        String channelId = "fot_channel_id";
        String name = "Favoriete film notificaties";
        String description = "Toon meldingen 1 uur voor het begin van een film";

        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        channel.enableVibration(true);
        channel.setVibrationPattern(pattern);
        channel.setShowBadge(true);

        Bitmap movie_logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.movienl);
        Bitmap myBitmap = null;
        // An empty URL skips the download; if the loader yields null, the notification keeps the
        // text-only style.
        if (!"".equals(posterUrl)) {
            System.out.println("Getting image: " + posterUrl);
            ImageLoader imageLoader = new ImageLoader(context);
            myBitmap = imageLoader.loadBitmap(posterUrl);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_movie_white_24dp)
                .setVibrate(pattern)
                .setContentTitle(title)
                .setContentText(plot)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(plot))
                .setAutoCancel(true);
        if (myBitmap != null) {
            // The big picture style replaces the big text style set above; passing null to
            // bigLargeIcon hides the large icon while expanded, so only the poster shows.
            builder.setLargeIcon(myBitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(myBitmap)
                            .bigLargeIcon(null));
        }
        Notification notification = builder.build();

        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        notificationManager.createNotificationChannel(channel);

        writeSystemOutput("createNotification >> notify(" + requestID + ")");
        notificationManager.notify(requestID, notification);
    }

    private void writeSystemOutput(String msg){
        if( writeSystemOutput ){
            System.out.println(msg);
        }
    }

    /**
     * Crops a bitmap to the oval inscribed in its bounds: an opaque oval is drawn first, then
     * SRC_IN keeps source pixels only where the oval is, so a square input gives a circle. The
     * input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }
}
