/*
 * Lazily created singleton that turns JSON commands from the Unity side into Android runtime
 * permission requests and sends each outcome back as JSON through UnityAppInterface. doSdkCall
 * parses a command and reflectively calls the public method of the same name with the "content"
 * string, recording the reply target. doRequest either hands mandatory requests to
 * CTMustPermission as listener, shows an explanation dialog first, or asks the system directly.
 * Results arrive through onRequestPermissionsResult and onResume, and onInit must supply the
 * activity before any check. Outcomes go through doListenerCall, which notifies the listener,
 * replies to Unity and clears the per-request state.
 */
package com.u3d.plugins.authorize;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.u3d.plugins.UnityAppInterface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTPermissionUtils {
    private static String TAG = "CTPermissionUtils";
    private static CTPermissionUtils _instance = null;

    /**
     * Tags this class's system permission requests; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private int PERMISSIONS_REQUEST_CODE = 0x0083;
    /**
     * When set, a permanent denial opens the settings dialog instead of reporting SETTING;
     * clearRequestRecord resets it.
     */
    private boolean _isJumpToSetting = false;
    /**
     * Set only for mandatory requests, cleared by each doRequest, and dropped once its doResult
     * returns true.
     */
    private PermissionListener _listener = null;
    private Activity _context = null;
    private CTMustPermission _mustPermission = null;
    /**
     * Public method name to Method, filled once by __init and used by doSdkCall to dispatch.
     */
    private Map<String, Method> _mapMethod = null;
    /**
     * Permissions onResume rechecks; null means no request is pending and onResume does nothing.
     */
    private String[] _requestingPermission = null; // 正在请求权限
    private String _requestingDesc = null; // 正在请求权限的描述
    private int _rotation = 0; //dialog旋转角度
    /**
     * Marks a request that began with the explanation dialog; onResume shows that dialog again
     * while permissions are still missing.
     */
    private boolean _isSystemTip = false;
    private long doSettingTime; // 跳转设置界面的时间
    /**
     * onResume ignores resumes that arrive within this many milliseconds of doSetting opening the
     * settings page.
     */
    private static final long waitDoSetting = 500;
    private boolean isDoSetting = false;

    /**
     * Command id attached to every reply; setCmd replaces the default.
     */
    private int CMD_OS_TO_LUA = 20000;
    /**
     * Reply target object and method from the last doSdkCall, passed with every reply.
     */
    private String CMD_OBJECT_NAME = null;
    private String CMD_METHOD_NAME = null;

    /**
     * Text for the settings dialog shown after a permanent denial.
     */
    private String _permission_names = null;

    /**
     * Creates the instance on first use and builds the method map once.
     */
    public static CTPermissionUtils instance() {

        if (_instance == null) {
            _instance = new CTPermissionUtils();
            _instance.__init();
        }

        return _instance;
    }

    private boolean __init() {
        _mapMethod = getMethodInClass(CTPermissionUtils.class);
        return true;
    }

    public void onInit(Activity pContext) {
        if (pContext == null) {
            Log.e(TAG, "onInit: pContext = null");
            return;
        }

        _context = pContext;
        _mustPermission = new CTMustPermission(_context);
    }

    public Activity getContext() {
        return _context;
    }

    public void setCmd(int cmd) {
        CMD_OS_TO_LUA = cmd;
    }

    public void setListener(PermissionListener listener) {
        _listener = listener;
    }

    /**
     * getMethods lists public methods, inherited ones included; names are keys, so an overloaded
     * name such as requestPermissions keeps only one Method.
     */
    public static Map<String, Method> getMethodInClass(Class<?> invokeClass) {
        Map<String, Method> mapMethod = new HashMap<>();
        if (invokeClass == null)
            return mapMethod;
        Method[] arrMethod = invokeClass.getMethods();
        if (arrMethod == null)
            return mapMethod;

        for (Method m : arrMethod) {
            mapMethod.put(m.getName(), m);
        }
        return mapMethod;
    }

    /**
     * Expects {"method", "content", "call_object", "call_method"}; content is passed as the single
     * String argument, so only methods taking one String can be invoked.
     */
    public void doSdkCall(String json) {
        try {
            if (json == null) {
                json = "{}";
            }

            Log.w(TAG, "doSdkCall: " + json);

            JSONObject obj = new JSONObject(json);
            String method = "";
            if (obj.has("method")) {
                method = obj.getString("method");
            }

            String args = null;
            if (obj.has("content")) {
                args = obj.getString("content");
            }

            // Unknown method names are logged and dropped without any reply.
            if (!_mapMethod.containsKey(method)) {
                Log.e("UMUtils", "doSdkCall:  no method:" + method);
                return;
            }

            // Cleared on every command so a reply never reuses the previous command's target.
            CMD_OBJECT_NAME = null;
            CMD_METHOD_NAME = null;
            if (obj.has("call_object")) {
                CMD_OBJECT_NAME = obj.getString("call_object");
            }
            if (obj.has("call_method")) {
                CMD_METHOD_NAME = obj.getString("call_method");
            }



            Method m = _mapMethod.get(method);
            try {
                // A failing or mismatched invoke is caught and printed, and no reply is sent for
                // it.
                m.invoke(_instance, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a status query: reads "permisson_list" and replies with isEnable true only if every
     * listed permission is granted.
     */
    public void doStatus(String json) {
        if (json == null) {
            json = "{}";
        }
        Log.w(TAG, "doStatus: " + json);
        try {
            JSONObject obj = new JSONObject(json);

            String[] permission_Arr = null;
            if (obj.has("permisson_list")) {
                JSONArray permisson_list = obj.getJSONArray("permisson_list");
                permission_Arr = new String[permisson_list.length()];
                for (int i = 0; i < permisson_list.length(); i++) {
                    String key = permisson_list.getString(i);
                    permission_Arr[i] = key;
                }
            }

            boolean isEnable = checkPermissionStatus(permission_Arr);

            JSONObject retJson = new JSONObject();
            // Code 0 here marks a completed status query, not the grant state.
            retJson.put("code", 0);
            retJson.put("isEnable", isEnable);
            retJson.put("method", "doStatus");

            String resultJson = retJson.toString();

            Log.w(TAG, "doStatus111: " + resultJson);

          UnityAppInterface.SendDefaultToUnity(CMD_OS_TO_LUA, resultJson,CMD_OBJECT_NAME,CMD_METHOD_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doRequest(String json) {
      if (json == null) {
        json = "{}";
      }
      Log.w(TAG, "doRequest: " + json);
      try {
        JSONObject obj = new JSONObject(json);
        String[] permission_Arr = null;
        if (obj.has("permisson_list")) {
          JSONArray permisson_list = obj.getJSONArray("permisson_list");
          permission_Arr = new String[permisson_list.length()];
          for (int i = 0; i < permisson_list.length(); i++) {
            String key = permisson_list.getString(i);
            permission_Arr[i] = key;
          }
        }

        // Cleared so only mandatory requests, set below, get a listener.
        _listener = null;

        boolean isMust = false;
		    if (obj.has("isMust")) {
			    isMust = obj.getBoolean("isMust");
        }

        boolean isJumpToSetting = false;
		    if (obj.has("isSetting")) {
			    isJumpToSetting = obj.getBoolean("isSetting");
        }

        // Clears the previous request's state before this one stores its own.
        clearRequestRecord();

        _requestingPermission = permission_Arr;
        // isMust takes the CTMustPermission path, which ignores isSetting and the dialog options
        // read below.
        if (isMust) {
          _listener = _mustPermission;
          _mustPermission.doRequest(permission_Arr);
        } else {
          boolean isSystemTip = false;
          if (obj.has("system_tip")) {
            isSystemTip = obj.getBoolean("system_tip");
          }
          String desc = "";
          if (obj.has("desc")) {
            desc = obj.getString("desc");
          }

          _rotation = 0;
          if( obj.has("rotation")){
	          _rotation = obj.getInt("rotation");
          }

          _permission_names = "";
          if (obj.has("permission_names")) {
            _permission_names = obj.getString("permission_names");
          }

          // Without system_tip the system dialog appears at once; with it the explanation dialog
          // comes first, and its OK triggers the request.
          if (!isSystemTip) {
            requestPermissions(permission_Arr,isJumpToSetting);
          } else {
            _isSystemTip = isSystemTip;

            _requestingDesc = desc;
            _mustPermission.showNormalDialog(permission_Arr, desc ,isJumpToSetting, _rotation);
          }
        }
      } catch (Exception e) {
          e.printStackTrace();
      }
    }

    /**
     * Records the permissions so onResume rechecks them when the user returns, and stamps the time
     * so that check waits briefly. The two branches cover every SDK level: GINGERBREAD and above
     * use the app-details action, FROYO and below the old settings activity.
     */
    public void doSetting(List<String> permissions){
    	String[] permission_Arr = null;
		if(permissions != null){
			permission_Arr = permissions.toArray(new String[permissions.size()]);
		}

	    Log.w(TAG, "doSetting: " + permissions);

		_requestingPermission = permission_Arr;

		isDoSetting = true;
		doSettingTime = System.currentTimeMillis();

	    Intent intent = new Intent();
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		    intent.setData(Uri.fromParts("package", _context.getPackageName(), null));
	    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		    intent.putExtra("com.android.settings.ApplicationPkgName", _context.getPackageName());
	    }
	    _context.startActivity(intent);
    }

    /**
     * Called when the app comes back to the foreground; it reports the state of the pending
     * request, if any.
     */
    public void onResume() {
	    Log.w(TAG, "onResume: ");

        if(_requestingPermission == null){ return; }

	    if (isDoSetting) {
		    long sinceSetting = System.currentTimeMillis() - doSettingTime;
		    // With the 500 ms wait, a resume 300 ms after doSetting returns early and one 800 ms
		    // after proceeds to the check.
		    if (sinceSetting < waitDoSetting) {
			    return;
		    }
	    }

        // All granted: closes any dialog and reports GRANTED.
        if(checkPermissionStatus(_requestingPermission)){
	        if (_mustPermission != null) {
		        _mustPermission.hideDialog();
	        }
	        Log.w(TAG, "onResume: PermissionListener.GRANTED");
			doListenerCall(PermissionListener.GRANTED,null);
        }else{
            Log.w(TAG, "onResume: _isSystemTip" + _isSystemTip);
	        if (_mustPermission != null) {
		        // Still missing: an active mandatory flow gets DENIED, which CTMustPermission
		        // turns into its error dialog; a system-tip request shows its explanation again;
		        // otherwise RESUME is reported.
		        if(_mustPermission.isRequesting()){
			        Log.w(TAG, "onResume: PermissionListener.DENIED");
			        doListenerCall(PermissionListener.DENIED,null);
		        }
		        else if(_isSystemTip){
			        Log.w(TAG, "onResume: _isSystemTip = true");
			        _mustPermission.hideDialog();
			        _mustPermission.showNormalDialog(_requestingPermission, _requestingDesc, _isJumpToSetting, _rotation);
		        }else{
			        doListenerCall(PermissionListener.RESUME,null);
		        }
	        } else {
		        doListenerCall(PermissionListener.RESUME,null);
	        }
        }
    }

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    public boolean checkPermissionStatus(@NonNull String[] permission_Arr){
        boolean isEnable = true;
	    for (String permission : permission_Arr) {
		    isEnable = ActivityCompat.checkSelfPermission(this.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
		    if(!isEnable) break;
	    }
	    return isEnable;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(@NonNull String[] permission_Arr) {

        _requestingPermission = permission_Arr;

		List<String> list = new ArrayList<>();
		for (String permission : permission_Arr) {
			if (ActivityCompat.checkSelfPermission(this.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				list.add(permission);
			}
		}
		if (list.isEmpty()) {//未授予的权限为空，表示都授予了
			permissionAllGranted();
		} else {//请求权限方法
            ActivityCompat.requestPermissions(this.getContext(), list.toArray(new String[list.size()]), PERMISSIONS_REQUEST_CODE);
		}
	}

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(@NonNull String[] permission_Arr, boolean isJumpToSetting) {
        requestPermissions(permission_Arr);

        // Read later by permissionShouldShowRationale when the system result arrives.
        _isJumpToSetting = isJumpToSetting;

        Log.w(TAG, "requestPermissions: jumpSetting="+isJumpToSetting);
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }

        Log.w(TAG, "onRequestPermissionsResult: " + requestCode);

        try {

            // An empty result array is ignored, so no reply is sent for it.
            if (grantResults.length > 0) {
                //被拒绝的权限列表
                List<String> deniedPermissions = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        String permission = permissions[i];
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {//被拒绝的权限列表为空，就是同意了所有的权限
                    permissionAllGranted();
                } else {//不为空，且有权限showRequestPermissionRationale为false，表示不在提示

                    // Any denied permission whose rationale check returns false counts as a
                    // permanent denial; e.g. denied [A, B] with B returning false takes the
                    // settings path.
                    boolean canAskAgain = false;
                    for (String denied : deniedPermissions) {
                        canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(
                                this.getContext(),
                                denied
                        );
                        if(!canAskAgain){
                            break;
                        }
                    }

                    if(!canAskAgain){
                        permissionShouldShowRationale(deniedPermissions);
                    }else{
                        //权限被拒绝，仍可再次申请
                        permissionHasDenied(deniedPermissions);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void permissionAllGranted() {
        Log.w(TAG, "permissionAllGranted: ");
        doListenerCall(PermissionListener.GRANTED,null);
    }

    private void permissionHasDenied(List<String> _permissions) {
        Log.w(TAG, "permissionHasDenied: " + _permissions.toString());
        doListenerCall(PermissionListener.DENIED,_permissions.toString());
    }

    /**
     * With the jump flag set, shows the settings dialog using _permission_names; otherwise reports
     * SETTING with the denied list.
     */
    private void permissionShouldShowRationale(List<String> _permissions) {
        Log.w(TAG, "permissionShouldShowRationale: ");
        if(_isJumpToSetting){
            _mustPermission.showOpenSettingDialog(_permissions,_permission_names, _rotation);
        }else{
            doListenerCall(PermissionListener.SETTING,_permissions.toString());
        }
    }

    /**
     * A null list is reported as "[]" because doListenerCall substitutes it.
     */
    public void permissionCancel(List<String> _permissions) {
        Log.w(TAG, "permissionCancel: ");
        String desc = null;
        if (_permissions != null) {
            desc = _permissions.toString();
        }
        doListenerCall(PermissionListener.CANCEL,desc);
    }

    /**
     * Keeps _rotation, _permission_names and isDoSetting, which later requests may still use.
     */
    public void clearRequestRecord(){
        _requestingPermission = null;
        _isJumpToSetting = false;
        _requestingDesc = null;
        _isSystemTip = false;
        Log.w(TAG, "clearRequestRecord: ");
    }

    /**
     * The listener runs first and may show a dialog or queue a retry; then Unity gets the reply,
     * and the finally block always clears the request record. Listener retries are posted with a
     * delay, so they run after this clear and store their own state again.
     */
    public void doListenerCall(int code, String desc) {
        if (desc == null) {
            desc = "[]";
        }

        Log.w(TAG, "doListenerCall: " + code + "=>desc:" + desc);

        if (_listener != null) {
            if (_listener.doResult(code, desc)) {
                _listener = null;
            }
        }

        try {
            JSONObject retJson = new JSONObject();
            retJson.put("code", code);
            retJson.put("message", desc);
            // isEnable is true only for GRANTED; message is the denied list or "[]".
            retJson.put("isEnable", code == PermissionListener.GRANTED);
            retJson.put("method", "doRequest");

            String resultJson = retJson.toString();

          UnityAppInterface.SendDefaultToUnity(CMD_OS_TO_LUA, resultJson,CMD_OBJECT_NAME,CMD_METHOD_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearRequestRecord();
        }
    }
}
