/*
 * Turns a list position into a view for one entry of the page list: a PDFPageView for numbered
 * pages, or an AdPDFPageView or WebPageView for entries whose page number is empty. In orientation
 * 1, or orientation 2 with doublePage, each position maps to one list item. Otherwise positions
 * pair pages: position 0 and the last position show single items, and middle positions map to item
 * 2*position-1, less any ads counted before it. getView keeps its per-call results in fields,
 * which it resets at the start of each call. A view passed in is reused when it already has the
 * needed type.
 */
package pdf.pages;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvarex.evrorex.utils.EvrorexApp;
import com.evrorex.mynewstand.models.Interactive;
import com.evrorex.mynewstand.pdf.AdPDFPageView;
import com.evrorex.mynewstand.pdf.AdPageView;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.pdf.PDFPageView;
import com.evrorex.mynewstand.pdf.ReaderView;
import com.evrorex.mynewstand.pdf.WebPageView;
import com.evrorex.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;

public class PageAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Holds PageItem objects; getView casts each element it reads.
	 */
	private ArrayList pages;

	private String filePath;
	private String basePath;

	private PdfiumCore pdfiumCore;

	/**
	 * When set, the next zip ad that has an index.html unloads its web view and loads "0" instead,
	 * then clears the flag.
	 */
	public boolean needsReload = false;

	private boolean isAd = false;
	private String kind = "";
	private String title;
	private String bookId = "";
	private String pageLayout = "";
	private String pdfName = "";
	private String pdfTitle = "";
	private String pdfKey;
	private String userId = "";
	private int pageCountHint = 0;
	/**
	 * Added to the pair count in getCount, and any non-zero value makes getView count ads before a
	 * paired position.
	 */
	private int splitOffset;
	private int pageMargin = 0;
	private PDFActivity activity = null;
	/**
	 * position keeps the unadjusted adapter position of the current getView call; pn is the page
	 * index handed to PDFPageView.
	 */
	private int firstPage = 0, lastPage = 0, position, pn;
	private Interactive interactive;
	private boolean dualPage = false;

	private String pageTheme = "";

	/**
	 * c must be a PDFActivity, or the cast throws ClassCastException; password is kept as the key
	 * given to each new PDFPageView.
	 */
	public PageAdapter(Context c, PdfiumCore pdfiumCore, String basePath, ArrayList pages, int pageOffset, String bookId, String pageLayout, String password, String pdfName, String pdfTitle, String pageTheme, boolean dualPage, String userId) {
		context = c;
		activity = ((PDFActivity) c);
		splitOffset = pageOffset;
		this.basePath = basePath;
		this.pages = pages;
		this.bookId = bookId;
		this.pageLayout = pageLayout;
		this.pdfKey = password;
		this.pdfName = pdfName;
		this.pdfTitle = pdfTitle;
		this.pageTheme = pageTheme;
		this.userId = userId;
		this.pdfiumCore = pdfiumCore;
		this.dualPage = dualPage;
	}

	public void setSplitOffset(int offset) {
		splitOffset = offset;
	}

	public int getCount() {
		// Example of paired mode: with pageCount2 = 10 and splitOffset 0 there are 10/2+0+1 = 6
		// positions, 0 to 5, and 5 is the last-page position checked in getView.
		if (activity.orientation == 1 || (activity.orientation == 2 && activity.doublePage))
			return pages.size();
		else
			return (activity.pageCount2 / 2) + splitOffset + 1;
	}

	/**
	 * getView reads pages directly, so no item or stable id is exposed.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View page, ViewGroup parent) {
		int pageNumber = 0;
		// Clearing these keeps ad data from an earlier call from marking a page as an ad.
		kind = "";
		isAd = false;
		interactive = null;
		this.position = position;

		if (activity.orientation == 1 || (activity.orientation == 2 && activity.doublePage)) {
			if (position >= pages.size())
				position = pages.size() - 1;
			// The preview shift starts from the unadjusted position, so position 0 gives -1, the
			// lookup fails into the catch, and page number 0 is used.
			if (pageLayout.equals("1") && activity.isPreview)
				position = this.position - 1;
			pn = position;

			try {
				if (((PageItem) pages.get(position)).getPageNumber().equals("")) {
					isAd = true;
					filePath = ((PageItem) pages.get(position)).getPath();
					title = ((PageItem) pages.get(position)).getTitle();
					kind = ((PageItem) pages.get(position)).getKind();
					pageNumber = 0;
				} else {
					pageNumber = Integer.parseInt(((PageItem) pages.get(position)).getPageNumber());
				}
			} catch (Exception e) {
				// Any failed lookup or non-numeric page number leaves page number 0.
				e.printStackTrace();
				pageNumber = 0;
			}
		} else {
			if (position == 0) {
				if (((PageItem) pages.get(0)).getPageNumber().isEmpty()) {
					isAd = true;
					filePath = ((PageItem) pages.get(0)).getPath();
					kind = ((PageItem) pages.get(0)).getKind();
					title = ((PageItem) pages.get(0)).getTitle();
					pageNumber = 0;
				} else {
					pn = 0;
					pageNumber = Integer.parseInt(((PageItem) pages.get(0)).getPageNumber());
				}
			} else if (position == (activity.pageCount2 / 2) + splitOffset) {
				// The last position shows the last item alone and parses its page number directly.
				pageNumber = Integer.parseInt(((PageItem) pages.get(pages.size() - 1)).getPageNumber());
			} else {
				int c = 0;

				// c counts ads among the first 2*position-1 items, and the bound shrinks as c
				// grows: at position 2 with item 1 an ad, the scan stops after x=1 and the index
				// becomes 4-1-1 = 2.
				if (splitOffset != 0) {
					for (int x = 0; x < ((position * 2) - 1 - c); x++) {
						try {
							if (((PageItem) pages.get(x)).getPageNumber().equals(""))
								c++;
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// A leading ad does not count as a page, so pn moves back by one.
				if (((PageItem) pages.get(0)).getPageNumber().isEmpty())
					pn = position - 1;
				else
					pn = position;

				// With a leading ad and an offset, the formula would give 1-1 = 0, the ad itself;
				// pinning to 1 shows the first real page instead.
				if (position == 1 && ((PageItem) pages.get(0)).getPageNumber().isEmpty()) {
					position = 1;
				} else {
					position = ((position * 2) - 1 - c);
					if (position >= pages.size())
						position = pages.size() - 1;
				}

				if (((PageItem) pages.get(position)).getPageNumber().equals("")) {
					isAd = true;

					filePath = ((PageItem) pages.get(position)).getPath();
					kind = ((PageItem) pages.get(position)).getKind();
					title = ((PageItem) pages.get(position)).getTitle();
					pageNumber = 0;
				} else {
					pageNumber = Integer.parseInt(((PageItem) pages.get(position)).getPageNumber());
				}
			}
		}

		if (isAd) {
			if (kind.equals("adpdf")) {
				String adsFolder = EvrorexApp.storagePath + "/ads";
				// The ad image is named by the item's thumbnail URL and looked up in the ads
				// folder under storagePath.
				String adImageFile = ((PageItem) pages.get(position)).getThumbnailUrl();
				Interactive adInteractive = ((PageItem) pages.get(position)).getInteractive();
				AdPageView pv;
				if (page != null && page instanceof AdPDFPageView)
					pv = (AdPDFPageView) page;
				else
					pv = new AdPDFPageView(context, pdfiumCore, new Point(parent.getWidth(), parent.getHeight()), bookId, adImageFile, adInteractive);

				pv.resetPage();
				// Only the current index and its two neighbours get the temporary image; the check
				// uses the adapter position, not the item index.
				if (this.position == ReaderView.currentIndex || this.position == ReaderView.currentIndex + 1 || this.position == ReaderView.currentIndex - 1) {
					pv.setPageTempImage(adsFolder, adImageFile);
				}
				return pv;
			} else {
				WebPageView pv;
				if (page != null && page instanceof WebPageView) {
					pv = (WebPageView) page;
				} else {
					pv = new WebPageView(context, parent);
				}
				// A reused web view is cleared and set to "0" first, so an earlier ad stays hidden
				// if no content is found.
				pv.clearPage();
				pv.setPage("0", null);

				if (kind.equals("zip")) {
					File folder;
					interactive = ((PageItem) pages.get(position)).getInteractive();
					// Without interactive data the folder is basePath/ads/title; with it,
					// storagePath/ads/campaign id/title.
					if (interactive == null) {
						filePath = basePath + "/ads/" + title;
						folder = new File(filePath);
					} else {
						filePath = EvrorexApp.storagePath + "/ads/" + interactive.getCampid() + "/" + interactive.getTitle();
						folder = new File(filePath);
						title = interactive.getTitle();
					}

					if (folder.exists()) {
						File indexFile = new File(filePath + "/index.html");

						if (indexFile.exists()) {
							if (needsReload) {
								needsReload = false;
								pv.releasePage();
								pv.setPage("0", null);
							} else {
								pv.setPage("file://" + filePath + "/index.html", interactive);
							}
						} else {
							// With no index.html at the top level, each subfolder is searched, and
							// every subfolder that has one calls setPage, so the last match is the
							// one loaded.
							for (int i = 0; i < folder.list().length; i++) {
								indexFile = new File(filePath + "/" + folder.list()[i] + "/index.html");

								if (indexFile.exists()) {
									if (needsReload) {
										needsReload = false;
										pv.releasePage();
										pv.setPage("0", null);
									} else {
										pv.setPage("file://" + filePath + "/" + folder.list()[i] + "/index.html", interactive);
									}
								}
							}
						}
					}
				} else if (kind.equals("url") || kind.equals("html")) {
					if (userId == null || userId.isEmpty()) {
						// The "0" default is written back to the field, so later calls keep using
						// it.
						userId = "0";
					}
					// The MGZ_USR_ID placeholder in the URL is replaced with the user id.
					if (filePath.contains("MGZ_USR_ID")) {
						filePath = filePath.replace("MGZ_USR_ID", userId);
					}
					pv.setPage(filePath, null);
				} else if (kind.equals("script")) {
					pv.runScript(filePath);
				}
				return pv;
			}
		} else {
			PDFPageView pv;
			if (page != null && page instanceof PDFPageView) {
				pv = (PDFPageView) page;
			} else {
				pv = new PDFPageView(context, pdfiumCore, new Point(parent.getWidth(), parent.getHeight()), bookId, basePath, pdfKey, pageLayout, splitOffset);
			}

			pv.setPage(pageNumber);
			// Layout "1" passes pn+1, undoing the one-step preview shift applied earlier.
			if (!pageLayout.equals("1")) {
				pv.setPageInfo(pageNumber, this.position, pn, splitOffset);
			} else {
				pv.setPageInfo(pageNumber, this.position, pn + 1, splitOffset);
			}

			// Same neighbour rule as ads: only pages at the current index or next to it get a
			// temporary image.
			if (this.position == ReaderView.currentIndex || this.position == ReaderView.currentIndex + 1 || this.position == ReaderView.currentIndex - 1) {
				if (!pageLayout.equals("1")) {
					pv.setPageTempImage(pageNumber, this.position, pn);
				} else {
					pv.setPageTempImage(pageNumber, this.position, pn + 1);
				}
			}
			return pv;
		}
	}
}
