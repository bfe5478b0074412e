package com.duanqu.qupai.detect.connection;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTPDNS解析结果; keeps every top-level field of the response by name.
 */
public class DomainResolveResponse {
    private Map<String, Object> fields = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getFields() {
        return fields;
    }

    @JsonAnySetter
    public void setField(String name, Object value) {
        fields.put(name, value);
    }
}
