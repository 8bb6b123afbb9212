/*
 * Holds one Bitmap that threads can swap and read under the holder's lock.
 */
package pdf.pages;

import android.graphics.Bitmap;

public class BitmapHolder {
	private Bitmap bitmap = null;

	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	public synchronized void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
