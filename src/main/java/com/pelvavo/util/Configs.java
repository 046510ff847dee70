/*
 * Static logging and build flags.
 */
package com.pelvavo.util;

public class Configs {
	public static final boolean IsLoggable = true;
	public static final  String 		XMLogFile 		  = "taskmanager.txt";
	public static  boolean isShoufa = false;
}
