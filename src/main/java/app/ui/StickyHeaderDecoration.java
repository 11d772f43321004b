/*
 * Item decoration that draws a pinned section header over the top of a RecyclerView. On each call
 * to c, it reads the group name and count from the two section TextViews in the child at the
 * position f1() reports. It copies them into a header view that is inflated once and reused, then
 * draws it at the top, shifted up as the next child approaches. It also raises the list's top
 * padding once so content can start below the header. Nothing is drawn when the adapter is empty,
 * the layout manager isn't a LinearLayoutManager, or the top child isn't a section row.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.apollogroup.tvplayer.R;

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Inflated on the first draw and reused after that. It is measured and laid out only then, so
     * later text changes keep the first measured size.
     */
    public View stickyView;
    /**
     * Stays -1 until the first draw. After that it holds the header's measured height in pixels,
     * reread on each call.
     */
    public int stickyHeight = -1;
    /**
     * Set once a positive height is first seen, whether or not the padding was changed, so the
     * padding check runs only once.
     */
    public boolean paddingApplied = false;
    public boolean paintColorSet = false; // pour définir la couleur une seule fois

    public final EntityListAdapter sections; // L'adapter des sections
    public final Paint headerPaint;

    /**
     * @param sectionsAdapter L'adapter des sections.
     */
    public StickyHeaderDecoration(EntityListAdapter sectionsAdapter) {
        this.sections = sectionsAdapter; // Stocker l'adapter
        this.headerPaint = new Paint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        // An empty section list draws nothing and leaves any padding applied earlier in place.
        if (sections.items.size() == 0) {
            return;
        }

        final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        final int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Couleur de fond de l'en-tête, définie une seule fois
        if (!paintColorSet) {
            // The color is resolved on the first draw only, because it needs the parent's context,
            // which the constructor doesn't receive.
            headerPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.netflix_black));
            paintColorSet = true; // Ne le faire qu'une fois
        }

        final View topChildForSticky = linearLayoutManager.findViewByPosition(firstVisibleItemPosition);
        if (topChildForSticky == null) {
            return;
        }

        final TextView groupNameView = topChildForSticky.findViewById(R.id.tvSectionGroupName);
        final TextView groupCountView = topChildForSticky.findViewById(R.id.tvSectionGroupCount);

        String stickyGroupName = null;
        String stickyGroupCount = null;

        // The top child must contain both section TextViews. A row without them means no header is
        // drawn this frame.
        if (groupNameView != null && groupCountView != null) {
            stickyGroupName = groupNameView.getText().toString();
            stickyGroupCount = groupCountView.getText().toString();
        } else {
            return;
        }

        if (stickyView == null) {
            View inflated = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticky_header_layout, parent, false);
            final TextView stickyName = inflated.findViewById(R.id.tvStickyGroupName);
            final TextView stickyCount = inflated.findViewById(R.id.tvStickyGroupCount);
            if(stickyName != null && stickyCount != null) {
                stickyName.setText(stickyGroupName);
                stickyCount.setText(stickyGroupCount);
            }
            // Width is forced to the list's width and height is left free, so the header takes its
            // natural height. Laying it out at 0,0 lets it draw without being attached to a
            // parent.
            inflated.measure(
                    View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
            stickyView = inflated;
        } else {
            final TextView stickyNameText = stickyView.findViewById(R.id.tvStickyGroupName);
            final TextView stickyCountText = stickyView.findViewById(R.id.tvStickyGroupCount);
            if(stickyNameText != null && stickyCountText != null) {
                stickyNameText.setText(stickyGroupName);
                stickyCountText.setText(stickyGroupCount);
            }
        }

        if (stickyView == null) return;

        stickyHeight = stickyView.getMeasuredHeight();

        // Top padding is raised to the header height, with clipping off so rows still draw in the
        // padded band. This happens only if the existing padding is smaller; for example, padding
        // 16 with a header of 48 becomes 48.
        if (!paddingApplied && stickyHeight > 0) {
            if (parent.getPaddingTop() < stickyHeight) {
                parent.setClipToPadding(false);
                parent.setPadding(parent.getPaddingLeft(), stickyHeight, parent.getPaddingRight(), parent.getPaddingBottom());
            }
            paddingApplied = true;
        }

        int topOffset = 0;
        // Once the next child's top rises above the header's bottom, it pushes the header up. With
        // stickyHeight 48 and that child's top at 30, topOffset is -18, so the header spans -18 to
        // 30 and ends where the child begins.
        final View nextView = linearLayoutManager.findViewByPosition(firstVisibleItemPosition + 1);
        if (nextView != null) {
            final int nextSectionTop = nextView.getTop();
            if (nextSectionTop < stickyHeight) {
                topOffset = nextSectionTop - stickyHeight;
            }
        }

        // The background band is filled first, so rows behind it don't show through transparent
        // parts of the header view.
        c.drawRect(0, topOffset, parent.getWidth(), topOffset + stickyHeight, headerPaint);

        // save and restore keep the translation from affecting anything drawn on the canvas
        // afterwards.
        c.save();
        c.translate(0, topOffset);
        stickyView.draw(c);
        c.restore();
    }
}
