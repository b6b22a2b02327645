package com.obvanor.hi7.hi7client.adapter;

/**
 * 作品列表的适配器（列表界面只声明了这一类型的字段）。
 */
public class MyProductionListAdapter {
}
