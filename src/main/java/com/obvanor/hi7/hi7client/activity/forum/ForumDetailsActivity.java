/*
 * Shows one forum topic and its comments. The topic id and options come from the launching intent.
 * The activity requests the topic detail, parses the JSON in a BackgroundTask into a ForumTopic,
 * and binds it to ForumDetailAdapter. It then pages comments 15 at a time through
 * loadMoreComments. Replies are started by ForumPostEvent through EventBus, which is registered in
 * onCreate and unregistered in onDestroy. Input drafts are kept per reply target or per topic,
 * saved when the keyboard hides and restored when it shows. Any load failure shows a
 * NetworkErrorView, whose reload runs the detail request again.
 */
package com.obvanor.hi7.hi7client.activity.forum;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.utils.SystemUtil;
import com.obvanor.hi7.foundation.widget.AlertDialogFactory;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.WebViewProgressBar;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.adapter.LoadMoreAdapter;
import com.obvanor.hi7.hi7client.activity.forum.adapter.ForumDetailAdapter;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic.TopicSectionInfo;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic.TopicTagInfo;
import com.obvanor.hi7.hi7client.activity.forum.event.ForumPostEvent;
import com.obvanor.hi7.hi7client.activity.forum.event.ForumStateEvent;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.dialog.ShareAllDialog;
import com.obvanor.hi7.hi7client.dialog.ShareAllDialog.ShareAllCallback;
import com.obvanor.hi7.hi7client.anim.SimpleAnimationListener;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.LoadMoreView.LoadState;
import com.obvanor.hi7.hi7client.widget.NetworkErrorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区贴子详情
 * 
 */
public class ForumDetailsActivity extends ToolbarActivity implements
		LoadMoreAdapter.OnLoadMoreListener, NetworkErrorView.OnReloadListener {

	/**
	 * When this extra is true, onCreate shows a share dialog with the intent's shareCount.
	 */
	public static final String EXTRA_KEY_IS_NEW_CREATE = "isNewCreate";

	/**
	 * Keys the detail request, the comment requests and the draft map when not replying;
	 * getStringExtra may replace the empty default with null if the extra is absent.
	 */
	private String topicId = "";
	/**
	 * Defaults to -1 when the intent omits it; it is only passed on to the share dialog.
	 */
	private int forumPosition;
	private String fromSource;
	private View loadingView;
	private EditText commentInput;
	private ImageButton moreButton;
	private TextView shareButton;
	private ViewStub firstEnterStub;
	private View firstEnterBackground;
	private RecyclerView recyclerView;
	private NetworkErrorView errorView;

	/**
	 * Recycler width from the previous layout pass; it stays 0 until the first pass, so that pass
	 * never triggers a header recount.
	 */
	private int lastWidth;
	/**
	 * Adapter position of the comment being replied to, scrolled into view when the keyboard
	 * opens.
	 */
	private int replyPosition;
	private boolean isNewCreate;
	/**
	 * Empty means the input targets the topic itself; otherwise it holds the id of the comment
	 * being replied to and serves as that reply's draft key.
	 */
	private String replyToId = "";
	private String replyTargetName;
	private String commentContent;
	/**
	 * Last page number reported by the server; the next request asks for pageNum + 1, so the first
	 * request asks for page 1.
	 */
	private int pageNum;

	/**
	 * Set after a page shorter than 15; while true, a newly posted comment is inserted into the
	 * adapter right away.
	 */
	private boolean noMoreData = false;
	private BusinessRequest detailRequest;
	/**
	 * Scratch buffer, cleared and refilled on each successful page load before being handed to the
	 * adapter.
	 */
	ArrayList<ForumComment> forumItems = new ArrayList<ForumComment>();
	private WebViewProgressBar progressBar;

	/**
	 * Drafts keyed by reply comment id, or by topicId for a plain comment; an entry is removed
	 * after a successful post.
	 */
	private HashMap<String, String> inputDrafts = new HashMap<String, String>();
	final private static String EMPTY_TEXT = "";

	private ForumDetailAdapter forumAdapter;
	private ForumTopic forumDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forumdetails);
		AnalyticsManager.getInstance().onPageStart(EMPTY_TEXT);
		int shareCount = 0;

		if (getIntent() != null) {
			topicId = getIntent().getStringExtra("intent_key_topic_id");
			forumPosition = getIntent().getIntExtra(
					"intent_key_forum_position", -1);
			fromSource = getIntent().getStringExtra("intent_key_forum_from");
			isNewCreate = getIntent().getBooleanExtra(EXTRA_KEY_IS_NEW_CREATE,
					false);
			shareCount = getIntent().getIntExtra("shareCount", 0);
		}

		showToolbar(false);
		updateVirtualKeyHeight();

		// 首次进入此版块
		isFirstEnter();
		// Must follow updateVirtualKeyHeight, which binds the views that isFirstEnter and the
		// request callbacks use.
		loadForumDetail();

		// 发布贴子成功后进入详情页面后显示分享成功数量
		if (isNewCreate) {

			// The share count from the intent is shown as text, and sharing uses whatever
			// forumDetail holds when the user taps.
			final ShareAllDialog shareDialog = ShareAllDialog
					.newInstance(String.valueOf(shareCount));
			shareDialog.setCallback(new ShareAllCallback() {
				@Override
				public void onShareAll() {
					ForumActionHelper.sharePost(forumDetail);
				}
			});
			shareDialog
					.addOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							shareDialog.close();
						}
					});
			shareDialog.show();
		}

		// Registered last; onDestroy unregisters, so reply and state events reach only a live
		// activity.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		AnalyticsManager.getInstance().onPageEnd(EMPTY_TEXT);
		if (forumAdapter != null) {
			forumAdapter.refreshHeader();
		}
		// detailRequest is nulled in onFinally, so only a request still in flight is cancelled
		// here.
		if (detailRequest != null) {
			detailRequest.cancel();
		}
	}

	/**
	 * Looks up the views, routes their clicks to onViewClick, creates the adapter with the
	 * progress bar and hooks load-more to onLoadMore.
	 */
	private void updateVirtualKeyHeight() {
		findViewById(R.id.img_finish).setOnClickListener(this);
		findViewById(R.id.btn_comment).setOnClickListener(this);

		commentInput = (EditText) findViewById(R.id.et_comment_content);
		moreButton = (ImageButton) findViewById(R.id.btn_right_more);
		shareButton = (TextView) findViewById(R.id.btn_right_one_share);
		firstEnterStub = (ViewStub) findViewById(R.id.viewStub_first_forum);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView_forum_details);
		loadingView = findViewById(R.id.forum_detail_loading);
		moreButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		/**
		 * 先隐藏分享按钮
		 */
		moreButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);

		progressBar = new WebViewProgressBar(
				(FrameLayout) findViewById(R.id.forum_progress_container));
		progressBar.hide();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(forumAdapter = new ForumDetailAdapter(this,
				recyclerView, progressBar));
		// Keeps up to 10 recycled views of view type 1 in the pool.
		recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 10);
		forumAdapter.setLoadMoreListener(this);
		// 点击列表区域隐藏键盘
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isSystemKeyboardShown()) {
						hideAllKeyboard();
					}
				}
				// Returning false lets the RecyclerView still scroll and handle the touch after
				// the keyboard is hidden.
				return false;
			}
		});
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.img_finish:
			finish();
			break;
		case R.id.btn_comment: // 点击提交评论
			submitComment();
			break;
		case R.id.btn_right_more: // 分享
			// Share opens only when neither the loading view nor the error view is showing; the
			// button itself stays hidden until bindDetail runs.
			if (loadingView.getVisibility() != View.VISIBLE
					&& (errorView == null || errorView.getVisibility() != View.VISIBLE)) {
				AnalyticsManager.getInstance().onEvent(EMPTY_TEXT,
						"展开右上角分享");
				ForumActionHelper.showShareDialog(forumDetail, fromSource,
						forumPosition);
			}
			break;
		// Tapping the first-enter overlay background dismisses it.
		case R.id.view_bg:
			firstEnterStub.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSystemSoftKeyboardChanged(boolean isShow, int keyboardSize) {
		super.onSystemSoftKeyboardChanged(isShow, keyboardSize);
		if (isShow) {
			// When replying, the replied-to comment is scrolled into view instead of restoring the
			// topic draft.
			if (!TextUtils.isEmpty(replyToId)) {
				recyclerView.scrollToPosition(replyPosition);
			} else {
				/**
				 * 恢复之前保存的输入草稿，草稿在评论成功后删除
				 */
				restoreInputDraft();
			}
		} else {

			/**
			 * 键盘收起时保存当前输入为草稿
			 */
			updateNavigationButtons();
			// The draft is saved first because findRightButtonItem clears both replyToId and the
			// input text.
			if (!TextUtils.isEmpty(replyToId)) {
				findRightButtonItem();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;

		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop,
				oldRight, oldBottom);

		// The header is recounted only when the width changes after the first layout.
		if (lastWidth > 0 && recyclerView.getWidth() != lastWidth) {
			forumAdapter.updateHeaderCounts(recyclerView.getWidth(),
					recyclerView.getHeight());
		}
		lastWidth = recyclerView.getWidth();
	}

	/**
	 * 退出回复状态，设置输入框取消默认提示文字,清空输入内容
	 * */
	private void findRightButtonItem() {
		replyToId = "";
		commentInput.setHint(R.string.forum_detail_inputBar_hint);
		commentInput.setText("");
	}

	/**
	 * 保存输入框内容为草稿，回复时以回复的评论为键，否则以贴子id为键
	 */
	private void updateNavigationButtons() {
		if (!TextUtils.isEmpty(replyToId)) {
			inputDrafts.put(replyToId, commentInput.getText().toString());
		} else {
			inputDrafts.put(topicId, commentInput.getText().toString());
		}
	}

	/**
	 * 进入时在系统键盘开启时恢复退出时的输入
	 **/
	private void restoreInputDraft() {
		final String input;
		if (TextUtils.isEmpty(replyToId)) {
			input = inputDrafts.get(topicId);
		} else {
			input = inputDrafts.get(replyToId);
		}
		// An empty or missing draft clears the field; a draft such as "hello" is restored with the
		// cursor placed at index 5.
		if (!TextUtils.isEmpty(input)) {
			commentInput.setText(input);
			commentInput.setSelection(input.length());
		} else {
			commentInput.setText("");
		}
	}

	/**
	 * 提交评论
	 */
	private void submitComment() {
		commentContent = commentInput.getText().toString();
		// Replacing the empty pattern with empty text leaves the string unchanged, so only
		// zero-length input is rejected.
		if (TextUtils.isEmpty(commentContent.replaceAll(EMPTY_TEXT,
				EMPTY_TEXT))) {
			toast(R.string.forum_0024);
			return;

		}

		// An empty replyToId posts a top-level comment on the topic.
		BusinessRequest request = ApiRequests.createDcCommentRequest(replyToId,
				commentContent, topicId);
		request.setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest request, Object data) {
				// Callbacks can arrive after the activity has ended, so UI work is skipped then.
				if (isFinishing() || isDestroyed()) {
					return;
				}
				AnalyticsManager.getInstance().onEvent(EMPTY_TEXT,
						"成功发表评论");
				toast(R.string.forum_0025);
				// The draft is removed under the key it was saved with, which must happen before
				// findRightButtonItem clears replyToId.
				if (TextUtils.isEmpty(replyToId)) {
					inputDrafts.remove(topicId);
				} else {
					inputDrafts.remove(replyToId);
				}

				findRightButtonItem();
				// The new comment is inserted locally only when every page is already loaded.
				if (noMoreData) {
					addForumItem(data, false);
				}
				SystemUtil.hideSoftInputFromWindow(commentInput);
			}

			@Override
			public void onFailure(MSHttpRequest request, MSHttpException e,
					@Nullable Object data) {
				if (isFinishing() || isDestroyed()) {
					return;
				}
				SystemUtil.hideSoftInputFromWindow(commentInput);
			}

		});
		request.execute();
	}

	/**
	 * With addEnd false the comment goes straight into the adapter, marked not praised; with
	 * addEnd true it is buffered in forumItems for a batch add. Any data that is not a JSONObject
	 * is ignored.
	 */
	private void addForumItem(Object data, boolean addEnd) {
		if (data instanceof JSONObject) {
			ForumComment item = ForumComment.fromJson((JSONObject) data);
			if (!addEnd) {
				item.setHasPraised("0");
				forumAdapter.addComment(item);
			} else {
				forumItems.add(item);
			}
		}
	}

	/**
	 * 加载贴子内容
	 */
	private void loadForumDetail() {

		// Kept in a field so onDestroy can cancel it.
		detailRequest = ApiRequests.dcInfoRequest(topicId);
		detailRequest.setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest request, Object data) {
				if (isFinishing() || isDestroyed()) {
					return;
				}

				// A response counts as a topic only if it is a JSONObject with a non-empty tid;
				// otherwise the user sees a dialog, and its button finishes the activity.
				boolean hasDetail = data instanceof JSONObject
						&& !TextUtils.isEmpty(((JSONObject) data)
								.optString("tid"));
				if (hasDetail) {
					handleDetailData(data);
				} else {
					/**
					 * 未获取到贴子内容，提示后关闭页面
					 */
					AlertDialogFactory
							.dialogWithOk(0, R.string.forum_0027)
							.setOnButtonClickListener(
									new BaseDialog.OnButtonClickListener() {

										@Override
										public void onButtonClick(
												BaseDialog dialog, int which) {
											finish();
										}
									}).show();
				}

			}

			@Override
			public void onFailure(MSHttpRequest request, MSHttpException e,
					@Nullable Object data) {

				showRetry();
			}

			@Override
			public void onFinally(MSHttpRequest request) {
				detailRequest = null;
			}
		});
		detailRequest.execute();

	}

	private void handleDetailData(Object data) {

		// Parsing runs in doInBackground, and its result is passed to onPostExecute for binding.
		GlobalThreadQueue.shareInstance().postToWork(data,
				new BackgroundTask() {
					@Override
					@Nullable
					protected Object doInBackground(@Nullable Object data) {
						return parseDetail(data);
					}

					@Override
					protected void onPostExecute(@Nullable Object result) {
						ForumTopic forum = (ForumTopic) result;
						bindDetail(forum);
					}

					@Nullable
					protected ForumTopic parseDetail(@Nullable Object data) {
						if (!(data instanceof JSONObject)) {
							return null;
						}

						// parseForumDetail must run first: it assigns forumDetail with the empty
						// lists that the three parsers below append into.
						forumDetail = parseForumDetail((JSONObject) data);
						parseTags((JSONObject) data);
						parseHotComments((JSONObject) data);
						parseMedia((JSONObject) data);
						return forumDetail;
					}

					protected void bindDetail(@Nullable ForumTopic forum) {
						if (isFinishing() || isDestroyed()) {
							return;
						}
						// A null result, from data that is not a JSONObject, switches to the retry
						// view.
						if (forum == null) {
							showRetry();
							return;
						}
						moreButton.setVisibility(View.VISIBLE);
						// For any status other than 1 the loading view is hidden now; for status 1
						// it stays until a ForumStateEvent arrives.
						if (StringUtils.str2Int(forumDetail.getStatus()) != 1) {
							// 状态不为1时隐藏掉原来的loading
							hideLoading();
						}
						// The topic is bound first, then the first comment page is requested.
						forumAdapter.setForumAndAddComments(forumItems,
								forumDetail);
						loadMoreComments();
					}
				});
	}

	private ForumTopic parseForumDetail(JSONObject jsonObject) {
		ForumTopic forum = new ForumTopic();
		forum.setTopicId(jsonObject.optString("tid"));
		forum.setHeadImg(jsonObject.optString("headImg"));
		forum.setNickName(jsonObject.optString("nickName"));
		forum.setCommentNum(jsonObject.optString("commentNum"));
		forum.setViewNum(jsonObject.optString("viewNum"));
		forum.setType(jsonObject.optString("type"));
		forum.setDistance(jsonObject.optString("distance"));
		forum.setLocationDesc(jsonObject.optString("locationDesc"));
		forum.setCreateTime(jsonObject.optString("createTime"));
		forum.setCreateTimeF(jsonObject.optString("createTimeF"));
		forum.setContent(jsonObject.optString("summary"));
		forum.setTarget(jsonObject.optString("target"));
		forum.setContentType(jsonObject.optString("contentType"));
		forum.setExtraInfo(jsonObject.optString(EMPTY_TEXT));
		forum.setUserId(jsonObject.optString("userId"));
		forum.setRelation(jsonObject.optString("relation"));
		// Falls back to "0" when isAnon is absent.
		forum.setAnon(jsonObject.optString("isAnon", "0"));
		forum.setReplies(new ArrayList<TopicSectionInfo>());
		forum.setHotComments(new ArrayList<ForumComment>());
		forum.setMedia(new ArrayList<TopicTagInfo>());
		return forum;
	}

	private void parseTags(JSONObject jsonObject) {
		JSONArray tags = jsonObject.optJSONArray("tags");
		// The null check in the loop condition means a missing array adds no entries.
		for (int i = 0; tags != null && i < tags.length(); i++) {
			TopicSectionInfo item = new TopicSectionInfo();
			JSONObject jSon = tags.optJSONObject(i);
			item.setName(jSon.optString("name"));
			item.setParentId(jSon.optString("parentId"));
			item.setPhoto(jSon.optString("photo"));
			item.setSort(jSon.optString("sort"));
			item.setStatus(jSon.optString("status"));
			// Each tag's tid is stored as the item's extra value.
			item.setExtraValue(jSon.optString("tid"));
			forumDetail.getReplies().add(item);
		}
	}

	private void parseHotComments(JSONObject jsonObject) {
		JSONArray hotComments = jsonObject.optJSONArray("hotComments");
		for (int i = 0; hotComments != null && i < hotComments.length(); i++) {
			ForumComment item = new ForumComment();
			JSONObject jSon = hotComments.optJSONObject(i);
			item.setHeadImg(jSon.optString("headImg"));
			item.setNickName(jSon.optString("nickName"));
			item.setComment(jSon.optString("comment"));
			item.setCommentId(jSon.optString("commentId"));
			item.setHasPraised(jSon.optString("hasPraised"));
			item.setSort(jSon.optString("sort"));
			item.setExtraInfo(jSon.optString(EMPTY_TEXT));
			item.setCreateTimeF(jSon.optString("createTimeF"));
			item.setPraised(jSon.optString("praised"));
			forumDetail.getHotComments().add(item);
		}
	}

	private void parseMedia(JSONObject jsonObject) {
		JSONArray hotComments = jsonObject.optJSONArray("media");
		for (int i = 0; hotComments != null && i < hotComments.length(); i++) {
			TopicTagInfo item = new TopicTagInfo();
			JSONObject jSon = hotComments.optJSONObject(i);
			item.setExtraValue(jSon.optString(EMPTY_TEXT));
			item.setStatus(jSon.optString("status"));
			item.setCreateTime(jSon.optString("createTime"));
			// The media thumbnail is stored as the item's extra info.
			item.setExtraInfo(jSon.optString("thumbnail"));
			item.setExtraTag(jSon.optString(EMPTY_TEXT));
			item.setType(jSon.optString("type"));
			item.setUrl(jSon.optString("url"));
			forumDetail.getMedia().add(item);
		}
	}

	@Override
	public void onLoadMore() {
		loadMoreComments();
	}

	/**
	 * 上拉加载更多评论
	 */
	private void loadMoreComments() {

		// The page number comes from the last response; for example, after page 2 has loaded this
		// asks for page 3.
		BusinessRequest request = ApiRequests.dcCommentListRequest(topicId,
				pageNum + 1, false);
		request.setCallback(new HttpCallbackEmptyImplements() {
			@Override
			public void onSuccess(MSHttpRequest request, Object data) {

				if (isFinishing() || isDestroyed()) {
					return;
				}
				forumItems.clear();
				JSONObject josonData = (JSONObject) data;
				// pageNum is taken from the server rather than incremented here, so a failed
				// request repeats the same page.
				pageNum = josonData.optInt("pageNum");
				JSONArray commentArr = josonData.optJSONArray("list");
				for (int i = 0; i < commentArr.length(); i++) {
					JSONObject comment = commentArr.optJSONObject(i);
					addForumItem(comment, true);
				}

				forumAdapter.addComments(forumItems);
				// 返回条数不足一页(15条)时表示没有更多评论
				if (commentArr.length() != 15) {
					forumAdapter.getLoadMoreView().applyState(
							LoadState.LOAD_NOT_MORE, true);
					if (commentArr.length() == 0) {
						forumAdapter.getLoadMoreView().setHidden(true);
					}
					noMoreData = true;
				} else {
					forumAdapter.getLoadMoreView().applyState(
							LoadState.LOAD_SUCCEED, true);
					noMoreData = false;
				}
			}

			@Override
			public void onFailure(MSHttpRequest request, MSHttpException e,
					@Nullable Object data) {
				toast(EMPTY_TEXT);
				// Failure puts the footer in its failed state, and onLoadMore can try the same
				// page again.
				forumAdapter.getLoadMoreView().applyState(LoadState.LOAD_FAIL,
						true);

			}
		});
		request.execute();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnReplyCommentEvent(ForumPostEvent event) {
		// When switching from one reply target to another, the old target's draft is saved before
		// replyToId is overwritten.
		if (!TextUtils.isEmpty(replyToId)) {
			updateNavigationButtons();
		}
		// The event's name carries the reply comment id, its content the target's display name,
		// and its index the adapter position.
		replyToId = event.getName();
		replyTargetName = event.getContent();
		replyPosition = event.getIndex();
		if (commentInput != null) {
			SystemUtil.showSoftInput(commentInput);
			// Builds the hint by appending the target name directly after the forum_0023 string.
			String hint = String.format("%s%s",
					getString(R.string.forum_0023), replyTargetName);
			commentInput.setHint(hint);
			restoreInputDraft();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnNetContentLoadEvent(ForumStateEvent event) {
		// what == 2 means failure; any other value hides the loading view.
		if (event.what == 2) { // 加载失败
			showRetry();
		} else {
			hideLoading();
		}
	}

	/**
	 * Fades the loading view out over 200 ms and sets it GONE only when the animation ends.
	 */
	private void hideLoading() {

		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(200);
		animation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				loadingView.setVisibility(View.GONE);
				loadingView.clearAnimation();
			}
		});
		loadingView.startAnimation(animation);
	}

	/**
	 * The error view is created once, placed below the title bar in the root layout, and reused on
	 * later failures.
	 */
	private void showRetry() {
		loadingView.setVisibility(View.GONE);

		if (errorView == null) {
			errorView = new NetworkErrorView(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			lp.addRule(RelativeLayout.BELOW, R.id.forum_titlebar);
			((RelativeLayout) findViewById(R.id.forum_detail_root)).addView(
					errorView, lp);
			errorView.setOnReloadListener(this);
		}
		errorView.setVisibility(View.VISIBLE);
	}

	private void reloadDetail() {
		// Acts only while the error view is showing; it brings the loading view back before
		// running the detail request again.
		if (errorView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			loadForumDetail();
		}
	}

	@Override
	public void onReload(NetworkErrorView view) {
		reloadDetail();
	}

	/**
	 * 判断是否为第一次进入此版块,并显示相应的提示
	 */
	public void isFirstEnter() {
		// The overlay shows only when both Application flags hold; clearing the multi-select flag
		// keeps it from showing on later visits.
		if (Application.getInstance().isVersionChanged()
				&& Application.getInstance().isMultiSelectEnabled()) {
			Application.getInstance().setMultiSelectEnabled(false);
			// Making the ViewStub visible inflates it, so view_bg can be looked up only after this
			// call.
			firstEnterStub.setVisibility(View.VISIBLE);
			firstEnterBackground = ((RelativeLayout) findViewById(R.id.viewStub_include_first))
					.findViewById(R.id.view_bg);
			firstEnterBackground.setOnClickListener(this);
		}

	}
}
