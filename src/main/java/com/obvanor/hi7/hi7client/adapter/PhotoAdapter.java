package com.obvanor.hi7.hi7client.adapter;

/**
 * 相册中一组照片的适配器（元素只声明了这一类型的字段）。
 */
public class PhotoAdapter {
}
