/*
 * Holds one cached payload under a string key, together with the number of times it has been
 * retried.
 */
package com.tendcloud.tenddata;

class CacheRecord {
    public String key;
    public Payload payload;
    public int retryCount;

    public CacheRecord() {
    }

    public CacheRecord(final String key, final Payload payload, final int retryCount) {
        this.key = key;
        this.payload = payload;
        this.retryCount = retryCount;
    }
}
