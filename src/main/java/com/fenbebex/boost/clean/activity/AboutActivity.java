/*
 * Builds the About screen: it shows the version name and a fixed three-row list for the user
 * agreement, privacy policy and update check, rendered by a private RecyclerView adapter. Click
 * handling is keyed on each row's display name, compared against the same string resources used to
 * build the rows, so two rows sharing a name would take the same action. The update row's content
 * depends on AppUpdateUtils.isNewVersion at the moment the screen is built and is not recomputed
 * later in this class.
 */
package com.fenbebex.boost.clean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.boost.clean.BuildConfig;
import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.model.SettingsInfo;
import com.fenbebex.boost.clean.utils.AppUpdateUtils;
import com.fenbebex.boost.clean.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于页面
 */

public class AboutActivity extends BaseFragmentActivity {

    private RecyclerView rv_settings;

    private List<SettingsInfo> settingsInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        BannerUtils.setTitle(mActivity, R.string.settings_about);
    }

    @Override
    public void initViewAndEvent() {

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText("V" + BuildConfig.VERSION_NAME);

        rv_settings = (RecyclerView) findViewById(R.id.rv_settings);
        rv_settings.setHasFixedSize(true);
        rv_settings.setLayoutManager(new LinearLayoutManager(mContext));

        // Rows are added in display order. None of them sets intent, so every click falls through
        // to the name-based branch in the adapter.
        settingsInfos = new ArrayList<>();
        SettingsInfo agreementInfo = new SettingsInfo();
        agreementInfo.name = getString(R.string.settings_agreement);
        agreementInfo.value = "";
        settingsInfos.add(agreementInfo);

        SettingsInfo privacyInfo = new SettingsInfo();
        privacyInfo.name = getString(R.string.settings_privacy);
        privacyInfo.value = "";
        settingsInfos.add(privacyInfo);

        SettingsInfo updateInfo = new SettingsInfo();
        updateInfo.name = getString(R.string.settings_update);
        // Only one of remind or value is set on the update row: a reminder when a newer version
        // exists, otherwise the current version name as the value.
        if (AppUpdateUtils.isNewVersion(mContext)) {
            updateInfo.remind = "可更新";
        } else {
            updateInfo.value = BuildConfig.VERSION_NAME;
        }
        settingsInfos.add(updateInfo);
        SettingsAdapter adapter = new SettingsAdapter(settingsInfos);
        rv_settings.setAdapter(adapter);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to settingsInfos need
     * a notify call before they appear.
     */
    private class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SettingsInfo> settingsInfos;

        public SettingsAdapter(List<SettingsInfo> settingsInfos) {
            this.settingsInfos = settingsInfos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_settings, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SettingsInfo settingsInfo = settingsInfos.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // Every row shows the thin divider, hides the big one, hides the icon and shows the
            // arrow, so rows differ only in their text.
            viewHolder.divider_big.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);

            viewHolder.tv_name.setText(settingsInfo.name);
            viewHolder.tv_value.setText(settingsInfo.value);
            viewHolder.tv_remind.setText(settingsInfo.remind);

            viewHolder.iv_icon.setVisibility(View.GONE);
            viewHolder.iv_arrow.setVisibility(View.VISIBLE);
            viewHolder.iv_arrow.setImageResource(R.drawable.ic_list_next);
            // A non-empty remind hides the value; otherwise the value shows only when non-empty.
            // The agreement and privacy rows (value "") show just the name, and the update row
            // shows either the reminder or the version.
            if (!TextUtils.isEmpty(settingsInfo.remind)) {
                viewHolder.tv_value.setVisibility(View.GONE);
                viewHolder.tv_remind.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_remind.setVisibility(View.GONE);
                if (TextUtils.isEmpty(settingsInfo.value)) {
                    viewHolder.tv_value.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_value.setVisibility(View.VISIBLE);
                }
            }

            // settingsInfo is final, so the listener captures the row bound at this moment;
            // rebinding a recycled holder replaces the listener.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An explicit intent takes priority. A failed launch, such as no activity
                    // matching the intent, is caught and printed instead of crashing the screen.
                    if (settingsInfo.intent != null) {
                        try {
                            startActivity(settingsInfo.intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String title = settingsInfo.name;
                        // Titles are matched against freshly loaded strings, so this dispatch
                        // depends on the row names coming from the same resources in
                        // initViewAndEvent.
                        if (mContext.getString(R.string.settings_update).equals(title)) {

                            AppUpdateUtils appUpdateUtils = new AppUpdateUtils(mContext);
                            appUpdateUtils.checkUpdate(true);
                        } else if (mContext.getString(R.string.settings_agreement).equals(title)) {
                            // WebViewActivity receives the page address and the screen title as
                            // the "url" and "title" extras.
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("url", "http://www.vendor.example/user_agreement.html");
                            intent.putExtra("title", "用户协议");
                            mContext.startActivity(intent);
                        } else if (mContext.getString(R.string.settings_privacy).equals(title)) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("url", "http://www.vendor.example/privacy_policy.html");
                            intent.putExtra("title", "隐私政策");
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return settingsInfos.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, which holds up because the list is built once
            // and never reordered here.
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private View contentView;
            private TextView tv_name;
            private TextView tv_value;
            private TextView tv_remind;
            private ImageView iv_icon;
            private ImageView iv_arrow;
            private View divider;
            private View divider_big;

            /**
             * Looks up every child view once per holder, so binding a row does no view searches.
             */
            private ViewHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.content_view);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_value = (TextView) itemView.findViewById(R.id.tv_value);
                tv_remind = (TextView) itemView.findViewById(R.id.tv_remind);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
                divider = itemView.findViewById(R.id.divider);
                divider_big = itemView.findViewById(R.id.divider_big);
            }
        }
    }
}
