/*
 * Plain public-field holder for a video file's path, size, duration, title and id.
 */
package com.velmevex.carsunion.chat.domain;

public class VideoEntity {

	public String filePath;
	public int	size;
	public int duration;
	public String	title;
	public int ID;
}
