// Stand-in for the IBM MQTT client's com.ibm.micro.client.mqttv3.MqttMessage (not on Maven
// Central): a message payload; toString gives the payload as UTF-8 text.
package com.ibm.micro.client.mqttv3;

import java.nio.charset.StandardCharsets;

public class MqttMessage {
    private byte[] payload;

    public MqttMessage(byte[] payload) {
        this.payload = payload.clone();
    }

    public byte[] getPayload() {
        return payload.clone();
    }

    public void setPayload(byte[] payload) {
        this.payload = payload.clone();
    }

    @Override
    public String toString() {
        return new String(payload, StandardCharsets.UTF_8);
    }
}
