/*
 * Lists the rubbish entries stored in DataHelper under the screen's "title" extra, sorted with
 * RubbishSizeComparator. Each row shows a file icon, the entry's description and its size
 * formatted by FormatUtils. The title extra is both the banner text and the lookup key, so the
 * sender must store the list under that same string. RubbishChildAdapter lists the paths of one
 * entry, reading each file's size from disk as its row is drawn.
 */
package com.fenbebex.boost.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.comparator.RubbishSizeComparator;
import com.fenbebex.boost.clean.helper.DataHelper;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import pelmelix.fg.module.cleanV2.RubbishEntity;

public class RubbishDetailActivity extends BaseFragmentActivity {
    private RubbishAdapter rubbishAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubbish_detail);
        BannerUtils.setBackgroudColor(mActivity,getResources().getColor(R.color.main_banner_bg_color));
    }

    @Override
    public void initViewAndEvent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        BannerUtils.setTitle(mActivity,title);
        // The stored object is cast unchecked to List<RubbishEntity> and sorted in place before
        // the adapter wraps it. Rows therefore appear in comparator order.
        List<RubbishEntity> rubbishEntities = (List<RubbishEntity>) DataHelper.getInstance().getData(title);
        Collections.sort(rubbishEntities, new RubbishSizeComparator());


        RecyclerView rvRubbish = (RecyclerView) findViewById(R.id.rv_list);
        // Marks the list's size as fixed so item changes don't force a new layout pass for the
        // whole RecyclerView.
        rvRubbish.setHasFixedSize(true);
        rvRubbish.setLayoutManager(new LinearLayoutManager(mContext));
        rubbishAdapter = new RubbishAdapter(rubbishEntities);
        rvRubbish.setAdapter(rubbishAdapter);
    }

    private class RubbishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int openPos = -1;

        public RubbishAdapter(List<RubbishEntity> rubbishEntities) {
            this.rubbishEntities = rubbishEntities;
        }

        private List<RubbishEntity> rubbishEntities;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_rubbish, parent, false);

            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Rows are looked up by position in the sorted list, so position 0 is the first entry
            // in comparator order.
            RubbishEntity rubbishEntity = rubbishEntities.get(position);
            long size = rubbishEntity.getSize();
            viewHolder.tv_size.setText(FormatUtils.formatBytesInByte(size));
            viewHolder.tv_title.setText(rubbishEntity.getDescription());
            viewHolder.iv_icon.setImageResource(R.drawable.ic_file);

            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        @Override
        public int getItemCount() {
            return rubbishEntities.size();
        }


        /**
         * The id is just the position, so ids shift whenever the list is reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Looks up every child view once per inflated row, so rebinding a recycled row does no
         * view searches.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_title, tv_size;
            private ImageView iv_arrow, iv_icon;
            private ListView lv_rubbish;
            private View contentView;

            private ViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_size = (TextView) itemView.findViewById(R.id.tv_size);
                iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                lv_rubbish = (ListView) itemView.findViewById(R.id.lv_rubbish);
                contentView = itemView.findViewById(R.id.content_view);
            }
        }
    }

    /**
     * Adapts one entity's rubbish keys, one path per row, to a ListView using the
     * item_rubbish_child layout.
     */
    private class RubbishChildAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private RubbishEntity rubbishEntity;

        public RubbishChildAdapter(Context context, RubbishEntity rubbishEntity) {
            mContext = context;
            this.rubbishEntity = rubbishEntity;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count is the size of the entity's key list; an empty list yields no rows.
            return rubbishEntity.getRubbishKey().size();
        }

        @Override
        public Object getItem(int position) {
            return rubbishEntity.getRubbishKey().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // Inflated without a parent, so the row's own layout parameters come from the
                // ListView, not from the layout root.
                convertView = mLayoutInflater.inflate(R.layout.item_rubbish_child, null);
                holder = new Holder();
                holder.tv_path = (TextView) convertView.findViewById(R.id.tv_path);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each key is cast to a path String. FileUtils.getFileSize then reads that file's size
            // on the calling thread every time the row is bound.
            String path = (String) getItem(position);
            holder.tv_path.setText(path);
            long size = FileUtils.getFileSize(new File(path));
            holder.tv_size.setText(FormatUtils.formatBytesInByte(size));
            // Both branches set visibility because rows are recycled: a view last used as the
            // final row would otherwise keep its divider hidden.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class Holder {
            private TextView tv_path, tv_size;
            private View divider;
        }
    }
}
