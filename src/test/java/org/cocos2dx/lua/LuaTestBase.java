package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Launches AppActivity as Android does, and plays the Lua side. */
public abstract class LuaTestBase {
    private static final AtomicInteger luaFunctions = new AtomicInteger(1000);
    protected AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** A new Lua function id. */
    protected static int luaFunction() {
        return luaFunctions.incrementAndGet();
    }

    /** What Lua's function received, once the UI thread has run. */
    protected static List<String> received(int luaFunction) {
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxLuaJavaBridge.received(luaFunction);
    }

    /** Waits up to 10 s for a worker thread's pushes to reach Lua. */
    protected static List<String> awaitReceived(int luaFunction, int count) throws InterruptedException {
        for (int i = 0; i < 500 && received(luaFunction).size() < count; i++) {
            Thread.sleep(20);
        }
        return received(luaFunction);
    }

    /** The user's answer to the last permission prompt. */
    protected void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? 0 : -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The request that the WeChat SDK last sent to WeChat, read into req. */
    protected static <T extends BaseReq> T sentToWeChat(T req) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        req.fromBundle(sent.getExtras());
        return req;
    }
}
