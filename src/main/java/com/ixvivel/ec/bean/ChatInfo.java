package com.ixvivel.ec.bean;

/**
 * 客服会话信息（openXNChat 传入的 json），目前只解析不使用
 */
public class ChatInfo {
}
