/*
 * Callback that receives each decoded temperature value as a raw signed 16-bit short.
 */
package com.valbedor.file.packages;

public interface TempDataListener {

	public void addTempData(short temp);
	
}
