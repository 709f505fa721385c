/*
 * An Element holding a rectangle to fill, tagged with type 3 on construction. rect stays null
 * until setRectf is called.
 */
package com.valbedor.paper.element;

import android.graphics.RectF;

import com.valbedor.paper.Element;

public class FillBackgroundElement extends Element {
	
	RectF rect=null;
	public FillBackgroundElement(){
		setType(3);
	}
	public void setRectf(RectF rect){
		this.rect=rect;
	}
	
	public RectF getRectf(){
		return rect;
	}
}
