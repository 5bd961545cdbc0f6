/*
 * Variant of LocationUpdateService that turns on intent redelivery when it is constructed.
 */
package com.evnofen.service;

public class LocationUpdateServiceEclair extends LocationUpdateService {

	@Override
	protected void setIntentRedeliveryMode() {
		setIntentRedelivery(true);
	}
}
