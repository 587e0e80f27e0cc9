/*
 * Private chat screen with one other user, whose id and name come from the extras set by
 * ChattingActivityFactory. An anonymous LoadMoreAdapter pages messages from the model and renders
 * sender, time and text. send() posts the typed text in the background and puts the returned
 * message at the top of the list. The sending flag, set in onBegin and cleared in handle, blocks
 * overlapping sends. Anonymous users are sent to VipLoginActivity instead.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChatMessageMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.ChatMessageMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

/**
 * 与一个用户的私信: 消息列表(新的在上), 发一条文字
 */
public class ChattingActivity extends FrameActivity {

    static final String PAGE_SIZE = "20";
    static final int REQUEST_LOGIN = 1;

    ZhiyueModel zhiyueModel;
    String userId;
    String userName;
    EditText textInput;
    TextView statusView;
    LoadMoreAdapter<ChatMessageMetas, ChatMessageMeta> messages;
    /**
     * True from a task's onBegin until its handle, so a second tap does not send again while a
     * request is in flight.
     */
    boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatting);
        // true means the header's left button closes the page.
        initSlidingMenu(true);
        zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        userId = getIntent().getStringExtra(ChattingActivityFactory.USER_ID);
        // A null name shows as empty in the title.
        userName = getIntent().getStringExtra(ChattingActivityFactory.USER_NAME);
        ((TextView) findViewById(R.id.text_header_title)).setText(getString(R.string.social_chat_title,
                userName == null ? "" : userName));

        textInput = (EditText) findViewById(R.id.chat_text);
        findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        statusView = (TextView) findViewById(R.id.chat_status);
        messages = new LoadMoreAdapter<ChatMessageMetas, ChatMessageMeta>(this,
                (LoadMoreListView) findViewById(R.id.chat_list), findViewById(R.id.header_progress)) {
            @Override
            protected ChatMessageMetas fetch(boolean isNew, String next) throws Exception {
                return zhiyueModel.getChatMessages(userId, next, PAGE_SIZE);
            }

            @Override
            protected String next(ChatMessageMetas data) {
                return data.getNext();
            }

            @Override
            protected List<ChatMessageMeta> items(ChatMessageMetas data) {
                return data.getItems();
            }

            @Override
            protected void showStatus(boolean more) {
                // The empty-state view shows only when no messages are loaded; more is not used.
                statusView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.chatting_item, parent, false);
                ChatMessageMeta message = data.get(position);
                // A message counts as mine whenever its fromId differs from the peer's userId. The
                // peer's label falls back to the intent's userName when the message has no sender
                // object.
                boolean mine = !StringUtils.equals(message.getFromId(), userId);
                ((TextView) view.findViewById(R.id.text_chat_from)).setText(mine ? getString(R.string.social_chat_me)
                        : message.getFrom() == null ? userName : message.getFrom().getName());
                ((TextView) view.findViewById(R.id.text_chat_time)).setText(DateUtils.format(message.getCreateTime()));
                ((TextView) view.findViewById(R.id.text_chat_content)).setText(message.getText());
                return view;
            }
        };
        // Loads the first page of messages.
        messages.load(true);
    }

    void send() {
        // Text is read and trimmed before the busy check, but nothing else happens while a send is
        // running.
        final String text = textInput.getText().toString().trim();
        if (sending)
            return;
        // Blank text gives a notice and sends nothing.
        if (StringUtils.isBlank(text)) {
            notice(R.string.social_chat_empty);
            return;
        }
        // Anonymous users go to login; the typed text stays in the box for a later try.
        if (zhiyueModel.getUser().isAnonymous()) {
            startActivityForResult(new Intent(this, VipLoginActivity.class), REQUEST_LOGIN);
            return;
        }
        new GenericAsyncTask<ChatMessageMeta>() {
            @Override
            protected void query(GenericAsyncTask<ChatMessageMeta>.Result result) throws Exception {
                // Runs in the background; the message the model returns becomes the task result.
                result.result = zhiyueModel.sendChatMessage(userId, text);
            }
        }.setCallback(new GenericAsyncTask.Callback<ChatMessageMeta>() {
            @Override
            public void onBegin() {
                sending = true;
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, ChatMessageMeta result, int count) {
                sending = false;
                // The flag is cleared before the finishing check, so the flag never stays set
                // after a send ends; the UI is left alone if the page is closing.
                if (isFinishing())
                    return;
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // A null result without an exception also counts as failure; noticeException then
                // receives null.
                if (e != null || result == null) {
                    Notice.noticeException(getActivity(), e);
                    return;
                }
                // Input is cleared only after success, so a failed message can be sent again.
                textInput.setText("");
                // Before any page has loaded, data is null, so a new container is made to hold the
                // sent message.
                if (messages.data == null)
                    messages.data = new ChatMessageMetas();
                // Index 0 keeps the list newest-first.
                messages.data.getItems().add(0, result);
                messages.show();
            }
        }).execute();
    }
}
