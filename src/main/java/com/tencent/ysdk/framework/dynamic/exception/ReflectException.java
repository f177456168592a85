/*
 * Unchecked wrapper that carries the cause of a failed reflective operation.
 */
package com.tencent.ysdk.framework.dynamic.exception;

public class ReflectException extends RuntimeException {

	public static final long serialVersionUID = -6213149635297151442L;

	public ReflectException(Throwable cause) {
		super(cause);
	}

}
