/*
 * Builds one instance of each order and coupon manager around a shared ZhiyueApi and hands them
 * out through getters, so callers share the same caches. OrderItemManager is created before
 * OrderDefinedListManager because the latter receives it. The placed-list and shops managers also
 * take the user manager and user settings. clear empties the state of the managers it names.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.utils.UserSettings;

public class OrderManagers {
	OrderTypesManager orderTypesManager;
	OrderItemManager orderItemManager;
	OrderDefinedListManager orderDefinedListManager;
	OrderPlacedListManager orderPlacedListManager;
	OrderProductManager orderProductManager;
	OrderShopsManager orderShopsManager;
	OrderLikeManager orderLikeManager;
	OrderStatusManager orderStatusManager;
	OrderMemberStatusManager orderMemberStatusManager;
	CouponListManager couponListManager;
	CouponClipManager couponClipManager;
	UserOrderManager userOrderManager;

	public OrderManagers(ZhiyueApi api, UserManager userManager,
			UserSettings userSettings) {
		orderTypesManager = new OrderTypesManager(api);
		// Created first so the defined-list manager can be given this same instance, and item
		// edits reach both managers.
		orderItemManager = new OrderItemManager(api);
		orderDefinedListManager = new OrderDefinedListManager(api,
				orderItemManager);
		// Uses the three-argument constructor, which sets remoteOnly to true.
		orderPlacedListManager = new OrderPlacedListManager(api, userManager,
				userSettings);
		orderProductManager = new OrderProductManager(api);
		orderShopsManager = new OrderShopsManager(api, userManager,
				userSettings);
		orderLikeManager = new OrderLikeManager(api);
		orderStatusManager = new OrderStatusManager(api);
		orderMemberStatusManager = new OrderMemberStatusManager(api);
		couponListManager = new CouponListManager(api);
		couponClipManager = new CouponClipManager(api);
		userOrderManager = new UserOrderManager(api);

	}

	/**
	 * Clears eight managers. The types, item, shops and coupon-clip managers keep their state.
	 */
	public void clear() {
		orderDefinedListManager.clear();
		orderPlacedListManager.clear();
		orderProductManager.clear();
		orderLikeManager.clear();
		orderStatusManager.clear();
		orderMemberStatusManager.clear();
		couponListManager.clear();
		userOrderManager.clear();
	}

	public OrderItemManager getOrderItemManager() {
		return orderItemManager;
	}

	public CouponClipManager getCouponClipManager() {
		return couponClipManager;
	}

	public OrderMemberStatusManager getOrderMemberStatusManager() {
		return orderMemberStatusManager;
	}

	public OrderStatusManager getOrderStatusManager() {
		return orderStatusManager;
	}

	public OrderLikeManager getOrderLikeManager() {
		return orderLikeManager;
	}

	public OrderShopsManager getOrderShopsManager() {
		return orderShopsManager;
	}

	public OrderTypesManager getOrderTypesManager() {
		return orderTypesManager;
	}

	public OrderDefinedListManager getOrderDefinedListManager() {
		return orderDefinedListManager;
	}

	public OrderPlacedListManager getOrderPlacedListManager() {
		return orderPlacedListManager;
	}

	public OrderProductManager getOrderProductManager() {
		return orderProductManager;
	}

	public CouponListManager getCouponListManager() {
		return couponListManager;
	}

	public UserOrderManager getUserOrderManager() {
		return userOrderManager;
	}

}
