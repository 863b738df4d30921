/*
 * Runs a blocking permission flow through CTDialog prompts. doRequest shows an explanation dialog
 * when any permission is missing. Its OK button re-requests through the CTPermissionUtils
 * singleton after a short delay, and its cancel button kills the process. As the
 * PermissionListener, doResult then gets the outcome: a grant ends the flow, and any other code
 * shows an error dialog whose OK button asks again. Only one dialog is tracked, in _dialog, and
 * every show path calls hideDialog first. showNormalDialog and showOpenSettingDialog are softer
 * prompts whose cancel reports back through permissionCancel.
 */
package com.u3d.plugins.authorize;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.u3d.plugins.startup.CTDialog;
import com.u3d.plugins.tools.CTResource;

import java.util.List;

public class CTMustPermission implements PermissionListener {
	/**
	 * The dialog now on screen, or null; hideDialog dismisses it and clears the reference before
	 * any new one is built.
	 */
	private CTDialog _dialog = null;
	/**
	 * Set true only when doRequest had to prompt, and false on a grant or when nothing was
	 * missing; CTPermissionUtils.onResume reads it to report DENIED rather than RESUME.
	 */
	private boolean _isRequesting = false;

	/**
	 * Delay in milliseconds between a button press and the follow-up request or settings jump.
	 */
	private int _timerDelayed = 200;
	private Context _context = null;
	/**
	 * Last array given to doRequest; doResult compares the denied count with its length and
	 * retries with it.
	 */
	private String[] _permissions = null;
	
	public CTMustPermission(Context pContext) {
		_context = pContext;	
	}

	@Override
	public boolean doResult(int code, String desc) {
		hideDialog();
		if( code == PermissionListener.GRANTED){
			_isRequesting = false;
			return true; // 授权成功，移除监听
		}

		String permission_name = "";
		// desc is a List.toString text, so splitting on commas counts denied entries; e.g. "[A,
		// B]" gives 2 pieces, and with 2 requested the all-permissions text is chosen.
		String[] permissions_error = desc.split(",");
		if(permissions_error.length == _permissions.length){
			permission_name = getResString("string","permission_error_all");
		}else{
			// A partial denial that mentions READ_PHONE_STATE after the first character picks the
			// phone text; any other partial denial falls back to the storage text.
			if(desc.indexOf("READ_PHONE_STATE") > 0){
				permission_name = getResString("string","permission_error_phone");
			}else{
				permission_name = getResString("string","permission_error_storage");
			}
		}
		// The resource format string receives the chosen permission text as its argument.
		String message = String.format(getResString("string","permission_error_foramt"),permission_name);
		
		_dialog = new CTDialog.Builder(_context)
				.setTitle(getResString("string","permission_error_title"))
				.setMessage(message)
				.setCancelText(getResString("string","permission_error_cancel"))
				.setOkText(getResString("string","permission_error_ok"))
				.setCancelListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						hideDialog();
						// Declining a mandatory permission ends the app by killing its own
						// process.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, false)
				.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						hideDialog();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// Retries with isJumpToSetting true, so a permanent denial shows
								// the settings dialog instead of only reporting SETTING.
								CTPermissionUtils.instance().requestPermissions(_permissions,true);
							}
						}, _timerDelayed);
					}
				}, false)
				.create();
		_dialog.show();
		return false; 
	}

	public void doRequest(@NonNull final String[] permissions) {
		_permissions = permissions;
		hideDialog();

		// Prompts only when something is missing; otherwise it requests straight away, and that
		// reports GRANTED at once when every permission is already held.
		if(!CTPermissionUtils.instance().checkPermissionStatus(permissions)){
			_dialog = new CTDialog.Builder(_context)
					.setTitle(getResString("string","permission_normal_title"))
					.setMessage(getResString("string","permission_normal_content"))
					.setCancelText(getResString("string","permission_normal_cancel"))
					.setOkText(getResString("string","permission_normal_ok"))
					.setCancelListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								hideDialog();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						},
						false
					)
					.setOkListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								hideDialog();
								new Handler().postDelayed(new Runnable() {
									public void run() {
										CTPermissionUtils.instance().requestPermissions(permissions,true);
									}
								}, _timerDelayed);
							}
						},
						false
					)
					.create();
			_dialog.show();
			_isRequesting = true;
		}else{
			_isRequesting = false;
			CTPermissionUtils.instance().requestPermissions(permissions);
		}
	}

	/**
	 * Unlike doRequest, cancel reports CANCEL with "[]" through permissionCancel(null) and keeps
	 * the app running, and the retry uses the caller's isJumpToSetting. The dialog is returned and
	 * also stored in _dialog.
	 */
	public CTDialog showNormalDialog(@NonNull final String[] permissions, String desc,final boolean isJumpToSetting, int rotation){
		hideDialog();
		CTDialog dialog = new CTDialog.Builder(_context)
				.setTitle(getResString("string","permission_normal_title"))
				.setMessage(desc)
				.setCancelText(getResString("string","dialog_cancel_default_text"))
				.setOkText(getResString("string","permission_normal_ok"))
				.setRotation(rotation)
				.setCancelListener(
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							hideDialog();
							CTPermissionUtils.instance().permissionCancel(null);
						}
					},
					false
				)
				.setOkListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						hideDialog();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								CTPermissionUtils.instance().requestPermissions(permissions,isJumpToSetting);
							}
						}, _timerDelayed);
					}
				}, false)
				.create();

		dialog.show();
		_dialog = dialog;

		return dialog;
	}

	/**
	 * OK opens the app's settings page through doSetting after the delay; cancel reports CANCEL
	 * with the denied list.
	 */
	public CTDialog showOpenSettingDialog(final List<String> permissions, String desc, int rotation) {
		hideDialog();
		CTDialog dialog = new CTDialog.Builder(_context)
			.setTitle(getResString("string","permission_normal_title"))
			.setMessage(desc)
			.setCancelText(getResString("string","dialog_cancel_default_text"))
			.setOkText(getResString("string","permission_normal_ok"))
			.setRotation(rotation)
			.setCancelListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						hideDialog();
						CTPermissionUtils.instance().permissionCancel(permissions);
					}
				},
				true
			)
			.setOkListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						hideDialog();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								CTPermissionUtils.instance().doSetting(permissions);
							}
						}, _timerDelayed);
					}
				},
				true
			)
			.create();
		_dialog = dialog;
		dialog.show();
		return dialog;
	}

	/**
	 * A failed dismiss is logged, not thrown, and the finally block clears the reference in every
	 * case, so the next show starts fresh.
	 */
	public void hideDialog() {
		if(_dialog != null){
			try {
				_dialog.dismiss();
			} catch (Exception e) {
				Log.e("CTPermissionUtils", e.toString());
			} finally {
				_dialog = null;
			}
		}
	}

	public boolean isRequesting(){
		return _isRequesting;
	}

	/**
	 * Returns "" when there is no context; otherwise it looks up the id by name through CTResource
	 * and reads that string.
	 */
	private String getResString(String def_type,String resName){
		if(_context == null){
			return "";
		}

		int id = CTResource.getIdByName(_context,def_type,resName);
		Log.e("CTMustPermission", "getResString: " + def_type + " " + resName + " " + id);

		return _context.getResources().getString(id);
	}
}
