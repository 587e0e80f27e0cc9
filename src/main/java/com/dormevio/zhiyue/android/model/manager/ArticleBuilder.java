/*
 * Turns an article detail into an Article that holds only the detail's id and title.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;

public class ArticleBuilder {
	public static Article make(VoArticleDetail detail, CardLink cardLink, Object htmlParser, int maxImageWidth) {
		// A null detail, or one with no id, gives null instead of an Article.
		if (detail == null || detail.getId() == null)
			return null;
		return new Article(detail.getId(), detail.getTitle());
	}
}
