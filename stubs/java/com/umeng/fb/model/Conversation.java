// Stand-in for the umeng feedback SDK's conversation: its messages kept on the device (SharedPreferences).
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final SharedPreferences prefs;
    private final String id;

    public Conversation(Context context, String id) {
        this.prefs = prefs(context);
        this.id = id;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public String getId() {
        return id;
    }

    public List<String> getMessages() {
        List<String> messages = new ArrayList<String>();
        int n = prefs.getInt(id + ".n", 0);
        for (int i = 0; i < n; i++) {
            messages.add(prefs.getString(id + "." + i, ""));
        }
        return messages;
    }

    /**
     * Messages stay only in local preferences and are never sent, unlike the SDK, which syncs
     * conversations with its server.
     */
    public void addMessage(String text) {
        int n = prefs.getInt(id + ".n", 0);
        prefs.edit().putString(id + "." + n, text).putInt(id + ".n", n + 1).commit();
    }
}
