/*
 * IntentService that streams the file at the "url" extra into the app's external files folder as
 * "<name>.apk". It handles one intent at a time on its worker thread and deletes the partial file
 * on any failure.
 */
package com.bravobex.studio.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载更新：把 url 指向的文件下载到应用的外部文件目录，文件名为 name。
 */
public class DownloadService extends IntentService {
	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		File file = new File(getExternalFilesDir(null), intent.getStringExtra("name") + ".apk");
		// try-with-resources closes both streams before the catch runs, so the delete acts on a
		// closed file.
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
