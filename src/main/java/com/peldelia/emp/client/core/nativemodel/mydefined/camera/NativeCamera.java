/*
 * Wraps a CameraView in the page model. creatUi initialises CameraManager and installs the view.
 * takePicture, zoomIn, zoomOut and close then cast the native widget to CameraView and forward the
 * call, so they must follow creatUi.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.camera;

import android.view.Gravity;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativeui.CameraManager;
import com.peldelia.emp.client.core.nativeui.CameraView;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NativeCamera extends BaseWidgetModel implements INativeUIModel {

    private static final long serialVersionUID = 1L;

    public NativeCamera(BaseActivity context) {
        super(context);
        setType("emp-camera");
    }

    public int default_hAlign = Gravity.CENTER;

    public int default_vAlign = Gravity.CENTER_VERTICAL;

    @Override
    public void creatUi() {
        CameraManager.init(getContext());
        setNativeWidget(new CameraView(context, getModelId()));
    }

    public void takePicture(String fileName) {
        if (fileName.equals("")) {
            fileName = createFileName();
        }
        ((CameraView) getNativeWidget()).takePicture(fileName);
    }

    public void zoomIn(String multiple) {
        // The text is parsed only for the check: values above 100 are dropped without notice, the
        // original string is passed on, and non-numeric text throws NumberFormatException.
        if (Float.parseFloat(multiple) <= 100) {
            ((CameraView) getNativeWidget()).zoomIn(multiple);
        }
    }

    public void zoomOut(String multiple) {
        if (Float.parseFloat(multiple) <= 100) {
            ((CameraView) getNativeWidget()).zoomOut(multiple);
        }
    }

    private String createFileName() {
        String path = "sd://DCIM/EMP/";
        File file = new File(ResourceManager.getResourcePathFormRes(path));
        if (!file.exists()) {
            file.mkdirs();
        }
        // Names have one-second resolution, e.g. "IMG_" plus yyyyMMdd_HHmmss plus ".jpg", so two
        // shots within the same second get the same name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = "IMG_" + format.format(new Date()) + ".jpg";

        return path + fileName;
    }

    public void close(String empty){
        ((CameraView)getNativeWidget()).close();
    }
}
