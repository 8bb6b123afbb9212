/*
 * Sets grid item offsets so gaps between columns come out equal. Adapter positions are shifted
 * down by headerCount, and any result below zero, including the -1 of an item without an adapter
 * position, gets zero offsets.
 */
package app.reader.articles;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean includeEdge;
    private int spanCount;
    private int spacing;
    private int headerCount;


    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge,int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position =parent.getChildAdapterPosition(view)-headerCount; // item position
        if(position>=0) {
            int column = position % spanCount; // item column

            // With edges, spanCount 3 and spacing 30 give left/right of 30/10, 20/20 and 10/30, so
            // every gap including the outer sides is 30; first-row items also get a top and every
            // item a bottom.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the same values give 0/20, 10/10 and 20/0, inner gaps of 30 and
                // none at the outer sides; only rows after the first get a top.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0; // item bottom
        }
    }
}
