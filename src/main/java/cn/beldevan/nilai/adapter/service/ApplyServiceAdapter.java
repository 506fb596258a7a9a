/*
 * Lists application services, with a row whose serviceId is "header" drawn as a card for personal
 * info and service publishing, and all other rows drawn as one service with its review status.
 * getItemViewType returns 1 for that header row, createHolder inflates the matching layout, and
 * bindViewHolder sends the holder to bindPersonalCard or bindServiceItem. updateData swaps all
 * inputs without notifying, so the caller must refresh the adapter after it.
 */
package cn.beldevan.nilai.adapter.service;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.TGService;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;

import java.util.List;

public class ApplyServiceAdapter extends BaseAdapter2 {
    private JSONObject personalInfo;
    private JSONObject serviceInfo;
    private JSONObject extraInfo;
    private View.OnClickListener clickListener;
    private List<TGService> services;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ApplyServiceAdapter(View.OnClickListener clickListener,
                               JSONObject personalInfo,
                               JSONObject serviceInfo,
                               JSONObject extraInfo,
                               List<TGService> services) {
        this.personalInfo = personalInfo;
        this.serviceInfo = serviceInfo;
        this.extraInfo = extraInfo;
        this.services = services;
        this.clickListener = clickListener;
    }

    public void updateData(JSONObject personalInfo, JSONObject serviceInfo, JSONObject extraInfo, List<TGService> services) {
        this.personalInfo = personalInfo;
        this.serviceInfo = serviceInfo;
        this.extraInfo = extraInfo;
        this.services = services;
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new BaseHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apply_locals_heander, parent, false),
                    viewType);
        } else {
            return new BaseHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apply_locals_services, parent, false),
                    viewType);
        }
    }

    public void bindViewHolder(BaseHolder holder, int position) {
        if (holder.viewType == 1) {
            bindPersonalCard(holder, position);
        } else {
            // For service rows the base adapter's binding runs before the service fields are
            // filled in.
            super.onBindViewHolder(holder, position);
            bindServiceItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Header and service rows all come from services, so it must be non-null before the list
        // is shown.
        return services.size();
    }

    @Override
    public int getItemViewType(int position) {
        String serviceId = services.get(position).serviceId;
        if ("header".equals(serviceId)) {
            return 1;
        } else {
            return 0;
        }
    }

    public TGService getService(int pos) {
        return services.get(pos);
    }

    @Override
    public Object getItem(int position) {
        return getService(position);
    }

    private void bindPersonalCard(BaseHolder viewHolder, int position) {
        TextView personalStatus = (TextView) viewHolder.findView(R.id.btn_personal);
        personalStatus.setOnClickListener(clickListener);
        TextView serviceStatus = (TextView) viewHolder.findView(R.id.btn_service);
        serviceStatus.setOnClickListener(clickListener);
        // The service button starts disabled and grey on every bind, and it stays that way when
        // personalInfo or serviceInfo is null.
        serviceStatus.setClickable(false);
        serviceStatus.setBackgroundResource(R.drawable.btn_blue_gray);
        if (personalInfo == null) return;
        int status = personalInfo.getIntValue("status");
        TextView pTag = (TextView) viewHolder.findView(R.id.tv_personal_status_tag);
        // Status 1 enables "开始完善" with no tag, 2 disables "审核中", 3 and 4 enable "重新编辑" with a
        // green "已通过" or orange "未通过" tag. Any other value leaves the personal button as it was
        // last bound.
        if (status == 1) {
            personalStatus.setClickable(true);
            personalStatus.setBackgroundResource(R.drawable.btn_blue_normal);
            personalStatus.setText("开始完善");
            pTag.setVisibility(View.GONE);
        } else if (status == 2) {
            personalStatus.setText("审核中");
            personalStatus.setClickable(false);
            personalStatus.setBackgroundResource(R.drawable.btn_blue_gray);
            pTag.setVisibility(View.GONE);
        } else if (status == 3) {
            personalStatus.setClickable(true);
            personalStatus.setBackgroundResource(R.drawable.btn_blue_normal);
            personalStatus.setText("重新编辑");
            pTag.setVisibility(View.VISIBLE);
            GradientDrawable drawable = (GradientDrawable) pTag.getBackground();
            drawable.setStroke(1, 0xFF78D277);
            pTag.setTextColor(0xFF78D277);
            pTag.setText("已通过");
        } else if (status == 4) {
            personalStatus.setClickable(true);
            personalStatus.setBackgroundResource(R.drawable.btn_blue_normal);
            personalStatus.setText("重新编辑");
            pTag.setVisibility(View.VISIBLE);
            GradientDrawable drawable = (GradientDrawable) pTag.getBackground();
            drawable.setStroke(1, 0xFFFF6E40);
            pTag.setTextColor(0xFFFF6E40);
            pTag.setText("未通过");
        }
        ((TextView) viewHolder.findView(R.id.tv_personal_label)).setText(personalInfo.getString("title"));
        ((TextView) viewHolder.findView(R.id.tv_personal_info_label)).setText(personalInfo.getString("description"));
        if (serviceInfo == null) return;
        ImageView serviceIcon = (ImageView) viewHolder.findView(R.id.iv_service_edit_status);
        serviceIcon.setImageResource(R.drawable.ic_activity_apply_locals_service_edit_focus);
        // Publishing is enabled for every personal status except 1, so status 2 also enables it;
        // with status 1 the focused icon set just above is swapped for the normal one.
        if (status != 1) {
            serviceStatus.setClickable(true);
            serviceStatus.setBackgroundResource(R.drawable.btn_blue_normal);
            serviceStatus.setText("发布服务");
        } else {
            serviceIcon.setImageResource(R.drawable.ic_activity_apply_locals_service_edit_normal);
        }
        ((TextView) viewHolder.findView(R.id.tv_service_edit_label)).setText(serviceInfo.getString("title"));
        TextView serviceLabel = (TextView) viewHolder.findView(R.id.tv_service_info_label);
        String desc = serviceInfo.getString("description");
        // With mustServiceCount 3 the phrase is "至少发布3个服务"; when the description contains it, only
        // the first occurrence is coloured with price_text_color. A missing count becomes the text
        // "null" through string concatenation.
        String formatDesc = "至少发布" + serviceInfo.getString("mustServiceCount") + "个服务";
        if (desc.contains(formatDesc)) {
            SpannableString spannableString = new SpannableString(desc);
            ForegroundColorSpan span = new ForegroundColorSpan(AppContainer.appContext.getResources().getColor(R.color.price_text_color));
            int start = desc.indexOf(formatDesc);
            spannableString.setSpan(span, start, start + formatDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            serviceLabel.setText(spannableString);
        } else {
            serviceLabel.setText(desc);
        }
    }

    private void bindServiceItem(BaseHolder holder, int position) {
        if (services == null || services.size() == 0) return;
        TGService service = services.get(position);
        TextView tagTv = holder.findTextView(R.id.tv_tag);
        TextView actionTv = holder.findTextView(R.id.tv_action);
        GradientDrawable gradientDrawable = (GradientDrawable) tagTv.getBackground();
        // Statuses outside 1 to 4 leave the tag and action text from the previous bind of a
        // recycled holder.
        switch (service.status) {
            case 1: {
                tagTv.setText("未提交");
                gradientDrawable.setStroke(1, 0xFFC2C2C2);
                tagTv.setTextColor(0xFF9E9E9E);
                actionTv.setText("继续编辑");
                break;
            }
            case 2: {
                tagTv.setText("审核中");
                gradientDrawable.setStroke(1, 0xFF00AAFC);
                tagTv.setTextColor(0xFF00AAFC);
                actionTv.setText("预览");
                break;
            }
            case 3: {
                tagTv.setText("已通过");
                gradientDrawable.setStroke(1, 0xFF78D277);
                tagTv.setTextColor(0xFF78D277);
                actionTv.setText("修改");
                break;
            }
            case 4: {
                tagTv.setText("未通过");
                gradientDrawable.setStroke(1, 0xFFFF6E40);
                tagTv.setTextColor(0xFFFF6E40);
                actionTv.setText("修改");
                break;
            }
        }
        tagTv.setBackgroundDrawable(gradientDrawable);
        holder.findTextView(R.id.tv_title).setText(service.title);
        holder.findTextView(R.id.tv_info).setText(service.description);
        // Descriptions equal to "信息未完善" (ignoring case) are grey, all others dark.
        holder.findTextView(R.id.tv_info).setTextColor("信息未完善".equalsIgnoreCase(service.description) ? 0xFF9E9E9E : 0xFF333333);
    }
}
