package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * 当前用户在商铺的会员状态
 */
public class OrderMemberStatusManager {

	public static class Status {
		String itemId;
		int member;
		int enabled;
		int count;
		String intro;

		public String getItemId() {
			return itemId;
		}

		public boolean isMember() {
			return member == 1;
		}

		public boolean isEnabled() {
			return enabled == 1;
		}

		public int getMember() {
			return member;
		}

		public int getEnabled() {
			return enabled;
		}

		public int getCount() {
			return count;
		}

		public String getIntro() {
			return intro;
		}
	}

	final ZhiyueApi api;
	final Map<String, Status> data = new ConcurrentHashMap<String, Status>();

	public OrderMemberStatusManager(ZhiyueApi api) {
		this.api = api;
	}

	public Status get(String itemId) throws HttpException, DataParserException {
		Status status = api.getMemberStatus(itemId);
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
		return api.getMemberStatuses(sb.toString());
	}

	public void clear() {
		data.clear();
	}
}
