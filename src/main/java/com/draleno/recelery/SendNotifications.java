package com.draleno.recelery;

import android.os.AsyncTask;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Records a notification in the receiver's inbox (notifications/<receiverUid>/<push key>, listed by
 * ProfileFragment) and sends it as a push to the receiver's device through Firebase Cloud
 * Messaging's HTTP send API. The send address is the system property "recelery.push.url".
 */
public class SendNotifications extends AsyncTask<Void, Void, Void> {

    /**
     * Fixed at construction. An AsyncTask runs only once, so each task sends exactly one
     * notification.
     */
    private final String deviceToken, receiverUid, type, title, message;
    private OkHttpClient httpClient = new OkHttpClient();

    public SendNotifications(String deviceToken, String receiverUid, String type, String title, String message) {
        this.deviceToken = deviceToken;
        this.receiverUid = receiverUid;
        this.type = type;
        this.title = title;
        this.message = message;
    }

    // The inbox entry is written on the calling thread, before the push is sent.
    @Override
    protected void onPreExecute() {
        Map<String, Object> notification = new HashMap<>();
        notification.put("title", title);
        notification.put("msg", message);
        // Epoch milliseconds, the unit NotificationData.timestamp reads.
        notification.put("timestamp", System.currentTimeMillis());
        notification.put("status", "unread");
        notification.put("type", type);
        // push() makes a new time-ordered key for every call, so repeated notifications to one
        // user never overwrite each other.
        FirebaseDatabase.getInstance().getReference("notifications").child(receiverUid).push().setValue(notification);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The shown part uses FCM's title/body keys. The data part repeats the text as
        // title/message and adds type for the receiving app.
        Map<String, Object> shown = new HashMap<>();
        shown.put("title", title);
        shown.put("body", message);
        Map<String, Object> data = new HashMap<>();
        data.put("title", title);
        data.put("message", message);
        data.put("type", type);
        Map<String, Object> push = new HashMap<>();
        push.put("to", deviceToken);
        push.put("notification", shown);
        push.put("data", data);

        // Tests set the property to point pushes at a loopback server. Without it, the public FCM
        // send endpoint is used.
        Request request = new Request.Builder()
                .url(System.getProperty("recelery.push.url", "https://fcm.googleapis.com/fcm/send"))
                .header("Authorization", "key=YOUR_SERVER_KEY")
                .post(RequestBody.create(new Gson().toJson(push), MediaType.parse("application/json; charset=utf-8")))
                .build();
        // The push is best effort: a failed send is only logged.
        try {
            // Neither the status nor the body of the reply is read. Closing it frees the
            // connection.
            httpClient.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
