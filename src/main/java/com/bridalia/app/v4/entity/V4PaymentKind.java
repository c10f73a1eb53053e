/*
 * A signup option made of a money string and a type; money has no setter, so it is filled by
 * deserialization.
 */
package com.bridalia.app.v4.entity;

import java.io.Serializable;

/**
 * 报名方式（金额与类型）
 */
public class V4PaymentKind implements Serializable {

	private static final long serialVersionUID = 1L;

	private String money;

	private String type;

	public String getMoney() {
		return money;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
