/*
 * A custom title bar that inflates its own layout and shows either a plain title or a tappable
 * search hint, with a left and a right icon group that each hold two text views with top icons.
 * The constructor looks up every child view, gives the four icon views a fixed-size top drawable,
 * and wires the left group, right group and search hint to forward clicks to one
 * OnTitleClickedListener. Public setters then switch the visibility and clickability of these
 * views. setTitleTextMode and setTitleSearchHintMode each hide one of the title text and the
 * search hint and show the other.
 */
package com.evdalor.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.R;

public class TitleWithEditText extends LinearLayout {
    private final TextView titleText;
    private final LinearLayout titleSearchHint;
    private final ImageView hintIcon;
    private final TextView hintText;
    private final ImageView titleLeftBackIcon;
    private final ImageView titleRightFuncIcon;
    FrameLayout leftABLayout;
    TextView leftIconA, leftIconB;
    FrameLayout rightACLayout;
    TextView rightIconA, rightIconC;
    View marginRight;

    /**
     * Callbacks for the three tappable regions; each is called from the click listener of its own
     * view: the right group, the left group, or the search hint.
     */
    public interface OnTitleClickedListener {
        void rightViewClick();

        void leftViewClick();

        void searchReminderClick();
    }

    /**
     * Stays null until setTitleClicksListener is called; every click handler checks for null, so
     * taps made before then do nothing.
     */
    private OnTitleClickedListener mOnTitleClickedListener;

    public TitleWithEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent attaches the layout's children to this view, which is
        // why the findViewById calls below can find them; it must run before those lookups.
        LayoutInflater.from(context).inflate(R.layout.title_with_edittext, this);

        titleText = (TextView) findViewById(R.id.id_headertxt);
        titleSearchHint = (LinearLayout) findViewById(R.id.search_reminder);
        hintIcon = (ImageView) findViewById(R.id.reminder_icon);
        hintText = (TextView) findViewById(R.id.reminder_text);
        leftABLayout = (FrameLayout) findViewById(R.id.left_layout);
        leftIconA = (TextView) findViewById(R.id.tv_left_station);
        leftIconB = (TextView) findViewById(R.id.tv_left_review);
        rightACLayout = (FrameLayout) findViewById(R.id.right_layout);
        rightIconA = (TextView) findViewById(R.id.tv_right_station);
        rightIconC = (TextView) findViewById(R.id.tv_right_map);
        // Each of these views needs a top drawable from the layout, since resizeTopDrawable calls
        // setBounds on index 1 without a null check.
        resizeTopDrawable(leftIconA);
        resizeTopDrawable(leftIconB);
        resizeTopDrawable(rightIconA);
        resizeTopDrawable(rightIconC);
        titleLeftBackIcon = (ImageView) findViewById(R.id.header_back);
        titleRightFuncIcon = (ImageView) findViewById(R.id.header_add);
        marginRight = findViewById(R.id.margin_right);
        // Setting a click listener also makes the group clickable, so both groups start out
        // clickable until setIconsUnClickable or a setter below turns that off.
        leftABLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleClickedListener != null)
                    mOnTitleClickedListener.leftViewClick();
            }
        });
        rightACLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleClickedListener != null)
                    mOnTitleClickedListener.rightViewClick();
            }
        });
        titleSearchHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleClickedListener != null)
                    mOnTitleClickedListener.searchReminderClick();
            }
        });
    }

    // Resizes the top compound drawable to the fixed icon dimensions
    private void resizeTopDrawable(TextView iconView) {
        // The array holds the left, top, right and bottom drawables in that order, so index 1 is
        // the top icon.
        Drawable[] drawables = iconView.getCompoundDrawables();
        drawables[1].setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_xxx), getResources().getDimensionPixelSize(R.dimen.dimen_yyy));
        // setCompoundDrawables draws each drawable with the bounds it already has, so the bounds
        // set just above are what give the icon its fixed size on screen.
        iconView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public void setRightLayoutVisiable(boolean visiable) {
        if (visiable) {
            rightACLayout.setVisibility(android.view.View.VISIBLE);
        } else {
            rightACLayout.setVisibility(android.view.View.GONE);
        }
    }

    public void setMarginRightVisiable(boolean visiable) {
        if (visiable) {
            marginRight.setVisibility(android.view.View.VISIBLE);
        } else {
            marginRight.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Toggles the back and function icons together; setFuncVisiable changes only the function
     * icon.
     */
    public void setBackFuncVisiable(boolean visiable) {
        if (visiable) {
            titleLeftBackIcon.setVisibility(android.view.View.VISIBLE);
            titleRightFuncIcon.setVisibility(android.view.View.VISIBLE);
        } else {
            titleLeftBackIcon.setVisibility(android.view.View.GONE);
            titleRightFuncIcon.setVisibility(android.view.View.GONE);
        }
    }

    public void setFuncVisiable(boolean visiable) {
        titleRightFuncIcon.setVisibility(visiable ? VISIBLE : GONE);
    }

    public void setRightIconAVisiable(boolean visiable) {
        rightIconA.setVisibility(visiable ? VISIBLE : GONE);
    }

    /**
     * Passing null for the other three sides removes any left, right or bottom icon. The resize
     * then gives the new image the fixed bounds, because setCompoundDrawables does not set bounds
     * itself.
     */
    public void setRightIconAImage(Drawable image) {
        rightIconA.setCompoundDrawables(null, image, null, null);
        resizeTopDrawable(rightIconA);
    }

    public void setRightIconAText(String text) {
        rightIconA.setText(text);
    }

    public void setIconsGone() {
        leftIconB.setVisibility(GONE);
        leftIconA.setVisibility(GONE);
        rightIconC.setVisibility(GONE);
        rightIconA.setVisibility(GONE);
    }

    /**
     * Each of the four setters below shows one icon of a pair and hides the other, so a pair shows
     * only one icon at a time.
     */
    public void setLeftIconB() {
        leftIconA.setVisibility(GONE);
        leftIconB.setVisibility(VISIBLE);
    }

    public void setLeftIconA() {
        leftIconB.setVisibility(GONE);
        leftIconA.setVisibility(VISIBLE);
    }

    public void setRightIconC() {
        rightIconA.setVisibility(GONE);
        rightIconC.setVisibility(VISIBLE);
    }

    public void setRightIconA() {
        rightIconC.setVisibility(GONE);
        rightIconA.setVisibility(VISIBLE);
    }

    /**
     * Unlike the pair setters above, this shows or hides both right icons together.
     */
    public void setRightIconACVisiable(boolean visiable) {
        if (visiable) {
            rightIconC.setVisibility(android.view.View.VISIBLE);
            rightIconA.setVisibility(android.view.View.VISIBLE);
        } else {
            rightIconC.setVisibility(android.view.View.GONE);
            rightIconA.setVisibility(android.view.View.GONE);
        }
    }

    public void setTitleTextMode(String title) {
        titleSearchHint.setVisibility(GONE);
        titleText.setText(title);
        titleText.setVisibility(VISIBLE);
    }

    public void setTitleSearchHintMode() {
        titleText.setVisibility(GONE);
        titleSearchHint.setVisibility(VISIBLE);
    }

    /**
     * Changes only the hint's content; it does not switch into hint mode, which needs
     * setTitleSearchHintMode.
     */
    public void setHintImageText(Drawable hintIconImage, String hintTextString) {
        hintIcon.setImageDrawable(hintIconImage);
        hintText.setText(hintTextString);
    }

    public void setHintText(String hintTextString) {
        hintText.setText(hintTextString);
    }

    public void setIconsClickable() {
        leftABLayout.setClickable(true);
        rightACLayout.setClickable(true);
    }

    /**
     * A group that is not clickable ignores taps, so its listener callback is not called, even
     * though the listener stays attached.
     */
    public void setIconsUnClickable() {
        leftABLayout.setClickable(false);
        rightACLayout.setClickable(false);
    }

    public void setRightIconsClickable(boolean Clickable) {
        if (Clickable) {
            rightACLayout.setClickable(true);
        } else {
            rightACLayout.setClickable(false);
        }
    }

    public void setLeftIconsClickable(boolean Clickable) {
        if (Clickable) {
            leftABLayout.setClickable(true);
        } else {
            leftABLayout.setClickable(false);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes later clicks call nothing.
     */
    public void setTitleClicksListener(OnTitleClickedListener l) {
        mOnTitleClickedListener = l;
    }

}
