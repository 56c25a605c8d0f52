/*
 * Downloads one remote file to a local path and reports progress, success and failure as callbacks
 * named after the model id plus onLoading, onSuccess or onFailure. start() first obtains storage
 * permission on API 23 and later. Then doStartAction() reads the remoteUrl and localPath
 * properties, resolves the local path and hands both to a DownFile with a progress listener.
 * stop() and reStart() act on the same downFile field, so what they do depends on what an earlier
 * call stored there.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CommonDialog;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.util.List;

/**
 * 小文件下载。直接下载到指定路径。<br/>
 * 必须要指定下载路径
 */

public class NativeDownFile extends BaseOtherNative{
	/**
	 * Set only through setRemoteUrl, which reStart calls. stop() builds its fallback DownFile from
	 * it when no download exists yet.
	 */
	private String url;
	private String fillName;
	/**
	 * The current download, replaced by each doStartAction or reStart call.
	 */
	private DownFile downFile;
	BaseActivity context;

	public NativeDownFile(BaseActivity context) {
		this.context = context;
	}

	/**
	 * 下载文件<br/>
	 */
	public void start(){
		if (Build.VERSION.SDK_INT >= 23) {//android6以上申请存储权限
			XXPermissions.with(context).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
				@Override
				public void onGranted(List<String> permissions, boolean all) {
					// A partial grant (all false) does nothing and sends no callback.
					if (all) {
						doStartAction();
					}
				}
				
				@Override
				public void onDenied(List<String> permissions, boolean never) {
					// never means the user chose not to be asked again, so the request cannot
					// simply be repeated. The dialog offers the app's permission settings page
					// instead.
					if (never) {//没权限且拒绝不再提示
						final CommonDialog commonDialog = new CommonDialog(context);
						commonDialog.setMessage("下载文件功能，需要授权获取设备存储权限，如果您拒绝的话，会影响下载文件功能正常使用。").setTitle("检测到您还未授权获取设备存储权限").setNegtive("暂不同意").setPositive("同意").setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
							
							@Override
							public void onPositiveClick(BaseActivity context) {
								XXPermissions.startPermissionActivity(NativeDownFile.this.context, Permission.Group.STORAGE);//跳转应用权限设置页面
								commonDialog.dismiss();
								// This is still reported as a failure after opening settings,
								// because permission is not granted yet. The last argument tells
								// the page which button was pressed.
								EventManager.callBack(NativeDownFile.this.context, getModelId()+"onFailure","获取存储权限失败","onPositive");
							}
							
							@Override
							public void onNegtiveClick() {
								commonDialog.dismiss();
								EventManager.callBack(context, getModelId()+"onFailure","获取存储权限失败","onNegtive");
							}
						});
						commonDialog.show();
					}else {//没权限但没有拒绝不再提示
						ToastUtils.show("获取存储权限失败");
						EventManager.callBack(context, getModelId()+"onFailure","获取存储权限失败","onNegtive");
					}
				}
			});
		}else {
			doStartAction();
		}
	}
	
	/**
	 * 启动下载文件
	 */
	private void doStartAction() {
		String remoteUrl = getProperty("remoteUrl");
		if(Tools.isStrEmpty(remoteUrl)){
			// Failure codes "0" and "1" tell the page whether the URL or the local path was
			// missing.
			EventManager.callBack(context, getModelId()+"onFailure","url不能为空!","0");
			return;
		}
		String remoteSrc=ResourceManager.getRemoteSrc(remoteUrl);
		String localPath=getProperty("localPath");
		if(Tools.isStrEmpty(localPath)){
			EventManager.callBack(context, getModelId()+"onFailure","localPath不能为空!","1");
			return;
		}
		if (!localPath.contains("data/data")&&!localPath.contains(FileUtil.SDCardRoot)) {
			if(!Tools.isStrEmpty(localPath) && localPath.startsWith("sd://")){
				localPath = localPath.replace("sd://", FileUtil.SDCardRoot);
			}else{
				localPath=ResourceManager.getDownLoadDir()+localPath;
			}
		}
		downFile=new DownFile(context,remoteSrc, localPath,new DownFileProcess() {
			@Override
			public void onSuccess(File file) {
				EventManager.callBack(context, getModelId() + "onSuccess",EventManager.getArgs(file.getName()));
			}

			@Override
			public void onFailure(int code, String message) {
				EventManager.callBack(context, getModelId()+"onFailure",message,code);
			}

			@Override
			public void loading(int current, int total) {
				Log4j.debug("正在下载："+current+" "+total);
				EventManager.callBack(context, getModelId()+"onLoading",current,total);
			}
		});
		downFile.start();
	}
	// 停止下载
	public void stop(String param){
			if(downFile==null){
				// With nothing started, a fresh DownFile is built from the url field and the
				// parameter as its local path, so that stop() has an object to call. Only its
				// progress listener sends events.
				downFile = new DownFile(context, url,param, new DownFileProcess() {
					@Override
					public void onSuccess(File file) {

					}

					@Override
					public void onFailure(int code, String message) {

					}

					@Override
					public void loading(int current, int total) {
						Log4j.debug("正在下载："+current+" "+total);
						EventManager.callBack(context, getModelId() + "onLoading",current,total);
					}
				});
			}
		downFile.stop();
	}
	//继续下载
	public void reStart(String parameter){
		// The parameter is JSON with url and localPath keys. The emptiness check uses the
		// remoteUrl property, while the download source is derived from the parameter's url.
		JSONObject js=JSONObject.parseObject(parameter);
		String url=js.getString("url");
		String localPath=js.getString("localPath");
		//下载地址如果为空
		String _url=getProperty("remoteUrl");
		if(Tools.isStrEmpty(_url)){
			EventManager.callBack(context, getModelId()+"onFailure","url不能为空!","0");
			return;
		}
		String fileUrl=ResourceManager.getRemoteSrc(url);
		//保存地址为空
		if(Tools.isStrEmpty(localPath)){
			EventManager.callBack(context, getModelId()+"onFailure","localPath不能为空!","1");
			return;
		}
		if (!localPath.contains("data/data")&&!localPath.contains(FileUtil.SDCardRoot)) {
			if(!Tools.isStrEmpty(localPath) && localPath.startsWith("sd://")){
				localPath = localPath.replace("sd://", FileUtil.SDCardRoot);
			}else{
				localPath=ResourceManager.getDownLoadDir()+localPath;
			}
		}
		// Stores the property URL in the url field and the url property, which a later stop() with
		// no download falls back to.
		setRemoteUrl(_url);
		downFile=new DownFile(context,fileUrl, localPath,new DownFileProcess() {
			@Override
			public void onSuccess(File file) {
				EventManager.callBack(context, getModelId() + "onSuccess",EventManager.getArgs(file.getName()));
			}

			@Override
			public void onFailure(int code, String message) {
				EventManager.callBack(context, getModelId()+"onFailure",message,code);
			}

			@Override
			public void loading(int current, int total) {
				Log4j.debug("正在下载："+current+" "+total);
				EventManager.callBack(context, getModelId()+"onLoading",current,total);
			}
		});
		// The new DownFile is resumed with reStart rather than started with start.
		downFile.reStart();
	}

	public void setPro(String json){
		// Merges the given JSON object into this model's properties, which doStartAction later
		// reads through getProperty.
		JSONObject object=JSONObject.parseObject(json);
		setProperties(object);
	}

	public String getUrl() {
		return url;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.url = remoteUrl;
		setProperty("url", remoteUrl);
	}

	public String getFillName() {
		return fillName;
	}

	
}
