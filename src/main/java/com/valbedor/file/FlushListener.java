/*
 * Callback that receives a buffer's output bytes through write.
 */
package com.valbedor.file;

public interface FlushListener {
	/*buffer中对应的data输出 */
	public void write(byte[] bytes);
}
