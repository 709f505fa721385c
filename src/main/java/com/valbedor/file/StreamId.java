/*
 * Wraps a file name or byte array as the source that Reader opens, and builds a fresh StreamReader
 * on each call to getStreamReader.
 */
package com.valbedor.file;

import java.io.IOException;
import java.io.InputStream;

public class StreamId
{
	enum TYPE {fileName, byteArray, stream}

	Object id;
	TYPE type = null;

	public StreamId(String fileName)
	{
		if (fileName == null) throw new NullPointerException();
		id = fileName;
		type = TYPE.fileName;
	}

	public StreamId(byte[] buffer)
	{
		if (buffer == null) throw new NullPointerException();
		id = buffer;
		type = TYPE.byteArray;
	}

	/**
	 * Each call returns a new StreamReader, so the caller owns it and must close it, as Reader
	 * does in finally blocks.
	 */
	public StreamReader getStreamReader() throws IOException
	{
		if (id == null || type == null) { return null; }
		StreamReader reader = null;
		switch (type)
		{
			case fileName:
				reader = new StreamReader((String) id);
				break;
			case byteArray:
				reader = new StreamReader((byte[]) id);
				break;
			case stream:
				reader = new StreamReader((InputStream) id);
				break;
		}
		return reader;
	}

	/**
	 * File names match case-insensitively. Arrays match by identity, since Java arrays inherit
	 * Object.equals, so two arrays with equal contents are different ids and make Reader parse
	 * again.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		if (o instanceof StreamId)
		{
			if (type != ((StreamId) o).type) return false;
			switch (type)
			{
				case fileName:
					String name2 = (String) ((StreamId) o).id;
					if (name2.equalsIgnoreCase((String) id) == true) return true;
					break;
				case byteArray:
				case stream:
					if (((StreamId) o).id.equals(id) == true) return true;
					break;
			}
		}
		return false;
	}

}
