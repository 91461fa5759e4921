/*
 * Stand-in for the Salesforce Marketing Cloud SDK (a messaging service not served here): a small
 * working replacement on this device with the members the app calls. Written for this project.
 */
package com.salesforce.marketingcloud;

public final class InitializationStatus {
	public enum Status {
		SUCCESS, COMPLETED_WITH_DEGRADED_FUNCTIONALITY, FAILED
	}

	private final Status status;

	InitializationStatus(Status status) {
		this.status = status;
	}

	public Status status() {
		return status;
	}

	@Override
	public String toString() {
		return "InitializationStatus(" + status + ")";
	}
}
