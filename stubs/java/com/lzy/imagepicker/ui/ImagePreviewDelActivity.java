// Stand-in for the lzy image picker's preview-with-delete screen: shows the image at
// ImagePicker.EXTRA_SELECTED_IMAGE_POSITION of ImagePicker.EXTRA_IMAGE_ITEMS (a list of
// com.lzy.imagepicker.bean.ImageItem) with a delete button; back answers the caller with
// ImagePicker.RESULT_CODE_BACK (1005) and the list left over, as the picker does.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {
    private ArrayList<ImageItem> items;
    private int position;
    private ImageView image;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // its own copy, as a device's intent delivers: the caller's list stays as it was
        items = new ArrayList<>((ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS));
        position = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is removed at once, with no confirming dialog as the picker shows;
                // when the last one goes, the screen answers as it does on back.
                items.remove(position);
                if (items.isEmpty()) {
                    onBackPressed();
                } else {
                    position = Math.min(position, items.size() - 1);
                    show();
                }
            }
        });
        image = new ImageView(this);
        root.addView(delete);
        root.addView(image);
        setContentView(root);
        show();
    }

    private void show() {
        if (ImagePicker.getInstance().getImageLoader() != null) {
            ImagePicker.getInstance().getImageLoader().displayImage(this, items.get(position).path, image, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(ImagePicker.RESULT_CODE_BACK, new Intent().putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, items));
        finish();
    }
}
