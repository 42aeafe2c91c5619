/*
 * Writes each given message as one line to standard output.
 */
package com.dorsarex.tools;

/**
 * 错误处理者，出现协助解决问题
 **/
public class ErrorHandler {

	public static void log(String msg){
		System.out.println(msg);
	}
}
