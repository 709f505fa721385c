/*
 * Holds the list of Elements that make up displayable content and lets callers render it, copy it
 * into another Content or list, or clear it. Each of those steps and add hold the list's lock, so
 * they never run at the same time on one Content.
 */
package com.valbedor.paper;

import java.util.LinkedList;

/**
 * 页面内容就是用户需要显示内容的抽象。多个页面，可以简单表示为Content的链表
 *
 */
public abstract class Content {
	
	public static final int TEXT						=1;
	public static final int ECG_LEAD					=2;
	public static final int ECG_GRID				=3;
	public static final int LINE					=4;
	public static final int COLOR_RECT				=5;
	public static final int TIME_LINE				=6;
	public static final int IMAGE					=7;
	
	LinkedList<Element> elements=new LinkedList<Element>();
	public void add(Element e){
		synchronized (elements) {
			elements.add(e);
		}
	}
	
	/**
	 * A null target is ignored. Only this list's lock is held here, and c.add then takes c's own
	 * lock.
	 */
	public void copyElementsIntoContent(Content c){
		if(c==null)return;
		synchronized (elements) {			
			for(Element e:elements){
				c.add(e);
			}
		}
	}
	
	public void renderNow(ElementRender render){
		synchronized (elements) {			
			for(Element e:elements){
				render.renderElement(e);
			}
		}
	}
	
	public void copyElements(LinkedList<Element> ll){
		synchronized (elements) {			
			for(Element e:elements){
				ll.add(e);
			}
		}
	}
	
	public void clear(){
		synchronized (elements) {			
			elements.clear();
		}
	}
	
	public int size(){
		return elements.size();
	}
}
