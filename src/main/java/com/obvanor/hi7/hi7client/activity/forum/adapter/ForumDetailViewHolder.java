/*
 * Fills the header of a forum topic detail list with author info, counts, tags, hot comments and
 * the topic body. The body is either a web page in a WebView inflated from a ViewStub, or
 * face-span text followed by inline images and a video thumbnail in a LinearLayout. bind is the
 * entry point: it refreshes author info on every call but rebuilds body and tags only for a new
 * topic or after a failed web load, using the forumEntity and loadFailed fields kept between
 * calls. Each inline image is sized from a WxH pair parsed from its URL, and the pair is stored as
 * a view tag so updateImageSize can rescale later. The web view's client classes drive the shared
 * progress bar, post ForumStateEvent values on the EventBus, and move fullscreen HTML video into a
 * container over the top ForumDetailsActivity.
 */
package com.obvanor.hi7.hi7client.activity.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Size;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.crypto.Digest;
import com.obvanor.hi7.foundation.log.LogUtils;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.utils.StringUtils;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.foundation.widget.WebViewProgressBar;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.forum.ForumActionHelper;
import com.obvanor.hi7.hi7client.activity.forum.ForumDetailsActivity;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumComment;
import com.obvanor.hi7.hi7client.activity.forum.entity.ForumTopic;
import com.obvanor.hi7.hi7client.activity.forum.event.ForumStateEvent;
import com.obvanor.hi7.hi7client.activity.information.CommonInformationActivity;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.app.WebViewActivityManager;
import com.obvanor.hi7.hi7client.callback.AnalyticsManager;
import com.obvanor.hi7.hi7client.callback.ImageSelector;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.im.helper.MessageUtils;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.RegionImageView;
import com.obvanor.hi7.hi7client.widget.FlowLayout;
import com.obvanor.hi7.hi7client.widget.flowlayout.TagAdapter;
import com.obvanor.hi7.hi7client.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子信息及评论列表头部view持有者
 */
public class ForumDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TagFlowLayout.OnTagClickListener {

    private Context context;
    /**
     * Progress bar owned outside this holder; the WebView callbacks below show, update and hide
     * it.
     */
    private WebViewProgressBar progressBar;

    private LinearLayout headerLayout;                  // 头部布局
    private CircleImageView userAvatar;                 // 用户头像
    private ListView hotAnswerList;                     // 热门回答
    private TextView hotCommentFlag, addAuthorView;     // 热门回答标志, 添加关注
    private View viewFlag;                              // 热门回答分隔标志线

    private TextView userNickView, sendTimeView;        // 用户别名、发送时间
    private TextView watchNumView, discoverNumView,         // 围观次数、评论次数、地址
            locationNumView;
    private TagFlowLayout tagLayout;                    // 标签布局
    private LinearLayout articleImageLayout;            // 文章图片插入
    private TextView articleMessageView;                // 帖子文字内容视图
    private ViewStub h5Stub;                            // h5渲染页面
    private FrameLayout videoLayout;                    // 视频包裹布局
    private ImageView videoImage;                       // 视频缩略图
    private TextView noCommentView;                     // 没有评论提示

    /**
     * Topic from the previous bind; bind compares its id with the new one to decide whether the
     * body must be rebuilt.
     */
    private ForumTopic forumEntity;                     // 帖子实体
    /**
     * Set by loadWebContent when the content is H5 and cleared by releaseWebView; the chrome
     * client also uses its context for the video loading spinner.
     */
    private WebView webView;
    /**
     * Resolved URLs of the inline images in display order; each image view's integer index tag is
     * its position in this list, which is what onClick passes to the previewer.
     */
    private ArrayList<String> imageUrls;
    /**
     * Converted once from 20dp and subtracted from the width passed to bind, so images fit inside
     * the header's horizontal padding.
     */
    private int sideMargin;                             // 左右间隔总和

    public ForumDetailViewHolder(View itemView, WebViewProgressBar progressBar) {
        super(itemView);
        context = itemView.getContext();
        this.progressBar = progressBar;
        headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_header);
        userAvatar = (CircleImageView) itemView.findViewById(R.id.tv_forum_article_send_user_img);
        hotAnswerList = (ListView) itemView.findViewById(R.id.lv_hot_answer);
        hotCommentFlag = (TextView) itemView.findViewById(R.id.tv_hot_comment_flag);
        viewFlag = itemView.findViewById(R.id.view_flag);
        addAuthorView = (TextView) itemView.findViewById(R.id.tv_add_forum_author);
        userNickView = (TextView) itemView.findViewById(R.id.tv_forum_article_send_user_nick);
        sendTimeView = (TextView) itemView.findViewById(R.id.tv_forum_article_send_time);
        watchNumView = (TextView) itemView.findViewById(R.id.tv_watch_num);
        discoverNumView = (TextView) itemView.findViewById(R.id.tv_discover_num);
        locationNumView = (TextView)itemView.findViewById(R.id.tv_location_num);
        tagLayout = (TagFlowLayout) itemView.findViewById(R.id.label_flow);
        articleImageLayout = (LinearLayout) itemView.findViewById(R.id.ll_insert_article_image);
        articleMessageView = (TextView) itemView.findViewById(R.id.tv_article_message);
        h5Stub = (ViewStub) itemView.findViewById(R.id.viewStub_h5);
        videoLayout = (FrameLayout) itemView.findViewById(R.id.fl_video);
        videoImage = (ImageView) itemView.findViewById(R.id.iv_video_img);
        noCommentView = (TextView) itemView.findViewById(R.id.tv_not_comment);

        // The two-argument dip2px is used here, while bindArticleContent calls a one-argument
        // form.
        sideMargin = Dimension.dip2px(20f, itemView.getContext());

        // Both the nickname and the avatar open the author's profile through the same case in
        // onClick.
        userNickView.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        imageUrls = new ArrayList<>();
    }

    /**
     * 释放webview
     */
    public void releaseWebView() {
        // Loading about:blank stops any playing content, and removing both clients keeps late page
        // callbacks from touching the progress bar or posting events after release. Nulling the
        // field lets the next H5 bind pick up the view again.
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView = null;
        }
    }

    /**
     * 绑定
     */
    public void bind(ForumTopic forumEntity, ArrayList<ForumComment> hotAnswer, int imageMaxWidth) {

        // A null topic leaves every view as it was and does not update the stored topic.
        if (forumEntity != null) {
            // Example: 720px passed in with sideMargin 60px gives 660px as the width every inline
            // image and the video thumbnail are scaled to.
            imageMaxWidth = imageMaxWidth - sideMargin;

            // The hot comment list, its label and its divider are hidden together when the topic
            // has no hot comments.
            if (forumEntity.getHotComments().size() != 0) {
                hotAnswerList.setAdapter(new CommentAdapter(context, forumEntity.getHotComments()));
            } else {
                viewFlag.setVisibility(View.GONE);
                hotCommentFlag.setVisibility(View.GONE);
                hotAnswerList.setVisibility(View.GONE);
            }

            // The empty-comment hint depends on the separate hotAnswer argument, not on the
            // topic's own hot comments; null and an empty list both show it.
            if (hotAnswer == null || hotAnswer.size() == 0) {
                noCommentView.setVisibility(View.VISIBLE);
            }else {
                noCommentView.setVisibility(View.GONE);
            }

            // 绑定发送用户信息（头像，别名，添加关注按钮）
            bindAuthorInfo(forumEntity);

            // 加载内容（1.h5， 2.局部加载帖子内容及标签）
            if (loadFailed || this.forumEntity == null || !TextUtils.equals(this.forumEntity.getTopicId(), forumEntity.getTopicId())) {
                // Content type "1" selects the web page path; any other value renders text, images
                // and video natively.
                if (TextUtils.equals(String.valueOf(1), forumEntity.getContentType())) {
                    loadWebContent(forumEntity);
                } else {
                    // 绑定扩展信息
                    bindArticleContent(forumEntity, forumEntity.getMediaList(), imageMaxWidth);
                }

                //标签
                bindTags(forumEntity.getReplies());
            }

            // Stored after loading so the next bind with the same topic id skips reloading, unless
            // a web load error has set loadFailed in the meantime.
            this.forumEntity = forumEntity;
        }
    }

    /**
     * 绑定作者信息
     */
    private void bindAuthorInfo(ForumTopic forumEntity) {

        //自己 匿名用户 不需要显示关注按钮
        if (forumEntity.isHot() || 3 == StringUtils.str2Int(forumEntity.getFollowState())
                || SessionManager.getInstance().isUserName(forumEntity.getUserId())) {
            // Anonymous (hot) topics, follow state 3 and the signed-in user's own topics get no
            // follow button; otherwise the view is left as it is and only gains the click
            // listener.
            addAuthorView.setVisibility(View.GONE);
        }else {
            addAuthorView.setOnClickListener(this);
        }

        // 根据匿名状态显示别名头像
        if (forumEntity.isHot()) {
            // Anonymous topics show a fixed nickname and a bundled avatar instead of loading the
            // author's picture.
            userNickView.setText(R.string.forum_0014);
            userAvatar.setImageResource(R.drawable.huati_niming_touxiang);
        } else {
            userNickView.setText(forumEntity.getNickname());
            Glide.with(context)
                    .load(BusinessRequest.resolveImageUrl(forumEntity.getAvatar()))
                    .placeholder(R.drawable.default_avatar)
                    .dontAnimate()
                    .into(userAvatar);
        }

        // A send time of "-1" is replaced by a fixed string resource; any other value is shown as
        // given.
        if ("-1".equals(forumEntity.getSendTime())) {
            sendTimeView.setText(R.string.forum_0022);
        } else {
            sendTimeView.setText(forumEntity.getSendTime());
        }
        watchNumView.setText(forumEntity.getWatchCount());
        discoverNumView.setText(forumEntity.getCommentCount());
        // Web page topics hide the location line, matching the content type test in bind.
        if(TextUtils.equals(String.valueOf(1), forumEntity.getContentType())) {
            locationNumView.setVisibility(View.GONE);
        }else {
            locationNumView.setVisibility(View.VISIBLE);
            locationNumView.setText(forumEntity.getLocation());
        }
    }

    /**
     * 渲染标签
     */
    private void bindTags(List<ForumTopic.TopicSectionInfo> datas) {
        // An empty list hides the tag layout, but the adapter and listener are still set below.
        if (datas.size() == 0) {
            tagLayout.setVisibility(View.GONE);
        }

        tagLayout.setAdapter(new TagAdapter<ForumTopic.TopicSectionInfo>(datas) {
            @Override
            public View getView(FlowLayout parent, int position, ForumTopic.TopicSectionInfo item) {

                // Each tag view carries the section id as its tag so onTagClick can send it on
                // without looking up the data list.
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_detail_layout_text_bg_color, parent, false);
                tv.setText(item.getName());
                tv.setTag(item.getId());

                return tv;
            }
        });

        tagLayout.setOnTagClickListener(this);
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {

        Intent intent = new Intent();
        // The tag view's text and id tag are copied into the intent extras for the tag topic
        // screen started through the action string.
        intent.putExtra("tag", ((TextView) view).getText().toString());
        intent.putExtra("tagId", (String) view.getTag());
        WebViewActivityManager.getActivityManager().startWithAction(".activity.forum.TagTopic", intent);

        // Returning true reports the tap as handled to TagFlowLayout.
        return true;
    }

    @Override
    public void onClick(View v) {

        // Clicks that arrive before the first bind with a topic are ignored, because every branch
        // needs the stored topic.
        if (forumEntity != null) {
            switch (v.getId()) {
                case R.id.tv_forum_article_send_user_img:
                case R.id.tv_forum_article_send_user_nick:
                    // Anonymous topics and topics without a user id do not open a profile.
                    if (forumEntity.isHot() || TextUtils.isEmpty(forumEntity.getUserId())) {
                        return;
                    }

                    // 社区流程 - 点击查看发话题人详情
                    AnalyticsManager.getInstance().onEvent("社区流程", "点击查看发话题人详情");
                    CommonInformationActivity.showUserInformation(forumEntity.getUserId(), 10);
                    break;
                case R.id.tv_add_forum_author:          // 添加关注
                    ForumActionHelper.handleUserAction(forumEntity);
                    break;
            }

            // Image clicks are told apart by type, not id; a view without an integer index tag is
            // ignored, so only views tagged in bindArticleContent open the previewer.
            if (v instanceof ImageView || v instanceof RegionImageView) {
                Integer index = ((Integer) v.getTag(R.id.view_tag_integer_index));
                if (index == null) {
                    return;
                }

                // The index was taken from imageUrls.size() just before the URL was added, so it
                // points at that image within the full list.
                ImageSelector.previewImagesAt(imageUrls, index);
            }
        }
    }

    /**
     * 加载h5内容
     */
    private void loadWebContent(ForumTopic forumEntity) {
        // Making the stub visible inflates its layout the first time; later calls find the already
        // inflated container through the header layout.
        h5Stub.setVisibility(View.VISIBLE);
        articleImageLayout.setVisibility(View.GONE);
        FrameLayout frameLayout = (FrameLayout) headerLayout.findViewById(R.id.viewStub_include);
        webView = (WebView) frameLayout.findViewById(R.id.forum_detail_webView);
        setupWebView(webView, forumEntity.getH5Url());
    }

    /**
     * 绑定扩展数据
     */
    private void bindArticleContent(final ForumTopic forumEntity, final List<ForumTopic.TopicTagInfo> imageArray, final int imageMaxWidth) {
        // The web stub is hidden so switching a reused holder from H5 to native content does not
        // leave a page on screen.
        h5Stub.setVisibility(View.GONE);
        articleImageLayout.setVisibility(View.VISIBLE);
        // 渲染文字
        MessageUtils.applyFaceSpans(forumEntity.getContent(), articleMessageView);

        // The URL list is rebuilt from scratch so preview indexes start at zero for this topic.
        imageUrls.clear();
        int space = Dimension.dip2px(3f);
        int leftSpace = Dimension.dip2px(15f);
        // Counts added items, video included, and decides only the top margin: the first item gets
        // 15dp, later ones 3dp.
        int index = 0;
        for (final ForumTopic.TopicTagInfo item : imageArray) {
            int[] imageOriginalSize;
            String originalSize;

            // Type 2 is treated as video: its thumbnail is shown in the fixed video layout instead
            // of a new view in the image layout.
            if (2 == StringUtils.str2Int(item.getType())) {
                if (TextUtils.isEmpty(item.getThumbnail())) {
                    continue;
                }

                videoLayout.setVisibility(View.VISIBLE);
                // Size comes from the text between the last underscore and the last dot. Example:
                // "clip_640x360.jpg" gives "640x360", split into 640 and 360. A name with no such
                // pair is skipped.
                int sizeStart = item.getThumbnail().lastIndexOf("_") + 1;
                int sizeEnd = item.getThumbnail().lastIndexOf(".");
                if (sizeEnd < sizeStart) {
                    continue;
                }
                originalSize = item.getThumbnail().substring(sizeStart, sizeEnd);
                if (TextUtils.isEmpty(originalSize)) {
                    continue;
                }
                String[] size = originalSize.split("x");
                if (size.length < 2) {
                    continue;
                }
                imageOriginalSize = new int[]{StringUtils.str2Int(size[0]), StringUtils.str2Int(size[1])};
                // With 640x360 and a 660px width, setImageSize makes the thumbnail 660 by 371
                // pixels (371.25 truncated).
                setImageSize(videoImage, imageMaxWidth, imageOriginalSize);
                Glide.with(context)
                        .load(BusinessRequest.resolveImageUrl(item.getThumbnail()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(videoImage);
                videoLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Tapping the video hands the resolved URL to any app that can view
                        // video/mp4 via an implicit ACTION_VIEW intent.
                        Uri uri = Uri.parse(BusinessRequest.resolveImageUrl(item.getUrl()));
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(uri, "video/mp4");
                        context.startActivity(i);
                    }
                });

                index ++;
                // The video is not added to imageUrls, so image preview indexes are unaffected by
                // it.
                continue;
            } else {
                // Images without a URL, or whose URL has no parsable WxH pair, are skipped and get
                // no view or index.
                if (TextUtils.isEmpty(item.getUrl())) {
                    continue;
                }
                int sizeStart = item.getUrl().lastIndexOf("_") + 1;
                int sizeEnd = item.getUrl().lastIndexOf(".");
                if (sizeEnd < sizeStart) {
                    continue;
                }
                originalSize = item.getUrl().substring(sizeStart, sizeEnd);
                if (TextUtils.isEmpty(originalSize)) {
                    continue;
                }
                String[] size = originalSize.split("x");
                if (size.length < 2) {
                    continue;
                }
                imageOriginalSize = new int[]{StringUtils.str2Int(size[0]), StringUtils.str2Int(size[1])};
            }

            // A non-positive width or height ends the whole method, not just this item, so later
            // items in the list are not added.
            if (imageOriginalSize[0] < 1 || imageOriginalSize[1] < 1) {
                return;
            }

            // 根据大小关系使用imageView或RegionImageView
            final View imageView;
            // Tall or wide images go to RegionImageView. Example: 1000x5000 at 700px width gives
            // 5000*700/1000 = 3500 > 3000, so RegionImageView; 1000x2000 gives 1400 and a plain
            // ImageView.
            if (((int) ((float) (imageOriginalSize[1] * imageMaxWidth) / imageOriginalSize[0])) > 3000 || imageMaxWidth > 3000) {
                imageView = new RegionImageView(context);
            }else {
                imageView = new ImageView(context);
            }

            // 图片
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
            // The zero-size params are set first because setImageSize reads and edits the view's
            // existing layout params; without them it would have none to change.
            imageView.setLayoutParams(params);
            if (index == 0) {
                params.setMargins(0, leftSpace, 0, 0);
            }else {
                params.setMargins(0, space, 0, 0);
            }

            setImageSize(imageView, imageMaxWidth, imageOriginalSize);
            articleImageLayout.addView(imageView);

            // The MD5 of the raw URL is the key under which RegionImageView saves the decoded
            // bitmap.
            final String cacheKey = Digest.md5(item.getUrl());
            LogUtils.i(cacheKey);

            // 缓存并加载图片
            if (imageView instanceof ImageView) {
                // Glide is bound to the application context here, unlike the thumbnail and avatar
                // loads that use the holder's context.
                Glide.with(Application.getInstance())
                        .load(BusinessRequest.resolveImageUrl(item.getUrl()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into((ImageView) imageView);
            }else {
                // RegionImageView is not an ImageView target, so the bitmap is received through a
                // SimpleTarget and handed over with its cache key.
                Glide.with(Application.getInstance())
                        .load(BusinessRequest.resolveImageUrl(item.getUrl()))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                ((RegionImageView) imageView).saveAndShow(bitmap, cacheKey);
                            }
                        });
            }

            // 点击查看大图
            imageView.setBackgroundResource(R.color.c8);
            // The tag is read before the URL is added, so the first image gets 0, the next 1 and
            // so on, matching imageUrls positions.
            imageView.setTag(R.id.view_tag_integer_index, imageUrls.size());
            imageView.setOnClickListener(this);
            imageUrls.add(BusinessRequest.resolveImageUrl(item.getUrl()));
            index ++;
        }
    }

    /**
     * 设置图片大小
     */
    private void setImageSize(View imageView, int imageMaxWidth, @Size(2) int[] originalSize) {

        // A missing tag, such as on a view setImageSize never sized, arrives here as null and
        // leaves the view unchanged.
        if (originalSize == null || originalSize.length < 2) {
            return;
        }

        int width = originalSize[0], height = originalSize[1];
        if (height < 1 || width < 1) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Height keeps the original aspect ratio at the target width. Example: 800x600 at 660px
        // gives 600*660/800 = 495.
        layoutParams.height = (int) ((float) (height * imageMaxWidth) / width);
        layoutParams.width = imageMaxWidth;
        imageView.setLayoutParams(layoutParams);
        // Stores the original pair so updateImageSize can recompute the size for a new width
        // without parsing the URL again.
        imageView.setTag(R.id.view_tag_image_original_size, originalSize);
    }

    /**
     * 更新图片尺寸
     */
    public void updateImageSize(int imageWidth, int screenWidth) {
        // 更新视频图片
        if (videoLayout.getVisibility() == View.VISIBLE) {
            // When the video layout is visible only the thumbnail is rescaled; inline images are
            // not touched in that case. The screenWidth argument is not read here.
            setImageSize(videoImage, imageWidth, (int[]) videoImage.getTag(R.id.view_tag_image_original_size));
        } else {
            // 更新插入文件图片
            int childCount = articleImageLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = articleImageLayout.getChildAt(i);

                // RegionImageView children are passed over here because the test is for ImageView.
                if (childView instanceof ImageView) {
                    setImageSize(childView, imageWidth, (int[]) childView.getTag(R.id.view_tag_image_original_size));
                }
            }
        }
    }

    /**
     * 配置webView
     */
    private void setupWebView(WebView webView, String url) {
        // JavaScript and DOM storage are enabled for the page; file URLs cannot reach other files
        // or other origins.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        // setRenderPriority is applied only below API 21, and mixed content mode is set only from
        // API 21 on, where the setting exists.
        if(Build.VERSION.SDK_INT < 21) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT>= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setWebViewClient(new ForumWebViewClient());
        webView.setWebChromeClient(new ForumChromeClient());
        // Reset before loading, so an error from this load alone decides whether the next bind
        // reloads.
        loadFailed = false;
        webView.loadUrl(url);
    }

    /**
     * h5内容加载状态
     */
    private boolean loadFailed;

    /**
     * Reports the page outcome: a finished main page posts event 1 unless an error was seen, and a
     * main-frame error posts event 2 and sets loadFailed so the next bind retries.
     */
    private class ForumWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.hide();
            // Comparing with view.getUrl() makes the success event fire for the page currently
            // shown, not for earlier URLs in a redirect chain.
            if (TextUtils.equals(url, view.getUrl()) && !loadFailed) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ForumStateEvent(1));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // An HTTP error only hides the progress bar; it neither sets loadFailed nor posts an
            // event.
            progressBar.hide();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback form reports failures with their URL; only a failure of the page
            // currently shown marks the load as failed.
            if (TextUtils.equals(failingUrl, view.getUrl())) {
                loadFailed = true;
                org.greenrobot.eventbus.EventBus.getDefault().post(new ForumStateEvent(2));
            }
        }
    }

    /**
     * customView, fullscreenContainer and customViewCallback are set together in showCustomView
     * and cleared together in hideCustomView; customView being null means no video is fullscreen.
     */
    private View customView;
    private FullscreenContainer fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private class ForumChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // 显示加载动画
            if (newProgress == 100) {
                // At 100 the bar is hidden; any lower value shows it with the current percentage.
                progressBar.hide();
            }else {
                progressBar.show();
                progressBar.setProgress(newProgress);
            }

        }

        @Override
        public View getVideoLoadingProgressView() {
            // Spinner 40dp square shown by the WebView while a video is buffering.
            ProgressBar progressBar = new ProgressBar(webView.getContext());
            int space = Dimension.dip2px(40f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(space, space);
            progressBar.setLayoutParams(params);
            return progressBar;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }

    /**
     * 显示视频
     * @param view 视频view
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // When a video is already shown, the new request is refused at once through its own
        // callback, and the window's fullscreen flag is cleared.
        if (customView != null) {
            callback.onCustomViewHidden();
            fullscreenContainer.setFullscreen(true);
            return;
        }

        final Activity activity = ActivityManager.getActivityManager().getTopActivity();
        // The overlay is added to the top activity's decor view, so nothing happens unless that
        // activity is ForumDetailsActivity.
        if (activity == null || !(activity instanceof ForumDetailsActivity)) {
            return;
        }

        FrameLayout.LayoutParams matchParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

        fullscreenContainer = new FullscreenContainer(activity);
        fullscreenContainer.addView(view, matchParam);
        // The container fills the decor view, covering the whole activity, and holds the video
        // view.
        decorView.addView(fullscreenContainer, matchParam);

        customView = view;
        customViewCallback = callback;

        // setFullscreen(false) sets FLAG_FULLSCREEN on the window; the sensor orientation lets the
        // video rotate to landscape.
        fullscreenContainer.setFullscreen(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void hideCustomView() {

        if (customView == null) {
            return;
        }

        // The container's parent is the decor view it was added to in showCustomView.
        FrameLayout parent = (FrameLayout) fullscreenContainer.getParent();
        parent.removeView(fullscreenContainer);
        // The WebView is told the custom view is gone after it has been taken out of the
        // hierarchy; setFullscreen(true) then clears the fullscreen flag.
        customViewCallback.onCustomViewHidden();
        fullscreenContainer.setFullscreen(true);

        fullscreenContainer = null;
        customView = null;

        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (activity == null || !(activity instanceof ForumDetailsActivity)) {
            return;
        }

        // Portrait is restored only when the top activity is still ForumDetailsActivity.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Overlay for fullscreen video that toggles the window's fullscreen flag on taps and restores
     * it after a delay; it acts on the top activity, not on the activity it was built with.
     */
    private static class FullscreenContainer extends FrameLayout implements Runnable {

        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundResource(R.color.w1);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            // On each tap release any pending restore is cancelled. If the window is fullscreen
            // the flag is cleared and restored after 3000 ms by run; otherwise the flag is set at
            // once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(this);
                if (isFullscreen()) {
                    setFullscreen(true);
                    postDelayed(this, 3000);
                } else {
                    setFullscreen(false);
                }
            }

            // Touches are still passed on so the video's own controls keep working.
            return super.dispatchTouchEvent(event);
        }

        public void run() {
            // Runs 3000 ms after a tap that cleared the flag and sets FLAG_FULLSCREEN again.
            setFullscreen(false);
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancels a pending restore so it cannot change the window after the overlay has been
            // removed.
            removeCallbacks(this);
            super.onDetachedFromWindow();
        }

        private boolean isFullscreen() {
            Activity activity = ActivityManager.getActivityManager().getTopActivity();
            // Reads the FLAG_FULLSCREEN bit of the top window; false whenever the top activity is
            // not ForumDetailsActivity.
            return activity instanceof ForumDetailsActivity
                    && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }

        private void setFullscreen(boolean enabled) {
            Activity activity = ActivityManager.getActivityManager().getTopActivity();
            if (activity == null || !(activity instanceof ForumDetailsActivity)) {
                return;
            }

            // false sets FLAG_FULLSCREEN and true clears it; every caller in this file relies on
            // this mapping.
            if (!enabled) {
                activity.getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
