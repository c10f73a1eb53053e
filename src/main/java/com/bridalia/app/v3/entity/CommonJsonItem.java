/*
 * Plain holder for one cached API reply: a numeric id, the API name, the raw JSON text and a
 * description. Unlike the other entities it is not Serializable.
 */
package com.bridalia.app.v3.entity;

/**
 * 接口返回JSON的缓存（id为固定的缓存编号）
 */
public class CommonJsonItem {
	private Long id;
	private String apiName;
	/**
	 * The reply is stored as raw text; parsing it is left to the reader.
	 */
	private String apiJson;
	private String desc;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public String getApiJson() {
		return apiJson;
	}

	public void setApiJson(String apiJson) {
		this.apiJson = apiJson;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
