/*
 * Copies a database file bundled in the app assets to the app's database path, once per device.
 * The copy streams 1 KB chunks, and any failure removes the partly written file so a later call
 * can try again.
 */
package com.obvanor.hi7.hi7client.activity.regionselect.database;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetDatabaseCopier {
	public static void copyAssetDatabase(Context sContext, String dbName) {
		File dbFile;
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		byte[] buffer = new byte[1024];
		int temp = -1;
		dbFile = sContext.getApplicationContext().getDatabasePath(dbName);
		// An existing file is never overwritten, so a newer bundled asset with the same name is
		// not copied over an earlier copy.
		if (!dbFile.exists()) {
			File dir = new File(dbFile.getParent());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				inputStream = sContext.getAssets().open(dbName);
				outputStream = new FileOutputStream(dbFile.getPath());
				// read returns -1 at end of stream, and only the temp bytes actually read are
				// written from the shared buffer.
				while ((temp = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, temp);
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// Deleting here keeps a truncated file from passing the exists check on the next
				// call.
				dbFile.delete();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
