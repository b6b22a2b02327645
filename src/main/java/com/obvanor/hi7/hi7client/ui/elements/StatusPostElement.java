package com.obvanor.hi7.hi7client.ui.elements;

/**
 * 首页帖子中的动态帖（BasePostElement 只声明了这一类型的字段）。
 */
public class StatusPostElement extends HomeBaseElement {
}
