/*
 * Dispatches numbered commands from the Unity side to native helpers and returns results as JSON
 * strings through UnityPlayer.UnitySendMessage. CallMethodByCmd first unwraps the request envelope
 * with GetJsonInfo, which stores the reply target object and method in static fields. Every later
 * SendMessageToUnity call reuses the last stored target, including calls from asynchronous
 * permission callbacks. Synchronous branches put their reply into the shared m_json, which is sent
 * once at the end of dispatch and then cleared. Other branches hand work to helpers and build no
 * reply here. All state is static, so the most recent request decides where replies go.
 */
package com.u3d.plugins;

import android.util.Log;

import com.welrenix.MainActivity;
import com.u3d.plugins.authorize.CTPermissionUtils;
import com.u3d.plugins.authorize.InstallHelper;
import com.u3d.plugins.photo.PhotoService;
import com.u3d.plugins.startup.StartupActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityAppInterface
{
	/**
	 * Reply target GameObject name and method. GetJsonInfo sets them on each request and
	 * SendMessageToUnity reads them, so a reply goes to whichever request was parsed last.
	 */
	public static String m_u3dObjName = null;
	public static String m_u3dObjmethod= null;
	/**
	 * Inner jsonInfo payload of the last request. It is reset to null at the start of each
	 * GetJsonInfo, so a failed parse leaves it null.
	 */
	public static String m_jsonFromLua = null;
	/**
	 * Stored JSON text, either a raw JSON value or empty. CMD_HYF_ROOM_ID_JSONDATA reads and
	 * clears it, while CMD_GET_LBS_INFO sends it unchanged.
	 */
	public static String m_hyfRoomIDJsonData = "";
	/**
	 * Reply built by the current dispatch; null or empty means nothing is sent. It is cleared at
	 * the end of every CallMethodByCmd.
	 */
	public static String m_json = null;
	/**
	 * Device info text. It is inserted unquoted when non-empty and sent as a quoted empty string
	 * otherwise.
	 */
	public static  String m_devicesInfos= "";

	/**
	 * Command IDs are compared against cmd with == in one else-if chain. They must stay distinct,
	 * or only the first matching branch would ever run.
	 */
	public static int CMD_DEVICE_IMEI = 1003;
	public static int CMD_REQUIRE_AUTHORIZATION = 1013;
	public static int CMD_WIFI_SIGNAL = 1012;
	public static int CMD_SYSTEM_COPYTOBOARD = 1014;  // C# 调用原生系统的复制到剪切板方法
	public static int CMD_SYSTEM_PHONE_CALL_STATE = 1015;  // C# 调用原生系统的通话状态获取
	public static int CMD_SYSTEM_APP_LINK = 1016;
	public static int CMD_SYSTEM_PHONE_CONTACTS = 1017;
	public static int CMD_GET_AD_CODE = 1018;
	public static int CMD_SHOW_SPLASH_AD = 1019;
	public static int CMD_GET_CHANNEL_MSG = 1020;
	public static int CMD_GET_SPLASH_ADINFO = 1021;
	public static int CMD_GET_LBS_INFO = 1007;
	public static int CMD_BAIDU_LOCATION = 1006;
	public static int CMD_VIBRATOR = 1010;
	public static int CMD_BATTERY_POWER = 1011;
	public static int CMD_INIT_SHUMENG_INFO = 1130; // 数盟SDK初始化
	public static int CMD_GET_SHUMENG_INFO = 1131; // 数盟SDK 信息
	public static int CMD_INIT_ALIYUN_DEVICES_INFO = 1140; // 阿里云应用安全初始化
	public static int CMD_GET_ALIYUN_DEVICES_INFO = 1141; // 阿里云应用安全 信息
	public static int CMD_ALIPAY_GETAUTH = 1210; // 阿里支付授权
	public static int CMD_WECHAT_INIT = 1200; // 微信SDK初始化
	public static int CMD_IS_WECHAT_INSTALLED = 1203; // 判断是否装了微信
	public static int CMD_IS_SUPORT_PAY = 1204; // 判断是否支持微信支付
	public static int CMD_IS_SUPORT_TIMELINE = 1202; // 判断是否支持微信的朋友圈功能
	public static int CMD_WX_SHARE_INFO = 1206; // 微信分享
	public static int CMD_WX_TO_PAY = 1205; // 微信 支付
	public static int CMD_WX_GETAUTH = 1208; //腾讯微信获取用户授权信息
	public static int CMD_WX_LAUNCH_MINIPROGRAM = 1209; //拉起微信小程序
	public static int CMD_WX_UNREGISTER = 1207; //解注册微信SDK
	public static int CMD_OPEN_WECHAT = 1201; // 打开微信APP
	public static int CMD_GET_DIVICE_INFO = 1823; // 获取设备信息
	public static int CMD_OPEN_WEBVIEW = 20100;
	public static int CMD_QIYU_MSG_COUNT = 20164;
	public static int CMD_KEYBOARD_STATE = 20166;  //获取Android软键盘高度

	//zqb SDK命令ID
	public static int CMD_ZQB_SDK_PAY = 5001;//支付接口
	public static int CMD_ZQB_USERINFO = 5002; //获取用户登录的角色信息
	public static int CMD_ZQB_SDK_LOGIN = 5003; //拉起SDK登录界面
	public static int CMD_ZQB_GET_PLATFORMID = 5004; //获取Platform信息
	public static int CMD_ZQB_CREATE_ROLE = 5005;//传递角色信息
	public static int CMD_ZQB_ENTER_GAME = 5006;//登录游戏或切换账号统计信息
	public static int CMD_ZQB_ANTI_ADDICTION = 5007;//防沉迷接口
	public static int CMD_ZQB_START_PUSH = 5008; //启动push消息推送
	public static int CMD_ZQB_STOP_PUSH = 5009; //停止push消息推送
	public static int CMD_ZQB_STATISTICS = 5010;//统计函数
	public static int CMD_ZQB_SDK_LOGINOUT = 5011;//账号退出
	public static int CMD_ZQB_SDK_PHONE_LOGIN_ERROR = 5012; //电话号码登录错误
	public static int CMD_ZQB_SDK_XG_PUSH = 5013; //信鸽推送
	public static int CMD_ZQB_SDK_WX_LOGIN_ERROR_CODE = 5014;//微信登录 错误码
	public static int CMD_ZQB_SDK_PUSH_ADD_ALIAS = 5015;//推送 添加别名
	public static int CMD_ZQB_SDK_PUSH_REMOVE_ALIAS = 5016;//推送删除别名
	public static int CMD_ZQB_SDK_PUSH_ADD_TAGS = 5017;//推送添加标签
	public static int CMD_ZQB_SDK_PUSH_REMOVE_TAGS = 5018;//推送删除标签


	public static int CMD_APPLEPAY_PAYORDER = 1002;//applepay支付命令

	public static int CMD_ZQB_SDK_EXIT_H5        = 30000; //游戏退出，调用H5

	public static int CMD_CAPTRUE_MONITOR_START = 20162;
	public static int CMD_CAPTRUE_MONITOR_RESULT = 20163;
	public static int CMD_HYF_ROOM_ID_JSONDATA = 20165;

	public static int CMD_REQUSET_MUST_AUTHORIZE = 20000; //动态权限管理
	public static int CMD_REQUSET_AUTHORIZE = 20001;      //动态权限管理
	public static int CMD_REQUSET_INSTALL_APP = 20002;      //8.0安装未知App

	public static int PHOTO_CAMAR = 20160; //拍照
	public static int PHOTO_ALBUM = 20161; //相册

	/**
	 * Holds the most recent cmd passed to CallMethodByCmd. It is written before branching, even
	 * for commands that no branch handles.
	 */
	public static int cmdId_current = 0;


	/**
	 * Runs one command: unwraps the payload, picks the branch whose ID equals cmd, then sends
	 * m_json if that branch filled it. Example: cmd 1014 copies the payload to the clipboard and
	 * sets no m_json, so nothing is sent; cmd 1003 builds {"resultStatus":...,"cmd":"1003",...}
	 * and sends it. An unknown cmd falls through every branch and sends nothing.
	 */
	public static void CallMethodByCmd(final String jsonFromLua,final int cmd)
	{
		// Also stores the reply target fields, so it must run before any send below, including the
		// immediate send for CMD_GET_LBS_INFO.
		String retInfo = UnityAppInterface.GetJsonInfo(jsonFromLua);

		Log.e("tracer Call Cmd",String.valueOf(cmd));
		Log.e("tracer Call Info",retInfo);
		UnityAppInterface.cmdId_current = cmd;
		if (cmd == CMD_ZQB_SDK_PAY || cmd == CMD_ZQB_GET_PLATFORMID)
		{
		}
		else if (cmd == CMD_ZQB_SDK_LOGIN)
		{
			// Each Wechat branch stores its cmd with setWxCmd before calling into WechatUtil. This
			// branch builds no reply, so nothing is sent at the end.
			WechatUtil.setWxCmd(cmd);
			WechatUtil.OnLogin();
		}

		else if (cmd == CMD_ZQB_CREATE_ROLE || cmd == CMD_ZQB_ENTER_GAME || cmd == CMD_ZQB_ANTI_ADDICTION || cmd == CMD_ZQB_START_PUSH
				|| cmd == CMD_ZQB_STOP_PUSH || cmd == CMD_ZQB_STATISTICS || cmd == CMD_ZQB_SDK_LOGINOUT || cmd == CMD_ZQB_SDK_XG_PUSH || cmd == CMD_ZQB_SDK_PUSH_ADD_ALIAS
				|| cmd == CMD_ZQB_SDK_PUSH_REMOVE_ALIAS || cmd == CMD_ZQB_SDK_PUSH_ADD_TAGS || cmd == CMD_ZQB_SDK_PUSH_REMOVE_TAGS || cmd == CMD_APPLEPAY_PAYORDER)
		{
			//zqb SDK统一接口
		}
		else if (cmd == CMD_DEVICE_IMEI) // IMEI
		{
			// The reply carries two UUID forms, with cmd as a quoted string as in most replies
			// built here.
			m_json = "{\"resultStatus\":\"" + DeviceInfo.GetUuid() + "\", \"cmd\":\"" + cmd + "\",\"strUuid\":\""+ DeviceInfo.GetUuidByStr() +"\"}";
		}
		else if (cmd == CMD_BAIDU_LOCATION) // 定位
		{
		}

		else if (cmd == CMD_VIBRATOR) // 振动
		{
			MyLibraryUtil.SetVibrator();
		}
		else if (cmd == CMD_BATTERY_POWER) // 获取电量
		{
			MyLibraryUtil.BatteryReceiverOperation(retInfo);
		}
		else if (cmd == CMD_WIFI_SIGNAL) // 获取 wifi 信号强度
		{
			m_json = MyLibraryUtil.GetNetworkSigleStrength();
		}
		else if (cmd == CMD_REQUIRE_AUTHORIZATION) // 索要权限
		{
			MyLibraryUtil.MRequestPermissions();
		}
		else if (cmd == CMD_SYSTEM_COPYTOBOARD) // Unity 调用有原生系统的复制到剪切板方法
		{
			MyLibraryUtil.CopyStringToClipboard(retInfo);
		}
		else if(cmd == CMD_SYSTEM_APP_LINK)
		{
			// Reads the launch link data and wraps it unquoted as content, then resets it so a
			// repeated request gets {} instead of the same data.
			String applinkData = StartupActivity.instance().GetAppLinkData();//获取启动时外部拉起app 传过来的 一些信息
			if(applinkData == null)
			{
				// Missing link data becomes an empty object so the reply stays valid JSON.
				applinkData = "{}";
			}
			m_json =  "{\"content\":" + applinkData + ", \"cmd\":\"" + cmd + "\"}";
			StartupActivity.instance().ResetAppLinkData();//获取 拉起时的信息后，重置applinkData为null
		}
		else if (cmd == CMD_SYSTEM_PHONE_CONTACTS) // 获取通讯录
		{
					// Contacts text is inserted unquoted as a JSON array; null becomes [] so the
					// reply still parses.
					String strContent = PhoneContactsUtil.GetPhoneContacts(UnityPlayer.currentActivity);
					if (strContent == null)
					{
						strContent = "[]"; // 异常则发送 []
					}

					m_json = "{\"content\":" + strContent + ", \"cmd\":\"" + cmd + "\"}";
		}
		else if (cmd == CMD_GET_AD_CODE) // 获取 ad_code 信息
		{
					// The result is inserted without quotes, so it must itself be a JSON value;
					// null or empty becomes -1, giving {"content":-1, "cmd":"1018"}.
					String strContent = MyLibraryUtil.getAdCode(UnityPlayer.currentActivity);
					if (strContent == null || strContent.isEmpty())
					{
						strContent = "-1"; // 异常则发送-1
					}
					Log.e("strContent =-=-=-=-=-= ", strContent);
					m_json = "{\"content\":" + strContent + ", \"cmd\":\"" + cmd + "\"}";// 这里不加引号
		}
		else if (cmd == CMD_GET_CHANNEL_MSG) // 获取 CMD_GET_CHANNEL_MSG 打包渠道信息
		{
					// Same unquoted insertion and -1 fallback as the ad code branch.
					String strContent = MyLibraryUtil.GetChannelMsg(UnityPlayer.currentActivity);
					if (strContent == null || strContent.isEmpty())
					{
						strContent = "-1"; // 异常则发送-1
					}
					Log.e("strContent =-=-=-=-=-= ", strContent);
					m_json = "{\"content\":" + strContent + ", \"cmd\":\"" + cmd + "\"}";// 这里不加引号
		}
		else if (cmd == CMD_SHOW_SPLASH_AD) // 展示闪屏广告
		{
			MainActivity.getInstance().ShowSplashAd();
		}
		else if (cmd == CMD_GET_LBS_INFO) // 获取 lbs 信息 - 不获取权限，返回已存储在 m_hyfRoomIDJsonData 的数据。
		{
			// Sends at once rather than through m_json. Unlike CMD_HYF_ROOM_ID_JSONDATA, it does
			// not clear the stored data.
			SendMessageToUnity(m_hyfRoomIDJsonData);
		}

		else if (cmd == CMD_WECHAT_INIT)
		{
			WechatUtil.setWxCmd(cmd);
			WechatUtil.InitSDK(retInfo);
		}
		else if (cmd == CMD_OPEN_WECHAT)
		{
			WechatUtil.setWxCmd(cmd);
			WechatUtil.OpenWechat();
		}
		else if (cmd == CMD_IS_SUPORT_TIMELINE)
		{
			WechatUtil.setWxCmd(cmd);
			boolean result = WechatUtil.IsSuportTimeline();
			Log.e("wxdev:","result = " + result);
			// The boolean is quoted, so Unity receives "true" or "false" as strings.
			m_json = "{\"resultStatus\":\"" +  result + "\", \"cmd\":\"" + cmd + "\"}";
		}
		else if (cmd == CMD_IS_WECHAT_INSTALLED)
		{
			WechatUtil.setWxCmd(cmd);
			boolean result = WechatUtil.IsWXAppInstalled();
			Log.e("wxdev:","wxdev:result = " + result);
			// Adds a fixed new_method_for_share flag that the timeline reply lacks.
			m_json = "{\"resultStatus\":\"" +  result + "\",\"new_method_for_share\":true, \"cmd\":\"" + cmd + "\"}";
		}

		else if(cmd == CMD_WX_SHARE_INFO)
		{
			WechatUtil.setWxCmd(cmd);
			WechatUtil.SendShareInfo(retInfo);
		}
		else if(cmd == CMD_WX_UNREGISTER)
		{
			WechatUtil.setWxCmd(cmd);
			WechatUtil.UnregisterApp();
			// The reply is true no matter what UnregisterApp did.
			m_json = "{\"resultStatus\":\"" +  true + "\", \"cmd\":\"" + cmd + "\"}";
		}
		else if(cmd == CMD_WX_GETAUTH) //腾讯微信登陆授权
		{
			WechatUtil.setWxCmd(cmd);
			WechatUtil.GetAuth();
		}
		else if(cmd == CMD_ALIPAY_GETAUTH) //阿里支付宝授权
		{
			AlipayUtil.openAuthScheme(retInfo);
		}
		else if (cmd == CMD_GET_DIVICE_INFO) // 获取设备信息
		{
			// Empty info is sent as a quoted "" so the JSON stays valid; non-empty text is
			// inserted raw and must itself be valid JSON.
			if(m_devicesInfos.isEmpty())
				m_json = "{\"content\":\"" + m_devicesInfos + "\", \"cmd\":\"" + cmd + "\"}";
			else
				m_json = "{\"content\":" + m_devicesInfos + ", \"cmd\":\"" + cmd + "\"}";
		}
		else if (cmd == CMD_REQUSET_MUST_AUTHORIZE || cmd == CMD_REQUSET_AUTHORIZE)
		{
			Log.e("CMD_REQUSET_AUTHORIZE:","CMD_REQUSET_AUTHORIZE");
			// Both permission commands share this path. setCmd runs before doSdkCall so the helper
			// holds the right command when the call runs.
			CTPermissionUtils.instance().setCmd(cmd);
			CTPermissionUtils.instance().doSdkCall(retInfo);
		}
		else if(cmd == CMD_REQUSET_INSTALL_APP)//检测安装未知应用权限
		{
			Log.e("CMD_REQUSET_INSTALL_APP","CMD_REQUSET_INSTALL_APP");
			InstallHelper.Instance.checkIsAndroidO();
		}
		else if (cmd == CMD_OPEN_WEBVIEW){

		}
		else if(cmd==PHOTO_CAMAR)//拍照
		{
			// Camera and album both take the StartupActivity context and the raw payload after
			// recording the cmd.
			PhotoService.instance().setCmd(cmd);
			PhotoService.instance().openCamera(StartupActivity.instance().context,retInfo);
		}
		else if(cmd==PHOTO_ALBUM)//相册
		{
			PhotoService.instance().setCmd(cmd);
			PhotoService.instance().openAlbum(StartupActivity.instance().context,retInfo);
		}
		else if (cmd == CMD_GET_SPLASH_ADINFO) // 获取 CMD_GET_SPLASH_ADINFO 开屏回调返回的采量数据
		{
			try {
				// Built with JSONObject, so content nests as an object and cmd goes out as a
				// number rather than the quoted string used elsewhere. Any exception falls back to
				// empty-string content with a quoted cmd.
				JSONObject outJsonObject = MyLibraryUtil.getAdCallBackInfo();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("content", outJsonObject);
				jsonObject.put("cmd", cmd);// 这里不加引号
				Log.e("strContent =-=-=-=-=-= ", jsonObject.toString());
				m_json = jsonObject.toString();
			} catch (Exception e) {
				m_json = "{\"content\":\"\", \"cmd\":\"" + cmd + "\"}";
			}
		}
		else if (cmd == CMD_INIT_SHUMENG_INFO) // 数盟SDK初始化
		{
			MyLibraryUtil.getShuMengInfo(UnityPlayer.currentActivity, retInfo);
		}
		else if (cmd == CMD_GET_SHUMENG_INFO) // 获取数盟SDK 信息
		{
			// Sends the current MyLibraryUtil.shumeng value quoted as a string, without starting
			// any initialisation here.
			m_json = "{\"content\":\"" + MyLibraryUtil.shumeng + "\", \"cmd\":\"" + cmd + "\"}";
		}
		else if (cmd == CMD_INIT_ALIYUN_DEVICES_INFO) // 阿里云应用安全初始化
		{
		}
		else if (cmd == CMD_GET_ALIYUN_DEVICES_INFO) // 阿里云应用安全 信息
		{
			MyLibraryUtil.getAliyunDeviceSession();
		}
		else if (cmd == CMD_HYF_ROOM_ID_JSONDATA) {
			// Uses the same empty-versus-raw rule as device info.
			if(m_hyfRoomIDJsonData.isEmpty())
				m_json = "{\"content\":\"" + m_hyfRoomIDJsonData + "\", \"cmd\":\"" + cmd + "\"}";
			else
				m_json = "{\"content\":" + m_hyfRoomIDJsonData + ", \"cmd\":\"" + cmd + "\"}";
			// Cleared after reading, so each stored value is delivered only once through this
			// command.
			m_hyfRoomIDJsonData = "";
		}
		//拉起微信小程序
		else if(CMD_WX_LAUNCH_MINIPROGRAM == cmd)
		{
			// Fields are read in order userName, programType, path. If one is missing, it and the
			// later ones keep these defaults. The finally block still launches, e.g. a missing
			// programType leaves type 0 and path null.
			String user_name = null;
			String path = null;
			int program_type = 0;
			try
			{
				JSONObject jsonObject = new JSONObject(retInfo);
				user_name = jsonObject.getString("userName");
				program_type = jsonObject.getInt("programType");
				path = jsonObject.getString("path");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				WechatUtil.WXLaunchMiniProgram(user_name,path,program_type);
			}
		}

		//判断m_json 字段,如果m_json有数据,则发送到unity;m_json没字段,则不发送数据
		if(m_json!=null && m_json.length()>0){
			Log.e("ToUnity", "发送消息给unity=====" + m_json);
			SendMessageToUnity(m_json);	}
		else{
			Log.e("ToUnity", "不需要发送消息给unity cmd 为" + cmd);
			}
		// Clearing here stops one command's reply from being resent by a later command whose
		// branch sets nothing.
		m_json = null;//用完成清空


	}


	/**
	 * Reads the request envelope: target object, target method and the inner jsonInfo payload.
	 * Returns the payload, or "" when the envelope holds none.
	 */
	public static String GetJsonInfo(String json)
	{
		// Reset first so a parse failure returns "" instead of the previous payload.
		m_jsonFromLua = null;
		try
		{
			JSONObject object2 = new JSONObject(json);
			// Keys are read one by one. If a later key is missing, the earlier target fields are
			// already overwritten, so the reply target can be partly updated.
			m_u3dObjName = object2.getString("u3dObjName");
			m_u3dObjmethod = object2.getString("u3dMethodName");
			m_jsonFromLua = object2.getString("jsonInfo");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if(m_jsonFromLua == null)
		{
			Log.e("ErrorJson", "从lua传过来的json对象有误");
			return "";
		}
		return m_jsonFromLua;
	}


	/**
	 * Requests the two storage permissions, then replies from the callback with either the same
	 * UUID message as CMD_DEVICE_IMEI or an error with result false. Both go to whatever target
	 * was stored when the callback runs.
	 */
	public static void GetUUID(){
		MyLibraryUtil.requestPermissions(new MPermissionHelper.PermissionCallBack()
		{
			@Override
			public void permissionRegisterSuccess(String... permissions)
			{
				if (MyLibraryUtil.DEBUG)
				{
					Log.i(MyLibraryUtil.TAG, "android: 获取权限成功");
				}
				// 获取权限成功，返回 uuid 值
				try
				{
					String retInfo = DeviceInfo.GetUuid();
					String strUUID = DeviceInfo.GetUuidByStr();
					String s = "{\"resultStatus\":\"" + retInfo + "\", \"cmd\":\"" + CMD_DEVICE_IMEI + "\",\"strUuid\":\""+ strUUID +"\"}";
					SendMessageToUnity(s);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			@Override
			public void permissionRegisterError(String... permissions)
			{
				if (MyLibraryUtil.DEBUG)
				{
					Log.i(MyLibraryUtil.TAG, "android: 获取权限失败");
				}
				String s = "{\"result\":false, \"errorStr\":\"获取权限失败！\", \"cmd\":\"" + CMD_DEVICE_IMEI + "\"}";
				SendMessageToUnity(s);
			}
		}, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
	}

	public static void SendMessageToUnity(String s)
	{
		// Uses the last stored target; before any request has been parsed, both fields are still
		// null.
		UnityPlayer.UnitySendMessage(m_u3dObjName, m_u3dObjmethod, s);
	}

	public static void SendDefaultToUnity(int cmd, String retInfo)
	{
		// A null result sends nothing. Otherwise retInfo is inserted raw under resultStatus and
		// must be valid JSON, e.g. retInfo true and cmd 1011 give {"resultStatus":true,
		// "cmd":"1011"}.
		if (retInfo == null)
			return;
		String s = "{\"resultStatus\":" + retInfo + ", \"cmd\":\"" + cmd + "\"}";
		SendMessageToUnity(s);
	}

	/**
	 * A null object or method falls back to the last stored target. retInfo has no null check, so
	 * string concatenation turns null into content null.
	 */
	public static void SendDefaultToUnity(int cmd, String retInfo, String u3dObjName, String u3dObjmethod)
	{
		if(u3dObjName == null)
		{
			u3dObjName = m_u3dObjName;
		}
		if (u3dObjmethod == null)
		{
			u3dObjmethod = m_u3dObjmethod;
		}
		String s = "{\"content\":" + retInfo + ", \"cmd\":\"" + cmd + "\"}";
		UnityPlayer.UnitySendMessage(u3dObjName, u3dObjmethod, s);
	}

	public static void onUnreadCountChange(int unreadCount) {
	}
}
