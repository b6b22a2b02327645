// Stand-in for ShareSDK's Platform and its ShareParams. isClientValid() asks the package manager
// whether the platform's client app is installed; share() has no client SDK to hand the content to,
// so it reports the action as cancelled to the listener (on the main thread).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** Package name of the platform's client app. */
    protected abstract String getClientPackage();

    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which passes the params to the platform, this stub ignores params entirely,
     * and with no listener set it does nothing at all.
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onCancel(Platform.this, ACTION_SHARE);
            }
        });
    }

    public static class ShareParams {

        private int shareType;
        private String text;
        private String title;
        private String titleUrl;
        private String imageUrl;
        private String imagePath;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
