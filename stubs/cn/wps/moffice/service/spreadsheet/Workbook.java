// Stand-in for the WPS Office service SDK (an AIDL interface to the WPS app; no registry serves it):
// without the WPS app there is no service to connect to, so asInterface answers null for any
// binder that is not a local OfficeService.
package cn.wps.moffice.service.spreadsheet;

import android.os.RemoteException;

public interface Workbook {
    /** Whether WPS has finished loading the file. */
    boolean isLoadOK() throws RemoteException;

    void close() throws RemoteException;
}
