/*
 * Lists the members of one shop, whose item id comes from the intent, and sends a notice to all of
 * them. LoadMoreAdapter pages through the list from the model using the next cursor each page
 * returns, and updates the total and empty status after loads. The send button posts the typed
 * text through OrderAsyncTask, and the sending flag blocks new sends while one is in flight.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

/**
 * 商铺的会员列表; 给全部会员群发通知
 */
public class MemberListActivity extends FrameActivityBase {

    /**
     * Intent extra key for the shop's item id; start() writes it and onCreate() reads it.
     */
    static final String ITEMID = "ITEMID";
    /**
     * Page size is passed to the model as a string.
     */
    static final String PAGE_SIZE = "20";

    ZhiyueModel zhiyueModel;
    String itemId;
    LoadMoreAdapter<OrderMemberMetas, OrderMemberMeta> members;
    /**
     * Set in onBegin and cleared in handle, so clicks during a send are ignored.
     */
    boolean sending;

    public static void start(Activity activity, String itemId) {
        Intent intent = new Intent(activity, MemberListActivity.class);
        intent.putExtra(ITEMID, itemId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_list);
        initSlidingMenu(true);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.lbl_member_list);
        zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        itemId = getIntent().getStringExtra(ITEMID);

        findViewById(R.id.btn_member_notice_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotice();
            }
        });
        // Each fetch passes the cursor from the previous page to the model; next() and items()
        // pull that cursor and the rows out of each response.
        members = new LoadMoreAdapter<OrderMemberMetas, OrderMemberMeta>(this,
                (LoadMoreListView) findViewById(R.id.member_list), findViewById(R.id.header_progress)) {
            @Override
            protected OrderMemberMetas fetch(boolean isNew, String next) throws Exception {
                return zhiyueModel.getShopMembers(itemId, next, PAGE_SIZE);
            }

            @Override
            protected String next(OrderMemberMetas data) {
                return data.getNext();
            }

            @Override
            protected List<OrderMemberMeta> items(OrderMemberMetas data) {
                return data.getItems();
            }

            @Override
            protected void showStatus(boolean more) {
                // Uses the server's total when present, otherwise the number of rows loaded; for
                // example 40 loaded rows with no total show "40".
                String total = data == null || StringUtils.isBlank(data.getTotal()) ? String.valueOf(getCount())
                        : data.getTotal();
                ((TextView) findViewById(R.id.member_total)).setText(getString(R.string.social_member_total, total));
                // The empty-status view shows only when no rows are loaded.
                findViewById(R.id.member_status).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled row views are reused and only refilled.
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.member_list_item, parent, false);
                // A member with no user shows an empty name instead of throwing.
                OrderMemberMeta member = data.get(position);
                ((TextView) view.findViewById(R.id.text_member_name)).setText(member.getUser() == null ? ""
                        : member.getUser().getName());
                ((TextView) view.findViewById(R.id.text_member_time)).setText(getString(
                        R.string.social_member_join_time, DateUtils.format(member.getJoinTime())));
                return view;
            }
        };
        // Starts the first page as soon as the screen is built.
        members.load(true);
    }

    void sendNotice() {
        final EditText input = (EditText) findViewById(R.id.member_notice_text);
        // Text is trimmed first, so whitespace-only input counts as empty.
        String text = input.getText().toString().trim();
        if (sending)
            return;
        if (StringUtils.isBlank(text)) {
            notice(R.string.social_member_notice_empty);
            return;
        }
        new OrderAsyncTask(zhiyueModel).memberGroupNotice(text, itemId, new ActionTask.ActionCallback() {
            @Override
            public void onBegin() {
                sending = true;
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, ActionMessage message) {
                // The flag is cleared before the isFinishing check, so it is reset even when the
                // UI update is skipped.
                sending = false;
                if (isFinishing())
                    return;
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (e != null) {
                    Notice.noticeException(getActivity(), e);
                } else if (message == null || message.getCode() != ActionMessage.CODE_OK) {
                    notice(message == null ? getString(R.string.utils_action_failed) : message.getMessage());
                } else {
                    // The input is cleared only after an OK response; the confirmation includes
                    // the server's message.
                    input.setText("");
                    notice(getString(R.string.social_member_notice_sent, message.getMessage()));
                }
            }
        });
    }
}
