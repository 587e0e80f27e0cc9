/*
 * Turns the article JSON carried by a notification into an article detail, and asks the model for
 * the full article when the JSON has an id but no content.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

/**
 * 由通知里的文章 JSON 得到文章详情; 只有 id 时向服务端取全文
 */
public class ArticleInfoLoader {
	final ZhiyueModel zhiyueModel;

	public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public VoArticleDetail loadArticle(String json) throws DataParserException {
		VoArticleDetail detail = JsonParser.getValueEx(json, VoArticleDetail.class);
		// Without a usable id nothing can be fetched, so the payload is dropped.
		if (detail == null || detail.getId() == null || detail.getId().length() == 0)
			return null;
		if (detail.getContent() == null || detail.getContent().length() == 0) {
			try {
				detail = zhiyueModel.getArticle(detail.getId());
			} catch (DataParserException e) {
				throw e;
			} catch (Exception e) {
				return null;
			}
		}
		return detail;
	}
}
