/*
 * Draws a dimmed instructional overlay over its children in one of four modes chosen by setCenter;
 * modes 1 to 3 cut a transparent circular hole at a given point. Sizes are recomputed from the
 * view's height and width on every draw. The overlay itself is rendered once into cachedBitmap and
 * drawn over the children on each dispatchDraw. setCenter and every layout pass clear the cache,
 * so the next draw rebuilds it. Modes 1 to 3 draw a heading, a rule, a message and the hole; mode
 * 4 draws a heading, a scaled image and a tip.
 */
package com.evrorex.mynewstand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrorex.yctbooks.R;

public class ArticleOverlay extends LinearLayout {

	/**
	 * Selects which variant drawOverlay paints; values other than 1 to 4 leave only the dimmed
	 * background.
	 */
	int mode = 1;

	int centerX, centerY;

	int unit;
	int margin;
	int columnWidth;
	int rowHeight;

	int textLeft;
	int textSize, textSizeLarge, textSizeSmall;
	int textTop;

    int imageTop;

	private Bitmap cachedBitmap;

	public ArticleOverlay(Context context) {
		super(context);
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	public ArticleOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticleOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Wraps text to the width (width - x) and keeps only the lines whose bottoms fit within
	 * (height - y). When lines are cut, the last three kept characters become "...". Width and
	 * height are end coordinates, not sizes. Nothing is drawn if no line fits or if fewer than
	 * three characters do.
	 */
	public static void drawWrappedText(Canvas canvas, TextPaint paint, float x,
			float y, float width, float height, String text,
			Layout.Alignment textAlign) {
		float _height = height - y;
		float _width = width - x;
		StaticLayout textLayout = new StaticLayout(text, paint, (int) Math.abs(_width),
				textAlign, 1.0f, 0.0f, false);
		int lineCount = textLayout.getLineCount();
		// Defaults to the last line, so text that fits entirely keeps all of its lines.
		int availableLines = lineCount - 1;
		for (int i = 0; i < lineCount; i++) {
			if (textLayout.getLineBottom(i) <= _height)
				continue;
			else {
				availableLines = i - 1;
				break;
			}
		}

		if (availableLines < 0)
			return;

		int lastLineEnd;
		try {
			lastLineEnd = textLayout.getLineEnd(availableLines);
		} catch (Throwable e) {
			// If the line index cannot be read, the whole text is kept.
			lastLineEnd = text.length();
		}

		String lastLine = text.substring(0, Math.max(0, lastLineEnd));
		// fewer than 3 characters fit into the area
		if (lastLine.length() < 3)
			return; // don't draw

		// For example, if only "Clip any page" (13 characters) fits from a longer message, it
		// becomes "Clip any p...".
		if (lastLine.length() < text.length())
			text = lastLine.substring(0, Math.max(0, lastLine.length() - 3)) + "...";
		else
			text = lastLine;

		textLayout = new StaticLayout(text, paint, (int) Math.abs(_width), textAlign,
				1.0f, 0.0f, false);
		// The translate moves the layout's origin to (x, y), and save/restore keeps that offset
		// from affecting later drawing on the shared canvas.
		canvas.save();
		canvas.translate(x, y);
		textLayout.draw(canvas);
		canvas.restore();
	}

	/**
	 * Integer division makes every size scale with the view; for example a 1320-pixel height gives
	 * unit 30, textSizeLarge 44, textSizeSmall 29, imageTop 188 and textTop 660.
	 */
	private void updateDimensions() {
		unit = getHeight() / 44;
		textSize = getHeight() / 44;
		textSizeLarge = getHeight() / 30;
		textSizeSmall = getHeight() / 45;
		margin = unit;
		imageTop = getHeight()/7;
		columnWidth = getWidth() / 3;
		rowHeight = getHeight() / 3;
		textLeft = unit;
		textTop = getHeight() / 2;
	}

	/**
	 * Paints into a new bitmap the size of the view: the primary color at alpha 210 across the
	 * whole area, then the current mode's text and shapes.
	 */
	protected void drawOverlay() {

		cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(cachedBitmap);
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
		white.setColor(getResources().getColor(R.color.colorPrimary));
		white.setAlpha(210);
		c.drawRect(rect, white);

        Paint whiteDiv = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteDiv.setAntiAlias(false);
        whiteDiv.setColor(getResources().getColor(R.color.followingColor));

		// Draw the hole!
		white.setColor(0);
		// With SRC_OUT and a fully transparent color, the circle drawn later clears the pixels
		// under it, cutting a see-through hole in the dimmed background.
		white.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

		int dialogHeight = getHeight();
		int dialogWidth = getWidth()-margin*2;

		// Draw default text

		TextPaint title = new TextPaint();
		title.setAntiAlias(true);
		title.setColor(Color.WHITE);
		title.setTextSize(textSize);
		title.setFakeBoldText(true);
		title.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		title.setDither(true);
		TextPaint titleLarge = new TextPaint();
		titleLarge.setAntiAlias(true);
		titleLarge.setColor(Color.WHITE);
		titleLarge.setTextSize(textSizeLarge);
		titleLarge.setFakeBoldText(true);
		titleLarge.setDither(true);
		Paint titleSmall = new TextPaint();
		titleSmall.setAntiAlias(true);
		titleSmall.setColor(Color.WHITE);
		titleSmall.setTextSize(textSizeSmall);
		titleSmall.setDither(true);
		TextPaint titleSmall2 = new TextPaint();
		titleSmall2.setAntiAlias(true);
		titleSmall2.setColor(Color.WHITE);
		titleSmall2.setTextSize(textSize);
		titleSmall2.setFakeBoldText(true);
		titleSmall2.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		titleSmall2.setDither(true);

		if (mode == 1) {
			float radius = getResources().getDimensionPixelSize(R.dimen.radius1);
			drawWrappedText(c, titleLarge, unit, unit*6, getWidth(), unit*8, "READWELL COMMUNITY", Layout.Alignment.ALIGN_NORMAL); // Heading
            // The heading rule is a 10-pixel strip from unit*8+20 to unit*8+30, spanning
            // horizontally from unit to margin+columnWidth.
            c.drawRect(unit, unit*8+20, margin+columnWidth, unit*8+30, whiteDiv);

			drawWrappedText(c, title, textLeft, imageTop+getWidth()+unit, getWidth() - unit, getHeight(), "CLIP ANY PAGE AND SHARE WITH YOUR FRIENDS ON READWELL COMMUNITY", Layout.Alignment.ALIGN_NORMAL);

			c.drawCircle(centerX, centerY, radius, white);

		} else if (mode == 2){
            float radius = getResources().getDimensionPixelSize(R.dimen.radius1);
            drawWrappedText(c, titleLarge, unit, unit*6, getWidth(), unit*8, "READWELL COMMUNITY", Layout.Alignment.ALIGN_NORMAL); // Heading
            c.drawRect(unit, unit*8+20, margin+columnWidth, unit*8+30, whiteDiv);

            drawWrappedText(c, title, textLeft, imageTop+getWidth()+unit, getWidth() - unit, getHeight(), "Share this article with your friends on Readwell Community", Layout.Alignment.ALIGN_NORMAL);

            c.drawCircle(centerX, centerY, radius, white);

        } else if (mode == 3){
            float radius = getResources().getDimensionPixelSize(R.dimen.radius1);
            drawWrappedText(c, titleLarge, unit, unit*6, getWidth(), unit*8, "READWELL COMMUNITY", Layout.Alignment.ALIGN_NORMAL); // Heading
            c.drawRect(unit, unit*8+20, margin+columnWidth, unit*8+30, whiteDiv);

            drawWrappedText(c, title, textLeft, imageTop+getWidth()+unit, getWidth() - unit, getHeight(), "Clip any page and share it with your friends on Readwell Community\n", Layout.Alignment.ALIGN_NORMAL);

            c.drawCircle(centerX, centerY, radius, white);

        } else if (mode == 4){
            drawWrappedText(c, title, unit, unit, getWidth(), unit*3, "HOW TO POST", Layout.Alignment.ALIGN_NORMAL);
			drawWrappedText(c, titleLarge, unit, unit*3, getWidth(), unit*5, "IN COMMUNITY?", Layout.Alignment.ALIGN_NORMAL);
            c.drawRect(unit, unit*5+30, margin+columnWidth, unit*7-margin-10, whiteDiv);
            Bitmap scale1 = BitmapFactory.decodeResource(getResources(), R.drawable.post_tips);
            // Multiplying before dividing keeps the integer height proportional. For example,
            // width 600, margin 20 and a 400x200 image give a height of 560*200/400 = 280.
            c.drawBitmap(scale1, null, new Rect(margin, imageTop, getWidth()-margin, imageTop + (getWidth()-margin*2)*scale1.getHeight() / scale1.getWidth()), null);

            // The tip starts one unit below the bottom of the scaled image, using the same height
            // formula as the image rectangle.
            drawWrappedText(c, titleSmall2, textLeft, imageTop+(getWidth()-margin*2)*scale1.getHeight() / scale1.getWidth() + unit, getWidth(), getHeight(), "Tap on 'Community' icon from any magazine page or article to post the content to relevant groups.", Layout.Alignment.ALIGN_NORMAL);

        }
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Dimensions are refreshed on every draw, but the bitmap is only rebuilt when the cache
		// was cleared; super draws the children first, so the overlay covers them.
		updateDimensions();
		if (cachedBitmap == null)
			drawOverlay();
		canvas.drawBitmap(cachedBitmap, 0, 0, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A layout pass can change the size, so the cached bitmap is dropped and rebuilt at the
		// next draw.
		cachedBitmap = null;
	}

	/**
	 * Stores the mode and the hole center in view pixels, with the floats truncated to int, then
	 * clears the cache and requests a redraw; postInvalidate allows the call from any thread.
	 */
	public void setCenter(int i, float px, float py) {
		mode = i;
		centerX = (int) px;
		centerY = (int) py;
		cachedBitmap = null;
		postInvalidate();
	}

}
