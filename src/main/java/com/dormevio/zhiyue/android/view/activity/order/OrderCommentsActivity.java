/*
 * Shows the comment thread for one order item, lets the user post or reply, and reports back to
 * the caller whether anything changed. start passes the item id and the caller's current count.
 * onCreate builds the input footer and its controller first, because the list controller and the
 * reply callback both drive it. The commented flag and commentCount are shared by the new-comment
 * and delete callbacks. They are kept in the saved-state bundle across recreation and read by
 * finish to build the result.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostController;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

/**
 * Receives emoticon and backspace events from the emoticon input fragments and forwards them to
 * the comment input controller; sticker input is turned down.
 */
public class OrderCommentsActivity extends FrameActivity implements
		EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener,
		StickerGridFragment.OnStickerClickedListener {

	/**
	 * Bundle key for the id of the comment being replied to; it is written only while a reply is
	 * pending, and its presence restores reply mode in onCreate.
	 */
	private static final String BUNDLE_COMMENT_ID = "bundle_comment_id";

	private static final String BUNDLE_COMMENT_RESEVED_TEXT = "bundle_comment_reseved_text";

	private static final String BUNDLE_COMMENT_IMAGES = "bundle_comment_images";

	AudioPlayMap audioPlayMap;

	private static final String TAG = "OrderCommentsActivity";

	private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";
	/**
	 * Set whenever a comment is added or deleted; finish returns a result only when it is true.
	 */
	private boolean commented = false;
	/**
	 * Starts from the caller's count and moves by one per post or delete; a delete never takes it
	 * below zero.
	 */
	private int commentCount = 0;
	private static final String BUNDLE_COMMENTED = "bundle_commented";
	private static final String BUNDLE_COMMENT_COUNT = "bundle_comment_count";

	static final String OrderItemId = "orderItemId";
	public static final String COMMENT_COUNT = "comment_count";
	/**
	 * Result code that finish sends back when commented is true, with the updated count under
	 * COMMENT_COUNT.
	 */
	public static final int COMMENTED = 1;

	/**
	 * Request codes handed to the input controller; onActivityResult routes results back by these
	 * same values.
	 */
	static final int LOGIN_FOR_COMMENT_FLAG = 1;
	static final int TAKE_PICTURE_FLAG = 2;
	static final int PEEK_PICTURE_FLAG = 3;

	/**
	 * Started for result so the caller can read COMMENTED and the new count when this screen
	 * closes.
	 */
	public static void start(Activity activity, String orderItemId,
			int commentCount, int requestCode) {
		Intent intent = new Intent(activity, OrderCommentsActivity.class);
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(COMMENT_COUNT, commentCount);
		activity.startActivityForResult(intent, requestCode);
	}

	CommentInputViewV2Controller commentInputViewController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comments);
		super.initSlidingMenu(false);

		String orderItemId = getIntent().getStringExtra(OrderItemId);

		// Defaults to 0 when the caller passed no count; a saved-state value overrides it later in
		// onCreate.
		commentCount = getIntent().getIntExtra(COMMENT_COUNT, 0);

		((TextView) findViewById(R.id.header_title))
				.setText(R.string.title_activity_comment);

		View commentView = findViewById(R.id.footer);
		String text = "";
		// The draft text is restored here, before the input view is built, because the view takes
		// its initial text in its constructor.
		if (savedInstanceState != null)
			text = savedInstanceState.getString(BUNDLE_COMMENT_STATE);
		RelativeLayout startRecord = (RelativeLayout) this
				.findViewById(R.id.lay_start_record);
		RelativeLayout cancelRecord = (RelativeLayout) this
				.findViewById(R.id.lay_cancel_record);
		CommentInputViewV2 commentInputView = new CommentInputViewV2(
				commentView, text, startRecord, cancelRecord);

		// The base ReplyMeta has an empty prefix and no comment id, which targets the order item
		// itself rather than another comment.
		commentInputViewController = new CommentInputViewV2Controller(
				getActivity(), commentInputView, LOGIN_FOR_COMMENT_FLAG, false,
				new CommentInputViewController.ReplyMeta("", orderItemId, null),
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG,
				CommentDraft.COMMENT_TYPE_SHOP);
		commentInputViewController.setVisible(true);
		audioPlayMap = new AudioPlayMap();
		forumPostController = new ForumPostController(getActivity(),
				(LoadMoreListView) findViewById(R.id.list),
				null,
				commentInputViewController,
				orderItemId,
				null,
				new ForumPostItemMoreDialog.OnReplyClickListener() {

					public void onReply(String replyCommentId,
							String appellation) {
						// Long names are cut so the reply prefix stays short: a 12-character name
						// becomes its first 10 characters followed by "..".
						if (appellation.length() > 10) {
							appellation = appellation.substring(0, 10) + "..";
						}
						String resevedText = "回复 " + appellation + "：";
						// Puts the input into reply mode aimed at replyCommentId, with the prefix
						// as its reserved text.
						commentInputViewController
								.beginReplyMeta(new CommentInputViewController.ReplyMeta(
										resevedText, orderItemId,
										replyCommentId));
					}
				},

				// Deleted Comment Callback
				new ForumPostItemMoreDialog.OnDeletedCommentCallback() {

					public void onDeletedComment() {
						// A delete also counts as a change, so the caller gets a result; the count
						// floors at zero, so deleting at 0 leaves 0.
						commented = true;
						if (commentCount > 0) {
							commentCount--;
						}
					}
				}, audioPlayMap, CommentDraft.COMMENT_TYPE_SHOP, getString(R.string.order_none_comment),
				getString(R.string.order_no_more_comment));

		// Restoring runs after both controllers exist because it feeds images and reply state into
		// the input controller. An exception stops the remaining steps and is dropped.
		if (savedInstanceState != null) {
			try {
				commented = savedInstanceState.getBoolean(BUNDLE_COMMENTED,
						false);
				commentCount = savedInstanceState.getInt(BUNDLE_COMMENT_COUNT,
						commentCount);

				String json = savedInstanceState
						.getString(BUNDLE_COMMENT_IMAGES);
				if (StringUtils.isNotBlank(json)) {
					List<ImageDraftImpl> list = JsonParser.getArrayEx(json,
							ImageDraftImpl.class);
					if (list != null) {
						commentInputViewController.setImageList(list);
						// Opens the extra panel so restored images are visible at once.
						commentInputViewController.setMoreViewPanelVisible(true);
					}
				}

				String replyId = savedInstanceState
						.getString(BUNDLE_COMMENT_ID);
				// Reply mode is restored only for a non-blank comment id, the same condition used
				// when saving.
				if (StringUtils.isNotBlank(replyId)) {
					String resevedText = savedInstanceState
							.getString(BUNDLE_COMMENT_RESEVED_TEXT);
					commentInputViewController
							.beginReplyMeta(new CommentInputViewController.ReplyMeta(
									resevedText, orderItemId, replyId));
				}
			} catch (Exception e) {
			}
		}

		commentInputViewController
				.setCallback(new CommentInputViewController.Callback() {

					// After a post the list is reloaded and the count grows by one.
					public void onNewComment(ActionMessage msg) {
						forumPostController.refresh();
						commented = true;
						commentCount++;
						notice(R.string.forum_comment_post_success);
					}
				});

		findViewById(R.id.header_more).setVisibility(View.GONE);
	}

	ForumPostController forumPostController;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases bitmaps held by image views under the root once the screen is destroyed.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.activity_root));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A login result re-shows the social binding option whatever the resultCode.
		case LOGIN_FOR_COMMENT_FLAG:
			commentInputViewController.setSnsBindShow(true);
			break;
		case TAKE_PICTURE_FLAG:
		// Camera and gallery results go to the input controller, which holds the image list.
		case PEEK_PICTURE_FLAG:
			commentInputViewController.onActivityResult(requestCode,
					resultCode, data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause(), cancel all");
		super.onPause();
		// Releases the audio map shared with the list items each time the screen pauses.
		audioPlayMap.recycle();
	}

	/**
	 * Routes through finish so the comment result is attached before closing.
	 */
	public void onFinishClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		Log.d(TAG, "finish()");
		// With no change no result is set, so the caller receives the default canceled result.
		if (commented) {
			Intent data = new Intent();
			data.putExtra(COMMENT_COUNT, commentCount);
			setResult(COMMENTED, data);
		}

		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putBoolean(BUNDLE_COMMENTED, commented);
			outState.putInt(BUNDLE_COMMENT_COUNT, commentCount);

			// Draft text is read straight from the input's EditText by id; onCreate hands it back
			// to the input view constructor.
			EditText editText = (EditText) findViewById(R.id.text);
			outState.putString(BUNDLE_COMMENT_STATE,
					editText.getText().toString());

			if (commentInputViewController != null) {
				// Images are saved as JSON only when the list is non-empty; onCreate parses them
				// back into ImageDraftImpl objects.
				if (commentInputViewController.getImageInfos() != null
						&& commentInputViewController.getImageInfos().size() > 0) {
					String json = JsonWriter
							.writeValue(commentInputViewController
									.getImageInfos());
					outState.putString(BUNDLE_COMMENT_IMAGES, json);
				}

				CommentInputViewController.ReplyMeta meta = commentInputViewController.getReplyMeta();
				if (meta != null) {
					// Reply target and prefix are saved together, and only when a comment id is
					// set.
					if (StringUtils.isNotBlank(meta.getCommentId())) {
						outState.putString(BUNDLE_COMMENT_ID,
								meta.getCommentId());
						outState.putString(BUNDLE_COMMENT_RESEVED_TEXT,
								meta.getResevedText());
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		commentInputViewController.onEmojiconClicked(emojicon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {
		return false;
	}

	@Override
	public void onStickerClicked(Sticker sticker) {

	}

}
