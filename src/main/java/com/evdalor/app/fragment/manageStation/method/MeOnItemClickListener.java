package com.evdalor.app.fragment.manageStation.method;

import android.view.View;
import android.widget.ImageView;

import com.evdalor.app.fragment.manageStation.adapter.DataBean;

/**
 *
 * @describe 针对一级分类和二级分类单独设置的监听，可根据数据和不同的选项进行操作
 */
public interface MeOnItemClickListener {

    //一级分类被点击
    void onParentItemClick(View v, int position, DataBean bean, ImageView iv);

    //一级分类的编辑选项
    void onParentEdit(int position, String title);

    //一级分类的删除选项
    void onParentDelete(String dvId, int position);

    //一级分类的增加选项
    void onParentInnerAdd(int position, String title);

    //二级分类被点击
    void onChildItemClick(View v, int position, DataBean bean);

    //二级分类的编辑选项
    void onChildEdit(int position, DataBean.ChildBean childBean);

    //二级分类的删除选项
    void onChildDelete(int groupPosition, String dvId, int childPosition);


}
