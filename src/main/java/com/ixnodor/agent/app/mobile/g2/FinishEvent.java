/*
 * Carries a byte count, a parameter string and an optional exception to listeners; whether the
 * exception is null alone decides if the event counts as an error.
 */
package com.ixnodor.agent.app.mobile.g2;

import java.util.EventObject;

public final class FinishEvent extends EventObject{

	private static final long serialVersionUID = 1L;
	private final long bytes;
	private final Exception exception;
	private String params = "";

	public FinishEvent(final Object source, final long bytes,final String params,
			final Exception exception) {
		super(source);
		this.bytes = bytes;
		this.params = params;
		this.exception = exception;
	}

	/**
	 * Passes a null exception, so isError returns false for events built this way.
	 */
	public FinishEvent(final Object source, final long bytes,final String params) {
		this(source, bytes,params, null);
	}

	public long getBytes() {
		return this.bytes;
	}

	public Exception getException() {
		return this.exception;
	}

	public boolean isError() {
		return this.exception != null;
	}

	public String getParams() {
		return params;
	}
}
