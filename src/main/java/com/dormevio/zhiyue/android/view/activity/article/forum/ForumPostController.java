/*
 * Drives the comment list of one shop item. The inner CommentAdapter fetches pages through the
 * model's shop comments call, renders each comment with author, time, a reply prefix and
 * thumbnails, and manages a footer for the empty and end states. Clicking a row opens
 * ForumPostItemMoreDialog with reply and, when allowed, delete. A delete removes the row locally,
 * redraws, then calls the caller's callback. Loading starts in the constructor, and refresh
 * reloads the first page.
 */
package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.comment.CommentMeta;
import com.dormevio.zhiyue.android.model.meta.comment.CommentMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.commen.LoadMoreAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

/**
 * 商铺的评论列表: 下拉刷新, 加载更多; 点一条评论可回复或删除
 */
public class ForumPostController {

    static final String PAGE_SIZE = "20";

    final Activity activity;
    final ZhiyueModel zhiyueModel;
    final LoadMoreListView listView;
    final CommentInputViewV2Controller inputController;
    final String itemId;
    final String ownerUserId;
    final ForumPostItemMoreDialog.OnReplyClickListener replyListener;
    final ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCallback;
    final AudioPlayMap audioPlayMap;
    final int commentType;
    /**
     * Footer texts: noneText when nothing loaded, noMoreText when there is nothing left to load.
     */
    final String noneText;
    final String noMoreText;
    final ZhiyueScopedImageFetcher imageFetcher;
    final TextView statusView;
    /**
     * Thumbnail edge in pixels, 80dp converted for this screen's density, used for both width and
     * height.
     */
    final int imageSize;
    final CommentAdapter comments;

    /**
     * @param ownerUserId
     *            商铺主人, 可删除任何评论(为 null 时只能删除自己的评论)
     */
    public ForumPostController(Activity activity, LoadMoreListView listView, View headerView,
            CommentInputViewV2Controller inputController, String itemId, String ownerUserId,
            ForumPostItemMoreDialog.OnReplyClickListener replyListener,
            ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCallback, AudioPlayMap audioPlayMap,
            int commentType, String noneText, String noMoreText) {
        this.activity = activity;
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        this.zhiyueModel = application.getZhiyueModel();
        this.imageFetcher = application.createScopedImageFetcher();
        this.listView = listView;
        this.inputController = inputController;
        this.itemId = itemId;
        this.ownerUserId = ownerUserId;
        this.replyListener = replyListener;
        this.deletedCallback = deletedCallback;
        this.audioPlayMap = audioPlayMap;
        this.commentType = commentType;
        this.noneText = noneText;
        this.noMoreText = noMoreText;
        this.imageSize = DensityUtil.dp2px(activity, 80);

        ListView list = listView.getRefreshableView();
        // The optional header sits above all comments.
        if (headerView != null)
            list.addHeaderView(headerView);
        statusView = (TextView) activity.getLayoutInflater().inflate(R.layout.forum_post_status, list, false);
        // The footer is added as non-selectable and stays hidden until showStatus finds no more
        // pages.
        list.addFooterView(statusView, null, false);
        statusView.setVisibility(View.GONE);
        comments = new CommentAdapter();
        // The first page loads as soon as the controller is built.
        comments.load(true);
    }

    public void refresh() {
        comments.load(true);
    }

    boolean canDelete(CommentMeta comment) {
        String userId = zhiyueModel.getUserId();
        // Delete is allowed for the comment's author and for the shop owner. With a null
        // ownerUserId, only the second check can no longer match an owner.
        return StringUtils.equals(userId, comment.getUserId()) || StringUtils.equals(userId, ownerUserId);
    }

    void onItemClick(final CommentMeta comment) {
        ForumPostItemMoreDialog.show(activity, zhiyueModel, comment, canDelete(comment), replyListener,
                new ForumPostItemMoreDialog.OnDeletedCommentCallback() {
                    @Override
                    public void onDeletedComment() {
                        // Removes from the adapter's own loaded data and then calls show(), so no
                        // reload is needed. The data is null when no page has loaded yet.
                        if (comments.data != null)
                            comments.data.getItems().remove(comment);
                        comments.show();
                        if (deletedCallback != null)
                            deletedCallback.onDeletedComment();
                    }
                });
    }

    class CommentAdapter extends LoadMoreAdapter<CommentMetas, CommentMeta> {

        CommentAdapter() {
            super(ForumPostController.this.activity, ForumPostController.this.listView, null);
        }

        @Override
        protected CommentMetas fetch(boolean isNew, String next) throws Exception {
            // next is the cursor from the previous page's getNext. isNew is not used here, so the
            // cursor passed on a reload is up to LoadMoreAdapter.
            return zhiyueModel.getShopComments(itemId, next, PAGE_SIZE);
        }

        @Override
        protected String next(CommentMetas data) {
            return data.getNext();
        }

        @Override
        protected List<CommentMeta> items(CommentMetas data) {
            return data.getItems();
        }

        @Override
        protected void showStatus(boolean more) {
            // Text depends on the count and visibility on more. For example, 0 comments and no
            // more pages shows noneText. 35 comments with a next page keeps the footer hidden.
            statusView.setText(getCount() == 0 ? noneText : noMoreText);
            statusView.setVisibility(more ? View.GONE : View.VISIBLE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = activity.getLayoutInflater().inflate(R.layout.forum_post_item, parent, false);
            // Positions here are adapter positions, which exclude the list header, so they index
            // the loaded comments directly.
            final CommentMeta comment = data.get(position);
            ((TextView) view.findViewById(R.id.text_forum_user)).setText(comment.getUserName());
            ((TextView) view.findViewById(R.id.text_forum_time)).setText(DateUtils.format(comment.getCreateTime()));
            // Null text becomes empty so a reply prefix can still be prepended.
            String text = comment.getText() == null ? "" : comment.getText();
            // A reply shows the formatted reply-to string in front of the comment text.
            if (StringUtils.isNotBlank(comment.getReplyName()))
                text = activity.getString(R.string.social_comment_reply_to, comment.getReplyName()) + text;
            ((TextView) view.findViewById(R.id.text_forum_content)).setText(text);
            LinearLayout images = (LinearLayout) view.findViewById(R.id.lay_forum_images);
            // Recycled rows still hold the previous comment's thumbnails, so these are handed to
            // ImageWorker and removed before the new ones are added.
            ImageWorker.recycleImageViewChilds(images);
            images.removeAllViews();
            if (comment.getImages() != null) {
                for (ImageInfo image : comment.getImages()) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                    // Leaves a 4dp gap to the right of each thumbnail.
                    params.rightMargin = DensityUtil.dp2px(activity, 4);
                    images.addView(imageView, params);
                    imageFetcher.loadImage(image.getImageId(), imageSize, imageSize, imageView, null);
                }
            }
            // The image row is hidden when the comment has no images, so it takes no space.
            images.setVisibility(images.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            // The listener is set on every bind, so a recycled row opens the dialog for its
            // current comment.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(comment);
                }
            });
            return view;
        }
    }
}
