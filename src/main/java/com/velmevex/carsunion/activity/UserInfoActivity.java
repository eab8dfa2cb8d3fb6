/*
 * Shows the logged-in user's profile from the application's LoginResult and lets them replace the
 * head image. A dialog chooses camera or gallery, and the picked image goes through the system
 * crop to a fixed file. That file is uploaded on a worker thread, with the reply arriving as
 * message 102. On success, the new image URL is written into LoginResult, displayed and sent to
 * updateUserInfo, whose reply arrives as message 100. fileName and tempFileCorp carry state
 * between startActivityForResult and onActivityResult, and mHandler brings both worker replies
 * back to the main thread. Logout, sharing and opening MyInformationActivity are also handled
 * here.
 */
package com.velmevex.carsunion.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velmevex.carsunion.R;
import com.velmevex.carsunion.app.MyApplication;
import com.velmevex.carsunion.BaseActivity;
import com.velmevex.carsunion.bean.LoginResult;
import com.velmevex.carsunion.bean.UpdateResult;
import com.velmevex.carsunion.model.UploadImgResult;
import com.velmevex.carsunion.utils.AsyncImageLoader;
import com.velmevex.carsunion.utils.HttpUtil;
import com.velmevex.carsunion.widget.RoundImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These request codes are matched in onActivityResult. Camera or gallery leads to crop, and
	 * crop leads to upload.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * Receives the cropped file through HttpUtil.uploadFile.
	 */
	private static final String UOLODIMGURL = "http://203.0.113.10:8030/wcarunion/usercs/uploadHeadIcon";
	/**
	 * Receives one named field plus "userid" as a form POST.
	 */
	private static final String UPDATEUSERINFOURL = "http://203.0.113.10:8030/wcarunion/usercs/updateUserInfo";

	/**
	 * Computed once, when the class is loaded. fromCamera creates the directory if it is missing.
	 */
	private static final String PATH_IMAGES = Environment
			.getExternalStorageDirectory() + "/velmevex/carsunion/images/";

	/**
	 * Broadcast by Logout with the extra action=logout.
	 */
	private static String LOGINACTION = "com.velmevex.carsunion.login";

	/**
	 * A reference taken from the application in showUserInfo. updateUserInfo reads the userid from
	 * it.
	 */
	private LoginResult loginResult = null;

	private MyApplication application;

	private AsyncImageLoader asyncImageLoader;

	private RoundImageView userHeadImg;

	private Button nameBtn;
	private TextView nameTv;
	private TextView nickTv;
	private TextView userAccountTv;

	private ProgressBar headImgProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_act);
		// Requires the application class to be MyApplication; otherwise the cast throws.
		application = (MyApplication) getApplication();
		asyncImageLoader = new AsyncImageLoader(this);
		findView();
		showUserInfo();
		// Must run before updateHeadImg is clicked, because that method shows the builder created
		// here.
		initDialog();
	}

	public void parkMange(View view) {

	}

	private void findView() {
		userHeadImg = (RoundImageView) findViewById(R.id.userHeadImg);
		nameBtn = (Button) findViewById(R.id.nameBtn);
		nameBtn.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.nameTv);
		nickTv = (TextView) findViewById(R.id.nickTv);
		userAccountTv = (TextView) findViewById(R.id.userAccountTv);
		headImgProgressBar = (ProgressBar) findViewById(R.id.headImgProgressBar);
	}

	private void showUserInfo() {
		// When there is no login result, the views keep whatever text they already had.
		loginResult = application.getLoginResult();
		if (loginResult != null) {
			userAccountTv.setText(loginResult.getAccount());
			nameTv.setText(loginResult.getName());
			// Concatenating with "" turns the value into text whatever its type; a null becomes
			// the text "null".
			nickTv.setText(loginResult.getNick() + "");

			String imgUrl = loginResult.getUser_head_image();
			showUserHeadImg(imgUrl);
		}
	}

	private void showUserHeadImg(String imgUrl) {
		// A null or empty URL leaves the current image untouched.
		if (imgUrl != null && !"".equals(imgUrl)) {
			
			// The stored value is appended to a fixed server prefix, so it is treated as a path. A
			// non-null return is shown at once; otherwise the default image is shown, and the
			// callback later sets the drawable it receives, or the default again if that is null.
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					"http://203.0.113.10:8030" + imgUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								userHeadImg.setImageDrawable(imageDrawable);
							} else {
								userHeadImg
										.setImageResource(R.drawable.user_default);
							}
						}
					});
			if (cachedImage != null) {
				userHeadImg.setImageDrawable(cachedImage);
			} else {
				userHeadImg.setImageResource(R.drawable.user_default);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the views from the application's current login result each time the screen
		// returns to the foreground.
		showUserInfo();
	}

	public void Logout(View view) {
		// Clears the stored login and calls the singleton's logout before broadcasting, then
		// closes this screen.
		application.setLoginResult(null);
		MyApplication.getinstance().logout(null);
		Intent intent = new Intent();
		intent.putExtra("action", "logout");
		intent.setAction(LOGINACTION);
		sendBroadcast(intent);
		finish();
	}

	/*************************** 编辑用户头像 *******************************/

	public void updateHeadImg(View view) {
		System.out.println(".............");
		alertDialog.show();
	}

	private AlertDialog.Builder alertDialog;
	/**
	 * The order matters: index 0 opens the camera and index 1 the gallery, as the switch in
	 * initDialog expects.
	 */
	private String[] items = { "拍照", "从相册选择" };

	private void initDialog() {
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					fromCamera();
					break;
				case 1:
					fromGallery();
					break;
				}
			}
		});
	}

	public void fromGallery() {
		// 打开图库
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormatImgName = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * Set in fromCamera and read back in onActivityResult to find the photo the camera wrote.
	 */
	String fileName;

	public void fromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// An output file is requested only when storage is mounted; otherwise the intent carries
		// no EXTRA_OUTPUT.
		if (hasSdcard()) {
			File rootFile = new File(PATH_IMAGES);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			fileName = dateFormatImgName.format(new Date()) + ".jpeg";
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					PATH_IMAGES, fileName)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; read-only or removed states return false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks the system crop activity for a square 240×240 JPEG written to a file, not returned in
	 * the intent. Any earlier crop file is deleted first, and the same fixed path is reused.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		if (tempFileCorp != null) {

			tempFileCorp.delete();
			tempFileCorp = null;
		}
		tempFileCorp = new File(Environment.getExternalStorageDirectory(),
				"temp_corp.JPEG");
		imgUri = Uri.fromFile(tempFileCorp);
		// 这里指定了图片的输出地址为sd中，裁剪的图就会以文件形式输出到sd卡上
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY) {
			// The picked image's Uri goes straight to crop.
			if (data != null) {
				if (data != null) {
					Uri uri = data.getData();
					System.out.println("图片path：" + uri.getPath());
					crop(uri);
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_CAMERA) {
			if (hasSdcard()) {
				// Rebuilds the path from fileName; this depends on fromCamera having run in this
				// instance.
				File tempFile = new File(PATH_IMAGES, fileName);
				Log.i("tempFile", "tempFile:" + PATH_IMAGES + fileName);
				crop(Uri.fromFile(tempFile));
			} else {
				mHandler.sendEmptyMessage(101);
			}
		} else if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_CUT) {
			Log.i("tempFileCorp:", "tempFileCorp:" + tempFileCorp);
			// Rebuilding the fixed path means the upload still finds the file when tempFileCorp is
			// null, as after the activity is recreated.
			tempFileCorp = new File(Environment.getExternalStorageDirectory(),
					"temp_corp.JPEG");
			uploadHeadImg(tempFileCorp.getAbsolutePath());
		}
		// Cancelled results and unknown request codes pass through without action.
		super.onActivityResult(requestCode, resultCode, data);
	}

	File tempFileCorp = null;

	Uri imgUri;

	private void uploadHeadImg(final String path) {
		// The progress bar is hidden on upload failure or when the 100 reply arrives. After a
		// successful upload it stays visible until then.
		headImgProgressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			String result = null;

			@Override
			public void run() {
				try {
					File file = new File(path);
					Log.i("uploadFile", (file.length() / 1024) + "kb");
					result = HttpUtil.uploadFile(file, UOLODIMGURL);
					Log.i("uploadFile", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so 102 always arrives; the Bundle value is null when the
					// upload threw.
					Message message = new Message();
					message.what = 102;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					// 发送消息
					mHandler.sendMessage(message);
				}
			}
		});
		thread.start();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				headImgProgressBar.setVisibility(View.GONE);
				// obj is never null here, because updateUserInfo replaces a null reply with "".
				String resultUpdate = msg.obj.toString();
				UpdateResult updateResult = null;
				try {
					updateResult = new Gson().fromJson(resultUpdate, UpdateResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (updateResult != null) {
					// Shows the server's message whatever its resultcode.
					showToast(updateResult.getMsg());
				} else {
					showToast("上传失败,稍后再试!");
				}
				break;
			case 102:
				String result = msg.getData().getString("result");
				Gson gson = new Gson();

				UploadImgResult uploadImgResult = null;
				try {
					// A null result string parses to null, so it takes the failure branch.
					uploadImgResult = gson.fromJson(result, UploadImgResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (uploadImgResult != null
						&& "1".equals(uploadImgResult.getResultcode())) {
					if (application != null
							&& application.getLoginResult() != null) {
						// Updates the shared LoginResult in place, so later showUserInfo calls
						// show the new image.
						application
								.getLoginResult()
								.setUser_head_image(uploadImgResult.getUrl());
					}
					//设置图像
					showUserHeadImg(uploadImgResult.getUrl());
					//更改信息
					updateUserInfo("userheadimage", uploadImgResult.getUrl());
					showToast(uploadImgResult.getMsg());
				} else {
					showToast("上传失败,稍后再试!");
					headImgProgressBar.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Posts one field named by key, with the user id, and reports the outcome as message 100. If
	 * loginResult is null, the exception is caught and an empty reply is sent.
	 */
	private void updateUserInfo(final String key, final String value) {

		Thread t = new Thread(new Runnable() {

			String result = null;

			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					BasicNameValuePair fieldname_pair = new BasicNameValuePair(
							key, value);
					BasicNameValuePair userid_pair = new BasicNameValuePair(
							"userid", loginResult.getUserid());
					params.add(fieldname_pair);
					params.add(userid_pair);
					Log.i("updateUserInfo", "params:" + params);
					result = HttpUtil.postRequest(UPDATEUSERINFOURL, params);
					Log.i("updateUserInfo", "result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (result == null)
						result = "";

					Message msg = new Message();
					msg.what = 100;
					msg.obj = result;
					mHandler.sendMessage(msg);

				}
			}
		});
		t.start();

	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void shareApp(View view) {

		// Offers plain text through the system share chooser.
		ShareCompat.IntentBuilder
				.from(this)
				.setType("text/plain")
				.setText(
						"我发现个很好用的软件：<示例应用>;下载地址：http://zhushou.360.cn/detail/index/soft_id/2990293")
				.startChooser();

	}

	public void myLevel(View view) {
	}

	public void myCars(View view) {
	}

	public void myScore(View view) {
	}

	public void myInformation(View view) {
		// Opens MyInformationActivity on top of this screen.
		Intent intent = new Intent();
		intent.setClass(this, MyInformationActivity.class);
		startActivity(intent);
	}

}
