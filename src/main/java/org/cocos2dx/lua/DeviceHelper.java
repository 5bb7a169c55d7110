/*
 * Carries out Lua's device requests: location, recording, vibration, album saving, QR codes, APK
 * download, WeChat sharing and a lasting device id. Calls that need a permission register a
 * listener under their own request id and do the work in its callback, which can run later, after
 * the user answers. Results travel through push to AppActivity.jniHelper, so the game activity
 * must have been created. start_audio_record and stop_audio_record share the recorder field. The
 * download and location callbacks push from a worker thread or the main looper, not from the
 * calling thread.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import NorvaTro.JniHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device calls behind JniHelper: each asks for its permissions through Permissions, and pushes
 * its result to the Lua callback id that JniHelper keeps.
 */
public class DeviceHelper {
    private static final String TAG = "DeviceHelper";
    // Permission request ids; JniHelper.REQUEST_CODE_SOME_FEATURES_PERMISSIONS (5) is taken.
    private static final int OPEN_LOCATION_PERMISSIONS = 101;
    private static final int GET_LOCATION_PERMISSIONS = 102;
    private static final int AUDIO_PERMISSIONS = 103;
    private static final int VIBRATOR_PERMISSIONS = 104;
    private static final int ALBUM_PERMISSIONS = 105;
    private static final int QRCODE_PERMISSIONS = 106;
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Side of the square QR bitmap, in pixels.
     */
    private static final int QRCODE_SIZE = 400;

    private final AppActivity activity;
    /**
     * Null when not recording. start_audio_record and stop_audio_record keep it that way after
     * each call.
     */
    MediaRecorder recorder;

    public DeviceHelper(AppActivity activity) {
        this.activity = activity;
    }

    /**
     * release true frees the Lua function after this push. false keeps it for later pushes, as
     * download progress and battery updates need.
     */
    private static void push(int callbackId, String content, boolean release) {
        AppActivity.jniHelper.Push_To_GLThread(callbackId, content, release);
    }

    /**
     * Copies until read reports end of stream. It closes neither stream, so callers wrap both in
     * try-with-resources.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    // "1" when location is granted and a provider is on, else "0".
    public void open_location() {
        activity.permissions.addPermissionsListener(OPEN_LOCATION_PERMISSIONS, LOCATION, new PermissionsListener() {
            @Override
            public void requestPermissionsResult(Integer id, boolean isGranted, boolean isSystem) {
                LocationManager manager = locationManager();
                // Either provider counts as on. A denied permission still pushes "0", so Lua
                // always gets one answer.
                boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                push(JniHelper.location_open_callback_id, isGranted && on ? "1" : "0", true);
            }
        });
    }

    // The last known fix, else the next one; "" when location is denied.
    public void get_location() {
        activity.permissions.addPermissionsListener(GET_LOCATION_PERMISSIONS, LOCATION, new PermissionsListener() {
            @Override
            public void requestPermissionsResult(Integer id, boolean isGranted, boolean isSystem) {
                if (!isGranted) {
                    push(JniHelper.location_callback_id, "", true);
                    return;
                }
                final LocationManager manager = locationManager();
                // Uses GPS when it is enabled, otherwise the network provider, whether or not that
                // one is on.
                String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                // A cached fix answers at once, with no wait for a new reading.
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    pushLocation(last);
                    return;
                }
                // Minimum time and distance of 0 ask for the first fix as soon as possible. The
                // listener removes itself on that fix, so one location is pushed. If no fix ever
                // arrives, nothing is pushed.
                manager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        manager.removeUpdates(this);
                        pushLocation(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        });
    }

    private static void pushLocation(Location location) {
        // JSON built by hand from two doubles, for example {"latitude":31.2,"longitude":121.5}.
        push(JniHelper.location_callback_id,
                "{\"latitude\":" + location.getLatitude() + ",\"longitude\":" + location.getLongitude() + "}", true);
    }

    public void open_audio_permissions() {
        activity.permissions.addPermissionsListener(AUDIO_PERMISSIONS, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionsListener() {
            @Override
            public void requestPermissionsResult(Integer id, boolean isGranted, boolean isSystem) {
                push(JniHelper.audio_granted_callback, isGranted ? "1" : "0", true);
            }
        });
    }

    public void start_audio_record(String fileName) {
        // Any recording still running is stopped and released first, so only one recorder exists.
        stop_audio_record();
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the format, then the encoder and file, then prepare
        // before start. Reordering these calls throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(fileName);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            Log.e(TAG, "start_audio_record " + fileName, e);
            // After a failed prepare, the recorder is dropped so that a later stop_audio_record
            // does nothing.
            recorder.release();
            recorder = null;
        }
    }

    public void stop_audio_record() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws when no data was recorded, for example when called right after start.
            // Catching it lets release still run.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop_audio_record: nothing was recorded", e);
        }
        recorder.release();
        recorder = null;
    }

    // Pushes each new percent and keeps the function; the last push, "100" or "-1", releases it.
    public void download_apk(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fixed name in the app's external files folder, so each download overwrites the
                // last one.
                final File apk = new File(activity.getExternalFilesDir(null), "download.apk");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // -1 when the server sends no length, so percent stays 0 and only "0" is
                    // pushed before the end.
                    long total = connection.getContentLength();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read, shown = -1;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                            done += read;
                            // For example, total 50000 after the first 8192 bytes gives 16. Each
                            // percent is pushed once. 100 is held back until the download has
                            // finished.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown && percent < 100) {
                                push(JniHelper.download_callback_id, String.valueOf(percent), false);
                                shown = percent;
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download_apk " + url, e);
                    // A failed or partial download pushes "-1" and frees the Lua function. No
                    // install screen opens.
                    push(JniHelper.download_callback_id, "-1", true);
                    return;
                }
                // The install screen is started on the UI thread. The final "100" follows its
                // posting.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
                push(JniHelper.download_callback_id, "100", true);
            }
        }).start();
    }

    // platform 1 shares to the timeline, else to a chat; type 1 text, 2 image, 3 web page.
    public void platform_share(int platform, String content, String shareText, String path, String file, int type,
                               String share_position, String isSave, int lauted) {
        boolean timeline = platform == 1;
        if (type == 1) {
            JniHelper.weixinShareFromText(content, shareText, timeline);
        } else if (type == 2) {
            if ("1".equals(isSave)) {
                // The album save waits for the storage permission, but the share below starts
                // without waiting for it.
                detect_saveto_album_permissions(file, 1);
            }
            JniHelper.weixinShareFromScreen(file, timeline);
        } else if (type == 3) {
            // Here lauted is passed as the share's callback id, and file as the web page's image.
            JniHelper.weixinShareFromInternet(content, shareText, file, path, timeline, lauted);
        }
    }

    public void detect_vibrator_permissions(final int milliseconds) {
        activity.permissions.addPermissionsListener(VIBRATOR_PERMISSIONS, new String[]{Manifest.permission.VIBRATE}, new PermissionsListener() {
            @Override
            public void requestPermissionsResult(Integer id, boolean isGranted, boolean isSystem) {
                // A denied permission does nothing and nothing is pushed.
                if (isGranted) {
                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
                }
            }
        });
    }

    // Made once, then kept in the app's preferences.
    public String getUniqueId() {
        SharedPreferences preferences = activity.getSharedPreferences("device", Context.MODE_PRIVATE);
        // Stored in the "device" preferences under "unique_id". A new random UUID is made only
        // when none is stored, so it lasts until the app's data is cleared.
        String id = preferences.getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("unique_id", id).apply();
        }
        return id;
    }

    // Puts the image into the album; type 0 (photo) pushes its Uri, "" on failure, type 1 shows a toast.
    public void detect_saveto_album_permissions(final String path, final int type) {
        activity.permissions.addPermissionsListener(ALBUM_PERMISSIONS, STORAGE, new PermissionsListener() {
            @Override
            public void requestPermissionsResult(Integer id, boolean isGranted, boolean isSystem) {
                // A denied permission or an unreadable file gives null, and so does the saved Uri
                // below.
                Bitmap image = isGranted ? BitmapFactory.decodeFile(path) : null;
                String saved = image == null ? null
                        : MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, new File(path).getName(), null);
                if (type == 0) {
                    push(JniHelper.camera_screen_callback, saved == null ? "" : saved, true);
                } else {
                    // Type 1 shows a failure or success message instead of pushing to Lua.
                    JniHelper.Push_Msg_To_UIThread(saved == null ? "保存失败" : "已保存到相册");
                }
            }
        });
    }

    public void detect_createQRCode_permissions(final String content, final String savePath, final Bitmap logo) {
        activity.permissions.addPermissionsListener(QRCODE_PERMISSIONS, STORAGE, new PermissionsListener() {
            @Override
            public void requestPermissionsResult(Integer id, boolean isGranted, boolean isSystem) {
                // A denied permission or an error writes no file and pushes nothing to Lua.
                if (!isGranted) {
                    return;
                }
                try (OutputStream out = new FileOutputStream(savePath)) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    createQRCode(content, logo).compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException | WriterException e) {
                    Log.e(TAG, "QR code for " + savePath, e);
                }
            }
        });
    }

    // The QR code of content, with the logo scaled into its middle fifth.
    private static Bitmap createQRCode(String content, Bitmap logo) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H can recover the most damaged modules, which keeps the code readable under the
        // logo drawn over its middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE, hints);
        // Logo side 80 with start 160, so the logo covers pixels 160 to 239 on both axes.
        int logoSize = QRCODE_SIZE / 5;
        int logoStart = (QRCODE_SIZE - logoSize) / 2;
        int[] pixels = new int[QRCODE_SIZE * QRCODE_SIZE];
        for (int y = 0; y < QRCODE_SIZE; y++) {
            for (int x = 0; x < QRCODE_SIZE; x++) {
                int logoX = x - logoStart, logoY = y - logoStart;
                boolean inLogo = logo != null && logoX >= 0 && logoX < logoSize && logoY >= 0 && logoY < logoSize;
                // The logo is sampled nearest-neighbour and scaled to 80 pixels. For a
                // 200-pixel-wide logo, logoX 79 reads column 197. Because logoX < logoSize, the
                // index stays inside the logo.
                pixels[y * QRCODE_SIZE + x] = inLogo
                        ? logo.getPixel(logoX * logo.getWidth() / logoSize, logoY * logo.getHeight() / logoSize)
                        : matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QRCODE_SIZE, QRCODE_SIZE, Bitmap.Config.ARGB_8888);
    }
}
