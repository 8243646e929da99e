package qsbk.app.fragments;

/**
 * A list of articles that knows whether it has articles the user has not seen yet.
 */
public interface IArticleList {
    boolean hasNewArticle();
}
