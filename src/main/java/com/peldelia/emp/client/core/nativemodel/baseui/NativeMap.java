/*
 * Wraps an AMap 2D map as a widget model. render builds the MapView from the "center" and "zoom"
 * properties, applies the satellite, traffic, polyline, route and user-location properties, and
 * registers listeners that report marker clicks and the visible area through EventManager, with
 * the model id prefixed to each event name. Routes are built by a chain of asynchronous calls:
 * setOriginPointAndDestination parses "lon,lat" strings or geocodes addresses, searchLine requests
 * a drive route, and its callback collects points into pointArray for makePolyline to draw.
 * Location fixes fill the current-location fields, which later route calls use as the origin.
 * isSetMarkWithAddress decides whether a geocode result places a marker or feeds the route.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class NativeMap extends BaseWidgetModel implements Serializable {

    private static final long serialVersionUID = 5883991469963294578L;
    private MapView          mapView;
    private AMap             aMap;
    /**
     * Zoom reused by every camera move that recenters the map; seeded by createAMapOptions and
     * updated only by setZoom.
     */
    private float            currZoom;
    private GeocodeSearch    geocodeSearch;
    private RouteSearch      routeSearch;
    /**
     * Zero in either coordinate of a pair means "unset": searchLine and makePolyline then fall
     * back to the geocoded LatLonPoint fields.
     */
    private double           currentLocationLatitude;
    private double           currentLocationLongtitude;
    private double           destinationLocationLatitude;
    private double           destinationLocationLongtitude;
    private LatLonPoint      destinaLatLonPoint;
    private LatLonPoint      origionLatLonPoint;
    /**
     * Route points as strings, appended by the drive-route callback and read by makePolyline; only
     * render replaces it with an empty array, so later routes add to earlier points.
     */
    private JSONArray        pointArray;
    /**
     * Number of route geocode results handled so far: 0 routes the next result to the origin, 1 to
     * the destination and the search.
     */
    private int              count;
    private AMapLocationClient locationClient = null;       // 定位

    public NativeMap(BaseActivity context){
        super(context);
    }

    @Override
    public void render() {
    	// onCreate must run before getMap so the map instance exists; the camera options already
    	// carry the initial center and zoom.
    	mapView = new MapView(context, createAMapOptions());
        mapView.onCreate(null);
        setNativeWidget(mapView);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The counter and the point buffer are reset before the property setters below, because
        // setOriginPointAndDestination can start a route that uses both.
        this.count = 0;
        pointArray = new JSONArray();
        super.render();
        setSatellite(this.getProperty("satellite"));
        setTraffic(this.getProperty("traffic"));
        setPolylineArray(this.getProperty("polylineArray"));
        setOriginPointAndDestination(this.getProperty("pointArray"));
        setShowsUserLocation(this.getProperty("showsUserLocation"));
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
            	// Position is reported as "longitude,latitude". Returning false leaves the map's
            	// default marker-click handling in place.
            	String pass = marker.getPosition().longitude+","+marker.getPosition().latitude;
                EventManager.callBack(getContext(), getModelId() + "onMarkerClick", pass, "");
                return false;
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				
			}
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				// Four screen points are formed from the view's window offset and its width and
				// height. They are turned into map coordinates by the projection and sent as
				// "lon,lat" strings in the order (x,y), (width,y), (x,height), (width,height).
				int[] local = getViewLocation(mapView);
		        Point localPos1 = new Point(local[0], local[1]);
		        LatLng localLatLng1 = aMap.getProjection().fromScreenLocation(localPos1);
		        String lonlat1 = localLatLng1.longitude + "," + localLatLng1.latitude;
		        Point localPos2 = new Point(local[2], local[1]);
		        LatLng localLatLng2 = aMap.getProjection().fromScreenLocation(localPos2);
		        String lonlat2 = localLatLng2.longitude + "," + localLatLng2.latitude;
		        Point localPos3 = new Point(local[0], local[3]);
		        LatLng localLatLng3 = aMap.getProjection().fromScreenLocation(localPos3);
		        String lonlat3 = localLatLng3.longitude + "," + localLatLng3.latitude;
		        Point localPos4 = new Point(local[2], local[3]);
		        LatLng localLatLng4 = aMap.getProjection().fromScreenLocation(localPos4);
		        String lonlat4 = localLatLng4.longitude + "," + localLatLng4.latitude;
		        EventManager.callBack(getContext(), getModelId() + "onMapReginonChanged", lonlat1,lonlat2, lonlat3, lonlat4);
				
			}
        	
        });
    }
    /**
     * 获取地图位置的屏幕位置
     */
	public int[] getViewLocation(View mapView) {
		// Returns {windowX, windowY, width, height}. The first two come from getLocationInWindow,
		// the last two are the view's size in pixels.
		int[] local = new int[4];
		int[] location = new int[2];
		mapView.getLocationInWindow(location);
		local[0] = location[0];
		local[1] = location[1];
		local[2] = mapView.getWidth();
		local[3] = mapView.getHeight();
		return local;
	}
	
    /**
     * Expects "lon,lat". The current zoom is kept, so setZoom("12") followed by setCenter keeps
     * level 12.
     */
    public void setCenter(String center) {
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(coventPosition(center)).zoom(currZoom).build()));
    }
    
    /**
     * Expects a JSON array of objects, each with "lineArray" (objects holding "longitude" and
     * "latitude" strings), "lineWidth" in dp and "lineColor" in a form Color.parseColor accepts,
     * such as "#FF0000". Coordinates are parsed as float.
     */
    public void setPolylineArray(String polylineArray) {
    	if (polylineArray == null) {
    		return;
    	}
    	JSONArray mPolylineArray = JSONArray.parseArray(polylineArray);
		for (int a = 0; a < mPolylineArray.size(); a++) {
			JSONObject polyline = mPolylineArray.getJSONObject(a);
			JSONArray lineArray = polyline.getJSONArray("lineArray");
	    	PolylineOptions options = new PolylineOptions(); 
	    	for (int j = 0; j < lineArray.size(); j++) {
	    		JSONObject point = lineArray.getJSONObject(j);
	    		float longitude = Float.parseFloat(point.getString("longitude"));
	    		float latitude = Float.parseFloat(point.getString("latitude"));
	    		options.add(new LatLng(latitude, longitude));
	    	}
	    	Polyline polylineNature = aMap.addPolyline(options);
	    	String lineWidth = polyline.getString("lineWidth");
	    	String lineColor = polyline.getString("lineColor");
	    	// Width goes through Tools.dip2px so that it is scaled for the screen density.
	    	polylineNature.setWidth(Tools.dip2px(context, lineWidth));
	    	polylineNature.setColor(Color.parseColor(lineColor));
	    }
	    aMap.invalidate();
    }
    
    public void setZoom(String zoom) {
        // Stored in currZoom so that later recentering calls keep this level.
        float zoomFloat = currZoom = Float.parseFloat(zoom);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomFloat));
    }

    /**
     * A null value leaves the layer unchanged; any text other than "true" turns traffic off.
     */
    public void setTraffic(String traffic) {
    	if (traffic == null) {
    		return;
    	}
    	if ("true".equals(traffic)) {
    		aMap.setTrafficEnabled(true);
    	} else {
    		aMap.setTrafficEnabled(false);
    	}
    }

    /**
     * A null value leaves the map type unchanged; any text other than "true" selects the normal
     * map.
     */
    public void setSatellite(String satellite) {
    	if(satellite==null){
    		return;
    	}
        if ("true".equals(satellite)) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Each entry becomes a TextView snapshot used as the marker icon. Size is given in dp
     * ("width", "height"), with text "content", "contentFont" in sp passed through
     * Tools.adapterSP, and "contentColor". Position comes from the "latitude" and "longtitude"
     * keys, and the markers can be dragged.
     */
    public void setMarkers(String markers) {
    	if (markers == null) {
    		return;
    	}
        JSONArray jarr = JSONArray.parseArray(markers.toString());
        for (int i = 0; i < jarr.size(); i++) {
            TextView textView = new TextView(context);
            textView.setWidth(Tools.dip2px(context, jarr.getJSONObject(i).getFloat("width")));
            textView.setHeight(Tools.dip2px(context, jarr.getJSONObject(i).getFloat("height")));
            textView.setAlpha(0.9f);
            textView.setGravity(Gravity.CENTER);
            textView.setText(jarr.getJSONObject(i).getString("content"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Tools.adapterSP(Integer.parseInt(jarr.getJSONObject(i).getString("contentFont"))));
            textView.setTextColor(Color.parseColor(jarr.getJSONObject(i).getString("contentColor")));
            String resStr = ResourceManager.getResourcePathFormRes(jarr.getJSONObject(i).getString("icon"));
            Drawable bkgd = Drawable.createFromPath(resStr);
            if (bkgd == null){
            	String assets = ResourceManager.convertToAssetPath(resStr);
            	InputStream	is = null;
            	try {
					is = AppManager.getApp().getAssets().open(assets.replace("assets://", ""));
				} catch (IOException e) {
					e.printStackTrace();
				} 
            	if(is != null){
            		Bitmap bitmap = BitmapFactory.decodeStream(is);
            		bkgd = ImageUtil.bitmap2Drawable(bitmap);
            	}
            }
            textView.setBackground(bkgd);
            // The icon is rendered from the view as it stands after all the text and background
            // settings above.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(textView);
            MarkerOptions mo = new MarkerOptions().position(new LatLng(
            		Double.parseDouble(jarr.getJSONObject(i).getString("latitude"))
            		, Double.parseDouble(jarr.getJSONObject(i).getString("longtitude")))).icon(bitmapDescriptor).draggable(true);
            aMap.addMarker(mo);
        }
    }

    public void clearMarkers() {
        // Removes each marker the map returns; the map is redrawn only when at least one was
        // removed.
        List<Marker> markers = aMap.getMapScreenMarkers();
        if (markers != null && markers.size() != 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
            aMap.invalidate();
        }
    }

    /**
     * Reads the live camera zoom, which may differ from currZoom after the user pinches.
     */
    public String getZoom() {
        Log4j.debug("比例==" + String.valueOf(aMap.getCameraPosition().zoom));
        return String.valueOf(aMap.getCameraPosition().zoom);
    }
    
    /**
     * Accepts a JSON array of "lon,lat" strings or of {address, city} objects. With one element
     * and a known current location, that element is the destination and the current location is
     * the origin. Otherwise the first element is the origin and the second the destination.
     * Resetting the flag sends geocode results to the route rather than to a marker.
     */
    public void setOriginPointAndDestination(String pointStr) {
    	if(pointStr == null){
    		return;
    	}
    	isSetMarkWithAddress = false;
    	
    	JSONArray jsonPoint = JSONArray.parseArray(pointStr);
    	if (jsonPoint.size() == 1 && this.currentLocationLatitude != 0 && this.currentLocationLongtitude != 0) {
    		// Setting count to 1 makes the single geocode result land in the destination branch
    		// and start the search at once. Example: after a location fix, ["121.50,31.24"] sets
    		// the destination to lat 31.24, lon 121.50 and searches from the fix.
    		this.count = 1;
    		Object objOut = jsonPoint.get(0);
    		if (objOut instanceof String) {
    			String[] param = jsonPoint.getString(0).split(",");
        		this.destinationLocationLongtitude = Double.parseDouble(param[0]);
	    		this.destinationLocationLatitude = Double.parseDouble(param[1]);
	    		searchLine();
    		} else if (objOut instanceof JSONObject) {
    			JSONObject jstrObj = jsonPoint.getJSONObject(0);
        		String destinationAddress = jstrObj.getString("address");
        		String destinationCity = jstrObj.getString("city");
        		geocodeSearchWithAddressAndCity(destinationAddress, destinationCity);
    		}
    	} else {
    		// With address objects, each element is geocoded in turn and count climbs from 0. The
    		// first result to arrive becomes the origin and the second becomes the destination and
    		// starts searchLine.
    		this.count = 0;
    		Object objOut = jsonPoint.get(0);
        	if (objOut instanceof String) {
        		String[] param1 = jsonPoint.getString(0).split(",");
        		this.currentLocationLongtitude = Double.parseDouble(param1[0]);
	    		this.currentLocationLatitude = Double.parseDouble(param1[1]);
        		
        		String[] param2 = jsonPoint.getString(1).split(",");
        		this.destinationLocationLongtitude = Double.parseDouble(param2[0]);
	    		this.destinationLocationLatitude = Double.parseDouble(param2[1]);
	    		searchLine();
        	} else if (objOut instanceof JSONObject) {
	    		//需要将地址转换为经纬度,根据城市转换为经纬度
		    	for(int i = 0; i < jsonPoint.size(); i++){
		    		JSONObject jstrObj = jsonPoint.getJSONObject(i);
		    		String address = jstrObj.getString("address");
		    		String city = jstrObj.getString("city");
		    		this.geocodeSearchWithAddressAndCity(address, city);
		    	}
	    	}
    	}
    }
    
    /**
     * 地址转经纬度
     */
	public void geocodeSearchWithAddressAndCity(String address, String city) {
		
        // A new search object and listener are created on every call, so several address lookups
        // can be pending at once.
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			}
			
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				// An empty result only raises an event in marker mode. In route mode it is dropped
				// without advancing count, so the route never starts.
				if (result.getGeocodeAddressList().size() == 0) {
					if (isSetMarkWithAddress) {
						EventManager.callBack(getContext(),getModelId() + "onSetMarkWithAddressFailure", "传进来的地址不合法", "");
					}
					return;
				}
				// Marker mode places a fixed marker at the first match, using the icon stored by
				// setMarkWithAddress, and centers the camera there at currZoom.
				if (isSetMarkWithAddress) {
					aMap.addMarker(new MarkerOptions().position(new LatLng(result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(), result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(iconString, context, false))).draggable(false));
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
			                new CameraPosition.Builder().target(new LatLng(result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude(), result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude())).zoom(currZoom).build()));
				} else {
					if (count == 0) {
						
						Log4j.debug("进入count == 0");
						origionLatLonPoint = result.getGeocodeAddressList().get(0).getLatLonPoint();
					}
					if (count == 1) {
						Log4j.debug("进入count == 1");
						destinaLatLonPoint = result.getGeocodeAddressList().get(0).getLatLonPoint();
						searchLine();
					}
					// Counts past 1 match neither branch, so extra results are ignored.
					count++;
				}
			}
		});
        GeocodeQuery query = new GeocodeQuery(address, city);
        geocodeSearch.getFromLocationNameAsyn(query);
	}
    
    /**
     * 路径规划和搜索
     */
    public void searchLine() {
        // The route origin and destination are chosen below from the numeric fields, which take
        // priority, or else from the geocoded points.
        routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

            @Override
            public void onBusRouteSearched(BusRouteResult result, int errorCode) {
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                // Points are collected only when errorCode is 1000 and at least one path exists;
                // only the first path is drawn.
                if (errorCode == 1000) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        DrivePath drivePath = result.getPaths().get(0);
                        //将点加入到一个数组中
                        for (int a = 0; a < drivePath.getSteps().size(); a++) {
                            // The step's polyline list is turned into text and only the part
                            // before the first ", " is kept, so each step adds one point.
                            // makePolyline later strips "[" and reads the two comma-separated
                            // numbers.
                            String point = drivePath.getSteps().get(a).getPolyline().toString();
                            point = point.split(", ")[0];
                            pointArray.add(point);
                        }
                        Log4j.debug("长度为", String.valueOf(pointArray.size()));
                        makePolyline();
                    }
                }
            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int errorCode) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
            }
        });
        LatLonPoint current;
        // Both coordinates must be non-zero to count as set; otherwise the geocoded origin is
        // used.
        if (this.currentLocationLatitude != 0 && this.currentLocationLongtitude != 0) {
        	current = new LatLonPoint(this.currentLocationLatitude, this.currentLocationLongtitude);
        } else {
        	current = this.origionLatLonPoint;
        }
        LatLonPoint destination;
        if (this.destinationLocationLatitude != 0 && this.destinationLocationLongtitude != 0) {
        	destination = new LatLonPoint(this.destinationLocationLatitude, this.destinationLocationLongtitude);
        } else {
        	destination = this.destinaLatLonPoint;
        }
        String currentParam = current.getLongitude() + "," + current.getLatitude();
        String destinationParam = destination.getLongitude() + "," + destination.getLatitude();
        // The chosen endpoints are reported as "lon,lat" before the route is requested, not after
        // it succeeds.
        EventManager.callBack(getContext(), getModelId() + "onSearchSuccess", currentParam, destinationParam);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(current, destination);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
                null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }
    
    /**
     * 生成路线
     */
    public void makePolyline() {
    	// Each stored string is split at its comma: the first number is read as latitude and the
    	// second as longitude, after a leading "[" is removed.
    	PolylineOptions options = new PolylineOptions(); 
    	for (int j = 0; j < pointArray.size(); j++) {
    		String point = (String) pointArray.getString(j);
		    String point1 = point.split(",")[0];
		    String point2 = point.split(",")[1];
		    point1 = point1.replace("[", "");
		    double p1 = Double.parseDouble(point1);
		    double p2 = Double.parseDouble(point2);
		    options.add(new LatLng(p1, p2));
    	}
    	
    	// 设置画图线的颜色
    	Polyline polyline = aMap.addPolyline(options); 
    	// The route is drawn with a fixed width of 6 and the color red, independent of the
    	// polyline property styling.
    	polyline.setWidth(6);
    	polyline.setColor(Color.RED);
    	// When a current location is known the camera centers on it at currZoom; otherwise the
    	// target is built from the geocoded origin latitude and destination longitude.
    	if (this.currentLocationLatitude != 0 && this.currentLocationLongtitude != 0) {
    		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(this.currentLocationLatitude, this.currentLocationLongtitude)).zoom(currZoom).build()));
    	} else {
    		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder().target(new LatLng(this.origionLatLonPoint.getLatitude(), this.destinaLatLonPoint.getLongitude())).zoom(currZoom).build()));
    	}
        aMap.invalidate();
    }
    
    /**
     * 显示定位点
     */
    public void setShowsUserLocation(String showsUserLocation) {
    	if (showsUserLocation == null) {
    		return;
    	}
    	// "true" starts a single high-accuracy fix, not GPS-first, with a 20000 ms network
    	// timeout. While a client is still waiting, further "true" calls do nothing.
    	if ("true".equals(showsUserLocation)) {
    		if (locationClient == null) {
                AMapLocationClientOption mLocationOption = null;
                mLocationOption = new AMapLocationClientOption();
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setGpsFirst(false);
                mLocationOption.setHttpTimeOut(20000);
                mLocationOption.setInterval(2000);
                mLocationOption.setNeedAddress(true);
                mLocationOption.setOnceLocation(true);
                mLocationOption.setOnceLocationLatest(false);
                locationClient = new AMapLocationClient(context.getApplicationContext());
                locationClient.setLocationOption(mLocationOption);
                locationClient.setLocationListener(new AMapLocationListener() {
    				
    				@Override
    				public void onLocationChanged(AMapLocation amapLocation) {
    					// The fix is stored as the current location, so later route calls use it
    					// as their origin.
    					if (amapLocation != null) {
    						currentLocationLatitude = amapLocation.getLatitude();
    						currentLocationLongtitude = amapLocation.getLongitude();
    						EventManager.callBack(getContext(), getModelId() + "onSuccessUpdateUserLocation", currentLocationLatitude, currentLocationLongtitude);
    					} else {
    						EventManager.callBack(getContext(), getModelId() + "onFailureUpdateUserLocation", "");
    					}
    					// The client is stopped, destroyed and cleared after each fix, so the next
    					// "true" call builds a new one.
    					locationClient.stopLocation();		
    					if (null != locationClient) {
    						locationClient.onDestroy();
    						locationClient = null;
    					}
    				}
    			});
    			locationClient.startLocation();
    		}
		} else {
			// Any value other than "true" turns off the map's own location layer.
			aMap.setMyLocationEnabled(false);
		}
    }
    
    /**
     * Shared with the geocode callback: true after setMarkWithAddress, false after
     * setOriginPointAndDestination. Whichever ran last decides how pending results are used.
     */
    private boolean isSetMarkWithAddress = false;

    /**
     * Icon for address markers, read when the geocode result arrives.
     */
    private String iconString;
    /**
     * 创建地图初始参数(中心点和缩放级别)
     */
    private AMapOptions createAMapOptions(){
        String nativeCenter = getProperty("center");
        String nativeZoom = getProperty("zoom");
        LatLng centerLatLng = null;
        if(nativeCenter == null || nativeCenter.equals("")){
        	centerLatLng = new LatLng(31.238068, 121.501654);//默认的地图中心
        }else{
        	centerLatLng = coventPosition(nativeCenter);
        }
        float zoomFloat = 15f;
        if(nativeZoom != null && !nativeZoom.equals("")){
        	zoomFloat = Float.parseFloat(nativeZoom);
        }
        currZoom = zoomFloat;
        CameraPosition camera = new CameraPosition.Builder().target(centerLatLng).zoom(zoomFloat).build();
        AMapOptions mapOptions = new AMapOptions();
        mapOptions.camera(camera);
        return mapOptions;
    }
    
    /**
     * 在地图中加个标志点
     */
    public void setMarker(String markerJsonStr){
    	JSONObject jo = JSONObject.parseObject(markerJsonStr);
    	String icon = jo.getString("icon");
    	String pos = jo.getString("pos");
    	String title = jo.getString("title");
    	String detailTitle = jo.getString("detailTitle");
    	if(icon!=null && !"".equals(icon)){
    		if((title!=null && !"".equals(title)) || (detailTitle!=null && !"".equals(detailTitle))){
    			aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(icon, context, false))).draggable(false).title(title).snippet(detailTitle));
    		}else{
    			aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(icon, context, false))).draggable(false));
    		}
    	}else{
    		if((title!=null && !"".equals(title)) || (detailTitle!=null && !"".equals(detailTitle))){
    			aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).draggable(false).title(title).snippet(detailTitle));
    		}else{
    			aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).draggable(false));
    		}
    		
    	}
        // Tapping the map hides the info windows of the markers the map returns. Tapping an info
        // window reports its title, snippet and "lon,lat" position.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				List<Marker> markers = aMap.getMapScreenMarkers();
		        if (markers != null && markers.size() != 0) {
		            for (Marker marker : markers) {
		                marker.hideInfoWindow();
		            }
		        }
			}
        	
        });
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker callOutView) {
				String pass = callOutView.getPosition().longitude+","+callOutView.getPosition().latitude;
				EventManager.callBack(getContext(), getModelId() + "onCallOutViewClick", callOutView.getTitle(), callOutView.getSnippet(), pass);
			}
        	
        });
    }
    
    /**
     * 在地图中加个标志点
     */
    public void setMarkWithAddress(String markerJsonStr){
    	JSONObject jo = JSONObject.parseObject(markerJsonStr);
    	String icon = jo.getString("icon");
    	JSONObject pos = jo.getJSONObject("pos");
    	iconString = icon;
    	isSetMarkWithAddress = true;
    	if (pos.getString("address").equals("")) {
    		EventManager.callBack(getContext(), getModelId() + "onSetMarkWithAddressFailure", "传进来的地址不合法", "");
    		return;
    	}
    	String address = pos.getString("address");
    	String city = pos.getString("city");
    	geocodeSearchWithAddressAndCity(address, city);
    }
    
    /**
     * 经纬度转化
     * 字符串格式为 "经度,纬度"
     */
    private LatLng coventPosition(String str){
    	// Input is "longitude,latitude" and the result is LatLng(latitude, longitude). The parts
    	// are parsed as float, so "121.501654,31.238068" keeps only float precision.
    	String[] params = str.split(",");
    	return new LatLng(Float.parseFloat(params[1]), Float.parseFloat(params[0]));
    }

    @Override
    public void creatUi() {
        
    }
}
