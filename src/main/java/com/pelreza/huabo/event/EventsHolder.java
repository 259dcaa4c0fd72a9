/*
 * Declares an empty final class with no fields or behaviour.
 */
package com.pelreza.huabo.event;

public final class EventsHolder {
}
