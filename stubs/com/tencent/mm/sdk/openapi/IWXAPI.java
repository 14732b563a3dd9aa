package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API interface (the served SDK uses another package).
 */
public interface IWXAPI {

	boolean registerApp(String appId);
}
