/*
 * Builds a small loading dialog in code without a layout file: a vertical box holding a
 * ProgressBar and a TextView, centred inside a FrameLayout that becomes the content view. The text
 * starts hidden, and setWaitText shows or hides it. The theme passed to the constructor decides
 * how the window around the box looks.
 */
package com.evdalor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional line of text in a dark box at the centre of the screen.
 */
public class WaitDialog extends Dialog {
    private final TextView waitText;

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px of padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        // ARGB colour: alpha 0xCC, which is 204 out of 255 (about 80% opaque), over black.
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(context));
        waitText = new TextView(context);
        waitText.setTextColor(0xFFFFFFFF);
        waitText.setPadding(0, pad / 2, 0, 0);
        // Hidden at first, so a dialog with no text shows only the spinner.
        waitText.setVisibility(View.GONE);
        box.addView(waitText);
        FrameLayout root = new FrameLayout(context);
        // WRAP_CONTENT with CENTER gravity keeps the box at the size of its contents, in the
        // middle of the root.
        root.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    /** Shows the text under the spinner; null hides it. */
    public void setWaitText(String text) {
        waitText.setText(text);
        waitText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
