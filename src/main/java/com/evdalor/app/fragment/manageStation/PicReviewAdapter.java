/*
 * Displays station pictures in a RecyclerView, building each image URL from a path entry and
 * loading it through HuaJieImageLoader with memory and disk caching. Entries whose position is
 * below currentSize are loaded by station id; later ones are loaded from a temporary-picture
 * endpoint by the user id stored in the local database. A click on an image passes the whole path
 * list, currentSize and the clicked position to the OnPicClickListener.
 */
package com.evdalor.app.fragment.manageStation;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.util.HuaJieImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class PicReviewAdapter extends RecyclerView.Adapter<PicReviewAdapter.ViewHolder> {

    private List<String> pathList = new ArrayList<>();

    private Context mContext;
    private DatabaseHelper dbhelper;
    private int stationId;
    /**
     * Number of leading entries treated as saved station pictures; positions from this value on
     * use the temporary-picture URL.
     */
    private int currentSize = 100;

    private OnPicClickListener mListener;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    public PicReviewAdapter(Context context, int stationId, OnPicClickListener listener) {
        this.mContext = context;
        this.dbhelper = new DatabaseHelper(mContext, HuaJieApplition.DB_NAME);
        this.stationId = stationId;
        this.mListener = listener;

    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not show until this is called again.
     */
    public void setPathList(List<String> pathList) {
        if (this.pathList == null) {
            this.pathList = new ArrayList<>();
        }
        this.pathList.clear();
        this.pathList.addAll(pathList);
        notifyDataSetChanged();
    }


    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    @Override
    public PicReviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_pic_review, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PicReviewAdapter.ViewHolder holder, final int position) {

        // An entry is either a bare picture name or name|width|height. For "a.jpg|800|600" the
        // name is a.jpg, w is 800 and h is 600. A bare name keeps the default height of 500.
        String path = pathList.get(position);

        // 格式: 图片名|宽|高
        String pictureName = path;

        int w = 500;
        int h = 500;
        int index_w = path.indexOf("|");
        int index_h = path.lastIndexOf("|");
        // A separator must come after at least one character; a name that starts with "|" is used
        // whole.
        if (index_w > 0) {
            pictureName = path.substring(0, index_w);
            w = Integer.valueOf(path.substring(index_w + 1, index_h));
            h = Integer.valueOf(path.substring(index_h + 1));

        }
        String imgUrl;
        // With currentSize 3 and five entries, positions 0 to 2 use the station URL and positions
        // 3 and 4 use the temporary URL.
        if (position < currentSize) {
            imgUrl = HuaJieApplition.WEB_SERVER_PREFIX + "/images/showStationPicture.do?id=" + stationId + "&pictureName=" + pictureName + "&h=" + h;
        } else {
            // The user id is read from the local key-value table each time a temporary picture is
            // bound.
            String uid = dbhelper.kv_find_by_key("userId");
            imgUrl = HuaJieApplition.WEB_SERVER_PREFIX + "/images/showStationTmpPicture.do?uid=" + uid + "&pictureName=" + pictureName + "&h=" + h;
        }
        HuaJieImageLoader.getInstance().displayImage(options,imgUrl, holder.mImageView);

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    // The position is captured as final when the row is bound, so the click
                    // reports the index that row had at that moment.
                    mListener.onClick(pathList, currentSize, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pathList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.image);
        }
    }

    public interface OnPicClickListener{
        void onClick(List<String> pathList, int currentSize, int position);
    }

}
