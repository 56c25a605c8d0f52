package emo.commonkit.image;

import java.util.Properties;

/**
 * 图片服务配置文件实现
 */
public class BasicConfig implements IConfig {

    private Properties properties = new Properties();

    public BasicConfig() {
    }

    /**
     * After dispose the properties reference is null, so any later getProperty or setProperty
     * throws NullPointerException.
     */
    public void dispose() {
        properties.clear();
        properties = null;
    }

    /**
     * 返回指定键的属性值.
     *
     * @param key
     *            键名
     * @return 属性值
     */
    public String getProperty(String key) {
        // Returns null for an absent key; callers such as the picture module depend on that to
        // fall back to defaults.
        return properties.getProperty(key);
    }

    /**
     * 设置指定键的属性值.
     *
     * @param key
     *            键名
     * @param value
     *            属性值
     */
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }
}
