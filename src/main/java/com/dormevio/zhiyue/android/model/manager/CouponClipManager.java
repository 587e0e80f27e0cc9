/*
 * Supplies the coupon query for a clip. CouponManager keeps the paging, caching and appending, and
 * calls query here with the clip id as the cache key.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMetas;

import org.apache.http.HttpException;

/**
 * 某栏目下商铺的优惠券
 */
public class CouponClipManager extends CouponManager {
	final ZhiyueApi api;

	public CouponClipManager(ZhiyueApi api) {
		this.api = api;
	}

	@Override
	CouponMetas query(String clipId, String next, String number) throws HttpException, DataParserException {
		// Each call goes to the server; any caching happens in CouponManager.
		return api.getClipCoupons(clipId, next, number);
	}
}
