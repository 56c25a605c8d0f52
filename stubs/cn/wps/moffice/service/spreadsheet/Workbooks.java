// Stand-in for the WPS Office service SDK (an AIDL interface to the WPS app; no registry serves it):
// without the WPS app there is no service to connect to, so asInterface answers null for any
// binder that is not a local OfficeService.
package cn.wps.moffice.service.spreadsheet;

import android.content.Intent;
import android.os.RemoteException;

public interface Workbooks {
    /** The intent that opens path in WPS, built on the caller's intent. */
    Intent getBookExIntent(String path, String password, Intent intent) throws RemoteException;

    /** Blocks until WPS has opened path; null when it does not. */
    Workbook waitForWorkbook(String path) throws RemoteException;
}
