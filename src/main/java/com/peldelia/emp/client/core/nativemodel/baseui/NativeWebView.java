/*
 * Wraps an Android WebView as a widget model. creatUi builds and configures the view and installs
 * handlers for page events, long-press image saving, geolocation prompts, file choosing and
 * downloads. render then reads the widget's properties and passes them to setUrl, setLoadData,
 * setValue and the other setters. Before remote addresses load, those setters copy cookies from
 * CookieStoreManager into the WebView. File choosing is shared with the activity: the page's
 * callback is stored both here and in the activity's chooseFileMessage field, a broadcast receiver
 * is registered, and a bottom dialog starts the album or camera activity. creatUi must run before
 * render or any setter, because they all dereference nativeView.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CommonDialog;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.CookieStore;

public class NativeWebView extends BaseWidgetModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Assigned only in creatUi, so it stays null until the UI has been created.
     */
    private WebView nativeView = null;
    /**
     * Non-null only while a file choice is pending. Every path that unregisters it also sets it
     * back to null, so it is never unregistered twice.
     */
    private WebviewBroadcast receiver;
    /**
     * The page's pending file-chooser callback. Cancel paths answer it with null before dropping
     * it, so the page can open the chooser again.
     */
    private ValueCallback<Uri[]> chooseFileMessage;
    /**
     * The most recent dialog built by showSelectPictrueDialog. The broadcast receiver dismisses it
     * when a result arrives.
     */
    private Dialog selectPicDialog;

    public NativeWebView(BaseActivity activity) {
        super(activity);
    }

    //创建view
    @Override
    public void creatUi() {
        // Built on the widget's activity context. The same context is later cast to Activity and
        // used for startActivityForResult and the shared chooser fields.
        nativeView = new WebView(context);
        setNativeWidget(nativeView);

        /*
         * WebSettings是一个管理WebView状态的对象
         */
        WebSettings webSettings = nativeView.getSettings();

        /*
         * 加载的网页中包括类似JavaScript的脚本，需要设置webSetting的JavaScriptEnabled属性为true
         */
        webSettings.setAllowFileAccess(true);
        // DOM storage is enabled so that pages using localStorage or sessionStorage keep working.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()，默认为false
        webSettings.setLoadsImagesAutomatically(true);  // 自动加载图片
        webSettings.setGeolocationEnabled(true);
        nativeView.setHorizontalScrollBarEnabled(false);
        nativeView.setVerticalScrollBarEnabled(false);

        /**
         * 捕捉下载文件
         */
        nativeView.setDownloadListener(new MyWebViewDownLoadListener());

        // Page scripts can reach JavascriptHandler through the global name "Emp", for example by
        // calling Emp.execute(script).
        nativeView.addJavascriptInterface(new JavascriptHandler(), "Emp");

        // 根据context获取Activity
        final Activity act = (Activity) nativeView.getContext();
        /*
         * 为使用javascript激活WebView要为其设置一个WebViewClient对象
         */
        nativeView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Cookies for the finished URL are synced again, then the "<modelId>onFinished"
                // event fires with empty arguments.
                dealCookie(s);
                EventManager.callBack(act, getModelId() + "onFinished", "");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the load, so the page simply stops, and no event
                // is sent for it.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String des, String s2) {
                super.onReceivedError(webView, i, des, s2);
                // This is the older int-code overload. It reports failures as
                // "<modelId>onFailured", with the error description as the argument.
                EventManager.callBack(act, getModelId() + "onFailured", EventManager
                        .getArgs(des));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is taken over: the target URL's cookies are copied into the
                // WebView, the URL is loaded in this same view, and returning true tells WebView
                // the app has handled it. Links therefore never leave for an external browser.
                CookieStore cookieStore = CookieStoreManager
                        .getCookieStore(url);
                ConnCookie.syncToWebview(
                        NativeWebView.this.context, cookieStore, url);
                view.loadUrl(url);
                return true;
            }
        });

        /**
         * WebView长按时弹出的选项
         */
        nativeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the finger. For image types, getExtra
                // returns the image's source address.
                final WebView.HitTestResult hitTestResult = nativeView.getHitTestResult();
                Log.d("保存路径type", String.valueOf(hitTestResult.getType()));
                /**
                 * 判断触发事件是图片
                 */
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // Only image hits open the save dialog. Other hit types fall through to return
                    // false, so the default long-press handling still runs.
                    final Dialog savePicDialog = new Dialog(NativeWebView.this.context,
                            R.style.Select_Picture_Dialog_NoTitle);
                    View savePicDialogView = LayoutInflater.from(NativeWebView.this.context)
                            .inflate(R.layout.webview_dialog_save_pictrue, null);
                    TextView tvSave = (TextView) savePicDialogView.findViewById(R.id.tv_save_pictrue_album);
                    TextView tvCancel = (TextView) savePicDialogView.findViewById(R.id.tv_select_pictrue_cancel);

                    tvSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePicDialog.dismiss();

                            /**
                             * 获得图片的路径，使用哪种请求都需要该路径
                             */
                            String picUrl = hitTestResult.getExtra();

                            /**
                             * 如果是链接，通过OkHttp请求后保存到相册
                             */
                            if (picUrl.startsWith("http")) {
                                Toast.makeText(NativeWebView.this.context, "正在下载图片，请稍后", Toast.LENGTH_SHORT).show();

                                // Each save creates a new OkHttpClient and runs the request
                                // asynchronously. Its callbacks run on an OkHttp worker thread,
                                // which has no Looper, so one is prepared there before showing a
                                // Toast.
                                OkHttpClient okHttpClient = new OkHttpClient();
                                Request request = new Request.Builder()
                                        .get()
                                        .url(picUrl)
                                        .build();
                                Call call = okHttpClient.newCall(request);
                                call.enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Looper.prepare();
                                        Toast.makeText(NativeWebView.this.context, "图片下载失败", Toast.LENGTH_SHORT).show();
                                        Looper.loop();
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                        //获取SD卡目录，创建保存图片的目录
                                        File dirFile = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/SavedPictures/"));
                                        if(!dirFile.exists())
                                            dirFile.mkdirs();

                                        //时间戳用来区分图片
                                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                        String fileName = "IMG_" + timeStamp + ".jpg";
                                        //创建保存的图片文件对象
                                        File picFile = null;
                                        picFile = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/SavedPictures/" + fileName));

                                        //将Bitmap文件压缩到输出流中
                                        FileOutputStream fos = new FileOutputStream(picFile);
                                        // The image is re-encoded as JPEG at quality 100 whatever
                                        // its source format, so PNG transparency is lost.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                        // The bitmap is recycled once it has been written, to free
                                        // its pixel memory; it is not touched after this.
                                        bitmap.recycle();

                                        //图片保存后，通知数据库更新
                                        Uri uri = Uri.fromFile(picFile);
                                        // Asking the media scanner to index the new file is what
                                        // makes it appear in the gallery.
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                        NativeWebView.this.context.sendBroadcast(intent);

                                        Looper.prepare();
                                        Toast.makeText(NativeWebView.this.context, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                                        Looper.loop();

                                        Log.d("baseauth", "最终路径：" + picFile.getAbsolutePath());
                                    }
                                });
                            }

                            /**
                             * 如果是data URI，通过base64解码保存为图片
                             */
                            else if (picUrl.startsWith("data:image")) {
                                //base64的图片解码
                                byte[] decoderBytes = Base64.decode(picUrl.split(",")[1], Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decoderBytes, 0, decoderBytes.length);

                                //获取SD卡目录，创建保存图片的目录
                                File dirFile = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/SavedPictures/"));
                                if(!dirFile.exists())
                                    dirFile.mkdirs();

                                //时间戳用来区分图片
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                String fileName = "IMG_" + timeStamp + ".jpg";

                                //创建保存的图片文件对象
                                File picFile = null;
                                picFile = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/SavedPictures/" + fileName));

                                //将Bitmap文件压缩到输出流中
                                FileOutputStream fos = null;
                                // Unlike the remote branch, this runs on the UI thread, so Toasts
                                // can be shown directly; the stream is closed and the bitmap
                                // recycled in finally.
                                try {
                                    fos = new FileOutputStream(picFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Toast.makeText(NativeWebView.this.context, "图片保存失败", Toast.LENGTH_SHORT).show();
                                } finally {
                                    try {
                                        if (fos != null) {
                                            fos.flush();
                                            fos.close();
                                        }
                                        bitmap.recycle();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(NativeWebView.this.context, "图片保存失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                //图片保存后，通知数据库更新
                                Uri uri = Uri.fromFile(picFile);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                NativeWebView.this.context.sendBroadcast(intent);
                                Toast.makeText(NativeWebView.this.context, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Cancel only closes the dialog; nothing is downloaded or written.
                    tvCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            savePicDialog.dismiss();
                        }
                    });

                    savePicDialog.setContentView(savePicDialogView);
                    savePicDialog.show();

                    /**
                     * return true;保存图片的结果，false不需要保存
                     */
                    return true;
                }
                return false;
            }
        });

        //处理定位权限请求和文件选择
        nativeView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                // The third argument to invoke (true) asks WebView to remember the answer for this
                // origin, so the prompt is not shown again for it while WebView keeps that
                // decision.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("位置信息");
                builder.setMessage(origin + "想使用您当前位置").setCancelable(
                        true).setPositiveButton("允许",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // origin, allow, remember
                                callback.invoke(origin, true, true);
                            }
                        }).setNegativeButton("不允许",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // origin, allow, remember
                                callback.invoke(origin, false, true);
                            }
                        });
                builder.create().show();
            }

            /**
             * 选择上传文件并返回
             * */
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.d("onShowFileChooser", "onShowFileChooser");
                // From API 23, camera and storage permissions must be granted at runtime before
                // the chooser opens. Older versions grant them at install, so the else branch goes
                // straight to the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    XXPermissions.with(context).permission(Permission.CAMERA).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // The chooser opens only when every requested permission is granted; a
                            // partial grant leaves the dialog unshown.
                            if (all) {
                                // 注册广播
                                registerWebviewListener();
                                chooseFileMessage = filePathCallback;
                                //context用于OnActivityResult中接收返回的数据
                                context.chooseFileMessage = chooseFileMessage;
                                showSelectPictrueDialog();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // never is true when the user has denied permanently. In that case
                            // only the system settings screen can grant the permissions, so a
                            // dialog offers to open it.
                            if (never) {
                                final CommonDialog cm = new CommonDialog(context);
                                cm.setMessage("采集图片功能，需要授权获取相机和设备存储权限，如果您拒绝的话，会影响操作采集图片功能正常使用。")
                                        .setTitle("检测到您还未授权获取相机和设备存储权限")
                                        .setNegtive("暂不同意")
                                        .setPositive("同意")
                                        .setSingle(false).setOnClickBottomListener
                                        (new CommonDialog.OnClickBottomListener() {
                                            @Override
                                            public void onPositiveClick(BaseActivity activity) {
                                                // 跳转到设置界面
                                                XXPermissions.startPermissionActivity(context, Permission.Group.STORAGE);
                                                cm.dismiss();
                                            }

                                            @Override
                                            public void onNegtiveClick() {
                                                cm.dismiss();
                                            }
                                        });
                                cm.show();
                                return;
                            } else {
                                ToastUtils.show("获取相机和存储权限失败");
                            }
                        }
                    });
                } else {
                    // 注册广播
                    registerWebviewListener();
                    chooseFileMessage = filePathCallback;
                    //context用于OnActivityResult中接收返回的数据
                    context.chooseFileMessage = chooseFileMessage;
                    showSelectPictrueDialog();
                }
                // Returning true tells WebView that filePathCallback will be answered by this
                // code.
                return true;
            }
        });
    }

    /**
     * 展示选择图片dialog
     */
    private void showSelectPictrueDialog() {
        // A new dialog is built on every chooser request, and the field keeps the latest one for
        // the receiver.
        selectPicDialog = new Dialog(context, R.style.Select_Picture_Dialog_NoTitle);

        selectPicDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // onKey returns false, so after the cleanup below the dialog's own back handling
                // still closes it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //取消后需要给ValueCallback赋值，不然页面点击同一个控件不响应
                    if(null != chooseFileMessage) {
                        chooseFileMessage.onReceiveValue(null);
                        chooseFileMessage = null;
                        context.chooseFileMessage = null;
                    }
                    if (null != receiver) {
                        context.unregisterReceiver(receiver);
                        receiver = null;
                    }
                }
                return false;
            }
        });

        // 布局
        View selectPicDialogView = LayoutInflater.from(context).inflate(
                R.layout.webview_dialog_bottom_select_pictrue, null);
        TextView tvAlbum = (TextView) selectPicDialogView
                .findViewById(R.id.tv_select_pictrue_album);
        TextView tvCamera = (TextView) selectPicDialogView
                .findViewById(R.id.tv_select_pictrue_camera);
        TextView tvCancel = (TextView) selectPicDialogView
                .findViewById(R.id.tv_select_pictrue_cancel);

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    selectPicDialog.dismiss();

                    //相册
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Request code 98 marks an album pick, while the camera branch uses 99. Both
                    // results come back through the activity.
                    context.startActivityForResult(intent, 98);
                } catch (ActivityNotFoundException anf) {
                    if(null != chooseFileMessage) {
                        chooseFileMessage.onReceiveValue(null);
                        chooseFileMessage = null;
                        context.chooseFileMessage = null;
                    }
                    selectPicDialog.dismiss();
                }
            }
        });

        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    selectPicDialog.dismiss();

                    //打开照相机应用拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT writes the photo straight to the
                    // given file. The file's path is kept in the activity's webviewCarmeaPath so
                    // it can be found after the camera returns.
                    File path = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/SavedPictures/"));
                    if(!path.exists())
                        path.mkdirs();

                    //时间戳用来区分图片
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    String fileName = "IMG_" + timeStamp + ".jpg";

                    File file = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/SavedPictures/" + fileName));
                    Log.d("baseauth", "最终路径：" + file.getAbsolutePath());
                    context.webviewCarmeaPath = file.getAbsolutePath();

                    Uri uri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("orientation", 0);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //兼容android7.0使用共享文件的方式
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplication().getPackageName() + ".fileprovider", file));
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    //开启照相
                    context.startActivityForResult(intent, 99);
                } catch (ActivityNotFoundException anf) {
                    if(null != chooseFileMessage) {
                        chooseFileMessage.onReceiveValue(null);
                        chooseFileMessage = null;
                        context.chooseFileMessage = null;
                    }
                    selectPicDialog.dismiss();
                }
            }
        });

        // Cancel answers the page with null, closes the dialog and unregisters the receiver,
        // ending the pending choice completely.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消后需要给ValueCallback赋值，不然页面点击同一个控件不响应
                if(null != chooseFileMessage) {
                    chooseFileMessage.onReceiveValue(null);
                    chooseFileMessage = null;
                    context.chooseFileMessage = null;
                }

                selectPicDialog.dismiss();
                if (null != receiver) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        });

        selectPicDialog.setContentView(selectPicDialogView);

        /**
         * 显示对话框
         */
        selectPicDialog.show();
        // Taps outside the dialog do not close it, so the user must choose album, camera, cancel
        // or back.
        selectPicDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 注册监听
     */
    private void registerWebviewListener() {
        // 注册广播，监听选择文件后的返回结果
        IntentFilter intentFilter = new IntentFilter();
        // The action name is the only filter, so any broadcast with this action ends the pending
        // choice.
        intentFilter.addAction("webviewOnActivityResult");
        receiver = new WebviewBroadcast();
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * 接收选择文件返回后的广播
     */
    private class WebviewBroadcast extends BroadcastReceiver {
        /**
         * onReceive only drops this object's reference to the callback and does not call
         * onReceiveValue. It then closes the dialog and unregisters itself.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            chooseFileMessage = null;
            selectPicDialog.dismiss();
            if (null != receiver) {
                NativeWebView.this.context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * 获取链接对应的文件名，优先使用Content-Disposition头
     *
     * @param path  链接地址
     * @return 文件名，链接为空时返回null
     */
    private String getReallyFileName(String path) {
        // Returns null for a null or empty path and "" when the request throws. Otherwise it
        // returns either the full Content-Disposition value or the path and query of the final
        // URL. It performs network I/O, so it is called from a background thread.
        String filename = "";
        HttpURLConnection conn = null;
        if (path == null || path.length() < 1) {
            return null;
        }
        try {
            // 获取URL地址的路径
            URL url = new URL(path);

            // 获取连接对象
            conn = (HttpURLConnection) url.openConnection();

            // 连接网络
            conn.connect();

            // 获取相应码
            conn.getResponseCode();

            // getResponseCode forces the request to complete, so getURL reflects the address
            // reached after any redirects HttpURLConnection followed.
            URL urlFinal = conn.getURL();

            String header = conn.getHeaderField("Content-Disposition");

            // A header such as attachment; filename="report.pdf" is returned whole; the caller
            // strips it down to a usable name.
            if ((header == null) || (header.length() < 1)) {
                filename = urlFinal.getFile();
            } else {
                filename = header;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return filename;
    }

    //Cookie同步
    private void dealCookie(String url) {
        CookieStore cookieStore = CookieStoreManager.getCookieStore(url);
        ConnCookie.syncToWebview(context, cookieStore, url);
    }

    //下载文件的监听
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("正在准备下载并打开文件").setMessage("确定吗？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final String realName = getReallyFileName(url);
                                    // Trace with the header attachment; filename="report.pdf":
                                    // there is no "/", so lastIndexOf gives -1 and the whole
                                    // string is kept. Removing quotes and semicolons then yields
                                    // "attachment filename=report.pdf". For a path like
                                    // "/files/a.pdf" the result is "a.pdf".
                                    String s1 = realName.substring(realName.lastIndexOf("/") + 1);
                                    String s2 = s1.replace("\"","");
                                    final String saveName = s2.replace(";","");

                                    // The cleaned name is appended directly to the download
                                    // directory returned by ResourceManager.
                                    String path = ResourceManager.getDownLoadDir() + saveName;
                                    //开始下载文件
                                    new DownFile(context, url, path, new DownFileProcess() {
                                        @Override
                                        public void onSuccess(File savefile) {
                                            EventManager.callBack(context, getModelId() + "onSuccess", EventManager
                                                    .getArgs(savefile.getName()));
                                            BaseCapacityBridge baseCapacityBridge = new BaseCapacityBridge(
                                                    context);
                                            JSONObject fileParam = new JSONObject();
                                            fileParam.put("filename", path);
                                            JSONObject openParam = new JSONObject();
                                            openParam.put("file", fileParam);
                                            baseCapacityBridge.openFile(openParam);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String errorMsg) {
                                            // Failures carry both the message and the status code
                                            // to the "<modelId>onFailure" event.
                                            EventManager.callBack(context, getModelId() + "onFailure", errorMsg, statusCode);
                                        }

                                        @Override
                                        public void loading(int count, int total) {
                                            Log4j.debug("正在下载：" + count + " " + total);
                                            // Each progress update is both logged and sent as
                                            // "<modelId>loading" with the received and total
                                            // counts.
                                            EventManager.callBack(context, getModelId() + "loading", count, total);
                                        }
                                    }).start();
                                }
                            }).start();

                            // This Toast runs on the UI thread right after the worker starts, so
                            // it appears before any download progress.
                            Toast.makeText(context, "正在下载文件，请稍后", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("否", null).show();

        }
    }

    //供页面JS调用，在原生JS引擎中执行脚本
    public class JavascriptHandler {
        /**
         * 在UI线程中由JS引擎执行脚本
         *
         * @param script
         */
        @JavascriptInterface
        public void execute(final String script) {
            // Methods marked @JavascriptInterface are called on a WebView background thread. The
            // script is therefore moved to the UI thread before the activity's JavascriptEngine
            // evaluates it.
            getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    (context instanceof BaseActivity ? context.getJavascriptEngine()
                            : null).evaluate(script);
                }
            });
        }
    }

    @Override
    public void render() {
        // The url, loadData and value properties can each start a load. Because they are applied
        // in that order, a later non-empty one replaces the earlier load.
        super.render();
        // 1.页面元素属性
        setBackgroundImage(getProperty("backgroundImage"));// 设置背景
        // 2. 本地、远程网页属性，二者只能设置一个
        setUrl(getProperty("url"));
        // 3. 设置网页数据
        setLoadData(getProperty("loadData"));
        // 4. 输入框数据 如果是http开头的就认为是http地址， 如果不是认为是data数据
        setValue(getProperty("value"));
        //5. 设置是否支持缩放
        setScaleEnable(getProperty("enableScale"));
    }

    /**
     * An empty property leaves the settings unchanged. "true" turns on wide viewport, overview
     * mode and built-in zoom together, and any other text parses as false and turns all three off.
     */
    private void setScaleEnable(String prop) {
        if (!Tools.isStrEmpty(prop)) {
            boolean scaleEnable = Boolean.parseBoolean(prop);
            nativeView.getSettings().setUseWideViewPort(scaleEnable);
            nativeView.getSettings().setLoadWithOverviewMode(scaleEnable);
            nativeView.getSettings().setBuiltInZoomControls(scaleEnable);
        }
    }

    public void setUrl(String url) {
        // Addresses starting with "http" or "/" are resolved by getRemoteSrc and loaded remotely.
        // Anything else, for example "page/index.html", is mapped to a local file path, and if
        // that file is missing it is converted to an asset path.
        if (!Tools.isStrEmpty(url)) {
            // 如果是以http或/开头的就加载远程的数据，否则加载assets或者本地下的网页
            if (url.startsWith("http") || url.startsWith("/")) {
                setHttpUrl(ResourceManager.getRemoteSrc(url));
            } else {
                // assets资源
                String replaceString = ResourceManager
                        .getResourcePathFromSrcForWebview(url);
                // 如果本地文件不存在则认为是assets资源
                if (!FileUtil.isFileExist(replaceString.replace("file:", ""))) {
                    replaceString = ResourceManager
                            .convertWebviewHtmlToAssetPath(replaceString);
                }
                setLocalUrl(replaceString);
            }
        }
    }

    @Override
    public void setBackgroundImage(String imgBackgroundPath) {
        if (Tools.isStrEmpty(imgBackgroundPath))
            return;
        // The property is stored so the background stays recorded on the widget. The image then
        // becomes the view's background drawable behind the page.
        setProperty("backgroundImage", imgBackgroundPath);
        // 由于设置形式影响html样式，因此直接用本地图片作为背景
        nativeView.setBackgroundColor(Color.TRANSPARENT);
        nativeView.setBackgroundDrawable(ImageUtil
                .bitmap2Drawable(ImageUtil
                        .getBitmapFromSrc(imgBackgroundPath)));
    }

    // 设置在线地址
    public void setHttpUrl(String httpUrl) {
        // Only null is skipped; an empty string still reaches loadUrl. The address is stored as
        // "httpUrl" after loading starts.
        if (httpUrl != null) {
            CookieStore cookieStore = CookieStoreManager
                    .getCookieStore(httpUrl);
            ConnCookie.syncToWebview(
                    NativeWebView.this.context, cookieStore, httpUrl);
            nativeView.loadUrl(httpUrl);
            setProperty("httpUrl", httpUrl);
        }
    }

    /**
     * API 19 is KITKAT. The setting is static, so it applies to every WebView in the process, not
     * just this one.
     */
    public void setDebuggingEnabled(String b) {
        boolean enable = Boolean.parseBoolean(b);
        //4.4以上才支持
        int ver = Build.VERSION.SDK_INT;
        if (ver >= 19) {
            WebView.setWebContentsDebuggingEnabled(enable);
        } else {
            com.peldelia.emp.client.debug.Log.e("webview", "android version must be higher then KITKAT");
        }
    }

    /**
     * API 17 is JELLY_BEAN_MR1. On older versions the call is skipped and only an error is logged.
     */
    public void setAllowUniversalAccess(String b) {
        boolean enable = Boolean.parseBoolean(b);
        //4.2以上才支持
        int ver = Build.VERSION.SDK_INT;
        if (ver >= 17) {
            nativeView.getSettings().setAllowUniversalAccessFromFileURLs(enable);
        } else {
            com.peldelia.emp.client.debug.Log.e("webview", "android version must be higher then JELLY_BEAN_MR1");
        }
    }

    public void execute(String script) {
        // The script runs through a javascript: URL in the current page, and any return value is
        // discarded.
        nativeView.loadUrl("javascript:" + script);
    }

    public void setLocalUrl(String localUrl) {
        if (localUrl != null) {
            nativeView.loadUrl(localUrl);
            setProperty("localUrl", localUrl);
        }
    }

    public void setLoadData(String loadData) {
        if (loadData == null || "".equals(loadData))
            return;
        // The HTML is given with a UTF-8 charset in its MIME type. Null or empty data is ignored,
        // and reload runs immediately afterwards.
        nativeView.loadData(loadData, "text/html; charset=UTF-8", null);
        nativeView.reload();
    }

    /*
     * 停止加载
     */
    public void stop() {
        nativeView.stopLoading();
    }

    /*
     * 刷新
     */
    public void refresh() {
        nativeView.reload();
    }

    /*
     * 返回上层
     */
    public void goBack() {
        nativeView.goBack();
    }

    /**
     * 是否可以back
     */
    public String canGoBack() {
        // The result is returned as the string "true" or "false" rather than a boolean.
        boolean flag = nativeView.canGoBack();
        return Boolean.toString(flag);
    }

    /**
     * 跳到下一页
     */
    public void goForward() {
        nativeView.goForward();
    }


    @Override
    public void setValue(String value) {
        if (value == null)
            return;
        // The "http" prefix also matches "https". Any other value is treated as inline HTML, and
        // both kinds are then stored through super.setValue.
        if (value.startsWith("http")) {
            setHttpUrl(value);
        } else {
            setLoadData(value);
        }
        super.setValue(value);
    }

    @Override
    public String getValue() {
        // Always returns null, whatever was set through setValue.
        return null;
    }
}
