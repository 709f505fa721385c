/*
 * Constant labels for the network request version and its documentation version.
 */
package com.calnenex.osdk.network.service;

public class Version {
    /**
     * 网络请求版本
     */
    public static final String ver="20150924"; // 请求型版本

    /**
     * 网络请求文档版本
     */
    public static final String doc="201509(na)"; // 版本
}
