/*
 * Unchecked exception for business-rule failures; each constructor hands its message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.bridalia.app.v2.http;

/**
 * @描述 业务规则异常
 */
public class BusinessRulesException extends RuntimeException {
	
	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = -3195583172799802661L;

	public BusinessRulesException() {
		super();
	}

	public BusinessRulesException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BusinessRulesException(String detailMessage) {
		super(detailMessage);
	}

	public BusinessRulesException(Throwable throwable) {
		super(throwable);
	}
	
}
