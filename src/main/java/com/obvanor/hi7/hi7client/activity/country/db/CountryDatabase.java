/*
 * Copies a SQLite database bundled as a raw resource into the app's files directory and opens it.
 * The caller builds it with a database name, calls open(), and calls close() when done.
 * copyAndOpen copies and opens only when the target file does not exist yet. When the file already
 * exists, or the copy throws, it returns whatever the database field already holds.
 */
package com.obvanor.hi7.hi7client.activity.country.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountryDatabase {
	/**
	 * Size of the chunk used to stream the raw resource to disk; each read fills at most this many
	 * bytes.
	 */
	private final int BUFFER_SIZE = 400000;
	public static final String COUNTRY_LIST_DB_NAME = "country_list_name.db";
	public static final String COUNTRY_ALL_DB_NAME = "countryall.db";
	private static final String EMPTY_TEXT = "";
	/**
	 * Evaluated once when the class loads, through the Application singleton, so that instance
	 * must exist before this class is first touched.
	 */
	public static final String DATA_DIR = EMPTY_TEXT
			+ Application.getInstance().getFilesDir().getAbsolutePath() + EMPTY_TEXT;
	public String dbName = null;
	private Context context = null;
	private SQLiteDatabase database = null;

	public CountryDatabase(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	public void open() {
		this.database = copyAndOpen(DATA_DIR + "/" + this.dbName);
	}

	private SQLiteDatabase copyAndOpen(String path) {
		File file = new File(path);
		boolean state = file.exists();
		InputStream rawDbFile = null;
		if (!state) {
			// The all-countries resource is used only for COUNTRY_ALL_DB_NAME; any other name gets
			// the country-list resource.
			if (dbName.equals(COUNTRY_ALL_DB_NAME)) {
				rawDbFile = this.context.getResources().openRawResource(
						R.raw.countryall);
			} else {
				rawDbFile = this.context.getResources().openRawResource(
						R.raw.country_list_name);
			}
			try {
				FileOutputStream fos = new FileOutputStream(path);

				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				// read returns -1 at end of stream, so the loop stops there and writes exactly len
				// bytes per chunk.
				while ((len = rawDbFile.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				rawDbFile.close();
				// The database is opened only after both streams are closed, so the file on disk
				// is complete.
				return SQLiteDatabase.openOrCreateDatabase(path, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the file already exists or the copy failed; returns the current field,
		// which is null before the first successful open.
		return this.database;
	}

	/**
	 * The guard makes close() a no-op when open() left the field null or the database is already
	 * closed.
	 */
	public void close() {
		if ((this.database != null) && (this.database.isOpen()))
			this.database.close();
	}
}
