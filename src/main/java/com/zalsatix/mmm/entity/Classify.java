/*
 * A category node holding an id, a title, a picture address, the goods under it and its
 * sub-categories. The sub-categories are Classify objects again, so categories form a tree of any
 * depth. The constructor and the setters keep the given lists by reference, so later changes a
 * caller makes to those lists show here too. The no-argument constructor leaves both lists null.
 */
package com.zalsatix.mmm.entity;

import java.io.Serializable;
import java.util.List;

public class Classify implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;		//分类名称
	private String file_url;		//图片地址
	private List<Cargo> cargos;		//分类下的商品
	private List<Classify> smallClassifies;		//小分类
	public Classify() {
	}
	public Classify(int id, String title, String file_url, List<Cargo> cargos,
			List<Classify> smallClassifies) {
		this.id = id;
		this.title = title;
		this.file_url = file_url;
		this.cargos = cargos;
		this.smallClassifies = smallClassifies;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFile_url() {
		return file_url;
	}
	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public List<Cargo> getCargos() {
		return cargos;
	}
	public void setCargos(List<Cargo> cargos) {
		this.cargos = cargos;
	}
	public List<Classify> getSmallClassifies() {
		return smallClassifies;
	}
	public void setSmallClassifies(List<Classify> smallClassifies) {
		this.smallClassifies = smallClassifies;
	}
}
