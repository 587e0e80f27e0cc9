/*
 * Keeps a coupon cache keyed by shop item id, filled through the shop coupon call. Besides the
 * paging it gets from CouponManager, it can create a coupon and put it at the front of the cached
 * list, so the list shows the coupon without a reload.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMetas;

import org.apache.http.HttpException;

/**
 * 某商铺的优惠券
 */
public class CouponListManager extends CouponManager {
	final ZhiyueApi api;

	public CouponListManager(ZhiyueApi api) {
		this.api = api;
	}

	@Override
	CouponMetas query(String itemId, String next, String number) throws HttpException, DataParserException {
		return api.getShopCoupons(itemId, next, number);
	}

	public CouponMeta createCoupon(String itemId, String title, String desc,
			String endTime) throws HttpException, DataParserException {
		CouponMeta one = api.createCoupon(itemId, title, desc, endTime);
		// If no list is cached for this item yet, the new coupon is only returned and the cache
		// stays as it is.
		CouponMetas old = getData(itemId);
		if (one != null && old != null) {
			// Locks the same list object that loadMore locks while appending, so an insert and an
			// append cannot interleave.
			synchronized (old) {
				old.getItems().add(0, one);
			}
		}
		return one;
	}
}
