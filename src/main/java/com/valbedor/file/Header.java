package com.valbedor.file;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The header of a .MED file, as Reader reads it: sign "MED", version, 12-byte device id, record
 * start (ms), the number of data types, then per type its id, compress, sample, precision, voltage
 * and gain codes (one array each), user id, index flag, ext size and ext. Big-endian.
 */
public class Header {

	public static final int FILE_HEAD_SIGN_BYTES = 3;

	public byte[] sign;
	public byte version;
	public byte[] deviceId;
	public long recordTime;
	public int dataTypeNum;
	public byte[] dataTypeArrayIds;
	public byte[] dataTypeArrayCompress;
	public byte[] dataTypeArraySample;
	public byte[] dataTypeArrayPrecision;
	public byte[] dataTypeArrayVoltage;
	public byte[] dataTypeArrayGain;
	public long userId;
	/** 1 when the 3600-entry index table follows the header */
	public byte indexExist;
	public int extSize;
	public byte[] ext;

	public Header() {
	}

	/** A header with no data types yet; HeaderMaker adds them. */
	public Header(byte[] sign, byte version, byte[] deviceId, long recordTime, long userId,
			byte indexExist, byte extSize) {
		this(sign, version, deviceId, recordTime, (byte) 0, new byte[0], new byte[0], new byte[0],
				new byte[0], new byte[0], new byte[0], userId, indexExist, extSize);
	}

	public Header(byte[] sign, byte version, byte[] deviceId, long recordTime, byte dataTypeNum,
			byte[] ids, byte[] compress, byte[] sample, byte[] precision, byte[] voltage,
			byte[] gain, long userId, byte indexExist, short extSize) {
		set(sign, version, deviceId, recordTime, dataTypeNum, ids, compress, sample, precision,
				voltage, gain, userId, indexExist, extSize);
	}

	public void set(byte[] sign, byte version, byte[] reserved, long birthTime, byte nameLength,
			byte[] firstName, byte[] middleName, byte[] lastName, byte[] name, byte[] shortName,
			byte[] prefName, long birthday, byte indexExist, short extSize) {
		this.sign = sign;
		this.version = version;
		this.deviceId = reserved;
		this.recordTime = birthTime;
		this.dataTypeNum = nameLength & 0xFF;
		this.dataTypeArrayIds = firstName;
		this.dataTypeArrayCompress = middleName;
		this.dataTypeArraySample = lastName;
		this.dataTypeArrayPrecision = name;
		this.dataTypeArrayVoltage = shortName;
		this.dataTypeArrayGain = prefName;
		this.userId = birthday;
		this.indexExist = indexExist;
		this.extSize = extSize & 0xFFFF;
	}

	public void setExt(byte[] ext) {
		this.ext = ext;
		this.extSize = ext == null ? 0 : ext.length;
	}

	/** The header's bytes, exactly as Reader reads them back. */
	public byte[] makePackageBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.write(sign, 0, FILE_HEAD_SIGN_BYTES);
			out.writeByte(version);
			out.write(Arrays.copyOf(deviceId, 12));
			out.writeLong(recordTime);
			out.writeByte(dataTypeNum);
			byte[][] arrays = { dataTypeArrayIds, dataTypeArrayCompress, dataTypeArraySample,
					dataTypeArrayPrecision, dataTypeArrayVoltage, dataTypeArrayGain };
			for (byte[] a : arrays) {
				out.write(a, 0, dataTypeNum);
			}
			out.writeLong(userId);
			out.writeByte(indexExist);
			if (version == 0)
				out.writeByte(extSize);
			else
				out.writeShort(extSize);
			out.write(ext == null ? new byte[extSize] : Arrays.copyOf(ext, extSize));
		} catch (IOException e) {
			// a ByteArrayOutputStream does not throw
		}
		return bytes.toByteArray();
	}

	/** The entry of the given type id, or null. */
	public TypeInfo getTypeInfo(int id) {
		for (int i = 0; i < dataTypeNum; i++) {
			if (dataTypeArrayIds[i] == id)
				return typeInfo(i);
		}
		return null;
	}

	public TypeInfo[] getTypeInfo() {
		TypeInfo[] infos = new TypeInfo[dataTypeNum];
		for (int i = 0; i < dataTypeNum; i++) {
			infos[i] = typeInfo(i);
		}
		return infos;
	}

	private TypeInfo typeInfo(int i) {
		TypeInfo info = new TypeInfo();
		info.id = dataTypeArrayIds[i];
		info.compress = dataTypeArrayCompress[i];
		info.sample = dataTypeArraySample[i];
		info.precision = dataTypeArrayPrecision[i];
		info.voltage = dataTypeArrayVoltage[i];
		info.gain = dataTypeArrayGain[i];
		return info;
	}

	@Override
	public String toString() {
		return "Header{version=" + version + ", deviceId="
				+ (deviceId == null ? null : new String(deviceId).trim()) + ", recordTime="
				+ recordTime + ", userId=" + userId + ", ids=" + Arrays.toString(dataTypeArrayIds)
				+ ", sample=" + Arrays.toString(dataTypeArraySample) + ", indexExist=" + indexExist
				+ ", extSize=" + extSize + "}";
	}
}
