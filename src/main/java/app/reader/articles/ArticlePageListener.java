package app.reader.articles;

/**
 * Callbacks for a pager page being selected or deselected, or for all pages being reset.
 */
public interface ArticlePageListener {
    void onPageSelected(int position);
    void onPageDeselected(int position);
    void onPageReset();
}
