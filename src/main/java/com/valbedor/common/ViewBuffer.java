/*
 * Holds two bitmaps and an id as package-visible fields, with no behavior.
 */
package com.valbedor.common;

import android.graphics.Bitmap;

public class ViewBuffer {
	Bitmap drawBuffer;
	Bitmap renderBuffer;
	long id;
}
