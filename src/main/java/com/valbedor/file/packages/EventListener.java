/*
 * Callback that receives each EventData decoded from an event package, in stream order.
 */
package com.valbedor.file.packages;

public interface EventListener {

	public void addEventData(EventData eventData);
	
}
