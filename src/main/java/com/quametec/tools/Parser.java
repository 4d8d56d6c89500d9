/*
 * Pulls the payload out of an XML reply and undoes its entity escaping; replies without the
 * wrapper pass through unchanged.
 */
package com.quametec.tools;

/** Unwraps a web service's reply: the text inside its return element. */
public class Parser {
	private static final String START = "<ns:return>";
	private static final String END = "</ns:return>";

	public static String parse(String raw) {
		int start = raw.indexOf(START);
		int end = raw.lastIndexOf(END);
		// Also covers a closing tag that comes before the opening one.
		if (start < 0 || end < start) {
			return raw;
		}
		// &amp; is replaced last, so an escaped "&amp;lt;" ends as "&lt;" rather than "<".
		return raw.substring(start + START.length(), end)
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
