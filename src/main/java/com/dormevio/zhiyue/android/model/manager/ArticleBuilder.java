package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 由服务端的文章详情生成供显示的文章: 正文转为纯文本, 取出其中的图片 id
 */
public class ArticleBuilder {
	static final Pattern IMG = Pattern.compile("<img[^>]*\\ssrc=[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
	static final Pattern BREAK = Pattern.compile("<(br|/p|/div|/li)[^>]*>", Pattern.CASE_INSENSITIVE);
	static final Pattern TAG = Pattern.compile("<[^>]+>");

	public static Article make(VoArticleDetail detail, CardLink cardLink, Object htmlParser, int maxImageWidth) {
		if (detail == null || detail.getId() == null)
			return null;
		String html = detail.getContent() == null ? "" : detail.getContent();
		List<String> imageIds = new ArrayList<String>();
		Matcher m = IMG.matcher(html);
		while (m.find()) {
			String src = m.group(1);
			int slash = src.lastIndexOf("/img/");
			if (slash >= 0)
				src = src.substring(slash + 5);
			int q = src.indexOf('?');
			imageIds.add(q >= 0 ? src.substring(0, q) : src);
		}
		String text = TAG.matcher(BREAK.matcher(html).replaceAll("\n")).replaceAll("");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&").trim();
		String imageId = detail.getImageId();
		if ((imageId == null || imageId.length() == 0) && !imageIds.isEmpty())
			imageId = imageIds.get(0);
		return new Article(detail.getId(), detail.getTitle(), text, html, imageId, imageIds,
				detail.getCreateTime(), detail.getUser() == null ? "" : detail.getUser().getUserId(),
				detail.getUser() == null ? "" : detail.getUser().getName());
	}
}
