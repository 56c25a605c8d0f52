/*
 * Wraps a map view from the Tencent map SDK as a script-driven widget and reports map events
 * through EventManager.callBack, under names made of the model id plus a suffix such as
 * onMarkViewClick. creatUi builds the view tree and registers a lifecycle broadcast receiver.
 * render then fetches the TencentMap into aMap, applies the widget properties and installs the
 * click, drag, gesture and camera listeners. The public setters take strings or JSON text to add
 * markers, callouts, polylines or clustered items, so they need aMap and must run after render.
 * The gesture and camera listeners share isMapOnTouch, and the camera listener also reads
 * centerMarker and centerInfoMarker, which setMarkers and setInfoMarks assign.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.Cluster;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.view.DefaultClusterRenderer;
import com.tencent.tencentmap.mapsdk.vector.utils.ui.IconGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Members such as context, getContext, getModelId, getProperty and setNativeWidget are not
 * declared here and come from BaseWidgetModel.
 */
public class NativeTencentMap extends BaseWidgetModel implements Serializable{
    private static final long serialVersionUID = 5883991469963294579L;
    /**
     * Registered in creatUi for the "activityEvent" action; it unregisters itself when a broadcast
     * carries eventType onDestroy.
     */
    private ActivityBroadcast receiver = null;
    private LinearLayout layoutRoot;
    /**
     * Static, so all instances share one MapView: each creatUi replaces it, and the onDestroy
     * handler of any instance sets it to null for all of them.
     */
    private static MapView mMapView;
    /**
     * A new source is created each time setShowsUserLocation receives "true", and it is handed to
     * the map as its location source.
     */
    private DemoLocationSource locationSource;
    
    /**
     * Taken from mMapView on the first render and kept for later renders; every setter and
     * listener goes through it, so none of them can run before render.
     */
    private TencentMap aMap;
    /**
     * Holds the last level passed to setZoom; getZoom reads the live level from the camera instead
     * of this field.
     */
    private Integer currZoom;
    /**
     * Created lazily by setMainCbMoreCustomMarked and reused by later calls, which clear its items
     * first.
     */
    private ClusterManager mClusterManager;
    /**
     * Callout view inflated by setMarkersWithCallout. Only the view from the last array item is
     * kept, and CustomInfoWindowAdapter refills and returns this one view for every marker.
     */
    private View mmmWindow = null;
    /**
     * Marker from setMarkers whose item carried beCenter. While it or centerInfoMarker is
     * non-null, camera moves started by a touch fire the drag start and end events.
     */
    public Marker centerMarker = null;
    /**
     * Marker from setInfoMarks whose item carried beCenter; it plays the same part as centerMarker
     * in the camera listener.
     */
    public Marker centerInfoMarker = null;
    /**
     * Set by the gesture listener's onDown and cleared when a camera move finishes, so camera
     * events count as drags only when a finger started them.
     */
    Boolean isMapOnTouch = false;

    public NativeTencentMap(BaseActivity context) {
        super(context);
    }

    /**
     * Must run before render, because render resumes and queries the MapView created here.
     */
    public void creatUi() {
        super.creatUi();
        // 建立与容器的连接管道，以广播作为拦截器
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach ActivityBroadcast, which then branches on the
        // eventType extra.
        filter.addAction("activityEvent");
        receiver = new ActivityBroadcast();
        context.registerReceiver(receiver, filter);

        // layoutRoot is the container handed to the widget system; the map fills it through
        // MATCH_PARENT.
        layoutRoot = new CustomTecentMapLayout(getContext());

        mMapView = new MapView(getContext());
        mMapView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        layoutRoot.addView(mMapView);
        // layoutRoot, not the MapView itself, becomes the widget's native view.
        setNativeWidget(layoutRoot);
    }

    /**
     * Each call registers the listeners below again, replacing those from an earlier render.
     */
    public void render() {
        super.render();
        // Resumes the map view on every render; aMap is looked up only once, so later renders
        // reuse the same TencentMap.
        mMapView.onResume();
        if(aMap==null){
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings();
        // Default zoom of 14, applied before the properties so that a "zoom" property overrides
        // it.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));// 14 地图生命周期中会用到的当前地图视图的缩放级别

        // ================//是否显示我的位置信息
        if (getProperty("showsUserLocation") != null) {
            // Properties apply in a fixed order: location, traffic, zoom, center, satellite,
            // polylines, zoom range. Center comes after zoom, so setCenter projects its point at
            // the requested zoom.
            setShowsUserLocation(getProperty("showsUserLocation"));
        }

        if (getProperty("traffic") != null) {
            setTraffic(getProperty("traffic"));
        }
        if (getProperty("zoom") != null) {
            // 地图放大比例
            setZoom(getProperty("zoom"));
        }
        
        if (getProperty("center") != null) {
            //中心点
            setCenter(getProperty("center"));
        }        
        if (getProperty("satellite") != null) {
            //卫星模式/普通模式
            setSatellite(getProperty("satellite"));
        }  
        if (getProperty("polylineArray") != null) {
          //地图画线
            setPolylineArray(getProperty("polylineArray"));
        }
          if (getProperty("zoomRange") != null) {
            //设置地图放大/缩小的最大比例
              setZoomRange(getProperty("zoomRange"));
          }  
        /**
         * 给地图设置监听Marker点击事件
         */
        aMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            
            public boolean onMarkerClick(Marker marker) {
                // Markers from setMarkers, setInfoMarks and setMarkersWithCallout carry a content
                // description, and it is reported as the marker's tag.
                String onMarkViewClickTag = (String)marker.getContentDescription();
                // A description that is empty per isEmpty is replaced by "longitude,latitude", for
                // example "118.88,32.05", so the script can still tell markers apart.
                if(isEmpty(onMarkViewClickTag)){              
                    onMarkViewClickTag = marker.getPosition().longitude + "," + marker.getPosition().latitude;
                    EventManager.callBack(getContext(), getModelId() + "onMarkViewClick", onMarkViewClickTag,"");                    
                }
                else {
                    EventManager.callBack(getContext(), getModelId() + "onMarkViewClick", onMarkViewClickTag,"");
                }
                // Hides any open info window and returns false, so the click is not reported as
                // consumed.
                marker.hideInfoWindow();
                return false;
        }});
        
        // Only items that setMarkers adds with a dragTag are draggable and get a tag through
        // setTag, and these handlers read that tag.
        TencentMap.OnMarkerDragListener listener = new TencentMap.OnMarkerDragListener() {

            public void onMarkerDrag(Marker arg0) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                // The start payload is just the tag text.
                String dragTag = marker.getTag().toString();
                EventManager.callBack(getContext(), getModelId() + "onTencentMapMarkerStartDrag", dragTag,"");   
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                String contentDescription = marker.getTag().toString();
                // The end payload is "tag,latitude,longitude", for example "pin1,32.05,118.88". It
                // puts latitude first, the reverse of the marker click payload.
                String dragTagAndArgs = contentDescription + 
                                                            "," + marker.getPosition().latitude +
                                                            "," + marker.getPosition().longitude;
                EventManager.callBack(getContext(), getModelId() + "onTencentMapMarkerEndDrag", dragTagAndArgs,"");  
            }
        };
        aMap.setOnMarkerDragListener(listener);
       //设置地图手势变化监听
        aMap.addTencentMapGestureListener(new TencentMapGestureListener(){
            @Override
            public boolean onDoubleTap(float x, float y) {
                return false;
            }

            @Override
            public boolean onSingleTap(float x, float y) {
                return false;
            }

            @Override
            public boolean onFling(float x, float y) {
                return false;
            }

            @Override
            public boolean onScroll(float x, float y) {
                return false;
            }

            @Override
            public boolean onLongPress(float x, float y) {
                return false;
            }

            @Override
            public boolean onDown(float x, float y) {
                // Marks the camera changes that follow as touch-driven; onCameraChangeFinished
                // clears the mark.
                isMapOnTouch = true;
                return false;
            }

            @Override
            public boolean onUp(float x, float y) {
                return false;
            }

            @Override
            public void onMapStable() {
            }
        });
        
        //地图位置变化监听
        aMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener(){
            // Lives in this listener instance: 0 means no start event has been sent for the
            // current drag, and 1 means one has.
            int startDragTag = 0;
            @Override
            public void onCameraChange(CameraPosition arg0) {  
                LatLng target = arg0.target;
                if(isMapOnTouch){
                    if(centerMarker!=null){
                    }
                    if(centerInfoMarker!=null){
                    }
                    //防止多次通知拖动回调
                    if(centerMarker!=null||centerInfoMarker!=null){
                        if(this.startDragTag==0){
                            EventManager.callBack(getContext(), getModelId() + "onTencentMapStartDrag", "mapBeGrag","");
                        }
                        this.startDragTag = 1;
                    }
                }
            }

            @Override
            public void onCameraChangeFinished(CameraPosition arg0) {
                // The finished payload is "latitude,longitude" of the new camera target, for
                // example "32.05,118.88".
                LatLng target = arg0.target; 
                double latitude = target.latitude;
                double longitude = target.longitude;
                // Without a touch or without a center marker, no end event is sent, and
                // startDragTag is left as it is.
                if(isMapOnTouch&&(centerMarker!=null||centerInfoMarker!=null)){
                    String dragTagAndArgs =  latitude + "," + longitude;
                    EventManager.callBack(getContext(), getModelId() + "onTencentMapEndDrag", dragTagAndArgs,"");
                    this.startDragTag = 0;
                }
                // Cleared after every finished move, touch-driven or not, so a later programmatic
                // move such as setCenter is not taken for a drag.
                isMapOnTouch = false;
            }
         });
    }
    

    //定位上报
    class DemoLocationSource implements LocationSource,
            TencentLocationListener {

        private Context mContext;
        private TencentLocationManager locationManager;
        private TencentLocationRequest locationRequest;
        private OnLocationChangedListener mChangedListener;
        /**
         * Prepares the location manager and a request with a 1000 ms interval; updates start only
         * when the map calls activate.
         */
        public DemoLocationSource(Context context) {
            super();
            mContext = context;
            // 创建定位管理对象
            locationManager = TencentLocationManager
                    .getInstance(mContext);
            // 创建定位请求对象
            locationRequest = TencentLocationRequest.create();
            locationRequest.setInterval(1000);
        }

        /**
         * Stores the map's listener and starts updates. The return code of requestLocationUpdates
         * is mapped to onFailureUpdateUserLocation messages: 1 means the device lacks the basic
         * conditions for the location service, 2 means the key in the manifest is wrong, and 3
         * means libtencentloc.so failed to load.
         */
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            // 设置回调，用以更新显示位置。

            mChangedListener = onLocationChangedListener;
            // 开始定位
            int err = locationManager
                    .requestLocationUpdates(locationRequest, this);
            // Any other code, 0 included, sends nothing here; later results arrive through
            // onLocationChanged.
            switch (err) {
            case 1:
                EventManager.callBack(getContext(), getModelId()+"onFailureUpdateUserLocation", "设备缺少使用腾讯定位服务需要的基本条件！", "");
                break;
            case 2:
                EventManager.callBack(getContext(), getModelId()+"onFailureUpdateUserLocation", "manifest 中配置的 key 不正确！", "");
                break;
            case 3:
                EventManager.callBack(getContext(), getModelId()+"onFailureUpdateUserLocation", "自动加载libtencentloc.so失败！", "");
                break;
            default:
                break;
            }
        }

        /**
         * Stops updates and drops every reference. onPause and onResume use locationManager, so
         * they only work before this call.
         */
        public void deactivate() {
            locationManager.removeUpdates(this);
            mContext = null;
            locationManager = null;
            locationRequest = null;
            mChangedListener = null;
        }

        public void onLocationChanged(TencentLocation tencentLocation, int error,
                String reason) {
            // A fix is forwarded only when it is ERROR_OK and a listener is set. A good fix that
            // arrives while no listener is set falls into the else branch and is reported as a
            // general failure.
            if (error == TencentLocation.ERROR_OK && mChangedListener != null) {
                // Copies provider, coordinates, accuracy and bearing into an android Location, the
                // type the map's listener takes.
                Location location = new Location(tencentLocation.getProvider());
                // 设置坐标对象
                location.setLatitude(tencentLocation.getLatitude());
                location.setLongitude(tencentLocation.getLongitude());
                location.setAccuracy(tencentLocation.getAccuracy());
                location.setBearing(tencentLocation.getBearing());
                // 将位置信息返回给地图
                mChangedListener.onLocationChanged(location);
                // setCenter expects "longitude,latitude", the order that coventPosition parses.
                setCenter(tencentLocation.getLongitude() + "," + tencentLocation.getLatitude()); 
                // Success reports longitude first and latitude second as two separate arguments.
                EventManager.callBack(getContext(), getModelId()+"onSuccessUpdateUserLocation", tencentLocation.getLongitude(), tencentLocation.getLatitude());
                // Both branches turn the location layer off, so each result, good or bad, ends
                // with it disabled.
                aMap.setMyLocationEnabled(false);
            } else {
                // Only ERROR_NETWORK gets its own message; every other error code is reported as a
                // general location failure.
                if(error == TencentLocation.ERROR_NETWORK){
                    EventManager.callBack(getContext(), getModelId()+"onFailureUpdateUserLocation", "网络出错！", "");
                }
                else{
                    EventManager.callBack(getContext(), getModelId()+"onFailureUpdateUserLocation", "定位失败！", "");
                }
                aMap.setMyLocationEnabled(false);
            }
        }

        public void onStatusUpdate(String name, int status, String desc) {
            
        }

        /**
         * onPause and onResume are not called anywhere here; they pause and restart updates on the
         * same request.
         */
        public void onPause() {
            locationManager.removeUpdates(this);
        }

        public void onResume() {
            locationManager.requestLocationUpdates(locationRequest, this);
        }

    }

    public void setShowsUserLocation(String showsUserLocation) {
        if (showsUserLocation != null) {
            // Only the exact string "true" turns location on. null leaves the map unchanged, and
            // any other string turns the layer off.
            if ("true".equals(showsUserLocation)) {
                locationSource = new DemoLocationSource(getContext());
                //设置自定义定位资源
                aMap.setLocationSource(locationSource);
                // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
                aMap.setMyLocationEnabled(true);
            } else {              
                 aMap.setMyLocationEnabled(false);
            }
        }
    }
    /**
     * 
     * <p>
     * 方法描述：地图到底的中心点设置的方法
     * @param center
     */
    public void setCenter(String center) {      
        // Converts the coordinate to a screen pixel under the current projection and centers the
        // map on that pixel, so the result depends on the camera at call time.
        Point pot = aMap.getProjection().toScreenLocation(coventPosition(center));
        aMap.setPointToCenter(pot.x,pot.y);
    } 
    /**
     * 把传过来的位置转换为坐标
     * @param p
     * @return
     */
    private LatLng coventPosition(String p){
    	 // Input is "longitude,latitude": "118.88,32.05" gives LatLng(32.05, 118.88). Both parts
    	 // go through Float.parseFloat before widening to double, and fewer than two parts throws
    	 // ArrayIndexOutOfBoundsException.
    	 String[] pos = p.split(",");
         return new LatLng(Float.parseFloat(pos[1]),Float.parseFloat(pos[0]));
    }
    /**
     * 
     * <p>
     * 方法描述：用于设置地图放大/缩小的范围
     * param String zoomRange    in  格式为:"11,16"  11为  地图放小最小比例  16为地图放大最大比例
     */
     public void setZoomRange(String zoomRange){
         // Both parts go through Integer.parseInt, so "11,16" works while "11.5,16" throws
         // NumberFormatException. The first part sets the minimum level and the second the
         // maximum.
         String[] zoom = zoomRange.split(",");
         aMap.setMinZoomLevel(Integer.parseInt(zoom[0]));
         aMap.setMaxZoomLevel(Integer.parseInt(zoom[1]));
     }
     
    /**
     * 
     * <p>
     * 方法描述：用于设置地图路况模式
     * @param traffic
     */
     public void setTraffic(String traffic) {
        // Only "true" enables traffic; any other text disables it, and null changes nothing.
        if (traffic != null) {
            if ("true".equals(traffic)) {
                aMap.setTrafficEnabled(true);
            } else {
                aMap.setTrafficEnabled(false);
            }
        }
    }
     
     /**
      * 
      * <p>
      * 方法描述：设置地图模式; true:卫星图  false:普通图
      * @param traffic
      */
      public void setSatellite(String traffic) {
         // The parameter holds the satellite flag: "true" selects satellite imagery, any other
         // text the normal map, and null changes nothing.
         if (traffic != null) {
             if ("true".equals(traffic)) {
                 aMap.setMapType(TencentMap.MAP_TYPE_SATELLITE);
             } else {
                 aMap.setMapType(TencentMap.MAP_TYPE_NORMAL);
             }
         }
     }
    /**
     * 
     * <p>
     * 方法描述：设置地图的缩放比例
     * @param zoom
     */
    public void setZoom(String zoom) {
        // Integer.parseInt accepts "15" but throws on "15.5" or on an empty string.
        currZoom = Integer.parseInt(zoom);        
        aMap.moveCamera(CameraUpdateFactory.zoomTo(currZoom));
    }
    
    /**
     * 
     * <p>
     * 返回地图的缩放比例
     */
    public String getZoom() {
        // Returns the live camera zoom as a float string, for example "14.0" after setZoom("14").
        Log4j.debug("比例==" + String.valueOf(aMap.getCameraPosition().zoom));
        return String.valueOf(aMap.getCameraPosition().zoom);
    }
    
    /**
     * 
     * <p>
     * 方法描述：给地图打点
     * @param marker
     */
    public void setMarker(String marker) {
        // Expects an object with pos as "longitude,latitude" plus optional icon, title and
        // detailTitle.
        JSONObject p = JSONObject.parseObject(marker);
        String icon = p.getString("icon"); 
        String pos = p.getString("pos"); 
        String title = p.getString("title");
        String detailTitle = p.getString("detailTitle");
                
        // Emptiness here means null or "", unlike isEmpty, so the text "null" counts as an icon
        // path or a title.
        if(icon != null && !"".equals(icon)){
            // A non-empty icon loads a local bitmap through ImageUtil, otherwise the SDK default
            // marker is used. A non-empty title or detailTitle adds a title and snippet, so the
            // marker gets an info window.
            if((title != null && !"".equals(title)) || (detailTitle!=null && !"".equals(detailTitle))){//侧方带弹出框的
                    aMap.addMarker(new MarkerOptions()
                            .position(coventPosition(pos))
                            .icon(BitmapDescriptorFactory
                                            .fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(icon,context,false)))
                            .draggable(false)
                            .title(title)
                            .snippet(detailTitle))
                            .setOnTapMapViewBubbleHidden(true);
            }
            else{//只有图标的
                aMap.addMarker(new MarkerOptions()
                        .position(coventPosition(pos))
                        .icon(BitmapDescriptorFactory
                                        .fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(icon,context,false)))
                        .draggable(false))
                        .setOnTapMapViewBubbleHidden(true);
            } 
        }
        else{
            if((title != null && !"".equals(title)) || (detailTitle!=null && !"".equals(detailTitle))){//带气泡的
                aMap.addMarker(new MarkerOptions()
                        .position(coventPosition(pos))
                        .icon(BitmapDescriptorFactory.defaultMarker(210))
                        .draggable(false)
                        .title(title)
                        .snippet(detailTitle))
                        .setOnTapMapViewBubbleHidden(true);
            }
            else {
                aMap.addMarker(new MarkerOptions()
                    .position(coventPosition(pos))
                    .icon(BitmapDescriptorFactory.defaultMarker(210))
                    .draggable(false))
                    .setOnTapMapViewBubbleHidden(true);  
            }
        }
            //地图点击事件的处理
        aMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {
            
            @Override
            public void onMapClick(LatLng arg0) {
                
            }
        });
            //Marker信息窗口点击事件
            aMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {      
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The payload is title, snippet and "longitude,latitude" as separate
                    // arguments.
                    String position = String.valueOf(marker.getPosition().longitude)+","+String.valueOf(marker.getPosition().latitude);                    
                    EventManager.callBack(getContext(), getModelId() + "onCallOutViewClick", marker.getTitle(),marker.getSnippet(),position);
                }

                @Override
                public void onInfoWindowClickLocation(int arg0, int arg1,
                        int arg2, int arg3) {
                    
                }              
            });
    }
     /**
      * Each item needs latitude, longtitude (spelled as here), width and height in dp, and icon.
      * The marker icon is an image of a sized, textless TextView whose background is the icon.
      */
     public void setOnlyIconMarkers(String jsonString) {
         Log.e("tmap","setOneMarkers");
         if (jsonString != null) {
             // A null string skips the loop, and an empty array adds nothing.
             JSONArray jsonArray = JSONArray.parseArray(jsonString.toString());
             for (int i = 0; i < jsonArray.size(); i++) {        
                 TextView textView = new TextView(context);
                 double x = jsonArray.getJSONObject(i).getDouble("latitude");
                 double y = jsonArray.getJSONObject(i).getDouble("longtitude");
                 textView.setWidth(Tools.dip2px(context, jsonArray.getJSONObject(i).getFloat("width").floatValue()));
                 textView.setHeight(Tools.dip2px(context, jsonArray.getJSONObject(i).getFloat("height").floatValue()));

                 
                 // The icon name is first resolved to a file path through ResourceManager.
                 String iconPath = ResourceManager.getResourcePathFormRes(jsonArray.getJSONObject(i).getString("icon"));

                 Log.e("tmap",iconPath+"");
                 LatLng latLng = new LatLng(x,y);
                 Drawable drawable = Drawable.createFromPath(iconPath);
                 if (drawable == null) {
                     iconPath = ResourceManager.convertToAssetPath(iconPath);
                     InputStream input = null;
                     try {
                         input = AppManager.getApp().getAssets()
                                 .open(iconPath.replace("assets://", ""));
                     } catch (IOException e) {
                         // An open failure is only printed. The drawable then stays null and the
                         // marker shows a blank icon of the given size.
                         e.printStackTrace();
                     }
                     if (input != null) {
                         drawable = ImageUtil.bitmap2Drawable(BitmapFactory.decodeStream(input));
                     }
                 }
                 textView.setBackground(drawable);
                 // fromView draws the view at this point, so all sizing and background must be set
                 // before it.
                 BitmapDescriptor icon = BitmapDescriptorFactory.fromView(textView);
                 MarkerOptions options = new MarkerOptions().position(latLng).icon(icon);                 
                 aMap.addMarker(options);
             }

         }
     }
    
    /**
     * Builds each callout as a bitmap marker icon rather than a real info window, so it is visible
     * without a tap. Each item needs latitude and longtitude; titles, colours, fonts and beCenter
     * are optional.
     */
    public void setInfoMarks(String jsonString) {
        if (jsonString != null) {
            JSONArray jsonArray = JSONArray.parseArray(jsonString.toString());
            for (int i = 0; i < jsonArray.size(); i++) {

                String buttonString = jsonArray.getJSONObject(i).getString("leftTitle");
                String title = jsonArray.getJSONObject(i).getString("title");
                String snippet = jsonArray.getJSONObject(i).getString("subTitle");
                
                String onMarkViewClickTag = jsonArray.getJSONObject(i).getString("onMarkViewClickTag");
                
                String leftBackColor = jsonArray.getJSONObject(i).getString("leftBackColor");
                // Colours that are empty per isEmpty default to opaque white backgrounds and
                // opaque black text, and font sizes default to 20 before Tools.adapterSP.
                if(isEmpty(leftBackColor)) leftBackColor = "#FFFFFFFF";
                int callOutLeftBackColor = Color.parseColor(leftBackColor);
                
                String rightBackColor = jsonArray.getJSONObject(i).getString("rightBackColor");
                if(isEmpty(rightBackColor)) rightBackColor = "#FFFFFFFF";
                int callOutRightBackColor = Color.parseColor(rightBackColor);
                
                String titleFont = jsonArray.getJSONObject(i).getString("titleFont");
                if(isEmpty(titleFont)) titleFont = "20";
                float callOutTitleFont = Tools.adapterSP(Integer.parseInt(titleFont));
                
                String subTitleFont=jsonArray.getJSONObject(i).getString("subTitleFont");
                if(isEmpty(subTitleFont)) subTitleFont = "20";
                float callOutSubTitleFont = Tools.adapterSP(Integer.parseInt(subTitleFont));
                
                String leftTitleFont=jsonArray.getJSONObject(i).getString("leftTitleFont");
                if(isEmpty(leftTitleFont)) leftTitleFont = "20";
                float callOutLeftTitleFont = Tools.adapterSP(Integer.parseInt(leftTitleFont));
                
                String titleColor=jsonArray.getJSONObject(i).getString("titleColor");
                if(isEmpty(titleColor)) titleColor = "#ff000000";
                int callOutTitleColor = Color.parseColor(titleColor);
                
                String subTitleColor=jsonArray.getJSONObject(i).getString("subTitleColor");
                if(isEmpty(subTitleColor)) subTitleColor = "#ff000000";
                int callOutSubTitleColor = Color.parseColor(subTitleColor);
                
                String leftTitleColor=jsonArray.getJSONObject(i).getString("leftTitleColor");
                if(isEmpty(leftTitleColor)) leftTitleColor = "#ff000000";
                int callOutLeftTitleColor = Color.parseColor(leftTitleColor);
                
                // A fresh layout is inflated for each item because that view's image becomes the
                // item's own icon.
                View mWindow = context.getLayoutInflater()
                        .inflate(ResourceUtil.getLayoutId(getContext(), "tencentmap_window"), null);
                
                 TextView tv_Title = (TextView) mWindow.findViewById(ResourceUtil.getId(getContext(), "title"));
                 TextView tv_Snippet = (TextView) mWindow.findViewById(ResourceUtil.getId(getContext(), "snippet"));
                 TextView tv_leftText = (TextView) mWindow.findViewById(ResourceUtil.getId(getContext(), "left_textview"));
                   
                 // A missing left title or title leaves blank text and keeps the view's default
                 // styling; a missing subTitle hides the snippet view so it takes no space.
                 if (buttonString != null) {
                     tv_leftText.setText(buttonString);
                     tv_leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, callOutLeftTitleFont);
                     tv_leftText.setTextColor(callOutLeftTitleColor);
                 }
                 else {
                     tv_leftText.setText("");
                 }
                 
                 if (snippet != null) {
                     tv_Snippet.setText(snippet);
                     tv_Snippet.setTextSize(TypedValue.COMPLEX_UNIT_SP, callOutSubTitleFont);
                     tv_Snippet.setTextColor(callOutSubTitleColor);
                 }
                 else{
                     tv_Snippet.setVisibility(View.GONE);
                 }
              
                 if (title != null) {        
                     tv_Title.setText(title);
                     tv_Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, callOutTitleFont);
                     tv_Title.setTextColor(callOutTitleColor);
                 }
                 else
                     tv_Title.setText("");
                 
                 View tencentmap_window_ll = (View) mWindow.findViewById(ResourceUtil.getId(getContext(), "tencentmap_window_ll"));
                 // The right part is rounded by 5 dp on all four corners.
                 GradientDrawable RightGD = new GradientDrawable();  
                 RightGD.setColor(callOutRightBackColor);  
                 RightGD.setCornerRadius(Tools.dip2px(context, 5f));  
                 tencentmap_window_ll.setBackground(RightGD);  
                 
                 GradientDrawable leftGD = new GradientDrawable();  
                 leftGD.setColor(callOutLeftBackColor); 
                 // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and
                 // bottom-left, so the left label is rounded only on its left side and meets the
                 // right part with square corners.
                 leftGD.setCornerRadii(new float[] { Tools.dip2px(context, 5f), Tools.dip2px(context, 5f), 0, 0,0, 0, Tools.dip2px(context, 5f), Tools.dip2px(context, 5f) }); 
                 tv_leftText.setBackground(leftGD);              
 
                 // The whole inflated callout, left label included, is drawn into this one icon.
                 BitmapDescriptor icon = BitmapDescriptorFactory.fromView(mWindow);

                 // Any non-null beCenter makes the item the center callout; a later beCenter item
                 // overwrites centerInfoMarker. Anchor y 1.3 puts the coordinate 0.3 icon heights
                 // below the icon's bottom edge, so the callout sits above its point.
                 if(jsonArray.getJSONObject(i).getString("beCenter") != null){
                     centerInfoMarker = aMap.addMarker(
                             new MarkerOptions().position(new LatLng(Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")),Double.parseDouble(jsonArray.getJSONObject(i).getString("longtitude")))).icon(icon)
                             .contentDescription(onMarkViewClickTag)
                             .anchor(0.5f, 1.3f)
                             );    
                     
                     // Fixes the marker at the pixel where its coordinate projects under the
                     // current camera. The coordinate is parsed again here as float, while the
                     // marker position above uses double.
                     Point pot = aMap.getProjection().toScreenLocation(new LatLng(Float.parseFloat(jsonArray.getJSONObject(i).getString("latitude")),Float.parseFloat(jsonArray.getJSONObject(i).getString("longtitude"))));
                     centerInfoMarker.setFixingPoint(pot.x, pot.y);  
                     centerInfoMarker.setFixingPointEnable(true);  
                 }
                 else
                     aMap.addMarker(
                         new MarkerOptions().position(new LatLng(Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")),Double.parseDouble(jsonArray.getJSONObject(i).getString("longtitude")))).icon(icon)
                         .contentDescription(onMarkViewClickTag)
                         .anchor(0.5f, 1.3f)
                         );
            }
        }
    }
    
    /**
     * Each item needs width, height, latitude, longtitude and icon. content is optional, and
     * contentFont and contentColor are applied only when non-empty per isEmpty. Text is centered
     * over the icon at 90% opacity.
     */
    public void setMarkers(String jsonString) {
        if (jsonString != null) {
            JSONArray jsonArray = JSONArray.parseArray(jsonString.toString());
            for (int i = 0; i < jsonArray.size(); i++) {
                TextView textView = new TextView(context);
                textView.setWidth(Tools.dip2px(context, jsonArray.getJSONObject(i).getFloat("width").floatValue()));
                textView.setHeight(Tools.dip2px(context, jsonArray.getJSONObject(i).getFloat("height").floatValue()));
                textView.setAlpha(0.9f);
                textView.setGravity(Gravity.CENTER);

                textView.setText(jsonArray.getJSONObject(i).getString("content"));

                if (!isEmpty(jsonArray.getJSONObject(i).getString("contentFont"))) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,Tools.adapterSP(Integer.parseInt(jsonArray.getJSONObject(i).getString("contentFont"))));
                }
                if (!isEmpty(jsonArray.getJSONObject(i).getString("contentColor"))) {
                    textView.setTextColor(Color.parseColor(jsonArray.getJSONObject(i).getString("contentColor")));
                }

                String onMarkViewClickTag = jsonArray.getJSONObject(i).getString("onMarkViewClickTag");

                String iconPath = ResourceManager.getResourcePathFormRes(jsonArray.getJSONObject(i)
                        .getString("icon"));
                Drawable drawable = Drawable.createFromPath(iconPath);
                if (drawable == null) {
                    iconPath = ResourceManager.convertToAssetPath(iconPath);
                    InputStream input = null;
                    try {
                        input = AppManager.getApp().getAssets()
                                .open(iconPath.replace("assets://", ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (input != null) {
                        drawable = ImageUtil.bitmap2Drawable(BitmapFactory.decodeStream(input));
                    }
                }
                textView.setBackground(drawable);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromView(textView);
                                     
                // dragTag takes priority over beCenter: an item carrying both becomes a draggable,
                // tagged marker for the drag callbacks, not the center marker.
                if(jsonArray.getJSONObject(i).getString("dragTag") != null){
                    aMap.addMarker(
                            new MarkerOptions().position(new LatLng(Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")),Double.parseDouble(jsonArray.getJSONObject(i).getString("longtitude")))).icon(icon)
                            .contentDescription(onMarkViewClickTag)
                            .draggable(true)                
                            ).setTag(jsonArray.getJSONObject(i).getString("dragTag"));
                }
                
                else if(jsonArray.getJSONObject(i).getString("beCenter") != null){
                    
                    // Only the last beCenter item stays in centerMarker, and it is fixed at the
                    // pixel of its coordinate just like centerInfoMarker.
                    centerMarker = aMap.addMarker(
                            new MarkerOptions().position(new LatLng(Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")),Double.parseDouble(jsonArray.getJSONObject(i).getString("longtitude")))).icon(icon)
                            .contentDescription(onMarkViewClickTag)
                            );
                    Point pot = aMap.getProjection().toScreenLocation(new LatLng(Float.parseFloat(jsonArray.getJSONObject(i).getString("latitude")),Float.parseFloat(jsonArray.getJSONObject(i).getString("longtitude"))));
                    centerMarker.setFixingPoint(pot.x, pot.y);  
                    centerMarker.setFixingPointEnable(true);  
                }
                else
                    aMap.addMarker(
                        new MarkerOptions().position(new LatLng(Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")),Double.parseDouble(jsonArray.getJSONObject(i).getString("longtitude")))).icon(icon)
                        .contentDescription(onMarkViewClickTag)
                        );
            }
        }
    }
    
    /**
     * Expects url, postData and heads, where heads is a JSON array given as text. The request is
     * posted and its outcome is reported later through events.
     */
    public void submit(String param) {
        final JSONObject dataSource = JSONObject.parseObject(param);
        String _action = dataSource.getString("url");

        if (com.peldelia.emp.client.debug.Log.isDebug()) {
            android.util.Log.d("ajax", "action:" + _action);
        }
        HttpTask task = new HttpTask(context, _action);
        
        String postData = dataSource.getString("postData");

        JSONArray heads = JSONArray.parseArray(dataSource.getString("heads"));

        // Request setup: post data and headers, XML posting switched off, no files, and redirects
        // allowed.
        task.setPostData(heads, postData);
        task.setPostXml(false, "xml", heads, "");
        task.setFiles(null);

        task.setEnableRedirect(true);
        task.request(new NetCallBack() {

            @Override
            public void callBack(NetResult result) {
                // A null result is treated as a timeout and reported as onFailure with "403".
                if (result == null) {
                    EventManager.callBack(context, getModelId() + "onFailure", "403", "The request timed out");
                    return;
                }
                android.util.Log.d("得到数据result1", result.getStringDataBycharset("UTF-8"));
                // The body is decoded as UTF-8 and parsed as a JSON object before the status code
                // is checked.
                JSONObject jsonObject = JSONObject.parseObject(result.getStringDataBycharset("UTF-8"));
                android.util.Log.d("得到数据result2", jsonObject.getString("code"));
                
                Log4j.debug("ajax请求返回状态码：" + result.getCode());
                String ret = result.getStringData();
                // On 200, onSuccess is sent only when the body holds info.mail, with that object
                // passed through EventManager.getArgs; a 200 without it sends no event. Any other
                // code sends onFailure with the code and the raw body.
                if(result.getCode()==200){
                    if(jsonObject.getJSONObject("info")!=null){
                        if(jsonObject.getJSONObject("info").getJSONObject("mail")!=null){
                            String args = EventManager.getArgs(jsonObject.getJSONObject("info").getJSONObject("mail").toJSONString());
                            EventManager.callBack(context, getModelId() + "onSuccess",  args);
                        }
                        
                        
                    }
                }else {
                    EventManager.callBack(context,  getModelId() + "onFailure", result.getCode(),  ret);
                }
            }
        });
    }
  
  //绘画线
        public String setLineWithLocalData(String param) {
            
            // Draws one line from the point list stored under zcztencentMapLineArr in the current
            // app's context, taking the rest of the line object from param, so param must carry
            // lineWidth and lineColor. Returns "false" when nothing is stored or the stored array
            // is empty.
            String setLineResult = "true";
            JSONObject paramJson = JSONObject.parseObject(param);
            JSONArray newJsonArr = new JSONArray();
            final String value = ContextManager.getAppContext(AppManager.getCurrentAppId()).get("zcztencentMapLineArr");  
            
            if (value != null) {
                JSONArray lineArr = JSONArray.parseArray(value);
                if(lineArr.toArray().length == 0){
                    setLineResult = "false";
                }
                else{
                    // Any lineArray already present in param is replaced by the stored points.
                    paramJson.put("lineArray", lineArr);
                    newJsonArr.add(paramJson);
                    setPolylineArray(newJsonArr.toJSONString());
                    //使用之后清除定位数据
                    ContextManager.getAppContext(AppManager.getCurrentAppId()).remove("zcztencentMapLineArr"); 
                    
                    // The result holds the first and last points: a stored [A,B,C] returns [A,C],
                    // and a single point [A] returns [A] only.
                    JSONArray firstAndEndPointArr = new JSONArray();
                    firstAndEndPointArr.add(lineArr.toArray()[0]);
                    if(lineArr.toArray().length>1)
                        firstAndEndPointArr.add(lineArr.toArray()[lineArr.toArray().length-1]);             
                    setLineResult = firstAndEndPointArr.toJSONString();
                }
            }
            else{
                setLineResult = "false";
            }
            return setLineResult;
        }

    /**
     * Each item needs width, height, content, contentFont, contentColor, latitude, longtitude and
     * icon. Here contentFont and contentColor are read without an emptiness check, so an empty
     * value makes Integer.parseInt or Color.parseColor throw.
     */
    public void setMarkersWithCallout(String jsonString) {

        if (jsonString != null) {
            JSONArray jsonArray = JSONArray.parseArray(jsonString.toString());
            for (int i = 0; i < jsonArray.size(); i++) {
                TextView textView = new TextView(context);
                textView.setWidth(Tools.dip2px(context, jsonArray.getJSONObject(i).getFloat("width").floatValue()));
                textView.setHeight(Tools.dip2px(context, jsonArray.getJSONObject(i).getFloat("height").floatValue()));
                textView.setAlpha(0.9f);
                textView.setGravity(Gravity.CENTER);

                textView.setText(jsonArray.getJSONObject(i).getString("content"));
                
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,Tools.adapterSP(Integer.parseInt(jsonArray.getJSONObject(i).getString("contentFont"))));

                textView.setTextColor(Color.parseColor(jsonArray.getJSONObject(i).getString("contentColor")));

                String iconPath = ResourceManager.getResourcePathFormRes(jsonArray.getJSONObject(i)
                        .getString("icon"));
                
                
                String buttonString = jsonArray.getJSONObject(i).getString("callOutLeftTitle");
                
                jsonArray.getJSONObject(i).getIntValue("callOutWidth");
                jsonArray.getJSONObject(i).getIntValue("showCallout");
                
                // Same icon lookup as setMarkers: a file first, then the assets, and no background
                // if both fail.
                Drawable drawable = Drawable.createFromPath(iconPath);
                if (drawable == null) {
                    iconPath = ResourceManager.convertToAssetPath(iconPath);
                    InputStream input = null;
                    try {
                        input = AppManager.getApp().getAssets()
                                .open(iconPath.replace("assets://", ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (input != null) {
                        drawable = ImageUtil.bitmap2Drawable(BitmapFactory.decodeStream(input));
                    }
                }
                textView.setBackground(drawable);
                
                String title = jsonArray.getJSONObject(i).getString("callOutTitle");
                String snippet = jsonArray.getJSONObject(i).getString("callOutSubTitle");
                
                // Background colours empty per isEmpty default to opaque white. This method sets
                // no text colours or fonts on the callout, so the layout's own styling applies.
                String leftBackColor = jsonArray.getJSONObject(i).getString("callOutLeftBackColor");
                if(isEmpty(leftBackColor)) leftBackColor = "#FFFFFFFF";
                int callOutLeftBackColor = Color.parseColor(leftBackColor);
                
                String rightBackColor = jsonArray.getJSONObject(i).getString("callOutRightBackColor");
                if(isEmpty(rightBackColor)) rightBackColor = "#FFFFFFFF";
            
                int callOutRightBackColor = Color.parseColor(rightBackColor);               
                
                String calloutCallBackTag = jsonArray.getJSONObject(i).getString("calloutCallBackTag"); 
                
                // Reassigned for each item, and CustomInfoWindowAdapter draws from this shared
                // view. After the loop every info window keeps the last item's background colours
                // and, unless the adapter overrides it, its left title; title and snippet come
                // from the marker being shown.
                mmmWindow = context.getLayoutInflater()
                        .inflate(ResourceUtil.getLayoutId(getContext(), "tencentmap_window"), null);
                
                 TextView tv_Title = (TextView) mmmWindow.findViewById(ResourceUtil.getId(getContext(), "title"));
                 TextView tv_Snippet = (TextView) mmmWindow.findViewById(ResourceUtil.getId(getContext(), "snippet"));
                 TextView tv_leftText = (TextView) mmmWindow.findViewById(ResourceUtil.getId(getContext(), "left_textview"));
                   
                 if (buttonString != null) {
                     tv_leftText.setText(buttonString);
                 }
                 else
                     tv_leftText.setText("");
                 
                 if (snippet != null) {
                     tv_Snippet.setText(snippet);
                 }
                 else{
                     tv_Snippet.setVisibility(View.GONE);
                 }
              
                 if (title != null) {
        
                     tv_Title.setText(title);
                 }
                 else
                     tv_Title.setText("");
                 
                 View tencentmap_window_ll = (View) mmmWindow.findViewById(ResourceUtil.getId(getContext(), "tencentmap_window_ll"));
                 GradientDrawable RightGD = new GradientDrawable();  
                 RightGD.setColor(callOutRightBackColor);  
                 RightGD.setCornerRadius(Tools.dip2px(context, 5f));  
                 tencentmap_window_ll.setBackground(RightGD);  
                 
                 GradientDrawable leftGD = new GradientDrawable();  
                 leftGD.setColor(callOutLeftBackColor); 
                 leftGD.setCornerRadii(new float[] { Tools.dip2px(context, 5f), Tools.dip2px(context, 5f), 0, 0,0, 0, Tools.dip2px(context, 5f), Tools.dip2px(context, 5f) }); 
                 tv_leftText.setBackground(leftGD);              
 
                 // The marker icon is the content TextView; the inflated window serves only as the
                 // info window.
                 BitmapDescriptor icon = BitmapDescriptorFactory.fromView(textView);
                 
                 // Set again for each item; one adapter instance is enough because every instance
                 // reads the same shared view.
                 aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());      
                 // Only the first item's info window opens right away.
                 if(i==0){
                 aMap.addMarker(
                         new MarkerOptions().position(new LatLng(Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")),Double.parseDouble(jsonArray.getJSONObject(i).getString("longtitude")))).icon(icon)
                         .title(jsonArray.getJSONObject(i).getString("callOutTitle"))
                         .snippet(jsonArray.getJSONObject(i).getString("callOutSubTitle"))
                         .contentDescription(calloutCallBackTag)
                         ).showInfoWindow();
             }
                 else{
                     aMap.addMarker(
                             new MarkerOptions().position(new LatLng(Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")),Double.parseDouble(jsonArray.getJSONObject(i).getString("longtitude")))).icon(icon)
                             .title(jsonArray.getJSONObject(i).getString("callOutTitle"))
                             .snippet(jsonArray.getJSONObject(i).getString("callOutSubTitle"))
                             .contentDescription(calloutCallBackTag));
                 }

            }
            aMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {      
                @Override
                public void onInfoWindowClick(Marker marker) {                    
                    // Info window clicks report the marker's content description, which holds
                    // calloutCallBackTag.
                    EventManager.callBack(getContext(), getModelId() + "onCallOutViewClick", marker.getContentDescription(),"");                   
                }

                @Override
                public void onInfoWindowClickLocation(int arg0, int arg1,
                        int arg2, int arg3) {
                    
                }              
            });
            // Replaces the marker click listener from render, so onMarkViewClick stops firing for
            // all markers once this has run.
            aMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
                
                @Override
                public boolean onMarkerClick(Marker arg0) {
                    return false;
                }
            });
        }

    }

    public void clearMarkers(){
        // centerMarker and centerInfoMarker keep their values here, so touch-driven camera moves
        // still send drag events after clearing.
        aMap.clear();
    }
    /**
     * 
     * <p>
     * 方法描述：绘制轨迹示例：
     * @param jsonArr
     *              多条轨迹格式：[轨迹格式],...
     *              单条轨迹格式：{"lineArray":[{"latitude":32.05,"longitude":118.88},...],"lineWidth":...,"lineColor":...}
     */
    public void setPolylineArray(String jsonArr) {
        if (jsonArr != null) {
            JSONArray jsonArray = JSONArray.parseArray(jsonArr);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                JSONArray jsarr = jsobj.getJSONArray("lineArray");
                PolylineOptions options = new PolylineOptions();
                for (int j = 0; j < jsarr.size(); j++) {
                    JSONObject jsonbj = jsarr.getJSONObject(j);
                    String longitude = jsonbj.getString("longitude");
                    // Coordinates parse as float and go both into the line and into a bounds
                    // builder that covers every point of every line.
                    float longitude1 = Float.parseFloat(longitude);
                    String latitude = jsonbj.getString("latitude");
                    float latitude1 = Float.parseFloat(latitude);
                    options.add(new LatLng(latitude1, longitude1));
                    builder.include(new LatLng(latitude1, longitude1));
                }
                // Width and colour are applied after the polyline is added. lineWidth goes through
                // Tools.dip2px and lineColor through Color.parseColor, which accepts "#RRGGBB" or
                // "#AARRGGBB".
                final Polyline polyline = aMap.addPolyline(options);
                String widthString = jsobj.getString("lineWidth");
                String colString = jsobj.getString("lineColor");
                float width = (float) Tools.dip2px(context, widthString);
                polyline.setWidth(width);
                polyline.setColor(Color.parseColor(colString));
            }
            LatLngBounds latLngBounds = builder.build();

            aMap.setOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {

                public void onMapLoaded() {
                }
            });
        }
    }
            
        public static boolean isEmpty(String text) {
                // null, "", "null" and "NULL" count as empty, so values that arrive as the literal
                // text null are caught; other casings such as "Null" count as real text.
                return TextUtils.isEmpty(text) || text.equals("null") || text.equals("NULL");
        }
        /**
         * Only onDestroy does work here; onPause and onResume are ignored.
         */
        private class ActivityBroadcast extends BroadcastReceiver {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String typeString = intent.getStringExtra("eventType");
                if (typeString.equals("onDestroy")) {
                    // Unregisters itself, turns the location layer off if it is on, and drops the
                    // view, location source and cluster manager, while aMap stays set.
                    context.unregisterReceiver(receiver);
                    if(aMap.isMyLocationEnabled()){
                        aMap.setMyLocationEnabled(false);
                    }                   
                    // Because mMapView is static, this clears it for every instance.
                    mMapView = null;                   
                    layoutRoot = null;
                    locationSource = null;                   
                    mClusterManager = null;
                } else if (typeString.equals("onPause")) {
                } else if (typeString.equals("onResume")) {                
                }
            }
        }
        /**
         * 坐标碰撞监听
         *
         */
        public void markMorePositon(){
            // Feeds ten fixed items around 39.98, 116.31, with ids 110 to 119 and all using the
            // ic_launcher drawable, into the clustering path.
            List<TencentMapItem> items = new ArrayList<TencentMapItem>();
            items.add(new TencentMapItem(39.984059, 116.307621, "Title1","Title1","Title1", 110, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.981954, 116.304703, "Title1","Title1","Title1", 111, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.984355, 116.312256, "Title1","Title1","Title1", 112, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.980442, 116.315346, "Title1","Title1","Title1", 113, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.981527, 116.308994, "Title1","Title1","Title1", 114, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.979751, 116.310539, "Title1","Title1","Title1", 115, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.977252, 116.305776, "Title1","Title1","Title1", 116, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.984026, 116.316419, "Title1","Title1","Title1", 117, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.976956, 116.314874, "Title1","Title1","Title1", 118, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            items.add(new TencentMapItem(39.978501, 116.311827, "Title1","Title1","Title1", 119, ResourceUtil.getDrawableId(getContext(), "ic_launcher")));
            setMainCbMoreCustomMarked(items);
        }
        /**
         * 图片碰撞处理
         * @param items
         */
        public void setMainCbMoreCustomMarked(List<TencentMapItem> items) {
            // Created on first use and reused; clearItems drops the previous set before the new
            // items are added.
            if (mClusterManager == null) {// 初始化聚合管理
                mClusterManager = new ClusterManager<TencentMapItem>(context,aMap);
            }
           mClusterManager.clearItems();
           // 设置自定义渲染器，或者不用设置啊，使用默认的
           mClusterManager.setRenderer(new CustomIconClusterRenderer(context,aMap,mClusterManager));
           //基本地图的事件
           aMap.setOnCameraChangeListener(mClusterManager);
           // 添加数据
           mClusterManager.addItems(items);
           // Groups the added items and draws the resulting markers through the renderer.
           mClusterManager.cluster();
           
           //自定义图片显示
           aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
           aMap.setOnMarkerClickListener(mClusterManager);
           aMap.setOnInfoWindowClickListener(mClusterManager);
           
           // 设置cluster点击
           mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<TencentMapItem>() {
               @Override
               public boolean onClusterClick(Cluster<TencentMapItem> cluster) {
                   // 点击了某个点聚合
                   Toast.makeText(context, "cluster点击, cluster大小:" + cluster.getSize(), Toast.LENGTH_SHORT).show();
                   // getMarker returns null while the cluster's marker has not been created yet,
                   // and the log lines record which case occurred. Returning false leaves the
                   // click unconsumed.
                   Marker marker = ((DefaultClusterRenderer) mClusterManager.getRenderer()).getMarker(cluster); //返回null，如果还没有marker生成
                   if(marker==null){
                       Log.e("test","marker is null");
                   }else{
                       Log.e("test","marker not null");
                   }
                   return false;
               }
           });

           // 设置cluster infowindow 点击
           mClusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<TencentMapItem>() {
               @Override
               public void onClusterInfoWindowClick(Cluster<TencentMapItem> cluster) {
                   Toast.makeText(context, "infowindow点击, cluster size:" + cluster.getSize(), Toast.LENGTH_SHORT).show();
               }
           });

            // 设置 marker 点击
           mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<TencentMapItem>() {
               @Override
               public boolean onClusterItemClick(TencentMapItem petalItem) {
                   Toast.makeText(context, "single marker clicked, position:" + petalItem.getPosition(), Toast.LENGTH_SHORT).show();
                   // Same null check as for clusters, here for a single item's marker.
                   Marker marker = ((DefaultClusterRenderer) mClusterManager.getRenderer()).getMarker(petalItem); //返回null，如果还没有marker生成
                   if(marker==null){
                       Log.e("test","marker is null");
                   }else{
                       Log.e("test","marker not null");
                   }
                   return false;
               }
           });
                   
           // 设置 marker的infowindow 点击
           mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<TencentMapItem>() {
               @Override
               public void onClusterItemInfoWindowClick(TencentMapItem petalItem) {
                   Toast.makeText(context, "single marker infowindow clicked, position:" + petalItem.getPosition(), Toast.LENGTH_SHORT).show();
               }

           });
        }
     //聚合点数据
       class TencentMapItem implements ClusterItem {
           private final String mTitle;
           private final String mSubTitle;
           private final String mBtnText;
           /**
            * Returned by getPosition, which the clustering uses to group nearby items.
            */
           private final LatLng mLatLng;
           /**
            * Drawable resource id drawn for the item by the renderer, and for a whole cluster when
            * this is its first item.
            */
           private final int profilePhoto;
           private final int mId;
           /**
            * Arguments run latitude, then longitude; snippet is stored as mSubTitle, which cluster
            * markers use as their snippet.
            */
           public TencentMapItem(double latitude, double longitude, String title, String snippet,String btnText,int id,int pictureResource) {
               mTitle = title;
               mSubTitle = snippet;
               mBtnText = btnText;
               profilePhoto = pictureResource;
               mId = id;
               mLatLng = new LatLng(latitude, longitude);
           }
           @Override
           public LatLng getPosition() {
               return mLatLng;
           }
           public int getDrawableResourceId() {
               return profilePhoto;        
           }

       }

       /**
        * Draws single items and clusters as bitmaps that IconGenerator makes from an ImageView
        * holding an item's drawable.
        */
       class CustomIconClusterRenderer extends DefaultClusterRenderer<TencentMapItem> {
           private IconGenerator mIconGenerator;
           private IconGenerator mClusterIconGenerator;
           private ImageView mItemImageView;
           private ImageView mClusterImageView;
           /**
            * Each generator owns one ImageView reused for every icon, so each bitmap must be made
            * right after its image is set, as both callbacks below do.
            */
           public CustomIconClusterRenderer(Context context, TencentMap map,ClusterManager clusterManager) {
               super(context, map, clusterManager);
               mIconGenerator = new IconGenerator(NativeTencentMap.this.context);
               mClusterIconGenerator = new IconGenerator(NativeTencentMap.this.context);
               mItemImageView = new ImageView(NativeTencentMap.this.context);
               mClusterImageView = new ImageView(NativeTencentMap.this.context);
               
               mItemImageView.setLayoutParams(new ViewGroup.LayoutParams(
                       ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
               mIconGenerator.setContentView(mItemImageView);
               
               mClusterImageView.setLayoutParams(new ViewGroup.LayoutParams(
                       ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
               mClusterIconGenerator.setContentView(mClusterImageView);
               
               // Passes 1 as the minimum cluster size to DefaultClusterRenderer.
               setMinClusterSize(1);
               
           }
           /**
            * 图片碰撞之前激发的事件
            */
           @Override
           public void onBeforeClusterItemRendered(TencentMapItem item, MarkerOptions markerOptions) {
               // makeIcon draws the content view as it is now, so the image must be set first.
               mItemImageView.setImageResource(item.getDrawableResourceId());
               Bitmap icon = mIconGenerator.makeIcon();
               markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
           }
           @Override
           public void onBeforeClusterRendered(Cluster<TencentMapItem> cluster, MarkerOptions markerOptions) {
               // 动态切换图标
               mClusterImageView.setImageDrawable(context.getResources().getDrawable(cluster.getItems().iterator().next().getDrawableResourceId()));
               Bitmap icon = mClusterIconGenerator.makeIcon();
              
               markerOptions.snippet(cluster.getItems().iterator().next().mSubTitle);
               markerOptions.title(cluster.getItems().iterator().next().mTitle);

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
               markerOptions.infoWindowEnable(false);

           }

       }
       
       /**
        * Returns the shared mmmWindow for every marker after writing that marker's text into it;
        * the pressed-state and contents views are null.
        */
       class CustomInfoWindowAdapter implements TencentMap.InfoWindowAdapter {

           @Override
           public View getInfoWindow(Marker marker) {          
               render(marker, mmmWindow);
               return mmmWindow;
           }

           @Override
           public View getInfoWindowPressState(Marker marker) {
          
              return null;              
         }

           @Override
           public View getInfoContents(Marker marker) {
               return null;
           }

           private void render(Marker marker, View view) {
               String title = marker.getTitle();
               TextView titleUi = ((TextView) view.findViewById(ResourceUtil.getId(getContext(), "title")));
               // A missing title or snippet is written as blank text rather than leaving the
               // previous marker's text in the shared view.
               if (title != null) {      
                   titleUi.setText(title);
               } else {
                   titleUi.setText("");
               }

               String snippet = marker.getSnippet();
               TextView snippetUi = ((TextView) view.findViewById(ResourceUtil.getId(getContext(), "snippet")));
               if (snippet != null) {
                   snippetUi.setText(snippet);
               } else {
                   snippetUi.setText("");
               }
               
               TextView leftText = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "left_textview"));
               // The left label changes only when the content description has at least three
               // comma-separated parts, and it takes the first one: "Go,a,b" sets "Go", while
               // "tag" leaves whatever text the view already had.
               String[] split = marker.getContentDescription().split(",");
               if(split.length>=3) {
                   String textbutton = split[0];  
                   leftText.setText(textbutton);
               }
           }

       }
}
