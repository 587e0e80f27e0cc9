package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;

public class QrScanActivityFactory {
	private static final String KEY_URL_BASE = "KEY_URL_BASE";
	private static final String KEY_TITLE = "KEY_TITLE";

	public static void start(Context context, String urlBase, String title) {
		Intent intent = new Intent(context, QrScanActivity.class);
		// Blank values are not put, so the getters return null instead of a blank string.
		if (StringUtils.isNotBlank(urlBase))
			intent.putExtra(KEY_URL_BASE, urlBase);
		if (StringUtils.isNotBlank(title))
			intent.putExtra(KEY_TITLE, title);
		context.startActivity(intent);
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static String getUrlBase(Intent intent) {
		return intent.getStringExtra(KEY_URL_BASE);
	}

	public enum QRType {
		NORMAL_URL, NOT_URL, APP, ARTICLE, COUPON;
	}

	public static class QrMeta {
		QRType type;
		String meta;

		public QRType getType() {
			return type;
		}

		public String getMeta() {
			return meta;
		}
	}

	public static QrMeta parseQrMeta(String text, boolean fetchId) {
		QrMeta qrMeta = new QrMeta();
		qrMeta.meta = text;
		qrMeta.type = parseQrType(text);

		if (qrMeta.type == QRType.NORMAL_URL) {
			// The do/while(false) lets break skip the app-id check once an article path is found,
			// even when the article id can't be cut out. Example: ".../weizhan/article/12/345/"
			// gives ARTICLE with meta "345". Without the last slash, articleEnd is -1 and the text
			// stays NORMAL_URL.
			do {
				int pos = text.indexOf("/weizhan/article/");
				if (pos != -1) {
					int clipPosBegin = pos + "/weizhan/article/".length();

					if (clipPosBegin < text.length()) {
						int clipPosEnd = text.indexOf('/', clipPosBegin);
						if (clipPosEnd > clipPosBegin) {
							int articleBegin = clipPosEnd + 1;
							int articleEnd = text.indexOf('/', articleBegin);
							if (articleEnd > articleBegin) {
								qrMeta.meta = text.substring(articleBegin, articleEnd);
								qrMeta.type = QRType.ARTICLE;
							}
						}
					}
					break;
				}

				if (fetchId) {
					int len = "/a/".length();
					pos = text.indexOf("/a/");
					if (pos == -1) {
						len = "/preview/".length();
						pos = text.indexOf("/preview/");
					}

					if (pos != -1) {
						int appIdBeginPos1 = pos + len - 1;
						int appIdBeginPos2 = text.lastIndexOf('/');
						if (appIdBeginPos1 == appIdBeginPos2) {
							String appId = text.substring(appIdBeginPos1 + 1);
							try {
								Long.parseLong(appId);

								qrMeta.meta = appId;
								qrMeta.type = QRType.APP;
								break;
							} catch (Exception e) {
							}
						}
					}
				}
			} while (false);
		} else if (qrMeta.type == QRType.NOT_URL && text.startsWith("coupon://")) {
			int pos = "coupon://".length();
			qrMeta.meta = text.substring(pos);
			qrMeta.type = QRType.COUPON;
		}
		return qrMeta;
	}

	public static QRType parseQrType(String text) {
		boolean isWeizhi = text.startsWith("http://");
		if (!isWeizhi)
			isWeizhi = text.startsWith("https://");
		return isWeizhi ? QRType.NORMAL_URL : QRType.NOT_URL;
	}

}
