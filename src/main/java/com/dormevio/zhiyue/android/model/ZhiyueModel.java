/*
 * Central data access object for the app: it owns the API client, the user manager, the shop and
 * order managers and a few volatile caches. The constructor builds these in dependency order,
 * giving every manager the same ZhiyueApi so they share one device id and token. Most calls pass
 * straight through to the API. Some also update a cache or clear manager caches afterwards, and
 * clearOnUserChanged resets the user-dependent caches when the account changes.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.manager.MyExtensionDataManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChatMessageMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.ChatMessageMetas;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.comment.CommentMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.system.SystemManagers;

import org.apache.http.HttpException;

/**
 * 应用的数据入口: 服务端接口, 当前用户, 各种缓存
 */
public class ZhiyueModel {
	final ZhiyueApplication application;
	final ZhiyueApi api;
	final UserManager userManager;
	final OrderManagers orderManagers;
	final MyExtensionDataManager myExtensionDataManager;

	/**
	 * Caches are volatile so a value loaded on one thread is seen by readers on others. They are
	 * replaced whole, never locked.
	 */
	volatile Vendors vendors;
	volatile ClipMetaList appClips;
	volatile PortalRegions portalRegions;

	public ZhiyueModel(ZhiyueApplication application) {
		this.application = application;
		// Always talks to the fixed server address in AppParams.
		this.api = new ZhiyueApi(AppParams.SERVER_URL);
		// The device id is set before any manager is built, so the first request already carries
		// the device header.
		api.setDeviceId(application.getDeviceId_2());
		// Construction order matters: OrderManagers needs the user manager, and
		// MyExtensionDataManager needs the member status manager that OrderManagers creates.
		this.userManager = new UserManager(application, api, application.getDeviceId_2());
		this.orderManagers = new OrderManagers(api, userManager, application.getUserSettings());
		this.myExtensionDataManager = new MyExtensionDataManager(api,
				orderManagers.getOrderMemberStatusManager());
	}

	public ZhiyueApi getApi() {
		return api;
	}

	public OrderManagers getOrderManagers() {
		return orderManagers;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public MyExtensionDataManager getMyExtensionDataManager() {
		return myExtensionDataManager;
	}

	public SystemManagers getSystemManagers() {
		return application.getSystemManager();
	}

	/** 当前用户, 从不为 null: 未登录时是匿名用户 */
	public User getUser() {
		return userManager.getUser();
	}

	public String getUserId() {
		return userManager.getUserId();
	}

	/** 用户换了: 丢掉与之前用户相关的缓存 */
	public void clearOnUserChanged(String userId) {
		// Clears the order managers and then several of their sub-managers and the extension data,
		// so no cached shop, coupon or member data from the previous user is kept.
		orderManagers.clear();
		orderManagers.getOrderItemManager().clear();
		orderManagers.getOrderShopsManager().clear();
		orderManagers.getCouponClipManager().clear();
		myExtensionDataManager.clear();
	}

	public int getMaxArticleImageWidth() {
		return application.getDisplayMetrics().widthPixels;
	}

	// ---- 账号 ----

	public User reloadUser() throws HttpException, DataParserException {
		return userManager.reloadUser();
	}

	public void logout() {
		userManager.logout();
		// Caches are cleared after the logout call, so they start empty for whoever uses the app
		// next.
		clearOnUserChanged(getUserId());
	}

	/** 第三方账户类型, 由 VenderLoader 取得; 未取得时为 null */
	public Vendors getVendors() {
		return vendors;
	}

	public Vendors loadVendors() throws HttpException, DataParserException {
		Vendors result = api.getVendors();
		// A null reply keeps the previously cached vendor list instead of erasing it.
		if (result != null)
			vendors = result;
		return result;
	}

	/** 栏目列表; 尚未取得时先向服务端取, 取不到时为空列表 */
	public ClipMetaList getAppClips() {
		// The volatile field is read once into a local variable, so the null check and the return
		// use the same value.
		ClipMetaList clips = appClips;
		if (clips == null) {
			try {
				// When nothing is cached this makes a blocking server call on the caller's thread;
				// any failure is swallowed.
				clips = loadAppClips();
			} catch (Exception e) {
				clips = null;
			}
		}
		// Never returns null: a failed or empty load gives a new empty list, which is not cached.
		return clips == null ? new ClipMetaList() : clips;
	}

	public ClipMetaList getCachedAppClips() {
		return appClips;
	}

	public ClipMetaList loadAppClips() throws HttpException, DataParserException {
		ClipMetaList result = api.getAppClips();
		if (result != null)
			appClips = result;
		return result;
	}

	// ---- 商铺与订单 ----

	/** 从服务端取商铺并更新缓存 */
	public OrderItemMeta getOrderItem(String itemId) throws HttpException, DataParserException {
		return orderManagers.getOrderItemManager().loadOrderItem(itemId);
	}

	public OrderOrderMeta getOrderOrder(String orderId) throws HttpException, DataParserException {
		return api.getOrderOrder(orderId);
	}

	public ActionMessage commitShopTel(String tel, String itemId) throws HttpException, DataParserException {
		return api.commitShopTel(tel, itemId);
	}

	public ActionMessage uploadImage(byte[] data) throws HttpException, DataParserException {
		return api.uploadImage(data);
	}

	// ---- 会员 ----

	public ActionMessage memberGroupNotice(String text, String itemId) throws HttpException,
			DataParserException {
		return api.memberGroupNotice(text, itemId);
	}

	public OrderMemberMetas getShopMembers(String itemId, String next, String size) throws HttpException,
			DataParserException {
		return api.getShopMembers(itemId, next, size);
	}

	// ---- 评论 ----

	public CommentMetas getShopComments(String itemId, String next, String size) throws HttpException,
			DataParserException {
		return api.getShopComments(itemId, next, size);
	}

	public ActionMessage postShopComment(String itemId, String text, String replyId, String imageIds)
			throws HttpException, DataParserException {
		ActionMessage result = api.postShopComment(itemId, text, replyId, imageIds);
		// Cached order statuses are dropped only after the server call succeeds; if it throws, the
		// cache is left as it was.
		orderManagers.getOrderStatusManager().clear();
		return result;
	}

	public ActionMessage deleteShopComment(String commentId) throws HttpException, DataParserException {
		ActionMessage result = api.deleteShopComment(commentId);
		// As with posting, the status cache is cleared only when the delete call returns normally.
		orderManagers.getOrderStatusManager().clear();
		return result;
	}

	// ---- 私信 ----

	public ChatMessageMetas getChatMessages(String userId, String next, String size) throws HttpException,
			DataParserException {
		return api.getChatMessages(userId, next, size);
	}

	public ChatMessageMeta sendChatMessage(String userId, String text) throws HttpException,
			DataParserException {
		return api.sendChatMessage(userId, text);
	}

	// ---- 生活圈 ----

	public PortalRegions getCachedPortalRegions() {
		return portalRegions;
	}

	public PortalRegions loadNewPortalRegions(String appId, String size) throws HttpException,
			DataParserException {
		// Asks for the first page with next "0". The cache is overwritten even with a null result,
		// unlike vendors and clips.
		PortalRegions result = api.getPortalRegions(appId, "0", size);
		portalRegions = result;
		return result;
	}

	/** 取下一页并并入 old, 返回新取得的条数 */
	public int loadMorePortalRegions(String appId, PortalRegions old, String size) throws HttpException,
			DataParserException {
		// A missing list or a next value of zero or below means there are no more pages.
		if (old == null || old.getLongNext() <= 0)
			return 0;
		PortalRegions more = api.getPortalRegions(appId, old.getNext(), size);
		if (more == null)
			return 0;
		// Merges in place, so old changes, and the cached list changes too when old is that same
		// object. For example, 20 old items plus a page of 10 leave 30 items and return 10.
		old.getItems().addAll(more.getItems());
		// Advances the paging cursor to the value from the new page, so the next call continues
		// after it.
		old.setNext(more.getNext());
		return more.size();
	}

	public PortalRegions searchPortalRegions(String keyword) throws HttpException, DataParserException {
		return api.searchPortalRegions(keyword);
	}

	public PortalRegion portalSetRegion(String regionId) throws HttpException, DataParserException {
		PortalRegion region = api.portalSetRegion(regionId);
		// The user's region is updated only when the server returns one.
		if (region != null)
			userManager.setRegion(region);
		return region;
	}

	// ---- 文章 ----

	public VoArticleDetail getArticle(String articleId) throws HttpException, DataParserException {
		return api.getArticle(articleId);
	}
}
