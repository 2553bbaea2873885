/*
 * Built in two steps. The constructor creates the tab bar, a content frame, a mask and a popup
 * frame. build, run from onFinishInflate or from setDropDownMenu when the view was created in
 * code, moves the declared children into the content frame and stacks the mask and the popup frame
 * on top. setDropDownMenu then creates one equal-width tab per text, each paired with the popup
 * view at the same index. current holds the open tab's index or -1; openMenu and closeMenu restyle
 * tabs, switch popup visibility and run the animations. The mask's fade-out hides the frames only
 * if no tab was opened again in the meantime.
 */
package com.evdalor.app.view.dropdownmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs above the content. The views declared inside this view in the layout become the
 * content; tapping a tab opens its popup view over the content with a dim mask, tapping the mask or
 * the open tab closes it.
 */
public class DropDownMenu extends LinearLayout {
    /**
     * Row of tab TextViews, rebuilt by every setDropDownMenu call.
     */
    private final LinearLayout tabBar;
    /**
     * Holds the content children, then the mask, then popupLayout, so each later child draws on
     * top of the earlier ones.
     */
    private final FrameLayout container;
    private final View mask;
    /**
     * Holds the popup views at the same indexes as tabs; at most one of them is visible.
     */
    private final FrameLayout popupLayout;
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * Index of the open tab, or -1 when no menu is open.
     */
    private int current = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        container = new FrameLayout(context);
        mask = new View(context);
        // An ARGB colour with partial alpha, so the content stays visible beneath the mask.
        mask.setBackgroundColor(0x88888888);
        mask.setVisibility(GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        popupLayout = new FrameLayout(context);
        popupLayout.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the layout's children have been inflated, so they can be moved into the
        // content frame.
        build();
    }

    private void build() {
        // Moves the layout's children into the content frame, under the mask and the popups.
        List<View> content = new ArrayList<>();
        // The children are collected before removeAllViews because a view must be detached from
        // this layout before container can take it.
        for (int i = 0; i < getChildCount(); i++) {
            content.add(getChildAt(i));
        }
        removeAllViews();
        for (View v : content) {
            // A weighted (0 size) child of this LinearLayout fills the content frame.
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // A child with no LayoutParams also fills the frame; any other width or height,
            // including WRAP_CONTENT, is kept as declared.
            container.addView(v, new FrameLayout.LayoutParams(lp == null || lp.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width,
                    lp == null || lp.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
        }
        // Added after the content, so while it is visible the mask draws over the content and
        // catches its touches.
        container.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last so popups draw above the mask; WRAP_CONTENT keeps them at the top of the
        // frame, with the mask showing below them.
        container.addView(popupLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tab bar is 44 dp tall, and the container takes the remaining height through weight
        // 1.
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private int dp(int v) {
        // Converts dp to pixels, truncated to int; at density 2.0, 44 dp becomes 88 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews) {
        // A menu created in code never gets onFinishInflate, so its container has no parent yet
        // and build runs here. After build the container's parent is this view, so later calls do
        // not rebuild.
        if (container.getParent() == null) {
            build();
        }
        tabBar.removeAllViews();
        popupLayout.removeAllViews();
        tabs.clear();
        current = -1;
        // popupViews must have at least as many entries as tabTexts, paired by index; any extra
        // popups are ignored.
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setText(tabTexts.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open tab closes it; tapping another tab switches straight to it
                    // without closing first.
                    if (current == index) {
                        closeMenu();
                    } else {
                        openMenu(index);
                    }
                }
            });
            tabs.add(tab);
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            styleTab(tab, false);
            View popup = popupViews.get(i);
            // Each popup starts hidden, and popupLayout itself stays GONE until a tab opens.
            popup.setVisibility(GONE);
            popupLayout.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void styleTab(TextView tab, boolean open) {
        tab.setTextColor(ContextCompat.getColor(getContext(),
                open ? R.color.drop_down_selected : R.color.drop_down_unselected));
        // Puts the arrow on the right: pointing up while open, down while closed.
        tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, open ? R.drawable.arr_up : R.drawable.arr_down, 0);
    }

    private void openMenu(int index) {
        // When switching tabs, restores the closed style of the tab that was open before.
        if (current != -1) {
            styleTab(tabs.get(current), false);
        }
        current = index;
        styleTab(tabs.get(index), true);
        for (int i = 0; i < popupLayout.getChildCount(); i++) {
            // Clearing first stops any running dropdown_out on a popup before its visibility
            // changes.
            popupLayout.getChildAt(i).clearAnimation();
            popupLayout.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        popupLayout.setVisibility(VISIBLE);
        // Only the newly shown popup animates in; on a switch, the old popup is hidden at once
        // without animating out.
        popupLayout.getChildAt(index).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_in));
        // Stops a running mask fade-out and shows the mask at once. Because current is already
        // set, that fade-out's end listener, if it still fires, leaves the mask and popups
        // visible.
        mask.clearAnimation();
        mask.setVisibility(VISIBLE);
    }

    /** Sets the text of the open tab. */
    public void setTabText(String text) {
        // Does nothing while the menu is closed, so call it before closeMenu when a choice should
        // both label the tab and close the menu.
        if (current != -1) {
            tabs.get(current).setText(text);
        }
    }

    /**
     * Turns false as soon as closeMenu starts, before the fade-out has finished.
     */
    public boolean isShowing() {
        return current != -1;
    }

    public void closeMenu() {
        // Closing an already closed menu does nothing.
        if (current == -1) {
            return;
        }
        styleTab(tabs.get(current), false);
        // The popup stays VISIBLE after dropdown_out and is hidden only when the mask fade-out
        // ends and hides the whole popupLayout.
        popupLayout.getChildAt(current).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_out));
        // Reset before the fade starts, so the end listener can tell whether a tab was opened
        // during the fade.
        current = -1;
        Animation maskOut = AnimationUtils.loadAnimation(getContext(), R.anim.dropdown_mask_out);
        maskOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A menu opened again while fading out stays visible.
                if (current == -1) {
                    mask.setVisibility(GONE);
                    popupLayout.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Clears any earlier mask animation before the fade-out starts.
        mask.clearAnimation();
        mask.startAnimation(maskOut);
    }
}
