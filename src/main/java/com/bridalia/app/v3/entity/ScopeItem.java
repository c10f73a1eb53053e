/*
 * Read-only holder of one scope tag name; it has no setter and no constructor of its own.
 */
package com.bridalia.app.v3.entity;

import java.io.Serializable;

/**
 * 领域标签
 */
public class ScopeItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String scope_name;

	public String getScope_name() {
		return scope_name;
	}
}
