/*
 * Wraps the model's order, shop, product, membership and like operations in background tasks, so a
 * caller passes a callback and gets the outcome later instead of calling the model directly. Each
 * public method builds a task, attaches the callback and starts it. The task calls onBegin from
 * onPreExecute, runs one model or manager call in doInBackground, and catches any exception into a
 * small result holder. onPostExecute then passes the exception and the value to handle. Paged list
 * tasks share the page-size constants and derive a hasMore flag for the callback. Write tasks that
 * take image drafts upload them inside the same background run before submitting the joined ids.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderMemberStatusManager;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderAsyncTask {

	/**
	 * Page size for the defined-order, shop and liked lists. The int form is the hasMore fallback
	 * threshold, and the string form is what those managers receive.
	 */
	static final int ORDER_ITEM_SIZE_INT = 20;
	/**
	 * Page size for placed-order lists, used the same way by PlacedOrderListTask for its threshold
	 * and its manager calls.
	 */
	static final int ORDER_ORDER_SIZE_INT = 20;
	/**
	 * String copies are built once, so each load passes the page size without converting it again.
	 */
	static final String ORDER_ITEM_SIZE = String.valueOf(ORDER_ITEM_SIZE_INT);
	static final String ORDER_ORDER_SIZE = String.valueOf(ORDER_ORDER_SIZE_INT);

	/**
	 * Every task started by this object reaches the order, member-card and upload machinery
	 * through this model.
	 */
	final ZhiyueModel zhiyueModel;

	public OrderAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getTypes(GetTypesCallback callback) {
		new GetTypesTask().setCallback(callback).execute();
	}

	/**
	 * The type is passed unchanged to the types manager's defaults lookup. No paging or cache flag
	 * applies here.
	 */
	public void getDefaults(String type, GetDefaultsCallback callback) {
		new GetDefaultsTask(type).setCallback(callback).execute();
	}

	/**
	 * Loads the first page of defined orders of a type. With remote true, the task clears that
	 * type's list in the manager before loadNew runs.
	 */
	public void loadNewDefinedOrders(String type, DefinedOrderListCallback callback, boolean remote) {
		new DefinedOrderListTask(type, null, true, remote).setCallback(callback).execute();
	}

	/**
	 * Loads the page after old. remote is fixed to false, because the list is only cleared on a
	 * new load.
	 */
	public void loadMoreDefinedOrders(String type, OrderItemMetas old, DefinedOrderListCallback callback) {
		new DefinedOrderListTask(type, old, false, false).setCallback(callback).execute();
	}

	/**
	 * Shop lists follow the same new/more pattern as defined orders, keyed by clip id and tag
	 * instead of type.
	 */
	public void loadNewShops(String clipId, String tag, boolean remote, DefinedOrderListCallback callback) {
		new ShopListTask(clipId, tag, null, true, remote).setCallback(callback).execute();
	}

	public void loadMoreShops(String clipId, String tag, OrderItemMetas old, DefinedOrderListCallback callback) {
		new ShopListTask(clipId, tag, old, false, false).setCallback(callback).execute();
	}

	/**
	 * The single-id status lookup subclasses StatusTask anonymously, and the final id is captured
	 * by its query method.
	 */
	public void getStatus(final String id, StatusCallback callback) {
		new StatusTask() {
			@Override
			protected OrderStatusManager.Status query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderStatusManager().get(id);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Batch form: the status manager returns a string map for the given ids, and MapTask delivers
	 * that map to its callback.
	 */
	public void getStatus(final List<String> ids, MapTask.MapCallback callback) {
		new MapTask() {
			@Override
			protected Map<String, String> query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderStatusManager().query(ids);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The member-status lookup has the same shape as getStatus, but it goes through the member
	 * status manager and uses its own Status type.
	 */
	public void getMemberStatus(final String id, MemberStatusCallback callback) {
		new MemberStatusTask() {
			@Override
			protected OrderMemberStatusManager.Status query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderMemberStatusManager().get(id);
			}
		}.setCallback(callback).execute();
	}

	public void getMemberStatus(final List<String> ids, MapTask.MapCallback callback) {
		new MapTask() {
			@Override
			protected Map<String, String> query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderMemberStatusManager().query(ids);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Like and unlike both return an ActionMessage through ActionTask, so the caller reads the
	 * outcome code from it.
	 */
	public void likeOrder(final String itemId, ActionTask.ActionCallback callback) {
		new ActionTask() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderLikeManager().orderLike(itemId);
			}
		}.setCallback(callback).execute();
	}

	public void unlikeOrder(final String itemId, ActionTask.ActionCallback callback) {
		new ActionTask() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderLikeManager().orderUnlike(itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * The liked list uses the same hasMore rules as the other list tasks. remote clears the like
	 * manager before the first page loads.
	 */
	public void loadNewLiked(DefinedOrderListCallback callback, boolean remote) {
		new LikedListTask(null, true, remote).setCallback(callback).execute();
	}

	public void loadMoreLiked(OrderItemMetas old, DefinedOrderListCallback callback) {
		new LikedListTask(old, false, false).setCallback(callback).execute();
	}

	/**
	 * Placed orders take no remote flag, so a first page is never preceded by a clear.
	 */
	public void loadNewPlacedOrders(String type, PlacedOrderListCallback callback) {
		new PlacedOrderListTask(type, null, true).setCallback(callback).execute();
	}

	public void loadMorePlacedOrders(String type, OrderOrderMetas old, PlacedOrderListCallback callback) {
		new PlacedOrderListTask(type, old, false).setCallback(callback).execute();
	}

	/**
	 * remote picks the source: true reads the item through zhiyueModel.getOrderItem, and false
	 * reads it from the order item manager.
	 */
	public void getOrderInfo(final String itemId, final boolean remote, OrderItemCallback callback) {
		new OrderItemTask() {
			@Override
			protected OrderItemMeta query() throws Exception {
				return remote ? zhiyueModel.getOrderItem(itemId) : zhiyueModel.getOrderManagers().getOrderItemManager()
						.getOrderItem(itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Removal needs both the type and the item id, because the defined-list manager keeps its
	 * lists per type.
	 */
	public void removeOrderInfo(final String type, final String itemId, ActionTask.ActionCallback callback) {
		new ActionTask() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderDefinedListManager().removeItem(type, itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Opening membership returns an item meta rather than an ActionMessage, so it runs as an
	 * OrderItemTask.
	 */
	public void openMember(final String type, final String itemId, final String intro, OrderItemCallback callback) {
		new OrderItemTask() {
			@Override
			protected OrderItemMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderDefinedListManager()
						.orderOpenMember(type, itemId, intro);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Joining and leaving go through the member card manager of the extension data, not through
	 * the order managers.
	 */
	public void joinMember(final String itemId, ActionTask.ActionCallback callback) {
		new ActionTask() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().orderJoinMember(itemId);
			}
		}.setCallback(callback).execute();
	}

	public void unjoinMember(final String itemId, ActionTask.ActionCallback callback) {
		new ActionTask() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().orderRemoveMember(itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Inline task for the member card list. isNew picks loadNew, where count is the list size, or
	 * loadMore followed by getData.
	 */
	public void myMember(final boolean isNew, final DefinedOrderListCallback callback) {
		new AsyncTask<Void, Void, DefinedOrderListResult>() {
			@Override
			protected void onPostExecute(DefinedOrderListResult result) {
				super.onPostExecute(result);
				if (callback != null) {
					boolean hasMore = false;
					// This task has no count fallback: a null list always reports hasMore false. A
					// list reports true only when getLongNext is above zero.
					if (result.result != null) {
						hasMore = result.result.getLongNext() > 0;
					}
					callback.handle(result.e, result.result, result.count, hasMore);
				}
			}

			@Override
			protected DefinedOrderListResult doInBackground(Void... params) {
				DefinedOrderListResult result = new DefinedOrderListResult();

				try {
					if (isNew) {
						// On a new load, the count is the size of the returned list, or 0 when the
						// list is null.
						result.result = zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().loadNew();
						result.count = result.result == null ? 0 : result.result.size();
					} else {
						// On a later page, count is whatever loadMore returns, and getData then
						// supplies the manager's list after that load.
						result.count = zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().loadMore();
						result.result = zhiyueModel.getMyExtensionDataManager().getMyMemberCardManager().getData();
					}
				} catch (Exception e) {
					result.e = e;
				}

				return result;
			}

			// onBegin is called from onPreExecute, before doInBackground, as in the nested task
			// classes.
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onBegin();
				}
			}
		}.execute();
	}

	/**
	 * Sends the notice text for the item through the model and returns its ActionMessage.
	 */
	public void memberGroupNotice(final String text, final String itemId, ActionTask.ActionCallback callback) {
		new ActionTask() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.memberGroupNotice(text, itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Uploads one draft synchronously and returns the id taken from the action message. A null
	 * draft or null path skips the upload and returns an empty string. A missing post result, or a
	 * code other than CODE_OK, becomes an IOException carrying the message if there is one, so the
	 * enclosing task reports it through result.e.
	 */
	private String uploadImage(ImageDraftImpl imageDraft, SystemManagers systemManagers) throws IOException {
		String imageId = "";
		if (imageDraft != null && imageDraft.getPath() != null) {
			// The uploader works under the app image directory and sends through a
			// DraftImageUploader bound to this model.
			SyncImageUploader imageUploader = new SyncImageUploader(systemManagers.getAppImageDir().getAbsolutePath(),
					new DraftImageUploader(zhiyueModel));
			ImagePostResult postResult = imageUploader.execute(imageDraft).postResult;
			// On CODE_OK, the message field of the action message is taken as the new image id.
			if (postResult != null && postResult.getActionMessage().getCode() == ActionMessage.CODE_OK)
				imageId = postResult.getActionMessage().getMessage();
			else {
				throw new IOException(postResult == null ? null : postResult.getActionMessage().getMessage());
			}
		}
		return imageId;
	}

	/**
	 * Joins the ids of all images with ';'. Local drafts are uploaded and replaced by their
	 * returned id, and non-local ones contribute getPath() unchanged. Example: a local draft that
	 * uploads as 11, then a non-local image with path p, builds "11;p;", and the trailing ';' is
	 * then cut to give "11;p". A null or empty list gives an empty string.
	 */
	private String uploadImages(List<ImageDraftImpl> images) throws IOException {
		String imageIds = "";
		if (images != null && images.size() > 0) {
			for (ImageDraftImpl image : images) {
				// A failed upload throws out of the loop and abandons the whole join, so no
				// partial id list is returned.
				if (image.isLocal())
					imageIds += uploadImage(image, zhiyueModel.getSystemManagers());
				else
					imageIds += image.getPath();

				imageIds += ";";
			}
			// After at least one pass this always holds, because each pass appends ';'. Cutting
			// one character drops that trailing separator.
			if (imageIds.length() > 0) {
				imageIds = imageIds.substring(0, imageIds.length() - 1);
			}
		}
		return imageIds;
	}

	/**
	 * The price is formatted to two decimals with Locale.US, so the separator is a dot whatever
	 * the device locale. For example, 5 becomes "5.00" and 3.456 becomes "3.46".
	 */
	public void createProduct(final String imageId, final String name, final String desc, final double price,
			OrderProductCallback callback) {
		new OrderProductTask() {
			@Override
			protected OrderProductMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderProductManager()
						.createProduct(imageId, name, desc, String.format(Locale.US, "%.2f", price));
			}
		}.setCallback(callback).execute();
	}

	/**
	 * This variant uploads the drafts first, inside the background run, and passes the joined ids
	 * as the product's image id. An upload failure means no product is created.
	 */
	public void createProduct(final List<ImageDraftImpl> imageDrafts, final String name, final String desc,
			final double price, OrderProductCallback callback) {
		new OrderProductTask() {
			@Override
			protected OrderProductMeta query() throws Exception {
				String productImageId = uploadImages(imageDrafts);
				return zhiyueModel.getOrderManagers().getOrderProductManager()
						.createProduct(productImageId, name, desc, String.format(Locale.US, "%.2f", price));
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Creates several products in one manager call. indexes is not read here: OrderProductsTask
	 * hands the same array back to the callback alongside the created products.
	 */
	public void createProducts(final List<OrderProductPostMeta> postMetas, int[] indexes,
			OrderProductsCallback callback) {
		new OrderProductsTask(indexes) {
			@Override
			protected List<OrderProductMeta> query() throws Exception {
				// Each post meta is changed in place. A blank image id is filled by uploading that
				// meta's draft, and the price string is parsed and re-formatted to two decimals,
				// for example "12.5" becomes "12.50". A non-numeric price throws
				// NumberFormatException, which ends up in result.e.
				for (OrderProductPostMeta pm : postMetas) {
					if (StringUtils.isBlank(pm.getImageId())) {
						pm.setImageId(uploadImage(pm.getImage(), zhiyueModel.getSystemManagers()));
					}

					// 格式化一下价格
					pm.setPrice(String.format(Locale.US, "%.2f", Double.valueOf(pm.getPrice())));
				}

				return zhiyueModel.getOrderManagers().getOrderProductManager().createProducts(postMetas);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Joins product ids with ';' and, unlike uploadImages, keeps the trailing separator: ids 3 and
	 * 7 give "3;7;". A null list gives an empty string.
	 */
	public static String productsToString(List<OrderProductMeta> items) {
		String data = "";
		if (items == null) {
			return data;
		}

		for (OrderProductMeta item : items) {
			data += item.getId();
			data += ";";
		}
		return data;
	}

	/**
	 * Creates a new simple order item. The background run builds the field-name string, uploads
	 * the cover draft, uploads or reuses the extra images, then submits everything. canMsg is sent
	 * as "1" or "0".
	 */
	public void defineSimpleOrder(final String type, final String name, final String tel, final String qq,
			final String email, final String address, final String memo, final List<OrderFieldMeta> fields,
			final String title, final String desc, final ImageDraftImpl imageDraft, final String products,
			final String clipId, final String tagId, final String openTime, final String closeTime,
			final boolean canMsg, final List<ImageDraftImpl> extraImages, final String lat, final String lng,
			OrderItemCallback callback) {
		new OrderItemTask() {
			@Override
			protected OrderItemMeta query() throws Exception {
				String fieldString = "";
				// Field names are joined with a trailing ';', so fields name and tel give
				// "name;tel;". fields is iterated directly and must not be null.
				for (OrderFieldMeta field : fields) {
					fieldString += field.getName();
					fieldString += ";";
				}

				// The cover is uploaded before the extras. If it throws, the extras are never
				// uploaded and nothing is submitted.
				String imageId = uploadImage(imageDraft, zhiyueModel.getSystemManagers());

				String extraImageIds = uploadImages(extraImages);

				return zhiyueModel
						.getOrderManagers()
						.getOrderDefinedListManager()
						.submitNewSimpleItem(type, name, tel, qq, email, address, memo, fieldString, title, desc,
								imageId, products, clipId, tagId, openTime, closeTime, canMsg ? "1" : "0",
								extraImageIds, lat, lng);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Update variant for callers that already hold the cover image id. That id is passed through
	 * unchanged, and only the extra images go through uploadImages.
	 */
	public void updateSimpleOrder(final String type, final String name, final String tel, final String qq,
			final String email, final String address, final String memo, final List<OrderFieldMeta> fields,
			final String title, final String desc, final String itemId, final String imageId, final String products,
			final String clipId, final String tagId, final String openTime, final String closeTime,
			final boolean canMsg, final List<ImageDraftImpl> extraImages, final String lat, final String lng,
			OrderItemCallback callback) {
		new OrderItemTask() {
			@Override
			protected OrderItemMeta query() throws Exception {
				String fieldString = "";
				for (OrderFieldMeta field : fields) {
					fieldString += field.getName();
					fieldString += ";";
				}

				String extraImageIds = uploadImages(extraImages);

				return zhiyueModel
						.getOrderManagers()
						.getOrderDefinedListManager()
						.submitUpdateSimpleItem(type, name, tel, qq, email, address, memo, fieldString, title, desc,
								itemId, imageId, products, clipId, tagId, openTime, closeTime, canMsg ? "1" : "0",
								extraImageIds, lat, lng);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Update variant that takes a cover draft and uploads it before the extras. A null draft, or
	 * one with a null path, gives an empty image id from uploadImage.
	 */
	public void updateSimpleOrder(final String type, final String name, final String tel, final String qq,
			final String email, final String address, final String memo, final List<OrderFieldMeta> fields,
			final String title, final String desc, final String itemId, final ImageDraftImpl imageDraft,
			final String products, final String clipId, final String tagId, final String openTime,
			final String closeTime, final boolean canMsg, final List<ImageDraftImpl> extraImages, final String lat,
			final String lng, OrderItemCallback callback) {
		new OrderItemTask() {
			@Override
			protected OrderItemMeta query() throws Exception {
				String fieldString = "";
				for (OrderFieldMeta field : fields) {
					fieldString += field.getName();
					fieldString += ";";
				}

				String imageId = uploadImage(imageDraft, zhiyueModel.getSystemManagers());

				String extraImageIds = uploadImages(extraImages);

				return zhiyueModel
						.getOrderManagers()
						.getOrderDefinedListManager()
						.submitUpdateSimpleItem(type, name, tel, qq, email, address, memo, fieldString, title, desc,
								itemId, imageId, products, clipId, tagId, openTime, closeTime, canMsg ? "1" : "0",
								extraImageIds, lat, lng);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Reads a placed order by id through the model, not through the placed-list manager.
	 */
	public void getOrderOrderInfo(final String orderId, OrderOrderCallback callback) {
		new OrderOrderTask() {
			@Override
			protected OrderOrderMeta query() throws Exception {
				return zhiyueModel.getOrderOrder(orderId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Places an order with no products. buyerData is written as JSON, and empty strings are sent
	 * for the product ids and revs.
	 */
	public void placeOrder(final String itemId, final String rev, final Map<String, String> buyerData,
			OrderOrderCallback callback) {
		new OrderOrderTask() {
			@Override
			protected OrderOrderMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderPlacedListManager()
						.placeOrder(itemId, rev, JsonWriter.writeValue(buyerData), "", "");
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Product ids and revs are joined into two parallel ';' lists in the map's iteration order, so
	 * position k in each list comes from the same entry. For example, entries p1→r1 and p2→r2 give
	 * "p1;p2" and "r1;r2".
	 */
	public void placeOrder(final String itemId, final String rev, final Map<String, String> buyerData,
			final Map<String, String> productData, OrderOrderCallback callback) {
		new OrderOrderTask() {
			@Override
			protected OrderOrderMeta query() throws Exception {
				String productIds = "";
				String productRevs = "";
				for (Map.Entry<String, String> entry : productData.entrySet()) {
					// A separator is added only once the string is non-blank, so neither list
					// starts with ';'.
					if (!StringUtils.isBlank(productIds))
						productIds += ";";

					productIds += entry.getKey();

					if (!StringUtils.isBlank(productRevs))
						productRevs += ";";

					productRevs += entry.getValue();
				}
				return zhiyueModel
						.getOrderManagers()
						.getOrderPlacedListManager()
						.placeOrder(itemId, rev, JsonWriter.writeValue(buyerData), productIds, productRevs);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Confirmation goes through the placed-list manager and returns the order meta.
	 */
	public void confirmOrder(final String orderId, OrderOrderCallback callback) {
		new OrderOrderTask() {
			@Override
			protected OrderOrderMeta query() throws Exception {
				return zhiyueModel.getOrderManagers().getOrderPlacedListManager().confirmOrder(orderId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Runs on GenericAsyncTask with a fixed page size of "50" instead of the class constants.
	 * isNew picks loadNew, where count is the list size, or loadMore, where count is loadMore's
	 * return value and the list comes from getItems.
	 */
	public void loadUserShops(final String userId, final boolean isNew, final boolean remote,
			GenericAsyncTask.Callback<OrderItemMetas> callback) {
		new GenericAsyncTask<OrderItemMetas>() {
			@Override
			protected void query(GenericAsyncTask<OrderItemMetas>.Result result) throws Exception {
				String loadSize = "50";
				if (isNew) {
					result.result = zhiyueModel.getOrderManagers().getUserOrderManager().loadNew(userId, loadSize);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					result.count = zhiyueModel.getOrderManagers().getUserOrderManager().loadMore(userId, loadSize);
					result.result = zhiyueModel.getOrderManagers().getUserOrderManager().getItems();
				}
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Pattern shared by the typed tasks below. setCallback returns this so execute can be chained.
	 * onPreExecute calls onBegin, doInBackground fills a result holder, and onPostExecute passes
	 * the exception and value to handle. With a null callback the task still runs, but nobody is
	 * told.
	 */
	private class GetTypesTask extends AsyncTask<Void, Void, GetTypesResult> {

		GetTypesCallback callback;

		public GetTypesTask setCallback(GetTypesCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(GetTypesResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected GetTypesResult doInBackground(Void... params) {
			GetTypesResult result = new GetTypesResult();
			try {
				result.result = zhiyueModel.getOrderManagers().getOrderTypesManager().getOrderTypes();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	/**
	 * Carries the outcome from doInBackground to onPostExecute. e is set only when the call threw,
	 * and result may still be null without an error.
	 */
	class GetTypesResult {
		Exception e;
		OrderTypeMetas result;
	}

	/**
	 * onBegin is called before the work starts. handle then receives a non-null exception when the
	 * lookup threw.
	 */
	public interface GetTypesCallback {
		void handle(Exception e, OrderTypeMetas result);

		void onBegin();
	}

	/**
	 * Same pattern as GetTypesTask, with the type captured at construction and passed to the
	 * defaults lookup.
	 */
	private class GetDefaultsTask extends AsyncTask<Void, Void, GetDefaultsResult> {

		String type;
		GetDefaultsCallback callback;

		private GetDefaultsTask(String type) {
			this.type = type;
		}

		public GetDefaultsTask setCallback(GetDefaultsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(GetDefaultsResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected GetDefaultsResult doInBackground(Void... params) {
			GetDefaultsResult result = new GetDefaultsResult();
			try {
				result.result = zhiyueModel.getOrderManagers().getOrderTypesManager().getOrderDefaults(type);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	class GetDefaultsResult {
		Exception e;
		OrderDefaultsMeta result;
	}

	public interface GetDefaultsCallback {
		void handle(Exception e, OrderDefaultsMeta result);

		void onBegin();
	}

	/**
	 * Loads pages of defined orders for one type. A new remote load clears the manager's list for
	 * the type first. A later page calls loadMore after old, then reads the manager's list again
	 * with getItems.
	 */
	private class DefinedOrderListTask extends AsyncTask<Void, Void, DefinedOrderListResult> {

		String type;
		OrderItemMetas old;
		boolean isNew;
		boolean remote;

		DefinedOrderListCallback callback;

		private DefinedOrderListTask(String type, OrderItemMetas old, boolean isNew, boolean remote) {
			this.type = type;
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public DefinedOrderListTask setCallback(DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				// hasMore comes from the list's next marker whenever a list exists. Only a null
				// list falls back to count: a count of 20, a full page, reports true, while 19
				// reports false.
				boolean hasMore = false;
				if (result.result != null) {
					hasMore = result.result.getLongNext() > 0;
				} else {
					hasMore = result.count >= ORDER_ITEM_SIZE_INT;
				}
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... params) {
			DefinedOrderListResult result = new DefinedOrderListResult();

			try {
				if (isNew) {
					// Only a new remote load clears, and the clear runs before loadNew is called
					// for the same type.
					if (remote) {
						zhiyueModel.getOrderManagers().getOrderDefinedListManager().clear(type);
					}
					result.result = zhiyueModel.getOrderManagers().getOrderDefinedListManager()
							.loadNew(type, ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					// For a later page, count is what loadMore returns, while the list handed on
					// is the manager's list for the type.
					result.count = zhiyueModel.getOrderManagers().getOrderDefinedListManager()
							.loadMore(type, old, ORDER_ITEM_SIZE);
					result.result = zhiyueModel.getOrderManagers().getOrderDefinedListManager().getItems(type);
				}
			} catch (Exception e) {
				result.e = e;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	/**
	 * Mirrors DefinedOrderListTask against the shops manager, keyed by clip id and tag id. The tag
	 * constructor argument is stored as tagId.
	 */
	private class ShopListTask extends AsyncTask<Void, Void, DefinedOrderListResult> {

		String clipId;
		String tagId;
		OrderItemMetas old;
		boolean isNew;
		boolean remote;

		DefinedOrderListCallback callback;

		private ShopListTask(String clipId, String tag, OrderItemMetas old, boolean isNew, boolean remote) {
			this.clipId = clipId;
			this.tagId = tag;
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public ShopListTask setCallback(DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				// Same hasMore rule as the defined list: the next marker when a list exists,
				// otherwise count against ORDER_ITEM_SIZE_INT.
				boolean hasMore = false;
				if (result.result != null) {
					hasMore = result.result.getLongNext() > 0;
				} else {
					hasMore = result.count >= ORDER_ITEM_SIZE_INT;
				}
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... params) {
			DefinedOrderListResult result = new DefinedOrderListResult();

			try {
				if (isNew) {
					if (remote) {
						zhiyueModel.getOrderManagers().getOrderShopsManager().clear(clipId, tagId);
					}
					result.result = zhiyueModel.getOrderManagers().getOrderShopsManager()
							.loadNew(clipId, tagId, ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					result.count = zhiyueModel.getOrderManagers().getOrderShopsManager()
							.loadMore(clipId, tagId, old, ORDER_ITEM_SIZE);
					result.result = zhiyueModel.getOrderManagers().getOrderShopsManager().getItems(clipId, tagId);
				}
			} catch (Exception e) {
				result.e = e;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	/**
	 * Result holder shared by the defined, shop, liked and member-card lists. count is the list
	 * size on a new load and loadMore's return value otherwise.
	 */
	class DefinedOrderListResult {
		Exception e;
		OrderItemMetas result;
		int count;
	}

	/**
	 * hasMore is worked out by the task, so the callback gets it ready along with the list and
	 * count.
	 */
	public interface DefinedOrderListCallback {
		void handle(Exception e, OrderItemMetas result, int count, boolean hasMore);

		void onBegin();
	}

	/**
	 * Liked-list pages. No key is passed to the like manager, and getData supplies its list after
	 * loadMore.
	 */
	private class LikedListTask extends AsyncTask<Void, Void, DefinedOrderListResult> {

		OrderItemMetas old;
		boolean isNew;
		boolean remote;

		DefinedOrderListCallback callback;

		private LikedListTask(OrderItemMetas old, boolean isNew, boolean remote) {
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
		}

		public LikedListTask setCallback(DefinedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(DefinedOrderListResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				boolean hasMore = false;
				if (result.result != null) {
					hasMore = result.result.getLongNext() > 0;
				} else {
					hasMore = result.count >= ORDER_ITEM_SIZE_INT;
				}
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected DefinedOrderListResult doInBackground(Void... params) {
			DefinedOrderListResult result = new DefinedOrderListResult();

			try {
				if (isNew) {
					if (remote) {
						zhiyueModel.getOrderManagers().getOrderLikeManager().clear();
					}
					result.result = zhiyueModel.getOrderManagers().getOrderLikeManager().loadNew(ORDER_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result.size();
				} else {
					result.count = zhiyueModel.getOrderManagers().getOrderLikeManager().loadMore(old, ORDER_ITEM_SIZE);
					result.result = zhiyueModel.getOrderManagers().getOrderLikeManager().getData();
				}
			} catch (Exception e) {
				result.e = e;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	/**
	 * Placed-order pages. Unlike the other list tasks, loadMore here returns the list itself, and
	 * count is derived by subtracting old's size.
	 */
	private class PlacedOrderListTask extends AsyncTask<Void, Void, PlacedOrderListResult> {

		String type;
		OrderOrderMetas old;
		boolean isNew;

		PlacedOrderListCallback callback;

		private PlacedOrderListTask(String type, OrderOrderMetas old, boolean isNew) {
			this.type = type;
			this.old = old;
			this.isNew = isNew;
		}

		public PlacedOrderListTask setCallback(PlacedOrderListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(PlacedOrderListResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				boolean hasMore = false;
				if (result.result != null) {
					hasMore = result.result.getLongNext() > 0;
				} else {
					// Fallback uses the placed-order page size, so a null list with a count of 20
					// reports true.
					hasMore = result.count >= ORDER_ORDER_SIZE_INT;
				}
				callback.handle(result.e, result.result, result.count, hasMore);
			}
		}

		@Override
		protected PlacedOrderListResult doInBackground(Void... params) {
			PlacedOrderListResult result = new PlacedOrderListResult();

			try {
				if (isNew) {
					result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
							.loadNew(type, ORDER_ORDER_SIZE);
					result.count = result.result != null ? result.result.size() : 0;
				} else {
					result.result = zhiyueModel.getOrderManagers().getOrderPlacedListManager()
							.loadMore(type, old, ORDER_ORDER_SIZE);
					// On a later page, count is the returned size minus old's size. If old held 20
					// and the returned list holds 35, count is 15. old must be non-null on this
					// path.
					result.count = result.result != null ? result.result.size() - old.size() : 0;
				}
			} catch (Exception e) {
				result.e = e;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	class PlacedOrderListResult {
		Exception e;
		OrderOrderMetas result;
		int count;
	}

	public interface PlacedOrderListCallback {
		void handle(Exception e, OrderOrderMetas result, int count, boolean hasMore);

		void onBegin();
	}

	/**
	 * Abstract form of the pattern: subclasses supply only query, which runs inside
	 * doInBackground. Any exception it throws, including the IOException from an image upload,
	 * becomes result.e.
	 */
	private abstract class OrderItemTask extends AsyncTask<Void, Void, OrderItemResult> {

		OrderItemCallback callback;

		public OrderItemTask setCallback(OrderItemCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderItemResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderItemResult doInBackground(Void... params) {
			OrderItemResult result = new OrderItemResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		protected abstract OrderItemMeta query() throws Exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	class OrderItemResult {
		Exception e;
		OrderItemMeta result;
	}

	public interface OrderItemCallback {
		void handle(Exception e, OrderItemMeta result);

		void onBegin();
	}

	/**
	 * Same abstract pattern for a single created product. The upload variants of createProduct
	 * throw from query into result.e.
	 */
	private abstract class OrderProductTask extends AsyncTask<Void, Void, OrderProductResult> {

		OrderProductCallback callback;

		public OrderProductTask setCallback(OrderProductCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderProductResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderProductResult doInBackground(Void... params) {
			OrderProductResult result = new OrderProductResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		protected abstract OrderProductMeta query() throws Exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	class OrderProductResult {
		Exception e;
		OrderProductMeta result;
	}

	public interface OrderProductCallback {
		void handle(Exception e, OrderProductMeta result);

		void onBegin();
	}

	/**
	 * Carries the indexes array untouched from construction to handle, so the callback gets back
	 * the same array it passed to createProducts along with the created products.
	 */
	private abstract class OrderProductsTask extends AsyncTask<Void, Void, OrderProductsResult> {

		OrderProductsCallback callback;

		int[] indexes;

		protected OrderProductsTask(int[] indexes) {
			this.indexes = indexes;
		}

		public OrderProductsTask setCallback(OrderProductsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderProductsResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, indexes, result.result);
			}
		}

		@Override
		protected OrderProductsResult doInBackground(Void... params) {
			OrderProductsResult result = new OrderProductsResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		protected abstract List<OrderProductMeta> query() throws Exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	class OrderProductsResult {
		Exception e;
		List<OrderProductMeta> result;
	}

	public interface OrderProductsCallback {
		void handle(Exception e, int[] indexes, List<OrderProductMeta> result);

		void onBegin();
	}

	/**
	 * Same abstract pattern for placed-order calls: fetching, placing and confirming all return
	 * one order meta.
	 */
	private abstract class OrderOrderTask extends AsyncTask<Void, Void, OrderOrderResult> {

		OrderOrderCallback callback;

		public OrderOrderTask setCallback(OrderOrderCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(OrderOrderResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected OrderOrderResult doInBackground(Void... params) {
			OrderOrderResult result = new OrderOrderResult();
			try {
				result.result = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		protected abstract OrderOrderMeta query() throws Exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	class OrderOrderResult {
		Exception e;
		OrderOrderMeta result;
	}

	public interface OrderOrderCallback {
		void handle(Exception e, OrderOrderMeta result);

		void onBegin();
	}

	/**
	 * Abstract single status lookup. The holder's value field is named status rather than result.
	 */
	private abstract class StatusTask extends AsyncTask<Void, Void, StatusResult> {

		StatusCallback callback;

		public StatusTask setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(StatusResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.status);
			}
		}

		@Override
		protected StatusResult doInBackground(Void... params) {
			StatusResult result = new StatusResult();
			try {
				result.status = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		protected abstract OrderStatusManager.Status query() throws Exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	class StatusResult {
		Exception e;
		OrderStatusManager.Status status;
	}

	public interface StatusCallback {
		void handle(Exception e, OrderStatusManager.Status status);

		void onBegin();
	}

	/**
	 * Same as StatusTask, but for the member status manager's Status type.
	 */
	private abstract class MemberStatusTask extends AsyncTask<Void, Void, MemberStatusResult> {

		MemberStatusCallback callback;

		public MemberStatusTask setCallback(MemberStatusCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(MemberStatusResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result.e, result.status);
			}
		}

		@Override
		protected MemberStatusResult doInBackground(Void... params) {
			MemberStatusResult result = new MemberStatusResult();
			try {
				result.status = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		protected abstract OrderMemberStatusManager.Status query() throws Exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	class MemberStatusResult {
		Exception e;
		OrderMemberStatusManager.Status status;
	}

	public interface MemberStatusCallback {
		void handle(Exception e, OrderMemberStatusManager.Status status);

		void onBegin();
	}

}
