/*
 * Holds one search-history term; setContent returns this, so creating and setting fit in one
 * expression.
 */
package com.example.mi.util;

/** 搜索历史中的一条 */
public class SearchAutoData {
	private String content = "";

	public String getContent() {
		return content;
	}

	public SearchAutoData setContent(String content) {
		this.content = content;
		return this;
	}
}
