/*
 * Generic contract over items of T: attach an untyped listener, replace or append a list, and
 * remove or insert a list at a position.
 */
package com.evdalor.app.fragment.manageStation.method;

import java.util.List;

public interface ExpandableHelpMethod<T> {

    //设置监听器
    void setListener(Object listener);

    //FRESH 刷新数据；
    void setRefreshData(List<T> refreshDatas);

    //LOAD_MORE 加载更多；
    void setLoadMoveData(List<T> loadMoreDatas);

    //按位置删除数据
    void removeDataByPosition(int position,List<T> datas);

    //按位置插入数据
    void insertDataByPosition(int position,List<T> datas);
}
