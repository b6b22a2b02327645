/*
 * Keeps a local catalogue of animated expressions in step with the server, downloads each
 * expression's zip package, unpacks and patches its HTML and JS, and plays it in a full-screen
 * overlay window above the chat screen. Syncing runs requestExpressionList, then
 * reconcileExpressions on a worker thread; if any id is missing locally, fetchExpressionDetails
 * pulls newer records and saveExpressionList stores them and starts the id pass again, posting
 * ExpressionEvent TYPE_SYNC along the way. Downloads go through downloadExpression to the base
 * class, and dispatchState catches the finished state to unpack and patch before passing it on.
 * Each network step captures the account id when the request is made and drops the result if the
 * account has changed.
 */
package com.obvanor.hi7.hi7client.bottle;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.app.EventBusEvent;
import com.obvanor.hi7.foundation.io.Path;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.foundation.utils.ZipUtils;
import com.obvanor.hi7.hi7client.activity.im.ChatActivity;
import com.obvanor.hi7.hi7client.activity.login.LoginHelper;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.database.ExpressionDao;
import com.obvanor.hi7.hi7client.entity.DownloadInfo;
import com.obvanor.hi7.hi7client.entity.ExpressionEntity;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;
import com.obvanor.hi7.hi7client.session.SessionManager;
import com.obvanor.hi7.hi7client.widget.AudioWebView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExpressionManager extends DownloadManager {
  private ExpressionDao expressionDao;
  /**
   * Zip packages are downloaded into expressionZipDir and unpacked into one subfolder per package
   * under expressionDir.
   */
  private String expressionDir = Path.getPrivateStorageRootPath() + "expression";
  private String expressionZipDir = Path.getPrivateStorageRootPath() + "expressionZip";
  /**
   * Created lazily inside getInstance while holding the class lock.
   */
  private static ExpressionManager instance;

  /**
   * Construction registers the instance with EventBus and creates the directories, so every new
   * instance becomes another subscriber.
   */
  ExpressionManager() {
    initDirectories();
  }

  public static ExpressionManager getInstance() {
    synchronized (ExpressionManager.class) {
      if (instance == null) {
        instance = new ExpressionManager();
      }
    }
    return instance;
  }

  /**
   * Creates the DAO, subscribes this object to EventBus so loginHandle receives events, and
   * creates both directories if absent; the results of mkdirs are not checked.
   */
  void initDirectories() {
    expressionDao = new ExpressionDao();
    EventBus.getDefault().register(this);
    File expressionDirFile = new File(expressionDir);
    if (!expressionDirFile.exists()) {
      expressionDirFile.mkdirs();
    }
    File expressionZipDirFile = new File(expressionZipDir);
    if (!expressionZipDirFile.exists()) {
      expressionZipDirFile.mkdirs();
    }
  }

  /**
   * Runs on the main thread with priority 99, so it runs ahead of lower-priority subscribers to
   * the same event. When what is 1, it swaps in a fresh DAO that every later query uses.
   */
  @Subscribe( threadMode = ThreadMode.MAIN ,priority = 99 )
  public void loginHandle(LoginHelper.LoginStateEvent event) {
    if (event.what == 1) {
      expressionDao = new ExpressionDao();
    }
  }

  /**
   * Fetches the current account's expression ids. userId is read now so that reconcileExpressions
   * can tell whether the account changed before the response arrived. Responses that are not a
   * JSONArray are ignored.
   */
  public void requestExpressionList() {
    BusinessRequest request = ApiRequests.myExpressionRequest();
    final long userId = SessionManager.getInstance().getAccount().getUserIdAsLong();
    request.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, final Object data) {
        if (data instanceof JSONArray) {
          GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
              reconcileExpressions((JSONArray) data, userId);
            }
          });
        }
      }
    }).execute();
  }

  /**
   * For each id, a missing local record marks needUpdate and an existing record is locked if it is
   * not already locked. For example, with [3, 7], where 3 is stored unlocked and 7 is absent, 3
   * gets locked, details are fetched and TYPE_SYNC is posted. Entries that are not numbers read as
   * 0 through optInt.
   */
  private void reconcileExpressions(JSONArray array, long userId) {
    int length = array.length();
    boolean needUpdate = false;

    for (int i = 0; i < length; i++) {
      int id = array.optInt(i);

      ExpressionEntity expression = expressionDao.findById(id);
      if (expression == null) {
        needUpdate = true;
      } else {
        // The account check only runs for ids found locally. A mismatch ends the whole pass with
        // no fetch and no sync event.
        if (userId != SessionManager.getInstance().getAccount().getUserIdAsLong()) {
          return;
        }

        if (!expression.lock()) {
          expressionDao.lockExpression(id);
        }
      }
    }


    // The sync event is posted whether or not a fetch starts. The fetch is asynchronous, so
    // listeners are notified before any new records are saved.
    if (needUpdate) {
      fetchExpressionDetails();
    }
    EventBus.getDefault().post(new ExpressionEvent(ExpressionEvent.TYPE_SYNC));
  }

  /**
   * Asks only for records changed since the newest update date already stored, then hands a
   * JSONArray result to saveExpressionList on a worker thread.
   */
  public void fetchExpressionDetails() {
    BusinessRequest request = ApiRequests.expressionListsRequest(expressionDao.getLatestUpdateDate());
    final long userId = SessionManager.getInstance().getAccount().getUserIdAsLong();
    request.setCallback(new HttpCallbackEmptyImplements() {
      @Override
      public void onSuccess(MSHttpRequest request, final Object data) {
        if (data instanceof JSONArray) {
          GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
            @Override
            public void run() {
              saveExpressionList((JSONArray) data, userId);
            }
          });
        }
      }
    }).execute();
  }


  /**
   * Builds one ExpressionEntity per JSON object, owned by userId. Absent fields become 0 or ""
   * through optInt and optString, and non-object entries are skipped. An empty array returns at
   * once with no re-request and no event, which is what ends the sync cycle.
   */
  private void saveExpressionList(JSONArray array, long userId) {
    int length = array.length();
    if (length == 0) {
      return;
    }

    String id = String.valueOf(userId);
    JSONObject object;
    ExpressionEntity expression;
    for (int i = 0; i < length; i++) {
      object = array.optJSONObject(i);
      if (object == null) {
        continue;
      }
      expression = new ExpressionEntity();
      expression.setUserid(id);

      expression.setExpressionId(object.optInt("expressionId"));
      expression.setExpressionUrl(object.optString("expressionUrl"));
      expression.setExpressionImg(object.optString("expressionImg"));
      expression.setExpressionName(object.optString("expressionName"));
      expression.setUpdateDate(object.optString("updateDate"));
      expression.setExpressionCode(object.optInt("expressionCode"));
      expression.setIsDelete(object.optInt("isDelete"));
      expression.setIsShelf(object.optInt("isShelf"));

      // Falls back to the numeric code as the display name, so code 12 becomes the name "12".
      if (TextUtils.isEmpty(expression.getExpressionName())) {
        expression.setExpressionName(String.valueOf(expression.getExpressionCode()));
      }
      // This is checked per item. If the account switches mid-loop, items already saved stay
      // saved, and the re-request and the event are skipped.
      if (userId != SessionManager.getInstance().getAccount().getUserIdAsLong()) {
        return;
      }
      expressionDao.save(expression);
    }

    // Runs the id pass again so that the lock state is applied to the records just saved, and any
    // ids that are still missing trigger another fetch.
    requestExpressionList();

    EventBus.getDefault().post(new ExpressionEvent(ExpressionEvent.TYPE_SYNC));
  }

  public ExpressionEntity getExpression(int expressionId) {
    return expressionDao.findById(expressionId);
  }

  public void saveExpression(ExpressionEntity expressionEntity) {
    expressionDao.save(expressionEntity);
  }

  /**
   * Deletion is done through lockExpression, so the record stays in the database.
   */
  public void deleteExpression(int expressionId) {
    this.expressionDao.lockExpression(expressionId);
  }

  /**
   * Stores the last-use time that getRecentlyUsed later ranges over.
   */
  public void bindExpressionToUser(int expressionId, long userId) {
    expressionDao.updateLastUseTime(expressionId, userId);
  }

  public List<ExpressionEntity> queryExpressions(long min, long max) {
    return expressionDao.getRecentlyUsed(min, max);
  }

  public List<ExpressionEntity> getAllExpressions() {
    return expressionDao.getShelfExpressions();
  }

  public List<ExpressionEntity> getShelfExpressions() {
    return expressionDao.getTopShelfExpressions();
  }

  /**
   * Overridden to do nothing. Downloads go through downloadExpression, which calls
   * super.startDownload directly.
   */
  @Override
  @Deprecated
  public void startDownload(DownloadInfo info, DownloadListener listener) {
  }


  /**
   * One overlay view is reused for every playback. It is created lazily by initOverlay and built
   * on the application context rather than an activity.
   */
  private AudioWebView overlayView;

  /**
   * The finish listener keeps the window manager of the activity that was on top when the overlay
   * was created, and it removes the view only when the view is attached, because removing a view
   * that is not attached throws.
   */
  void initOverlay() {
    final WindowManager windowManager = (WindowManager) ActivityManager.getActivityManager().getTopActivity()
        .getSystemService(Context.WINDOW_SERVICE);
    overlayView = new AudioWebView(Application.getInstance());
    overlayView.setOnFinishListener(new AudioWebView.OnFinishListener() {
      @Override
      public void onFinish() {
        if (ExpressionManager.this.overlayView.getParent() != null) {
          windowManager.removeView(ExpressionManager.this.overlayView);
        }
      }
    });
  }

  /**
   * Returns true only if the record exists, its local HTML file exists, the app is in the
   * foreground and the top activity is a ChatActivity. The view is added later on the main thread,
   * so true means display was scheduled, not completed. initOverlay runs even when the call then
   * returns false.
   */
  public boolean showExpression(int expressionId) {
    if (overlayView == null) {
      initOverlay();
    }
    boolean result = false;
    final ExpressionEntity entity = this.expressionDao.findById(expressionId);
    if (entity == null) {
      return result;
    }
    if (!TextUtils.isEmpty(entity.getLocalPath()) && FileUtils.isExists(entity.getLocalPath())) {
      if (ActivityManager.isBackgroundRunning()) {
        return result;
      }

      Activity activity = ActivityManager.getActivityManager().getTopActivity();
      if (!(activity instanceof ChatActivity)) {
        return result;
      }

      result = true;
      GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
        @Override
        public void run() {
          if (overlayView != null) {
            WindowManager windowManager = (WindowManager) ActivityManager.getActivityManager().getTopActivity()
                .getSystemService(Context.WINDOW_SERVICE);
            // Detaches the view from any earlier window first, because adding a view that is
            // already attached throws.
            if (overlayView.getParent() != null) {
              windowManager.removeView(overlayView);
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The translucent format lets the chat screen show through around the animation.
            params.format = PixelFormat.TRANSLUCENT;
            windowManager.addView(overlayView, params);
            overlayView.loadFile(entity.getLocalPath());
          }
        }
      });
    }
    return result;
  }

  /**
   * Ids with no local record are ignored silently, and the listener is never called for them.
   */
  public void downloadExpression(int expressionId, DownloadListener listener) {
    ExpressionEntity expressionEntity = expressionDao.findById(expressionId);
    if (expressionEntity != null) {
      DownloadInfo info = new DownloadInfo(expressionEntity.getExpressionId(), expressionEntity.getExpressionUrl(),
          expressionZipDir);
      super.startDownload(info, listener);
    }
  }

  @Override
  void dispatchState(final DownloadInfo info) {
    // Every state except 5 goes straight to the base class. State 5 is held back until the unpack
    // and patch steps have finished.
    switch (info.getDownloadState()) {
      // download finished: unpack and patch the files before passing the state on
      case 5:
        GlobalThreadQueue.shareInstance().postToWork(new Runnable() {
          @Override
          public void run() {
            File zipFile = new File(info.getFilePath());
            String unzipDir = getUnzipDir(zipFile);
            // Unzipping must happen before the directory scans below, which otherwise find nothing
            // and return "".
            unzipExpression(zipFile);

            String htmlPath = fileNameFromUrl(unzipDir);
            String jsPath = findJsPath(unzipDir);

            String url = BusinessRequest.resolveImageUrl(info.getUrl());
            // Strips the resolved URL from its last ".zip" onward, so ".../pack/a1.zip" becomes
            // ".../pack/a1". The URL must contain ".zip", or substring throws on index -1.
            String destJsPath = url.substring(0, url.lastIndexOf(".zip"));

            fixCreateJsReference(htmlPath);
            rewriteJsFile(jsPath, destJsPath);
            // Stores the HTML path that showExpression later checks and loads. An empty path is
            // stored if no .html file was found.
            expressionDao.updateLocalPath(info.getId(), htmlPath);

            // The base dispatch is returned to the main thread only after the local path is saved,
            // so listeners that see the finished state can already play the expression.
            GlobalThreadQueue.shareInstance().postToMain(new Runnable() {
              @Override
              public void run() {
                ExpressionManager.super.dispatchState(info);
              }
            });
          }
        });
        break;
      default:
        super.dispatchState(info);
    }
  }


  /**
   * Collects lines containing both "<script" and "http". For each, it takes the text from the
   * first "http" to the last ".js" and keeps the last such URL and its file name. It replaces two
   * fixed remote createjs references with that bare name, rewrites the file, downloads the kept
   * script into unzipDir, and waits on the writer's monitor until the download callback notifies.
   * Any exception is logged and swallowed.
   */
  private void rewriteHtmlAndFetchJs(final String unzipDir, String htmlPath) {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(htmlPath)));
      String temp;
      StringBuffer sb = new StringBuffer();
      String key1 = "<script", key2 = "http";
      Map<String, String> hashMap = new HashMap<>();

      while (true) {
        temp = reader.readLine();
        if (temp == null) {
          break;
        }

        String oldStr = "http://img02.cdn-assets.example/createjs.min.js";
        String oldStr2 = "https://shop.store-assets.example/createjs.min.js";
        String newStr = "";

        if (temp.contains(key1) && temp.contains(key2)) {
          String url = temp.substring(temp.indexOf(key2), temp.lastIndexOf(".js") + 3);
          String jsName = url.substring(url.lastIndexOf("/") + 1, url.length());
          hashMap.put("url", url);
          hashMap.put("name", jsName);

          newStr = jsName;

          temp = temp.replace(oldStr, newStr).replace(oldStr2, newStr);
          com.orhanobut.logger.Logger.i("修改HTML文件 = " + temp);
        }

        sb.append(temp);
        sb.append("\n");
      }
      reader.close();

      final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath)));
      writer.write(sb.toString());
      writer.flush();
      writer.close();

      final String js = hashMap.get("url");
      if (!TextUtils.isEmpty(js)) {
        com.orhanobut.logger.Logger.i("js url = " + js);
        final String jsName = hashMap.get("name");
        OkHttpClient mOkHttpClient = new OkHttpClient();

        Request request = new Request.Builder().url(js).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

          @Override
          public void onFailure(Request arg0, IOException arg1) {
            synchronized (writer) {
              writer.notify();
            }
          }

          @Override
          public void onResponse(Response response) throws IOException {
            byte[] bs = response.body().bytes();
            FileOutputStream fos = new FileOutputStream(unzipDir + "/" + jsName);
            fos.write(bs);
            fos.flush();
            fos.close();

            synchronized (writer) {
              writer.notify();
            }
          }
        });
      }
      synchronized (writer) {
        writer.wait();
      }
      com.orhanobut.logger.Logger.d("修改html文件文件完成");
    } catch (Exception e1) {
      com.orhanobut.logger.Logger.d("更换路径失败");
    }
  }


  /**
   * Rewrites the JS file in place, line by line. Lines mentioning sounds are left alone. In
   * this.initialize lines, every "loop" becomes "false", so "this.initialize(mode,0,loop,{});"
   * becomes "this.initialize(mode,0,false,{});". Before each MovieClip construction line it
   * inserts a call to window.WebViewFunc.start(). Failures are only logged, so dispatchState
   * continues either way.
   */
  private void rewriteJsFile(String jsPath, String soundsPathKey) {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(jsPath)));
      String temp;
      StringBuffer sb = new StringBuffer();
      String key1 = "sounds";
      String key2 = "this.initialize";
      String key3 = "new cjs.MovieClip();";

      while (true) {
        temp = reader.readLine();
        if (temp == null) {
          break;
        }

        // lines mentioning sounds are kept unchanged
        if (!temp.contains(key1)) {
          if (temp.contains(key2)) {
            temp = temp.replace("loop", "false");
          } else if (temp.contains(key3)) {
            // The inserted text carries its own tab and newline, so the start call ends up on its
            // own line directly above the MovieClip line.
            temp = "\twindow.WebViewFunc.start();\n" + temp;
          }
        }

        sb.append(temp);
        sb.append("\n");
      }
      reader.close();

      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(jsPath)));
      writer.write(sb.toString());
      writer.flush();
      writer.close();

      com.orhanobut.logger.Logger.d("修改js文件完成");
    } catch (Exception e1) {
      com.orhanobut.logger.Logger.d("更换路径失败");
    }
  }


  /**
   * Extraction errors are printed and ignored, so the later steps may scan an empty or partial
   * directory.
   */
  private void unzipExpression(File zipFile) {
    try {
      String unzipDir = getUnzipDir(zipFile);
      ZipUtils.UnZipFolder(zipFile.getPath(), unzipDir);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }


  /**
   * Returns the path of the first .html file that listFiles reports in dir, or "" if there is
   * none. No particular file order is guaranteed.
   */
  private String fileNameFromUrl(String dir) {
    String htmlPath = "";
    File[] files = new File(dir).listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isFile() && files[i].getName().endsWith(".html")) {
        com.orhanobut.logger.Logger.i("getHtmlPath, html文件 = " + dir + "/" + files[i].getName());
        htmlPath = dir + "/" + files[i].getName();
        break;
      }
    }
    return htmlPath;
  }

  /**
   * Uses the same scan for the first .js file. The variable name htmlPath here holds the JS path.
   */
  private String findJsPath(String dir) {
    String htmlPath = "";
    File[] files = new File(dir).listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isFile() && files[i].getName().endsWith(".js")) {
        com.orhanobut.logger.Logger.i("getJsPath, js文件 = " + dir + "/" + files[i].getName());
        htmlPath = dir + "/" + files[i].getName();
        break;
      }
    }
    return htmlPath;
  }

  /**
   * Drops the parent path and the last four characters of the zip file's name. For example,
   * ".../expressionZip/42.zip" becomes expressionDir + "/42", and that directory is created if
   * needed.
   */
  private String getUnzipDir(File zipFile) {
    String zip = zipFile.getPath().substring(zipFile.getPath().lastIndexOf('/') + 1, zipFile.getPath().length() - 4);
    File unzipFile = new File(expressionDir + "/" + zip);
    if (!unzipFile.exists()) {
      unzipFile.mkdirs();
    }
    return unzipFile.getPath();
  }

  /**
   * Copies the bundled createjs.min.js asset next to the HTML file and points the page's remote
   * reference at the local copy, so the page loads the script from disk.
   */
  private void fixCreateJsReference(String htmlPath) {
    FileUtils.copyAssetFileToDirectory("createjs.min.js", FileUtils.getDirectoryFromPath(htmlPath));
    String html = FileUtils.readFileContent(htmlPath);
    html = html.replace("http://img02.cdn-assets.example/createjs.min.js", "createjs.min.js");
    FileUtils.writeFileContent(html, htmlPath);
  }

  /**
   * The EventBus payload for expression changes. TYPE_SYNC (1) is posted after sync passes, and
   * TYPE_CHANGE is 2.
   */
  public static class ExpressionEvent extends EventBusEvent {
    public static final int TYPE_SYNC = 1;
    public static final int TYPE_CHANGE = 1 << 1;

    public ExpressionEvent(@ExpressionEventSource int what) {
      super(what);
    }

    /**
     * The IntDef has source retention, so it only lets lint limit the constructor argument to the
     * two constants and adds nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_SYNC, TYPE_CHANGE})
    public @interface ExpressionEventSource {
    }
  }

  interface OnExpressionsListener {
    void onResult(List<ExpressionEntity> expressions);
  }
}
