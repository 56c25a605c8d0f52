/*
 * Exposes JSON-string entry points to an AbilityNativeModel host. They check whether a fixed print
 * app is installed and send a file to it through an ACTION_VIEW intent. Others start location
 * updates from the GPS or network provider, report whether the GPS provider is enabled, and open
 * the location settings. Each fix reaches the shared locationListener, which converts it from GPS
 * to AMap coordinates with the converter field and posts it through EventManager.callBack under
 * event names prefixed by the model id. getCurrentPosition must run before any callback, because
 * it creates the converter and locationManager that the listener and getLanLngDate use.
 */
package com.peldelia.zkc.bluetooth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.File;

public class ZhongzhiUtils extends AbilityNativeModel {
    private static final long serialVersionUID = 1L;

    @Override
    public void setContext(BaseActivity context) {
        // This activity supplies the package manager, system services and startActivity used by
        // every entry point.
        this.context = context;
    }

    /**是否安装"com.dynamixsoftware.printershare.amazon"这个打印应用
     * modelId: ZhongzhiUtils
     * functionName: isSharePrintApkInstalled
     * @param： （无）
     * @returns: result: true false
     */
    public String isSharePrintApkInstalled (String json) {
        // On failure the result carries the message "false" instead of success.
        boolean isInstalled=appIsInstalled(context,"com.dynamixsoftware.printershare.amazon");
        if(isInstalled){
            return ResultUtil.getSuccessResult().toString();
        }else {
            return ResultUtil.getFailureResult("false").toString();
        }
    }

    /**通过打印应用将原生APP中的文件打印出来
     * functionName: sharePrint
     * @param：（
          type ：文件类型, 例如:"application/pdf",
          file ：文件路径, 例如:"zik://a.pdf",
     * ）
     * @returns:
     */
    public void sharePrint (String json) {
        JSONObject object=JSONObject.parseObject(json);
        String filePath=object.getString("file");
        String path= ResourceManager.getResourcePathFormRes(filePath);
        Log4j.debug("路径为======"+path);
        String type=object.getString("type");
        sharePrint(Uri.fromFile(new File(path)),type);
    }

    /**获取当前位置(经纬度)
     * modelId: ZhongzhiUtils
     * functionName: getCurrentPosition
     * @param：（
         model: "",//获取定位的方式 gps定位 网络定位 LocationManager.GPS_PROVIDER NETWORK_PROVIDER
         minTime: "",//最短时间间隔
         minDistance: "",//最短距离间隔
     * ）
     * @returns: result: (经纬度结果合并到了一个字符串上字符串用逗号隔开)
     */
    public void getCurrentPosition (String json) {
        String model;
        int minTime,minDistance;
        JSONObject object=JSONObject.parseObject(json);
        model=object.getString("model");
        // fastjson's getIntValue yields 0 when a key is missing, so missing limits request updates
        // as often as the provider allows.
        minTime=object.getIntValue("minTime");
        minDistance=object.getIntValue("minDistance");
        //坐标系转换(将GPS坐标转换成高德地图上的坐标)
        converter= new CoordinateConverter();
        // A new converter replaces the old one on each call. The listener reads the field at
        // callback time, so it always uses the newest converter.
        converter.from(CoordinateConverter.CoordType.GPS);
        locationManager =(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The returned location is not used. Results come only from updates delivered to
        // locationListener.
        locationManager.getLastKnownLocation(locationManager.getBestProvider(getCriteria(), true));
        Log4j.debug("模式为=="+model+"最短时间为=="+minTime+"最短距离为=="+minDistance);
        // Only the exact strings "GPS" and "NETWORK" request updates, and any other value starts
        // nothing. A missing "model" key makes equals throw a NullPointerException.
        if(model.equals("GPS")){
            Log4j.debug("正在使用gps定位");
            getLanLngDate(LocationManager.GPS_PROVIDER,Integer.valueOf(minTime),Integer.valueOf(minDistance),locationListener);
        }
        if(model.equals("NETWORK")){
            Log4j.debug("正在使用网络定位");
            getLanLngDate(LocationManager.NETWORK_PROVIDER,Integer.valueOf(minTime),Integer.valueOf(minDistance),locationListener);
        }
    }

    /**检测GPS定位是否开启
     * modelId: ZhongzhiUtils
     * functionName: isProviderEnabled
     * @param:（
         （无）
     * ）
     * @returns:
     */
    public String isProviderEnabled  (String json) {
        // Checks only the GPS provider. An enabled network provider still yields failure.
        if(isProviderEnabled(context)){
            return ResultUtil.getSuccessResult().toString();
        }else {
            return ResultUtil.getFailureResult("false").toString();
        }
    }


     /**打开定位设置
      * modelId: ZhongzhiUtils
      * functionName: openGPS
      * @param:（
      *无）
      * ）
      * @returns: 
      */ 
    public void openGPS (String json) {
        openGPSLocation();
    }



    /**
     * 检测指定应用是否安装
     * @param context
     * @param packageName
     * @return  是否安装
     */
    public static boolean appIsInstalled(Context context,String packageName){
        boolean result=false;
        try {
            //获得包管理器
            PackageManager packageManager=context.getPackageManager();
            //获取指定包的信息,未安装时抛出异常
            packageManager.getPackageInfo(packageName,  0);
            result=true;
        }catch (PackageManager.NameNotFoundException e){
        }
        return result;
    }

    /**
     * 通过第三方打印应用,进行打印
     */
    public void sharePrint(Uri uri , String type){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent can open only the print app. If the app is absent, startActivity throws
        // ActivityNotFoundException, which is not caught here, so isSharePrintApkInstalled can be
        // checked first.
        intent.setPackage("com.dynamixsoftware.printershare.amazon");
        intent.setDataAndType(uri, type);
        context.startActivity(intent);
    }

    //gps定位,网络定位
    public void getLanLngDate(String locationProvider,int minTime,int minDisdance,LocationListener locationListener){
        //requestLocationUpdates()方法的minTime和minDistance两个参数,前者代表的是通知的最小时间间隔,单位是毫秒,后者代表的是产生的最小位移间隔,单位是米
            locationManager.requestLocationUpdates(locationProvider,minTime, minDisdance,  locationListener);
    }

    //定位对外暴露的方法内集成
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log4j.debug("onStatusChanged");
            // The event name is the model id plus the callback name, and the provider name is the
            // payload.
            EventManager.callBack(getContext(),getModelId()+"onStatusChanged", provider, "");
         }

        @Override
        public void onProviderEnabled(String provider) {
            Log4j.debug("onProviderEnabled");
            EventManager.callBack(getContext(),getModelId()+"onProviderEnabled", provider, "");
          }

        @Override
        public void onProviderDisabled(String provider) {
            Log4j.debug("onProviderDisabled");
            EventManager.callBack(getContext(),getModelId()+"onProviderDisabled", provider, "");

          }
        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are dropped without any callback.
            if(location!=null){
                //当坐标改变时触发此函数
                LatLng  latLng=new LatLng(location.getLatitude(),location.getLongitude());
                // The converter was set to GPS input in getCurrentPosition, which must have run
                // first.
                converter.coord(latLng);
                LatLng desLatLng = converter.convert();
                // The payload puts longitude first, then latitude, separated by a comma.
                EventManager.callBack(getContext(),getModelId()+"onLocationChanged",desLatLng.longitude+","+desLatLng.latitude , "");
                Log4j.debug("经度"+desLatLng.longitude+",,,,,,纬度"+desLatLng.latitude);
            }
         }
       };
    private LocationManager locationManager;
    private CoordinateConverter converter;
    private Criteria getCriteria(){
        // Used only to choose a provider for getLastKnownLocation. It asks for fine accuracy,
        // speed and bearing, no cost and low power, and does not require altitude.
        Criteria criteria=new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     *  打开GPS 定位
     *  工具类方法 为对外暴露接口
     */
    public void openGPSLocation(){
       // Nothing opens when GPS is already on. FLAG_ACTIVITY_NEW_TASK lets the context start the
       // settings screen even if it is not an activity.
       if(!isProviderEnabled(context)){
           Intent intent = new Intent();
           intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           try {
               context.startActivity(intent);
           } catch (ActivityNotFoundException ex) {
               // If no location settings screen exists, the general settings screen opens instead,
               // and a second failure is only logged.
               intent.setAction(Settings.ACTION_SETTINGS);
               try {
                   context.startActivity(intent);
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       }

    }

    /**
     *  判断GPS Provider是否可用
     * @param context
     * @return
     */
    public static boolean isProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ;
    }
}
