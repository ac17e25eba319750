/*
 * Gives a yes or no for each resource name and each class name.
 */
package com.lantevik.plugin;

public  interface ClassLoaderCallback{
	public  boolean  shouldOverrideResource(String resName);
	public  boolean  shouldOverrideClass(String className);
}
