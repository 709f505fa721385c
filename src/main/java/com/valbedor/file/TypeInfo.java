package com.valbedor.file;

/**
 * @功能描述: 标准导联数据的类型，建议不超过4个字节。标识导联数据的类型，比如压缩格式，传输数据或者是传输信号及具体的信息格式
 */
public class TypeInfo {

	/**
	 * 数据算法信息
	 */
	public byte compress;

	/**
	 * 增益信息
	 */
	public byte gain;

	/**
	 * 信道号
	 */
	public byte id;

	/**
	 * 精度信息
	 */
	public byte precision;

	/**
	 * 采样信息
	 */
	public byte sample;

	/**
	 * Every field is a signed byte, so values above 127 read back as negative.
	 */
	public byte voltage;

}
