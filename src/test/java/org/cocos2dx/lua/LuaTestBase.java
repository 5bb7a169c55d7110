package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Launches AppActivity as Android does, and plays Lua, the user, WeChat and servers. */
public abstract class LuaTestBase {
    private static final AtomicInteger luaFunctions = new AtomicInteger(1000);
    protected AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected static int luaFunction() {
        return luaFunctions.incrementAndGet();
    }

    // What the Lua function received, once the UI thread has run.
    protected static List<String> received(int luaFunction) {
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxLuaJavaBridge.received(luaFunction);
    }

    // Waits up to 10 s for a worker thread's last push, the one that releases the function.
    protected static List<String> awaitRelease(int luaFunction) throws InterruptedException {
        for (int i = 0; i < 500 && Cocos2dxLuaJavaBridge.isHeld(luaFunction); i++) {
            Thread.sleep(20);
            received(luaFunction);
        }
        return received(luaFunction);
    }

    protected String imageFile(String name, int width, int height) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    // A server on 127.0.0.1: path answers reply(request body), others 404.
    protected static HttpServer serve(String path, UnaryOperator<byte[]> reply) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            byte[] body = reply.apply(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    // The user's answer to the last permission prompt: a refusal denies the last permission asked.
    protected void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        results[results.length - 1] = granted ? 0 : -1;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // WeChat opening the app's wxapi screen with its answer.
    protected static void answerFromWeChat(Class<? extends Activity> screen, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "answer")
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("answer", 1, "com.tencent.mm"));
        Robolectric.buildActivity(screen, answer).setup();
    }

    // The request that the WeChat SDK last sent to WeChat, read into req.
    protected static <T extends BaseReq> T sentToWeChat(T req) {
        shadowOf(Looper.getMainLooper()).idle();
        req.fromBundle(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras());
        return req;
    }
}
