/*
 * Groups photo paths under one folder; the album name is worked out from the folder path on each
 * call rather than stored.
 */
package com.miritix.k12.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册：图片所在的文件夹及其中的图片路径（按加入顺序，PhotoHelper 先加最新的）。
 */
public class PhotoCatalogEntity {

	private String path;// 文件夹绝对路径
	private List<String> photoPaths = new ArrayList<String>();

	public PhotoCatalogEntity(String path) {
		this.path = path;
	}

	public void addPhotoPath(String photoPath) {
		photoPaths.add(photoPath);
	}

	public List<String> getAllPhotoPath() {
		// Returns the live list, so changes the caller makes to it show up in getPhotoCount.
		return photoPaths;
	}

	public int getPhotoCount() {
		return photoPaths.size();
	}

	/**
	 * 相册名：文件夹名
	 */
	public String getName() {
		return new File(path).getName();
	}
}
