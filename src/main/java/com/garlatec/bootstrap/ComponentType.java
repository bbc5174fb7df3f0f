/*
 * Lists four component kinds, BROKER, RQ, SYSTEM_CACHE and NOTIFICATION, with no fields or
 * behaviour.
 */
package com.garlatec.bootstrap;

public enum ComponentType {
	BROKER,
	RQ,
	SYSTEM_CACHE,
	NOTIFICATION;
}
