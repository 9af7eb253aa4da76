/*
 * Tests FdActivity, opened with the id of the feedback agent's default conversation. The screen
 * must list the conversation's messages and send trimmed, non-empty text, clearing the field
 * afterwards. It must ignore blank text. It must also show messages added to the conversation when
 * a new intent arrives, including after the activity is recreated. rows reads the list's adapter
 * items as strings, and find returns the first view of a type found depth-first, or null.
 */
package com.privalio.mian.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.privalio.mian.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FdActivityTest {

    @Test
    public void showsTheConversationSendsMessagesButNotEmptyOnesAndReloads() {
        Conversation conversation = new FeedbackAgent(RuntimeEnvironment.getApplication()).getDefaultConversation();
        // A message added before launch must already be listed on first show.
        conversation.addMessage("第一条");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FdActivity.class)
                .putExtra("conversation_id", conversation.getId());
        ActivityController<FdActivity> controller = Robolectric.buildActivity(FdActivity.class, intent).setup();
        View root = controller.get().findViewById(R.id.container);
        assertEquals(Arrays.asList("第一条"), rows(root));

        EditText field = find(root, EditText.class);
        Button send = find(root, Button.class);
        // The surrounding spaces are dropped, so the new row reads 第二条.
        field.setText(" 第二条 ");
        send.performClick();
        assertEquals(Arrays.asList("第一条", "第二条"), rows(root));
        assertEquals("", field.getText().toString());
        // Whitespace-only text is not sent, so the conversation still holds two messages.
        field.setText("   ");
        send.performClick();
        assertEquals(2, conversation.getMessages().size());

        conversation.addMessage("回复");
        // Delivering the intent again makes the screen pick up the message added meanwhile.
        controller.newIntent(intent);
        assertEquals(Arrays.asList("第一条", "第二条", "回复"), rows(root));

        // Recreated (as on rotation), the restored fragment takes the next intent.
        controller.recreate();
        conversation.addMessage("再回复");
        controller.newIntent(intent);
        // After recreate the container is looked up on the new activity, and it must list all four
        // messages.
        assertEquals(4, rows(controller.get().findViewById(R.id.container)).size());
    }

    private static List<String> rows(View root) {
        ListView list = find(root, ListView.class);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf uses each item's toString, which supplies the text compared.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The loop condition also acts as the type check, so a view that is neither the asked type
        // nor a group yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
