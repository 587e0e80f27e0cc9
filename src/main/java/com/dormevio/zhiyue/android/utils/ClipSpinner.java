/*
 * Holds the list of columns behind a Spinner, with a null entry at position 0 for the prompt, and
 * maps the selected position back to the column's id, name and tags. The caller supplies the
 * adapter, which must present items in the order of getClipArray so that positions line up.
 */
package com.dormevio.zhiyue.android.utils;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目选择: 第 0 项为 null, 表示"请选择栏目"
 */
public class ClipSpinner {

	public interface ClipCallback {
		/** 返回 true 的栏目不出现在列表中 */
		boolean filter(ClipMeta clip);
	}

	final Spinner spinner;
	final List<ClipMeta> clips = new ArrayList<ClipMeta>();

	public ClipSpinner(Spinner spinner, ClipMetaList clipList, ClipCallback callback) {
		this.spinner = spinner;
		// Position 0 is always null, so lookups either start at index 1 or handle null.
		clips.add(null);
		if (clipList != null) {
			for (ClipMeta clip : clipList.getItems()) {
				if (clip != null && (callback == null || !callback.filter(clip)))
					clips.add(clip);
			}
		}
	}

	public List<ClipMeta> getClipArray() {
		return clips;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	public void setClipPos(String clipId) {
		if (StringUtils.isBlank(clipId))
			return;
		// Starts at 1 to skip the null prompt entry. An id that is not listed leaves the current
		// selection unchanged.
		for (int i = 1; i < clips.size(); i++) {
			if (clipId.equals(clips.get(i).getId())) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	ClipMeta getSelected() {
		int pos = spinner.getSelectedItemPosition();
		// An out-of-range position, such as -1 when nothing is selected, yields null, and so does
		// the prompt at 0.
		return pos >= 0 && pos < clips.size() ? clips.get(pos) : null;
	}

	public String getClipId() {
		ClipMeta clip = getSelected();
		// Null, meaning the prompt or no selection, maps to an empty string rather than null.
		return clip == null ? "" : clip.getId();
	}

	public String getClipName() {
		ClipMeta clip = getSelected();
		return clip == null ? "" : clip.getName();
	}

	/** 所选栏目有分类且没有"全部"可选: 必须选一个分类 */
	public boolean getClipIsNoneAll() {
		// Only checks that the selected column has at least one tag; the prompt or no selection
		// gives false.
		ClipMeta clip = getSelected();
		return clip != null && !clip.getTags().isEmpty();
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
	}
}
