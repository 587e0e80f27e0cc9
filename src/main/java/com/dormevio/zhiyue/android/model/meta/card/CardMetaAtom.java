/*
 * Pairs an article id with an Article. The card link and article type given to the constructor are
 * not stored.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;

public class CardMetaAtom {
    public enum ArticleType {
        ARTICLE
    }

    final String articleId;
    final Article article;

    public CardMetaAtom(String articleId, Article article, CardLink cardLink, ArticleType articleType) {
        this.articleId = articleId;
        this.article = article;
    }

    public String getArticleId() {
        return articleId;
    }

    public Article getArticle() {
        return article;
    }
}
