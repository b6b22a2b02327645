/*
 * Lists the image files found directly in the public Pictures folder and in DCIM/Camera as paths
 * in a plain ListView. Tapping one returns RESULT_OK with a one-item ArrayList of PhotoBean under
 * "images", then closes the activity.
 */
package com.bravobex.studio.ui.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravobex.studio.photos.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单选图片：列出相册（Pictures 与 DCIM/Camera）中的图片，点选一张后以 images（ArrayList&lt;PhotoBean&gt;）返回。
 */
public class PhotoSingleActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<String> paths = new ArrayList<String>();
		// Only direct children are listed; images in subfolders are not scanned.
		for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM + "/Camera"}) {
			File[] files = Environment.getExternalStoragePublicDirectory(dir).listFiles();
			if (files != null) {
				for (File f : files) {
					// The match ignores case: "IMG.JPG" and "a.Png" are kept, "b.gif" is not.
					String name = f.getName().toLowerCase();
					if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
						paths.add(f.getAbsolutePath());
					}
				}
			}
		}
		ListView list = new ListView(this);
		// The adapter shows paths in list order, so the clicked position indexes paths directly.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoBean bean = new PhotoBean();
				bean.path = paths.get(position);
				ArrayList<PhotoBean> images = new ArrayList<PhotoBean>();
				images.add(bean);
				// The ArrayList of Serializable PhotoBean is stored as a Serializable extra.
				setResult(RESULT_OK, new Intent().putExtra("images", images));
				finish();
			}
		});
		setContentView(list);
	}
}
