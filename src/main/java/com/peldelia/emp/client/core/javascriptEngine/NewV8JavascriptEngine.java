/*
 * Runs page scripts in a J2V8 runtime owned by each instance. Scripts call into Java through one
 * global function, jstojava(methodName, param1, param2), which the callback routes by name to an
 * EmpBridge method. The bridge exists only between bind and unbind, so calls outside that window
 * return "{}". J2V8 lets only the thread holding the runtime's locker use it: the creating thread
 * holds it first, bind takes it for the calling thread, and releaseLocker gives it up except on
 * the main thread. Stream evaluation substitutes a built-in fallback page when the script is empty
 * or fails, and dispose closes the runtime for good.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.io.InputStream;

public class NewV8JavascriptEngine implements IJavascriptEngine {
    BaseActivity                    context     = null;
    /**
     * Target of every dispatched call. It is null before bind and after unbind or dispose.
     */
    EmpBridge                       empBrdiger  = null;
    /**
     * Set to null by dispose; evaluate and releaseLocker check for that.
     */
    V8                              runtime;
    private JavaCallback            javaCallback;

    public NewV8JavascriptEngine() {
        // The constructing thread holds this runtime's locker from the start.
        runtime = V8.createV8Runtime();
        javaCallback = new JavaCallback() {
            @Override
            public Object invoke(V8Object receiver, V8Array parameters) {
                // Each of the first three script arguments is converted with toString, so numbers
                // and booleans arrive as their string forms.
                String retValue = callJavaMethod(parameters.get(0).toString(), parameters.get(1).toString(),
                        parameters.get(2).toString());
                // J2V8 handles wrap native memory and must be closed explicitly; they are closed
                // here, once the arguments have been read into Java strings.
                receiver.close();
                parameters.close();
                // The returned Java String becomes the JavaScript string result of jstojava.
                return retValue;
            }

            // Branches that produce data return the bridge's value, and debug returns the toString
            // of its result. All other branches run for their side effect and fall through to
            // return "". For example, jstojava('getContextValue','k','') returns
            // empBrdiger.getContextValue("k"), while jstojava('toast','hi','') returns "".
            public String callJavaMethod(String methodName, String param1, String param2) {
                String result = "";
                // "{}" rather than "" is what scripts receive when no bridge is bound.
                if (empBrdiger == null) {
                    return "{}";
                }
                if ("createPage".equals(methodName)) {
                    empBrdiger.createPage(param1);
                } else if ("fireModelMethod".equals(methodName)) {
                    result = empBrdiger.fireModelMethod(param1, param2);
                    return result;
                } else if ("fireMsgMethod".equals(methodName)) {
                    result = empBrdiger.fireMsgMethod(param1, param2);
                    return result;
                } else if ("fireBridgeMethod".equals(methodName)) {
                    result = empBrdiger.fireBridgeMethod(param1, param2);
                    return result;
                } else if ("goTo".equals(methodName)) {
                    empBrdiger.goTo(param1);
                } else if ("getAllApps".equals(methodName)) {
                    result = empBrdiger.getAllApps();
                    Log.d("return value", result);
                    return result;
                } else if ("log".equals(methodName)) {
                    empBrdiger.log(param1, param2);
                } else if ("log2".equals(methodName)) {
                    // log2 is routed to the same bridge method as log.
                    empBrdiger.log(param1, param2);
                } else if ("openInstalledApp".equals(methodName)) {
                    empBrdiger.openInstalledApp(param1, param2);
                } else if ("setCurrentAppId".equals(methodName)) {
                    empBrdiger.setCurrentAppId(param1);
                } else if ("goBack".equals(methodName)) {
                    empBrdiger.goBack(param1);
                } else if ("createUIModel".equals(methodName)) {
                    empBrdiger.createUIModel(param1);
                } else if ("fireStaticMethod".equals(methodName)) {
                    result = empBrdiger.fireStaticMethod(param1, param2);
                    return result;
                } else if ("alert".equals(methodName)) {
                    empBrdiger.alert(param1);
                } else if ("toast".equals(methodName)) {
                    empBrdiger.toast(param1);
                } else if ("includeFile".equals(methodName)) {
                    empBrdiger.includeFile(param1);
                } else if ("getContextValue".equals(methodName)) {
                    result = empBrdiger.getContextValue(param1);
                    return result;
                } else if ("setContextValue".equals(methodName)) {
                    empBrdiger.setContextValue(param1, param2);
                } else if ("setInterval".equals(methodName)) {
                    empBrdiger.setInterval(param1, param2);
                } else if ("clearInterval".equals(methodName)) {
                    empBrdiger.clearInterval(param1);
                } else if ("clearAllInterval".equals(methodName)) {
                    empBrdiger.clearAllInterval();
                } else if ("saveClientConfig".equals(methodName)) {
                    empBrdiger.saveClientConfig(param1);
                } else if ("setCurrentSkinId".equals(methodName)) {
                    empBrdiger.setCurrentSkinId(param1);
                } else if ("getClientConfig".equals(methodName)) {
                    result = empBrdiger.getClientConfig();
                    return result;
                } else if ("getCurrentAppConfig".equals(methodName)) {
                    result = empBrdiger.getCurrentAppConfig();
                    return result;
                } else if ("getCurrentAppId".equals(methodName)) {
                    result = empBrdiger.getCurrentAppId();
                    return result;
                } else if ("pauseDownFile".equals(methodName)) {
                    empBrdiger.pauseDownFile(param1);
                } else if ("deleteDownFile".equals(methodName)) {
                    empBrdiger.deleteDownFile(param1);
                } else if ("pauseDownFile".equals(methodName)) {
                    empBrdiger.pauseDownFile(param1);
                } else if ("reStartDownFile".equals(methodName)) {
                    empBrdiger.reStartDownFile(param1, param2);
                } else if ("debug".equals(methodName)) {
                    return empBrdiger.debug(param1).toString();
                } else if ("pause".equals(methodName)) {
                    empBrdiger.pause(param1);
                } else if ("createNativeObject".equals(methodName)) {
                    empBrdiger.createNativeObject(param1);
                }
                // Reached by every side-effect branch and by any unrecognised method name.
                return "";
            }
        };
        // Registers the callback as a function on the runtime's global object under the name
        // jstojava.
        runtime.registerJavaMethod(javaCallback, "jstojava");
    }

    /**
     * Closes the V8 runtime.
     */
    public void exit() {
        // Closes the runtime without clearing the runtime or bridge fields.
        runtime.close();
    }

    /**
     * Bind a new instance of bean to scripting object.
     * 
     * @param context
     */
    public void bind(android.content.Context context) {
        // hasLock is true only when the current thread holds the locker; acquiring it from another
        // thread while it is held elsewhere fails in J2V8.
        if (!runtime.getLocker().hasLock()) {
            runtime.getLocker().acquire();
        }
        // Each bind replaces the previous bridge with a new one for the given activity.
        empBrdiger = new EmpBridge((BaseActivity) context);
    }
    @Override
    public void releaseLocker() {
        //判断是否已经释放锁以及判断线程条件（必须是子线程里才释放锁）
        if(runtime!=null&&runtime.getLocker().hasLock()&&runtime.getLocker().getThread()!=Looper.getMainLooper().getThread()){
            // After this, no thread holds the locker until a later bind acquires it.
            runtime.getLocker().release();
        }
    }

    @Override
    public void unbind() {
        // Script calls to jstojava return "{}" from now on.
        empBrdiger = null;
    }

    /**
     * 执行脚本
     * 
     * @param stream
     */
    @Override
    public void evaluate(InputStream stream) {
        // After dispose, evaluating does nothing.
        if(runtime==null){
            return;
        }
        try {
            long time=System.currentTimeMillis();
            
            // The buffer is sized from available() and filled by a single read call.
            byte[] byte_sources1 = new byte[stream.available()];
            stream.read(byte_sources1);
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String b_source=new String(byte_sources1);
            try{
                if(Tools.isStrEmpty(b_source)){
                    // The fallback builds a page with a nav bar and a centred panel holding two
                    // labels. Clicking the panel calls $M.page.goBack, and the script ends by
                    // rendering the page.
                    b_source="Emp.page.setId('_body_689170428');var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});Emp.page.add(_nav_2023446650);var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});_div_687602849.addEvent('onClick',goBack);var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});_div_687602849.add(_input_1921460207);var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});_div_687602849.add(_input_1142751812);Emp.page.add(_div_687602849);function goBack(){$M.page.goBack()}Emp.page.render();";
                }
                runtime.executeVoidScript(b_source);  
            }
          catch (Exception e) {
              // Any exception from the script leads here, and whatever the failed script did
              // before throwing stays in effect. The fallback run itself is not guarded, so an
              // exception from it propagates out of this method.
              b_source="Emp.page.setId('_body_689170428');var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});Emp.page.add(_nav_2023446650);var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});_div_687602849.addEvent('onClick',goBack);var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});_div_687602849.add(_input_1921460207);var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});_div_687602849.add(_input_1142751812);Emp.page.add(_div_687602849);function goBack(){$M.page.goBack()}Emp.page.render();";
              com.peldelia.emp.client.debug.Log.e("界面运行", "执行JS代码"+e.toString(), e);
              Log.e("v8 ","evaluate"+e.toString());
              runtime.executeVoidScript(b_source);  
          }
            
        } catch (IOException e) {
            e.printStackTrace();
            // A failure reading the stream skips the loaded source and runs the fallback page
            // directly.
            runtime.executeVoidScript("Emp.page.setId('_body_689170428');var _nav_2023446650=new Emp.Nav({'id':'_nav_2023446650','title':'页面未找到','enableLeft':'true'});Emp.page.add(_nav_2023446650);var _div_687602849=new Emp.Panel({'layout':'VBox','hAlign':'center','width':'360','id':'_div_687602849','vAlign':'middle','height':'640'});_div_687602849.addEvent('onClick',goBack);var _input_1921460207=new Emp.Label({'id':'_input_1921460207','value':'该页面未找到，请检查'});_div_687602849.add(_input_1921460207);var _input_1142751812=new Emp.Label({'id':'_input_1142751812','value':'点击空白处返回上一页'});_div_687602849.add(_input_1142751812);Emp.page.add(_div_687602849);function goBack(){$M.page.goBack()}Emp.page.render();");
        }finally{
            try {
                // The finally block closes the stream on every path through the try, including
                // when the fallback script throws.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行脚本
     * 
     * @param source
     */
    @Override
    public void evaluate(String source)  {
        if(runtime==null){
            return;
        }
        try {
            // Unlike the stream overload, a failing string script is only logged and swallowed; no
            // fallback page is run.
            runtime.executeVoidScript(source);
        } catch (Exception e) {
            e.printStackTrace();
            com.peldelia.emp.client.debug.Log.e("界面运行", "执行JS代码"+e.toString(), e);
            Log.e("v8 ","evaluateString"+e.toString());
        }
    }

    @Override
    public void dispose() {
        // Once runtime is null, evaluate returns at once and releaseLocker does nothing.
        runtime.close();
        empBrdiger=null;
        runtime=null;
    }

}
