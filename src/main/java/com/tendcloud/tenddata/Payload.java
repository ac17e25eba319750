/*
 * A mutable record of strings, raw bytes, an extra object, a flag and a type; MessageHandler posts
 * it to EventBus.
 */
package com.tendcloud.tenddata;

final class Payload
{
  String key = null;
  String value = null;
  String tag = null;
  String sourceId = null;
  String userId = null;

  byte[] data = null;
  Object extra = null;

  boolean flag = false;
  int type = 0;
}
