package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * 当前用户与商铺的关系(是否收藏)及商铺的计数
 */
public class OrderStatusManager {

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
	final Map<String, Status> data = new ConcurrentHashMap<String, Status>();

	public OrderStatusManager(ZhiyueApi api) {
		this.api = api;
	}

	public Status get(String itemId) throws HttpException, DataParserException {
		Status status = api.getOrderStatus(itemId);
		if (status != null && itemId != null)
			data.put(itemId, status);
		return status;
	}

	public Status peek(String itemId) {
		return itemId == null ? null : data.get(itemId);
	}

	public Map<String, String> query(List<String> ids) throws HttpException,
			DataParserException {
		if (ids == null || ids.isEmpty())
			return new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(id);
		}
		return api.getOrderStatuses(sb.toString());
	}

	public void clear() {
		data.clear();
	}
}
