package com.brariren.sim.framework.cache.cache;

/**
 * Receives string messages for the topic it names; register through SimCache.subscribe.
 */
public interface Subscriber {

    /**
     * 处理 Message
     *
     * @param message message
     */
    void handleMessage(String message);


    /**
     * 关心的 topic
     *
     * @return topic
     */
    String getTopic();
}
