// Stand-in for the umeng feedback SDK's agent: its default conversation has an id made once and kept on the device.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        SharedPreferences prefs = Conversation.prefs(context);
        String id = prefs.getString("default_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("default_id", id).commit();
        }
        return new Conversation(context, id);
    }
}
