/*
 * Backs a ListView of Reminder rows where getRepeatCount picks the row style: 0 is a divider, 1 is
 * a title with a value or an animated marker, 2 is a title with a switch icon, and 3 is a title
 * with an HTML tip. getSortOrder is used as the icon's drawable resource, with 0 meaning no icon.
 * Rows are recycled through a holder stored in the view's tag, so getView first hides every
 * optional part, then shows only what the row needs.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.model.Reminder;

public class SettingListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Reminder> items;

    public SettingListAdapter(Context ctx, ArrayList<Reminder> items) {
        this.context = ctx;
        this.items = items;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override // android.widget.ListAdapter
    public boolean isEnabled(int position) {
        // Divider rows, with repeat count 0, cannot be clicked or selected.
        return this.items.get(position).getRepeatCount() != 0;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingViewHolder viewHolder;
        View view = convertView;
        // A new view is inflated only when there is none to recycle, and its lookups are cached in
        // the tag holder.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_setting_list, (ViewGroup) null);
            viewHolder = new SettingViewHolder();
            viewHolder.contentView = view.findViewById(R.id.rl_content);
            viewHolder.iconView = view.findViewById(R.id.iv_icon);
            viewHolder.newView = view.findViewById(R.id.iv_new);
            viewHolder.rightNewView = view.findViewById(R.id.iv_rightnew);
            viewHolder.titleView = view.findViewById(R.id.tv_title);
            viewHolder.tipView = view.findViewById(R.id.tv_tip);
            viewHolder.valueView = view.findViewById(R.id.tv_value);
            viewHolder.switchView = view.findViewById(R.id.switchcompat);
            viewHolder.dividerView = view.findViewById(R.id.iv_divider);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SettingViewHolder) view.getTag();
        }
        Reminder model = this.items.get(position);
        // A recycled view may still show the previous row's switch, value or running marker
        // animation, so every optional part is reset to GONE first.
        viewHolder.contentView.setVisibility(8);
        viewHolder.tipView.setVisibility(8);
        viewHolder.iconView.setVisibility(8);
        viewHolder.valueView.setVisibility(8);
        viewHolder.switchView.setVisibility(8);
        viewHolder.dividerView.setVisibility(8);
        viewHolder.newView.clearAnimation();
        viewHolder.newView.setVisibility(8);
        viewHolder.rightNewView.clearAnimation();
        viewHolder.rightNewView.setVisibility(8);
        if (model.isHidden()) {
            viewHolder.newView.setVisibility(0);
            viewHolder.newView.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.view_scale));
        }
        // A non-zero sort order is taken as a drawable resource id for the icon.
        int img = model.getSortOrder();
        if (img != 0) {
            viewHolder.iconView.setVisibility(0);
            viewHolder.iconView.setImageResource(img);
        }
        switch (model.getRepeatCount()) {
            case 0:
                viewHolder.dividerView.setVisibility(0);
                break;
            case 1:
                viewHolder.contentView.setVisibility(0);
                viewHolder.titleView.setText(model.getTitle());
                String keyItem = model.getDescription();
                // A non-empty value wins; the animated right-hand marker shows only when there is
                // no value and the item is important.
                if (!keyItem.equals("")) {
                    viewHolder.valueView.setVisibility(0);
                    viewHolder.valueView.setText(keyItem);
                    break;
                } else if (model.isImportant()) {
                    viewHolder.rightNewView.setVisibility(0);
                    viewHolder.rightNewView.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.view_scale));
                    break;
                }
                break;
            case 2:
                viewHolder.contentView.setVisibility(0);
                viewHolder.titleView.setText(model.getTitle());
                int reminderStatus = model.isDone() ? R.drawable.icon_switch_on : R.drawable.icon_switch_off;
                viewHolder.switchView.setVisibility(0);
                viewHolder.switchView.setImageResource(reminderStatus);
                break;
            case 3:
                viewHolder.contentView.setVisibility(0);
                viewHolder.titleView.setText(model.getTitle());
                viewHolder.tipView.setVisibility(0);
                // The description is rendered as HTML, so markup in it shows as formatting.
                viewHolder.tipView.setText(Html.fromHtml(model.getDescription()));
                // Any other repeat count keeps the content area hidden, leaving only the icon and
                // "new" marker if set.
                break;
        }
        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById calls.
     */
    class SettingViewHolder {
        ImageView dividerView;
        RelativeLayout contentView;
        ImageView iconView;
        ImageView newView;
        ImageView rightNewView;
        ImageView switchView;
        TextView tipView;
        TextView titleView;
        TextView valueView;
    }
}
