/*
 * Home-page entry pairing an untyped payload obj with an int type; during Jackson deserialization
 * the sibling "type" property goes to HomeContentTypeIdResolver to choose obj's class, e.g.
 * {"type":102,"obj":{...}} decodes obj as NewLiveForm.
 */
package com.duanqu.qupai.live.dao.bean;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import java.io.Serializable;

/**
 * 首页bean
 */

public class IndexForm implements Serializable {
    private Object obj;
    private int type;

    public IndexForm() {
    }

    /**
     * The single-argument form defaults type to 102, the id the resolver maps to NewLiveForm.
     */
    public IndexForm(Object obj) {
        this.type = 102;
        this.obj = obj;
    }

    public IndexForm(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }

    /*
     * 设置手动设置序列化
    */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.CUSTOM,
			include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
			property = "type"
    )
    @JsonTypeIdResolver(HomeContentTypeIdResolver.class)
    public void setObj(Object obj) {
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "IndexForm{" +
                "obj=" + obj +
                ", type=" + type +
                '}';
    }
}
