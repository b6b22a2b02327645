/*
 * Shows a list of image URLs in a swipeable pager, one full-screen ImageView per page. open packs
 * the list and start index into an Intent and launches it by action. onCreate reads them back,
 * builds the adapter over that same list and jumps to the start page. The activity listens for
 * page changes only to set the title "current/total", and tapping any image finishes it.
 */
package com.obvanor.hi7.hi7client.activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;

import java.util.ArrayList;

/**
 * 大图浏览（".activity.common.OpenImage"）：extra "imgs" 为图片地址列表，"currIndex" 为起始位置，
 * 左右滑动翻页，标题显示 当前/总数，点击图片关闭
 */
public class OpenImageActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {
    private ArrayList<String> imageUrls;

    public static void open(ArrayList<String> urls, int position) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("imgs", urls);
        intent.putExtra("currIndex", position);
        ActivityManager.getActivityManager().startWithAction(".activity.common.OpenImage", intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_image);

        imageUrls = getIntent().getStringArrayListExtra("imgs");
        // A missing list becomes empty, giving the pager zero pages.
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        int currIndex = getIntent().getIntExtra("currIndex", 0);

        ViewPager pager = (ViewPager) findViewById(R.id.open_image_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(this);
        // Index 0 is already the pager's default and out-of-range values are ignored, so both
        // leave the pager on page 0; false skips the scroll animation.
        if (currIndex > 0 && currIndex < imageUrls.size()) {
            pager.setCurrentItem(currIndex, false);
        }
        // Sets the title for the starting page directly, so it is right even when no selection
        // callback fires, as with a start index of 0.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is zero based, so page index 2 of 5 shows "3/5".
        setTitle(String.format("%d/%d", position + 1, imageUrls.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the ImageView itself, which instantiateItem returns as its
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide loads the URL asynchronously into the view; binding it to the activity ties
            // the request to the activity's lifecycle.
            Glide.with(OpenImageActivity.this).load(imageUrls.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so the container holds only the pages
            // the pager keeps.
            container.removeView((View) object);
        }
    }
}
