/*
 * Writes single messages to the Android log under the tag "TDLog" at info, debug or error level,
 * and only while TCAgent.LOG_ON is true.
 */
package com.tendcloud.tenddata;

import android.util.Log;

class Logger
{
  static void logInfo(String message)
  {
    if (TCAgent.LOG_ON)
      Log.i("TDLog", message);
  }

  static void logInfoAll(String... messages)
  {
  }

  static void logDebug(String message) {
    if (TCAgent.LOG_ON)
      Log.d("TDLog", message);
  }

  static void logDebugAll(String... messages)
  {
  }

  static void logError(String message) {
    if (TCAgent.LOG_ON)
      Log.e("TDLog", message);
  }

  static void logErrors(String... messages)
  {
  }

  /**
   * Passing the throwable makes Log.e append its stack trace after the message.
   */
  static void logErrorWithCause(String message, Throwable throwable)
  {
    if (TCAgent.LOG_ON)
      Log.e("TDLog", message, throwable);
  }

  static void logThrowable(Throwable throwable)
  {
  }
}
