/*
 * Keeps the data list, the index of the centred item, and a pixel offset for the part of the drag
 * that has not yet changed the selection. onDraw paints seven rows around the centre from these,
 * wrapping indexes modulo the list size. onTouchEvent moves the offset and shifts the selection by
 * one each time the offset passes half an item, which keeps the offset within half an item of
 * zero. On release an animator brings the offset back to zero while the listener hears the
 * selection at once. Rows are a fifth of the view height, so the outer two rows sit just outside
 * the view and slide in during a drag.
 */
package com.evdalor.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdalor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of strings; the centre one is selected. Dragging scrolls it (the list wraps
 * round), and on release the nearest item is selected and reported to the listener.
 */
public class PickerView extends View {

    /**
     * Called with the centred string every time a touch ends or is cancelled, even when the
     * selection did not change.
     */
    public interface onSelectListener {
        void onSelect(String text);
    }

    /**
     * Number of rows that fit in the height; the height is split into this many item slots.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int normalColor;
    private List<String> data = new ArrayList<>();
    /**
     * Index into data of the row drawn at the centre; it stays within 0..size-1.
     */
    private int selected;
    /**
     * Drag distance in pixels not yet turned into a selection change; ACTION_MOVE keeps it within
     * plus or minus half an item.
     */
    private float offset;
    private float lastY;
    private ValueAnimator settle;
    private onSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        selectedColor = ContextCompat.getColor(context, R.color.drop_down_selected);
        normalColor = ContextCompat.getColor(context, R.color.gray_text);
    }

    public void setData(List<String> data, int selectedIndex) {
        // The list is kept by reference, so later changes the caller makes to it show up on the
        // next draw.
        this.data = data == null ? new ArrayList<String>() : data;
        // Clamps the index: with 5 items, selectedIndex 9 becomes 4 and -2 becomes 0.
        selected = this.data.isEmpty() ? 0 : Math.max(0, Math.min(selectedIndex, this.data.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // Before layout the height is 0, so a 40 dp fallback is used; this matches the 40 dp per
        // row that onMeasure asks for.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (VISIBLE_ITEMS * 40 * getResources().getDisplayMetrics().density);
        // Asks for 200 dp of height (5 rows of 40 dp), resolved against the parent's spec, while
        // the width follows the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = data.size();
        if (n == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            float y = centerY + i * h + offset;
            // Items shrink and fade with their distance from the centre.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f + h));
            // The text size ranges from 0.3 to 0.6 of the item height as scale goes from 0 to 1.
            paint.setTextSize(h * (0.3f + 0.3f * scale));
            // setColor also resets alpha, so it has to come before setAlpha.
            paint.setColor(i == 0 ? selectedColor : normalColor);
            // Alpha runs from 30% to full. Example: in a 500 px view with h 100, a row 100 px
            // below centre has scale 1 - 100/350 ≈ 0.71, which gives an alpha of about 204.
            paint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The double modulo keeps negative indexes in range: with 5 items and selected 0, row
            // -2 shows item 3. Subtracting half of ascent+descent centres the glyphs vertically on
            // y.
            canvas.drawText(data.get(((selected + i) % n + n) % n), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for an empty list lets the touch pass on to other views.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running settle animation, so it cannot overwrite the
                // offset during the drag.
                if (settle != null) {
                    settle.cancel();
                }
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                int n = data.size();
                // Dragging down brings earlier items to the centre, dragging up later ones.
                while (offset > h / 2) {
                    offset -= h;
                    // With h 100 and offset 130, one step leaves an offset of 30 and makes the
                    // previous item the selected one.
                    selected = (selected - 1 + n) % n;
                }
                while (offset < -h / 2) {
                    offset += h;
                    selected = (selected + 1) % n;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Animates the leftover offset, at most half an item, back to zero over 150 ms.
                // The selection is already final, so the listener is called immediately and does
                // not wait for the animation.
                settle = ValueAnimator.ofFloat(offset, 0f);
                settle.setDuration(150);
                settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        offset = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                settle.start();
                if (listener != null) {
                    listener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }
}
