/*
 * Callbacks for a text selection range changing, being cleared and being confirmed.
 */
package app.reader.articles;

public interface SelectionListener {
    public void onSelectionChanged (int selStart, int selEnd);
    public void onSelectionCleared();
    public void onSelectionConfirmed();
}
