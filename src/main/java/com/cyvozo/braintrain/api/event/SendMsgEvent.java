/*
 * Adds nothing to BaseEvent; its class alone tells it apart from other events.
 */
package com.cyvozo.braintrain.api.event;

public class SendMsgEvent extends BaseEvent<Object> {
}
