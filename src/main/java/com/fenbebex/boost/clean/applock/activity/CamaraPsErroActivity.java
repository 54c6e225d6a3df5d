/*
 * Displays intruder photos stored as ".data" files in the app's external "img" folder as a
 * three-column grid of square thumbnails. initViewAndEvent picks the empty layout or the grid from
 * PhotoInfo.getPhoto, then getPhoto decodes each file on a background thread. Each decoded photo
 * is posted back to the main-thread handler, which appends it to the adapter's list, re-sorts it
 * with comparator and refreshes the grid. Rendering a cell renames its file with an "old" prefix,
 * so the next load marks that photo as not new. The overflow menu opens settings or deletes every
 * listed file, and an item tap hands the list and index to ShowPhotoActivity.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.application.MyApplication;
import com.fenbebex.boost.clean.applock.mode.PhotoInfo;
import com.fenbebex.boost.clean.applock.utils.AppLockBannerUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockDeviceUtils;
import com.fenbebex.boost.clean.applock.utils.BitmapUtils;
import com.fenbebex.boost.clean.applock.utils.DrawableUtils;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.quickaction.ActionItem2;
import com.fenbebex.boost.clean.quickaction.QuickAction2;
import com.fenbebex.boost.clean.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 功能:密码错误时拍下的照片展示界面
 */
public class CamaraPsErroActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private GridView gv_erro_photo;
    private FrameLayout fl_no_photo;
    private MyAdapter myAdapter;
    /**
     * Created on the thread that builds the activity, so runnables posted from the loader thread
     * run on the main thread, where the adapter may be changed.
     */
    Handler handler = new Handler();
    private QuickAction2 settingQuickAction;
    private View banner_more;
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_camera_psw_erro);
        AppLockBannerUtils.setBannerTitle(this, getString(R.string.applock_app_camar_title_left));
    }

    @Override
    public void initViewAndEvent() {
        fl_no_photo = (FrameLayout) findViewById(R.id.fl_no_photo);
        gv_erro_photo = (GridView) findViewById(R.id.gv_erro_photo);
        //判断一下是否有照片，如果有就显示，如果没有就显示没有照片的默认布局
        ArrayList<PhotoInfo> lists = PhotoInfo.newInstants().getPhoto(mContext, true);
        boolean hasPhoto = false;
        if (lists == null || lists.size() <= 0) {
            fl_no_photo.setVisibility(View.VISIBLE);
            gv_erro_photo.setVisibility(View.GONE);
        } else {
            fl_no_photo.setVisibility(View.GONE);
            gv_erro_photo.setVisibility(View.VISIBLE);
            lists.clear();
            hasPhoto = true;
            //有照片时，查询一下sd卡
            myAdapter = new MyAdapter(lists);
            gv_erro_photo.setAdapter(myAdapter);
            getPhoto();
        }
        gv_erro_photo.setOnItemClickListener(this);
        banner_more = findViewById(R.id.banner_more);
        // hasPhoto controls whether the delete-all item is added to the menu.
        initSettingQuickAction(banner_more, hasPhoto);

        banner_more.setVisibility(View.VISIBLE);
        banner_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingQuickAction.show();
            }
        });
    }



    //读取img目录下的data文件生成缩略图，显示到gridview列表中,同时分别获取每个照片的时间
    public void getPhoto() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //每个item的宽
                int item_pic_width = AppLockDeviceUtils.getDeviceWidth(mContext) / 3;
                AppLockDeviceUtils.getDeviceHeight(mContext);
                File folder = mContext.getExternalFilesDir("img");
                // Returns without touching the adapter when the folder is missing or empty, so the
                // grid stays as it is.
                if (folder == null || !folder.exists() || folder.listFiles().length <= 0) {
                    return;
                }
                File[] files = folder.listFiles();
                for (int i = 0; i < files.length; i++) {
                    final File file = files[i];
                    //只拿data文件
                    if (file.isFile() && file.getName().endsWith(".data")) {
                        final PhotoInfo photoInfo = new PhotoInfo();
                        photoInfo.path = file.getAbsolutePath();
                        //按item宽度加载并裁剪成正方形缩略图
                        Bitmap src = BitmapUtils.getScrrenSizeBitmap(photoInfo.path, item_pic_width);
                        photoInfo.bitmap = DrawableUtils.clipBitmap(src, item_pic_width, item_pic_width);
                        // The base name is the text between the last "/" and the last ".". For
                        // "old12345.data" that gives "old12345"; the "old" is stripped to "12345",
                        // the photo is marked as seen, and the result is parsed as epoch
                        // milliseconds.
                        String name = photoInfo.path.substring(photoInfo.path.lastIndexOf("/") + 1, photoInfo.path.lastIndexOf("."));
                        if (name.contains("old")) {
                            photoInfo.isnew = false;
                            name = name.substring(3);
                        } else {
                            photoInfo.isnew = true;
                        }
                        // A name that is not a decimal number after stripping makes parseLong
                        // throw, which ends the loader thread and stops the remaining files from
                        // loading.
                        long timemillis = Long.parseLong(name);
                        photoInfo.time = DateUtils.parseLongTime(timemillis);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Every addition re-sorts the whole list, so the grid stays
                                // ordered while photos arrive one by one.
                                myAdapter.getAllList().add(photoInfo);
                                Collections.sort(myAdapter.getAllList(), comparator);
                                myAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    //比较器：新照片在前，同类按时间倒序
    private Comparator<PhotoInfo> comparator = new Comparator<PhotoInfo>() {
        // New photos sort before seen ones. Within the same group, the time values are compared
        // and the result is negated, so the larger value comes first.
        @Override
        public int compare(PhotoInfo photoInfo1, PhotoInfo photoInfo2) {
            if (photoInfo1.isnew) {
                if (!photoInfo2.isnew) {
                    return -1;
                } else {
                    return photoInfo1.isnew && photoInfo2.isnew ? photoInfo1.time.compareTo(photoInfo2.time) * (-1) : 0;
                }
            } else {
                if (photoInfo2.isnew) {
                    return 1;
                } else {
                    return !photoInfo1.isnew && !photoInfo2.isnew ? photoInfo1.time.compareTo(photoInfo2.time) * (-1) : 0;
                }
            }
        }
    };

    /**
     * Holds the same list object that the loader, the delete action and onItemClick read, with no
     * copy.
     */
    class MyAdapter extends BaseAdapter {
        private final ArrayList<PhotoInfo> lists;

        public MyAdapter(ArrayList<PhotoInfo> lists) {
            this.lists = lists;
        }

        public ArrayList<PhotoInfo> getAllList() {
            return lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells and only inflates a layout when none is supplied.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.applock_item_photo_gridview, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_photo_iv);
            TextView tv = (TextView) convertView.findViewById(R.id.item_time_tv);
            final PhotoInfo photoInfo = lists.get(position);
            iv.setImageBitmap(photoInfo.bitmap);
            File file = new File(photoInfo.path);
            String name = file.getName();
            // Showing a photo is what marks it as seen. The file is renamed, and the path stored
            // in the list is updated so delete and the full-size view find the new name. isnew is
            // left alone, so it still shows red until the next load.
            if (!name.contains("old")) {
                //如果不存在old,则给他添加一个前缀
                String new_name = "old" + name;
                file.renameTo(new File(file.getParentFile() + "/" + new_name));
                lists.get(position).path = file.getParentFile() + "/" + new_name;
            }
            if (photoInfo.isnew) {
                tv.setTextColor(Color.RED);
                tv.setText(photoInfo.time + "(最新)");
            } else {
                tv.setText(photoInfo.time);
                tv.setTextColor(mContext.getResources().getColor(R.color.applock_primary_textcolor_2));
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (myAdapter != null) {
            ArrayList<PhotoInfo> lists = myAdapter.getAllList();
            //跳转到显示大图页
            Intent intent = new Intent(mContext, ShowPhotoActivity.class);
            // The list is passed through the application object instead of the intent.
            // ShowPhotoActivity reads this shared list together with the currentIndex extra.
            MyApplication.getInstance().setPhotoList(lists);
            intent.putExtra("currentIndex", position);
            startActivity(intent);
        }
    }

    /**
     * 初始化右上角的设置菜单
     */
    private void initSettingQuickAction(View view, final boolean hasPhotos) {
        // A new popup is built on each call, so calling this again replaces the menu that the
        // banner button shows.
        settingQuickAction = new QuickAction2(view);
        ActionItem2 actionItem2 = null;
        //去设置界面
        actionItem2 = new ActionItem2();
        actionItem2.setTitle(getString(R.string.applock_setting));
        actionItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AppLockSettingActivity.class);
                intent.putExtra("isErroPhoto", true);
                startActivity(intent);
                settingQuickAction.dismiss();
            }
        });
        settingQuickAction.addActionItem(actionItem2);
        //删除照片
        if (hasPhotos) {
            actionItem2 = new ActionItem2();
            actionItem2.setTitle(getString(R.string.applock_delete_all_photo));
            actionItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletes each listed path from disk and switches to the empty layout. The
                    // adapter's list itself is not cleared.
                    if (myAdapter != null && myAdapter.getAllList() != null && myAdapter.getAllList().size() > 0) {
                        for (int i = 0; i < myAdapter.getAllList().size(); i++) {
                            new File(myAdapter.getAllList().get(i).path).delete();
                        }
                        fl_no_photo.setVisibility(View.VISIBLE);
                        gv_erro_photo.setVisibility(View.GONE);
                    }
                    settingQuickAction.dismiss();
                    // Rebuilds the menu without the delete item, since no photos remain to delete.
                    initSettingQuickAction(banner_more, false);
                }
            });
            settingQuickAction.addActionItem(actionItem2);
        }
        settingQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity whenever the popup closes.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Window alpha runs from 0.0, fully transparent, to 1.0, opaque.
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }
}
