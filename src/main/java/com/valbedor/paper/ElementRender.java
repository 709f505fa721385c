package com.valbedor.paper;

/**
 * Called by Content.renderNow for each element in order.
 */
public interface ElementRender {
	void renderElement(Element element);
}
