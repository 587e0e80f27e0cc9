/*
 * Like-and-count version of ItemStatusManager. Status carries each item's like flag and counts,
 * and fetch and fetchAll go to the order status calls.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.Map;

import org.apache.http.HttpException;

/**
 * 当前用户与商铺的关系(是否收藏)及商铺的计数
 */
public class OrderStatusManager extends ItemStatusManager<OrderStatusManager.Status> {

	/**
	 * Only a like value of 1 means liked. likes, comments and times are returned exactly as
	 * stored.
	 */
	public static class Status {
		String itemId;
		int like;
		int likes;
		int comments;
		int times;

		public String getItemId() {
			return itemId;
		}

		public boolean isLiked() {
			return like == 1;
		}

		public int getLike() {
			return like;
		}

		public int getLikes() {
			return likes;
		}

		public int getComments() {
			return comments;
		}

		public int getTimes() {
			return times;
		}
	}

	final ZhiyueApi api;

	public OrderStatusManager(ZhiyueApi api) {
		this.api = api;
	}

	@Override
	Status fetch(String itemId) throws HttpException, DataParserException {
		return api.getOrderStatus(itemId);
	}

	@Override
	Map<String, String> fetchAll(String ids) throws HttpException, DataParserException {
		// Gives a string for each id, not Status objects.
		return api.getOrderStatuses(ids);
	}
}
