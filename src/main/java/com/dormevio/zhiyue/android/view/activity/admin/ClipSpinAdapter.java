/*
 * Spinner adapter for ClipMeta items that draws both the closed spinner and its drop-down rows as
 * plain text. Null entries show a hint string. The closed view uses the caller's layout. Drop-down
 * rows use the platform's simple_spinner_dropdown_item and can tick the currently selected row.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * 栏目下拉框的适配器, null 项显示为"请选择栏目"
 */
public class ClipSpinAdapter extends ArrayAdapter<ClipMeta> {

    final int resource;
    final LayoutInflater inflater;
    final Resources resources;
    final Spinner spinner;
    /**
     * When true, drop-down rows tick the spinner's selected position.
     */
    final boolean markSelected;

    public ClipSpinAdapter(Context context, int resource, List<ClipMeta> clips, LayoutInflater inflater,
            Resources resources, Spinner spinner, boolean markSelected) {
        super(context, resource, clips);
        this.resource = resource;
        this.inflater = inflater;
        this.resources = resources;
        this.spinner = spinner;
        this.markSelected = markSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. The given layout must have a TextView as its
        // root, or the cast fails.
        TextView view = (TextView) (convertView == null ? inflater.inflate(resource, parent, false) : convertView);
        view.setText(getName(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView == null
                ? inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false) : convertView);
        view.setText(getName(position));
        // The check state is applied only when the row is a CheckedTextView. With markSelected
        // false, every row is set unchecked, which also clears ticks left on recycled rows.
        if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(markSelected && position == spinner.getSelectedItemPosition());
        }
        return view;
    }

    private String getName(int position) {
        ClipMeta clip = getItem(position);
        // A null entry gives a selectable "choose a clip" slot that still has a label.
        return clip == null ? resources.getString(R.string.utils_clip_hint) : clip.getName();
    }
}
