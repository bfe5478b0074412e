/*
 * Jackson type-id resolver that picks the concrete class of a polymorphic value from a numeric id
 * string during deserialization. typeFromId turns the id into a JavaType, and the overload that
 * takes a context ignores it and delegates there. getMechanism reports CUSTOM to match the
 * IndexForm annotation that names this resolver.
 */
package com.duanqu.qupai.live.dao.bean;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.fasterxml.jackson.databind.type.TypeFactory;

public class HomeContentTypeIdResolver extends TypeIdResolverBase {

    @Override
    public void init(JavaType baseType) {

    }

    @Override
    public String idFromValue(Object value) {
        return null;
    }

    @Override
    public String idFromValueAndType(Object value, Class<?> suggestedType) {
        return null;
    }

    @Override
    public String idFromBaseType() {
        return null;
    }

    @Override
    public JavaType typeFromId(String id) {
        // The id must be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException and the value cannot be resolved.
        int type = Integer.parseInt(id);
        Class cls;
        switch (type){
            case 100: // banner
                // Id 100 builds an array type, so the JSON value must be an array, e.g. id "100"
                // with [{...},{...}] becomes a BannerForm[] of length 2.
                return TypeFactory.defaultInstance().constructArrayType(BannerForm.class);
            case 101:
                cls = String.class;
                break;
            case 102: // 直播
                cls = NewLiveForm.class;
                break;
            // Unknown ids fall back to Object, so Jackson builds its generic maps, lists and
            // scalars instead of failing.
            default:
                cls = Object.class;
                break;
        }

        return SimpleType.construct(cls);
    }

    @Override
    public JavaType typeFromId(DatabindContext context, String id) {
        return typeFromId(id);
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        //使用自定义方法
        return JsonTypeInfo.Id.CUSTOM;
    }
}
