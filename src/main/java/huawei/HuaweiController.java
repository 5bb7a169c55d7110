/*
 * Connects a Cocos2d-x Lua activity to HMS account sign-in, game player data, player-event
 * reporting and in-app purchases. The constructor stores the activity in a static field that every
 * later call uses, so it must run before anything else. Sign-in flows from silentSignIn, or from
 * the sign-in page through handleSignInResult, into getCurrentPlayer. That method saves the token
 * and IDs in instance fields, then getPlayExtraInfo sends them with the real-name and adult flags
 * to channelHelper as JSON. playerIsYoung stores the transactionId that playerLogon later sends,
 * and buy and budan push purchase results the same way.
 */
package huawei;

import NorvaTro.ChannelHelper;

import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import huawei.util.Constant;
import huawei.util.ExceptionHandle;
import huawei.util.IapApiCallback;
import huawei.util.IapRequestHelper;
import huawei.util.SignInCenter;

import java.util.UUID;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiController {

	public static final String TAG = "HuaweiController";

	public static AppActivity MainActivity = null;
    /**
     * MainActivity is static, so every instance shares it and the most recently constructed
     * controller decides which activity all instances use. The IapClient made here is used only by
     * buy; budan builds its own client.
     */
    public HuaweiController(AppActivity activity){
    	MainActivity = activity;
    	mClient =  Iap.getIapClient(activity);
    }
    // This field is used to store the access token apply for by an app.
    String accessToken = null;
    // Store the ID provided by HUAWEI to identify a user.
    String unionId = null;
    // Store the ID used for player extra info api.
    String openId = null;
    /**
     * Builds new game-default auth parameters on each call, so silentSignIn, signInNewWay and
     * signOut each get a fresh auth service rather than sharing one.
     */
    public HuaweiIdAuthParams getHuaweiIdParams() {
        return new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .createParams();
    }

     /**
      * On success the HUAWEI ID goes to SignInCenter, then getCurrentPlayer loads the player. Only
      * an ApiException failure logs its status code and falls back to the interactive sign-in
      * page; any other exception type gets no handling.
      */
     public void silentSignIn(){
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.getService(MainActivity, getHuaweiIdParams()).silentSignIn();
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                // Obtain the HUAWEI ID information.
                Log.i(TAG, "silentSignIn Success");
                SignInCenter.get().updateAuthHuaweiId(authHuaweiId);
                getCurrentPlayer();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    Log.i(TAG,"signIn failed:" + ((ApiException) e).getStatusCode());
                    Log.i(TAG,"start getSignInIntent");
                    signInNewWay();
                }
            }
        });
    }

    /**
     * Starts the HMS sign-in page under request code Constant.SIGN_IN_INTENT; handleSignInResult
     * parses the Intent that such a result carries.
     */
    public void signInNewWay() {
        Intent intent = HuaweiIdAuthManager.getService(MainActivity, getHuaweiIdParams()).getSignInIntent();
        MainActivity.startActivityForResult(intent, Constant.SIGN_IN_INTENT);
    }

    /**
     * Only logs the outcome: the stored accessToken, unionId, openId and the SignInCenter entry
     * are left unchanged after sign-out.
     */
    public void signOut(){
        HuaweiIdAuthService mAuthManager = HuaweiIdAuthManager.getService(MainActivity, getHuaweiIdParams());
        Task<Void> signOutTask = mAuthManager.signOut();
        signOutTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                // Processing after the signOut is complete.
                Log.i(TAG,"signOut Success");
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Processing when the signOut fails.
                Log.i(TAG,"signOut fail");
            }
        });
    }
	public void getCurrentPlayer(){
        // Each getCurrentPlayer call asks the players client for the player again; failures other
        // than ApiException are ignored.
        final Task<Player> task = Games.getPlayersClient(MainActivity).getGamePlayer();
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                Log.i(TAG,"The player not isrealName " + player.toString());
                // The three fields must be set before getPlayExtraInfo runs, because its success
                // callback reads them when it builds the JSON.
                accessToken = player.getAccessToken();
                unionId = player.getUnionId();
                openId = player.getOpenId();
                getPlayExtraInfo();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    String result =  "rtnCode:" + apiException.getStatusCode();
                    Log.i(TAG, result);
                }
            }
        });
	}

    public void getPlayExtraInfo() {
        // Passes null as the request argument; the result is handled asynchronously by the
        // listeners below.
        Task<PlayerExtraInfo> task = Games.getPlayersClient(MainActivity).getPlayerExtraInfo(null);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                // A null result skips the JSON push and only logs that the info is empty.
                if (playerExtraInfo!= null){
                    Log.i(TAG, "IsRealName: " + playerExtraInfo.getIsRealName()
                            + ", IsAdult: " + playerExtraInfo.getIsAdult()
                            + ", PlayerId: " + playerExtraInfo.getOpenId()
                            + ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
                    if(!playerExtraInfo.getIsAdult()){
                        Log.i(TAG,"The player is underage");
                    }

                    if(!playerExtraInfo.getIsRealName()){
                        Log.i(TAG,"The player not isrealName");
                    }

                    // Produces, for example,
                    // {"token":"abc","openId":"o1","unionId":"u1","isRealName":true,"isAdult":false}.
                    // With org.json, putting a null value removes the key, so a field still null
                    // leaves that key out of the string.
                    JSONObject obj = new JSONObject();
                    boolean isRealName = playerExtraInfo.getIsRealName();
                    boolean isAdult = playerExtraInfo.getIsAdult();

                    try {
                        obj.put("token", accessToken);
                        obj.put("openId", openId);
                        obj.put("unionId", unionId);
                        obj.put("isRealName", isRealName);
                        obj.put("isAdult", isAdult);

                        // Sends the JSON string to channelHelper under huawei_callback_id, with
                        // true as the third argument.
                        AppActivity.channelHelper.Push_To_GLThread(ChannelHelper.huawei_callback_id, obj.toString(), true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The return keeps the empty-info log for the null case only.
                    return;
                }
                Log.i(TAG, "Player extra info is empty.");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception throwable) {
                if (throwable instanceof ApiException) {
                    ApiException apiException = (ApiException) throwable;
                    int result = apiException.getStatusCode();
                    Log.i(TAG,"ApiException" + result);
                    // Status 7022 is only logged, and 7021 restarts silentSignIn. On success that
                    // leads back through getCurrentPlayer into this method, so a repeated 7021
                    // repeats the cycle. 7002 is logged only while the network is available, and
                    // 7006 is always logged. Other codes get only the generic log line above.
                    if (result==7022) {
                        Log.i(TAG,"The player is an adult or has not been authenticated by real name");
                    } else if(result==7021){
                        silentSignIn();
                    } else if ((result==7002 && NetworkUtil.isNetworkAvailable(MainActivity)) || result==7006) {
                        Log.i(TAG,"Allow the player to enter the game without checking the remaining time");
                    }
                }
            }
        });
    }

    /**
     * Expects the Intent returned by the sign-in page; a null Intent or an empty
     * HUAWEIID_SIGNIN_RESULT extra returns early with an error log.
     */
    public void handleSignInResult(Intent data) {
        if (data == null) {
            Log.e(TAG, "signIn inetnt is null");
            return;
        }
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            Log.e(TAG, "SignIn result is empty");
            return;
        }
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            // Status code 0 counts as success; any other code is logged and no player is loaded.
            if (0 == signInResult.getStatus().getStatusCode()) {
                Log.e(TAG, "Sign in success.");
                Log.e(TAG, "Sign in result: " + signInResult.toJson());
                SignInCenter.get().updateAuthHuaweiId(signInResult.getHuaweiId());
                getCurrentPlayer();
            } else {
                Log.e(TAG, "Sign in failed: " + signInResult.getStatus().getStatusCode());
            }
        } catch (JSONException e) {
            // Malformed JSON in the extra is logged and nothing else happens.
            Log.e(TAG, "Failed to convert json from signInResult.");
        }
    }

    /**
     * Set only by a successful GAMEBEGIN submission in playerIsYoung and read by playerLogon; it
     * stays null until the first such success.
     */
    private String transactionId;
    public void playerIsYoung() {
        // A fresh random trace ID is used for each GAMEBEGIN submission.
        String traceId = UUID.randomUUID().toString();
        PlayersClient client = Games.getPlayersClient(MainActivity);
        Task<String> task = client.submitPlayerEvent(traceId, "GAMEBEGIN");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject obj = new JSONObject(str);
                    // If the reply is not JSON or lacks transactionId, the method returns before
                    // logging and the field keeps its previous value.
                    transactionId = obj.getString("transactionId");
                } catch (JSONException e) {
                    Log.i(TAG, "parse jsonArray meet json exception");
                    return;
                }
                Log.i(TAG, "submitPlayerEvent traceId: " + str);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception throwable) {
                if (throwable instanceof ApiException) {
                    ApiException apiException = (ApiException) throwable;
                    String str = "rtnCode:" + apiException.getStatusCode();
                    int result = apiException.getStatusCode();
                    Log.i(TAG, str);
                    // Same status handling as getPlayExtraInfo, except that 7021 does not trigger
                    // sign-in here.
                    if (result==7022) {
                        Log.i(TAG,"The player is an adult or has not been authenticated by real name");
                    } else if ((result==7002 && NetworkUtil.isNetworkAvailable(MainActivity)) || result==7006) {
                        Log.i(TAG,"Allow the player to enter the game without checking the remaining time");
                    }
                }
            }
        });
    }

    /**
     * Sends GAMEEND with whatever transactionId holds at call time. If called before
     * playerIsYoung's success callback has run, it sends null or the ID from an earlier GAMEBEGIN.
     */
    public void playerLogon() {
        PlayersClient client = Games.getPlayersClient(MainActivity);
        Task<String> task = client.submitPlayerEvent(transactionId, "GAMEEND");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String str) {
                Log.i(TAG, "submitPlayerEvent traceId: " + str);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    String str = "rtnCode:" + apiException.getStatusCode();
                    Log.i(TAG, str);

                }
            }
        });

    }
	private IapClient mClient;
    /**
     * Passes priceType and the fixed value 0 to IapRequestHelper.createPurchaseIntent, using the
     * client made in the constructor.
     */
    public void buy(final String priceType)
    {
    	IapRequestHelper.createPurchaseIntent(mClient, priceType,
                0, new IapApiCallback<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        // A null result or a null status ends the callback with an error log, and
                        // no payment page is opened.
                        if (result == null) {
                            Log.e(TAG, "result is null");
                            return;
                        }
                        if (result.getStatus() == null) {
                            Log.e(TAG, "status is null");
                            return;
                        }
                        Log.e(TAG, "buy onSuccess " + result.getStatus());
                        // Open the payment page when a resolution is available.
                        if (result.getStatus().hasResolution()) {
                            try {
                                result.getStatus()
                                        .startResolutionForResult(MainActivity, AppActivity.PAY_REQUEST);
                            } catch (IntentSender.SendIntentException exp) {

                            }
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        // ExceptionHandle.handle maps the failure to a return code; only non-zero
                        // codes are logged.
                        int returnCode = ExceptionHandle.handle(MainActivity, e);
                        if (returnCode != 0) {
                            Log.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                        }
                    }
                });
    }
    
    public void budan()
    {
        // Queries owned purchases of price type 0 through a new local IapClient that shadows the
        // mClient field.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(0);
        IapClient mClient = Iap.getIapClient(MainActivity);
        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null result or a null data list ends the callback without pushing anything.
                if (result == null || result.getInAppPurchaseDataList() == null) {
                    return;
                }
                // Obtain the execution result.
                for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                    // Index i pairs each data string with the signature at the same position, so a
                    // signature list shorter than the data list throws IndexOutOfBoundsException
                    // inside this loop.
                    String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                    String inAppSignature = result.getInAppSignature().get(i);
                    // Check the purchase status.
                    try {
                        // Purchase data that fails to parse throws JSONException to the outer
                        // catch, which skips that entry, and the loop goes on with the next one.
                        InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                        int purchaseStatus = inAppPurchaseDataBean.getPurchaseState();
                        String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
                        String productId = inAppPurchaseDataBean.getProductId();
                        Log.e(TAG, "OwnedPurchasesResult, purchaseToken: " + purchaseToken);

                        // A separate JSON object is built and pushed for each parsed entry, for
                        // example {"purchaseToken":"t1","productId":"p1"}, whatever its purchase
                        // state.
                        JSONObject obj = new JSONObject();

                        try {
                            obj.put("purchaseToken", purchaseToken);
                            obj.put("productId", productId);
                            // Uses huawei_budan_callback_id, so the receiver can tell these
                            // results from the sign-in payload sent under huawei_callback_id.
                            AppActivity.channelHelper.Push_To_GLThread(ChannelHelper.huawei_budan_callback_id, obj.toString(), true);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Judge whether it is an IAP error message.
                if (e instanceof IapApiException) {
                    // Reads the status and return code of an IapApiException but takes no further
                    // action; other exception types are ignored.
                    IapApiException iapApiException = (IapApiException) e;
                    // Failure processing logic. You can refer to the error code returned for handling.
                    Status status = iapApiException.getStatus();
                    int returnCode = iapApiException.getStatusCode();
                }
            }
        });
        
    }

}
