/*
 * Turns a JSON widget description into a model object. createObject reads the "model" key and
 * compares it against a fixed chain of names, and each match builds the matching native widget or
 * helper with the activity as its context. A few branches read one more key to configure the new
 * object before returning it. Any name not in the chain goes to createModel, which looks it up in
 * the extension registry first and then loads it as a class by reflection, so new widgets can be
 * added without editing the chain. JSON and reflection failures are logged and give null.
 */
package com.peldelia.emp.client.core.component;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.cameraview.NativeCameraView;
import com.peldelia.emp.client.core.component.seekbar.NativeSeekBar;
import com.peldelia.emp.client.core.datepicker.NativeDateView;
import com.peldelia.emp.client.core.gesturepwd.NativeGesturePassword;
import com.peldelia.emp.client.core.handwritten.NativeSignature;
import com.peldelia.emp.client.core.nativemodel.WidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeCheckBox;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeDate;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeGIFImage;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeImage;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeImageGraffiti;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeInputText;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeMap;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeNewImage;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeProgress;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeRadioGroup;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSpinner;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSwitchButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeVideo;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeWebView;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.camera.NativeCamera;
import com.peldelia.emp.client.core.nativemodel.mydefined.draggridview.NativeDragGridView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.nestscrollview.NativeNestScrollView;
import com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu.NativeSideMenu;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.core.nativemodel.mydefined.tabhost.NativeTabHost;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.NativeViewPager;
import com.peldelia.emp.client.core.nativemodel.other.NativeAjax;
import com.peldelia.emp.client.core.nativemodel.other.NativeDialog;
import com.peldelia.emp.client.core.nativemodel.other.NativeDownFile;
import com.peldelia.emp.client.core.nativemodel.other.NativeEmail;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.core.slider.NativeSideBar;
import com.peldelia.emp.client.core.yearcalendar.NativeYearCalendar;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.uitl.Tools;

import org.NativeCordovaWebView;

public class ModelFactory {
	/**
	 * Matching on the "model" string is exact and case-sensitive, and the first match wins.
	 * Callers must be ready for a null result.
	 */
	public static IModel createObject(BaseActivity cordova, JSONObject temp) {
		try {
			String model = temp.getString("model");
			if ("NativePanel".equals(model)) {
				return new NativePanel(cordova);

			} else if ("NativeLabel".equals(model)) {

				return new NativeLabel(cordova);
			} else if ("NativeButton".equals(model)) {

				return new NativeButton(cordova);
			} else if ("NativeImage".equals(model)) {

				return new NativeImage(cordova);
			} else if ("NativeInputText".equals(model)) {
				NativeInputText inputText = new NativeInputText(cordova);
				// widgetType is applied only when Tools.isStrEmpty rejects it, so an absent or
				// empty value means setWidgetType is never called.
				if (!Tools.isStrEmpty(temp.getString("widgetType"))) {
					inputText.setWidgetType(temp.getString("widgetType"));
				}
				return inputText;
			} else if ("NativeSpinner".equals(model)) {

				return new NativeSpinner(cordova);
			} else if ("NativeDate".equals(model)) {

				return new NativeDate(cordova);
			} else if ("NativeRadioGroup".equals(model)) {

				return new NativeRadioGroup(cordova);
			} else if ("NativeCheckBox".equals(model)) {

				return new NativeCheckBox(cordova);
			} else if ("NativeTabHost".equals(model)) {

				return new NativeTabHost(cordova);
			} else if ("NativeAjax".equals(model)) {

				return new NativeAjax(cordova);
			} else if ("NativeDialog".equals(model)) {

				NativeDialog dialog = new NativeDialog(cordova);
				// The same guard applies to dialogType, so the dialog is configured only when the
				// key carries a non-empty value.
				if (!Tools.isStrEmpty(temp.getString("dialogType"))) {
					dialog.setDialogType(temp.getString("dialogType"));
				}
				return dialog;
			} else if ("NativeWebView".equals(model)) {

				return new NativeWebView(cordova);
			} else if ("NativeCordovaWebView".equals(model)) {
				
				return new NativeCordovaWebView(cordova);
			} else if ("NativeProgress".equals(model)) {

				NativeProgress progress = new NativeProgress(cordova);
				// Unlike the input and dialog branches, barType is passed straight to
				// setProgressBarType with no emptiness check.
				progress.setProgressBarType(temp.getString("barType"));
				return progress;
			} else if ("NativeListView".equals(model)) {

				return new NativeListView(cordova);
			} else if ("NativeDragGridView".equals(model)) {

				return new NativeDragGridView(cordova);
			} else if ("DownLoadTask".equals(model)) {

				// The key here is "DownLoadTask", not the class name, so the JSON must use that
				// string to get a NativeDownFile.
				return new NativeDownFile(cordova);
			}else if ("NativeExpandListView".equals(model)) {

				return new NativeExpandListView(cordova);
			}else if ("NativeEmail".equals(model)) {

				return new NativeEmail(cordova);
			} else if ("NativeInit".equals(model)) {

				return new NativeInit(cordova);
			} else if ("NativeViewPager".equals(model)) {

				return new NativeViewPager(cordova);
			} else if ("NativeTab".equals(model)) {

				return new NativeTab(cordova);
			} else if ("NativeMap".equals(model)) {

				return new NativeMap(cordova);
			} else if ("NativeCamera".equals(model)) {

				return new NativeCamera(cordova);
			} else if ("NativeVideo".equals(model)) {

				return new NativeVideo(cordova);
			}else if ("NativeGesturePassword".equals(model)) {

				return new NativeGesturePassword(cordova);
			}else if ("NativeSwitchButton".equals(model)) {

				return new NativeSwitchButton(cordova);
			}else if ("NativeSeekBar".equals(model)) {

				return new NativeSeekBar(cordova);
			}else if ("NativeSideMenu".equals(model)) {

				return new NativeSideMenu(cordova);
			}else if ("NativeSideBar".equals(model)) {

				return new NativeSideBar(cordova);
			}else if ("NativeDateView".equals(model)) {

				return new NativeDateView(cordova);
			}else if ("NativeYearCalendar".equals(model)) {

				return new NativeYearCalendar(cordova);
			}else if ("NativeSignature".equals(model)) {

				return new NativeSignature(cordova);
			}else if ("NativeSensor".equals(model)) {

				return null;
			}else if ("NativeImageGraffiti".equals(model)) {

				return new NativeImageGraffiti(cordova);
			}else if ( "NativeCameraView".equals(model) ){
				return new NativeCameraView(cordova);
			}else if ( "NestScrollView".equals(model) ){
				return new NativeNestScrollView(cordova);
			}else if ( "NativeNewImage".equals(model) ){
				return  new NativeNewImage(cordova);
			}else if ("NativeGIFImage".equals(model)){
				return new NativeGIFImage(cordova);
			}
			// This line is reached only when no literal matched. For example, a model value that
			// is a fully qualified WidgetModel subclass name is resolved and built here.
			return createModel(model, cordova);
		} catch (JSONException e) {
			// fastjson's JSONException is unchecked, so this catch also covers one thrown while
			// createModel runs. In both cases the caller receives null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a widget from a name. A class registered as an extension takes precedence over
	 * loading by class name. The class must be a WidgetModel subtype with an accessible
	 * no-argument constructor, and the new instance is bound to the activity before it is
	 * returned.
	 */
	public static IModel createModel(String fileName, BaseActivity cordova) {
		Class clazz;
		WidgetModel tag = null;
		try {
			clazz = ExtenedManager.extendWidgetModel.get(fileName);
			if( clazz == null ){
				// initialize is false, so the class's static initializers do not run until
				// newInstance below forces initialization.
				clazz = Class.forName(fileName, false, ModelFactory.class.getClassLoader());
			}
			// Rejecting classes that are not WidgetModel before instantiating them keeps the cast
			// below from failing. It also avoids running constructors of unrelated classes.
			if (!WidgetModel.class.isAssignableFrom(clazz)) {
				Log.e("create model", "create model error:" + fileName);
				return null;
			}
			tag = (WidgetModel) clazz.newInstance();
			// The setContext call is needed because newInstance can only use the no-argument
			// constructor. The chain above instead passes the activity to each constructor.
			tag.setContext(cordova);

		} catch (IllegalAccessException | InstantiationException
				| ClassNotFoundException e1) {

			Log.e("create model", "create model error:" + fileName);
			return null;
		}
		return tag;
	}

}
