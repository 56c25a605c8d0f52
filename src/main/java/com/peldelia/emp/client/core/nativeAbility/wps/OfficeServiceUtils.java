/*
 * Holds static state shared across the process for the WPS office service: the bound service
 * interface and the document, PDF reader, presentation and workbook most recently set.
 * bindOfficeService starts an asynchronous bind, and officeService is filled only when
 * onServiceConnected runs later. getOfficeService can therefore return null just after binding,
 * and again after a disconnect. The current-object fields are plain holders that the connection
 * never clears.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;

/**
 * WPS 办公服务的连接与当前打开的文档；服务未连接（没有安装 WPS）时 getOfficeService 为 null
 */
public class OfficeServiceUtils {

	public static final String SERVICE_ACTION = "cn.wps.moffice.service.OfficeService";

	private static OfficeService officeService;
	private static Document currentDocument;
	private static PDFReader currentPdfReader;
	private static Presentation currentPresentation;
	private static Workbook currentWorkBook;

	private static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the raw binder into the service's AIDL interface.
			officeService = OfficeService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			officeService = null;
		}
	};

	/** 连接 WPS 办公服务，连接不上时为假 */
	public static boolean bindOfficeService(Context context) {
		Intent intent = new Intent(SERVICE_ACTION);
		// Setting the package makes the intent explicit, which bindService needs on Android 5.0
		// and later.
		intent.setPackage(Util.WPS_PACKAGE);
		intent.putExtra("DisplayView", true);
		// Uses the application context so the binding is not tied to any one activity's life.
		// Returns false when the system finds no matching service to bind.
		return context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public static OfficeService getOfficeService() {
		return officeService;
	}

	public static Document getCurrentDocument() {
		return currentDocument;
	}

	public static void setCurrentDocument(Document document) {
		currentDocument = document;
	}

	public static PDFReader getCurrentPdfReader() {
		return currentPdfReader;
	}

	public static void setCurrentPdfReader(PDFReader reader) {
		currentPdfReader = reader;
	}

	public static Presentation getCurrentPresentation() {
		return currentPresentation;
	}

	public static void setCurrentPresentation(Presentation presentation) {
		currentPresentation = presentation;
	}

	public static Workbook getCurrentWorkBook() {
		return currentWorkBook;
	}

	public static void setCurrentWorkBook(Workbook workbook) {
		currentWorkBook = workbook;
	}
}
