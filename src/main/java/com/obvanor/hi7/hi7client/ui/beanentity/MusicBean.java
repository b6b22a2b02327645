package com.obvanor.hi7.hi7client.ui.beanentity;

/**
 * 作品背景音乐列表中的一首（fastjson 读取）。
 */
public class MusicBean {
}
