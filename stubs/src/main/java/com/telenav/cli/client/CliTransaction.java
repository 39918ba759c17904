/*
 * Stand-in for the transaction-monitoring client (com.telenav.cli.client), which no registry
 * serves. Written from its callers: it records a transaction's function name, data, state, status
 * and elapsed time, and complete() writes them as one log4j line.
 */
package com.telenav.cli.client;

import org.apache.log4j.Logger;

public class CliTransaction {

	private static Logger log = Logger.getLogger(CliTransaction.class);

	private final long start = System.currentTimeMillis();
	private final String type;
	private String functionName;
	private String state;
	private String status;
	private final StringBuffer data = new StringBuffer();

	public CliTransaction(String type) {
		this.type = type;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void addData(String key, String value) {
		data.append(' ').append(key).append('=').append(value);
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus(Exception e) {
		this.status = String.valueOf(e);
	}

	public void complete() {
		log.info(type + " " + functionName + " state=" + state + " status=" + status + data
				+ " elapsed=" + (System.currentTimeMillis() - start) + "ms");
	}
}
