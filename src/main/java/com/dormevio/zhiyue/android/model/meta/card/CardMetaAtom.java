package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * 列表中的一张卡片: 一篇文章及其所在的卡片
 */
public class CardMetaAtom {
    public enum ArticleType {
        ARTICLE, SHOP
    }

    final String articleId;
    final Article article;
    final CardLink cardLink;
    final ArticleType articleType;

    public CardMetaAtom(String articleId, Article article, CardLink cardLink, ArticleType articleType) {
        this.articleId = articleId;
        this.article = article;
        this.cardLink = cardLink;
        this.articleType = articleType;
    }

    public String getArticleId() {
        return articleId;
    }

    public Article getArticle() {
        return article;
    }

    public CardLink getCardLink() {
        return cardLink;
    }

    public ArticleType getArticleType() {
        return articleType;
    }
}
