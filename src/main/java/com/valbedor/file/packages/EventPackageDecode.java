/*
 * Parses an event package byte array into EventData records and pushes each one to the listener in
 * order. Each record is a type byte, then a time offset sent as two 15-bit shorts, then a payload
 * whose length depends on the type.
 */
package com.valbedor.file.packages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class EventPackageDecode {
	
	static public void addpack(EventListener eventListener,byte[] data)
	{
		if(data==null || eventListener==null)
			return;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		
		DataInputStream dis = new DataInputStream(bais) ;
		
		try {
			while (dis.available() > 0) {
				EventData ev = null;
				byte type = dis.readByte();// read the type and update the array with the value
				int timeMs = PackageAble.short2int(dis.readShort(),dis.readShort());

				switch (type) {

				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7: {
					// The byte is sign-extended, so payload values above 0x7F arrive as negative
					// longs.
					byte value = dis.readByte();
					ev = new EventData();
					ev.set(type,timeMs,value);
					break;
				}
				case 5: {
					// 时间事件：6个字节，按每字节两位十进制拼接
					byte []buf = new byte[6];
					dis.read(buf);
					
					// The six bytes are weighted by powers of 100 with buf[0] highest, so
					// {1,2,3,4,5,6} gives 10203040506.
					long st = buf[5];
					st += buf[4]*100;
					st += buf[3]*10000;
					st += buf[2]*1000000;
					st += buf[1]*100000000L;
					st += buf[0]*10000000000l;
					ev = new EventData();
					ev.set(type,timeMs,st);
					break;
				}

				default: {
					// 丢弃未定义值
					if(dis.available()>1)
					{
						byte []buf = new byte[dis.available()];
						dis.read(buf);
					}
					else
					{
						byte value = dis.readByte();
						ev = new EventData();
						ev.set(type, timeMs, value);
					}

				}
				break;

				} // END SWITCH
				
				if(ev!=null)
				{
					eventListener.addEventData(ev);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
