/*
 * Drives the launched AppActivity through JniHelper's static calls as Lua would, then checks what
 * reached WeChat, the started activities, Toasts and each Lua callback. Callbacks are ints from
 * luaFunction. received idles the main looper before reading them, so anything posted to the UI
 * thread has run, while worker-thread work is read with awaitRelease. WeChat is played by reading
 * the last started activity's extras and by launching the wxapi screens with an answer.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yifan.tianle.huawei.wxapi.WXEntryActivity;
import com.yifan.tianle.huawei.wxapi.WXPayEntryActivity;

import NorvaTro.ChannelHelper;
import NorvaTro.JniHelper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends LuaTestBase {
    @Test
    public void startHandsTheActivityToEachHelper() {
        // Launching alone, with no call from Lua, is expected to set both helpers' static
        // MainActivity fields and create the WeChat API object.
        assertSame(activity, JniHelper.MainActivity);
        assertSame(activity, ChannelHelper.MainActivity);
        assertNotNull(AppActivity.apIwxapi);
    }

    @Test
    public void linkPageIsSharedWithItsQueryAndReadWhenOpened() {
        int shared = luaFunction();
        JniHelper.setAgentCode("A7");
        JniHelper.weixinShareLinkPage("Title", "Text", "/no/image.png", "https://host.test/link", "shop", "9", false, shared);
        SendMessageToWX.Req req = sentToWeChat(new SendMessageToWX.Req());
        assertEquals("https://host.test/link?bind_code=A7&page=shop&paracode=9", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        // -2 is the WeChat SDK's user-cancel code, and the callback receives it unchanged as the
        // string "-2".
        answer.errCode = -2;
        answerFromWeChat(WXEntryActivity.class, answer);
        assertEquals(List.of("-2"), received(shared));

        Uri link = Uri.parse("tianle://open?bind_code=B1&page=rank&paracode=3");
        // A VIEW intent at launch carries a deep link whose query values B1, rank and 3 must be
        // read into JniHelper's bind code, page and para code.
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        assertEquals("B1 rank 3", JniHelper.get_bind_code() + " " + JniHelper.get_LinkPage_pageview() + " " + JniHelper.get_LinkPage_paraCode());
        JniHelper.clearn_linkpage_info();
        // After clearing, a link carrying only bind_code arrives through onNewIntent. The expected
        // "C2", not "C2nullnull", shows the missing page and para code read back as empty strings.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tianle://open?bind_code=C2")));
        assertEquals("C2", JniHelper.get_bind_code() + JniHelper.get_LinkPage_pageview() + JniHelper.get_LinkPage_paraCode());
    }

    @Test
    public void weChatLoginAndPayAnswersReachLua() {
        int login = luaFunction(), refused = luaFunction(), pay = luaFunction();
        JniHelper.weixin_login(login);
        assertEquals("snsapi_userinfo", sentToWeChat(new SendAuth.Req()).scope);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "C0DE";
        answerFromWeChat(WXEntryActivity.class, auth);
        JniHelper.weixin_login(refused);
        // The reused response still holds code "C0DE", but with errCode -4 (auth denied) the
        // second callback must get "" rather than the code.
        auth.errCode = -4;
        answerFromWeChat(WXEntryActivity.class, auth);
        assertEquals(List.of("C0DE"), received(login));
        assertEquals(List.of(""), received(refused));

        // Registers a WeChat package whose meta-data names a pay entry class, so the pay request
        // has an installed WeChat to be sent to.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // Each JSON field lands in the matching PayReq field, and the numeric timestamp 1700000000
        // comes out as the string "1700000000".
        JniHelper.weixin_pay("{\"appid\":\"wxA\",\"partnerid\":\"P1\",\"prepayid\":\"PP2\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"N3\",\"timestamp\":1700000000,\"sign\":\"S4\"}", pay);
        PayReq req = sentToWeChat(new PayReq());
        assertEquals("wxA P1 PP2 Sign=WXPay N3 1700000000 S4", String.join(" ", req.appId, req.partnerId,
                req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        // A fresh PayResp has errCode 0, which reaches the pay callback as "0".
        answerFromWeChat(WXPayEntryActivity.class, new PayResp());
        assertEquals(List.of("0"), received(pay));
    }

    @Test
    public void systemShareSendsTextAndTheImageOnceStorageIsGranted() throws Exception {
        JniHelper.shareSDKText("hi");
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", text.getComponent().getClassName());
        assertEquals("hi", text.getStringExtra(Intent.EXTRA_TEXT));
        JniHelper.shareSDKImage(imageFile("shot.png", 40, 30));
        // Here the image share starts at once, carrying the file as EXTRA_STREAM.
        assertNotNull(shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        // Where storage was not held, the share waits for the prompt's answer.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(JniHelper.REQUEST_CODE_SOME_FEATURES_PERMISSIONS, storage, new int[]{-1});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(JniHelper.REQUEST_CODE_SOME_FEATURES_PERMISSIONS, storage, new int[]{0});
        assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void clipboardNetworkAgentCodeToastAndDelete() throws Exception {
        JniHelper.SetClipBoardInfo("copied");
        assertEquals("copied", JniHelper.GetClipBoardInfo());
        JniHelper.setAgentCode("A1");
        assertEquals("A1", JniHelper.getAgentCode());
        JniHelper.Push_Msg_To_UIThread("hello");
        // Called only to idle the main looper, so the Toast posted by Push_Msg_To_UIThread has
        // been shown before it is read.
        received(0);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertTrue(JniHelper.isConn());
        File dir = new File(activity.getCacheDir(), "old/inner");
        assertTrue(dir.mkdirs() && new File(dir, "f").createNewFile());
        // Passing the parent "old" must remove it together with the nested "inner" folder and its
        // file, so deletion is recursive.
        JniHelper.delete_file(dir.getParent());
        assertFalse(dir.getParentFile().exists());
    }

    @Test
    public void batteryLevelIsPushedUntilTheMonitorCloses() {
        int battery = luaFunction();
        JniHelper.battery_monitor(battery);
        activity.sendBroadcast(batteryChanged(42, 100));
        activity.sendBroadcast(batteryChanged(20, 50));
        // The pushed value is level times 100 divided by scale: 42 of 100 gives "42", and 20 of 50
        // gives "40".
        assertEquals(List.of("42", "40"), received(battery));
        JniHelper.close_battery_monitor();
        activity.sendBroadcast(batteryChanged(10, 100));
        // received returns every push so far, so a size still at 2 shows that the broadcast after
        // close_battery_monitor pushed nothing.
        assertEquals(2, received(battery).size());
    }

    private static Intent batteryChanged(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
    }

    @Test
    public void albumPickIsWrittenDownsizedOrCancelled() throws Exception {
        int picked = luaFunction(), cancelled = luaFunction();
        String head = new File(activity.getCacheDir(), "head.jpg").getPath();
        JniHelper.open_album(head, picked);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new FileInputStream(imageFile("big.png", 960, 1600)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(List.of(head), received(picked));
        // The 960 by 1600 picture must be written to head downsized to 480 wide, half its width,
        // and that path pushed to Lua.
        assertEquals(480, BitmapFactory.decodeFile(head).getWidth());
        JniHelper.open_album(head, cancelled);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(""), received(cancelled));
    }

    @Test
    public void headImageIsPostedAsMultipartAndTheReplyPushed() throws Exception {
        File head = new File(activity.getCacheDir(), "head.txt");
        Files.writeString(head.toPath(), "PIXELS");
        // The server echoes the request body, so the pushed reply is exactly the multipart body
        // that was sent.
        HttpServer echo = serve("/upload", body -> body);
        try {
            String url = "http://127.0.0.1:" + echo.getAddress().getPort();
            int uploaded = luaFunction(), failed = luaFunction();
            JniHelper.upload_headimg(head.getPath(), url + "/upload", uploaded);
            String reply = awaitRelease(uploaded).get(0);
            // The boundary is captured and must repeat in the closing line. The file part is named
            // "file" and keeps the file name, and any further headers may come before the blank
            // line and the content.
            assertTrue(reply.matches("(?s)--(\\S+)\r\nContent-Disposition: form-data; name=\"file\"; filename=\"head.txt\"\r\n.*\r\n\r\nPIXELS\r\n--\\1--\r\n"));
            // Only /upload is served, so /missing answers 404 and the callback gets "".
            JniHelper.upload_headimg(head.getPath(), url + "/missing", failed);
            assertEquals(List.of(""), awaitRelease(failed));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void restartRelaunchesTheAppAndFinishes() {
        JniHelper.restartApp();
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
