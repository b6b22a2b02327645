/*
 * File helpers rooted at external storage, reached through a singleton created on first use. Paths
 * are appended directly to the storage root, so callers pass them with a leading slash. The class
 * also creates the DCIM camera folder, sums folder sizes recursively, formats byte counts and
 * deletes folder trees.
 */
package com.bravobex.studio.file;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件帮助：根目录为外部存储，路径都相对于它。
 */
public class FileHandler {
	private static FileHandler instance;

	public static FileHandler getInstance() {
		if (instance == null) {
			instance = new FileHandler();
		}
		return instance;
	}

	public String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 确保 path 的上级目录存在（create 为 true 时建立）；返回上级目录是否存在 */
	public boolean checkParentExsit(String path, boolean create) {
		// Plain string joining: "/a/b.txt" gives root + "/a/b.txt", while "a/b.txt" would be glued
		// onto the root's last folder name.
		File parent = new File(getRootPath() + path).getParentFile();
		if (!parent.exists() && create) {
			parent.mkdirs();
		}
		// Checked again after mkdirs, so the result is false when creation failed.
		return parent.exists();
	}

	public File createNewFile(String path) throws IOException {
		File file = new File(getRootPath() + path);
		if (!file.exists()) {
			// An existing file is returned as it is, not emptied. The parent folder must already
			// exist, which checkParentExsit(path, true) can ensure.
			file.createNewFile();
		}
		return file;
	}

	public String getCameraPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
	}

	public boolean createCameraPath() {
		File dir = new File(getCameraPath());
		return dir.exists() || dir.mkdirs();
	}

	public long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subfolders. listFiles returns null for a plain file or an
				// unreadable folder, and such a path adds 0.
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	public String getFormatSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		// Worked cases: 512 gives "512B", 1536 gives "1.50KB", and 1048576 gives "1.00MB"; only
		// the KB and MB forms have two decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		}
		return format.format(size / (1024.0 * 1024)) + "MB";
	}

	/** 删除目录下的文件与子目录；deleteThisPath 为 true 时连目录本身一起删除 */
	public void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are always deleted, depth first, because a folder must be empty before
				// delete succeeds.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		// The top path is kept only when it is a folder and deleteThisPath is false; a plain file
		// path is always deleted.
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}
}
