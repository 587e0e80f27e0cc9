/*
 * Passes product creation straight to ZhiyueApi and holds a product list that callers set and
 * read; nothing here fills that list from the server. clear resets the list to null.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;

import java.util.List;

import org.apache.http.HttpException;

public class OrderProductManager {
	/**
	 * Null until setItems is called; also reset to null by clear.
	 */
	List<OrderProductMeta> items;
	ZhiyueApi api;

	public OrderProductManager(ZhiyueApi api) {
		this.api = api;
	}

	public OrderProductMeta createProduct(String imageId, String name,
			String desc, String price) throws HttpException,
			DataParserException {
		return api.createOrderProduct(imageId, name,
				desc, price);
	}

	public List<OrderProductMeta> createProducts(List<OrderProductPostMeta> metas)
			throws HttpException, DataParserException {
		return api.createOrderProducts(metas);
	}

	public void clear() {
		items = null;
	}

	/**
	 * @return the items
	 */
	public List<OrderProductMeta> getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<OrderProductMeta> items) {
		this.items = items;
	}
}
