/*
 * Converts an object to log text for LogObjectFormatter, branching on whether its runtime class is
 * an array.
 */
package com.ixvivel.libs.util;

/**
 * 对象转日志文字：数组按 ArrayFormatter 展开，其余用 toString()，null 为 "null"
 */
public class ObjectUtil {

    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        if (object.getClass().isArray()) {
            // Depth 1 takes the text from formatRow's second element, cast to String; deeper
            // arrays take formatArray's second element.
            return ArrayFormatter.getDepth(object) == 1 ? (String) ArrayFormatter.formatRow(object).second
                    : ArrayFormatter.formatArray(object).second;
        }
        return object.toString();
    }
}
