package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMetas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * 某商铺的优惠券
 */
public class CouponListManager {
	final ZhiyueApi api;
	final Map<String, CouponMetas> data = new ConcurrentHashMap<String, CouponMetas>();

	public CouponListManager(ZhiyueApi api) {
		this.api = api;
	}

	public void clear() {
		data.clear();
	}

	public CouponMetas getData(String itemId) {
		return itemId == null ? null : data.get(itemId);
	}

	public CouponMetas loadNew(String itemId, String number) throws HttpException,
			DataParserException {
		CouponMetas result = api.getShopCoupons(itemId, "0", number);
		if (result != null)
			data.put(itemId, result);
		return result;
	}

	public int loadMore(String itemId, String number) throws HttpException,
			DataParserException {
		CouponMetas old = getData(itemId);
		if (old == null) {
			CouponMetas result = loadNew(itemId, number);
			return result == null ? 0 : result.size();
		}
		if (old.getLongNext() <= 0)
			return 0;
		CouponMetas newMetas = api.getShopCoupons(itemId, old.getNext(), number);
		if (newMetas == null)
			return 0;
		synchronized (old) {
			old.getItems().addAll(newMetas.getItems());
			old.setNext(newMetas.getNext());
		}
		return newMetas.size();
	}

	public CouponMeta createCoupon(String itemId, String title, String desc,
			String endTime) throws HttpException, DataParserException {
		CouponMeta one = api.createCoupon(itemId, title, desc, endTime);
		CouponMetas old = getData(itemId);
		if (one != null && old != null) {
			synchronized (old) {
				old.getItems().add(0, one);
			}
		}
		return one;
	}
}
