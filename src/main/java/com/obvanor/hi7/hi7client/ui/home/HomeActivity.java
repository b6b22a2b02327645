package com.obvanor.hi7.hi7client.ui.home;

/**
 * 登录与注册之后的首页：本版本的首页（抽屉菜单与作品入口）。
 */
public class HomeActivity extends QuestionAnswerActivity {
}
