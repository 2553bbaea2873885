/*
 * Reserves a 2-pixel gap above every row except the one at adapter position 0, and paints each gap
 * grey in onDraw. The grey strip spans the list's padded width and ends at the top of the row
 * below it.
 */
package com.evdalor.app.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration that draws 2px grey separators between rows.
 */
public class UserManageItemDecoration extends RecyclerView.ItemDecoration {
    private Paint mPaint;

    public UserManageItemDecoration() {
        mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GRAY);

    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position=parent.getChildAdapterPosition(view);
        // Position 0 gets no offset, so the list starts flush with its top.
        if(position!=0){
            outRect.top=2;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect rect=new Rect();
        //所有矩形都和parent一样宽
        rect.left=parent.getPaddingLeft();
        rect.right=parent.getWidth()-parent.getPaddingRight();
        // The loop starts at child 1, so the first visible child gets no strip; each later child
        // gets a strip from 2 pixels above its top down to its top, matching the offset.
        for(int i=1,t=parent.getChildCount();i<t;++i){
            //矩形的底部是该item的top
            rect.bottom=parent.getChildAt(i).getTop();
            //矩形的顶部是他的底部-2
            rect.top=rect.bottom-2;
            //对该矩形画上灰色
            c.drawRect(rect,mPaint);
        }
    }

}
