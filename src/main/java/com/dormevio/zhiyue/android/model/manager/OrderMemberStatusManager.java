/*
 * Member-status version of ItemStatusManager. Status carries each item's membership data, and
 * fetch and fetchAll go to the member status calls.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.Map;

import org.apache.http.HttpException;

/**
 * 当前用户在商铺的会员状态
 */
public class OrderMemberStatusManager extends ItemStatusManager<OrderMemberStatusManager.Status> {

	/**
	 * Holds integer flags where 1 means true. isMember and isEnabled compare against 1, so 0 or
	 * any other value counts as false.
	 */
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

	public OrderMemberStatusManager(ZhiyueApi api) {
		this.api = api;
	}

	@Override
	Status fetch(String itemId) throws HttpException, DataParserException {
		return api.getMemberStatus(itemId);
	}

	@Override
	Map<String, String> fetchAll(String ids) throws HttpException, DataParserException {
		return api.getMemberStatuses(ids);
	}
}
