package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import org.apache.http.HttpException;

/**
 * 我的会员卡: 我加入会员的商铺
 */
public class MyMemberCardManager {
	/**
	 * Page size, passed to the API as a string.
	 */
	static final String SIZE = "20";

	final ZhiyueApi api;
	final OrderMemberStatusManager memberStatusManager;
	OrderItemMetas data;

	public MyMemberCardManager(ZhiyueApi api, OrderMemberStatusManager memberStatusManager) {
		this.api = api;
		this.memberStatusManager = memberStatusManager;
	}

	public synchronized void clear() {
		data = null;
	}

	public synchronized OrderItemMetas getData() {
		return data;
	}

	public ActionMessage orderJoinMember(String itemId) throws HttpException,
			DataParserException {
		ActionMessage result = api.orderJoinMember(itemId);
		// The cached list is dropped so the next load refetches a list that includes the new shop.
		// The member status cache is cleared too.
		if (result != null && result.getCode() == ActionMessage.CODE_OK) {
			clear();
			memberStatusManager.clear();
		}
		return result;
	}

	public ActionMessage orderRemoveMember(String itemId) throws HttpException,
			DataParserException {
		ActionMessage result = api.orderRemoveMember(itemId);
		// On removal the cached list is patched in place instead of reloaded. The network call
		// runs outside the lock.
		if (result != null && result.getCode() == ActionMessage.CODE_OK) {
			memberStatusManager.clear();
			synchronized (this) {
				if (data != null)
					data.getItems().removeIf(i -> i != null && itemId.equals(i.getItemId()));
			}
		}
		return result;
	}

	public OrderItemMetas loadNew() throws HttpException, DataParserException {
		OrderItemMetas result = api.getMyMemberCards("0", SIZE);
		synchronized (this) {
			data = result;
		}
		return result;
	}

	public int loadMore() throws HttpException, DataParserException {
		OrderItemMetas old = getData();
		if (old == null) {
			OrderItemMetas result = loadNew();
			return result == null ? 0 : result.size();
		}
		// A next cursor that is missing, non-numeric or zero means there are no more pages.
		if (old.getLongNext() <= 0)
			return 0;
		OrderItemMetas newMetas = api.getMyMemberCards(old.getNext(), SIZE);
		if (newMetas == null)
			return 0;
		synchronized (this) {
			old.getItems().addAll(newMetas.getItems());
			old.setNext(newMetas.getNext());
		}
		// Returns the size of the new page only, not the total.
		return newMetas.size();
	}
}
