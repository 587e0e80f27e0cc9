/*
 * Checks an order type id against the types this build handles, showing a notice and returning
 * false for any other id.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;

public class VersionChecker {
    /** 本版本支持的商家类型：1 预约，2 商品 */
    static final String[] SUPPORTED_ORDER_TYPES = {"1", "2"};

    /**
     * A null or unknown typeId fails every equals check. For example, "3" shows the unsupported
     * notice and returns false.
     */
    public static boolean checkOrderType(Activity activity, String typeId) {
        for (String type : SUPPORTED_ORDER_TYPES) {
            if (type.equals(typeId))
                return true;
        }
        Notice.notice(activity, R.string.core_order_type_unsupported);
        return false;
    }
}
