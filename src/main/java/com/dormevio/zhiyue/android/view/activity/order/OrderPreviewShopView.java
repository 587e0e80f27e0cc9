/*
 * Builds the shop section of the order page: cover image, text rows, picture pager, call and
 * message buttons, and a favorite button. The constructor places the layout with attach().
 * initView() fills everything from the shop info, hiding rows with blank values. initLike() sets
 * up the favorite button and reads shopInfo, so it needs initView() first to query or toggle
 * anything. The liked state lives in isLiked, which the click handler updates and getIsLiked()
 * returns to the host.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImages;

/**
 * 商户信息区：图片、名称、介绍、营业时间、联系方式、位置；打电话、发消息、收藏
 */
public class OrderPreviewShopView {

    Activity activity;
    ZhiyueScopedImageFetcher imageFetcher;
    /**
     * Caller permissions; initButtons shows each button only if its flag and the shop's own data
     * both allow it.
     */
    boolean canMessage;
    boolean canCall;

    View root;
    OrderShopInfo shopInfo;

    /**
     * Kept in step with the button label by showLike and updated only after a confirmed server
     * response.
     */
    boolean isLiked;
    ProgressBar likeProgressBar;

    public OrderPreviewShopView(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean canMessage,
                                boolean canCall, int requestCodeLoginForChatting) {
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.canMessage = canMessage;
        this.canCall = canCall;

        root = attach(activity, R.id.shop_view_holder, R.layout.order_preview_shop_view);
    }

    /**
     * 把本区域的布局放进页面：有占位容器时放入容器，否则放在顾客信息区之前
     */
    static View attach(Activity activity, int holderId, int layoutId) {
        // With a ViewGroup holder, inflating with attachToRoot true returns the holder itself, so
        // root is the holder and later lookups search within it.
        View holder = activity.findViewById(holderId);
        if (holder instanceof ViewGroup) {
            return activity.getLayoutInflater().inflate(layoutId, (ViewGroup) holder, true);
        }
        // Without a holder, the page must contain lay_order_customer with a ViewGroup parent. The
        // new view is inserted at that block's index, which places it just before the block.
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        View anchor = activity.findViewById(R.id.lay_order_customer);
        ViewGroup parent = (ViewGroup) anchor.getParent();
        parent.addView(view, parent.indexOfChild(anchor), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Present so a host can forward results here; it ignores every request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 本区域不启动需要结果的页面
    }

    public void initView(OrderShopInfo shopInfo) {
        this.shopInfo = shopInfo;

        setText(R.id.shop_view_title, shopInfo.getTitle(), 0);
        setText(R.id.shop_view_memo, shopInfo.getMemo(), 0);
        String hours = null;
        // Hours are shown if either time is set, and the missing side becomes an empty string; for
        // example an open time of "09:00" with no close time formats "09:00" and "".
        if (StringUtils.isNotBlank(shopInfo.getOpenTime()) || StringUtils.isNotBlank(shopInfo.getCloseTime())) {
            hours = activity.getString(R.string.shop_view_hours, nonNull(shopInfo.getOpenTime()),
                    nonNull(shopInfo.getCloseTime()));
        }
        setText(R.id.shop_view_hours, hours, 0);
        // A non-zero formatRes wraps the value in that string resource, while 0 shows the raw
        // value.
        setText(R.id.shop_view_contact, shopInfo.getOwnerName(), R.string.shop_view_contact);
        setText(R.id.shop_view_owner, shopInfo.getOwnerNickName(), R.string.shop_view_owner);
        setText(R.id.shop_view_phone, shopInfo.getOwnerPhone(), R.string.shop_view_phone);
        setText(R.id.shop_view_address, shopInfo.getOwnerAddress(), R.string.shop_view_address);
        setText(R.id.shop_view_owner_memo, shopInfo.getOwnerMemo(), R.string.shop_view_owner_memo);
        String location = null;
        // The location needs both longitude and latitude; one alone hides the row.
        if (StringUtils.isNotBlank(shopInfo.getLng()) && StringUtils.isNotBlank(shopInfo.getLat())) {
            location = activity.getString(R.string.shop_view_location, shopInfo.getLng(), shopInfo.getLat());
        }
        setText(R.id.shop_view_location, location, 0);

        initCover(shopInfo.getImage());
        initPics();
        initButtons();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Blank values hide the row and non-blank ones show it, so calling this again with new data
     * can also bring back a row that was hidden.
     */
    private void setText(int id, String value, int formatRes) {
        TextView textView = (TextView) root.findViewById(id);
        if (StringUtils.isBlank(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(formatRes == 0 ? value : activity.getString(formatRes, value));
        }
    }

    private void initCover(ImageDraftImpl image) {
        final ImageView cover = (ImageView) root.findViewById(R.id.shop_view_cover);
        if (image == null || StringUtils.isBlank(image.getPath())) {
            cover.setVisibility(View.GONE);
            return;
        }
        cover.setVisibility(View.VISIBLE);
        // The cover is a 60 dp square converted to pixels; for example a density of 2.0 gives 120
        // by 120, and the cast truncates any fraction.
        int size = (int) (60 * ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().density);
        ImageWorker.ImageQuery.Callback callback = new ImageWorker.ImageQuery.Callback() {
            @Override
            public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
            }
        };
        // Local paths and remote paths use different fetcher calls; the callback does nothing, so
        // the fetcher fills the ImageView itself.
        if (image.isLocal()) {
            imageFetcher.loadLocalImage(image.getPath(), size, size, cover, callback);
        } else {
            imageFetcher.loadImage(image.getPath(), size, size, cover, callback);
        }
    }

    private void initPics() {
        LinearLayout picsRoot = (LinearLayout) root.findViewById(R.id.shop_view_pics);
        // Old images are recycled and old children removed first, so a repeated initView does not
        // stack pagers.
        ImageWorker.recycleImageViewChilds(picsRoot);
        picsRoot.removeAllViews();
        if (shopInfo.getExtraImages() == null || shopInfo.getExtraImages().size() == 0) {
            picsRoot.setVisibility(View.GONE);
            return;
        }
        picsRoot.setVisibility(View.VISIBLE);
        // The pager is a square the width of the screen.
        int width = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().widthPixels;
        PagerImages pager = new PagerImages(activity, width, width, imageFetcher, null, new PagerImages.Listerner() {
            public void onPageScrollStateChanged(int state, int position) {
            }

            public void onPageClick() {
            }

            public void onContactClick() {
            }
        });
        pager.setData(shopInfo.getExtraImages());
        picsRoot.addView(pager.getView());
    }

    private void initButtons() {
        View btnCall = root.findViewById(R.id.shop_view_btn_call);
        // The call button needs the caller flag and a non-blank owner phone.
        if (canCall && StringUtils.isNotBlank(shopInfo.getOwnerPhone())) {
            btnCall.setVisibility(View.VISIBLE);
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCall();
                }
            });
        } else {
            btnCall.setVisibility(View.GONE);
        }

        View btnMessage = root.findViewById(R.id.shop_view_btn_message);
        // The message button needs the caller flag, the shop's own isCanMessage, and a shop user
        // id to chat with.
        if (canMessage && shopInfo.isCanMessage() && StringUtils.isNotBlank(shopInfo.getUserId())) {
            btnMessage.setVisibility(View.VISIBLE);
            btnMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChatting();
                }
            });
        } else {
            btnMessage.setVisibility(View.GONE);
        }
    }

    private void onCall() {
        final String tel = shopInfo.getOwnerPhone();
        // Nothing is dialed until the user confirms. After dialing, the click is recorded only
        // when the shop has an item id, and the result of that record is ignored.
        CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
                activity.getString(R.string.called_action_title),
                String.format(activity.getString(R.string.called_action_content), tel),
                activity.getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.callTelephone(activity, "tel:" + tel);
                        if (StringUtils.isNotBlank(shopInfo.getItemId())) {
                            new UserClickCommiter((ZhiyueApplication) activity.getApplication()).commitShopTel(tel,
                                    shopInfo.getItemId(), new UserClickCommiter.UserClickCommiterCallback() {
                                        @Override
                                        public void handle(Exception e, ActionMessage message) {
                                        }
                                    });
                        }
                    }
                });
    }

    private void startChatting() {
        // Stops users messaging themselves. The chat title uses the nickname when set, otherwise
        // the owner name.
        String userId = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser().getId();
        if (StringUtils.equals(userId, shopInfo.getUserId())) {
            Notice.notice(activity, R.string.error_dont_send_to_self);
            return;
        }
        String name = StringUtils.isNotBlank(shopInfo.getOwnerNickName()) ? shopInfo.getOwnerNickName()
                : shopInfo.getOwnerName();
        ChattingActivityFactory.startChatting(activity, name, shopInfo.getUserId());
    }

    public void recycleView() {
        ImageWorker.recycleImageViewChilds(root);
    }

    public void initLike(Boolean isFromLikedList, ProgressBar progressBar, int requestCodeLoginForFavorite,
                         int requestCodeLoginForUnFavorite) {
        // A null Boolean counts as not liked.
        isLiked = isFromLikedList != null && isFromLikedList;
        likeProgressBar = progressBar;
        final Button btnLike = (Button) root.findViewById(R.id.shop_view_btn_like);
        btnLike.setVisibility(View.VISIBLE);
        showLike(btnLike);
        // One task instance serves both the status query and every later like or unlike click.
        final OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) activity.getApplication()).getZhiyueModel());
        // The server is asked only when the shop is not already known to be liked. A null status,
        // such as after an error, leaves the current state alone.
        if (!isLiked && shopInfo != null && StringUtils.isNotBlank(shopInfo.getItemId())) {
            // 不是从收藏列表打开：向服务端查询当前用户是否已收藏
            task.getStatus(shopInfo.getItemId(), new OrderAsyncTask.StatusCallback() {
                @Override
                public void handle(Exception e, OrderStatusManager.Status status) {
                    if (status != null) {
                        isLiked = status.isLiked();
                        showLike(btnLike);
                    }
                }

                @Override
                public void onBegin() {
                }
            });
        }
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopInfo == null || StringUtils.isBlank(shopInfo.getItemId())) {
                    return;
                }
                // The direction is fixed at click time, so a later status update cannot change
                // which request this click sends.
                final boolean like = !isLiked;
                ActionTask.ActionCallback callback = new ActionTask.ActionCallback() {
                    @Override
                    public void onBegin() {
                        btnLike.setEnabled(false);
                        if (likeProgressBar != null) {
                            likeProgressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void handle(Exception e, ActionMessage message) {
                        btnLike.setEnabled(true);
                        if (likeProgressBar != null) {
                            likeProgressBar.setVisibility(View.GONE);
                        }
                        // Only an OK code flips isLiked. An exception shows its own notice, and
                        // any other outcome, including a null message, shows the like or unlike
                        // failure text.
                        if (e == null && message != null && message.getCode() == ActionMessage.CODE_OK) {
                            isLiked = like;
                            showLike(btnLike);
                            Notice.notice(activity, like ? R.string.shop_view_like_success
                                    : R.string.shop_view_unlike_success);
                        } else if (e != null) {
                            Notice.noticeException(activity, e);
                        } else {
                            Notice.notice(activity, like ? R.string.shop_view_like_failed
                                    : R.string.shop_undo_like_failed);
                        }
                    }
                };
                if (like) {
                    task.likeOrder(shopInfo.getItemId(), callback);
                } else {
                    task.unlikeOrder(shopInfo.getItemId(), callback);
                }
            }
        });
    }

    private void showLike(Button btnLike) {
        btnLike.setText(isLiked ? R.string.shop_view_liked : R.string.shop_view_like);
    }

    public boolean getIsLiked() {
        return isLiked;
    }
}
