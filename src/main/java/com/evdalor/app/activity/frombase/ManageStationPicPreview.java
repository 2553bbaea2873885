/*
 * Shows one picture at a time from a list of station picture names passed in as JSON. The user
 * steps through the list with the previous and next buttons or a horizontal swipe, and a confirmed
 * delete removes the current entry. The list and the count of server pictures live in static
 * fields, so the calling screen reads the edited state through getmList and getCurrentSize after
 * this screen finishes with RESULT_OK. Positions below currentSize load from the station picture
 * endpoint and later ones from the temporary picture endpoint using the stored user id. Each
 * navigation or delete updates currentPosition, rewrites the "n/total" title and reloads the
 * image.
 */
package com.evdalor.app.activity.frombase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.util.HuaJieImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览界面
 */
public class ManageStationPicPreview extends BaseActivity {

    private TextView tvTitle,last,next;
    private RelativeLayout back,delete;
    private ImageView mImageView;
    private DatabaseHelper dbhelper;
    /**
     * Static so it outlives the activity; initView clears and refills it on each launch, and the
     * caller reads it back through getmList.
     */
    private static List<String> mList = new ArrayList<>();
    /**
     * Number of leading entries in mList that are server pictures; entries at this index or beyond
     * are temporary uploads. Static for the same reason as mList, and reset from the intent on
     * each launch.
     */
    private static int currentSize = 100;
    private int currentPosition,stationId;

    /**
     * Memory and disk caching plus RGB_565, which uses two bytes per pixel instead of four, to
     * keep full-screen previews light.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true) //缓存到硬盘
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stapic_preview;
    }

    @Override
    protected void initHeader() {
        // Sizes the top bar to the status bar height supplied by the base class, so content starts
        // below the system status bar.
        RelativeLayout mHeaderLayout = (RelativeLayout) findViewById(R.id.top_bar);
        ViewGroup.LayoutParams layoutParams = mHeaderLayout.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mHeaderLayout.setLayoutParams(layoutParams);
    }


    @Override
    protected void initView() {
        dbhelper = new DatabaseHelper(mContext, HuaJieApplition.DB_NAME);
        tvTitle = findViewById(R.id.title);
        back = findViewById(R.id.back);
        delete = findViewById(R.id.delete);
        mImageView = findViewById(R.id.image_view);
        last = findViewById(R.id.last);
        next = findViewById(R.id.next);

        Intent intent = getIntent();
        // The JSON holds a plain array of strings; each string is a picture name, optionally
        // followed by |width|height as parsed in showPic.
        String strJson = intent.getStringExtra("json");
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> selectObjList = HuaJieApplition.mGson.fromJson(strJson, type);
        // Cleared before addAll because the static list still holds entries from any earlier
        // launch.
        mList.clear();
        mList.addAll(selectObjList);
        // Without these extras the screen assumes 100 server pictures, starts at the first entry
        // and uses station 0.
        currentSize = intent.getIntExtra("currentSize", 100);
        currentPosition = intent.getIntExtra("currentPosition", 0);
        stationId = intent.getIntExtra("stationId", 0);

        // The title is 1-based: position 2 in a list of 5 shows as 3/5.
        tvTitle.setText((currentPosition + 1) + "/" + mList.size());
        showPic(currentPosition);
    }

    // 图片名|width|height
    private void showPic(int index) {
        // Splits an entry such as "a.jpg|800|600" at the first and last bar: index1 is 5 and
        // index2 is 9, giving w 800, h 600 and the name "a.jpg". An entry with no bar keeps the
        // 500 defaults and is used whole; h goes into the URL as the h parameter.
        String path = mList.get(index);
        int w=500;
        int h=500;
        int index1 = path.indexOf("|");
        int index2=path.lastIndexOf("|");
        if (index1 > 0) {
            w=Integer.valueOf( path.substring(index1+ 1, index2) );
            h = Integer.valueOf( path.substring(index2+ 1) );
            path=path.substring(0, index1);
        }
        String url;
        // 小于currentSize的代表远程服务器图片
        if (currentPosition < currentSize) {
            url = HuaJieApplition.WEB_SERVER_PREFIX + "/images/showStationPicture.do?id=" + stationId + "&pictureName=" + path + "&h=" + h;
        } else {
            // Temporary pictures are addressed by the user id kept in the local key-value table
            // rather than by station.
            String uid = dbhelper.kv_find_by_key("userId");
            url = HuaJieApplition.WEB_SERVER_PREFIX + "/images/showStationTmpPicture.do?uid=" + uid + "&pictureName=" + path + "&h=" + h;
        }
        HuaJieImageLoader.getInstance().displayImage(options, url, mImageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delete button is made visible each time the screen returns to the foreground.
        delete.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty list, mList.size() - 1 would give -1 and showPic would throw, so
                // nothing happens.
                if (mList.size() == 0) {
                    return;
                }
                // Wraps around: stepping back from 0 in a list of 4 lands on index 3.
                currentPosition--;
                if (currentPosition < 0) {
                    currentPosition = mList.size() - 1;
                }
                tvTitle.setText((currentPosition + 1) + "/" + mList.size());
                showPic(currentPosition);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.size() == 0) {
                    return;
                }
                // Wraps forward: stepping past index 3 in a list of 4 returns to 0.
                currentPosition++;
                if (currentPosition >= mList.size()) {
                    currentPosition = 0;
                }
                tvTitle.setText((currentPosition + 1) + "/" + mList.size());
                showPic(currentPosition);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog allDialog;
                allDialog = new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.sure_to_delete_pic))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the same boundary as showPic: positions below currentSize
                                // are server pictures.
                                if (currentPosition < currentSize) {
                                    deleteNetPic(currentPosition);
                                } else {
                                    deleteTempPic(currentPosition);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create();
                allDialog.show();

            }
        });
    }

    private void deleteNetPic(int index) {
        // Removing a server entry shifts every later entry down by one, so currentSize drops by
        // one to keep the boundary on the first temporary entry. Example: with 5 entries and
        // currentSize 3, deleting index 1 leaves 4 entries, currentSize 2, and shows index 0.
        // Deleting index 0 wraps to the last entry; an emptied list closes the screen.
        mList.remove(index);
        currentSize--;
        currentPosition--;
        if (currentPosition < 0) {
            currentPosition = mList.size() - 1;
        }
        if (mList.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPic(currentPosition);
                    tvTitle.setText((currentPosition + 1) + "/" + mList.size());
                }
            });
        } else {
            onBackPressed();
        }
    }

    private void deleteTempPic(int index) {
        // Works like deleteNetPic but leaves currentSize alone, because temporary entries all sit
        // after the server ones.
        mList.remove(index);
        currentPosition--;
        if (currentPosition < 0) {
            currentPosition = mList.size() - 1;
        }
        if (mList.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPic(currentPosition);
                    tvTitle.setText((currentPosition + 1) + "/" + mList.size());
                }
            });

        } else {
            onBackPressed();
        }

    }


    /**
     * Read by the caller after this screen returns, to pick up the list without any deleted
     * entries.
     */
    public static List<String> getmList() {
        return mList;
    }

    /**
     * Read alongside getmList; it tells how many leading entries are still server pictures.
     */
    public static int getCurrentSize() {
        return currentSize;
    }

    @Override
    public void onBackPressed() {
        // The result carries no extras; the edited state is held only in the static fields.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
        // Uses no enter animation, and pop_exit_anim for the exit.
        overridePendingTransition(0, R.anim.pop_exit_anim);
    }

    /**
     * Horizontal touch coordinates at press and release, compared to detect a swipe.
     */
    private int x1 = 0;
    private int x2 = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //继承了Activity的onTouchEvent方法，直接监听点击事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //当手指按下的时候
            x1 = (int) event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //当手指离开的时候
            x2 = (int) event.getX();
            // A leftward drag of more than 50 pixels shows the next picture and a rightward one
            // the previous, with the same wrap-around as the buttons; shorter moves change
            // nothing.
            if (x1 - x2 > 50) {
                if (mList.size() == 0) {
                    return super.onTouchEvent(event);
                }
                currentPosition++;
                if (currentPosition >= mList.size()) {
                    currentPosition = 0;
                }
                tvTitle.setText((currentPosition + 1) + "/" + mList.size());
                showPic(currentPosition);
            } else if (x2 - x1 > 50) {
                if (mList.size() == 0) {
                    return super.onTouchEvent(event);
                }
                currentPosition--;
                if (currentPosition < 0) {
                    currentPosition = mList.size() - 1;
                }
                tvTitle.setText((currentPosition + 1) + "/" + mList.size());
                showPic(currentPosition);
            }
        }
        // The event still goes to the base handler whether or not it was a swipe.
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean colorOrTranslucent(){
        return false;
    }

}
