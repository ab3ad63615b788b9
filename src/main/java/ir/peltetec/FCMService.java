/*
 * Turns Firebase data messages into Android notifications for chat, group, channel and plain
 * messages. onMessageReceived reads the data map and drops the message when the user has turned
 * that type off in the "app_data" preferences or already has that chat open. It then either posts
 * at once or downloads a profile or content image on an AsyncTask and posts from onPostExecute.
 * Chat, group and channel notifications share a per-guid MessagingStyle in messagingStyleMap, so
 * repeated messages stack in one notification whose ID comes from the guid. Two receivers
 * registered in onCreate clear that history on dismiss or mark-as-read.
 */
package ir.peltetec;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "fcm_channel";

    /**
     * Broadcast action carried by each notification's delete intent; notificationDismissedReceiver
     * listens for it to forget that guid's message history.
     */
    public static final String ACTION_NOTIFICATION_DISMISSED = "ir.peltetec.ACTION_NOTIFICATION_DISMISSED";

    /**
     * Broadcast action fired by the mark-as-read button; markAsReadReceiver cancels the
     * notification and drops its history.
     */
    public static final String ACTION_MARK_AS_READ = "ir.peltetec.ACTION_MARK_AS_READ";
    /**
     * Accumulated conversation per chat guid, reused by every chat, group and channel notification
     * for that guid until a dismiss or mark-as-read broadcast removes it; a null guid is a valid
     * HashMap key, so guid-less messages share one entry.
     */
    private final Map<String, NotificationCompat.MessagingStyle> messagingStyleMap = new HashMap<>();


    // ---- start/end colors of the placeholder avatar gradients, one per color index ----
    private final int[][] gradients = {
            {-49302, -38255},
            {-6596170, -7453523},
            {-812014, -2927616},
            {-13330213, -13860422},
            {-1555565, -4179669},
            {-15024996, -15294331},
            {-13710223, -14176672},
            {-932849, -812014},
            {-1618884, -4179669},
            {-16777216, -11711155},
            {-16725505, -7143779},
            {-24193, -42920},
            {-10060054, -9024606},
            {-13184548, -10778907},
            {-38400, -1177223},
            {-16335178, -12013121},
            {-15623794, -13045891},
            {-45488, -404445},
            {-7459358, -11927328},
            {-11088654, -13664019},
            {-551138, -11776},
            {-15458768, -14402731}
    };

    /**
     * Maps the 1-based "color" data value to a 0-based row of gradients, so "1" gives 0 and "22"
     * gives 21; null, non-numeric or out-of-range values such as "0" or "23" fall back to row 0,
     * which keeps gradients[colorIndex] in bounds.
     */
    private int parseColorIndex(String colorName) {
        if (colorName == null) return 0;
        try {
            int i = Integer.parseInt(colorName);
            if (i >= 1 && i <= 22) return i - 1;
        } catch (Exception ignored) {}
        return 0;
    }

    // ---- BroadcastReceiver for notification dismissed ----
    private final BroadcastReceiver notificationDismissedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The guid extra is the one put by setDeleteIntent; removing it makes the next message
            // for this chat start a fresh MessagingStyle instead of re-showing the dismissed
            // messages.
            String chatGuid = intent.getStringExtra("guid");
            if (chatGuid != null) {
                messagingStyleMap.remove(chatGuid);
            }
        }
    };

    /**
     * Handles the mark-as-read button: cancels the visible notification under the same
     * guid-derived ID it was posted with, then forgets its history.
     */
    private final BroadcastReceiver markAsReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String chatGuid = intent.getStringExtra("guid");
            if (chatGuid != null) {
                NotificationManager manager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
                // Must use getNotificationIdForGuid so the ID matches the one passed to
                // manager.notify for this guid.
                manager.cancel(getNotificationIdForGuid(chatGuid));
                messagingStyleMap.remove(chatGuid);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once, before any notification is posted, so the dismiss and mark-as-read
        // broadcasts from these notifications can reach this service's map.
        registerReceiver(notificationDismissedReceiver, new IntentFilter(ACTION_NOTIFICATION_DISMISSED));
        registerReceiver(markAsReadReceiver, new IntentFilter(ACTION_MARK_AS_READ));
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in onCreate; messagingStyleMap lives only in this
        // service instance, so its history is lost when the service is destroyed.
        unregisterReceiver(notificationDismissedReceiver);
        unregisterReceiver(markAsReadReceiver);
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data messages are handled; a message with an empty data map is ignored.
        if (remoteMessage.getData().size() <= 0) return;

        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("body");
        String image = data.get("image");
        String guid = data.get("guid");
        String profile = data.get("profile");
        String userName = data.get("user_name");
        String type = data.get("type");
        String colorName = data.get("color");
        // A missing type is treated as "normal", which goes to the default branch and has no
        // preference key, so it is never filtered by settings.
        if (type == null) type = "normal";

        // A bare profile identifier is turned into a full URL under a fixed download base, so
        // after this step any non-null profile starts with "http" and the switch below downloads
        // it; the placeholder branches are reached only when profile is null.
        if (profile != null && !profile.startsWith("http")) {
            profile = "https://dl.messenger.example/u/" + profile;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // Guid of the chat currently open in the app, read from "current_guid"; null when nothing
        // is stored.
        String currentChatGuid = sharedPreferences.getString("current_guid", null);

        String prefKey = getNotificationPrefKey(type);
        boolean isAllowedByPref = true;
        if (prefKey != null) {
            // Settings are stored as strings and a missing key counts as "true", so each type
            // stays enabled until its key holds some other value.
            isAllowedByPref = "true".equals(sharedPreferences.getString(prefKey, "true"));
        }

        if (!isAllowedByPref) return;
        // Skips notifying for the chat the user is already viewing; a null guid never matches, so
        // guid-less messages always pass.
        if (guid != null && guid.equals(currentChatGuid)) return;

        int colorIndex = parseColorIndex(colorName);

        // Chat, group and channel either post at once with a drawn placeholder avatar or hand off
        // to LoadProfileImage, which posts after the download finishes.
        switch (type) {
            case "chat":
                if (profile != null && profile.startsWith("http"))
                    new LoadProfileImage(title, message, image, guid, profile, "chat", colorIndex, message).execute();
                else
                    showChatNotification(title, message, image, guid,
                            createPlaceholderBitmap(title, colorIndex));
                break;

            case "group":
                // Puts the sender name into the text, e.g. user_name "A" and body "hi" give "A:
                // hi"; without user_name the body is used alone.
                String fullMsg = (userName != null) ? userName + ": " + message : message;
                if (profile != null && profile.startsWith("http"))
                    new LoadProfileImage(title, fullMsg, image, guid, profile, "group", colorIndex, fullMsg).execute();
                else
                    showGroupNotification(title, fullMsg, image, guid,
                            createPlaceholderBitmap(title, colorIndex));
                break;

            case "channel":
                if (profile != null && profile.startsWith("http"))
                    new LoadProfileImage(title, message, image, guid, profile, "channel", colorIndex, message).execute();
                else
                    showChannelNotification(title, message, image, guid,
                            createPlaceholderBitmap(title, colorIndex));
                break;

            // Any other type, including "normal" and unknown values, gets a plain big-text
            // notification.
            default:
                showNormalNotification(title, message, image, guid);
                break;
        }
    }

    /**
     * Returns the SharedPreferences key holding the on/off setting for a message type, or null for
     * types that cannot be turned off.
     */
    private String getNotificationPrefKey(String type) {
        switch (type) {
            case "chat": return "my_chat_notification";
            case "group": return "my_group_notification";
            case "channel": return "my_channel_notification";
            default: return null;
        }
    }

    /**
     * Notification ID and base request code for a chat: the guid's hashCode, or 999 without a
     * guid; equal guids always give the same ID, so a new message replaces the existing
     * notification.
     */
    private int getNotificationIdForGuid(String guid) {
        return (guid != null) ? guid.hashCode() : 999;
    }

    /**
     * Draws a 128x128 circular avatar filled with the chosen gradient row and the uppercased first
     * letter of the trimmed title in white; a null, empty or blank title shows "?".
     */
    private Bitmap createPlaceholderBitmap(String title, int colorIndex) {
        String firstLetter = "?";
        if (!TextUtils.isEmpty(title) && !title.trim().isEmpty()) firstLetter = title.trim().substring(0, 1).toUpperCase();

        int size = 128;
        Bitmap placeholder = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placeholder);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // انتخاب گرادیانت
        int[] grad = gradients[colorIndex];
        // The gradient runs vertically from y=0 to y=128, start color at the top and end color at
        // the bottom; CLAMP holds the end colors outside that range.
        Shader shader = new LinearGradient(0, 0, 0, size, grad[0], grad[1], Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.5f);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is 64, so the baseline sits at 64 + 64/3 ≈ 85.3; drawText positions by
        // baseline, and this offset lowers the glyph to look vertically centered.
        canvas.drawText(firstLetter, size / 2f, (size / 2f) + (paint.getTextSize() / 3f), paint);
        return placeholder;
    }

    private void showChatNotification(String title, String message, String image, String guid, Bitmap profileBitmap) {
        Intent intent = createClickIntent(title, message, image, guid, "chat");
        // The guid-derived request code with FLAG_UPDATE_CURRENT gives each chat its own
        // PendingIntent, and a newer message's extras overwrite the older ones for the same chat.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, getNotificationIdForGuid(guid), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createChannel(manager);

        // Reuses this guid's accumulated style, so the new message is appended to earlier ones
        // rather than replacing them.
        NotificationCompat.MessagingStyle style = getOrCreateMessagingStyle(guid, title);
        // For one-to-one chats the title is used as the sender name of each message.
        style.addMessage(message, System.currentTimeMillis(), title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.fab_ic)
                .setStyle(style)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLargeIcon(profileBitmap);

        addChatActions(builder, guid);
        setDeleteIntent(builder, guid);
        // Posting under the same guid-derived ID replaces the previous notification with the
        // updated message list.
        manager.notify(getNotificationIdForGuid(guid), builder.build());
    }

    private void showGroupNotification(String title, String message, String image, String guid, Bitmap profileBitmap) {
        Intent intent = createClickIntent(title, message, image, guid, "group");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, getNotificationIdForGuid(guid), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createChannel(manager);

        NotificationCompat.MessagingStyle style = getOrCreateMessagingStyle(guid, title);
        // An empty sender is passed because the group sender's name is already part of the message
        // text.
        style.addMessage(message, System.currentTimeMillis(), "");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.fab_ic)
                .setStyle(style)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLargeIcon(profileBitmap);

        addGroupActions(builder, guid);
        setDeleteIntent(builder, guid);
        manager.notify(getNotificationIdForGuid(guid), builder.build());
    }

    private void showChannelNotification(String title, String message, String image, String guid, Bitmap profileBitmap) {
        Intent intent = createClickIntent(title, message, image, guid, "channel");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, getNotificationIdForGuid(guid), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createChannel(manager);

        NotificationCompat.MessagingStyle style = getOrCreateMessagingStyle(guid, title);
        // Channels, like chats, show the title as the sender.
        style.addMessage(message, System.currentTimeMillis(), title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.fab_ic)
                .setStyle(style)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLargeIcon(profileBitmap);

        addChannelActions(builder, guid);
        setDeleteIntent(builder, guid);
        manager.notify(getNotificationIdForGuid(guid), builder.build());
    }

    private void showNormalNotification(String title, String message, String image, String guid) {
        Intent intent = createClickIntent(title, message, image, guid, "normal");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, getNotificationIdForGuid(guid), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createChannel(manager);

        // Plain notifications don't use messagingStyleMap; each replaces any earlier one with the
        // same guid ID.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.fab_ic)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // With an http image URL, posting is deferred to LoadBigImageForNotification, which adds
        // the delete intent and notifies itself; otherwise the big-text notification is posted
        // now.
        if (image != null && image.startsWith("http")) {
            new LoadBigImageForNotification(title, message, image, guid, builder).execute();
        } else {
            setDeleteIntent(builder, guid);
            manager.notify(getNotificationIdForGuid(guid), builder.build());
        }
    }

    /**
     * Returns the stored style for guid or creates one with a fixed user label and this first
     * title as conversation title; later titles for the same guid don't change it.
     */
    private NotificationCompat.MessagingStyle getOrCreateMessagingStyle(String guid, String title) {
        NotificationCompat.MessagingStyle style = messagingStyleMap.get(guid);
        if (style == null) {
            style = new NotificationCompat.MessagingStyle("شما")
                    .setConversationTitle(title);
            messagingStyleMap.put(guid, style);
        }
        return style;
    }

    private void createChannel(NotificationManager manager) {
        // Notification channels exist only on API 26 and later; earlier versions post without one.
        // Creating a channel whose ID already exists does not add a second one, so this can run
        // before every notify.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Peltetec",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the tap intent for MainActivity with every message field as an extra; NEW_TASK is
     * needed to start an activity from a service, and CLEAR_TOP brings an existing MainActivity
     * instance forward instead of stacking another.
     */
    private Intent createClickIntent(String title, String message, String image, String guid, String type) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("image", image);
        intent.putExtra("guid", guid);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Chat, group and channel all get the same two buttons: mute and mark as read.
     */
    private void addChatActions(NotificationCompat.Builder builder, String guid) {
        addMuteAction(builder, guid);
        addMarkAsReadAction(builder, guid, "خوانده شده");
    }

    private void addGroupActions(NotificationCompat.Builder builder, String guid) {
        addMuteAction(builder, guid);
        addMarkAsReadAction(builder, guid, "خوانده شده");
    }

    private void addChannelActions(NotificationCompat.Builder builder, String guid) {
        addMuteAction(builder, guid);
        addMarkAsReadAction(builder, guid, "خوانده شده");
    }

    /**
     * The mute button opens MainActivity with type "mute" and the guid; request code ID+1 keeps
     * this PendingIntent apart from the content intent, which targets the same activity with the
     * plain ID.
     */
    private void addMuteAction(NotificationCompat.Builder builder, String guid) {
        Intent intentMute = new Intent(this, MainActivity.class);
        intentMute.putExtra("type", "mute");
        intentMute.putExtra("guid", guid);
        PendingIntent pendingMute = PendingIntent.getActivity(
                this, getNotificationIdForGuid(guid) + 1, intentMute,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        builder.addAction(R.drawable.ic_mute, "بی\u200cصدا کردن", pendingMute);
    }

    private void addMarkAsReadAction(NotificationCompat.Builder builder, String guid, String title) {
        Intent intentMarkAsRead = new Intent(ACTION_MARK_AS_READ);
        intentMarkAsRead.putExtra("guid", guid);

        // A broadcast to markAsReadReceiver; request code ID+100 and its own action keep it apart
        // from the delete intent, also a broadcast, which uses the plain ID.
        PendingIntent pendingMarkAsRead = PendingIntent.getBroadcast(
                this,
                getNotificationIdForGuid(guid) + 100,
                intentMarkAsRead,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        builder.addAction(R.drawable.ic_check, title, pendingMarkAsRead);
    }

    /**
     * Attaches the broadcast sent when the user swipes the notification away, so
     * notificationDismissedReceiver can drop that guid's history.
     */
    private void setDeleteIntent(NotificationCompat.Builder builder, String guid) {
        Intent intent = new Intent(ACTION_NOTIFICATION_DISMISSED);
        intent.putExtra("guid", guid);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this,
                getNotificationIdForGuid(guid), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(deletePendingIntent);
    }

    /**
     * Crops a bitmap to a circle whose diameter is its shorter side; a null source returns null.
     */
    private Bitmap getCircularBitmap(Bitmap source) {
        if (source == null) return null;
        int width = source.getWidth();
        int height = source.getHeight();
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paints an opaque circle first so that SRC_IN below keeps source pixels only inside it,
        // leaving the corners transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Scales to a square without keeping the aspect ratio, so a 200x100 image becomes 100x100
        // squeezed horizontally rather than center-cropped.
        Bitmap scaled = Bitmap.createScaledBitmap(source, size, size, false);
        canvas.drawBitmap(scaled, 0, 0, paint);
        return output;
    }

    /**
     * Downloads the profile image off the main thread, then posts the chat, group or channel
     * notification from onPostExecute with a circular avatar.
     */
    private class LoadProfileImage extends AsyncTask<Void, Void, Bitmap> {
        String title, message, image, guid, profile, type, messageText;
        int colorIndex;

        LoadProfileImage(String title, String message, String image, String guid,
                         String profile, String type, int colorIndex, String messageText) {
            this.title = title;
            this.message = message;
            this.image = image;
            this.guid = guid;
            this.profile = profile;
            this.type = type;
            this.colorIndex = colorIndex;
            this.messageText = messageText;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                URL url = new URL(profile);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // Any exception returns null, and decodeStream returns null for data it can't
                // decode; both lead to the placeholder avatar.
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap profileBitmap) {
            Bitmap circularProfile;
            // Falls back to the same placeholder avatar used when there is no profile.
            if (profileBitmap == null) {
                circularProfile = createPlaceholderBitmap(title, colorIndex);
            } else {
                circularProfile = getCircularBitmap(profileBitmap);
            }

            // Only the three types that start this task are handled; the group case passes
            // messageText, which already holds the "user: message" text.
            switch (type) {
                case "chat":
                    showChatNotification(title, message, image, guid, circularProfile);
                    break;
                case "group":
                    showGroupNotification(title, messageText, image, guid, circularProfile);
                    break;
                case "channel":
                    showChannelNotification(title, message, image, guid, circularProfile);
                    break;
            }
        }
    }

    /**
     * Downloads the image of a plain notification, then posts the prebuilt builder with or without
     * the picture.
     */
    private class LoadBigImageForNotification extends AsyncTask<Void, Void, Bitmap> {

        String title, message, image, guid;
        NotificationCompat.Builder builder;

        LoadBigImageForNotification(String title, String message, String image,
                                    String guid, NotificationCompat.Builder builder) {
            this.title = title;
            this.message = message;
            this.image = image;
            this.guid = guid;
            this.builder = builder;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                URL url = new URL(image);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On success the big-text style is swapped for a big-picture style with no large icon
            // in the expanded view; on failure the big-text body stays.
            if (bitmap != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap).bigLargeIcon(null));
            }
            // The delete intent is added here because showNormalNotification skips it on this
            // path.
            setDeleteIntent(builder, guid);
            NotificationManager manager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            manager.notify(getNotificationIdForGuid(guid), builder.build());
        }
    }
}
