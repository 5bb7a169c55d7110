package com.yifan.tianle.huawei.wxapi;

// WeChat's pay answers come to this screen; WXEntryActivity hands them to Lua.
public class WXPayEntryActivity extends WXEntryActivity {
}
