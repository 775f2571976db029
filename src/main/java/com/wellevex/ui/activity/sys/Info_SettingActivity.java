package com.wellevex.ui.activity.sys;

import com.wellevex.ui.activity.user.User_InfoSettingActivity;

/**
 * 单项信息设置。与 User_InfoSettingActivity 是同一界面（同样的 type/title/content/hint）；
 * 包月授权车辆以 type 1 打开，输入的车牌以 "content" 返回。
 */
public class Info_SettingActivity extends User_InfoSettingActivity {
}
