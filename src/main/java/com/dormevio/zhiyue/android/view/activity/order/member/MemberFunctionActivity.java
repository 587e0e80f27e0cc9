/*
 * Lets the user write the introduction for a member-only function and submit it, either to turn
 * the function on or to change existing text. The caller passes the type, item id, current enabled
 * state and current text as extras. The action button sends the text through
 * OrderAsyncTask.openMember, and on success the local state is updated before the screen closes.
 * The overridden finish returns the current enabled flag and introduction as an OK result, so the
 * caller learns the outcome.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 粉丝专属功能
 */
public class MemberFunctionActivity extends FrameActivityBase {

    /**
     * The launch intent and the result intent use the same key names, and the enabled flag is
     * stored under the string "JOINED".
     */
    final static String TYPE = "TYPE", ITEMID = "ITEMID", ENABLED = "JOINED",
            DESC = "DESC";

    /**
     * Both fields are reported back in finish. After onCreate they change only when a request
     * succeeds.
     */
    boolean enabled;
    String intro = "";


    /**
     * The requestCode comes back unchanged in the caller's onActivityResult, which is how the
     * caller tells an edit apart from a first opening.
     */
    public static void startForResult(Activity activity, String type,
                                      String itemId, boolean enabled, String desc, int requestCode) {
        Intent intent = new Intent(activity, MemberFunctionActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(ITEMID, itemId);
        intent.putExtra(ENABLED, enabled);
        intent.putExtra(DESC, desc);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_function_new);
        initSlidingMenu(true);
        findViewById(R.id.header_progress).setVisibility(View.GONE);

        final String type = getIntent().getStringExtra(TYPE);
        final String itemId = getIntent().getStringExtra(ITEMID);
        enabled = getIntent().getBooleanExtra(ENABLED, false);
        intro = getIntent().getStringExtra(DESC);

        final ZhiyueApplication application = (ZhiyueApplication) getApplication();

        //编辑/新建
        if (enabled) {
            ((TextView) findViewById(R.id.text_header_title))
                    .setText(R.string.member_func_edit);
            ((TextView) findViewById(R.id.text_action_name))
                    .setText(R.string.member_func_edit_confirm);
        } else {
            ((TextView) findViewById(R.id.text_header_title))
                    .setText(R.string.member_func_new);
            ((TextView) findViewById(R.id.text_action_name))
                    .setText(R.string.member_func_new_confirm);
        }


        // The text field is prefilled only when the incoming description is not blank; otherwise
        // the layout's own content stays.
        if (StringUtils.isNotBlank(intro)) {
            ((TextView) findViewById(R.id.text_intro)).setText(intro);
        }

        findViewById(R.id.text_action_name).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final String text = ((TextView) findViewById(R.id.text_intro))
                                .getText().toString();
                        // Blank input is rejected. An enabled function whose text is unchanged
                        // closes without a request; for example, opened with "Hi" and submitted as
                        // "Hi". Any other case sends the text to the server.
                        if (StringUtils.isBlank(text)) {
                            notice(R.string.msg_say_something_member);
                        } else if (enabled && StringUtils.equals(text, intro)) {
                            finish();
                        } else {
                            OrderAsyncTask task = new OrderAsyncTask(
                                    application.getZhiyueModel());
                            task.openMember(type, itemId, text,
                                    new OrderAsyncTask.OrderItemCallback() {

                                        @Override
                                        public void onBegin() {
                                            findViewById(R.id.header_progress)
                                                    .setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void handle(
                                                Exception ex, OrderItemMeta item) {
                                            findViewById(R.id.header_progress)
                                                    .setVisibility(View.GONE);
                                            // A null item counts as failure, just like an
                                            // exception. The screen stays open so the user can try
                                            // again.
                                            if (ex != null
                                                    || item == null) {
                                                notice(R.string.action_fail);
                                            } else {
                                                // State is updated before finish so the result
                                                // carries enabled true and the submitted text.
                                                enabled = true;
                                                intro = text;
                                                finish();
                                            }
                                        }
                                    });
                        }
                    }
                });

    }

    /**
     * Whatever path calls finish, the result is RESULT_OK with the current state. A caller
     * therefore gets the unchanged values when nothing was saved.
     */
    @Override
    public void finish() {
        //返回当前状态与介绍
        Intent intent = new Intent();
        intent.putExtra(ENABLED, enabled);
        intent.putExtra(DESC, intro);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }
}
