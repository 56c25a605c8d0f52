/*
 * Feeds a batch of push messages through MsgUtil.insertMsg twice, with a duplicate seqId inside
 * the batch. It then reads the messages by type through fireMsgMethod on MsgModel. It checks that
 * each seqId is stored once, with its fields mapped to msgId, alertMsg, msg and rcvTime. The
 * second test sets the handling for one app and type twice and checks that findAllMsgConfig
 * returns a single entry with the later values.
 */
package com.peldelia.emp.client.core.component.msg;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages fetched from the push server are kept in the local message table, which a page reads
 * by type; a message fetched again, and a type's handling set again, must not appear twice.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgUtilTest {

    /**
     * fireMsgMethod addresses the model by its full class name.
     */
    private static final String MODEL = MsgModel.class.getName();

    /**
     * Builds one message. msgTime ends in the length of the seqId, so "9" gets 09:31 and "10" gets
     * 09:32, which lets the test tell the stored rows apart.
     */
    private static JSONObject msg(String seqId, String type) {
        JSONObject m = new JSONObject();
        m.put("seqId", seqId);
        m.put("type", type);
        m.put("alert", "alert " + seqId);
        m.put("body", "body " + seqId);
        m.put("msgTime", "2026-01-05 09:3" + seqId.length());
        return m;
    }

    @Test
    public void aMessageFetchedTwiceIsStoredOnce() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        JSONArray batch = new JSONArray();
        batch.add(msg("9", "notice"));
        batch.add(msg("10", "notice"));
        batch.add(msg("10", "notice"));
        // The "mail" message has a different type, so it must not appear in the notice query.
        batch.add(msg("11", "mail"));
        MsgUtil.insertMsg(batch.toJSONString(), activity);
        // the next poll repeats the batch
        MsgUtil.insertMsg(batch.toJSONString(), activity);

        JSONObject type = new JSONObject();
        type.put("type", "notice");
        JSONArray stored = JSONArray.parseArray(bridge.fireMsgMethod(MODEL, call("queryByType", type)));
        // Of the six notice entries over the two inserts, only seqIds 9 and 10 remain, in that
        // order.
        assertEquals(2, stored.size());
        assertEquals("9", stored.getJSONObject(0).getString("msgId"));
        assertEquals("alert 9", stored.getJSONObject(0).getString("alertMsg"));
        assertEquals("body 9", stored.getJSONObject(0).getString("msg"));
        assertEquals("10", stored.getJSONObject(1).getString("msgId"));
        assertEquals("2026-01-05 09:32", stored.getJSONObject(1).getString("rcvTime"));

        JSONObject seq = new JSONObject();
        seq.put("seqId", "10");
        // deleteMsg for seqId 10 answers "1", which fits a single stored row for it.
        assertEquals("1", bridge.fireMsgMethod(MODEL, call("deleteMsg", seq)));
    }

    @Test
    public void aTypeSetAgainReplacesItsHandling() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        JSONObject config = new JSONObject();
        config.put("appId", "oa");
        config.put("msgType", "notice");
        config.put("url", "/notice/list.html");
        config.put("audio", "ding");
        bridge.fireMsgMethod(MODEL, call("insertMsgConfg", config));
        // The second call keeps appId and msgType, changes url and adds notifyType. The assertions
        // show it replaces the earlier entry rather than adding one.
        config.put("url", "/notice/detail.html");
        config.put("notifyType", "3");
        bridge.fireMsgMethod(MODEL, call("insertMsgConfg", config));

        JSONObject app = new JSONObject();
        app.put("appId", "oa");
        JSONArray configs = JSONArray.parseArray(bridge.fireMsgMethod(MODEL, call("findAllMsgConfig", app)));
        assertEquals(1, configs.size());
        assertEquals("/notice/detail.html", configs.getJSONObject(0).getString("url"));
        assertEquals("3", configs.getJSONObject(0).getString("notifyType"));
    }
}
