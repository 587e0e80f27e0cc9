/*
 * Builds the Intents that open the order preview screens, and reads their extras back on the
 * receiving screen, so both sides depend on the same key constants. The start and buildIntent
 * methods pick a target screen (list, place, plain or product preview), fill in extras, and the
 * start methods launch it with the same push-in/fade-out transition. Lists of image drafts and
 * products, and a whole item meta, are sent as JSON strings from JsonWriter and read back with
 * JsonParser. The main image draft is sent as a Serializable. A separate pair of helpers carries
 * an item id and a liked flag back in a result Intent.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderPreviewActivityFactory {
	
	/**
	 * Extra keys used by both the put and the get methods below. A sender and a receiver only
	 * match while they use the same constant, so changing a value here changes both sides at once.
	 */
	static final String OrderTypeId = "orderTypeId";
	static final String OrderTypeName = "orderTypeName";
	static final String OrderItemId = "orderItemId";
	static final String OrderTitle = "orderTitle";
	static final String OrderMemo = "orderMemo";
	static final String OwnerName = "ownerName";
	static final String OwnerPhone = "ownerPhone";
	static final String OwnerAddress = "ownerAddress";
	static final String OwnerMemo = "ownerMemo";
	static final String SelectedFields = "selectedFields";
	/**
	 * Inside this class, the name OrderItemMeta in an expression means this key string, because a
	 * variable hides a type of the same name there. In a type position, such as a parameter type,
	 * it still names the model class.
	 */
	static final String OrderItemMeta = "orderItemMeta";
	static final String IsLiked = "isLiked";
	static final String ImageDraft = "ImageDraft";
	static final String ExtraImageDraft = "ExtraImageDraft";
	static final String ImageId = "ImageId";
	static final String Products = "Products";
	static final String ClipId = "ClipId";
	static final String TagId = "TagId";
	static final String CreateTime = "CreateTime";
	static final String OpenTime = "openTime";
	static final String CloseTime = "closeTime";
	static final String CanMessage = "canMessage";
	static final String Lat = "lat";
	static final String Lng = "lng";
	static final String IsFromLikeList = "isFromLikeList";

	/**
	 * 订单列表
	 * @param activity
	 * @param orderTypeId
	 * @param orderTypeName
	 * @param orderItemId
	 * @param requestCode
	 */
	public static void startForList(Activity activity, String orderTypeId, String orderTypeName, String orderItemId, int requestCode) {
		// Only the type id, the type name and the item id are passed here; no JSON or meta is sent
		// to the list preview.
		Intent intent = new Intent(activity, OrderListPreviewActivity.class);
		intent.putExtra(OrderTypeId, orderTypeId);
		intent.putExtra(OrderTypeName, orderTypeName);
		intent.putExtra(OrderItemId, orderItemId);
		activity.startActivityForResult(intent, requestCode);
		// The transition is set right after the launch so that it applies to this start.
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);
	}

	/**
	 * Sends the whole item to the place preview as JSON. When serialization fails, buildIntent has
	 * already shown a notice and returned null, so nothing is launched.
	 */
	public static void start(Activity activity, OrderItemMeta meta) {
		Intent intent = buildIntent(activity, meta, false);
		if (intent != null) {
			activity.startActivity(intent);

			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.fade_out);
		}
	}
	
	/**
	 * Like start, but marks the Intent as coming from the liked list and waits for a result, which
	 * the opened screen can build with buildIntentForResult.
	 */
	public static void startForLiked(Activity activity, OrderItemMeta meta, int requestCode) {
		Intent intent = buildIntent(activity, meta, true);
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);

			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.fade_out);
		}
	}
	
	/**
	 * A Boolean argument selects the Serializable overload of putExtra; getBooleanExtra still
	 * reads it back as a boolean.
	 */
	public static Intent buildIntentForResult(String orderItemId, Boolean isLiked) {
		Intent intent = new Intent();
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(IsLiked, isLiked);
		return intent;
	}
	
	public static String getOrderItemIdForResult(Intent intent) {
		return intent.getStringExtra(OrderItemId);
	}
	
	public static boolean getIsLikedForResult(Intent intent) {
		// Falls back to true when the extra is absent or null, for example in a result Intent not
		// built by buildIntentForResult.
		return intent.getBooleanExtra(IsLiked, true);
	}

	public static Intent buildIntent(Context context, String orderTitle,
			String orderItemId, String orderTypeId) {
		return buildIntent(context, orderTitle, orderItemId, orderTypeId, false);
	}
	/**
	 * Only the reservation and product type ids map to the place preview. Any other type id
	 * returns null, so callers must check the result before starting it.
	 */
	public static Intent buildIntent(Context context, String orderTitle,
			String orderItemId, String orderTypeId, Boolean isFromLiked) {

		Intent intent = null;
		if (StringUtils.equals(orderTypeId, OrderTypeMeta.RESERVATION)
				|| StringUtils.equals(orderTypeId, OrderTypeMeta.PRODUCT)) {

			intent = new Intent(context, OrderPlacePreviewActivity.class);
			intent.putExtra(OrderTitle, orderTitle);
			intent.putExtra(OrderItemId, orderItemId);
			intent.putExtra(OrderTypeId, orderTypeId);
			intent.putExtra(IsFromLikeList, isFromLiked);
		}
		return intent;
	}
	
	/**
	 * Unlike the overload above, this one does no type check: it always targets the place preview
	 * and carries only the title and the item id.
	 */
	public static Intent buildIntent(Context context,
			String orderTitle, String orderItemId) {

		Intent intent = new Intent(context, OrderPlacePreviewActivity.class);
		intent.putExtra(OrderTitle, orderTitle);
		intent.putExtra(OrderItemId, orderItemId);
		return intent;
	}

	/**
	 * The meta is stored as raw JSON, which getOrderItemMeta returns unparsed. On a write failure
	 * it shows the shop_json_failed notice and returns null, which the start methods check for.
	 */
	public static Intent buildIntent(Context context, OrderItemMeta meta, Boolean isFromLiked) {
		Intent intent = new Intent(context, OrderPlacePreviewActivity.class);
		try {
			String json = JsonWriter.writeValue(meta);
			intent.putExtra(OrderItemMeta, json);
		} catch (Exception e) {
			Notice.notice(context, R.string.shop_json_failed);
			return null;
		}
		intent.putExtra(IsFromLikeList, isFromLiked);
		return intent;
	}

	/**
	 * Plain preview: setIntentBase fills in every shared extra, and no products are sent. The
	 * method always returns true.
	 */
	public static boolean start(Activity activity, String orderItemId, String orderTypeId, String orderTypeName, String orderTitle, String orderMemo, 
			String ownerName, String ownerPhone, String ownerAddress, String ownerMemo, 
			ArrayList<String> selectedFields, ImageDraftImpl imageDraft, 
			List<ImageDraftImpl> extraImageDrafts, String clipId, String tagId, long createTime, String openTime, String closeTime
			, boolean canMessage, String lat, String lng, int requestCode) {

		Intent intent = new Intent(activity, OrderPreviewActivity.class);
		setIntentBase(intent, orderItemId, orderTypeId, orderTypeName, orderTitle, orderMemo, 
				ownerName, ownerPhone, ownerAddress, ownerMemo, 
				selectedFields, imageDraft, extraImageDrafts, createTime, clipId, tagId, openTime, closeTime, canMessage, lat, lng);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);
		return true;
	}
	
	/**
	 * Product preview: the same base extras, plus the products as JSON.
	 */
	public static boolean start(Activity activity, String orderItemId, String orderTypeId, String orderTypeName, String orderTitle, String orderMemo, 
			String ownerName, String ownerPhone, String ownerAddress, String ownerMemo, 
			ArrayList<String> selectedFields, ImageDraftImpl imageDraft, 
			List<ImageDraftImpl> extraImageDrafts, String clipId, String tagId, long createTime, List<OrderProductMeta> products
			, String openTime, String closeTime
			, boolean canMessage, String lat, String lng, int requestCode) {

		Intent intent = new Intent(activity, OrderProductPreviewActivity.class);
		setIntentBase(intent, orderItemId, orderTypeId, orderTypeName, orderTitle, orderMemo, 
				ownerName, ownerPhone, ownerAddress, ownerMemo, 
				selectedFields, imageDraft, extraImageDrafts, createTime, clipId, tagId, openTime, closeTime, canMessage, lat, lng);
		// A null or empty list, or a failed write, leaves no Products extra, so hasProducts is
		// false on the receiving side.
		if (products != null && products.size() > 0) {
			try {
				String json = JsonWriter.writeValue(products);
				intent.putExtra(Products, json);
			} catch (Exception e) {
			}
		}
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);
		return true;
	}
	
	public static boolean hasImageId(Intent intent) {
		return intent.hasExtra(ImageId);
	}
	
	public static String getImageId(Intent intent) {
		return intent.getStringExtra(ImageId);
	}
	
	public static boolean hasImageDraft(Intent intent) {
		return intent.hasExtra(ImageDraft);
	}
	
	public static boolean hasExtraImageDraft(Intent intent) {
		return intent.hasExtra(ExtraImageDraft);
	}
	
	/**
	 * A parse exception yields an empty list. getProducts returns null in the same case.
	 */
	public static List<ImageDraftImpl> getExtraImageDraft(Intent intent) {
		List<ImageDraftImpl> list = null;
		try {
			String json = intent.getStringExtra(ExtraImageDraft);
			list = JsonParser.getArrayEx(json, ImageDraftImpl.class);
		} catch (Exception e) {
			list = new ArrayList<ImageDraftImpl>(0);
		}
		return list;
	}
	
	public static boolean hasProducts(Intent intent) {
		return intent.hasExtra(Products);
	}
	
	/**
	 * Returns null when parsing throws, so callers should check for null.
	 */
	public static List<OrderProductMeta> getProducts(Intent intent) {
		List<OrderProductMeta> list = null;
		try {
			String json = intent.getStringExtra(Products);
			list = JsonParser.getArrayEx(json, OrderProductMeta.class);
		} catch (Exception e) {
		}
		return list;
	}

    /**
     * setIntentBase puts the main draft as a Serializable, so it is read with getSerializableExtra
     * and cast. It is null when absent.
     */
    public static ImageDraftImpl getImageDraft(Intent intent) {
        return (ImageDraftImpl) intent.getSerializableExtra(ImageDraft);
    }
    
    public static String getClipId(Intent intent) {
        return intent.getStringExtra(ClipId);
    }
    
    public static String getTagId(Intent intent) {
        return intent.getStringExtra(TagId);
    }

	public static String getOrderItemId(Intent intent) {
		return intent.getStringExtra(OrderItemId);
	}

	public static String getOrderTypeId(Intent intent) {
		return intent.getStringExtra(OrderTypeId);
	}
	
	public static boolean hasOrderTypeId(Intent intent) {
		return intent.hasExtra(OrderTypeId);
	}
	
	/**
	 * Defaults to false, for example for Intents from the three-argument buildIntent, which never
	 * put this key.
	 */
	public static Boolean getIsFromLikeList(Intent intent) {
		return intent.getBooleanExtra(IsFromLikeList, false);
	}

	public static String getOrderItemMeta(Intent intent) {
		return intent.getStringExtra(OrderItemMeta);
	}

	public static String getOrderTypeName(Intent intent) {
		return intent.getStringExtra(OrderTypeName);
	}

	public static String getOrderTitle(Intent intent) {
		return intent.getStringExtra(OrderTitle);
	}

	public static String getOrderMemo(Intent intent) {
		return intent.getStringExtra(OrderMemo);
	}

	public static String getOwnerName(Intent intent) {
		return intent.getStringExtra(OwnerName);
	}

	public static String getOwnerPhone(Intent intent) {
		return intent.getStringExtra(OwnerPhone);
	}

	public static String getOwnerAddress(Intent intent) {
		return intent.getStringExtra(OwnerAddress);
	}

	public static String getOwnerMemo(Intent intent) {
		return intent.getStringExtra(OwnerMemo);
	}
	
	public static String getOpenTime(Intent intent) {
		return intent.getStringExtra(OpenTime);
	}
	
	public static String getCloseTime(Intent intent) {
		return intent.getStringExtra(CloseTime);
	}

	public static long getCreateTime(Intent intent) {
		// Returns -1 when no create time was put.
		return intent.getLongExtra(CreateTime, -1);
	}

	public static boolean getCanMessage(Intent intent) {
		// Defaults to true when the extra is absent.
		return intent.getBooleanExtra(CanMessage, true);
	}

	public static String getLat(Intent intent) {
		return intent.getStringExtra(Lat);
	}

	public static String getLng(Intent intent) {
		return intent.getStringExtra(Lng);
	}

	/**
	 * Must match putStringArrayListExtra in setIntentBase; a plain getStringExtra would not read
	 * this value.
	 */
	public static ArrayList<String> getSelectedFields(Intent intent) {
        return intent.getStringArrayListExtra(SelectedFields);
	}
	
	/**
	 * Shared by both preview start methods. Each String extra is put even when it is null, so
	 * hasExtra-based checks such as hasOrderTypeId report true for a null value.
	 */
	private static void setIntentBase(Intent intent, String orderItemId, String orderTypeId, String orderTypeName, String orderTitle, String orderMemo, 
			String ownerName, String ownerPhone, String ownerAddress, String ownerMemo, 
			ArrayList<String> selectedFields, ImageDraftImpl imageDraft, 
			List<ImageDraftImpl> extraImageDrafts, long createTime, String clipId, String tagId, String openTime, String closeTime 
			, boolean canMessage, String lat, String lng) {
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(OrderTypeId, orderTypeId);
		intent.putExtra(OrderTypeName, orderTypeName);
		intent.putExtra(OrderTitle, orderTitle);
		intent.putExtra(OrderMemo, orderMemo);
		intent.putExtra(OwnerName, ownerName);
		intent.putExtra(OwnerPhone, ownerPhone);
		intent.putExtra(OwnerAddress, ownerAddress);
		intent.putExtra(OwnerMemo, ownerMemo);
		intent.putStringArrayListExtra(SelectedFields, selectedFields);
		intent.putExtra(ImageDraft, imageDraft);
		// Extra drafts are written only when non-empty, and a write failure is ignored. In both
		// cases hasExtraImageDraft is false on the receiving side.
		if (extraImageDrafts != null && extraImageDrafts.size() > 0) {
			try {
				String str = JsonWriter.writeValue(extraImageDrafts);
				intent.putExtra(ExtraImageDraft, str);
			} catch (Exception e) {
			}
		}
		intent.putExtra(ClipId, clipId);
		intent.putExtra(TagId, tagId);
		intent.putExtra(CreateTime, createTime);
		intent.putExtra(OpenTime, openTime);
		intent.putExtra(CloseTime, closeTime);
		intent.putExtra(CanMessage, canMessage);
		intent.putExtra(Lat, lat);
		intent.putExtra(Lng, lng);
	}
}
