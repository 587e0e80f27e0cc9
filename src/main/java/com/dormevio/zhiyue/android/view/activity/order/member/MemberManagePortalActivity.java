/*
 * Entry screen for a member-only function on one item. It shows an edit panel when the function is
 * on and an open panel when it is off, and both panels open MemberFunctionActivity for a result.
 * onActivityResult folds the returned enabled flag and description back into the fields.
 * onSaveInstanceState keeps those fields so a recreated screen reflects them instead of the
 * original extras. show() builds the UI from the current fields and is called again when the
 * function gets turned on.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;

/**
 * 粉丝专属功能编辑页
 */
public class MemberManagePortalActivity extends FrameActivityBase {

    /**
     * Request codes passed to MemberFunctionActivity. onActivityResult uses them to decide whether
     * only the description changed or the panel may switch from open to edit.
     */
    final static int REQUEST_OPEN = 2, REQUEST_EDIT = 1;
    /**
     * These are the same key strings MemberFunctionActivity uses, so its result extras are read
     * with these names.
     */
    final static String TYPE = "TYPE", ITEMID = "ITEMID", ENABLED = "JOINED",
            DESC = "DESC";

    /**
     * Both start as the intent extras and are then updated by returned results. The click handlers
     * read them at click time, so a changed desc is passed on without rebinding.
     */
    boolean enabled;
    String desc;

    public static void start(Activity activity, String type, String itemId,
                             boolean enabled, String desc) {
        Intent intent = new Intent(activity, MemberManagePortalActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(ITEMID, itemId);
        intent.putExtra(ENABLED, enabled);
        intent.putExtra(DESC, desc);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_manage);
        initSlidingMenu(true);
        ((TextView) findViewById(R.id.text_header_title))
                .setText(R.string.member_func);
        findViewById(R.id.header_progress).setVisibility(View.GONE);

        // Saved state takes priority over the intent, so a description or enabled flag changed
        // after launch survives recreation.
        if (savedInstanceState != null) {
            enabled = savedInstanceState.getBoolean(ENABLED);
            desc = savedInstanceState.getString(DESC);
        } else {
            enabled = getIntent().getBooleanExtra(ENABLED, false);
            desc = getIntent().getStringExtra(DESC);
        }
        show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DESC, desc);
        outState.putBoolean(ENABLED, enabled);
    }

    /**
     * Type and item id are only ever read from the launch intent. The enabled flag picks which
     * panel is visible and which listeners are attached.
     */
    private void show() {
        final String type = getIntent().getStringExtra(TYPE);
        final String itemId = getIntent().getStringExtra(ITEMID);
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        if (enabled) {
            ((TextView) findViewById(R.id.text_guide))
                    .setText(R.string.member_guide_yes);
            findViewById(R.id.lay_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_open).setVisibility(View.GONE);
            findViewById(R.id.lay_function).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MemberFunctionActivity.startForResult(
                                    getActivity(), type, itemId, enabled,
                                    desc, REQUEST_EDIT);
                        }
                    });

            findViewById(R.id.lay_member).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MemberListActivity.start(getActivity(), itemId);
                        }
                    });

        } else {
            findViewById(R.id.lay_edit).setVisibility(View.GONE);
            findViewById(R.id.lay_open).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_guide))
                    .setText(R.string.member_guide_no);

            findViewById(R.id.lay_open).findViewById(R.id.text_action_name)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MemberFunctionActivity.startForResult(
                                    getActivity(), type, itemId, enabled, desc,
                                    REQUEST_OPEN);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After an edit only the description is taken. Enabled stays true and show() is not
            // rerun, because the click handlers already read desc when tapped.
            case REQUEST_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        desc = data.getStringExtra(DESC);
                    }
                }
                break;
            case REQUEST_OPEN:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The original launch flag is the fallback when the result lacks ENABLED.
                        // Only a true value updates the fields and rebuilds the screen, switching
                        // from the open panel to the edit panel. A false result leaves everything
                        // as it was.
                        boolean oldEnabled = getIntent().getBooleanExtra(
                                ENABLED, false);
                        boolean enabled = data.getBooleanExtra(ENABLED,
                                oldEnabled);
                        if (enabled) {
                            desc = data.getStringExtra(DESC);
                            this.enabled = enabled;
                            show();
                        }
                    }
                }
                break;
        }
    }

}
