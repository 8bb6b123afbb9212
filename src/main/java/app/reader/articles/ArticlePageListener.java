package app.reader.articles;

/**
 * Callbacks from an article page: the page changed, the next article was asked for, or a share
 * option (a menu item id) was chosen.
 */
public interface ArticlePageListener {
    void onPageChanged(int position);
    void onNextArticle();
    void onShareOptionSelected(int menuItemId);
}
