package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMetas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * 某栏目下商铺的优惠券
 */
public class CouponClipManager {
	final ZhiyueApi api;
	final Map<String, CouponMetas> data = new ConcurrentHashMap<String, CouponMetas>();

	public CouponClipManager(ZhiyueApi api) {
		this.api = api;
	}

	public void clear() {
		data.clear();
	}

	public CouponMetas getData(String clipId) {
		return clipId == null ? null : data.get(clipId);
	}

	public CouponMetas loadNew(String clipId, String number) throws HttpException,
			DataParserException {
		CouponMetas result = api.getClipCoupons(clipId, "0", number);
		if (result != null)
			data.put(clipId, result);
		return result;
	}

	public int loadMore(String clipId, String number) throws HttpException,
			DataParserException {
		CouponMetas old = getData(clipId);
		if (old == null) {
			CouponMetas result = loadNew(clipId, number);
			return result == null ? 0 : result.size();
		}
		if (old.getLongNext() <= 0)
			return 0;
		CouponMetas newMetas = api.getClipCoupons(clipId, old.getNext(), number);
		if (newMetas == null)
			return 0;
		synchronized (old) {
			old.getItems().addAll(newMetas.getItems());
			old.setNext(newMetas.getNext());
		}
		return newMetas.size();
	}
}
