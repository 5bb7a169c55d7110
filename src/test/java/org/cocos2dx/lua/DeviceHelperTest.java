/*
 * Exercises JniHelper's device calls on the launched AppActivity: sharing, location, audio, APK
 * download, album saves, vibration, the unique id and QR codes. Most calls first ask for a
 * permission, so each test answers the last prompt with answerPermission, granting or refusing. It
 * then reads what Lua received, what WeChat was sent or what Toast was shown. Downloads run
 * against a local HttpServer and are read with awaitRelease, which waits for the final push.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import NorvaTro.JniHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest extends LuaTestBase {
    @Test
    public void platformShareSendsTextImageAndWebPage() throws Exception {
        // With no URL and no image, the share goes to WeChat as a text object holding the second
        // text argument, "words".
        JniHelper.platform_share(0, "title", "words", "", "", 1, "", "0", 0);
        SendMessageToWX.Req text = sentToWeChat(new SendMessageToWX.Req());
        assertEquals("words", ((WXTextObject) text.message.mediaObject).text);
        String image = imageFile("share.png", 64, 48);
        JniHelper.platform_share(1, "", "", "", image, 2, "", "1", 0);
        // The image share waits for storage. Once granted, it first saves to the album, whose
        // Toast reads "saved to album", and then sends an image object to the timeline scene.
        answerPermission(true);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        SendMessageToWX.Req shot = sentToWeChat(new SendMessageToWX.Req());
        assertTrue(shot.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shot.scene);
        int lauted = luaFunction();
        // With a URL the share becomes a web page object, and the Lua function passed last is kept
        // in wx_share_success_callback_id.
        JniHelper.platform_share(0, "Title", "Text", "https://host.test/page", image, 3, "", "0", lauted);
        SendMessageToWX.Req page = sentToWeChat(new SendMessageToWX.Req());
        assertEquals("https://host.test/page", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals(lauted, JniHelper.wx_share_success_callback_id);
    }

    @Test
    public void locationIsOpenOnlyWhenGrantedAndFixesArePushed() {
        int open = luaFunction(), refused = luaFunction(), where = luaFunction(), denied = luaFunction();
        JniHelper.open_location(open);
        answerPermission(true);
        JniHelper.open_location(refused);
        answerPermission(false);
        assertEquals(List.of("1"), received(open));
        // open_location answers with the permission outcome: "1" for a grant and "0" for a
        // refusal.
        assertEquals(List.of("0"), received(refused));
        JniHelper.get_location(where);
        answerPermission(true);
        // Granting for get_location pushes nothing yet, because the callback waits for the first
        // location fix.
        assertTrue(received(where).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.25);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The fix arrives as JSON with latitude and longitude, here 31.5 and 120.25.
        assertEquals(List.of("{\"latitude\":31.5,\"longitude\":120.25}"), received(where));
        JniHelper.get_location(denied);
        answerPermission(false);
        // A refusal pushes "" instead.
        assertEquals(List.of(""), received(denied));
        JniHelper.goToGPSSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void audioPermissionIsAskedUnlessHeldAndTheRecorderRuns() {
        int refused = luaFunction(), held = luaFunction();
        JniHelper.is_audio_open_permission(refused);
        answerPermission(false);
        assertEquals(List.of("0"), received(refused));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once RECORD_AUDIO is already held, "1" is pushed with no prompt to answer.
        JniHelper.is_audio_open_permission(held);
        assertEquals(List.of("1"), received(held));
        String voice = new File(activity.getCacheDir(), "voice.amr").getPath();
        JniHelper.start_audio_record(voice);
        // The recorder is read from the activity's device field, to check that it records into the
        // given path and is released on stop.
        ShadowMediaRecorder recorder = shadowOf(activity.device.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(voice, recorder.getOutputPath());
        JniHelper.stop_audio_record();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void apkIsDownloadedWithProgressThenInstalled() throws Exception {
        byte[] apk = new byte[100_000];
        // A fixed seed makes the 100,000 random bytes the same on every run, so the installed file
        // can be compared byte for byte.
        new Random(1).nextBytes(apk);
        HttpServer server = serve("/app.apk", body -> apk);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            int progress = luaFunction(), failed = luaFunction();
            JniHelper.download_apk(url + "/app.apk", progress);
            List<String> pushes = awaitRelease(progress);
            assertEquals("100", pushes.get(pushes.size() - 1));
            // Progress pushes must rise strictly and end at "100", so no percentage is pushed
            // twice.
            for (int i = 1; i < pushes.size(); i++) {
                assertTrue(Integer.parseInt(pushes.get(i)) > Integer.parseInt(pushes.get(i - 1)));
            }
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent points at the downloaded file, which must match the served bytes.
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            JniHelper.download_apk(url + "/missing.apk", failed);
            // An unserved path answers 404, and the callback gets "-1".
            assertEquals(List.of("-1"), awaitRelease(failed));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void photosAndQrCodesAreSavedToTheAlbumWhenStorageIsGranted() throws Exception {
        String photo = imageFile("photo.png", 32, 32);
        int saved = luaFunction(), refused = luaFunction();
        JniHelper.save_photo_xiangche(photo, saved);
        answerPermission(true);
        // A granted save pushes the content URI of the new MediaStore image entry.
        assertTrue(received(saved).get(0).startsWith("content://media/external/images/media/"));
        JniHelper.save_photo_xiangche(photo, refused);
        answerPermission(false);
        assertEquals(List.of(""), received(refused));
        JniHelper.save_QRcode_to_album(photo);
        answerPermission(false);
        // Refusing storage for the QR save shows a Toast meaning "save failed".
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneShakesAndTheUniqueIdIsKept() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        JniHelper.phone_shake(300);
        answerPermission(false);
        // A refused shake leaves the vibrator idle, and a granted one runs it for the 300 ms
        // asked.
        assertFalse(shadowOf(vibrator).isVibrating());
        JniHelper.phone_shake(300);
        answerPermission(true);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        String id = JniHelper.getUniqueId();
        // fromString throws unless the id has UUID form. A second launched activity must give back
        // the same id, so the id outlives the activity.
        UUID.fromString(id);
        assertEquals(id, Robolectric.buildActivity(AppActivity.class).setup().get().device.getUniqueId());
    }

    @Test
    public void qrCodeIsWrittenWithTheLogoAndDecodesBack() throws Exception {
        File qr = new File(activity.getCacheDir(), "qr.png");
        String content = "https://host.test/invite?code=42";
        JniHelper.createQRCode_permissions(content, qr.getPath());
        answerPermission(false);
        // Without the storage grant, no file is written.
        assertFalse(qr.exists());
        JniHelper.createQRCode_permissions(content, qr.getPath());
        answerPermission(true);
        Bitmap code = BitmapFactory.decodeFile(qr.getPath());
        int width = code.getWidth(), height = code.getHeight();
        int[] pixels = new int[width * height];
        code.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // zxing decodes the saved image, which must give back the exact content.
        assertEquals(content, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        // The centre pixel must be the logo's colour, so the logo sits over the middle of the code
        // and still leaves it readable.
        assertEquals(Color.rgb(7, 160, 70), code.getPixel(width / 2, height / 2));
    }
}
