/*
 * Mutable bean filled through setters. Until they are called, the title is null and id and flag
 * are zero.
 */
package com.example.mi.entity;

/**
 * 工作台网格的一格：标题、图标（drawable id）、样式标记
 */
public class item {
	private String title;
	private int id;
	private int flag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
