/*
 * Entry activity that tells the application the app was entered and opens OrderTypeActivity. When
 * the launch intent carries both a notice JSON and a notice type, it passes the JSON to
 * AttachedEventProcess. Article events open the shop preview page. Push events go to
 * NoticeCallback, which sends anonymous users to login and routes everyone else by notice type to
 * a chat, comment replies or a shop preview. The splash finishes itself in every case.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.AttachedEventProcess;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * 启动页：打开本模块的首页（商家类型）；由通知打开时，再把通知交给 AttachedEventProcess 处理
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        application.enterApp();

        // Started before any notice page, so a page opened for the notice is started after it.
        OrderTypeActivity.start(this);

        Intent intent = getIntent();
        String noticeJson = SplashActivityFactory.getNoticeJson(intent);
        String noticeType = SplashActivityFactory.getNoticeType(intent);
        // Both extras must be non-blank; otherwise only the home page opens.
        if (StringUtils.isNotBlank(noticeJson) && StringUtils.isNotBlank(noticeType)) {
            new AttachedEventProcess(new MetaParser(), this, application, new NoticeCallback()) {
                @Override
                public void gotoArticle(CardMetaAtom cardMetaAtom) {
                    // 商家即文章：打开它的商家页
                    String title = cardMetaAtom.getArticle() == null ? "" : cardMetaAtom.getArticle().getTitle();
                    // A missing article gives an empty title; the article id is still passed to
                    // the preview.
                    startActivity(OrderPreviewActivityFactory.buildIntent(SplashActivity.this, title,
                            cardMetaAtom.getArticleId()));
                }
            }.process(noticeJson);
        }
        // Finishes right away on every path, so the splash does not stay on the back stack.
        finish();
    }

    class NoticeCallback implements VenderLoader.AnonymousCheckCallback2 {
        @Override
        public void onAnonymous(PushVO push) {
            startActivity(new Intent(SplashActivity.this, VipLoginActivity.class));
        }

        @Override
        public void onNotAnonymous(PushVO push) {
            // A null push, or a type for which the lookup returns null, opens nothing.
            NoticeType type = push == null ? null : NoticeType.getNoticeType(push.getType());
            if (type == null)
                return;
            switch (type) {
                case CHATTING:
                    // A chat needs the sender's user id; the name may be null.
                    if (StringUtils.isNotBlank(push.getUserId()))
                        ChattingActivityFactory.startChatting(SplashActivity.this, push.getUserName(), push.getUserId());
                    break;
                case SYSTEM_COMMENT_REPLY:
                    if (StringUtils.isNotBlank(push.getItemId()))
                        OrderCommentsActivity.start(SplashActivity.this, push.getItemId(), 0, -1);
                    break;
                default:
                    // Any other recognised type is treated as a shop and opens its preview, but
                    // only when it has an item id.
                    if (StringUtils.isNotBlank(push.getItemId()))
                        startActivity(OrderPreviewActivityFactory.buildIntent(SplashActivity.this, push.getTitle(),
                                push.getItemId()));
                    break;
            }
        }
    }
}
