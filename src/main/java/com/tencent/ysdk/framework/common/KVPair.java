package com.tencent.ysdk.framework.common;

/**
 * One key and its value, as BundleExtractor.toKVPairs takes them out of a Bundle.
 */
public class KVPair {
    public String key;
    public String value;
}
