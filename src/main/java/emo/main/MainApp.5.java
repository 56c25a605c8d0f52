package emo.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.android.awt.core.event.ActionListener;
import com.android.internal.awt.AndroidGraphics2D;
import com.sysafen.browser.BrowserViewInterFace;
import com.cyvelia.OfdDocumentView;
import com.cyvelia.PGDocumentView;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import emo.commonkit.ink.InkController;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.image.ShapePaints;
import emo.main.thumbnail.ImageLoader;
import emo.presentation.view.PresentationView;
import app.shape.edit.CellChange;
import emo.g.rotate.ObjectPopup;
import emo.simpletext.model.AttributeUtils;
import emo.system.StoragePaths;
import emo.system.link.ClipBoard;
import emo.web.WebDocumentView;
import app.wp.control.WordProcessor;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 管理Android应用程序控制器
 */
public class MainApp extends FrameLayout implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ActionListener, DocumentViewEventListener {
    private static final int APPLICATION_UNKNOWN = -1;
    public boolean fileRelevance = false;
    private ApplicationPane iControl;
    private BrowserViewInterFace browserView;
    private FileReaderHandler mFileReaderHandler;
    private DoorsDocument activeBinder;
    private InkController isfKit;
    private CellChange shapeMediator;
    private int applicationType = APPLICATION_UNKNOWN;
    private boolean closed;
    private WeakReference<Toast> toastRef;
    private View activeView;
    private OfdDocumentView ofdDocumentView = null;
    private WebDocumentView htmlReadView = null; //html内容展现控件
    private PGDocumentView pgBrowserView = null;
    private Activity activity;
    private MainControl mainControl;
    private IYozoApplication.OpenCallback openCallback;
    private static MainApp instance;


    /**
     * Tears down every document view, cache and static holder. Each release stage sits in its own
     * try/finally, so a stage still runs when an earlier one throws. Those exceptions are only
     * printed and never reach the caller.
     */
    public void dispose() {
        //删除缓存
        try {
            actionEvent(485, null);

            if (isfKit != null) {
                // This is called while isfKit is still live, before it is released and cleared.
                packSolidObject(true);
                isfKit.release(true);
                isfKit = null;
            }

            if (browserView != null) {
                browserView.dispose();
            }

            if (htmlReadView != null) {
                htmlReadView.release();
                htmlReadView = null;
            }

            if (pgBrowserView != null) {
                pgBrowserView.dispose();
                pgBrowserView = null;
            }

            if (ofdDocumentView != null) {
                ofdDocumentView.dispose();
                ofdDocumentView = null;
            }

            if (mFileReaderHandler != null) {
                mFileReaderHandler.dispose();
                mFileReaderHandler = null;
            }

            ImageLoader.getInstance().clearCache();
            // This resets to APPLICATION_UNKNOWN (-1), so no document type stays selected.
            applicationType = APPLICATION_UNKNOWN;
            activeView = null;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (iControl != null) {
                    if (iControl.getView() != null) {
                        // The control's view is detached from the container before
                        // iControl.dispose(), and any other children of the container are removed
                        // with it.
                        FrameLayout cLayout = (FrameLayout) findViewById(R.id.a0000_main_view_container);
                        cLayout.removeView(iControl.getView());
                        //避免内存泄露
                        cLayout.removeAllViews();
                    }
                    iControl.dispose();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // These run even if detaching the view or iControl.dispose() threw, so the shared
                // graphics and paint caches are always dropped on this path.
                AndroidGraphics2D.disposeInstance();
                ShapePaints.clearCache();
                iControl = null;

                deleteTempFile();

                try {
                    DocumentRegistry.closeBinder(activeBinder);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The binder is released and cleared even when closeBinder threw.
                    if (activeBinder != null) {
                        activeBinder.release();
                        activeBinder = null;
                    }

                    try {
                        DocumentRegistry.clearAll();
                        ClipBoard.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        activeBinder = null;
                        System.gc();
                    }
                }
            }
        }

        // This and the rest run only if the finally chain above completes without throwing.
        WordProcessor.disposeStaticObject();
        AttributeUtils.disposeStyleManagers();

        shapeMediator = null;
        instance = null;
        fileRelevance = false;
        closed = true;

        //解决activity泄露
        Toast toast = toastRef != null ? toastRef.get() : null;
        // The weak reference may already be cleared, so there can be no toast to cancel.
        if (toast != null) {
            toast.cancel();
        }
        toastRef = null;


        instance = null;


        activity = null;


        mainControl = null;
        openCallback = null;

        //关闭MainTool中的dialog
        MainTool.dispose();

        //Copy、Paste面板关闭
        CopyPasteDialog.dispose();
        //释放ObjectPopup
        ObjectPopup.release();

        //删除图片缓存
        File cacheDir = new File(StoragePaths.pictureTempDir);
        // Picture temp files are deleted last, and only when the directory exists.
        if (cacheDir.exists()) {
            DeleteTempFile.deleteAllFile(cacheDir);
        }
    }

    public void endShow() {
        // Both the slide show and its projector may be null, and then this does nothing.
        if (PresentationView.slideShow != null && PresentationView.slideShow.getProjector() != null) {
            PresentationView.slideShow.getProjector().stop();
        }
    }
}
