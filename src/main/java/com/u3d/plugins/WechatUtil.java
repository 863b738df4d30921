/*
 * Bridges Unity calls to the WeChat Open SDK for login, sharing and opening a mini program. GetAPI
 * lazily creates a shared IWXAPI in wxAPI for APP_ID, and InitSDK sets APP_ID from a JSON string
 * only while it is still empty; InitSDK also registers a second API, newWxApi, for the app id it
 * was given. SendShareInfo parses a share request, picks the chat or timeline scene and dispatches
 * on actiontype to one Send helper. That helper reads the same JSON again, builds a WXMediaMessage
 * and sends it through newWxApi when one exists, else through GetAPI. Its finally block then
 * unregisters and clears newWxApi, so that API serves one share per InitSDK call.
 */
package com.u3d.plugins;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatUtil {

    /**
     * App id for the shared API. InitSDK sets it only while it is null or empty, and UnregisterApp
     * clears it, so a later InitSDK with a different id leaves it unchanged.
     */
    public static String APP_ID;
    public static int HEIGHT = 480;
    public static int WIDTH = 800;
    /**
     * Shared API instance, null until GetAPI first runs. UnregisterApp resets it to null, and so
     * does IsWXAppInstalled when the app is missing; the next GetAPI then builds a fresh one.
     */
    private static IWXAPI wxAPI;
    public static int WX_CMD;
    public static void setWxCmd(int wxCmd) {
        WX_CMD= wxCmd;
    }
    /**
     * Creates wxAPI on first use with the current APP_ID and registers it. The field is assigned
     * before RegisterApp runs, and RegisterApp calls GetAPI again, so that nested call sees a
     * non-null wxAPI and returns it instead of recursing. If APP_ID is still null, the API is
     * created and registered with null.
     */
    public static IWXAPI GetAPI() {
        if (wxAPI == null) {
            Log.i("WechatDebug:", "GetAPI   ==========     InitSDK  APP_ID=" + APP_ID);

            wxAPI = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, APP_ID, false);
            RegisterApp();
        }
        return wxAPI;
    }
    /**
     * Second API, made by InitSDK for the app id in its JSON and registered under that id. Each
     * Send helper prefers it over wxAPI and then drops it through UnregisterNewApi.
     */
    private static IWXAPI newWxApi = null;

    /**
     * Returns null for a null or empty id, so InitSDK skips registration. Otherwise returns a new,
     * not yet registered API bound to the current Unity activity.
     */
    private static IWXAPI CreateNewAPI(String AppId) {
        if (AppId == null || "".equals(AppId)) {
            return null;
        }
        return WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, AppId, false);
    }

    /**
     * Unregisters and clears newWxApi. It does nothing when the field is already null, so every
     * Send helper can call it from finally.
     */
    private static void UnregisterNewApi() {
        if (newWxApi != null) {
            newWxApi.unregisterApp();
            newWxApi = null;
        }
    }
    /**
     * These values are set as the transaction field of the matching request kinds below; OnLogin
     * uses its own literal instead.
     */
    public static String transaction_Get_Auth = "Get_Auth";
    public static String transaction_Share_Text = "Share_Text";
    public static String transaction_Share_Image = "Share_Image";
    public static String transaction_Share_Music = "Share_Music";
    public static String transaction_Share_Emoji = "Share_Emoji";
    public static String transaction_Share_WebPage = "Share_WebPage";
    public static String transaction_Share_File = "Share_File";
    public static String transaction_Share_Video = "Share_Video";
    /**
     * Expects JSON with a string key wechatAppId. Malformed JSON or a missing key makes getString
     * throw; the trace is printed and the method returns with no field changed.
     */
    public static void InitSDK(String data) {
        if (MyLibraryUtil.DEBUG) Log.e(MyLibraryUtil.TAG, "InitSDK - " + data);
        String appid="";
        try {
            JSONObject json = new JSONObject(data);
            appid = json.getString("wechatAppId");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Only the first call after start, or after UnregisterApp, adopts the id; GetAPI then
        // creates and registers wxAPI.
        if (APP_ID == null || "".equals(APP_ID)) {
            Log.i("WechatDebug:", "InitSDK   ==========     InitSDK  APP_ID=" + APP_ID);
            APP_ID = appid;
           GetAPI();
        }
        // newWxApi is made only when wxAPI exists and no second API is pending. If
        // IsWXAppInstalled cleared wxAPI while APP_ID stayed set, the block above is skipped, api
        // is null here and no second API is made.
        IWXAPI api = wxAPI;
        if (api != null) {
            if (newWxApi == null) {
                newWxApi = CreateNewAPI(appid);
                if (newWxApi != null) {
                    newWxApi.registerApp(appid);
                }
            }
        }
    }

    /**
     * Registers the shared API under APP_ID. Going through GetAPI creates wxAPI first when it is
     * null.
     */
    public static void RegisterApp() {
        if (MyLibraryUtil.DEBUG) Log.e(MyLibraryUtil.TAG, "RegisterApp");
        GetAPI().registerApp(APP_ID);
    }

    /**
     * Returns at once when wxAPI is null, leaving APP_ID and newWxApi as they are. Otherwise it
     * clears APP_ID, so the next InitSDK adopts its id again, and then unregisters and drops both
     * APIs.
     */
    public static void UnregisterApp() {
        Log.w("WechatUtil", "WechatUtil:UnregisterApp: ");
        IWXAPI api = wxAPI;
        if (api == null) return;
        APP_ID = null;
        api.unregisterApp();
        WechatUtil.wxAPI = null;
        if (newWxApi != null) {
            newWxApi.unregisterApp();
            newWxApi = null;
        }
    }

    /**
     * Goes through GetAPI, so it creates and registers the shared API if wxAPI is still null.
     */
    public static void OpenWechat() {
        if (MyLibraryUtil.DEBUG) Log.e(MyLibraryUtil.TAG, "OpenWechat");
        GetAPI().openWXApp();
    }

    /**
     * Sends an authorization request with the snsapi_userinfo scope through the shared API, never
     * through newWxApi.
     */
    public static void GetAuth() {
        if (MyLibraryUtil.DEBUG) Log.e(MyLibraryUtil.TAG, "GetAuth");
        final SendAuth.Req req = new SendAuth.Req();
        req.transaction = transaction_Get_Auth;
        req.scope = "snsapi_userinfo";
        req.state = "none";
        GetAPI().sendReq(req);
    }

    /**
     * Same request as GetAuth; only the transaction value differs, here the literal
     * transaction_on_login.
     */
    public static void OnLogin() {
        if (MyLibraryUtil.DEBUG) Log.e(MyLibraryUtil.TAG, "OnLogin");
        final SendAuth.Req req = new SendAuth.Req();
        req.transaction = "transaction_on_login";
        req.scope = "snsapi_userinfo";
        req.state = "none";
        GetAPI().sendReq(req);
    }

    /**
     * Asks the shared API whether the app is present. On false it unregisters and drops wxAPI but
     * keeps APP_ID, so the next GetAPI call creates and registers a new API.
     */
    public static boolean IsWXAppInstalled() {
        boolean result = GetAPI().isWXAppInstalled();
        Log.e("IsWXAppInstalled","result = "+result);
        if (!result) {
            GetAPI().unregisterApp();
            WechatUtil.wxAPI=null;
        }
        return result;
    }

    /**
     * True when the installed app reports an API level at or above the SDK's
     * TIMELINE_SUPPORTED_SDK_INT.
     */
    public static boolean IsSuportTimeline() {
        int wxSdkVersion = GetAPI().getWXAppSupportAPI();
        if (wxSdkVersion >= Build.TIMELINE_SUPPORTED_SDK_INT) {
            return true;
        }
        return false;
    }

    /**
     * Entry point for shares. It expects actiontype and target, plus an optional boolean isSystem.
     * org.json's getString returns a number's text form, so both "2" and 2 parse. Bad JSON or a
     * missing key prints the trace and returns before anything is sent.
     */
    public static void SendShareInfo(String data) {
        int intActiontype = 0;
        int intTarget = 0;//微信好友(0) 或 朋友圈(1)
        boolean isSystem= false;
        try {
            JSONObject json = new JSONObject(data);
            intActiontype = Integer.parseInt(json.getString("actiontype"));
            intTarget = Integer.parseInt(json.getString("target"));
            if (json.has("isSystem")) {
                isSystem = json.getBoolean("isSystem");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // When isSystem is true the method ends here: nothing is sent and newWxApi stays in place.
        if (isSystem) return;
        // Target 0 picks the chat scene and any other value picks the timeline; e.g. actiontype
        // "2" with target "1" sends an image to the timeline. An actiontype outside 1 to 7 matches
        // no branch, so nothing is sent and newWxApi is not cleared.
        int scene = SendMessageToWX.Req.WXSceneSession;
        if (intTarget != 0) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // 文字信息
        if (intActiontype == 1) {
            SendText(scene, data);
            // 图片信息
        } else if (intActiontype == 2) {
            SendImage(scene, data);
            // 视频信息
        } else if (intActiontype == 3) {
            SendVideo(scene, data);
            // 音频信息
        } else if (intActiontype == 4) {
            SendMusic(scene, data);
            // 表情消息
        } else if (intActiontype == 5) {
            SendEmoji(scene, data);
            // 网页信息
        } else if (intActiontype == 6) {
            SendWebpage(scene, data);
            // 文件信息
        } else if (intActiontype == 7) {
            SendFile(scene, data);
        }
    }

    /**
     * Each Send helper receives the full JSON given to SendShareInfo and parses it again for its
     * own keys. The required key here is text; when it is missing, getString throws, a toast
     * appears and finally still clears newWxApi.
     */
    private static void SendText(int sendTarget,String data) {
        String transaction = transaction_Share_Text;
        String text = "";
        // Empty data returns before the try block, so this early exit does not clear newWxApi; the
        // same holds in every Send helper.
        if (TextUtils.isEmpty(data)) {
            MyLibraryUtil.ShowToast("要分享的内容为空！");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            text = json.getString("text");
            // 初始化一个WXTextObject对象，填写分享的文本内容
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            req.scene = sendTarget;

            // When InitSDK has made a second API, it takes precedence over the shared one; every
            // Send helper makes the same choice.
            if (newWxApi != null) {
                newWxApi.sendReq(req);
            } else {
                GetAPI().sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyLibraryUtil.ShowToast("分享出现异常！");
        } finally {
            UnregisterNewApi();
        }
    }

    /**
     * Requires imgPath to name an existing file; thumbPath and description are optional. Unlike
     * the other helpers it catches any Exception. So if decodeFile returns null for an unreadable
     * file and compress then throws, the result is the error toast.
     */
    private static void SendImage(int sendTarget,String data) {
        String transaction = transaction_Share_Image;
        String imgPath = "";
        String thumbPath;
        String imgDescription = "description";
        if (TextUtils.isEmpty(data)) {
            MyLibraryUtil.ShowToast("要分享的内容为空！");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            thumbPath = "";
            // A return inside the try block, such as this one, still runs finally and clears
            // newWxApi.
            if (JsonHasKey(json, "imgPath"))
                imgPath = json.getString("imgPath");
            else {
                MyLibraryUtil.ShowToast("数据错误！");
                return;
            }
            if (JsonHasKey(json, "thumbPath"))
                thumbPath = json.getString("thumbPath");
            if (JsonHasKey(json, "description"))
                imgDescription = json.getString("description");
            File file = new File(imgPath);
            if (!file.exists()) {
                MyLibraryUtil.ShowToast("要分享的文件不存在！");
                return;
            }
            // The full image is always sent as JPEG at quality 95, whatever its file format; the
            // thumbnail is sent as JPEG too (see compressImage).
            Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            // 如果缩略图位置为空，则使用原图位置
            Bitmap bitmap = null;
            // If thumbPath is empty or names no file, the full image is decoded a second time and
            // scaled to 120 by 120 pixels, whatever its aspect ratio.
            if (TextUtils.isEmpty(thumbPath) || !(new File(thumbPath).exists())) {
                Bitmap source = BitmapFactory.decodeFile(imgPath);
                bitmap = Bitmap.createScaledBitmap(source, 120, 120, true);
                // createScaledBitmap may return the source itself when no scaling is needed, so
                // the source is recycled only when a distinct copy was made.
                if (source != bitmap) {
                    source.recycle();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(thumbPath);
            }
            // The thumbnail is sent as the JPEG that compressImage cut down to about 32 KB. The
            // decoded bitmap from above is not recycled.
            byte[] thumbData = compressImage(bitmap);
            // The full image travels as JPEG bytes inside the message rather than as a path.
            WXImageObject imgObj = new WXImageObject(baos.toByteArray());
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            msg.thumbData = thumbData;
            msg.description = imgDescription;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            req.scene = sendTarget;
            if (newWxApi != null) {
                newWxApi.sendReq(req);
            } else {
                GetAPI().sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLibraryUtil.ShowToast("分享出现异常！");
        } finally {
            UnregisterNewApi();
        }
    }

    /**
     * Shares a video by URL; videoUrl is required, while title, thumbPath and description are
     * optional with placeholder defaults. A thumbnail is added only when thumbPath names an
     * existing file that decodes, and it is recycled after encoding.
     */
    private static void SendVideo(int sendTarget,String data) {
        String transaction = transaction_Share_Video;
        String videoUrl = "";
        String thumbPath;
        String title = "title";
        String imgDescription = "description";
        if (TextUtils.isEmpty(data)) {
            MyLibraryUtil.ShowToast("要分享的内容为空！");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            thumbPath = "";
            if (JsonHasKey(json, "videoUrl"))
                videoUrl = json.getString("videoUrl");
            else {
                MyLibraryUtil.ShowToast("要分享的内容为空！");
                return;
            }
            if (JsonHasKey(json, "title"))
                title = json.getString("title");
            if (JsonHasKey(json, "thumbPath"))
                thumbPath = json.getString("thumbPath");
            if (JsonHasKey(json, "description"))
                imgDescription = json.getString("description");

            // 缩略图存在时才加载缩略图
            Bitmap bitmap = null;
            // GetBitmapCompressFormatByString returns JPEG for every path, so an existing
            // thumbnail is always encoded as JPEG. The PNG default stands only when there is no
            // bitmap to encode.
            CompressFormat format = CompressFormat.PNG;
            if (TextUtils.isEmpty(thumbPath) || !(new File(thumbPath).exists())) {

            } else {
                format = GetBitmapCompressFormatByString(thumbPath);
                bitmap = BitmapFactory.decodeFile(thumbPath);
            }
            // 初始化一个WXVideoObject，填写url
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = videoUrl;
            // 用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(video);
            // decodeFile returns null for an image it cannot read, which leaves the message
            // without thumbData.
            if (bitmap != null) {
                msg.thumbData = bmpToByteArray(bitmap, format, true);
            }
            msg.title = title;
            msg.description = imgDescription;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            req.scene = sendTarget;

            if (newWxApi != null) {
                newWxApi.sendReq(req);
            } else {
                GetAPI().sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyLibraryUtil.ShowToast("分享出现异常！");
        } finally {
            UnregisterNewApi();
        }
    }

    /**
     * Same flow as SendVideo, with musicUrl as the required key and a WXMusicObject as the
     * payload.
     */
    private static void SendMusic(int sendTarget,String data) {
        String transaction = transaction_Share_Music;
        String musicUrl = "";
        String thumbPath;
        String title = "title";
        String imgDescription = "description";
        if (TextUtils.isEmpty(data)) {
            MyLibraryUtil.ShowToast("要分享的内容为空！");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            thumbPath = "";
            if (JsonHasKey(json, "musicUrl"))
                musicUrl = json.getString("musicUrl");
            else {
                MyLibraryUtil.ShowToast("要分享的内容为空！");
                return;
            }
            if (JsonHasKey(json, "title"))
                title = json.getString("title");
            if (JsonHasKey(json, "thumbPath"))
                thumbPath = json.getString("thumbPath");
            if (JsonHasKey(json, "description"))
                imgDescription = json.getString("description");

            // 缩略图存在时才加载缩略图
            Bitmap bitmap = null;
            CompressFormat format = CompressFormat.PNG;
            if (TextUtils.isEmpty(thumbPath) || !(new File(thumbPath).exists())) {

            } else {
                format = GetBitmapCompressFormatByString(thumbPath);
                bitmap = BitmapFactory.decodeFile(thumbPath);
            }
            // 初始化一个WXMusicObject，填写url
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = musicUrl;
            // 用 WXMusicObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(music);
            if (bitmap != null) {
                msg.thumbData = bmpToByteArray(bitmap, format, true);
            }
            msg.title = title;
            msg.description = imgDescription;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            req.scene = sendTarget;
            if (newWxApi != null) {
                newWxApi.sendReq(req);
            } else {
                GetAPI().sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyLibraryUtil.ShowToast("分享出现异常！");
        } finally {
            UnregisterNewApi();
        }
    }

    /**
     * Requires emojiPath to name an existing file, which is passed to WXEmojiObject as a path. The
     * optional thumbnail follows the same rules as in SendVideo, and no title is set.
     */
    private static void SendEmoji(int sendTarget,String data) {
        String transaction = transaction_Share_Emoji;

        String emojiPath = "";
        String thumbPath;
        String imgDescription = "description";
        if (TextUtils.isEmpty(data)) {
            MyLibraryUtil.ShowToast("要分享的内容为空！");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            thumbPath = "";
            if (JsonHasKey(json, "emojiPath"))
                emojiPath = json.getString("emojiPath");
            else {
                MyLibraryUtil.ShowToast("数据错误！");
                return;
            }
            if (JsonHasKey(json, "thumbPath"))
                thumbPath = json.getString("thumbPath");
            if (JsonHasKey(json, "description"))
                imgDescription = json.getString("description");

            File file = new File(emojiPath);
            if (!file.exists()) {
                MyLibraryUtil.ShowToast("要分享的表情不存在！");
                return;
            }

            // 缩略图存在时才加载缩略图
            Bitmap bitmap = null;
            CompressFormat format = CompressFormat.PNG;
            if (TextUtils.isEmpty(thumbPath) || !(new File(thumbPath).exists())) {

            } else {
                format = GetBitmapCompressFormatByString(thumbPath);
                bitmap = BitmapFactory.decodeFile(thumbPath);
            }
            WXEmojiObject emoji = new WXEmojiObject();
            emoji.emojiPath = emojiPath;
            // 用 WXEmojiObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(emoji);
            if (bitmap != null) {
                msg.thumbData = bmpToByteArray(bitmap, format, true);
            }
            msg.description = imgDescription;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            req.scene = sendTarget;
            if (newWxApi != null) {
                newWxApi.sendReq(req);
            } else {
                GetAPI().sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyLibraryUtil.ShowToast("分享出现异常！");
        } finally {
            UnregisterNewApi();
        }
    }

    /**
     * Shares a link; webpageUrl is required. A thumbnail, when present, goes to the SDK as a
     * Bitmap through setThumbImage rather than through bmpToByteArray, and it is not recycled
     * here.
     */
    private static void SendWebpage(int sendTarget,String data) {
        String transaction = transaction_Share_WebPage;
        String webpageUrl = "";
        String thumbPath;
        String title = "title";
        String imgDescription = "description";
        if (TextUtils.isEmpty(data)) {
            MyLibraryUtil.ShowToast("要分享的内容为空！");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            thumbPath = "";
            if (JsonHasKey(json, "webpageUrl"))
                webpageUrl = json.getString("webpageUrl");
            else {
                MyLibraryUtil.ShowToast("要分享的内容为空！");
                return;
            }
            if (JsonHasKey(json, "title"))
                title = json.getString("title");
            if (JsonHasKey(json, "thumbPath"))
                thumbPath = json.getString("thumbPath");
            if (JsonHasKey(json, "description"))
                imgDescription = json.getString("description");

            // 缩略图存在时才加载缩略图
            Bitmap bitmap = null;
            CompressFormat format = CompressFormat.JPEG;
            if (TextUtils.isEmpty(thumbPath) || !(new File(thumbPath).exists())) {

            } else {
                format = GetBitmapCompressFormatByString(thumbPath);
                bitmap = BitmapFactory.decodeFile(thumbPath);
            }

            // 初始化一个WXWebpageObject，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            if (bitmap != null) {
                msg.setThumbImage(bitmap);
            }
            msg.title = title;
            msg.description = imgDescription;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            req.scene = sendTarget;
            if (newWxApi != null) {
                newWxApi.sendReq(req);
            } else {
                GetAPI().sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyLibraryUtil.ShowToast("分享出现异常！");
        } finally {
            UnregisterNewApi();
        }
    }

    /**
     * Shares a file by path through WXAppExtendObject. filePath is required but, unlike in
     * SendImage, it is not checked for existence.
     */
    private static void SendFile(int sendTarget,String data) {
        String transaction = transaction_Share_File;
        String filePath = "";
        String thumbPath;
        String title = "title";
        String imgDescription = "description";
        if (TextUtils.isEmpty(data)) {
            MyLibraryUtil.ShowToast("要分享的内容为空！");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            thumbPath = "";
            if (JsonHasKey(json, "filePath")) {
                filePath = json.getString("filePath");
            } else {
                MyLibraryUtil.ShowToast("要分享的文件路径为空！");
                return;
            }
            if (JsonHasKey(json, "title"))
                title = json.getString("title");
            if (JsonHasKey(json, "thumbPath"))
                thumbPath = json.getString("thumbPath");
            if (JsonHasKey(json, "description"))
                imgDescription = json.getString("description");

            // 缩略图存在时才加载缩略图
            Bitmap bitmap = null;
            CompressFormat format = CompressFormat.PNG;
            if (TextUtils.isEmpty(thumbPath) || !(new File(thumbPath).exists())) {

            } else {
                format = GetBitmapCompressFormatByString(thumbPath);
                bitmap = BitmapFactory.decodeFile(thumbPath);
            }

            // 初始化一个WXAppExtendObject，填写文件路径
            WXAppExtendObject appdata = new WXAppExtendObject();
            appdata.filePath = filePath;
            // Every file share carries this same fixed extInfo string.
            appdata.extInfo = "this is ext info";
            // 用 WXAppExtendObject 对象初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage(appdata);
            if (bitmap != null) {
                msg.thumbData = bmpToByteArray(bitmap, format, true);
            }
            msg.title = title;
            msg.description = imgDescription;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction;
            req.message = msg;
            req.scene = sendTarget;
            if (newWxApi != null) {
                newWxApi.sendReq(req);
            } else {
                GetAPI().sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyLibraryUtil.ShowToast("分享出现异常！");
        } finally {
            UnregisterNewApi();
        }
    }

    private static boolean JsonHasKey(JSONObject json, String key) {
        return json.has(key);
    }

    /**
     * Encodes bmp in the given format at quality 100 and returns the bytes; Android ignores
     * quality for PNG. With needRecycle true the bitmap is recycled, so the caller must not use it
     * afterwards. Closing a ByteArrayOutputStream has no effect; the catch only satisfies the
     * checked exception.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, CompressFormat format, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(format, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts with JPEG and reassigns JPEG only for paths ending in jpg, compared without case. So
     * it returns JPEG for every path; thumb.png gives JPEG too. A null path throws on toLowerCase.
     */
    public static CompressFormat GetBitmapCompressFormatByString(String filePath) {
        CompressFormat bitmapFormat = CompressFormat.JPEG;
        if (filePath.toLowerCase().endsWith("jpg")) {
            bitmapFormat = CompressFormat.JPEG;
        }
        return bitmapFormat;
    }

    /**
     * Returns the last JPEG encoding, the one whose size was checked; the input bitmap is neither
     * recycled nor changed here.
     */
    public static byte[] compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The first encoding at quality 100 sets the size the loop tests before its first pass.
        // Each toByteArray call copies the buffer.
        Log.i("WechatDebug:", "compressImage   ==========     SendImage  baos.toByteArray =" + baos.toByteArray().length);

        // Quality starts at 100 and drops by 5 after each pass of the loop below, down to 0;
        // integer division means a result of 32 KB plus up to 1023 bytes still ends the loop, e.g.
        // 33,791 bytes / 1024 = 32.
        int option=100;
        // 压缩到不超过32KB为止
        while(baos.toByteArray().length / 1024>32 && option >= 0) {
            // Passes run at qualities 100, 95 and so on down to 0, 21 at most, and the first
            // repeats the quality 100 encoding from above. E.g. a 200 KB first encoding enters the
            // loop, and passes stop at the first quality whose output is at most 33,791 bytes. If
            // even quality 0 is larger, that larger output is returned.
            baos.reset();// 重置baos即清空baos
            //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            image.compress(Bitmap.CompressFormat.JPEG, option, baos);//这里压缩options%，把压缩后的数据存放到baos中
            Log.i("WechatDebug:", "compressImage   ==========     SendImage  size =" + baos.toByteArray().length);
            option -= 5;//每次都减少5
        }

        return baos.toByteArray();
    }

    /**
     * Asks WeChat to open a mini program by its userName, with an optional page path and a
     * miniprogramType. Failures found before sending are reported to Unity as JSON with cmd, re
     * false and a code; a successful send reports nothing here.
     */
    public static void WXLaunchMiniProgram(String userName, String path, Integer miniprogramtype) {
        try {
            JSONObject jsobj = new JSONObject();
            jsobj.put("cmd", UnityAppInterface.CMD_WX_LAUNCH_MINIPROGRAM);
            // An empty or null userName is reported with code -2.
            if (TextUtils.isEmpty(userName) || userName == null) {
                jsobj.put("re", false);
                jsobj.put("code", -2);
                UnityAppInterface.SendMessageToUnity(jsobj.toString());
                return;
            }
            // Code -3 is sent if GetAPI returns null; the call also creates and registers wxAPI
            // when needed.
            if (GetAPI() == null) {
                jsobj.put("re", false);
                jsobj.put("code", -3);
                UnityAppInterface.SendMessageToUnity(jsobj.toString());
                return;
            }
            Log.i(MyLibraryUtil.TAG, "Request " + userName + "/" + path + "/" + miniprogramtype + "/0");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            // An empty path leaves req.path unset.
            if (!TextUtils.isEmpty(path) && path != null) {
                req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            // miniprogramtype is an Integer unboxed into the request field, so a null value
            // throws, and the catch below only prints it.
            req.miniprogramType = miniprogramtype;// 可选打开 开发版，体验版和正式版
            GetAPI().sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
