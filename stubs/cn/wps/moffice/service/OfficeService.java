// Stand-in for the WPS Office service SDK (an AIDL interface to the WPS app; no registry serves it):
// without the WPS app there is no service to connect to, so asInterface answers null for any
// binder that is not a local OfficeService.
package cn.wps.moffice.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Documents;
import cn.wps.moffice.service.pdf.PDFReaders;
import cn.wps.moffice.service.presentation.Presentations;
import cn.wps.moffice.service.spreadsheet.Workbooks;

public interface OfficeService extends IInterface {
    String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

    Documents getDocuments() throws RemoteException;

    PDFReaders getPDFReaders() throws RemoteException;

    Presentations getPresentations() throws RemoteException;

    Workbooks getWorkbooks() throws RemoteException;

    abstract class Stub {
        private Stub() {
        }

        /** The service behind binder when it is a local one; null otherwise. */
        public static OfficeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof OfficeService ? (OfficeService) local : null;
        }
    }
}
