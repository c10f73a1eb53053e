/*
 * A payment channel entry; valid has no setter and comes from parsed data, while type and name can
 * also be set in code.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 支付渠道（支付宝、微信），valid表示是否可用
 */
public class V4PaymentType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	private String name;

	private boolean valid;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isValid() {
		return valid;
	}
}
