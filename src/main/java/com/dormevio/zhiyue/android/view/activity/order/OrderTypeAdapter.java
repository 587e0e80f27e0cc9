/*
 * Adapts a list of OrderTypeMeta objects into rows that show each type's name. Tapping a row asks
 * VersionChecker whether the type is allowed and, if so, opens OrderListActivity for that type.
 * Rows are reused through a ViewHolder stored as the view's tag, and the list can be swapped at
 * any time with setList.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.utils.VersionChecker;

import java.util.List;

public class OrderTypeAdapter extends BaseAdapter {

    /**
     * Raw list whose elements getView casts to OrderTypeMeta. It must be non-null because getCount
     * calls size() on it.
     */
    private List typeList;
    private LayoutInflater layoutInflater;
    private Activity context;
    /**
     * Replaces the reference and calls notifyDataSetChanged so the ListView queries getCount again
     * and redraws.
     */
    public void setList(List list) {
        this.typeList = list;
        notifyDataSetChanged();
    }

    public OrderTypeAdapter(List typeList, LayoutInflater layoutInflater, Activity context) {
        this.typeList = typeList;
        this.layoutInflater = layoutInflater;
        this.context = context;
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Object getItem(int position) {
        return typeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        OrderTypeMeta meta = (OrderTypeMeta) getItem(position);

        // Images inside the old row are recycled before the view is reused for another item.
        ImageWorker.recycleImageViewChilds(view);

        // A view without a tag has no ViewHolder, so a fresh row is inflated; otherwise the holder
        // fetched below would be null.
        if (view == null || view.getTag() == null) {
            view = createView();
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.setData(meta);

        return view;
    }

    private View createView() {
        View view = layoutInflater.inflate(R.layout.vip_order_type_item, null);

        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    class ViewHolder {
        View view;
        TextView text_type_name;

        public ViewHolder(View view) {
            this.view = view;
            this.text_type_name = (TextView) view.findViewById(R.id.text_type_name);
        }

        public void setData(final OrderTypeMeta orderTypeMeta) {
            text_type_name.setText(orderTypeMeta.getName());
            // The listener is replaced on every bind, so a recycled row opens the item it
            // currently shows, not the one it was first created for.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String typeId = orderTypeMeta.getId();
                    String typeName = orderTypeMeta.getName();

                    if (VersionChecker.checkOrderType(context, typeId)) {
                        OrderListActivity.start(context, typeId, typeName);
                    }

                }
            });

        }
    }
}
