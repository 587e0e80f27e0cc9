/*
 * Holds the current user's member card manager, built from the shared api and member status
 * manager, and passes clear on to it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

/**
 * 当前用户的扩展数据(会员卡等)
 */
public class MyExtensionDataManager {
	final MyMemberCardManager myMemberCardManager;

	public MyExtensionDataManager(ZhiyueApi api, OrderMemberStatusManager memberStatusManager) {
		myMemberCardManager = new MyMemberCardManager(api, memberStatusManager);
	}

	public MyMemberCardManager getMyMemberCardManager() {
		return myMemberCardManager;
	}

	public void clear() {
		myMemberCardManager.clear();
	}
}
