/*
 * Adapts ObjectUtil.objectToString to XLog's ObjectFormatter, so logged objects use the same text
 * conversion.
 */
package com.ixvivel.libs.util;

import com.elvishew.xlog.formatter.message.object.ObjectFormatter;

/**
 * XLog 的对象格式化：LogUtil.d(Object) / object() 打印的文字
 */
public class LogObjectFormatter implements ObjectFormatter<Object> {

    @Override
    public String format(Object object) {
        return ObjectUtil.objectToString(object);
    }
}
