/*
 * Appends each temperature point as a 2-byte short to the inherited output stream of a package
 * tagged with the temperature id. Each write holds the buffer lock.
 */
package com.valbedor.file.packages;

import java.io.IOException;

public class TempPackageEncode extends DataPackageMaker {

	public TempPackageEncode() {
		setId(PackageId.PACKAGE_ID_TEMPERATURE);
	}

	/**
	 * 添加一个温度点数据
	 * 
	 * @param temp
	 *            类型是短整形，可以包含负数
	 */ 
	public void addTempData(short temp) {

		synchronized (buffer) {

			try {
				dos.writeShort(temp);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

}
