/*
 * Parses a push-notification JSON string and routes it by notice type. Article pushes are loaded,
 * built into an Article and wrapped in a card, which is handed to the subclass's
 * gotoArticle(CardMetaAtom). Contribution, comment-reply, system-message and chatting pushes all
 * go through one login check: it reads the current user from the application model and either
 * starts VenderLoader's anonymous check or passes the push to the stored callback. Parse failures,
 * unmapped types and failed article builds end processing silently.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public abstract class AttachedEventProcess {
    /**
     * Set once by the constructor; the routing methods read these fields instead of taking them as
     * arguments.
     */
    ZhiyueApplication application;
    MetaParser metaParser;
    Activity activity;
    VenderLoader.AnonymousCheckCallback2 checkCallback2;


    public AttachedEventProcess(MetaParser metaParser, Activity activity, ZhiyueApplication application, VenderLoader.AnonymousCheckCallback2 checkCallback2) {
        this.metaParser = metaParser;
        this.application = application;
        this.activity = activity;
        this.checkCallback2 = checkCallback2;
    }

    /**
     * A DataParserException leaves push null, so the method returns without acting. A type string
     * that NoticeType does not map also returns, and mapped types not listed in the switch reach
     * default and do nothing.
     */
    public void process(String json) {
        PushVO push = null;
        try {
            push = metaParser.toPushVo(json);
        } catch (DataParserException e) {
        }

        if (push == null)
            return;

        NoticeType noticeType = NoticeType.getNoticeType(push.getType());

        if (noticeType == null)
            return;

        switch (noticeType) {
            case ARTICLE:
                gotoArticle(push.getArticleContent());
                break;
            case CONTRIB:
                gotoContrib(push);
                break;
            case SYSTEM_COMMENT_REPLY:
            case SYSTEM_MESSAGE:
                gotoUserCenter(push);
                break;
            case CHATTING:
                gotoChatting(push);
                break;
            default:
                break;
        }
    }

    private void gotoContrib(PushVO push) {
        gotoCheckVender(push);
    }

    private void gotoUserCenter(PushVO push) {
        gotoCheckVender(push);
    }

    private void gotoChatting(PushVO push) {
        gotoCheckVender(push);
    }

    /**
     * Absent and anonymous users take the same branch. In that branch the push is not handed to
     * checkAnonymous: only the model, activity, callback and the application's nav flags are
     * passed.
     */
    private void gotoCheckVender(PushVO push) {
        ZhiyueModel zhiyueModel = application.getZhiyueModel();
        User user = zhiyueModel.getUser();

        if (user == null || user.isAnonymous()) {
            VenderLoader.checkAnonymous(zhiyueModel, activity, checkCallback2, null, application.isNav(),application.isFixNav());
            return;
        }

        checkCallback2.onNotAnonymous(push);
    }

    /**
     * Works in two stages, each ending the method on null or on an exception. ArticleInfoLoader
     * parses the raw JSON into a VoArticleDetail, then ArticleBuilder renders it using the HTML
     * parser and the model's maximum image width. Any exception from the build stage is reported
     * with the article id before returning.
     */
    private void gotoArticle(String json) {
        VoArticleDetail articleDetail = null;
        try {
            ArticleInfoLoader articleInfoLoader = new ArticleInfoLoader(application.getZhiyueModel());
            articleDetail = articleInfoLoader.loadArticle(json);

            if (articleDetail == null)
                return;
        } catch (DataParserException e) {
            return;
        }

        Article article = null;
        try {
            article = ArticleBuilder.make(articleDetail, null, application.getHtmlParserImpl(), application.getZhiyueModel().getMaxArticleImageWidth());

            if (article == null)
                return;
        } catch (Exception e) {
            if (articleDetail != null)
                ZhiyueEventTrace.foundArticleMakeException(articleDetail.getId(), e);

            return;
        }

        // The article's item id serves as the card id, and the card is typed ARTICLE before going
        // to the abstract overload.
        CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.ARTICLE);
        gotoArticle(cardMetaAtom);
    }

    public abstract void gotoArticle(CardMetaAtom cardMetaAtom);

}
