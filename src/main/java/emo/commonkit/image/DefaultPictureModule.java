/*
 * Sets up the picture service for the rest of the program. init reads "picture-service-class" from
 * the given config, falling back to DefaultPictureService, and creates that class reflectively
 * through this class's loader. It then installs four parser configs into the new service, one per
 * built-in class name. getPictureService returns null until init has run and again after dispose,
 * which disposes the service and drops the reference. The only required order is init before any
 * use of the service.
 */
package emo.commonkit.image;

/**
 * 图片处理模块的默认实现
 */
public class DefaultPictureModule implements IPictureModule {

    /**
     * 实现图片服务的类名, 这里是缺省值
     */
    public static final String DEFAULT_PICTURE_SERVICE_CLASSNAME = "emo.commonkit.image.DefaultPictureService";

    /**
     * Set only by init and cleared only by dispose; every getPictureService call returns this same
     * reference in between.
     */
    private PictureService pictureServiceInstance;

    public DefaultPictureModule() {
    }

    /**
     * 初始化图片处理模块
     *
     * @param pictureService
     *            图片服务
     */
    private void initializePictureModule(PictureService pictureService) {
        installDefaultPictureParser(pictureService);
    }

    /**
     * 安装缺省的图片解析器
     */
    private void installDefaultPictureParser(PictureService pictureService) {
        if (pictureService != null) {
            // Each class name gets its own BasicConfig holding it under "class-name", which is the
            // key installConfig reads to load the parser. With DefaultPictureService, parsers are
            // appended in this order and tried in this order when an image is decoded.
            String[] classNames=new String[]{"emo.commonkit.image.plugin.emf.EMFParser",
                "emo.commonkit.image.plugin.wmf.WMFParser",
                "emo.commonkit.image.plugin.ico.ICOReader",
                "emo.commonkit.image.plugin.tif.TIFReader"};
           
            for (int i = 0; i < classNames.length; i++) {
                BasicConfig config = new BasicConfig();
                config.setProperty("class-name", classNames[i]);
                pictureService.installConfig(config);
            }
        }
    }

    /**
     * 创建图片服务单例
     *
     * @return 唯一的图片服务实例
     */
    protected PictureService createSingleton(String className) {
        PictureService pictureService = null;
        try {
            // Catching Throwable means a missing class, a class without an accessible no-arg
            // constructor, or one that is not a PictureService all end in the same Error naming
            // the class.
            Class clazz = getClass().getClassLoader().loadClass(className);
            pictureService = (PictureService) clazz.newInstance();
        } catch (Throwable ex) {
            throw new Error("图片服务加载失败,请检查\"" + className + "\"是否正确");
        }
        return pictureService;
    }

    public void dispose() {
        if (pictureServiceInstance != null) {
            pictureServiceInstance.dispose();
            pictureServiceInstance = null;
        }
    }

    /**
     * 获得当前的图片处理服务
     *
     * @return 图片处理服务
     */
    public PictureService getPictureService() {
        return pictureServiceInstance;
    }

    /**
     * 初始化图片框架.
     *
     * @param conf
     *            初始化参数
     */
    public void init(IConfig conf) {
        String pictureServiceClassName = conf.getProperty("picture-service-class");
        // A config without the key falls back to the built-in service, so callers can pass an
        // empty BasicConfig.
        if (pictureServiceClassName == null){
            pictureServiceClassName = DEFAULT_PICTURE_SERVICE_CLASSNAME;
        }
        pictureServiceInstance = createSingleton(pictureServiceClassName);
        initializePictureModule(pictureServiceInstance);
    }
}
