/*
 * Checkin parses its reply into this class and reads only result.
 */
package com.example.clazz;

/** The common reply of the web services: a result code, or a value. */
public class Response {
	public String result;
}
