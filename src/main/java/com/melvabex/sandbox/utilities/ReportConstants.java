/*
 * Holds constants only: two string parameter keys and one integer report type.
 */
package com.melvabex.sandbox.utilities;

public class ReportConstants {
	public static final String PARAM_PKG = "pkg";
	public static final String PARAM_TIME = "time";
	public static final int REPORT_TYPE_CREATE_PROCESS_TIME = 1;
}
