/*
 * Publishes a forum topic with optional images. Setters collect the text, labels, flags and picked
 * images, and publish() shows a full-screen progress popup and starts a chain that handles the
 * pending images one at a time: uploadNext, then optional background compression, then uploadFile.
 * Each upload's success callback moves the image from images into uploadedImages and calls
 * uploadNext again. When no image is left, submitTopic posts the collected URLs. Each request is
 * started only after the previous one succeeds, and it is held in currentRequest so cancel() can
 * stop it, while the cancelled flag stops later steps that arrive from callbacks. The outcome
 * reaches the caller through PublishListener, and images already uploaded stay in uploadedImages,
 * so a later publish() does not send them again.
 */
package com.obvanor.hi7.hi7client.activity.forum.publish;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.BackgroundTask;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.im.image.ImageEncoder;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.widget.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class TopicPublisher implements View.OnClickListener {
    /**
     * Media mode sent with the topic: MODE_NONE when nothing has been uploaded in this or an
     * earlier run, MODE_LOCAL for images sent through the gif or compression path, and MODE_REMOTE
     * for the single upload made when an image has no mimeType.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_LOCAL = 1;
    private static final int MODE_REMOTE = 2;

    /**
     * onPublishFail is called for compression, upload and submit failures, and also for a
     * successful submit whose response is not a JSONObject.
     */
    interface PublishListener {
        void onPublishSuccess(JSONObject topic);

        void onPublishFail();
    }

    private PublishListener listener;

    private boolean anonymous = true;
    private boolean notifyUsers;
    /**
     * Images still to upload, consumed from the front; equality is by path, which lets removeImage
     * match an entry with a new instance.
     */
    private List<PendingImage> images = new ArrayList<>();
    /**
     * Images whose upload returned a non-empty URL, in upload order; their URLs are what
     * submitTopic sends, and they survive a failed or cancelled run so a later publish() counts
     * them as done.
     */
    private List<PendingImage> uploadedImages = new ArrayList<>();
    private List<SelectLabelActivity.Label> labels;
    private String content;

    private PopupWindow progressWindow;
    private ProgressBar progressBar;
    private TextView progressText;
    private AnimationDrawable carAnimation;
    private BusinessRequest currentRequest;
    /**
     * totalSteps is one per pending or uploaded image plus one for the final submit;
     * completedSteps is the number of the step now running, counting from 1.
     */
    private int totalSteps;
    private int completedSteps;
    private int mediaType;
    /**
     * publishing blocks image edits while a run is active; cancelled makes uploadFile and
     * submitTopic return early when a callback or background task finishes after cancel().
     */
    private boolean publishing;
    private boolean cancelled;

    public TopicPublisher setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
        return this;
    }

    public TopicPublisher setNotifyUsers(boolean notifyUsers) {
        this.notifyUsers = notifyUsers;
        return this;
    }

    /**
     * Wraps each picked item in a PendingImage; a null list is ignored, and a path already present
     * is appended again, not merged.
     */
    public TopicPublisher addImages(@Nullable List<ImageItem> imageItems) {
        if (imageItems != null) {
            for (ImageItem item : imageItems) {
                PendingImage pendingImage = new PendingImage(item.path);
                pendingImage.height = item.height;
                pendingImage.width = item.width;
                pendingImage.mimeType = item.name;
                images.add(pendingImage);
            }
        }
        return this;
    }

    /**
     * The new PendingImage serves only as a lookup key: equals compares paths, so the first entry
     * with the same path is removed from each list.
     */
    public void removeImage(ImageItem item) {
        if (isPublishing() || item == null) {
            return;
        }

        PendingImage pendingImage = new PendingImage(item.path);
        images.remove(pendingImage);
        uploadedImages.remove(pendingImage);
    }

    public void clearImages() {
        if (isPublishing()) {
            return;
        }

        images.clear();
        uploadedImages.clear();
    }

    /**
     * Stores a copy, so later changes to the caller's list do not change the labels that are sent.
     */
    public TopicPublisher setLabels(@Nullable List<SelectLabelActivity.Label> labels) {
        if (labels != null) {
            this.labels = new ArrayList<>(labels);
        } else {
            this.labels = null;
        }

        return this;
    }

    public TopicPublisher setContent(String content) {
        this.content = content;
        return this;
    }

    public TopicPublisher setListener(PublishListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns false with a toast when there is no text and no image; otherwise shows the popup,
     * resets the counters and starts the chain, returning true before any request completes.
     */
    public boolean publish(BaseToolbarActivity context) {
        if (TextUtils.isEmpty(TextUtils.isEmpty(content) ? null : content.replaceAll("", "")) && (images == null || images.size() == 0) && uploadedImages.size() == 0) {
            ToastHelper.showToast(R.string.forum_0035);
            return false;
        }
        View v = View.inflate(context, R.layout.layout_publish_topic_progress, null);
        progressWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.findViewById(R.id.publish_topic_progress_button).setOnClickListener(this);
        progressText = (TextView) v.findViewById(R.id.publish_topic_progress_text);
        progressBar = (ProgressBar) v.findViewById(R.id.publish_topic_progress_banner_progress);

        ImageView icon = (ImageView) v.findViewById(R.id.publish_topic_progress_car);
        // The layout's ImageView drawable must be an AnimationDrawable, or this cast throws.
        carAnimation = (AnimationDrawable) icon.getDrawable();

        progressWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.LEFT, 0, 0);
        carAnimation.start();

        // Example: two pending images and one from an earlier run give totalSteps = 2 + 1 + 1 = 4
        // and completedSteps = 1, so the first new upload shows as step 2 of 4.
        totalSteps = 0;
        if (images != null) {
            totalSteps = images.size();
        }
        totalSteps++;
        totalSteps += uploadedImages.size();
        completedSteps = uploadedImages.size();

        // When images were uploaded in an earlier run, mediaType keeps the value that run set.
        if (uploadedImages.size() == 0) {
            mediaType = MODE_NONE;
        }
        publishing = true;
        // Reset here so a publisher that was cancelled earlier can run again.
        cancelled = false;
        uploadNext();

        return true;
    }

    @Override
    public void onClick(View v) {
        if (!BaseToolbarActivity.isFastMultiClick(v)) {
            cancel();
        }
    }

    /**
     * Stops the run without notifying the listener: the popup closes, the active request is
     * cancelled, and the cancelled flag keeps a pending compression result from starting another
     * upload.
     */
    public void cancel() {
        dismissProgress();
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
        publishing = false;
        cancelled = true;
    }

    public boolean isPublishing() {
        return publishing;
    }

    /**
     * The null check lets done, failure and cancel each call this even after another of them has
     * already closed the popup.
     */
    private void dismissProgress() {
        if (progressWindow != null) {
            carAnimation.stop();
            progressWindow.dismiss();
            progressWindow = null;
        }
    }

    /**
     * Works on the head of images without removing it; only the upload success callback removes
     * it, so a failed upload leaves the image at the front for the next publish().
     */
    private void uploadNext() {
        if (images == null || images.size() == 0) {
            // upload completed
            submitTopic();
            return;
        }
        advanceProgressText();
        updateProgress(0f);

        PendingImage image = images.get(0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions and MIME type into options, without decoding pixels; the gif
        // check below uses them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.path, options);
        String name = UUID.randomUUID().toString();
        String ext = FileUtils.getExtension(image.path);
        // An image with no mimeType is uploaded as-is, with its stored size and original
        // extension, and its mediaUrl response ends the chain, since submitTopic follows this
        // single upload.
        if (TextUtils.isEmpty(image.mimeType)) {
            mediaType = MODE_REMOTE;
            String key = buildObjectKey(name, image.width, image.height, ext);
            uploadFile(image.path, key, true);
            return;
        }
        // GIFs skip compression, so the original file is uploaded; the size comes from the decoded
        // bounds and the key gets an empty extension.
        if ("gif".equalsIgnoreCase(ext) || "image/gif".equalsIgnoreCase(options.outMimeType)) {
            image.width = options.outWidth;
            image.height = options.outHeight;
            mediaType = MODE_LOCAL;
            String key = buildObjectKey(name, image.width, image.height, "");
            uploadFile(image.path, key, false);
            return;
        }
        // When the file has some other extension but decodes as JPEG or PNG, the extension is
        // cleared; any other extension is kept.
        if (!"jpeg".equals(ext) && !"jpg".equals(ext) && !"png".equals(ext)) {
            if ("image/jpeg".equals(options.outMimeType) || "image/jpg".equals(options.outMimeType)) {
                ext = "";
            } else if ("image/png".equals(options.outMimeType)) {
                ext = "";
            }
        }
        mediaType = MODE_LOCAL;
        // Copied into an effectively final local so the anonymous task below can read it.
        String mediaExtension = ext;

        // The image is passed as the task parameter; doInBackground compresses it and
        // onPostExecute hands the result on to the upload.
        GlobalThreadQueue.shareInstance().postToWork(image, new BackgroundTask() {
            @Nullable
            @Override
            protected Object doInBackground(@Nullable Object param) {
                return compressImage((PendingImage) param);
            }

            @Override
            protected void onPostExecute(@Nullable Object obj) {
                handleCompressed((UploadResult) obj);
            }

            @Nullable
            protected UploadResult compressImage(@Nullable PendingImage data) {
                UploadResult result = null;
                int[] wh = new int[2];
                // A scale of 0 counts as failure; otherwise the scaled copy is saved under a fresh
                // UUID and its size is derived from the two values written into wh, e.g. 4000 x
                // 3000 at 0.25 gives 1000 x 750.
                float percentage = ImageEncoder.getImageScale(data.path, wh);
                if (percentage != 0f) {
                    result = new UploadResult();
                    String nameInternal = UUID.randomUUID().toString();
                    result.extension = mediaExtension;
                    result.key = nameInternal;
                    // The value saveScaledBitmap returns is later opened as the file path to
                    // upload.
                    result.url = ImageEncoder.saveScaledBitmap(data.path, nameInternal, percentage);
                    result.width = (int) (wh[0] * percentage);
                    result.height = (int) (wh[1] * percentage);
                }
                return result;
            }

            protected void handleCompressed(@Nullable UploadResult result) {
                // A failed compression ends the whole run with a toast and leaves this image at
                // the head of images.
                if (result == null) {
                    ToastHelper.showToast(R.string.topic_publish_017);
                    onPublishFailed();
                    return;
                }
                String key = buildObjectKey(result.key, result.width, result.height, result.extension);
                uploadFile(result.url, key, false);
            }
        });
    }

    /**
     * Final step: sends the text, labels, flags, media mode and the URL of every uploaded image in
     * one request.
     */
    private void submitTopic() {
        if (cancelled) {
            return;
        }
        advanceProgressText();
        updateProgress(0f);

        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (labels != null) {
            for (SelectLabelActivity.Label item : labels) {
                // Labels whose id is -1 are sent by name, and all others by id.
                if (item.id != -1L) {
                    ids.add(String.valueOf(item.id));
                } else {
                    names.add(item.name);
                }
            }
        }
        List<String> urls = new ArrayList<>();
        for (PendingImage item : uploadedImages) {
            urls.add(item.uploadedUrl);
        }
        currentRequest = ApiRequests.createDcRequest(anonymous, notifyUsers, urls, ids, names, content, mediaType);
        currentRequest.setCallback(new HttpCallbackEmptyImplements() {

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object holder) {
                onPublishFailed();
            }

            @Override
            public void onSuccess(MSHttpRequest request, Object obj) {
                onPublishDone(obj);
            }
        });
        currentRequest.execute();
    }

    /**
     * useMediaUrl chooses which response field holds the URL and whether the chain ends after this
     * upload.
     */
    private void uploadFile(final String path, final String key, final boolean useMediaUrl) {
        if (cancelled) {
            return;
        }
        currentRequest = ApiRequests.uploadPreDcRequest(key, new File(path), useMediaUrl);
        currentRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onUpProgress(MSHttpRequest request, long currentSize, long totalSize, float percent, long networkSpeed) {
                updateProgress(percent);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, @Nullable Object holder) {
                onPublishFailed();
            }

            @Override
            public void onSuccess(MSHttpRequest request, Object obj) {
                // A response that is not a JSONObject fails the run.
                if (!(obj instanceof JSONObject)) {
                    onPublishFailed();
                    return;
                }
                String url;
                if (useMediaUrl) {
                    url = ((JSONObject) obj).optString("mediaUrl");
                } else {
                    url = ((JSONObject) obj).optString("url");
                }
                // If no image is pending, the URL is not stored and the topic is submitted
                // directly.
                if (images.size() == 0) {
                    submitTopic();
                } else {
                    PendingImage image = images.remove(0);
                    image.uploadedUrl = url;
                    // An empty URL drops the image: it is removed from images but not added to
                    // uploadedImages, so the topic is sent without it.
                    if (!TextUtils.isEmpty(image.uploadedUrl)) {
                        uploadedImages.add(image);
                    }
                    // Fills the bar to the end of this step before the next step advances the
                    // text.
                    updateProgress(1);

                    if (useMediaUrl) {
                        submitTopic();
                    } else {
                        uploadNext();
                    }
                }
            }
        });
        currentRequest.execute();
    }

    private void updateProgress(float currentStepProgress) {
        // Maps the running step and its fraction onto the bar as (completedSteps - 1) / totalSteps
        // + fraction / totalSteps: with totalSteps = 3 and step 2 at 50%, that is 1/3 + 0.5/3 =
        // 0.5, so half of getMax().
        float last = (completedSteps - 1) / (float) totalSteps + 1f / totalSteps * currentStepProgress;
        progressBar.setProgress((int) (last * progressBar.getMax()));
    }

    /**
     * Called once at the start of each step; the text is formatted from the resource with
     * completedSteps and totalSteps.
     */
    private void advanceProgressText() {
        completedSteps++;
        progressText.setText(progressText.getContext().getString(R.string.topic_publish_016, completedSteps, totalSteps));
    }

    /**
     * Ends the run; the response body reaches the listener only when it is a JSONObject.
     */
    private void onPublishDone(Object obj) {
        dismissProgress();
        publishing = false;
        if (listener != null) {
            if (obj instanceof JSONObject) {
                listener.onPublishSuccess((JSONObject) obj);
            } else {
                listener.onPublishFail();
            }
        }
    }

    /**
     * Shared failure path for compression, upload and submit errors; it keeps both image lists, so
     * a later publish() resumes where this run stopped.
     */
    private void onPublishFailed() {
        dismissProgress();
        publishing = false;
        if (listener != null) {
            listener.onPublishFail();
        }
    }

    /**
     * Builds dc/<yyyyMMdd>/<uuid>_<width>x<height>.<ext>; Calendar months start at 0, hence the +
     * 1, and %02d pads month and day to two digits, while an empty ext leaves the key ending in a
     * dot.
     */
    private String buildObjectKey(String uuid, int width, int height, String ext) {
        Calendar calendar = Calendar.getInstance();
        return String.format("dc/%d%02d%02d/%s_%dx%d.%s", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), uuid, width, height, ext);
    }

    /**
     * Equality and hash depend on path only, so entries for the same file match across instances.
     */
    private class PendingImage {
        int width;
        int height;
        String mimeType;
        String uploadedUrl;
        String path;

        PendingImage(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PendingImage)) {
                return false;
            }
            return TextUtils.equals(path, ((PendingImage) obj).path);
        }

        @Override
        public int hashCode() {
            if (path == null) {
                return super.hashCode();
            }
            return path.hashCode();
        }
    }

    /**
     * Result of background compression: key is the fresh UUID, url the path of the scaled file,
     * width and height the scaled size, and extension the one chosen in uploadNext.
     */
    private class UploadResult {
        String extension;
        String key;
        int width;
        int height;
        String url;
    }
}
