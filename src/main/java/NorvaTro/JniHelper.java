/*
 * Static bridge that Lua calls for platform features: WeChat login, sharing and payment, location,
 * audio recording, downloads, battery monitoring, photos, the clipboard, a network check and
 * link-page values. Most entry points store a Lua callback id in a static field, which stays -1
 * until set, and then hand the work to the AppActivity or its device object. The constructor must
 * run first because it sets the static activity and clipboard manager that most other methods use.
 * Push_To_GLThread returns string results to Lua on the GL thread.
 */
package NorvaTro;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yifan.tianle.huawei.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class JniHelper {
    public static AppActivity MainActivity = null;
    public JniHelper(AppActivity m)
    {

        MainActivity = m;
        // The clipboard manager is static but only assigned here, so the clipboard methods need an
        // instance to have been built first.
        mClipboardManager = (ClipboardManager)MainActivity.getSystemService(Context.CLIPBOARD_SERVICE);

    }
    /**
     * Same delivery as in the channel helper. A false flag retains and then releases the function,
     * so it survives for repeated results. A true flag releases it once after the call. Ids of 0
     * or less are ignored.
     */
    public void Push_To_GLThread(final int lua_functionID,final String content,final boolean is_realse_funciotn){
        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if(lua_functionID>0){
                            if(is_realse_funciotn == false)
                            {
                                Cocos2dxLuaJavaBridge.retainLuaFunction(lua_functionID);
                            }
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(lua_functionID,content);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(lua_functionID);
                        }
                    }
                });
            }
        });
    }

    /**
     * Static, unlike the channel helper's version, so Lua-facing static code can show a toast
     * directly.
     */
    public static void Push_Msg_To_UIThread(final String msg){
        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //------------------------------微信的---------------------------------
    //lua_wxcallbackID：lua层微信相关方法，用来回调参数
    public static int wx_callback_id = -1;


    //用户请求微信登录
    public static void weixin_login(int lua_wxcallbackID)
    {
        // A new API instance is created and registered on every login call and stored in
        // AppActivity.apIwxapi, which the WeChat share methods below send through.
        wx_callback_id = lua_wxcallbackID;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        AppActivity.apIwxapi = WXAPIFactory.createWXAPI(MainActivity,AppActivity.WX_APP_ID, false);
        // 将应用注册到微信
        AppActivity.apIwxapi.registerApp(AppActivity.WX_APP_ID);
        // 构造Req
        SendAuth.Req req = new SendAuth.Req();
        // 授权读取用户信息
        req.scope = "snsapi_userinfo";
        // 自定义信息
        req.state = "0";
        // 向微信发送请求
        boolean result = AppActivity.apIwxapi.sendReq(req);
        // A failed send is only logged. Nothing is pushed back to the stored Lua callback here.
        if (!result) {
            Log.i("cocos2d-x\u00a0debug\u00a0info","请求微信登录失败!");
        }
        Log.d("weixin_loginaaaa", "weixin_login: "+result);
    }

    //开启位置服务
    public static int location_open_callback_id = -1;
    public static void open_location(int lua_locationId){
        location_open_callback_id = lua_locationId;
        // Only the id is recorded here. The device object does the actual work.
        MainActivity.device.open_location();
    }

    //获取gps位置功能回调id
    public static int location_callback_id = -1;
    public static void get_location(int lua_locationId){
        Log.d("get_location","lua_locationId");
        // The log prints the literal word, not the id value.
        location_callback_id = lua_locationId;
        MainActivity.device.get_location();
    }

    //跳转到设置界面
    public static void goToGPSSetting(){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        MainActivity.startActivity(intent);
    }

    //语音功能
    public static int audio_granted_callback = -1;
    public static void is_audio_open_permission(int callback){
        audio_granted_callback = callback;
        MainActivity.device.open_audio_permissions();
    }
    public static void start_audio_record(String fileName){
        MainActivity.device.start_audio_record(fileName);
    }
    public static void stop_audio_record(){
        MainActivity.device.stop_audio_record();
    }

    //分享链接页面
    public static String bingdAgentCode = "";
    public static void weixinShareLinkPage(String shareTitle,String shareText,String image,String HostUrl,String page,String paracode,boolean wxScene,int shareCallbackID)
    {
        // Note the argument order changes: wxScene moves ahead of page and paracode in the
        // activity call.
        MainActivity.Linkshareurl(shareTitle,shareText,image,HostUrl,wxScene,page,paracode,shareCallbackID);
    }

    //微信分享链接
    public static int wx_share_success_callback_id = -1;
    public static void weixinShareFromInternet(String title,String describle,String imagePath,String url,boolean wxScene,int wxsuccesscallback)
    {
        // Sharing to the timeline (wxScene true) shows only the title, so the description is used
        // as the title there. For example, title "A" and description "B" give title "B" on the
        // timeline and "A" in a chat.
        wx_share_success_callback_id = wxsuccesscallback;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        if(wxScene){
            msg.title = describle;
        }
        msg.description = describle;
        File imageFile = new File(imagePath);
        Bitmap bmp = null;
        // Falls back to a bundled image when the given path has no file, so a thumbnail is always
        // attempted.
        if(imageFile.exists()){
            bmp = BitmapFactory.decodeFile(imagePath);
        }else{
            bmp = BitmapFactory.decodeResource(MainActivity.getResources(), R.mipmap.send_img);
        }

        // Forced to 120x120 whatever the source aspect ratio. The source bitmap is recycled only
        // after the scaled copy exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp keeps transaction strings distinct between calls.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // true sends to the timeline, false to a chat session.
        req.scene = wxScene?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession ;
        AppActivity.apIwxapi.sendReq(req);
    }

    /**
     * Uses the smaller of the rounded height and width ratios, so the decoded image stays at least
     * about the requested size along one side. Example: 1080 wide by 1920 high against 480 by 800
     * gives round(2.4)=2 and round(2.25)=2, so 2. At 1000 by 600, height rounds to 1 and width to
     * 2, so 1. A ratio that rounds to 0 is treated as 1 by BitmapFactory.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize;
        if(height <= reqHeight && width <= reqWidth) {
            inSampleSize = 1;
        } else {
            int heightRatio = Math.round((float)height / (float)reqHeight);
            inSampleSize = Math.round((float)width / (float)reqWidth);
            if(heightRatio < inSampleSize) {
                inSampleSize = heightRatio;
            }
        }

        return inSampleSize;
    }

    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions into options without allocating pixels. The second
        // pass decodes with the computed sample size, bounded by 480 wide and 800 high.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //微信分享图片(截屏)
    public static void weixinShareFromScreen(String path,boolean wxScene)
    {
        Bitmap bmp_read = getSmallBitmap(path);
        // The thumbnail is a 160x120 copy. The full bitmap is recycled only after both the image
        // object and the thumbnail bytes are built from it.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp_read, 160, 120, true);

        WXImageObject imgObj = new WXImageObject(bmp_read);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图
        bmp_read.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage"+System.currentTimeMillis();
        req.message = msg;
        req.scene = wxScene?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession ;
        // As with login, a failed send is only logged.
        if (!AppActivity.apIwxapi.sendReq(req)) {
            Log.d("cocos2d-x\u00a0debug\u00a0info","打开微信失败!");
        }
    }

    //微信分享文本
    public static void weixinShareFromText(String title,String text,boolean wxScene)
    {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage mediaMsg = new WXMediaMessage(textObj);
        mediaMsg.mediaObject = textObj;
        mediaMsg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction id is the bare millisecond timestamp, with no prefix as in the other share
        // methods.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMsg;
        req.scene = wxScene?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession ;

        AppActivity.apIwxapi.sendReq(req);
    }

    //下载apk，并记录回调函数地址
    public static int download_callback_id = -1;
    public static void download_apk(String downurl,int callbackId){
        download_callback_id = callbackId;
        MainActivity.device.download_apk(downurl);
    }

    //递归删除文件
    public static void deleteFile(File file) {
        // Recurses into directories first, because File.delete removes only empty directories. The
        // final delete then removes the directory itself once its children are gone.
        if (file.exists()){
            //判断是否是文件
            if (file.isFile()) {
                file.delete();
            }else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i=0;i<files.length;i++){
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    public static void delete_file(String path){
        File file = new File(path);
        deleteFile(file);
    }


    //电量监控
    public static int battery_monitor_callback_id = -1;
    public static void battery_monitor(int callbackId){
        battery_monitor_callback_id = callbackId;
        MainActivity.battery_monitor();
    }

    //关闭电量监控
    public static void close_battery_monitor(){
        MainActivity.close_battery_monitor();
        // Drops the Lua function reference held for battery updates and resets the id, so later
        // pushes to -1 are skipped.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(battery_monitor_callback_id);
        battery_monitor_callback_id = -1;
    }


    //微信支付
    public static int wx_pay_callback_id = -1;
    public static void weixin_pay(String orderinfo, int lua_callback){
        wx_pay_callback_id = lua_callback;
        MainActivity.WXPay(orderinfo);
    }

    //保存拍照图片
    public static int camera_screen_callback = -1;
    public static void save_photo_xiangche(String path,int callbackId){
        // Saving a photo and opening the album share this one callback field, so whichever was
        // called last owns it.
        camera_screen_callback = callbackId;
        MainActivity.save_photo_img(path);
    }

    public static void open_album(String path,int callbackId){
        camera_screen_callback = callbackId;
        MainActivity.open_album(path);
    }

    public static void save_QRcode_to_album(String path){
        // Goes through the device object's album permission check before saving.
        MainActivity.device.detect_saveto_album_permissions(path,1);
    }

    public static int upload_callback_id = -1;
    public static void upload_headimg(String filePath,String serverURL,int callbackId){
        upload_callback_id = callbackId;
        // An IOException is caught and ignored, so the id stays set but nothing is reported back
        // from here.
        try{
            MainActivity.upload_headimg(filePath,serverURL);
        }catch (IOException e){

        }

    }

    private static ClipboardManager mClipboardManager;
    private static ClipData mClipData;

    /**
     * Replaces the whole primary clip with one plain-text item labelled "text".
     */
    public static void SetClipBoardInfo(String info) {
        mClipData = ClipData.newPlainText("text", info);
        mClipboardManager.setPrimaryClip(mClipData);
    }

    /**
     * Returns an empty string when there is no clip or when the first item carries no text, for
     * example a URI-only clip. Only the first item is read.
     */
    public static String GetClipBoardInfo() {
        String str = "";
        if (!mClipboardManager.hasPrimaryClip()) {
            return str;
        }
        else {
            // Gets the ClipData from the ClipBoardManager
            mClipData = mClipboardManager.getPrimaryClip();
            // Gets the text data from the item as a string
            ClipData.Item item = mClipData.getItemAt(0);
            // 非文本内容时没有文字
            CharSequence text = item.getText();
            if (text != null) {
                str = text.toString();
            }
            return str;
        }
    }

    /**
     * Link-page values start empty. The getters read them as they are, and the two clear methods
     * reset them separately: the bind code alone, or the page view and para code together.
     */
    public static String LinkPage_bind_code = "";
    public static String LinkPage_pageview = "";
    public static String LinkPage_paraCode = "";
    public static String get_bind_code(){
        return LinkPage_bind_code;
    }

    public static void clearn_bind_code(){
        LinkPage_bind_code = "";
    }

    public static String get_LinkPage_pageview(){
        return LinkPage_pageview;
    }

    public static String get_LinkPage_paraCode(){
        return LinkPage_paraCode;
    }

    public static void clearn_linkpage_info(){
        LinkPage_pageview = "";
        LinkPage_paraCode = "";
    }

    public static void platform_share(int platform,String content, String shareText, String path, String file,int type,String share_position,String isSave,int lauted){
        // Pure pass-through. All arguments go unchanged to the device object.
        MainActivity.device.platform_share(platform,content,shareText,path,file,type,share_position,isSave,lauted);
    }

    public static void phone_shake(int param){
        MainActivity.device.detect_vibrator_permissions(param);
    }

    public static void restartApp(){
        MainActivity.restart();
    }

    //判断有没有网络
    public static boolean isConn(){
        // Returns false when there is no active network. Otherwise it reports whether that network
        // is available.
        boolean bisConnFlag=false;
        ConnectivityManager conManager=(ConnectivityManager)MainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network=conManager.getActiveNetworkInfo();
        if(network!=null){
            bisConnFlag=network.isAvailable();
        }
        return bisConnFlag;
    }

    public static String getUniqueId(){
        return MainActivity.device.getUniqueId();
    }

    public static void setAgentCode(String hw){
        // Stored in the same static field the link-share section declares, and read back by
        // getAgentCode.
        bingdAgentCode = hw;
    }

    public static String getAgentCode(){
        return bingdAgentCode;
    }

    public static void startChat(){
    }

    public static void init_xg(String token){
    }

    public static int weixin_install(){
        return 0;
    }

    /**
     * Request code passed to requestPermissions by shareSDKImage.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 5;

    //分享的文本--微信分享
    public static void shareSDKText(String str){
        // The intent targets WeChat's share activity directly. If starting it throws, for example
        // because the app is not installed, the error is only logged.
        try{
            Log.d("shareText",str);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,str);
            MainActivity.startActivity(shareIntent);
        }catch (Exception e){
            Log.e("shareText", ":" + e);
        }
    }

    public static String shareImgPath = "";
    //分享的图片--微信分享
    public static void shareSDKImage(String path){
        // The path is kept in a static field so doShareImage can read it later, including after a
        // permission request. On API 23 and above without storage write permission, the method
        // only requests it and returns without sharing. Otherwise it shares at once, since earlier
        // versions grant permissions at install.
        shareImgPath = path;
        if (Build.VERSION.SDK_INT >= 23) {
            int checkPermission = MainActivity.getPackageManager().checkPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,MainActivity.getPackageName());
            List<String> permissions = new ArrayList<String>();
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                MainActivity.requestPermissions(permissions.toArray(new String[permissions.size()]),
                        REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }else{
                doShareImage();
            }
        }else{
            doShareImage();
        }
    }

    public static void doShareImage(){
        // Only null is rejected. An empty path still reaches decodeFile.
        if(shareImgPath==null){
            return;
        }
        Log.d("doShareImage","shareImgPath="+shareImgPath);
        Bitmap bmp_read = BitmapFactory.decodeFile(shareImgPath);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        // insertImage copies the bitmap into the media store and returns its content URI string,
        // which is attached as the stream. The read-permission flag lets the receiving app open
        // it.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(MainActivity.getContentResolver(),bmp_read,null,null)));
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MainActivity.startActivity(shareIntent);
    }

    public static void createQRCode_permissions(String content, String savePath) {
        // The bundled image is decoded here and handed to the device's QR code routine as the
        // logo.
        Bitmap logo = BitmapFactory.decodeResource(MainActivity.getResources(), R.mipmap.send_img);
        MainActivity.device.detect_createQRCode_permissions(content,savePath,logo);
    }
}
