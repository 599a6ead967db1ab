/*
 * One key, value and type triple. Everything is kept as text, and nothing here converts it.
 */
package com.ixvivel.ec.model;

/**
 * 页面传给原生界面的一个参数 {"key":"","value":"","type":"String|Boolean|Int|Long|Float|Double"}
 */
public class ParamItem {

    private String key;
    /**
     * Always a string, even for numbers or booleans. The reader converts it according to type,
     * e.g. "3" with type Int becomes 3.
     */
    private String value;
    private String type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
