/*
 * Lazily builds one shared BasicAlgorithmClient using double-checked locking; the volatile field
 * makes the fully constructed instance visible to every thread.
 */
package com.zentafen.smf.client;

import com.zentafen.smf.api.algorithm.BasicAlgorithmClient;

/**
 * 算法Client工厂类
 *
 */
public class BasicAlgorithmClientFactory {

    public static volatile BasicAlgorithmClient client;

    public static BasicAlgorithmClient getInstance() {
        if (client == null) {
            synchronized (BasicAlgorithmClientFactory.class) {
                if (client == null) {
                    client = new BasicAlgorithmClient();
                }
            }
        }
        return client;
    }
}
