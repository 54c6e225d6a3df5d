/*
 * Binds a list of NotificationChild records to rows of the item_notification layout, each showing
 * an icon, title, content and date. The list passed to the constructor is kept by reference, so
 * the count and rows follow that list at the time the view is refreshed. getView reuses recycled
 * row views and keeps their child views in a HolderView stored as the row's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.fenbebex.boost.clean.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.notification.model.NotificationChild;

import java.util.ArrayList;

public class NotificationsAdapter  extends BaseAdapter{

    public NotificationsAdapter(Context context, ArrayList<NotificationChild> notificationInfos) {
        super();
        this.context = context;
        this.notificationInfos = notificationInfos;
    }
    
    Context context;
    
    
    ArrayList<NotificationChild> notificationInfos;
    
    
    @Override
    public int getCount() {
        return notificationInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            // Inflated without a parent, so layout parameters from the item's root element are not
            // applied by the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the HolderView set when it was inflated, so the cast
            // holds as long as every row comes from this method.
            holder = (HolderView) convertView.getTag();
        }
        holder.title.setText(notificationInfos.get(position).title);
        holder.content.setText(notificationInfos.get(position).content);
        holder.date.setText(notificationInfos.get(position).date);
        // The stored drawable is set as the view's background rather than its image source, so it
        // is stretched to the ImageView's bounds.
        holder.icon.setBackground(notificationInfos.get(position).icon);
        return convertView;
    }

    /**
     * Caches a row's four child views so that rebinding a recycled row only sets text and
     * background.
     */
    class HolderView {
        private ImageView icon;

        private TextView title;
        private TextView content;
        private TextView date;
    }
    
}
