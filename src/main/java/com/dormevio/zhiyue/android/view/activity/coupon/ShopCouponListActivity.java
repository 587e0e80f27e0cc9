/*
 * Coupon list for either one shop or the shops of one clip, chosen by the TYPE extra. A shop owner
 * can get a panel for creating coupons. Paging goes through a CouponManager: fetch asks it to load
 * new or more, then returns its whole stored data for the id. merge takes that result in place of
 * the adapter's copy. Creation always uses the shop list manager and then reshows that manager's
 * data. The creating flag blocks overlapping create requests.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.CouponListManager;
import com.dormevio.zhiyue.android.model.manager.CouponManager;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

/**
 * 优惠券列表: 一个商铺的(TYPE_SHOP)或一个栏目下商铺的(TYPE_CLIP); 商铺主人管理时可发布新优惠券
 */
public class ShopCouponListActivity extends FrameActivity {

    /**
     * TYPE_SHOP expects a shop id and TYPE_CLIP a clip id.
     */
    public static final int TYPE_SHOP = 0, TYPE_CLIP = 1;
    static final String ID = "ID", TYPE = "TYPE", MANAGE = "MANAGE";
    static final String PAGE_SIZE = "20";
    /**
     * One day in milliseconds. The L keeps the product long: 30 days is 2,592,000,000 ms, above
     * the int range.
     */
    static final long DAY = 24L * 3600 * 1000;

    String id;
    int type;
    boolean manage;
    CouponListManager couponListManager;
    CouponManager couponManager;
    LoadMoreAdapter<CouponMetas, CouponMeta> coupons;
    boolean creating;

    /**
     * @param id
     *            商铺 id (TYPE_SHOP) 或栏目 id (TYPE_CLIP)
     * @param manage
     *            商铺主人管理优惠券
     */
    public static void start(Activity activity, String id, int type, boolean manage) {
        Intent intent = new Intent(activity, ShopCouponListActivity.class);
        intent.putExtra(ID, id);
        intent.putExtra(TYPE, type);
        intent.putExtra(MANAGE, manage);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_coupon_list);
        initSlidingMenu(true);
        id = getIntent().getStringExtra(ID);
        // A missing type defaults to TYPE_SHOP.
        type = getIntent().getIntExtra(TYPE, TYPE_SHOP);
        // Managing is possible only for a shop list; a clip list ignores MANAGE.
        manage = type == TYPE_SHOP && getIntent().getBooleanExtra(MANAGE, false);
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        couponListManager = application.getZhiyueModel().getOrderManagers().getCouponListManager();
        // Clip lists read from the clip manager. Shop lists use the same manager that creates
        // coupons, so a new coupon can appear in its data.
        couponManager = type == TYPE_CLIP ? application.getZhiyueModel().getOrderManagers().getCouponClipManager()
                : couponListManager;
        ((TextView) findViewById(R.id.text_header_title)).setText(manage ? R.string.lbl_order_coupon_manage
                : R.string.social_coupon_title);

        // The create panel shows only when managing; the button listener is set either way.
        findViewById(R.id.coupon_new_panel).setVisibility(manage ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_coupon_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCoupon();
            }
        });
        coupons = new LoadMoreAdapter<CouponMetas, CouponMeta>(this,
                (LoadMoreListView) findViewById(R.id.coupon_list), findViewById(R.id.header_progress)) {
            @Override
            public void refresh() {
                // A pull while a load runs just ends the refresh animation instead of starting a
                // second load.
                if (loading)
                    listView.onRefreshComplete();
                else
                    load(true);
            }

            @Override
            protected CouponMetas fetch(boolean isNew, String next) throws Exception {
                // isNew picks loadNew for a first page or refresh and loadMore for the next page;
                // the base class's next cursor is not passed.
                if (isNew)
                    couponManager.loadNew(id, PAGE_SIZE);
                else
                    couponManager.loadMore(id, PAGE_SIZE);
                return couponManager.getData(id);
            }

            @Override
            protected CouponMetas merge(CouponMetas data, CouponMetas page) {
                // The page is already the manager's full list, so it replaces the adapter data
                // instead of being appended.
                return page;
            }

            @Override
            protected String next(CouponMetas data) {
                return data.getNext();
            }

            @Override
            protected List<CouponMeta> items(CouponMetas data) {
                return data.getItems();
            }

            @Override
            protected void showStatus(boolean more) {
                // The empty-state view shows only with zero coupons.
                findViewById(R.id.coupon_status).setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.shop_coupon_item, parent, false);
                CouponMeta coupon = data.get(position);
                ((TextView) view.findViewById(R.id.text_coupon_title)).setText(coupon.getTitle());
                TextView shop = (TextView) view.findViewById(R.id.text_coupon_shop);
                shop.setText(coupon.getShopName());
                // The shop name shows only in a clip list, where coupons come from different
                // shops.
                shop.setVisibility(type == TYPE_CLIP ? View.VISIBLE : View.GONE);
                ((TextView) view.findViewById(R.id.text_coupon_desc)).setText(coupon.getDesc());
                ((TextView) view.findViewById(R.id.text_coupon_end)).setText(getString(
                        R.string.social_coupon_end_time, DateUtils.format(coupon.getEndTime())));
                return view;
            }
        };
        coupons.load(true);
    }

    void createCoupon() {
        // All fields are read before the busy check, but nothing else happens while a create runs.
        final String title = ((EditText) findViewById(R.id.coupon_new_title)).getText().toString().trim();
        final String desc = ((EditText) findViewById(R.id.coupon_new_desc)).getText().toString().trim();
        String daysText = ((EditText) findViewById(R.id.coupon_new_days)).getText().toString().trim();
        if (creating)
            return;
        if (StringUtils.isBlank(title)) {
            notice(R.string.social_coupon_title_empty);
            return;
        }
        // Validity defaults to 30 days. Blank or non-numeric input keeps 30, and values under 1
        // become 1, so "0" or "-5" gives 1 day.
        int days = 30;
        try {
            days = Math.max(1, Integer.parseInt(daysText));
        } catch (NumberFormatException e) {
        }
        // End time is now plus the days, in epoch milliseconds, sent as a decimal string; 7 days
        // adds 604,800,000.
        final String endTime = String.valueOf(System.currentTimeMillis() + days * DAY);
        new GenericAsyncTask<CouponMeta>() {
            @Override
            protected void query(GenericAsyncTask<CouponMeta>.Result result) throws Exception {
                // Creation always goes to the shop list manager with this activity's id.
                result.result = couponListManager.createCoupon(id, title, desc, endTime);
            }
        }.setCallback(new GenericAsyncTask.Callback<CouponMeta>() {
            @Override
            public void onBegin() {
                creating = true;
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, CouponMeta result, int count) {
                // The flag is cleared before the finishing check, so the flag never stays set
                // after a create ends.
                creating = false;
                if (isFinishing())
                    return;
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // A null result without an exception is also a failure, and all input is kept for
                // a retry. On success, title and description are cleared while the days field
                // keeps its value.
                if (e != null || result == null) {
                    Notice.noticeException(getActivity(), e);
                    return;
                }
                ((EditText) findViewById(R.id.coupon_new_title)).setText("");
                ((EditText) findViewById(R.id.coupon_new_desc)).setText("");
                notice(R.string.social_coupon_created);
                // Takes the shop list manager's data, which may now include the new coupon; if it
                // is null, the current list is kept.
                CouponMetas data = couponListManager.getData(id);
                if (data != null)
                    coupons.data = data;
                // show() redraws from coupons.data without a network reload.
                coupons.show();
            }
        }).execute();
    }
}
