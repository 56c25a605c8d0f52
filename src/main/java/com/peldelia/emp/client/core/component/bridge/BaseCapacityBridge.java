/*
 * Starts system or in-app activities on behalf of a page for photos, video, picking images or
 * video, cropping, face recognition, opening files and installing packages, and returns a JSON
 * result string at once. Each launcher stores the callback id and any output location in fields,
 * then hands the intent to start with a fixed request code. The getters let the later result
 * handling read those fields back, so a second launch before the first one returns overwrites
 * them. Output files are new temp files exposed through the app's file provider, and getFilePath
 * turns a returned Uri back into a local path.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.faceRecognition.openFaceRecognitionActivity;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.mobile.client.media.ImageSelectActivity;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 基础能力：拍照、相册、多图片选择、人脸识别、录像、选择视频、裁剪、打开文件、安装应用。
 * 结果在 BaseActivity.onActivityResult 中按请求码（0 拍照、1 录像、2 相册、3 裁剪、6 选择视频、
 * 1024 多图片选择、大于 1000 安装应用）回调页面的 id 事件
 */
public class BaseCapacityBridge extends BaseBridge {

	/** 安装应用时请求码到包名的对应 */
	public Map<String, String> packageNameMap = new HashMap<String, String>();

	private String seletePhotoId; // 回调事件id
	private String seletePhotoPwidth; // 相册图片压缩后的宽度
	private String picturePath; // 拍照保存路径
	private String videoPath; // 录像保存路径
	private Uri cropImageUri; // 裁剪结果
	/**
	 * Incremented before each install, so the first install uses request code 1001 and later ones
	 * keep rising above 1000.
	 */
	private int installRequestCode = 1000;

	public BaseCapacityBridge() {
		super();
	}

	public BaseCapacityBridge(BaseActivity context) {
		super(context);
	}

	public String getSeletePhotoId() {
		return seletePhotoId;
	}

	public String getSeletePhotoPwidth() {
		return seletePhotoPwidth;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public Uri getCropImageUri() {
		return cropImageUri;
	}

	/**
	 * Creates the sdcard dir's mobile/temp folder first, then returns a new path there; the random
	 * UUID keeps successive captures from overwriting each other, e.g.
	 * <dir>mobile/temp/<uuid>.jpg.
	 */
	private String tempFile(String suffix) {
		String dir = ResourceManager.getSdcarDir() + "mobile" + File.separator + "temp" + File.separator;
		FileUtil.creatDir(dir);
		return dir + UUID.randomUUID() + suffix;
	}

	/**
	 * Content Uri under the authority <package>.fileprovider; the file must lie in a path the
	 * provider shares, or getUriForFile throws IllegalArgumentException.
	 */
	private Uri uriOf(File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * Reports success as soon as the activity is launched; the real outcome arrives later through
	 * the request code. Only ActivityNotFoundException becomes a failure result.
	 */
	private String start(Intent intent, int requestCode) {
		try {
			context.startActivityForResult(intent, requestCode);
			return ResultUtil.getSuccessResult().toString();
		} catch (ActivityNotFoundException e) {
			return ResultUtil.getFailureResult("没有可用的应用").toString();
		}
	}

	/** 拍照：{"id": 回调id} */
	public String takePhoto(JSONObject params) {
		seletePhotoId = params.getString("id");
		// The camera writes the image to EXTRA_OUTPUT, so the result handler reads it from
		// picturePath rather than from the returned intent.
		picturePath = tempFile(".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(new File(picturePath)));
		// Without this grant the capture app could not write to the provider Uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return start(intent, 0);
	}

	/** 从相册选图：{"id": 回调id, "width": 压缩宽度} */
	public String selectPhoto(JSONObject params) {
		seletePhotoId = params.getString("id");
		seletePhotoPwidth = params.getString("width");
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return start(intent, 2);
	}

	/** 多图片选择：{"id": 回调id, "maxNumber": 最多张数（缺省 9）, "canPreview": 可否预览} */
	public String selectPhotos(JSONObject params) {
		seletePhotoId = params.getString("id");
		Intent intent = new Intent(context, ImageSelectActivity.class);
		// maxNumber is passed only when present, so ImageSelectActivity otherwise uses its own
		// default.
		if (params.containsKey("maxNumber")) {
			intent.putExtra(ImageSelectActivity.KEY_MAX_NUMBER, params.getIntValue("maxNumber"));
		}
		// getBooleanValue gives false when canPreview is absent, so preview is off unless asked
		// for.
		intent.putExtra(ImageSelectActivity.KEY_PREVIEW, params.getBooleanValue("canPreview"));
		return start(intent, ImageSelectActivity.RESULT_CODE);
	}

	/** 人脸识别：识别参数（single_alive_motion_time、alive_switch 等），结果以 onFaceRecognitionSuccess/onFaceRecognitionFailure 回调 */
	public String faceRecognition(JSONObject params) {
		// The whole parameter object goes over as a JSON string, and unlike the other launchers no
		// callback id is stored.
		Intent intent = new Intent(context, openFaceRecognitionActivity.class);
		intent.putExtra("params", params.toJSONString());
		return start(intent, 21);
	}

	/** 录像：{"id": 回调id} */
	public String recordVideo(JSONObject params) {
		seletePhotoId = params.getString("id");
		// Stored before launching for the same reason as picturePath: the recorder writes to
		// EXTRA_OUTPUT.
		videoPath = tempFile(".mp4");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(new File(videoPath)));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return start(intent, 1);
	}

	/** 选择视频并压缩：{"id": 回调id} */
	public String selectVideo(JSONObject params) {
		seletePhotoId = params.getString("id");
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		return start(intent, 6);
	}

	/** 裁剪图片：{"id": 回调id, "path": 图片路径, "width":..., "height":...} */
	public String cropPhoto(JSONObject params) {
		seletePhotoId = params.getString("id");
		// The path is resolved against the install root; if the file is missing, only
		// seletePhotoId has changed.
		String path = ResourceManager.getResourcePathFromInstallRoot(params.getString("path"));
		if (!FileUtil.isFileExist(path)) {
			return ResultUtil.getFailureResult("文件不存在").toString();
		}
		// Crop output goes to a new temp jpg, kept in cropImageUri for the result handler.
		cropImageUri = Uri.fromFile(new File(tempFile(".jpg")));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uriOf(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		// When width is given, height must be a numeric string too, or parseInt throws
		// NumberFormatException.
		if (!Tools.isStrEmpty(params.getString("width"))) {
			intent.putExtra("outputX", Integer.parseInt(params.getString("width")));
			intent.putExtra("outputY", Integer.parseInt(params.getString("height")));
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		// Lets the crop app read the source image through its provider Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return start(intent, 3);
	}

	/** 用系统中的应用打开文件：{"file": {"filename": 路径}} */
	public String openFile(JSONObject params) {
		// A missing file object and an empty filename both fail with the same message as a missing
		// file.
		JSONObject file = params.getJSONObject("file");
		String name = file == null ? null : file.getString("filename");
		if (Tools.isStrEmpty(name)) {
			return ResultUtil.getFailureResult("文件不存在").toString();
		}
		File f = new File(ResourceManager.getResourcePathFromInstallRoot(name));
		if (!f.exists()) {
			return ResultUtil.getFailureResult("文件不存在").toString();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK starts the viewer as its own task and the read grant lets it open the provider
		// Uri; no result is awaited.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uriOf(f), FileUtil.getMIMEType(f));
		try {
			context.startActivity(intent);
			return ResultUtil.getSuccessResult().toString();
		} catch (ActivityNotFoundException e) {
			return ResultUtil.getFailureResult("打开文件出错").toString();
		}
	}

	/**
	 * 安装应用：{"path": 安装包路径, "packageName": 包名}；结果以 installSuccess/installFailure+请求码 回调，
	 * 返回请求码
	 */
	public String installApk(JSONObject params) {
		File apk = new File(ResourceManager.getResourcePathFromInstallRoot(params.getString("path")));
		if (!apk.exists()) {
			return ResultUtil.getFailureResult("文件不存在").toString();
		}
		// Each install gets its own code, mapped to the package name so the result handler can
		// tell which install finished.
		int requestCode = ++installRequestCode;
		packageNameMap.put("" + requestCode, params.getString("packageName"));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uriOf(apk), "application/vnd.android.package-archive");
		String r = start(intent, requestCode);
		// Success is detected by the quoted "true" in the result text; it is then replaced by a
		// result carrying the code, e.g. 1001, so the page can match the later installSuccess1001
		// or installFailure1001 event. Failures pass through unchanged.
		return r.contains("\"true\"") ? ResultUtil.getSuccessResult(requestCode + "").toString() : r;
	}

	/**
	 * 选择结果的 Uri 对应的本地文件路径（file:、媒体库与文档提供者的 Uri）
	 */
	public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Any scheme other than file: or content: is rejected with URISyntaxException.
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			throw new URISyntaxException(uri.toString(), "不支持的地址");
		}
		String selection = null;
		String[] args = null;
		// Document Uris (API 19 and up) are mapped per provider; other content Uris are queried as
		// they are.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String authority = uri.getAuthority();
			String id = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Document ids look like volume:relative/path and only the relative part is
				// appended, e.g. primary:DCIM/a.jpg gives <sdcard dir>DCIM/a.jpg; an id with no
				// colon gives the sdcard dir itself.
				String[] split = id.split(":");
				return ResourceManager.getSdcarDir() + (split.length > 1 ? split[1] : "");
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// Download document ids are parsed as numeric row ids, and a non-numeric id throws
				// NumberFormatException.
				uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// Media ids look like image:42: the type picks the media table and the number
				// becomes the _id selection. Any type other than image or video is looked up in
				// the audio table.
				String[] split = id.split(":");
				if ("image".equals(split[0])) {
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else {
					uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				args = new String[] { split[1] };
			}
		}
		String[] projection = { MediaStore.MediaColumns.DATA };
		// Only the DATA column is read; a null cursor or no matching row yields null.
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}

}
