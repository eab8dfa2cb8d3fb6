/*
 * Profile screen: it shows the nickname, opens UpdateNickActivity for editing, logs out, and
 * replaces the head image. Changing the image passes through up to three activity results. The
 * gallery or camera returns a picture, and crop sends it to the system crop action, which writes a
 * 320x320 JPEG to user_head_crop.JPEG on external storage. The crop result then starts
 * uploadHeadImg on a background thread, which posts the parsed reply to mHandler. mHandler deletes
 * the crop file, loads the new image with Glide and calls updateUserInfo to save the returned
 * path. onRestart rereads the shared login result, so changes made on other screens appear on
 * return.
 */
package com.velmevex.carsunion;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.bean.UploadFileResult;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.volley.GsonRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {
    private TextView nickTv;
    private ImageView headImg;
    private static final String UOLODIMGURL = "http://203.0.113.1:8030/wcarunion/usercs/uploadHeadIcon";

    private static final String UPDATEUSERINFOURL = "http://203.0.113.1:8030/wcarunion/usercs/updateUserInfo";


    /**
     * The item index doubles as the request code: index 0 equals IMAGE_REQUEST_CODE and index 1
     * equals CAMERA_REQUEST_CODE, so updateHeadImg passes which straight to
     * startActivityForResult.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};


    /**
     * The camera writes its photo to this file, and onActivityResult reads the same path back for
     * cropping.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpeg";
    /* 请求码*/
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code for the crop step, kept distinct from the two chooser indexes.
     */
    private static final int RESULT_REQUEST_CODE = 2;
    private static final String TAG = "UserInfoActivity";

    /**
     * Created on the main thread, so messages from the upload thread are handled on the thread
     * that may change views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 102) {
                // obj is null when the upload threw, returned nothing or could not be parsed;
                // nothing is shown in that case, and a resultcode other than "1" is also handled
                // silently.
                if (msg.obj != null) {
                    UploadFileResult result = (UploadFileResult) msg.obj;
                    if ("1".equals(result.getResultcode())) {

                        // Same path that crop wrote to; the local copy is deleted once the upload
                        // has succeeded.
                        File file = new File(Environment.getExternalStorageDirectory(), "user_head_crop.JPEG");
                        file.delete();

                        showText("头像上传成功,正在修改");
                        // The returned url is saved unchanged on the user record, while the image
                        // view loads it with the server's host prepended.
                        updateUserInfo(result.getUrl());
                        Glide.with(UserInfoActivity.this).load("http://203.0.113.1:8030" + result.getUrl()).into(headImg);
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle("我的资料");
        headImg = (ImageView) findViewById(R.id.headImg);
        nickTv = (TextView) findViewById(R.id.nickTv);
        if (loginResult != null) {
            nickTv.setText("" + loginResult.getNick());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Picks up changes other screens made to the shared login result, such as a new nick saved
        // by UpdateNickActivity.
        loginResult = MyApplication.getinstance().getLoginResult();
        if (loginResult != null) {
            nickTv.setText("" + loginResult.getNick());
        }
    }

    public void uddateNick(View view) {
        startActivity(new Intent(this, UpdateNickActivity.class));
    }

    public void updateHeadImg(View view) {
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens the gallery picker. Any other index opens the camera with
                // EXTRA_OUTPUT, so the photo is written to IMAGE_FILE_NAME rather than returned in
                // the result data.
                Intent intent = which == IMAGE_REQUEST_CODE ? new Intent(Intent.ACTION_PICK).setType("image/*")
                        : new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                startActivityForResult(intent, which);
            }
        }).show();
    }

    public void logout(View view) {

        // Clears both pieces of cached sign-in state in the application object before the screen
        // closes.
        MyApplication.getinstance().setAccountInfo(null);
        MyApplication.getinstance().setLoginResult(null);
        finish();
    }


    /*
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts; every other state, including a read-only mount,
        // returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult: requestCode:" + requestCode);
        // 用户没有取消操作时才处理结果
        if (resultCode != RESULT_CANCELED)
            switch (requestCode) {
                // The camera's result data is ignored, because the photo was written to the
                // EXTRA_OUTPUT file.
                case CAMERA_REQUEST_CODE:
                    if (hasSdcard()) {
                        File tempFile = new File(
                                Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                        crop(Uri.fromFile(tempFile));

                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case IMAGE_REQUEST_CODE:

                    // For the gallery, the Uri of the chosen image comes from the result data.
                    Uri originalUri = data.getData();//获取照片路径
                    crop(originalUri);

                    break;
                case RESULT_REQUEST_CODE:
                    // imgUri was set in crop before the crop activity started, so it names the
                    // file the crop wrote; getPath converts that file Uri into a filesystem path
                    // for the upload.
                    uploadHeadImg(imgUri.getPath());
                    break;
            }
        // Runs for every result, including cancelled ones, which the switch otherwise skips.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Output Uri of the latest crop, shared between crop and the RESULT_REQUEST_CODE branch.
     */
    Uri imgUri;

    /**
     * Previous crop output file; crop deletes it before reusing the same file name.
     */
    File tempFileCorp = null;

    public void crop(Uri uri) {// 裁剪图片
        Log.d(TAG, "crop: uri：" + uri);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置可以裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪显示宽高
        intent.putExtra("scale", true);
        // Together with the 1:1 aspect extras, this makes the output 320 by 320 pixels.
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // 将图片编码成jpg输出
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 关闭人脸识别
        intent.putExtra("noFaceDetection", true);
        // 将图片返回给bitmap,ture为用Bitmap返回，false直接将图片保存在输出Uri中
        intent.putExtra("return-data", false);

        // 输出图片路径
        if (tempFileCorp != null) {
            // Removes the earlier output, so any file found at this path comes only from the new
            // crop.
            tempFileCorp.delete();
            tempFileCorp = null;
        }

        tempFileCorp = new File(
                Environment.getExternalStorageDirectory(),
                "user_head_crop.JPEG");

        // The same path is deleted again in mHandler after a successful upload.
        imgUri = Uri.fromFile(tempFileCorp);

        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                imgUri);

        // The crop result comes back to onActivityResult under RESULT_REQUEST_CODE.
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


    /**
     * The upload runs on a new thread and reports back only through mHandler, never by touching
     * views directly.
     */
    private void uploadHeadImg(final String path) {
        new Thread(new Runnable() {
            UploadFileResult fileResult = null;

            @Override
            public void run() {
                try {
                    File file = new File(path);
                    // Logs the size in whole kilobytes; because of integer division, a 50,000-byte
                    // file logs as 48kb.
                    Log.i("uploadFile", file.length() / 1024 + "kb");
                    String result = HttpUtil.uploadFile(file, UOLODIMGURL);
                    Log.i("uploadFile", "result:" + result);
                    if (result != null) {
                        Gson gson = new Gson();
                        fileResult = gson.fromJson(result, UploadFileResult.class);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block always posts message 102, so the handler hears about every
                    // attempt; obj stays null if the upload threw, returned null or the JSON
                    // failed to parse.
                    Message msg = new Message();
                    msg.what = 102;
                    msg.obj = fileResult;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    GsonRequest<UpdateResult> gsonRequest;

    /**
     * Sends the user id and the uploaded image path to the same update endpoint UpdateNickActivity
     * uses. On a resultcode of "1" it stores the path on the shared login result. It has no
     * onFinish override, so no dialog is involved.
     */
    private void updateUserInfo(final String imgUrl) {
        gsonRequest = new GsonRequest<UpdateResult>(UPDATEUSERINFOURL,
                UpdateResult.class, new Response.Listener<UpdateResult>() {
            @Override
            public void onResponse(UpdateResult result) {
                if (result != null && "1".equals(result.getResultcode())) {
                    MyApplication.getinstance().getLoginResult().setUser_head_image(imgUrl);
                    showText("头像修改成功");
                } else {
                    showText("头像修改失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showText("头像修改失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // As in UpdateNickActivity, loginResult must be non-null when the body is built.
                map.put("userid", loginResult.getUserid());
                map.put("userheadimage", imgUrl);
                return map;
            }


        };
        MyApplication.getinstance().addToRequestQueue(gsonRequest);
    }
}
