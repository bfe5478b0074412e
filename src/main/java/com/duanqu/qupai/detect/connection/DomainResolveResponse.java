package com.duanqu.qupai.detect.connection;

import java.util.LinkedHashMap;

/**
 * HTTPDNS解析结果; every top-level field of the response by name.
 */
public class DomainResolveResponse extends LinkedHashMap<String, Object> {
}
