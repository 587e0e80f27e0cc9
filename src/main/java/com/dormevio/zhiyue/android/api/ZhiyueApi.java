/*
 * Client for the server's form-post API: each public method names a remote method and passes its
 * arguments as alternating key and value strings. call turns these pairs into a URL-encoded body
 * via post, send makes one blocking POST to the base URL plus "/api/" plus the method name with
 * device and token headers, and the JSON reply is parsed into the requested type. deviceId and
 * token are volatile fields read at each request, so they can be changed between calls from any
 * thread. Non-2xx replies and I/O failures surface as HttpException, and JSON problems surface as
 * DataParserException.
 */
package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.manager.OrderMemberStatusManager;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChatMessageMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.ChatMessageMetas;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.comment.CommentMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 知悦服务端接口: 每个方法 foo(a, b) 发送 POST {base}/api/foo, 表单键为参数名
 */
public class ZhiyueApi {
	public static final String HEADER_DEVICE = "X-Zhiyue-Device";
	public static final String HEADER_TOKEN = "X-Zhiyue-Token";

	/**
	 * Stored without a trailing slash, so send can join it directly with "/api/".
	 */
	final String baseUrl;
	/**
	 * Starts as an empty string and setDeviceId never stores null, so the device header always has
	 * a value.
	 */
	volatile String deviceId = "";
	/**
	 * Null until setToken is called; send adds the token header only when the token is non-empty.
	 */
	volatile String token;

	public ZhiyueApi(String baseUrl) {
		// Drops one trailing slash, so "base/" becomes "base" and request URLs never contain
		// "//api/".
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
		// ZhiyueUrl gets the same trimmed base.
		ZhiyueUrl.setBaseUrl(this.baseUrl);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId == null ? "" : deviceId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	// ---- 用户 ----

	public User getMe() throws HttpException, DataParserException {
		// Sends no form fields, so the body is empty and the server identifies the user only
		// through the request headers.
		return call(User.class, "getMe");
	}

	public User login(String username, String password) throws HttpException, DataParserException {
		return call(User.class, "login", "username", username, "password", password);
	}

	public User register(String username, String password, String name) throws HttpException,
			DataParserException {
		return call(User.class, "register", "username", username, "password", password, "name", name);
	}

	public ActionMessage forgetPassword(String username) throws HttpException, DataParserException {
		return call(ActionMessage.class, "forgetPassword", "username", username);
	}

	public User resetPassword(String username, String code, String password) throws HttpException,
			DataParserException {
		return call(User.class, "resetPassword", "username", username, "code", code, "password", password);
	}

	public User userBind(String vendor, String userInfo, String openId, String accessToken, String expires)
			throws HttpException, DataParserException {
		return call(User.class, "userBind", "vendor", vendor, "userInfo", userInfo, "openId", openId,
				"accessToken", accessToken, "expires", expires);
	}

	public User userBindWeixin(String vendor, String appId, String secret, String code) throws HttpException,
			DataParserException {
		return call(User.class, "userBindWeixin", "vendor", vendor, "appId", appId, "secret", secret, "code",
				code);
	}

	public Vendors getVendors() throws HttpException, DataParserException {
		return call(Vendors.class, "getVendors");
	}

	public ClipMetaList getAppClips() throws HttpException, DataParserException {
		return call(ClipMetaList.class, "getAppClips");
	}

	// ---- 商铺类型 ----

	public OrderTypeMetas getOrderTypes() throws HttpException, DataParserException {
		return call(OrderTypeMetas.class, "getOrderTypes");
	}

	public OrderDefaultsMeta getOrderDefaults(String type) throws HttpException, DataParserException {
		return call(OrderDefaultsMeta.class, "getOrderDefaults", "type", type);
	}

	// ---- 商铺 ----

	public OrderItemMetas getOrderItems(String type, String next, String size) throws HttpException,
			DataParserException {
		return call(OrderItemMetas.class, "getOrderItems", "type", type, "next", next, "size", size);
	}

	public OrderItemMetas getShops(String clipId, String tagId, String next, String size) throws HttpException,
			DataParserException {
		// A null argument, such as a missing tagId, is still sent as an empty field like "tagId=",
		// because post keeps keys whose value is null.
		return call(OrderItemMetas.class, "getShops", "clipId", clipId, "tagId", tagId, "next", next, "size", size);
	}

	public OrderItemMetas getUserShops(String userId, String next, String size) throws HttpException,
			DataParserException {
		return call(OrderItemMetas.class, "getUserShops", "userId", userId, "next", next, "size", size);
	}

	public OrderItemMeta getOrderItem(String itemId) throws HttpException, DataParserException {
		return call(OrderItemMeta.class, "getOrderItem", "itemId", itemId);
	}

	public OrderItemMeta orderSimpleCreate(String type, String name, String tel, String qq, String email,
			String address, String memo, String fields, String title, String desc, String imageId, String products,
			String clipId, String tagId, String openTime, String closeTime, String msg, String pics, String lat,
			String lng) throws HttpException, DataParserException {
		// Each key comes before its value; post pairs the strings by position, so a missing key or
		// value shifts every later field.
		return call(OrderItemMeta.class, "orderSimpleCreate", "type", type, "name", name, "tel", tel, "qq", qq,
				"email", email, "address", address, "memo", memo, "fields", fields, "title", title, "desc", desc,
				"imageId", imageId, "products", products, "clipId", clipId, "tagId", tagId, "openTime", openTime,
				"closeTime", closeTime, "msg", msg, "pics", pics, "lat", lat, "lng", lng);
	}

	public OrderItemMeta orderSimpleUpdate(String type, String name, String tel, String qq, String email,
			String address, String memo, String fields, String title, String desc, String itemId, String imageId,
			String products, String clipId, String tagId, String openTime, String closeTime, String msg,
			String pics, String lat, String lng) throws HttpException, DataParserException {
		// Same fields as orderSimpleCreate plus itemId, which identifies the shop being changed.
		return call(OrderItemMeta.class, "orderSimpleUpdate", "type", type, "name", name, "tel", tel, "qq", qq,
				"email", email, "address", address, "memo", memo, "fields", fields, "title", title, "desc", desc,
				"itemId", itemId, "imageId", imageId, "products", products, "clipId", clipId, "tagId", tagId,
				"openTime", openTime, "closeTime", closeTime, "msg", msg, "pics", pics, "lat", lat, "lng", lng);
	}

	public ActionMessage removeOrderItem(String itemId) throws HttpException, DataParserException {
		return call(ActionMessage.class, "removeOrderItem", "itemId", itemId);
	}

	public ActionMessage orderLike(String itemId) throws HttpException, DataParserException {
		return call(ActionMessage.class, "orderLike", "itemId", itemId);
	}

	public ActionMessage orderUnlike(String itemId) throws HttpException, DataParserException {
		return call(ActionMessage.class, "orderUnlike", "itemId", itemId);
	}

	public OrderItemMetas getLikedShops(String next, String size) throws HttpException, DataParserException {
		return call(OrderItemMetas.class, "getLikedShops", "next", next, "size", size);
	}

	public ActionMessage commitShopTel(String tel, String itemId) throws HttpException, DataParserException {
		return call(ActionMessage.class, "commitShopTel", "tel", tel, "itemId", itemId);
	}

	public OrderStatusManager.Status getOrderStatus(String itemId) throws HttpException, DataParserException {
		return call(OrderStatusManager.Status.class, "getOrderStatus", "itemId", itemId);
	}

	public Map<String, String> getOrderStatuses(String ids) throws HttpException, DataParserException {
		// The reply is a JSON object read as a map; ids is passed through unchanged as a single
		// form field.
		return stringMap(post("getOrderStatuses", "ids", ids));
	}

	// ---- 商品 ----

	public OrderProductMeta createOrderProduct(String imageId, String name, String desc, String price)
			throws HttpException, DataParserException {
		return call(OrderProductMeta.class, "createOrderProduct", "imageId", imageId, "name", name, "desc", desc,
				"price", price);
	}

	public List<OrderProductMeta> createOrderProducts(List<OrderProductPostMeta> products) throws HttpException,
			DataParserException {
		String json;
		try {
			// The product list is serialized to one JSON string and sent as the single "products"
			// form field.
			json = JsonWriter.writeValue(products);
		} catch (JsonFormaterException e) {
			// Only the message is kept when a format error is turned into DataParserException.
			throw new DataParserException(e.getMessage());
		}
		// The reply is parsed as a JSON array, one OrderProductMeta per element.
		return JsonParser.getArrayEx(post("createOrderProducts", "products", json), OrderProductMeta.class);
	}

	// ---- 图片 ----

	public ActionMessage uploadImage(byte[] data) throws HttpException, DataParserException {
		// Sends the raw bytes as the body with no form encoding, then parses the reply as an
		// ActionMessage.
		return JsonParser.getValueEx(send("uploadImage", "application/octet-stream", data), ActionMessage.class);
	}

	// ---- 订单 ----

	public OrderOrderMetas getOrderOrders(String type, String next, String size) throws HttpException,
			DataParserException {
		return call(OrderOrderMetas.class, "getOrderOrders", "type", type, "next", next, "size", size);
	}

	public OrderOrderMeta getOrderOrder(String orderId) throws HttpException, DataParserException {
		return call(OrderOrderMeta.class, "getOrderOrder", "orderId", orderId);
	}

	public OrderOrderMeta orderPlace(String itemId, String rev, String data, String pids, String amounts)
			throws HttpException, DataParserException {
		return call(OrderOrderMeta.class, "orderPlace", "itemId", itemId, "rev", rev, "data", data, "pids", pids,
				"amounts", amounts);
	}

	public OrderOrderMeta orderConfirm(String orderId) throws HttpException, DataParserException {
		return call(OrderOrderMeta.class, "orderConfirm", "orderId", orderId);
	}

	// ---- 会员 ----

	public OrderItemMeta orderOpenMember(String itemId, String intro) throws HttpException, DataParserException {
		return call(OrderItemMeta.class, "orderOpenMember", "itemId", itemId, "intro", intro);
	}

	public ActionMessage orderJoinMember(String itemId) throws HttpException, DataParserException {
		return call(ActionMessage.class, "orderJoinMember", "itemId", itemId);
	}

	public ActionMessage orderRemoveMember(String itemId) throws HttpException, DataParserException {
		return call(ActionMessage.class, "orderRemoveMember", "itemId", itemId);
	}

	public OrderItemMetas getMyMemberCards(String next, String size) throws HttpException, DataParserException {
		return call(OrderItemMetas.class, "getMyMemberCards", "next", next, "size", size);
	}

	public OrderMemberMetas getShopMembers(String itemId, String next, String size) throws HttpException,
			DataParserException {
		return call(OrderMemberMetas.class, "getShopMembers", "itemId", itemId, "next", next, "size", size);
	}

	public ActionMessage memberGroupNotice(String text, String itemId) throws HttpException, DataParserException {
		return call(ActionMessage.class, "memberGroupNotice", "text", text, "itemId", itemId);
	}

	public OrderMemberStatusManager.Status getMemberStatus(String itemId) throws HttpException,
			DataParserException {
		return call(OrderMemberStatusManager.Status.class, "getMemberStatus", "itemId", itemId);
	}

	public Map<String, String> getMemberStatuses(String ids) throws HttpException, DataParserException {
		return stringMap(post("getMemberStatuses", "ids", ids));
	}

	// ---- 优惠券 ----

	public CouponMetas getShopCoupons(String itemId, String next, String size) throws HttpException,
			DataParserException {
		return call(CouponMetas.class, "getShopCoupons", "itemId", itemId, "next", next, "size", size);
	}

	public CouponMetas getClipCoupons(String clipId, String next, String size) throws HttpException,
			DataParserException {
		return call(CouponMetas.class, "getClipCoupons", "clipId", clipId, "next", next, "size", size);
	}

	public CouponMeta createCoupon(String itemId, String title, String desc, String endTime) throws HttpException,
			DataParserException {
		return call(CouponMeta.class, "createCoupon", "itemId", itemId, "title", title, "desc", desc, "endTime",
				endTime);
	}

	// ---- 评论 ----

	public CommentMetas getShopComments(String itemId, String next, String size) throws HttpException,
			DataParserException {
		return call(CommentMetas.class, "getShopComments", "itemId", itemId, "next", next, "size", size);
	}

	public ActionMessage postShopComment(String itemId, String text, String replyId, String imageIds)
			throws HttpException, DataParserException {
		return call(ActionMessage.class, "postShopComment", "itemId", itemId, "text", text, "replyId", replyId,
				"imageIds", imageIds);
	}

	public ActionMessage deleteShopComment(String commentId) throws HttpException, DataParserException {
		return call(ActionMessage.class, "deleteShopComment", "commentId", commentId);
	}

	// ---- 私信 ----

	public ChatMessageMetas getChatMessages(String userId, String next, String size) throws HttpException,
			DataParserException {
		return call(ChatMessageMetas.class, "getChatMessages", "userId", userId, "next", next, "size", size);
	}

	public ChatMessageMeta sendChatMessage(String userId, String text) throws HttpException, DataParserException {
		return call(ChatMessageMeta.class, "sendChatMessage", "userId", userId, "text", text);
	}

	// ---- 生活圈 ----

	public PortalRegions getPortalRegions(String appId, String next, String size) throws HttpException,
			DataParserException {
		// ZhiyueModel asks for the first page with next "0" and later pages with the next value
		// the server returned.
		return call(PortalRegions.class, "getPortalRegions", "appId", appId, "next", next, "size", size);
	}

	public PortalRegions searchPortalRegions(String keyword) throws HttpException, DataParserException {
		return call(PortalRegions.class, "searchPortalRegions", "keyword", keyword);
	}

	public PortalRegion portalSetRegion(String regionId) throws HttpException, DataParserException {
		return call(PortalRegion.class, "portalSetRegion", "regionId", regionId);
	}

	// ---- 文章 ----

	public VoArticleDetail getArticle(String articleId) throws HttpException, DataParserException {
		return call(VoArticleDetail.class, "getArticle", "articleId", articleId);
	}

	// ---- 传输 ----

	<T> T call(Class<T> clazz, String method, String... params) throws HttpException, DataParserException {
		// Parses the reply text into clazz; a malformed reply becomes DataParserException while
		// HTTP failures pass through as HttpException.
		return JsonParser.getValueEx(post(method, params), clazz);
	}

	Map<String, String> stringMap(String json) throws DataParserException {
		@SuppressWarnings("unchecked")
		Map<String, String> map = JsonParser.getValueEx(json, Map.class);
		return map;
	}

	String post(String method, String... params) throws HttpException {
		StringBuilder body = new StringBuilder();
		try {
			// Consumes params in key and value pairs; the i + 1 bound drops a trailing key that
			// has no value. For example, ("a", "1", "b", null) gives "a=1&b=".
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(params[i], "UTF-8")).append('=');
				// A null value writes the key with an empty value instead of being skipped.
				if (params[i + 1] != null)
					body.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return send(method, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException, so encoding failures are reported as
			// HttpException too.
			throw new HttpException(e.getMessage(), e);
		}
	}

	String send(String method, String contentType, byte[] data) throws HttpException {
		HttpURLConnection conn = null;
		try {
			// For example, method "getMe" posts to the base followed by "/api/getMe".
			conn = (HttpURLConnection) new URL(baseUrl + "/api/" + method).openConnection();
			// Timeouts are in milliseconds: 15 seconds to connect and 30 seconds to read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setRequestProperty(HEADER_DEVICE, deviceId);
			if (token != null && token.length() > 0)
				conn.setRequestProperty(HEADER_TOKEN, token);
			// The body length is known in advance, so the connection streams exactly data.length
			// bytes without buffering the whole body; data must not be null.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// getResponseCode finishes sending the request and blocks until the status line
			// arrives.
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				// The error stream can be null, in which case read returns an empty string and the
				// JSON parse below fails quietly.
				String error = read(conn.getErrorStream());
				String message = "HTTP " + status;
				// Prefers the server's ActionMessage text when the error body parses. Any parse
				// failure is ignored, so for example a plain 404 page gives the message "HTTP
				// 404".
				try {
					ActionMessage am = JsonParser.getValueEx(error, ActionMessage.class);
					if (am != null && am.getMessage() != null)
						message = am.getMessage();
				} catch (Exception e) {
				}
				throw new HttpException(message);
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			// Some IOExceptions have no message, so the exception's toString is used instead.
			throw new HttpException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
		} finally {
			// Runs on success and on every failure path, so each request releases its connection.
			if (conn != null)
				conn.disconnect();
		}
	}

	static String read(InputStream in) throws IOException {
		// Reads the whole stream and decodes it as UTF-8; a null stream yields an empty string.
		return in == null ? "" : new String(FileUtils.readAll(in), StandardCharsets.UTF_8);
	}
}
