/*
 * Hands out the picture service and exports editable objects to an EMF file. getPictureService
 * builds a default config naming a module class and loads that class by reflection only once. It
 * then initialises the module with the config and asks the cached module for its service.
 * saveObjects unions the bounds of every selection to size an EMFWriter, then draws each object
 * into the writer's graphics between startExport and endExport.
 */
package emo.commonkit.image;

import com.android.a.a.ae;
import com.android.a.a.q;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.commonkit.image.plugin.emf.writer.EMFWriter;
import emo.editor.control.EditableObject;

/**
 * 保存图片功能类
 */
public class PictureUtil {

    private static IConfig pictureConfig;

    private static IPictureModule pictureModule;

    /**
     * 获取默认的图片插件加载配置信息
     */
    public static IConfig getDefaultPictureConfig() {
        // Created on first call and then shared, so property changes made on the returned object
        // only matter if done before the module is first loaded.
        if (pictureConfig == null) {
            pictureConfig = new BasicConfig();
            //设置插件加载Service服务
            pictureConfig.setProperty("picture-module-class",
                    "emo.commonkit.image.DefaultPictureModule");//$NON-NLS-1$

            //设置默认实现类
            pictureConfig.setProperty(
                    "picture-service-class",
                    "emo.commonkit.image.DefaultPictureService");//$NON-NLS-1$
        }
        return pictureConfig;
    }

    public static PictureService getPictureService() {
        return getPictureService(
                getDefaultPictureConfig());
    }

    /**
     * 获取图片服务类
     */
    private static PictureService getPictureService(
            IConfig config) {
        // The module is cached in a static field, so the config only counts on the first call and
        // later calls ignore it; any reflection or init failure becomes an Error.
        if (pictureModule == null) {
            //根据设置Service加载方式来加载特定的Service
            String className = config
                    .getProperty("picture-module-class");
            try {
                Class clazz = Class.forName(className);//获取加载类

                pictureModule = (IPictureModule) clazz.newInstance();
                pictureModule.init(config);//初始化插件
            } catch (Exception e) {
                throw new Error("图片模块加载失败");
            }
        }
        return pictureModule.getPictureService();
    }

    // 保存选择对象
    public static boolean saveObjects(EditableObject[] selections, String path) {
        // Null or empty input returns false without creating a file.
        int size = (selections == null ? 0 : selections.length);
        if (size == 0) {
            return false;
        }
        try {
            boolean temporary = selections[0].getParent() != null;
            selections[0].setTemporary(temporary);
            p.b bounds = selections[0].getBounds(4);
            selections[0].setTemporary(temporary);
            for (int i = 1; i < selections.length; i++) {
                temporary = selections[i].getParent() != null;
                selections[i].setTemporary(temporary);
                p.union(bounds, selections[i].getBounds(4), bounds);
                selections[i].setTemporary(temporary);
            }
            // Rounds to nearest and adds a two-unit margin: a value of 10.4 becomes 10 and then
            // 12.
            int swidth = (int) (bounds.d() + 0.5) + 2;
            int sheight = (int) (bounds.c() + 0.5) + 2;
            // A lone selection of type 3 drops the margin again, so 10.4 stays 10.
            if (size == 1 && selections[0].getType() == 3) {
                swidth -= 2;
                sheight -= 2;
            }
            EMFWriter writer = new EMFWriter(path, swidth, sheight);
            q graph = writer.getGraphics();

            writer.startExport();

            for (int i = 0, n = size; i < n; i++) {
                bounds = selections[i].getBounds(4);
                // Each object is offset by 1 minus its own bounds.a and bounds.b, so an object
                // whose bounds.a is 30 is drawn shifted by -29.
                double tx = 1.0F - bounds.a;
                double ty = 1.0F - bounds.b;
                n origin = new n.a(tx, ty);
                selections[i].draw(graph, 1d, 1d, origin, true, true, false);
            }

            writer.endExport();
            writer.dispose();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
