/*
 * Shows a one-time hint screen for the publishing flow, with either an image hint or a text hint
 * chosen by the string extra stored under TAG. finishFirstEnterFlag closes the screen.
 */
package com.obvanor.hi7.hi7client.activity.warrant;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.obvanor.hi7.hi7client.R;

/**
 * 第一次进入发布界面的提示
 */
public class FirstEnterSendWantedActivity extends AppCompatActivity {
    public static final String TAG = FirstEnterSendWantedActivity.class.getSimpleName();

    public static final String FIRST_IMAGE = TAG + "_IMAGE";
    public static final String FIRST_TEXT = TAG + "_TEXT";

    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_first_enter_sendwanted);
        String type = getIntent().getStringExtra(TAG);
        ImageView image = (ImageView) findViewById(R.id.iv_show_flag_image);
        ImageView text = (ImageView) findViewById(R.id.iv_show_flag_text);
        // Only an extra equal to FIRST_IMAGE selects the image hint. FIRST_TEXT, any other value
        // or a missing extra shows the text hint instead.
        if(FIRST_IMAGE.equals(type)){
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        }else{
            image.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭界面
     */
    public void finishFirstEnterFlag(View view) {
        finish();
    }


}
