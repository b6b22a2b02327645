/*
 * Reads a JSON config from the app assets, copies each listed module archive into private storage
 * as a temp zip, unpacks it into its destination folder and reports through UnpackCallback. init
 * parses and checks the config with ParseInfo, then copies each InfoBean's asset to
 * <root>/<dest>temp.zip. A task per module calls unpackResource, which finds that zip through
 * getTempZipPath, unzips it into the folder from getTargetDir and deletes the zip. The tasks share
 * pendingCount to tell when the last module is done, and progress, result and error messages are
 * posted to a main-looper Handler.
 */
package com.obvanor.hi7.foundation.init;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obvanor.hi7.foundation.Foundation;
import com.obvanor.hi7.foundation.R;
import com.obvanor.hi7.foundation.io.Path;
import com.obvanor.hi7.foundation.thread.GlobalThreadQueue;
import com.obvanor.hi7.foundation.utils.FileUtils;
import com.obvanor.hi7.foundation.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解压assets中资源包的工具类
 */
public class InitUnpackResource implements Handler.Callback {
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_UNPACKED = 1;
    private static final int MSG_ERROR = 2;
    private String rootPath = null;
private Application application;
    private Handler handler;
    private boolean targetExists;
    private boolean cancelled;

/**
 * Counts modules not yet unpacked; init sets it to the list size, each task counts it down, and
 * the task that brings it to zero calls onSuccess.
 */
private int pendingCount;


    public InitUnpackResource(Application application) {
        this.application=application;
        rootPath = Path.getPrivateStorageRootPathNoSeparator();
        targetExists=false;
        cancelled=false;
        // The handler is bound to the main looper, so messages sent from worker tasks are handled
        // on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
   }


    private void sendError(CustomException error) {
        Message message = handler.obtainMessage(MSG_ERROR, error);
        message.sendToTarget();
    }

    private void sendUnpackedDir(File file){
        Message message = handler.obtainMessage(MSG_UNPACKED, file);
        message.sendToTarget();
    }

    private void sendMessage(String message) {
        Message m = handler.obtainMessage(MSG_PROGRESS, message);
        m.sendToTarget();
    }

    /**
     * 获取目标名对应的临时压缩文件路径，文件不存在时抛出异常
     */
    String getTempZipPath(String targetName) throws CustomException {
        if (TextUtils.isEmpty(targetName)) throw new NullPointerException();
        // Example: name web gives <root>/webtemp.zip, the same name init copies the asset to.
        String path = rootPath + File.separator + targetName + "temp.zip";
        if (new File(path).exists()) {
            return path;
        } else {
            throw new CustomException(Foundation.shareInstance().currentApplication().getResources().getString(R.string.unpack_003));
        }
    }

    /**
     *取消初始化
     */
    void cancel(){
        this.cancelled=true;
    }



    /**
     * 解析压缩文件并生成一个解析好的目录
     *
     * @throws CustomException
     */
    void unpackResource(String sourceName, String targetName) throws CustomException {
        sendMessage(Foundation.shareInstance().currentApplication().getResources().getString(R.string.unpack_000));
        try {
            // An IOException becomes an error message and is rethrown as CustomException. A missing
            // zip or a bad target directory escapes as CustomException to the caller.
            String path = getTempZipPath(sourceName);
            // FileUtils.unpack extracts into the folder that getTargetDir creates when it is
            // missing; the unpacked root is then posted as MSG_UNPACKED.
            FileUtils.unpack(path, getTargetDir(targetName));
            File root=new File(getTargetDir(targetName));
            sendUnpackedDir(root);
        } catch (IOException e) {
            // The IOException is replaced by a localized message and posted as MSG_ERROR before
            // the throw; its stack trace is only printed.
            CustomException error = new CustomException(Foundation.shareInstance().currentApplication().getResources().getString(R.string.unpack_005));
            sendError(error);
            e.printStackTrace();
            throw error;
        }
    }

    /**
     * 获取目标文件夹路径，不存在就新建
     */
    String getTargetDir(String targetName) throws CustomException {
        String path;
        // An empty name yields the storage root itself, which skips the create and directory
        // checks.
        if (TextUtils.isEmpty(targetName)) path = rootPath;
        else {
            // A leading separator is not doubled: /web and web both give <root>/web.
            if (targetName.startsWith(File.separator))
                path = rootPath.concat(targetName);
            else
                path = rootPath.concat(File.separator).concat(targetName);
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            // If mkdirs fails or the path names a plain file, the call ends here with a
            // CustomException.
            if (!new File(path).isDirectory()) {
                throw new CustomException(Foundation.shareInstance().currentApplication().getResources().getString(R.string.unpack_002));
            }
        }
        return path;
    }


    void updateTargetExists(String targetName) throws CustomException {
        String path = getTargetDir(targetName);
        if (new File(path).exists())
            this.targetExists = true;
        else
            this.targetExists = false;
    }


   @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_PROGRESS:
            case MSG_ERROR:
            case MSG_UNPACKED:
            break;
        }
        return true;
    }
    public void init(String configJsonName,final UnpackCallback unpackCallback){
        JSONObject jsonObject = null;
        try {
            // Any read or JSON error stops init before a module is copied, with the cause wrapped
            // in CustomException.
            jsonObject = new JSONObject(IOUtils.stream2String(application.getAssets().open(configJsonName),null));
        } catch (IOException e) {
            unpackCallback.onFailure(new CustomException(e));
            return;
        } catch (JSONException e) {
            unpackCallback.onFailure(new CustomException(e));
            return;
        }
        ParseInfo mInfo = ParseInfo.getInstance();
        // The version check runs first, then the signature check; each failure reports its error
        // code and copies nothing.
        if (!mInfo.compareVersion(jsonObject)){
            unpackCallback.onFailure(new CustomException(CustomException.ERRCODE_DIFVERSION));
        }else if (!mInfo.compareSign(jsonObject)){
            unpackCallback.onFailure(new CustomException(CustomException.ERRCODE_ILEAGSIGN));
        }else{
            List<InfoBean>infoList=mInfo.getInfo(jsonObject);
            // The count is set before any task starts so that a task run inline cannot drive it
            // below zero. With an empty module list nothing runs and no callback fires.
            pendingCount=infoList.size();
            for(int i=0;i<infoList.size();i++){
                final InfoBean bean=infoList.get(i);
                final String targetDir=rootPath+File.separator+bean.getDest();
                final String tempZipPath=targetDir+"temp.zip";
                File targetFile=new File(targetDir);
                if (!targetFile.exists()){targetFile.mkdirs();}
                try {
                    // A copy failure reports onFailure and returns, so later modules are skipped
                    // while tasks already posted keep running.
                    FileUtils.copyFile(application.getAssets().open(bean.getSrc()),tempZipPath);
                } catch (IOException e) {
                    unpackCallback.onFailure(new CustomException(e));
                    return;
                }
                Runnable runnable=new Runnable() {
                    @Override
                    public void run() {
                        try {
                            unpackCallback.onStart();
                            // dest serves as both the source and the target name: for dest web the
                            // task unzips <root>/webtemp.zip into <root>/web.
                            unpackResource(bean.getDest(),bean.getDest());
                            FileUtils.deleteFile(new File(tempZipPath));
                            pendingCount--;
                            if (pendingCount==0){
                                // onSuccess receives the folder of whichever module finished last,
                                // not the storage root.
                                unpackCallback.onSuccess(new File(targetDir));
                            }
                        } catch (CustomException e) {
                            unpackCallback.onFailure(e);
                            e.getMessage();
                        }
                    }
                };
                // On the main thread the task goes to the work queue. Elsewhere it runs inline, so
                // modules unpack one after another in list order.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    GlobalThreadQueue.shareInstance().postToWork(runnable);
                } else {
                    runnable.run();
                }
            }
        }
    }
}
