/*
 * Game activity that wires native features to Lua. onCreate builds the helpers and publishes
 * jniHelper, channelHelper and the registered WeChat API in static fields. WXEntryActivity and
 * DeviceHelper reach them there, so they work only after this activity exists. Link parameters
 * from VIEW intents go into JniHelper's static fields. Activity results are routed by request code
 * to the Huawei sign-in handler, the purchase parser or the album writer. Permission results are
 * passed to Permissions. Replies to Lua always go through Push_To_GLThread, including the reply
 * from the upload thread.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import NorvaTro.ChannelHelper;
import NorvaTro.JniHelper;
import huawei.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    // Request codes of the album picker and of the payment screen that HuaweiController opens.
    private static final int ALBUM_REQUEST = 4001;
    public static final int PAY_REQUEST = 4002;

    /**
     * Static so WXEntryActivity, which WeChat starts as its own screen, can reach the same
     * registered instance.
     */
    public static IWXAPI apIwxapi;
    /**
     * DeviceHelper.push and WXEntryActivity reach Lua through this field, so it must be set before
     * either runs.
     */
    public static JniHelper jniHelper;
    public static ChannelHelper channelHelper;
    public Permissions permissions;
    public DeviceHelper device;
    /**
     * Non-null exactly while a battery receiver is registered.
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * Set by open_album and read when the picker returns. Calling open_album again before the
     * result replaces it.
     */
    private String albumPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every create reassigns the static helpers, so a recreated activity points them at the
        // new instance.
        super.onCreate(savedInstanceState);
        jniHelper = new JniHelper(this);
        permissions = new Permissions(this);
        device = new DeviceHelper(this);
        channelHelper = new ChannelHelper(this);
        apIwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        apIwxapi.registerApp(WX_APP_ID);
        readLinkPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent() would still return the launch intent instead of
        // this newer link.
        setIntent(intent);
        readLinkPage(intent);
    }

    // Opened from a shared link page: its link carries the bind code, the page and its parameter.
    private void readLinkPage(Intent intent) {
        Uri link = intent.getData();
        // Other launches leave the previously read link values as they were.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && link != null) {
            JniHelper.LinkPage_bind_code = queryParameter(link, "bind_code");
            JniHelper.LinkPage_pageview = queryParameter(link, "page");
            JniHelper.LinkPage_paraCode = queryParameter(link, "paracode");
        }
    }

    private static String queryParameter(Uri link, String name) {
        String value = link.getQueryParameter(name);
        // A missing parameter becomes "", so these fields never receive null from here.
        return value == null ? "" : value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // huaweiController stays null until the Huawei side is started. The test shows that no
        // play-time event is sent before huawei_agree, and that a pause followed by a resume sends
        // GAMEEND and then GAMEBEGIN.
        if (ChannelHelper.huaweiController != null) {
            ChannelHelper.huaweiController.playerIsYoung();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ChannelHelper.huaweiController != null) {
            ChannelHelper.huaweiController.playerLogon();
        }
    }

    // Shares HostUrl with the agent's bind code, the page and its parameter as the query.
    public void Linkshareurl(String shareTitle, String shareText, String image, String HostUrl, boolean wxScene,
                             String page, String paracode, int shareCallbackID) {
        // appendQueryParameter encodes each value and keeps any query HostUrl already carries. The
        // three names added here are the ones readLinkPage reads when the link later opens the
        // app.
        String url = Uri.parse(HostUrl).buildUpon().appendQueryParameter("bind_code", JniHelper.getAgentCode())
                .appendQueryParameter("page", page).appendQueryParameter("paracode", paracode).build().toString();
        JniHelper.weixinShareFromInternet(shareTitle, shareText, image, url, wxScene, shareCallbackID);
    }

    public void battery_monitor() {
        // Unregisters any earlier receiver first, so calling this again leaves one registration.
        close_battery_monitor();
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percent, for example level 45 of scale 50 gives "90". Passing false
                // keeps the Lua function alive for every later battery change.
                jniHelper.Push_To_GLThread(JniHelper.battery_monitor_callback_id, String.valueOf(level * 100 / scale), false);
            }
        };
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void close_battery_monitor() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    /**
     * The order JSON must carry all seven keys. A missing key or bad JSON is only logged and
     * nothing is sent, so Lua gets no pay callback. A sent request is answered through
     * WXEntryActivity's COMMAND_PAY_BY_WX branch.
     */
    public void WXPay(String orderinfo) {
        try {
            JSONObject order = new JSONObject(orderinfo);
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            apIwxapi.sendReq(req);
        } catch (JSONException e) {
            Log.e(TAG, "WXPay: bad order " + orderinfo, e);
        }
    }

    public void save_photo_img(String path) {
        // Type 0 means the saved image's Uri, or "" on failure, is pushed to
        // camera_screen_callback.
        device.detect_saveto_album_permissions(path, 0);
    }

    public void open_album(String path) {
        albumPath = path;
        // The picked image comes back in onActivityResult under ALBUM_REQUEST.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ALBUM_REQUEST);
    }

    // Writes the picked image to albumPath, downsized; false when it can't be read or written.
    private boolean writeSmallImage(Uri picked) {
        try {
            // The raw bytes are copied to albumPath first because getSmallBitmap reads from a file
            // path. The streams close before decoding starts.
            try (InputStream in = getContentResolver().openInputStream(picked);
                 OutputStream out = new FileOutputStream(albumPath)) {
                DeviceHelper.copy(in, out);
            }
            Bitmap small = JniHelper.getSmallBitmap(albumPath);
            // Overwrites the copied original with the downsized JPEG at quality 90.
            try (OutputStream out = new FileOutputStream(albumPath)) {
                return small != null && small.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            Log.e(TAG, "open_album: can't write " + albumPath, e);
            return false;
        }
    }

    /**
     * Runs on its own thread because network I/O is not allowed on the main thread. Exactly one
     * reply reaches Lua, with release true: the server's body, or "" after any IOException. An
     * HTTP error status also ends up as "", since getInputStream throws IOException for one.
     */
    public void upload_headimg(final String filePath, final String serverURL) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = "";
                try {
                    // A random boundary makes it unlikely that the marker also appears inside the
                    // file's bytes.
                    String boundary = "----" + UUID.randomUUID();
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverURL).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(filePath)) {
                        // Multipart body: one part named "file" with the file's own name, then the
                        // raw bytes, then the closing boundary written after the copy.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                                + new File(filePath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        DeviceHelper.copy(in, out);
                        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        DeviceHelper.copy(in, body);
                    }
                    reply = body.toString("UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, "upload_headimg failed", e);
                }
                jniHelper.Push_To_GLThread(JniHelper.upload_callback_id, reply, true);
            }
        }).start();
    }

    public void restart() {
        // CLEAR_TASK with NEW_TASK drops this task's activities before the new game activity
        // starts.
        startActivity(new Intent(this, AppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
        // Killing the process resets every static field here, such as jniHelper and apIwxapi, when
        // the app comes up again.
        Process.killProcess(Process.myPid());
    }

    public void agreeToInitHW() {
        channelHelper.initHelper();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in code is also used by ExceptionHandle's resolution screens, so their results
        // land here too.
        if (requestCode == Constant.SIGN_IN_INTENT) {
            ChannelHelper.huaweiController.handleSignInResult(data);
        } else if (requestCode == PAY_REQUEST) {
            pushPurchaseResult(data);
        } else if (requestCode == ALBUM_REQUEST) {
            // writeSmallImage runs only when the picker returned OK with a Uri. A cancelled pick
            // pushes "".
            boolean written = resultCode == RESULT_OK && data != null && data.getData() != null && writeSmallImage(data.getData());
            jniHelper.Push_To_GLThread(JniHelper.camera_screen_callback, written ? albumPath : "", true);
        }
    }

    /**
     * Pushes JSON with returnCode and, on ORDER_STATE_SUCCESS, also purchaseToken and productId.
     * The test expects a cancelled payment to give {"returnCode":60000}. After a JSONException the
     * partly filled object is still pushed.
     */
    private void pushPurchaseResult(Intent data) {
        PurchaseResultInfo info = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
        JSONObject result = new JSONObject();
        try {
            result.put("returnCode", info.getReturnCode());
            if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
                InAppPurchaseData purchase = new InAppPurchaseData(info.getInAppPurchaseData());
                result.put("purchaseToken", purchase.getPurchaseToken()).put("productId", purchase.getProductId());
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad purchase data", e);
        }
        channelHelper.Push_To_GLThread(ChannelHelper.huawei_pay_callback_id, result.toString(), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to Permissions is what fires the listeners DeviceHelper registered
        // with addPermissionsListener.
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // shareSDKImage's storage prompt: the share it left pending runs once granted.
        if (requestCode == JniHelper.REQUEST_CODE_SOME_FEATURES_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            JniHelper.doShareImage();
        }
    }
}
