/*
 * Bridges Lua script calls to the HuaweiController. Each static entry point stores the Lua
 * callback id in its own static field and then starts the matching controller action: silent
 * sign-in, purchase, order check or sign-out. The constructor must run before initHelper, and
 * initHelper before any static entry point, because the activity and controller fields start null.
 * Push_To_GLThread returns a string result to a Lua callback on the GL thread, and
 * Push_Msg_To_UIThread shows a short toast.
 */
package NorvaTro;

import android.util.Log;
import android.widget.Toast;

import huawei.HuaweiController;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class ChannelHelper {
    /**
     * Static, so every instance and every static method shares one activity. Each new
     * ChannelHelper replaces it.
     */
    public static AppActivity MainActivity = null;
    public static HuaweiController huaweiController = null;

    //华为登录回调id
    public static int huawei_callback_id = -1;
    //华为手动补单回调id
    public static int huawei_budan_callback_id = -1;
    //华为支付回调id
    public static int huawei_pay_callback_id = -1;

    /**
     * Stores the activity in the static field so the static entry points below can reach it
     * without an instance.
     */
    public ChannelHelper(AppActivity m){
        MainActivity = m;
    }

    public void initHelper(){
        huaweiController = new HuaweiController(MainActivity);
    }

    /**
     * Goes through the UI thread and then onto the GL thread, where the Lua callback runs. Ids of
     * 0 or less are skipped, so the -1 defaults do nothing. With the flag false, the retain and
     * the release cancel out and the Lua function stays registered for later calls. With true,
     * only the release happens, dropping one reference the caller held.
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

    public void Push_Msg_To_UIThread(final String msg){
        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //---------------------------华为渠道--------------------------------
    public static void huawei_login(int lua_fuctionId){
        // A second call before a result arrives overwrites the stored id, so only the latest Lua
        // callback is kept.
        huawei_callback_id = lua_fuctionId;
        huaweiController.silentSignIn();
    }
    //productID是道具类型id
    public static void huawei_pay(String productID,int lua_functionID){
        // Stored before buy starts so the id is already in place when the purchase begins.
        huawei_pay_callback_id = lua_functionID;
        Log.d("productID...",productID);
        huaweiController.buy(productID);
    }

    //补单操作
    public static void huawei_check(int lua_functionId){
        huawei_budan_callback_id = lua_functionId;
        huaweiController.budan();
    }

    public static void huawei_signout(){
        huaweiController.signOut();
    }

    public static void huawei_agree(){
        Log.d("huawei_agree...","同意授权，可以初始化--");
        // Forwards the consent to the activity, which runs the deferred initialisation there.
        MainActivity.agreeToInitHW();
    }
}
