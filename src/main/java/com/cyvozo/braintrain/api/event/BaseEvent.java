package com.cyvozo.braintrain.api.event;

/**
 * Base of the app's EventBus events; subscribers tell them apart by type.
 */
public class BaseEvent<T> {
}
