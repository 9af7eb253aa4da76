// Stand-in for the umeng feedback SDK's fragment: a conversation's messages, a field and a send button, built in code.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.model.Conversation;

public class FeedbackFragment extends Fragment {
    private Conversation conversation;
    private ArrayAdapter<String> adapter;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("conversation_id", conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        conversation = new Conversation(getActivity(), getArguments().getString("conversation_id"));
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        final EditText field = new EditText(getActivity());
        field.setHint("请输入反馈内容");
        bar.addView(field, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = field.getText().toString().trim();
                if (text.length() > 0) {
                    conversation.addMessage(text);
                    field.setText("");
                    onRefresh();
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        onRefresh();
        return root;
    }

    /**
     * Only reloads the locally stored messages, while the SDK's refresh also syncs the
     * conversation with its server, so no replies ever appear here.
     */
    public void onRefresh() {
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(conversation.getMessages());
        }
    }
}
