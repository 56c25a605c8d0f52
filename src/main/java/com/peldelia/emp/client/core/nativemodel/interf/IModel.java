package com.peldelia.emp.client.core.nativemodel.interf;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Interface of Model itself
 */
public interface IModel extends Serializable {

    /**
     * get modelId of model
     */
    String getModelId();

    /**
     * set modelId for model
     */
    void setModelId(String modelId);

    /**
     * get type of model
     */
    String getType();

    /**
     * set type for model
     */
    void setType(String type);

    /**
     * get tag
     */
    String getTag();

    /**
     * set tag
     */
    void setTag(String tag);

    /**
     * setProperties
     */
    void setProperties(JSONObject properties);

    /**
     * get properties
     */
    JSONObject getProperties();
}
