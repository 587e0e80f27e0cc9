package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.CouponClipManager;
import com.dormevio.zhiyue.android.model.manager.CouponListManager;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 优惠券列表: 一个商铺的(TYPE_SHOP)或一个栏目下商铺的(TYPE_CLIP); 商铺主人管理时可发布新优惠券
 */
public class ShopCouponListActivity extends FrameActivity {

    public static final int TYPE_SHOP = 0, TYPE_CLIP = 1;
    static final String ID = "ID", TYPE = "TYPE", MANAGE = "MANAGE";
    static final String PAGE_SIZE = "20";
    static final long DAY = 24L * 3600 * 1000;

    String id;
    int type;
    boolean manage;
    CouponListManager couponListManager;
    CouponClipManager couponClipManager;
    LoadMoreListView listView;
    final CouponAdapter adapter = new CouponAdapter();
    CouponMetas coupons;
    boolean loading;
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
        type = getIntent().getIntExtra(TYPE, TYPE_SHOP);
        manage = type == TYPE_SHOP && getIntent().getBooleanExtra(MANAGE, false);
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        couponListManager = application.getZhiyueModel().getOrderManagers().getCouponListManager();
        couponClipManager = application.getZhiyueModel().getOrderManagers().getCouponClipManager();
        ((TextView) findViewById(R.id.text_header_title)).setText(manage ? R.string.lbl_order_coupon_manage
                : R.string.social_coupon_title);

        findViewById(R.id.coupon_new_panel).setVisibility(manage ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_coupon_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCoupon();
            }
        });
        listView = (LoadMoreListView) findViewById(R.id.coupon_list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loading)
                    listView.onRefreshComplete();
                else
                    load(true);
            }
        });
        listView.setNoMoreData();
        load(true);
    }

    void load(final boolean isNew) {
        loading = true;
        new GenericAsyncTask<CouponMetas>() {
            @Override
            protected void query(GenericAsyncTask<CouponMetas>.Result result) throws Exception {
                if (type == TYPE_CLIP) {
                    if (isNew)
                        couponClipManager.loadNew(id, PAGE_SIZE);
                    else
                        result.count = couponClipManager.loadMore(id, PAGE_SIZE);
                    result.result = couponClipManager.getData(id);
                } else {
                    if (isNew)
                        couponListManager.loadNew(id, PAGE_SIZE);
                    else
                        result.count = couponListManager.loadMore(id, PAGE_SIZE);
                    result.result = couponListManager.getData(id);
                }
            }
        }.setCallback(new GenericAsyncTask.Callback<CouponMetas>() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, CouponMetas result, int count) {
                loading = false;
                if (isFinishing())
                    return;
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (listView.isRefreshing())
                    listView.onRefreshComplete();
                if (e != null)
                    Notice.noticeException(getActivity(), e);
                if (result != null)
                    coupons = result;
                showCoupons();
            }
        }).execute();
    }

    void showCoupons() {
        adapter.notifyDataSetChanged();
        findViewById(R.id.coupon_status).setVisibility(
                coupons == null || coupons.size() == 0 ? View.VISIBLE : View.GONE);
        if (coupons != null && coupons.getLongNext() > 0) {
            listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public boolean onLoadMore() {
                    if (loading || listView.isRefreshing())
                        return false;
                    load(false);
                    return true;
                }
            });
        } else {
            listView.setNoMoreData();
        }
    }

    void createCoupon() {
        final String title = ((EditText) findViewById(R.id.coupon_new_title)).getText().toString().trim();
        final String desc = ((EditText) findViewById(R.id.coupon_new_desc)).getText().toString().trim();
        String daysText = ((EditText) findViewById(R.id.coupon_new_days)).getText().toString().trim();
        if (creating)
            return;
        if (StringUtils.isBlank(title)) {
            notice(R.string.social_coupon_title_empty);
            return;
        }
        int days = 30;
        try {
            days = Math.max(1, Integer.parseInt(daysText));
        } catch (NumberFormatException e) {
        }
        final String endTime = String.valueOf(System.currentTimeMillis() + days * DAY);
        new GenericAsyncTask<CouponMeta>() {
            @Override
            protected void query(GenericAsyncTask<CouponMeta>.Result result) throws Exception {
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
                creating = false;
                if (isFinishing())
                    return;
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (e != null || result == null) {
                    Notice.noticeException(getActivity(), e);
                    return;
                }
                ((EditText) findViewById(R.id.coupon_new_title)).setText("");
                ((EditText) findViewById(R.id.coupon_new_desc)).setText("");
                notice(R.string.social_coupon_created);
                CouponMetas data = couponListManager.getData(id);
                if (data != null)
                    coupons = data;
                showCoupons();
            }
        }).execute();
    }

    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.shop_coupon_item, parent, false);
            CouponMeta coupon = coupons.get(position);
            ((TextView) view.findViewById(R.id.text_coupon_title)).setText(coupon.getTitle());
            TextView shop = (TextView) view.findViewById(R.id.text_coupon_shop);
            shop.setText(coupon.getShopName());
            shop.setVisibility(type == TYPE_CLIP ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.text_coupon_desc)).setText(coupon.getDesc());
            ((TextView) view.findViewById(R.id.text_coupon_end)).setText(getString(R.string.social_coupon_end_time,
                    DateUtils.format(coupon.getEndTime())));
            return view;
        }
    }
}
