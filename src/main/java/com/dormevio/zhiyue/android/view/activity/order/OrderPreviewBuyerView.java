/*
 * Builds the buyer-details form of an order preview: one inflated row per field meta, appended to
 * list_order_fields under the lay_order_customer section, which is shown only when needBuyer is
 * set. The constructor sets that visibility and then initView fills the rows. In edit mode each
 * row's text watcher keeps two shared collections in step: userInput, the non-blank values by
 * field name, and requiredField, the required fields that are still blank. The controller reads
 * both through getUserInput, getUnfinishedFields and checkIsMobileNumber.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class OrderPreviewBuyerView {

    Activity activity;

    boolean needBuyer;
    boolean canEdit;

    List<OrderFieldMeta> orderFieldMetas;

    /**
     * Maps field name to its current non-blank value, sorted by name; it is created only when
     * canEdit is true.
     */
    TreeMap<String, String> userInput;
    /**
     * Names of required fields (getOptional() == 0) whose value is currently blank; created only
     * when canEdit is true.
     */
    TreeSet<String> requiredField;

    public OrderPreviewBuyerView(Activity activity, boolean needBuyer, boolean canEdit, List<OrderFieldMeta> orderFieldMetas) {
        this.activity = activity;
        this.needBuyer = needBuyer;
        this.canEdit = canEdit;
        this.orderFieldMetas = orderFieldMetas;

        // Each write to these collections below is guarded by canEdit or sits in a watcher
        // attached only in edit mode, so read-only views never touch them.
        if (canEdit) {
            userInput = new TreeMap<>();
            requiredField = new TreeSet<>();
        }

        LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_order_customer);
        root.setVisibility(needBuyer ? View.VISIBLE : View.GONE);
    }

    public void initView(List<OrderFieldMeta> orderFieldMetas, Map<String, String> userInfo) {
        if (needBuyer) {
            this.orderFieldMetas = orderFieldMetas;

            // A null userInfo becomes an empty map, so in edit mode every required field starts
            // out in requiredField.
            initUserInfo(orderFieldMetas, userInfo != null ? userInfo : java.util.Collections.<String, String>emptyMap());
        }
    }

    private void initUserInfo(List<OrderFieldMeta> orderFieldMetas, Map<String, String> userInfo) {
        if (orderFieldMetas != null) {
            boolean firstField = true;
            for (final OrderFieldMeta fieldMeta : orderFieldMetas) {
                View view = activity.getLayoutInflater()
                        .inflate(R.layout.order_preview_fields_list_item, null);
                ((TextView) view.findViewById(R.id.text_field_title)).setText(fieldMeta.getTitle());

                // The first row hides its line_group separator so the list does not start with a
                // divider; later rows show theirs.
                if (firstField) {
                    firstField = false;
                    view.findViewById(R.id.line_group).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.line_group).setVisibility(View.VISIBLE);
                }

                final String hint;
                // A getOptional() of zero marks a required field: its hint gets the required-item
                // suffix and a pink hint colour.
                if (fieldMeta.getOptional() != 0) {
                    hint = fieldMeta.getMemo();
                } else {
                    hint = fieldMeta.getMemo() + activity.getString(R.string.order_required_item);
                    ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setHintTextColor(Color.parseColor("#FF8BB2"));
                }
                ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setHint(hint);
                if (userInfo != null) {
                    String name = fieldMeta.getName();
                    String oldValue = userInfo.get(name);
                    // A non-blank prefilled value is shown and, in edit mode, seeded into
                    // userInput so an untouched prefilled field still counts as filled. A blank
                    // required field is queued instead; for example, a required "tel" missing from
                    // userInfo gives requiredField = {tel}.
                    if (StringUtils.isNotBlank(oldValue)) {
                        ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setText(oldValue);
                        if (canEdit) {
                            userInput.put(fieldMeta.getName(), oldValue);
                        }
                    } else {
                        if (canEdit && fieldMeta.getOptional() == 0) {
                            requiredField.add(fieldMeta.getName());
                        }
                    }
                }

                if (canEdit) {
                    // Field names "qq" and "tel" get numeric and phone keyboards; other fields
                    // keep the layout's input type.
                    if (fieldMeta.getName().equals("qq")) {
                        ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (fieldMeta.getName().equals("tel")) {
                        ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setInputType(InputType.TYPE_CLASS_PHONE);
                    }

                    ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setEnabled(true);

                    ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            // The hint is cleared while the field has focus and restored from the
                            // captured hint when focus leaves.
                            if (hasFocus) {
                                ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setHint("");
                            } else {
                                ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setHint(hint);
                            }
                        }
                    });
                    ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String text = editable.toString();
                            // Runs after every edit, so both collections follow the text. For
                            // example, typing "a" into a required "name" stores it and drops
                            // "name" from requiredField; deleting it again removes the entry and
                            // re-adds "name".
                            if (StringUtils.isNotBlank(text)) {
                                userInput.put(fieldMeta.getName(), text);
                                requiredField.remove(fieldMeta.getName());
                            } else {
                                userInput.remove(fieldMeta.getName());
                                if (fieldMeta.getOptional() == 0) {
                                    requiredField.add(fieldMeta.getName());
                                }
                            }
                        }
                    });
                } else {
                    ((AutoHideSoftInputEditView) view.findViewById(R.id.text_field_memo)).setEnabled(false);
                }

                ((LinearLayout) activity.findViewById(R.id.list_order_fields)).addView(view);
            }
        }
    }

    /**
     * Returns the live set rather than a copy; an empty set means every required field has a
     * value. It is null when the view was built with canEdit false.
     */
    public Set<String> getUnfinishedFields() {
        return requiredField;
    }

    /**
     * A missing or blank "tel" passes. Only a non-blank value is checked with
     * StringUtils.isPhoneNumber. It reads userInput, which exists only in edit mode.
     */
    public boolean checkIsMobileNumber() {
        String telNum = userInput.get("tel");
        return StringUtils.isBlank(telNum) || StringUtils.isPhoneNumber(telNum);
    }

    /**
     * Returns the live map, sorted by field name, that the watchers keep updating.
     */
    public TreeMap<String, String> getUserInput() {
        return userInput;
    }
}
