package com.ixvivel.libs.util;

import android.os.Environment;
import android.text.TextUtils;

import com.a.a.e_2;

/** 注意:保存日志到文件，需要读写SD卡权限 */
public class LogUtil {

	/**
	 * 调试信息，用于在开发/调试阶段打印各种调试信息，比如一些变量的值
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String msg) {
		// Every method here delegates to e_2. The tag overloads call e_2.tag(tag) first, then the
		// method of the same name.
		e_2.d(msg);
	}

	public static void d(Object jsonObject) {
		e_2.d(jsonObject);
	}

	public static void d(String tag, String msg) {
		e_2.tag(tag).d(msg);
	}

	public static void d(String tag, Object jsonObject) {
		e_2.tag(tag).d(jsonObject);
	}

	/**
	 * 异常信息，可打印异常堆栈信息
	 * 
	 * @param msg
	 *            The message you would like logged.
	 * @param throwable
	 *            An exception to log.
	 */
	public static void e(String msg) {
		e_2.e(msg);
	}

	public static void e(String tag, String msg) {
		e_2.tag(tag).e(msg);
	}

	public static void e(String tag, String msg, Throwable throwable) {
		e_2.tag(tag).e(msg, throwable);
	}

	/**
	 * info打印
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String msg) {
		e_2.i(msg);
	}

	public static void i(String tag, String msg) {
		e_2.tag(tag).i(msg);
	}

	/**
	 * 初始化log设置
	 * 
	 * @param level
	 *            日志等级
	 * @param tag
	 *            默认的Tag
	 * @param savePath
	 *            日志文件名，为空则不保存日志到文件
	 */
	public static void init(int level, String tag, String savePath) {
		// 格式化日志打印信息
		com.a.a.a_2 logStrategy = new com.a.a.a_2.a_3()
				.logLevel(level).tag(tag).st(2).b()
				.jsonFormatter(new JsonFormatter())
				.addObjectFormatter(Object.class, new LogObjectFormatter())
				.build();

		// An empty or null savePath passes only the strategy. Otherwise an array of two outputs is
		// passed, one built for a fixed folder under external storage with a file name generator
		// taking savePath.
		if (TextUtils.isEmpty(savePath)) {
			e_2.init(logStrategy);
		} else {
			// 同时输出到控制台和文件
			e_2.init(logStrategy, new com.a.a.e.c_2[]{new com.a.a.e.a_2(), new com.a.a.e.a.a_2.a_3(Environment.getExternalStorageDirectory().getPath() + "/demoapp/ZLog/").fileNameGenerator(new com.a.a.e.a.b.a_2(savePath)).build()});
		}
	}

	/**
	 * 打印json数据
	 * 
	 * @param msg
	 *            json数据字符串
	 */
	public static void json(String msg) {
		e_2.json(msg);
	}

	/**
	 * 打印json数据
	 * 
	 * @param tag
	 * @param msg
	 *            json数据字符串
	 */
	public static void json(String tag, String msg) {
		e_2.tag(tag).json(msg);
	}

	/**
	 * 打印对象数据
	 * 
	 * @param object
	 *            任意对象
	 */
	public static void object(Object object) {
		// This calls the same method as d(Object), so object() and d(Object) give identical
		// output.
		e_2.d(object);
	}

	/**
	 * 打印对象数据
	 * 
	 * @param tag
	 * @param object
	 *            任意对象
	 */
	public static void object(String tag, Object object) {
		e_2.tag(tag).d(object);
	}

	/**
	 * 详细信息，用于开发过程打印一些比较重要的流程或者变量
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String msg) {
		e_2.v(msg);
	}

	public static void v(String tag, String msg) {
		e_2.tag(tag).v(msg);
	}
}
