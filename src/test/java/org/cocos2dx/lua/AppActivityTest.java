package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import NorvaTro.JniHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends LuaTestBase {
    @Test
    public void weChatLogin() {
        int login = luaFunction();
        JniHelper.weixin_login(login);
        assertEquals("snsapi_userinfo", sentToWeChat(new SendAuth.Req()).scope);
    }
}
