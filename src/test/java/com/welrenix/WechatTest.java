/*
 * Checks the WeChat commands end to end: registration with the app id, open, auth and login, the
 * share kinds, mini-program launch, the responses WXEntryActivity passes back, and the alipays URL
 * command. Where a request would need the WeChat app, recordRequests puts a dynamic proxy into
 * WechatUtil's wxAPI field. The proxy logs each IWXAPI call by name in calls and each sendReq
 * argument in requests, in order. It must run after the base setup has nulled that field and
 * before the first call of the test. Tests then cast requests by index and check their fields, and
 * read results from the Unity log through reply.
 */
package com.welrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.u3d.plugins.WechatUtil;
import com.welrenix.hltcs.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WechatTest extends PluginTest {
    /**
     * Instance lists start empty for each test, since JUnit makes a new test object per test
     * method.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object> requests = new ArrayList<>();

    /** The WeChat app is absent here, so the SDK's requests are taken by a recording API. */
    private void recordRequests() throws Exception {
        set(WechatUtil.class, "wxAPI", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // Every proxied call lands here, including toString, equals and hashCode.
                    calls.add(method.getName());
                    if (method.getName().equals("sendReq")) requests.add(args[0]);
                    Class<?> type = method.getReturnType();
                    // Boolean methods such as sendReq get true, int methods 0, and everything else
                    // null; another primitive return type would need its own value, since null
                    // cannot be unboxed.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                }));
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Actions of every broadcast sent through the application so far, in order.
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void initRegistersAndReportsTheAbsentApp() throws Exception {
        // With no wechatAppId nothing registers, so no broadcast is sent.
        call(1200, "{}");
        assertTrue(broadcasts().isEmpty());
        // The real SDK sends its register broadcast even though the WeChat app is absent.
        call(1200, "{\"wechatAppId\":\"wx0123456789abcdef\"}");
        assertTrue(broadcasts().contains("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER"));
        // With the app absent, 1203 and 1202 report false; 1207 reports true and sends the
        // unregister broadcast.
        call(1203, "{}");
        assertEquals("false", reply().getString("resultStatus"));
        call(1202, "{}");
        assertEquals("false", reply().getString("resultStatus"));
        call(1207, "{}");
        assertEquals("true", reply().getString("resultStatus"));
        assertEquals("1207", reply().getString("cmd"));
        assertTrue(broadcasts().contains("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_UNREGISTER"));
    }

    @Test
    public void openAuthAndLoginSendTheirRequests() throws Exception {
        recordRequests();
        call(1201, "{}");
        call(1208, "{}");
        // 1201 shows up only as openWXApp; the two sendReq calls, from 1208 and 5003 in that
        // order, carry auth requests with transactions Get_Auth and transaction_on_login.
        call(5003, "{}");
        assertTrue(calls.contains("openWXApp"));
        assertEquals("Get_Auth", ((SendAuth.Req) requests.get(0)).transaction);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) requests.get(0)).scope);
        assertEquals("transaction_on_login", ((SendAuth.Req) requests.get(1)).transaction);
    }

    @Test
    public void sharesTextToFriendsAndPagesToTimeline() throws Exception {
        recordRequests();
        // Going by the asserted scenes, actiontype 1 is text and 6 a webpage, and target 0 is the
        // chat scene and 1 the timeline.
        call(1206, "{\"actiontype\":\"1\",\"target\":\"0\",\"text\":\"来玩\"}");
        call(1206, "{\"actiontype\":\"6\",\"target\":\"1\",\"webpageUrl\":\"https://example.com/r/7\",\"title\":\"房间7\"}");
        SendMessageToWX.Req text = (SendMessageToWX.Req) requests.get(0);
        assertEquals("Share_Text", text.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        assertEquals("来玩", ((WXTextObject) text.message.mediaObject).text);
        SendMessageToWX.Req page = (SendMessageToWX.Req) requests.get(1);
        assertEquals("Share_WebPage", page.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        assertEquals("https://example.com/r/7", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals("房间7", page.message.title);
    }

    @Test
    public void sharesAnImageWithAThumbnailWeChatTakes() throws Exception {
        recordRequests();
        // Random noise seeded with 7 gives the same pixels on every run and keeps the quality-100
        // JPEG from compressing to a small file.
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++) photo.setPixel(x, y, Color.rgb(x / 2 + random.nextInt(40), y / 2, random.nextInt(60)));
        File image = new File(activity.getFilesDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The same file is used as both image and thumbnail.
        call(1206, new JSONObject().put("actiontype", "2").put("target", "0").put("imgPath", image.getPath())
                .put("thumbPath", image.getPath()).put("description", "房间7").toString());
        SendMessageToWX.Req req = (SendMessageToWX.Req) requests.get(0);
        assertEquals("Share_Image", req.transaction);
        assertEquals("房间7", req.message.description);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        // The limit is counted in whole kilobytes; integer division lets up to 33791 bytes pass,
        // since 33791 / 1024 is 32.
        assertTrue(req.message.thumbData.length / 1024 <= 32);
        // checkArgs is the SDK's own check of the request.
        assertTrue(req.checkArgs());
    }

    @Test
    public void shareMistakesSendNothing() throws Exception {
        recordRequests();
        // No actiontype, an unknown actiontype, isSystem set, and a webpage share without a URL
        // are tried in turn; after the fourth the latest toast is the first asserted text.
        call(1206, "{\"target\":\"0\",\"text\":\"a\"}");
        call(1206, "{\"actiontype\":\"9\",\"target\":\"0\"}");
        call(1206, "{\"actiontype\":\"1\",\"target\":\"0\",\"text\":\"a\",\"isSystem\":true}");
        call(1206, "{\"actiontype\":\"6\",\"target\":\"0\"}");
        assertEquals("要分享的内容为空！", ShadowToast.getTextOfLatestToast());
        // A nonexistent imgPath leaves the second asserted toast.
        call(1206, "{\"actiontype\":\"2\",\"target\":\"0\",\"imgPath\":\"/no/such.png\"}");
        assertEquals("要分享的文件不存在！", ShadowToast.getTextOfLatestToast());
        // None of the five calls reached sendReq.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void miniProgramLaunchNeedsAUserName() throws Exception {
        recordRequests();
        // userName, path and programType appear on the request as userName, path and
        // miniprogramType.
        call(1209, "{\"userName\":\"gh_d43f693ca31f\",\"programType\":2,\"path\":\"pages/room?id=7\"}");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) requests.get(0);
        assertEquals("gh_d43f693ca31f", req.userName);
        assertEquals("pages/room?id=7", req.path);
        assertEquals(2, req.miniprogramType);
        // Without userName no request is sent; Unity gets re false and code -2 instead.
        call(1209, "{\"programType\":0}");
        assertFalse(reply().getBoolean("re"));
        assertEquals(-2, reply().getInt("code"));
        assertEquals(1, requests.size());
    }

    private JSONObject respond(BaseResp resp) throws Exception {
        // Builds a real WXEntryActivity, hands it the response and expects it to finish itself
        // after passing the response to Unity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return reply();
    }

    @Test
    public void wechatResponsesReachUnity() throws Exception {
        recordRequests();
        // The 1208 call comes first; the auth response is then reported with cmd 1208, actiontype
        // 0 and its code.
        call(1208, "{}");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.transaction = "Get_Auth";
        auth.code = "081xYz";
        JSONObject authReply = respond(auth);
        assertEquals(0, authReply.getInt("actiontype"));
        assertEquals("081xYz", authReply.getString("code"));
        assertEquals(1208, authReply.getInt("cmd"));

        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.transaction = "Share_Text";
        // A share response keeps its errCode, -2 for a user cancel; the Share_Text transaction
        // gives actiontype 1 and an unrecognised transaction gives -1.
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals(1, respond(share).getInt("actiontype"));
        assertEquals(-2, reply().getInt("errCode"));
        share.transaction = "other";
        assertEquals(-1, respond(share).getInt("actiontype"));

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        // Mini-program responses pass extMsg through unchanged as msg under cmd 1209.
        mini.extMsg = "{\"room\":7}";
        JSONObject miniReply = respond(mini);
        assertEquals(1209, miniReply.getInt("cmd"));
        assertEquals("{\"room\":7}", miniReply.getString("msg"));
    }

    @Test
    public void alipayAuthOpensAlipayOrSaysItIsMissing() throws Exception {
        String url = "alipays://platformapi/startapp?appId=20000067&url=auth";
        // With nothing able to handle the URL the reply is re false under cmd 1210.
        call(1210, "{\"url\":\"" + url + "\"}");
        assertFalse(reply().getBoolean("re"));
        assertEquals(1210, reply().getInt("cmd"));

        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayLauncher";
        // Once the shadow package manager resolves the VIEW intent, the same call starts it and
        // sends no new message, leaving one message in all.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), alipay);
        call(1210, "{\"url\":\"" + url + "\"}");
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, messages().size());
    }
}
