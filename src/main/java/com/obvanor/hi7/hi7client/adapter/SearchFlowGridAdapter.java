package com.obvanor.hi7.hi7client.adapter;

/**
 * 搜索结果中图片格子的适配器（元素只声明了这一类型的字段）。
 */
public class SearchFlowGridAdapter {
}
