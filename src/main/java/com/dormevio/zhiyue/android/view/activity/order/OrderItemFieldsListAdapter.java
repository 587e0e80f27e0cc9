/*
 * Shows a list of fields, each with a checkbox, and tracks which field names are chosen. The
 * selection is a set of names seeded from the caller's chosen fields plus every field whose fix
 * flag is non-zero. Row taps toggle names in that set, and getSelectedFields reads the set back in
 * list order. setList rebuilds both the list and the selection and refreshes the view.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 商户要求顾客填写的字段：默认字段逐条勾选，固定字段(fix)总是选中
 */
public class OrderItemFieldsListAdapter extends BaseAdapter {

    List<OrderFieldMeta> fields;
    /**
     * The set is keyed by field name, so two fields with the same name share one checked state.
     */
    Set<String> selected = new LinkedHashSet<>();
    LayoutInflater inflater;

    public OrderItemFieldsListAdapter(List<OrderFieldMeta> fields, List<OrderFieldMeta> selectedFields,
                                      LayoutInflater inflater) {
        this.inflater = inflater;
        init(fields, selectedFields);
    }

    public void setList(List<OrderFieldMeta> fields, List<OrderFieldMeta> selectedFields) {
        init(fields, selectedFields);
        notifyDataSetChanged();
    }

    private void init(List<OrderFieldMeta> fields, List<OrderFieldMeta> selectedFields) {
        // A null field list becomes an empty one, so getCount, getView and getSelectedFields never
        // see null.
        this.fields = fields == null ? new ArrayList<OrderFieldMeta>(0) : fields;
        // The set is cleared first, so setList replaces the selection instead of merging it with
        // the old one.
        selected.clear();
        if (selectedFields != null) {
            for (OrderFieldMeta field : selectedFields) {
                // Names in selectedFields that are not in fields stay in the set but never appear
                // in getSelectedFields, which only walks fields.
                selected.add(field.getName());
            }
        }
        for (OrderFieldMeta field : this.fields) {
            // Fixed fields are added after the caller's choice, so they are selected even if the
            // caller left them out.
            if (field.getFix() != 0) {
                selected.add(field.getName());
            }
        }
    }

    /**
     * 选中字段的名称，按默认字段的顺序
     */
    public ArrayList<String> getSelectedFields() {
        ArrayList<String> names = new ArrayList<>();
        // The loop walks fields rather than the set, so the result follows display order; for
        // fields [a, b, c] with selected {c, a}, it returns [a, c].
        for (OrderFieldMeta field : fields) {
            if (selected.contains(field.getName())) {
                names.add(field.getName());
            }
        }
        return names;
    }

    @Override
    public int getCount() {
        return fields.size();
    }

    @Override
    public Object getItem(int position) {
        return fields.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_item_fields_list_item, parent, false);
        }
        final OrderFieldMeta field = fields.get(position);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.field_item_check);
        ((TextView) convertView.findViewById(R.id.field_item_title)).setText(field.getTitle());
        ((TextView) convertView.findViewById(R.id.field_item_memo)).setText(field.getMemo());
        check.setChecked(selected.contains(field.getName()));
        final boolean fixed = field.getFix() != 0;
        // Disabling only greys out the box. The row click below does the toggling, and it returns
        // early for fixed rows.
        check.setEnabled(!fixed);
        // The listener is set again on every bind, so a recycled row uses the field and checkbox
        // of its new position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fixed) {
                    return;
                }
                if (selected.contains(field.getName())) {
                    selected.remove(field.getName());
                } else {
                    selected.add(field.getName());
                }
                // The checkbox is updated straight from the set instead of through
                // notifyDataSetChanged, so only this row redraws.
                check.setChecked(selected.contains(field.getName()));
            }
        });
        return convertView;
    }
}
