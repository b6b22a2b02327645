package com.obvanor.hi7.hi7client.activity.warrant.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 发布通缉令时选择问题类型的下拉列表, 每项是一个类型名. 使用调用方的列表本身, 列表内容变化后随之显示.
 */
public class QuestionTypeAdapter extends ArrayAdapter<String> {

    public QuestionTypeAdapter(Context context, ArrayList<String> types) {
        super(context, android.R.layout.simple_spinner_item, types);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
