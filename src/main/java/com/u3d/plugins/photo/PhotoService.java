/*
 * Lets the caller take a photo with the camera or pick one from the gallery, passes it through the
 * system crop activity, and reports the cropped file path; it also owns a single screenshot
 * monitor. openCamera and openAlbum read the crop size, request permissions through the shared
 * permission helper, then launch the capture or pick activity. The host activity must forward its
 * results to onActivityResult: a camera or album result leads to startPhotoZoom, and the crop
 * result sends {"path","type"} with the command set by setCmd. The context, URIs and _isEnable are
 * shared across these steps, so starting a second flow before the first returns overwrites the
 * first one's URIs.
 */
package com.u3d.plugins.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.authorize.CTPermissionUtils;
import com.u3d.plugins.authorize.PermissionListener;
import com.u3d.plugins.tools.CTResource;
import com.u3d.plugins.tools.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoService {
    /**
     * Created on the first call to instance() and reused after that.
     */
    private static PhotoService _instance = null;

    /**
     * Request codes that onActivityResult uses to tell which launched activity has returned.
     */
    private final static int PHOTO_ALBUM = 61; //相册
    private final static int PHOTO_CAMERA = 62; //拍照
    private final static int PHOTO_CROP = 63; //剪裁

    /**
     * Set by openCamera and openAlbum; later used to launch intents and show toasts, so one of
     * those must run first.
     */
    public Activity _context;
    private String _selectPath = null;
    private File _selectFile = null;
    private Uri _selectUri = null;

    private String _savePath = null;
    private File _saveFile = null;
    private Uri _saveUri = null;

    /**
     * 裁剪输出图片的宽高
     */
    private int outputX =500;
    private int outputY =500;

    /**
     * Set once an activity is launched and cleared when the crop result arrives; any result that
     * comes in while it is false is ignored.
     */
    private boolean _isEnable = false;

    private CaptrueMonitor _captrueMonitor = null;

    /**
     * Command id for the crop result, also written to its "type" field; 0 until setCmd is called.
     */
    private int _cmdSend = 0;

    public static PhotoService instance(){
        if(_instance==null){
            _instance = new PhotoService();
        }
        return _instance;
    }

    public void setCmd(int cmd){
        _cmdSend = cmd;
    }

    /**
     * The first call builds and registers the monitor; later calls add their keywords to it, so
     * one screenshot is reported once.
     */
    public void onStartCaptrueMonitor(Context context, String params) {
        if (_captrueMonitor == null) {
            _captrueMonitor = new CaptrueMonitor();
            _captrueMonitor.onInit(context);
        }
        _captrueMonitor.onStart(params);
    }

    public void openCamera(Context context, String param) {
        System.out.println("调取相机");
        _context = (Activity)context;
        try {
            // The parameter must look like {"outputX":300,"outputY":300}. Bad JSON or a missing
            // key returns before any permission request; if outputX parses but outputY is missing,
            // the new outputX is kept.
            JSONObject object = new JSONObject(param);
            outputX = object.getInt("outputX");
            outputY = object.getInt("outputY");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The listener runs at once when all three permissions are already held, or later through
        // the permission helper.
        this.requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener(){
            @Override
            public boolean doResult(int errorCode, String message) {
                if (errorCode == PermissionListener.GRANTED){
                    camera();
                }else{
                    // A denial only shows a toast; nothing is sent back to the caller.
                    Toast.makeText(_context, CTResource.getString(_context,"photo_oepn_camera_error"), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    public void openAlbum(Context context, String param) {
        System.out.println("调取相册");
        _context = (Activity)context;

        try {
            JSONObject object = new JSONObject(param);
            outputX = object.getInt("outputX");
            outputY = object.getInt("outputY");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        this.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener(){
            @Override
            public boolean doResult(int errorCode, String message) {
                if (errorCode == PermissionListener.GRANTED){
                    album();
                }else{
                    Toast.makeText(_context, CTResource.getString(_context,"photo_oepn_album_error"), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * 申请权限 已授权时立即回调，否则结果为异步返回
     *
     * @param permissionList 权限数组列表
     * @param listener       回调监听器
     */
    void requestPermission(
            String[] permissionList,
            PermissionListener listener
    ) {
        // A null list or null listener does nothing, and no callback follows.
        if (permissionList != null && listener != null) {

            // The helper's listener is cleared first and set again only when a request is actually
            // made, so a listener still pending from an earlier call is dropped.
            CTPermissionUtils.instance().setListener(null);
            if (CTPermissionUtils.instance().checkPermissionStatus(permissionList)) {
                listener.doResult(PermissionListener.GRANTED, null);
                return;
            } else {
                CTPermissionUtils.instance().setListener(listener);
                CTPermissionUtils.instance().requestPermissions(permissionList);
            }
        }
    }

    void camera(){
        try {
            // 启动系统相机  获得照片的url
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If external storage is not mounted, nothing is launched and no toast is shown.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // The photo file is named <root>/<current millis>.jpg and is created up front for
                // the camera to write into.
                _selectPath = FileUtils.createRootPath(_context)
                        + "/" + System.currentTimeMillis() + ".jpg";
                File file = new File(_selectPath);
                file.getParentFile().mkdirs();
                FileUtils.createFile(file);
                Uri uri;
                String providerName = CTResource.getConfigProvider(_context);
                Log.w("PhotoService", "openCamera:" + providerName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(_context.getApplicationContext(), providerName, file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                // EXTRA_OUTPUT makes the camera write the full image to this URI instead of
                // returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                _context.startActivityForResult(intent, PHOTO_CAMERA);
                // Kept so that startPhotoZoom can crop this file once the camera returns.
                _selectUri = uri;
                _selectFile = file;
                _isEnable = true;
            }
        } catch (Exception e) {
            Toast.makeText(_context, CTResource.getString(_context,"photo_oepn_camera_error"), Toast.LENGTH_SHORT).show();
            Log.e("PhotoService Exception", e.getMessage());
        }
    }

    void album(){
        //选择相册
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // The chosen image's URI comes back in the result intent's data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        _context.startActivityForResult(intent, PHOTO_ALBUM);
        _isEnable = true;
    }

    public void startPhotoZoom() {
        // At this point _selectUri holds either the camera file's URI or the URI picked from the
        // album.
        Uri uri = this._selectUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 crop scaled to outputX by outputY from the last open call, 500 by 500 if none was
        // parsed.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);

        // The crop result goes to a new timestamped file under the same root, and _selectPath now
        // names that file.
        this._selectPath = FileUtils.createRootPath(_context)+"/"+System.currentTimeMillis()+".png";
        Uri filePath = Uri.parse("file:///" + this._selectPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, filePath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // _saveUri is the only record of where the crop was written; its encoded path is what gets
        // reported.
        this._saveUri = filePath;
        this._context.startActivityForResult(intent, PHOTO_CROP);

        Log.e("PhotoService", "startPhotoZoom: " );
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        try {
            if (!this._isEnable) return;

            Log.e("PhotoService", "onActivityResult: requestCode="+requestCode+" resultCode="+resultCode );

            // A cancelled or failed result ends the flow silently, with _isEnable still set.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            if (requestCode == PHOTO_ALBUM) {
                if (data == null) return;
                Uri uri = data.getData();
                if (uri == null) return;

                // An album result replaces _selectUri with the picked image before cropping.
                this._selectUri = uri;
                startPhotoZoom();
            } else if (requestCode == PHOTO_CAMERA) {
                // A camera result may carry no data because of EXTRA_OUTPUT, so the URI saved in
                // camera() is cropped instead.
                startPhotoZoom();
            } else if (requestCode == PHOTO_CROP) {
                String path;
                try {
                    // Cleared before reading the path so that later results are ignored until a
                    // new activity is launched.
                    _isEnable = false;
                    // The path part of the saved file URI; an exception here, for example when
                    // _saveUri is null, shows a toast instead of sending.
                    path = _saveUri.getEncodedPath();
                }catch (Exception e){
                    try {
                        Toast.makeText(_context, "未找到裁剪图片", Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){
                        Log.e("PhotoService", "onActivityResult Exception: " + ex.getMessage());
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("path",path);
                    // The same command id is used both as the send command and as the "type"
                    // field.
                    json.put("type",_cmdSend);
                    String param = json.toString();
                    UnityAppInterface.SendDefaultToUnity(_cmdSend,param,null,null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Log.e("PhotoService", "onActivityResult Exception: " + e.getMessage());
        }
    }
}
