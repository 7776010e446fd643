package com.alibaba.sdk.android.feedback.impl;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the feedback SDK's page: the conversation so far, a text field and a send button.
 * Showing the conversation marks its messages read; sending adds the text to it.
 */
public class FeedbackFragment extends Fragment {

    private LinearLayout messages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        ScrollView scroll = new ScrollView(getActivity());
        messages = new LinearLayout(getActivity());
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        final EditText input = new EditText(getActivity());
        input.setHint("Write your feedback");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(getActivity());
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                synchronized (FeedbackAPI.conversation) {
                    FeedbackAPI.conversation.add(new FeedbackAPI.Message(text, true));
                }
                input.setText("");
                showConversation();
            }
        });
        bar.addView(send);
        root.addView(bar);
        showConversation();
        return root;
    }

    private void showConversation() {
        messages.removeAllViews();
        synchronized (FeedbackAPI.conversation) {
            for (FeedbackAPI.Message m : FeedbackAPI.conversation) {
                TextView tv = new TextView(getActivity());
                tv.setText(m.text);
                tv.setTextColor(m.fromUser ? Color.BLACK : Color.BLUE);
                tv.setPadding(24, 12, 24, 12);
                messages.addView(tv);
                m.read = true;
            }
        }
    }
}
