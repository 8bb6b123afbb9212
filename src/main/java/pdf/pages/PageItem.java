/*
 * Holds one entry of the reader's page list: its book id, kind, page number, path, title,
 * thumbnail URL, interactive data and flags. PageAdapter treats an entry whose page number is the
 * empty string as an ad, and reads its path, kind, title, thumbnail URL and interactive data to
 * choose and fill the view. Numbered entries are parsed as integers.
 */
package pdf.pages;

import com.evrorex.mynewstand.models.Interactive;

public class PageItem {
	private String bookId;
	private String kind;
	/**
	 * Kept as text: an empty string marks a non-page entry, and any other value must parse as an
	 * int for PageAdapter.
	 */
	private String pageNumber;
	/**
	 * These "" defaults are overwritten by the constructor, so null arguments leave the fields
	 * null.
	 */
	private String subtitle = "",
			author = "", path = "", title = "", thumbnailUrl = "";
	/**
	 * Has no setter, so it keeps the value given at construction.
	 */
	private boolean available;
	private boolean locked = false;
	private Interactive interactive;
	private boolean offline;

	/** fileExists sets offline, and locked starts false. */
	public PageItem(String bookId, String kind, String pageNumber, String path, String subtitle, String author, String title, boolean available, Interactive interactive, String thumbnailUrl, boolean fileExists) {
		this.bookId = bookId;
		this.kind = kind;
		this.pageNumber = pageNumber;
		this.available = available;
		this.interactive = interactive;
		offline = fileExists;

		// The five string fields go through their setters, while the rest are assigned directly.
		setAuthor(author);
		setSubtitle(subtitle);
		setPath(path);
		setTitle(title);
		setThumbnailUrl(thumbnailUrl);
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public Interactive getInteractive() {
		return interactive;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getBookId() {
		return bookId;
	}

	public String getKind() {
		return kind;
	}

	public String getPath() {
		return path;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setTitle(String t) {
		title = t;
	}

	public void setThumbnailUrl(String image) {
		thumbnailUrl = image;
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	public void setAuthor(String a) {
		author = a;
	}

	public void setSubtitle(String s) {
		subtitle = s;
	}

	public void setPath(String p) {
		path = p;
	}

	public void setOffline(boolean of) {
		offline = of;
	}
}
