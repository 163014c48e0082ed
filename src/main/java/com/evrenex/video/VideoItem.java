/*
 * Holds a video's id, path and title.
 */
package com.evrenex.video;

public class VideoItem {

	private long id;
	private String path;
	private String title;

	public String getPath() {
		return path;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		// With no title set, each call builds a new one from the current time, so two calls can
		// return different titles.
		return title != null ? title : "Vid" + System.currentTimeMillis();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {

		return id + "";
	}

}
