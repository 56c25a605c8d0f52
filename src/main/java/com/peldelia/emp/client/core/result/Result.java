/*
 * Builds a JSON response object with status, errorMsg and data keys and renders it through
 * toString as compact JSON text.
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Result {

    JSONObject result = null;

    public  Result(){
        result = JSONObject.parseObject("{}");
    }
        /**
         * 设置状态
         *
         * @param status
         */
        public void setStatus(boolean status) {
            // The status is stored as the string "true" or "false", not as a JSON boolean.
            result.put("status", status+"");
        }

        /**
         * 设置错误信息
         *
         * @param errorMsg
         */
        public void setErrorMsg(String errorMsg) {
            result.put("errorMsg", errorMsg);
        }

        /**
         * 设置业务数据
         *
         * @param data
         */
        public void setData(String data) {
        	 // All three setData overloads write the same key, so the last call wins; a string is
        	 // stored as a JSON string, not parsed.
        	 result.put("data", data);
        }

    /**
     * 设置业务数据
     *
     * @param data
     */
    public void setData(JSONObject data) {
        result.put("data", data);
    }

    /**
     * 设置业务数据
     *
     * @param data
     */
    public void setData(JSONArray data) {
        result.put("data", data);
    }

        public String toString(){
            return result.toJSONString();
        }
    }
