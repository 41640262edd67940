/*
 * Selects which message ServiceExceptionAlert shows: TEMPORARY inserts a holiday name, PERMANENT
 * does not.
 */
package com.teldarel.mbta.app.models;

public enum ServiceExceptionInterval {
    TEMPORARY,
    PERMANENT
}
