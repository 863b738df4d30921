/*
 * Receives request and response callbacks from the WeChat SDK, turns each response into a JSON
 * message for the Unity side, and then closes the activity. onCreate and onNewIntent pass the
 * incoming intent to WechatUtil.GetAPI().handleIntent with this activity as the handler, which
 * calls onReq or onResp. onResp compares the response's transaction string with the static
 * transaction names to pick a numeric action type. A mini-program launch response is forwarded
 * with its extra message. Any other response is forwarded with its type, error fields, transaction
 * and action type, plus auth fields for login responses.
 */
package com.welrenix.hltcs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.WechatUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep a
     * finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are told apart only by msg.what; the values 1, 2 and 3 each have their own
            // case.
            int msgType = msg.what;//判断消息的方式
            switch (msgType) {
                case 1:

                    break;
                case 2:

                    break;
                case 3:

                    break;
            }
        }
    }

    //每次自定义设定transaction 回调
    public static String transaction_Get_Auth = "Get_Auth";
    public static String transaction_Share_Text = "Share_Text";
    public static String transaction_Share_Image = "Share_Image";
    public static String transaction_Share_Video = "Share_Video";
    public static String transaction_Share_Music = "Share_Music";
    public static String transaction_Share_Emoji = "Share_Emoji";
    public static String transaction_Share_WebPage = "Share_WebPage";
    public static String transaction_Share_File = "Share_File";
    /**
     * A response whose transaction equals this name maps to action type 8 and gets the same auth
     * fields as Get_Auth.
     */
    public static String transaction_on_login = "transaction_on_login";

    //handle intent
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            Intent wxIntent = getIntent();
            // A failure while handling the intent is only printed, so onCreate still completes.
            WechatUtil.GetAPI().handleIntent(wxIntent, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means a later getIntent returns this newest intent rather
        // than the one that first started the activity.
        setIntent(intent);
        WechatUtil.GetAPI().handleIntent(intent, this);
    }

    //request sent from WeChat
    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            default:
                break;
        }

        // Every request type finishes the activity, because it exists only to relay SDK callbacks.
        finish();
    }


    @Override
    public void onResp(BaseResp baseResp) {
        // The mini-program launch request sets no transaction, so its response carries none.
        if (baseResp.transaction == null) baseResp.transaction = "";
        Log.e("wechat callback", baseResp.transaction);
        try {
            // For example, transaction "Share_Image" gives 2, while an empty or unrecognised
            // transaction gives -1.
            int actiontype;
            if (baseResp.transaction.equals(transaction_Get_Auth)) {
                actiontype = 0;
            } else if (baseResp.transaction.equals(transaction_Share_Text)) {
                actiontype = 1;
            } else if (baseResp.transaction.equals(transaction_Share_Image)) {
                actiontype = 2;
            } else if (baseResp.transaction.equals(transaction_Share_Video)) {
                actiontype = 3;
            } else if (baseResp.transaction.equals(transaction_Share_Music)) {
                actiontype = 4;
            } else if (baseResp.transaction.equals(transaction_Share_Emoji)) {
                actiontype = 5;
            } else if (baseResp.transaction.equals(transaction_Share_WebPage)) {
                actiontype = 6;
            } else if (baseResp.transaction.equals(transaction_Share_File)) {
                actiontype = 7;
            } else if (baseResp.transaction.equals(transaction_on_login)) {
                actiontype = 8;
            } else {
                actiontype = -1;
            }
            Log.e("wechat callback", "actiontype = " + actiontype);
            // The mini-program launch response is cast without checking, so any other response
            // with this type would throw and be swallowed below.
            if (ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM == baseResp.getType()) {
                // extMsg is put into the JSON as is; if it is null, JSONObject.put removes the
                // "msg" key instead of storing a value.
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                String extraData = launchMiniProgramResp.extMsg;
                JSONObject json19 = new JSONObject();
                json19.put("cmd", UnityAppInterface.CMD_WX_LAUNCH_MINIPROGRAM);
                json19.put("msg", extraData);
                Log.e("wechat callback", "json19 = " + json19.toString());
                UnityAppInterface.SendMessageToUnity(json19.toString());
            } else {
                JSONObject jsonelse = new JSONObject();
                jsonelse.put("cmd", WechatUtil.WX_CMD);
                jsonelse.put("type", baseResp.getType());
                jsonelse.put("errCode", baseResp.errCode);
                jsonelse.put("errStr", baseResp.errStr);
                jsonelse.put("transaction", baseResp.transaction);
                jsonelse.put("actiontype", actiontype);
                // Action types 0 and 8 are the login transactions, so the response is cast to
                // SendAuth.Resp to add code, url, state, lang and country. A response of another
                // class carrying one of these transactions would throw ClassCastException, which
                // the catch below prints, and then nothing is sent to Unity.
                if (actiontype == 0 || actiontype == 8) {
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    if (authResp != null) {
                        jsonelse.put("code", authResp.code);
                        jsonelse.put("url", authResp.url);
                        jsonelse.put("state", authResp.state);
                        jsonelse.put("lang", authResp.lang);
                        jsonelse.put("country", authResp.country);
                    }
                }
                // The message goes to Unity before it is logged, so a logging failure cannot stop
                // delivery.
                UnityAppInterface.SendMessageToUnity(jsonelse.toString());
                Log.e("wechat callback", "jsonelse = " + jsonelse.toString());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This runs whether forwarding succeeded or threw, because the exception was already
        // caught above.
        finish();
    }

}
