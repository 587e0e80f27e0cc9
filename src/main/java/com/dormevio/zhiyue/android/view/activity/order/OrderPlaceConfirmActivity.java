/*
 * Confirms an order before it is submitted. startForResult puts the item id, revision, names and
 * the filled-in answers into the intent. It keeps the field list in the ZhiyueBundle singleton and
 * passes only the returned long id. onCreate reads all of this back and lists each answered field
 * as a title:value row. The confirm button then submits through placeOrder, and success returns
 * RESULT_OK and finishes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrderPlaceConfirmActivity extends FrameActivity {

    static final String ITEM_ID = "ITEM_ID";
    static final String ITEM_REV = "ITEM_REV";
    static final String ITEM_NAME = "ITEM_NAME";
    static final String OWNER_NAME = "OWNER_NAME";
    static final String ITEM_LIST = "ITEM_LIST";
    static final String KV = "KV";

    public static void startForResult(Activity act, String itemId, String rev, String itemName, String ownerName,
                                      List<OrderFieldMeta> list, TreeMap<String, String> kv, int requestCode) {
        Intent it = new Intent(act, OrderPlaceConfirmActivity.class);
        it.putExtra(ITEM_ID, itemId);
        it.putExtra(ITEM_REV, rev);
        it.putExtra(ITEM_NAME, itemName);
        it.putExtra(OWNER_NAME, ownerName);
        // Only the id travels in the intent while the list itself stays in memory, so after the
        // process is killed the list is gone and onCreate closes the screen.
        long id = ZhiyueBundle.getInstance().put(list);
        it.putExtra(ITEM_LIST, id);
        // The TreeMap goes in as a Serializable extra and is read back with getSerializableExtra.
        it.putExtra(KV, kv);
        act.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_place_confirm);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);
        ((TextView) findViewById(R.id.owner_name_value)).setText(getIntent().getStringExtra(OWNER_NAME));
        ((TextView) findViewById(R.id.text_order_name)).setText(getIntent().getStringExtra(ITEM_NAME));
        ((TextView) findViewById(R.id.text_create_time)).setText(String.format(getString(R.string.order_place_time),
                DateUtils.format(System.currentTimeMillis())));
        final Map<String, String> userInfo = (Map<String, String>) getIntent().getSerializableExtra(KV);
        // A missing extra gives id 0.
        long id = getIntent().getLongExtra(ITEM_LIST, 0);
        List<OrderFieldMeta> fieldMetaList = (List<OrderFieldMeta>) ZhiyueBundle.getInstance().peek(id);
        if (fieldMetaList == null) { // 进程被回收后不再持有
            finish();
            return;
        }
        setUserInfo(fieldMetaList, userInfo);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item id and revision are re-read from the intent at click time. userInfo is the
                // same map used to build the rows, so what is submitted matches what was
                // displayed.
                doPlace(getIntent().getStringExtra(ITEM_ID), getIntent().getStringExtra(ITEM_REV), userInfo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bundle entry is removed only when the activity is really finishing. A recreate, such
        // as one after rotation, still finds the list under the same id.
        if (isFinishing())
            ZhiyueBundle.getInstance().remove(getIntent().getLongExtra(ITEM_LIST, 0));
    }

    private void doPlace(String itemId, String rev, Map<String, String> userInfo) {
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).placeOrder(itemId, rev, userInfo,
                new OrderAsyncTask.OrderOrderCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                        // Disabling the button while the request runs prevents a double submit. It
                        // is re-enabled only on failure, because success finishes the screen.
                        findViewById(R.id.btn_confirm).setEnabled(false);
                    }

                    @Override
                    public void handle(Exception ex, OrderOrderMeta result) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        if (ex == null) {
                            notice(R.string.order_place_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Notice.noticeException(getActivity(), ex);
                            findViewById(R.id.btn_confirm).setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Walks the fields in list order, using each name as the key into userInfo and each title as
     * the label. Blank answers are skipped, and a divider goes before every shown row except the
     * first. For example, answers for fields A and C with B blank give A, line, C.
     */
    private void setUserInfo(List<OrderFieldMeta> fieldMetaList, Map<String, String> userInfo) {
        boolean first = true;
        for (OrderFieldMeta meta : fieldMetaList) {
            String name = meta.getName();
            String k = meta.getTitle();
            String v = userInfo.get(name);
            if (StringUtils.isNotBlank(v)) {
                if (!first) {
                    insertLine();
                }
                insertKV(k, v);
                first = false;
            }

        }
    }

    private void insertKV(String k, String v) {
        // Each row is inflated without a parent and appended to my_info_root, so rows appear in
        // call order.
        View kvItem = getLayoutInflater().inflate(R.layout.name_value_item, null);
        ((TextView) kvItem.findViewById(R.id.name)).setText(k + ":");
        ((TextView) kvItem.findViewById(R.id.value)).setText(v);
        ((LinearLayout) findViewById(R.id.my_info_root)).addView(kvItem);
    }

    private void insertLine() {
        View lineItem = getLayoutInflater().inflate(R.layout.group_line_item, null);
        ((LinearLayout) findViewById(R.id.my_info_root)).addView(lineItem);
    }
}
