/*
 * Builds a sliding menu for an activity. Its rows are string titles paired by index with intents
 * for the order, shop, login and region screens. initSlidingMenu fills the two parallel lists
 * through add, inflates a list over the titles, and attaches the menu to the activity's content.
 * Clicking a row closes the menu and starts a copy of the matching intent, unless isCurrentScreen
 * finds the activity already is that screen with the same extras.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPublishActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderShopListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：列出本模块的各个一级页面
 */
public class MenuSetter {

    private final Activity activity;

    public MenuSetter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds and attaches a new menu. The returned instance is the one the click handler
     * closes.
     */
    public SlidingMenu initSlidingMenu() {
        final SlidingMenu menu = new SlidingMenu(activity);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // The two lists must keep the same length and order, because a click position indexes
        // both. Adding only through add keeps them in step.
        final List<String> titles = new ArrayList<String>();
        final List<Intent> intents = new ArrayList<Intent>();
        add(titles, intents, R.string.menu_order_types, new Intent(activity, OrderTypeActivity.class));
        add(titles, intents, R.string.menu_order_publish, new Intent(activity, OrderPublishActivity.class));
        add(titles, intents, R.string.menu_shops, OrderShopListActivity.buildIntent(activity, false));
        add(titles, intents, R.string.menu_liked_shops, OrderShopListActivity.buildIntent(activity, true));
        // Received and placed orders open the same activity and differ only in the "type" extra,
        // "0" or "1", which isCurrentScreen compares.
        add(titles, intents, R.string.menu_orders_received, placedList("0"));
        add(titles, intents, R.string.menu_orders_placed, placedList("1"));
        Intent login = new Intent(activity, VipLoginActivity.class);
        // The login entry asks for a sliding menu and no close-on-back, the two flags
        // ActivityController reads.
        login.putExtra(ActivityController.NEED_SLIDE_MENU, true);
        login.putExtra(ActivityController.NEED_FINISH, false);
        add(titles, intents, R.string.menu_login, login);
        add(titles, intents, R.string.menu_regions, new Intent(activity, PortalRegionListActivity.class));

        View view = activity.getLayoutInflater().inflate(R.layout.menu_list, null);
        ListView list = (ListView) view.findViewById(R.id.menu_list);
        list.setAdapter(new ArrayAdapter<String>(activity, R.layout.menu_item, R.id.menu_item_text, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The menu is closed first, so the content shows again even when no new screen is
                // started.
                menu.showContent();
                Intent intent = intents.get(position);
                if (!isCurrentScreen(intent))
                    activity.startActivity(new Intent(intent));
            }
        });

        menu.setMenu(view);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        return menu;
    }

    private void add(List<String> titles, List<Intent> intents, int titleId, Intent intent) {
        titles.add(activity.getString(titleId));
        intents.add(intent);
    }

    private Intent placedList(String type) {
        Intent intent = new Intent(activity, OrderPlacedListActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Matches the class name first. It then requires every extra of the menu intent to appear in
     * the current intent with the same string form; keys that exist only in the current intent are
     * ignored. For example, the received-orders row with type "0" matches a screen opened with
     * type "0" but not one opened with type "1". A menu intent without extras matches any instance
     * of its class.
     */
    private boolean isCurrentScreen(Intent intent) {
        if (!intent.getComponent().getClassName().equals(activity.getClass().getName()))
            return false;
        Bundle wanted = intent.getExtras();
        Bundle current = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        if (wanted == null)
            return true;
        for (String key : wanted.keySet()) {
            Object value = current == null ? null : current.get(key);
            // Comparing String.valueOf output lets values of different boxed types with the same
            // text match. A missing key yields "null", which only equals a wanted null value.
            if (!String.valueOf(wanted.get(key)).equals(String.valueOf(value)))
                return false;
        }
        return true;
    }
}
