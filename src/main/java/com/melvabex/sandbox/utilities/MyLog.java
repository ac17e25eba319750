/*
 * Wraps android.util.Log with printf-style formatting and a default tag of "Sandbox:" plus the
 * process id. Each short method fixes the tag to logTag and/or the throwable to null and forwards
 * to the matching *_te method, which does all the work. Every *_te method is gated on
 * debugEnabled, which is a false constant here, so no call formats or writes anything.
 */
package com.melvabex.sandbox.utilities;

import android.os.Process;
import android.util.Log;

import java.util.Locale;

public class MyLog {
	/**
	 * A compile-time constant, so turning logging on needs a rebuild; the guarded blocks cost
	 * nothing while it stays false.
	 */
	private static final boolean debugEnabled = false;
	/**
	 * Computed once at class initialisation, so the pid is that of the process that first loaded
	 * the class.
	 */
	private static String logTag = "Sandbox:" + Process.myPid();
	public static void v(String format, Object... args) {
		v_te(logTag,format,null,args);
	}

	public static void d(String format, Object... args) {
		d_te(logTag,format,null,args);
	}
	
	public static void i(String format, Object... args) {
		i_te(logTag,format,null,args);
	}
	
	public static void w(String format, Object... args) {
		w_te(logTag,format,null,args);
	}
	
	public static void e(String format, Object... args) {
		e_te(logTag,format,null,args);
	}
	
	public static void wtf(String format, Object... args) {
		wtf_te(logTag,format,null,args);
	}
	
	/**
	 * The _t variants take an explicit tag instead of logTag.
	 */
	public static void v_t(String tag,String format, Object... args) {
		v_te(tag,format,null,args);
	}

	public static void d_t(String tag,String format, Object... args) {
		d_te(tag,format,null,args);
	}
	
	public static void i_t(String tag,String format, Object... args) {
		i_te(tag,format,null,args);
	}
	
	public static void w_t(String tag,String format, Object... args) {
		w_te(tag,format,null,args);
	}
	
	public static void e_t(String tag,String format, Object... args) {
		e_te(tag,format,null,args);
	}
	
	public static void wtf_t(String tag,String format, Object... args) {
		wtf_te(tag,format,null,args);
	}
	
	/**
	 * The _e variants attach a throwable, logged with its stack trace, under logTag.
	 */
	public static void v_e(String format, Throwable tr, Object... args) {
		v_te(logTag,format,tr,args);
	}

	public static void d_e(String format, Throwable tr, Object... args) {
		d_te(logTag,format,tr,args);
	}
	
	public static void i_e(String format, Throwable tr, Object... args) {
		i_te(logTag,format,tr,args);
	}
	
	public static void w_e(String format, Throwable tr, Object... args) {
		w_te(logTag,format,tr,args);
	}
	
	public static void e_e(String format, Throwable tr, Object... args) {
		e_te(logTag,format,tr,args);
	}
	
	public static void wtf_e(String format, Throwable tr, Object... args) {
		wtf_te(logTag,format,tr,args);
	}
	
	public static void v_te(String tag,String format, Throwable tr, Object... args) {
		if(debugEnabled){
			
			// Formatting runs only when arguments are given, so a message containing a bare % with
			// no args is logged verbatim rather than throwing.
			if (args != null && args.length > 0) {
				// Locale.US keeps numbers locale-independent; a format/argument mismatch throws an
				// IllegalFormatException out to the caller.
				format = String.format(Locale.US, format, args);
			}
			// A null throwable selects the overload without a throwable argument.
			if (tr == null) {
				Log.v(tag, format);
			} else {
				Log.v(tag, format, tr);
			}
		}
	}

	public static void d_te(String tag,String format, Throwable tr, Object... args) {
		if(debugEnabled){
			
			if (args != null && args.length > 0) {
				format = String.format(Locale.US, format, args);
			}
			if (tr == null) {
				Log.d(tag, format);
			} else {
				Log.d(tag, format, tr);
			}
		}
	}
	
	public static void i_te(String tag,String format, Throwable tr, Object... args) {
		if(debugEnabled){
			
			if (args != null && args.length > 0) {
				format = String.format(Locale.US, format, args);
			}
			if (tr == null) {
				Log.i(tag, format);
			} else {
				Log.i(tag, format, tr);
			}
		}
	}
	
	public static void w_te(String tag,String format, Throwable tr, Object... args) {
		if(debugEnabled){
			
			if (args != null && args.length > 0) {
				format = String.format(Locale.US, format, args);
			}
			if (tr == null) {
				Log.w(tag, format);
			} else {
				Log.w(tag, format, tr);
			}
		}
	}
	
	public static void e_te(String tag,String format, Throwable tr, Object... args) {
		if(debugEnabled){
			
			if (args != null && args.length > 0) {
				format = String.format(Locale.US, format, args);
			}
			if (tr == null) {
				Log.e(tag, format);
			} else {
				Log.e(tag, format, tr);
			}
		}
	}
	
	/**
	 * Same shape as the other *_te methods, but writes at the assert-failure level via Log.wtf.
	 */
	public static void wtf_te(String tag,String format, Throwable tr, Object... args) {
		if(debugEnabled){
			
			if (args != null && args.length > 0) {
				format = String.format(Locale.US, format, args);
			}
			if (tr == null) {
				Log.wtf(tag, format);
			} else {
				Log.wtf(tag, format, tr);
			}
		}
	}
}
