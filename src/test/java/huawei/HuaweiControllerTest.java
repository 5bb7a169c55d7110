/*
 * Robolectric tests that drive the Huawei channel through ChannelHelper's static entry points,
 * against controllable HMS classes. HuaweiIdAuthManager.signIn sets or clears the signed-in
 * account, IapClient.markPaid makes the next payment succeed, and PlayersClient.submittedEvents
 * records play events. From LuaTestBase, luaFunction gives a fresh callback id and received lists
 * the strings pushed to it.
 */
package huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;

import NorvaTro.ChannelHelper;
import huawei.util.Constant;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuaTestBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HuaweiControllerTest extends LuaTestBase {
    /**
     * Its values appear in the login JSON checked below: token1, open1, union1, real name true,
     * adult false.
     */
    private static final AuthHuaweiId PLAYER = new AuthHuaweiId("open1", "union1", "token1", true, false);

    /**
     * Each test starts with no account and with consent given.
     */
    @Before
    public void consent() {
        HuaweiIdAuthManager.signIn(null);
        ChannelHelper.huawei_agree();
    }

    @Test
    public void loginWithNoAccountGoesThroughTheSignInScreen() throws Exception {
        int login = luaFunction();
        ChannelHelper.huawei_login(login);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constant.SIGN_IN_INTENT, signIn.requestCode);
        // The account is set only after the sign-in screen opens, so the login result comes from
        // the screen's answer.
        HuaweiIdAuthManager.signIn(PLAYER);
        String answer = new HuaweiIdAuthResult(0).toJson();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", answer));
        assertEquals(List.of("{\"token\":\"token1\",\"openId\":\"open1\",\"unionId\":\"union1\",\"isRealName\":true,\"isAdult\":false}"),
                received(login));
        // After sign-out, a new login must go through the screen again.
        ChannelHelper.huawei_signout();
        ChannelHelper.huawei_login(luaFunction());
        assertEquals(Constant.SIGN_IN_INTENT, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void payIsUnpaidUnlessPaidAndCheckPushesEachOwnedPurchase() throws Exception {
        int none = luaFunction(), cancelled = luaFunction(), paid = luaFunction(), owned = luaFunction();
        // With nothing bought, check pushes nothing at all.
        ChannelHelper.huawei_check(none);
        assertTrue(received(none).isEmpty());
        ChannelHelper.huawei_pay("gem", cancelled);
        answerPaymentScreen();
        assertEquals(List.of("{\"returnCode\":60000}"), received(cancelled));
        // Before markPaid, the payment is answered as cancelled. After it, the payment succeeds
        // and check pushes that one purchase with the same token.
        IapClient.markPaid("gem");
        ChannelHelper.huawei_pay("gem", paid);
        answerPaymentScreen();
        JSONObject result = new JSONObject(received(paid).get(0));
        assertEquals("0 gem", result.getInt("returnCode") + " " + result.getString("productId"));
        ChannelHelper.huawei_check(owned);
        assertEquals(1, received(owned).size());
        assertEquals(result.getString("purchaseToken"), new JSONObject(received(owned).get(0)).getString("purchaseToken"));
    }

    private void answerPaymentScreen() {
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        // 4002 is AppActivity.PAY_REQUEST. The payment intent is sent back as its own result data.
        assertEquals(4002, payment.requestCode);
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, payment.intent);
    }

    @Test
    public void playTimeEventsAreSentOnlyOnceHmsHasStarted() {
        HuaweiIdAuthManager.signIn(PLAYER);
        // With the controller cleared, the setup's resume and pause submit no event until
        // huawei_agree starts it again.
        ChannelHelper.huaweiController = null;
        PlayersClient.submittedEvents.clear();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(PlayersClient.submittedEvents.isEmpty());
        ChannelHelper.huawei_agree();
        app.pause().resume();
        assertEquals(List.of("GAMEEND", "GAMEBEGIN"), PlayersClient.submittedEvents);
    }
}
