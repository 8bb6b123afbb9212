/*
 * Mutable holder for one page's label, number, offset, total page count, URL and loaded and
 * enabled flags. Until a setter runs, the fields read as zero, false or null.
 */
package pdf.pages;

public class PageState{
	private String label;
	private int pageNumber;
	private boolean visible;
	private int offset;
	private int totalPages;
	/**
	 * Both flags start false, so a new state reads as not loaded and disabled.
	 */
	private boolean loaded;
	private boolean enabled;
	private String url;

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getOffset() {
		return offset;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLoaded(boolean b) {
		loaded = b;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
}
