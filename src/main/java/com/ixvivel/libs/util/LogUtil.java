package com.ixvivel.libs.util;

import android.os.Environment;
import android.text.TextUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

/** 注意:保存日志到文件，需要读写SD卡权限 */
public class LogUtil {

	/**
	 * 调试信息，用于在开发/调试阶段打印各种调试信息，比如一些变量的值
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String msg) {
		// Every method here delegates to XLog. The tag overloads call XLog.tag(tag) first, then the
		// method of the same name.
		XLog.d(msg);
	}

	public static void d(Object jsonObject) {
		XLog.d(jsonObject);
	}

	public static void d(String tag, String msg) {
		XLog.tag(tag).d(msg);
	}

	public static void d(String tag, Object jsonObject) {
		XLog.tag(tag).d(jsonObject);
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
		XLog.e(msg);
	}

	public static void e(String tag, String msg) {
		XLog.tag(tag).e(msg);
	}

	public static void e(String tag, String msg, Throwable throwable) {
		XLog.tag(tag).e(msg, throwable);
	}

	/**
	 * info打印
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String msg) {
		XLog.i(msg);
	}

	public static void i(String tag, String msg) {
		XLog.tag(tag).i(msg);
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
		LogConfiguration logStrategy = new LogConfiguration.Builder()
				.logLevel(level).tag(tag).st(2).b()
				.jsonFormatter(new JsonFormatter())
				.addObjectFormatter(Object.class, new LogObjectFormatter())
				.build();

		// An empty or null savePath passes only the strategy. Otherwise an array of two outputs is
		// passed, one built for a fixed folder under external storage with a file name generator
		// taking savePath.
		if (TextUtils.isEmpty(savePath)) {
			XLog.init(logStrategy);
		} else {
			// 同时输出到控制台和文件
			XLog.init(logStrategy, new Printer[]{new AndroidPrinter(), new FilePrinter.Builder(Environment.getExternalStorageDirectory().getPath() + "/demoapp/ZLog/").fileNameGenerator(new ChangelessFileNameGenerator(savePath)).build()});
		}
	}

	/**
	 * 打印json数据
	 * 
	 * @param msg
	 *            json数据字符串
	 */
	public static void json(String msg) {
		XLog.json(msg);
	}

	/**
	 * 打印json数据
	 * 
	 * @param tag
	 * @param msg
	 *            json数据字符串
	 */
	public static void json(String tag, String msg) {
		XLog.tag(tag).json(msg);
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
		XLog.d(object);
	}

	/**
	 * 打印对象数据
	 * 
	 * @param tag
	 * @param object
	 *            任意对象
	 */
	public static void object(String tag, Object object) {
		XLog.tag(tag).d(object);
	}

	/**
	 * 详细信息，用于开发过程打印一些比较重要的流程或者变量
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String msg) {
		XLog.v(msg);
	}

	public static void v(String tag, String msg) {
		XLog.tag(tag).v(msg);
	}

	public static void logDebug(String tag, String msg) {
		d(tag, msg);
	}

	public static void logError(String msg) {
		e(msg);
	}

	public static void logError(String tag, String msg) {
		e(tag, msg);
	}

	public static void logInfo(String msg) {
		i(msg);
	}

	public static void logInfo(String tag, String msg) {
		i(tag, msg);
	}

	public static void logJson(String tag, String msg) {
		json(tag, msg);
	}
}
