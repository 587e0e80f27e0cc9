/*
 * Fills a Spinner with the tags of one column, optionally led by an "all" entry or a hint entry
 * whose id is empty, and reports which tag is chosen. setClipId and clear rebuild the list, and
 * each resets the adapter and selects the first row. setClipTagPos only finds something after
 * setClipId has filled the list.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目下的分类选择
 */
public class ClipTagSpinner {

	final Activity activity;
	final Spinner spinner;
	final ClipMetaList clipList;
	final List<ClipMeta.Tag> tags = new ArrayList<ClipMeta.Tag>();
	final ArrayAdapter<String> adapter;

	public ClipTagSpinner(Activity activity, Spinner spinner, ClipMetaList clipList) {
		this.activity = activity;
		this.spinner = spinner;
		this.clipList = clipList;
		// The adapter starts with a mutable list, so the clear and addAll calls in refresh can
		// change it.
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new ArrayList<String>());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/** 列出栏目 clipId 的分类; 最前面: noneAll 为 false 时放"不限", 否则 withHint 时放"请选择分类" */
	public void setClipId(String clipId, boolean withHint, boolean noneAll) {
		tags.clear();
		ClipMeta clip = clipList == null ? null : clipList.getClip(clipId);
		// A missing list, an unknown id or a column without tags leaves the spinner empty.
		if (clip != null && !clip.getTags().isEmpty()) {
			// For a column with tags A and B: noneAll false gives "all", A, B; noneAll and
			// withHint true give the hint, A, B; noneAll true with withHint false gives just A, B.
			if (!noneAll)
				tags.add(new ClipMeta.Tag("", activity.getString(R.string.utils_tag_all)));
			else if (withHint)
				tags.add(new ClipMeta.Tag("", activity.getString(R.string.utils_tag_hint)));
			tags.addAll(clip.getTags());
		}
		refresh();
	}

	public void setClipTagPos(String tagId) {
		if (StringUtils.isBlank(tagId))
			return;
		// Matching starts at index 0, but the leading entries have empty ids and a blank tagId
		// returns early, so only real tags can be selected here.
		for (int i = 0; i < tags.size(); i++) {
			if (tagId.equals(tags.get(i).getId())) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	ClipMeta.Tag getSelected() {
		int pos = spinner.getSelectedItemPosition();
		return pos >= 0 && pos < tags.size() ? tags.get(pos) : null;
	}

	public String getClipTagId() {
		ClipMeta.Tag tag = getSelected();
		// Leading entries have empty ids, so choosing "all" or the hint reads as no tag.
		return tag == null || tag.getId() == null ? "" : tag.getId();
	}

	public String getClipTagName() {
		// Goes through haveClipTag, so the "all" or hint label is never returned as a tag name.
		return haveClipTag() ? getSelected().getName() : "";
	}

	public boolean haveClipTag() {
		return StringUtils.isNotBlank(getClipTagId());
	}

	public void clear() {
		tags.clear();
		refresh();
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
	}

	private void refresh() {
		List<String> names = new ArrayList<String>();
		for (ClipMeta.Tag tag : tags) {
			names.add(tag.getName());
		}
		adapter.clear();
		adapter.addAll(names);
		// Selects the first row after each rebuild, so a position left over from the previous
		// column is not kept.
		if (!names.isEmpty())
			spinner.setSelection(0);
	}
}
