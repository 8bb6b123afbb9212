/*
 * Pairs a label with a RectF area; both start null, and getBounds hands back the very object
 * setBounds stored.
 */
package pdf.pages;

import android.graphics.RectF;

public class PageHotspot {
	private String label;
	private RectF bounds;

	public String getLabel() {
		return label;
	}

	public RectF getBounds() {
		return bounds;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}
}
