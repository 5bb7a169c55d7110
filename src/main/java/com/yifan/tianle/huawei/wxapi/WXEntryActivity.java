/*
 * Receives WeChat's replies for sign-in, sharing and payment and passes each to Lua. onCreate
 * hands its intent to the WeChat API that AppActivity.onCreate created and registered, which
 * reports back through onResp, and then the screen closes.
 */
package com.yifan.tianle.huawei.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import NorvaTro.JniHelper;

import org.cocos2dx.lua.AppActivity;

// WeChat opens this screen with its answer, which goes to the Lua callback that JniHelper keeps.
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apIwxapi is static and set only by AppActivity.onCreate, so this screen depends on the
        // game activity having been created first.
        AppActivity.apIwxapi.handleIntent(getIntent(), this);
        // Closes at once because the screen has no UI of its own.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // A refused or cancelled sign-in sends "" instead of a code, so Lua tells failure from
            // success by the empty string. Share and pay answers send the raw errCode as text.
            String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
            AppActivity.jniHelper.Push_To_GLThread(JniHelper.wx_callback_id, code, true);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            AppActivity.jniHelper.Push_To_GLThread(JniHelper.wx_share_success_callback_id, String.valueOf(resp.errCode), true);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AppActivity.jniHelper.Push_To_GLThread(JniHelper.wx_pay_callback_id, String.valueOf(resp.errCode), true);
        }
    }
}
