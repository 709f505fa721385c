/*
 * Parses a MED stream and serves its data by second. open binds the reader to a StreamId (a file
 * name or byte array), counts opens in ai, and reads the header only once per id. Reading the
 * header checks the magic sign and a supported version, decodes the version 0 or 1 header, then
 * reads the index count and, when indexing is enabled, each second's offset and event flag. Later
 * reads open a new StreamReader from the id, seek, read and close it, so no stream is held between
 * calls. close only lowers the open count; isOpen stays true until open is given a different id.
 */
package com.valbedor.file;

import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class Reader {

    /**
     * Each index entry is one 4-byte int.
     */
    static final int INDEX_BYTE_NUM = 4;
    /**
     * Version bytes accepted by isSupportVertion.
     */
    static final byte[] SURPORT_VERSIONS = new byte[]{0, 1};
    /**
     * open count
     */
    private AtomicInteger ai = new AtomicInteger(0);
    /**
     * the timestemp of opening the reader last time
     */
    private long lastOpenTime = 0;
    private StreamId id;
    private String tag;
    private Header mHeader;
    /**
     * number of indexs
     */
    private short size = 0;
    /**
     * position of the index table
     */
    private long indexpos = -1;
    /**
     * seconds marked as events
     */
    private short[] event;
    /**
     * Offset of each second with the event bit cleared, filled by readIndexs. It stays null when
     * indexing is off.
     */
    private int[] indexs;// index
    /**
     * the count bytes of the header
     */
    private int headLength = 0;
    private boolean isOpen = false;

    private int openCount = 0;

    private long length = 0;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * the reader is open or not
     */
    public synchronized boolean isOpen() {
        return isOpen;
    }

    public synchronized Header getmHeader() {
        return mHeader;
    }

    public StreamId getStreamId() {
        return id;
    }

    public AtomicInteger getAtomicInteger() {
        return ai;
    }

    /**
     * the timestemp of opening the reader last time
     */
    public long lastOpenTime() {
        return lastOpenTime;
    }

    /**
     * A null path reopens the current id. If there is no id yet, open(StreamId) returns without
     * doing anything.
     */
    public void open(String path) throws IOException,
            UnknowFileException, UnsupportedVersionException {
        if (path != null)
            this.open(new StreamId(path));
        else
            this.open(this.id);
    }

    public void open(byte[] data) throws IOException,
            UnknowFileException, UnsupportedVersionException {
        if (data != null)
            this.open(new StreamId(data));
        else
            this.open(this.id);
    }

    public void open() throws IOException,
            UnknowFileException, UnsupportedVersionException {
        this.open(this.id);
    }

    /**
     * A different id (as judged by StreamId.equals) clears isOpen and resets the count, so the
     * header is parsed again. The same id only raises the count, and readHeader returns at once.
     * For example, opening one path twice gives ai 2 and a single parse.
     */
    private synchronized void open(StreamId id) throws IOException,
            UnknowFileException, UnsupportedVersionException {
        if (id == null) return;
        if (this.id != null) {
            if (!this.id.equals(id)) {
                this.isOpen = false;
                this.id = id;
                this.ai.set(0);
            }
        } else {
            this.id = id;
            this.isOpen = false;
            this.ai.set(0);
        }
        this.ai.getAndIncrement(); // + 1
        this.lastOpenTime = System.currentTimeMillis();
        this.readHeader();
    }

    /**
     * checks the magic sign and version, reads the header, the index count and the indexs
     */
    private synchronized void readHeader() throws UnknowFileException, IOException,
            UnsupportedVersionException {
        if (this.isOpen())
            return;
        // The stream is closed in the finally block even when a check throws. isOpen is set only
        // after a full parse, so a failed open tries again on the next call.
        StreamReader stream = this.id.getStreamReader();
        try {
        this.length = stream.length;
        byte[] buf = new byte[Header.FILE_HEAD_SIGN_BYTES];
        stream.read(buf);
        if (!isMagicSign(buf)) //jugement whether it is med
            throw new UnknowFileException(stream);
        byte vertion = stream.readByte();  //the byte of judging vertion
        if (!isSupportVertion(vertion))//jugement whether it is the vertion we need
            throw new UnsupportedVersionException(vertion);
        this.mHeader = readHeader(stream, vertion);
        // The position after the header is where the index count short starts, the same offset as
        // the headLength MedFileWriter seeks to.
        this.headLength = (int) stream.getPointer(); //tha count bytes of the header
        this.size = stream.readShort();  //the number of indexs
        // The count is clamped to 0..3600, the size of the reserved index block, so a corrupt
        // value cannot size the arrays beyond it.
        if (this.size > 3600)
            size = 3600;
        else if (this.size < 0)
            size = 0;
        // indexpos is where the index block starts. Without indexing it is also where data starts,
        // as getFirstDataPosition uses.
        this.indexpos = stream.getPointer(); //start of the index table
        // event is cleared so that parsing a new id does not keep the old events.
        this.event = null;
        if (this.isIndexExist()) {
            this.readIndexs(stream);
        }
        } finally {
            stream.close();
        }
        this.isOpen = true;
    }

    public static boolean isMagicSign(byte[] buf) {
        // Compares byte by byte with the ASCII bytes of MED. A null buffer, or one of a different
        // length, fails.
        byte[] sign = "MED".getBytes();
        if (buf == null) return false;
        if (buf.length != sign.length) return false;
        for (int i = 0; i < buf.length; i++) {
            if (sign[i] != buf[i])
                return false;
        }
        return true;
    }

    public static boolean isSupportVertion(byte vertion) {
        // Scans all entries without stopping early and gives true if any of them matches.
        boolean is = false;
        for (int i = 0; i < SURPORT_VERSIONS.length; i++) {
            if (vertion == SURPORT_VERSIONS[i])
                is = true;
        }
        return is;
    }

    public byte[] getSURPORT_VERSIONS() {
        return SURPORT_VERSIONS;
    }

    public synchronized void close() throws IOException {
        this.ai.getAndDecrement();
    }

    public short getSize() {
        return this.size;
    }

    public int getHeadLength() {
        return headLength;
    }

    public boolean isIndexExist() {
        return (mHeader != null && mHeader.indexExist == 1);
    }

    /**
     * An unknown version leaves the header null. readHeader() checks the version first, so only 0
     * and 1 reach this switch from there.
     */
    public Header readHeader(StreamReader reader, byte vertion) throws IOException {
        Header h = null;
        switch (vertion) {
            case 0:
                h = readVer0(reader, vertion);
                break;
            case 1:
                h = readVer1(reader, vertion);
                break;
        }

        return h;
    }

    Header readVer0(StreamReader reader, byte vertion) throws IOException {
        // Both versions share this layout: 12 reserved bytes, an 8-byte time, a 1-byte name
        // length, six name fields each of that length, an 8-byte birthday, and the index flag.
        byte[] reserved = new byte[12]; //12
        reader.read(reserved);
        long birthTime = reader.readLong();// 8
        byte nameLength = reader.readByte();//1---  get byte count
        // Masking with 0xFF reads the length as unsigned, so a stored byte of -56 becomes 200
        // rather than a negative array size.
        int nameBytes = nameLength & 0xFF;
        byte[] firstName = new byte[nameBytes];
        reader.read(firstName);
        byte[] middleName = new byte[nameBytes];
        reader.read(middleName);
        byte[] lastName = new byte[nameBytes];
        reader.read(lastName);
        byte[] name = new byte[nameBytes];
        reader.read(name);
        byte[] shortName = new byte[nameBytes];
        reader.read(shortName);
        byte[] prefName = new byte[nameBytes];
        reader.read(prefName);
        long birthday = reader.readLong();// 8
        byte indexExist = reader.readByte();
        byte extSize = reader.readByte();
        // the extension bytes are skipped in this version
        reader.read(new byte[extSize & 0xFF]);
        Header header = new Header();
        header.set("MED".getBytes(), vertion, reserved, birthTime, nameLength,
                firstName, middleName, lastName, name, shortName, prefName, birthday, indexExist, extSize);
        return header;
    }

    Header readVer1(StreamReader reader, byte vertion) throws IOException {
        byte[] reserved = new byte[12]; //12
        reader.read(reserved);
        long birthTime = reader.readLong();// 8
        byte nameLength = reader.readByte();//1---  get byte count
        int nameBytes = nameLength & 0xFF;
        byte[] firstName = new byte[nameBytes];
        reader.read(firstName);
        byte[] middleName = new byte[nameBytes];
        reader.read(middleName);
        byte[] lastName = new byte[nameBytes];
        reader.read(lastName);
        byte[] name = new byte[nameBytes];
        reader.read(name);
        byte[] shortName = new byte[nameBytes];
        reader.read(shortName);
        byte[] prefName = new byte[nameBytes];
        reader.read(prefName);
        long birthday = reader.readLong();// 8
        byte indexExist = reader.readByte();

        // Version 1 stores the extension size in two bytes, masked with 0xFFFF so values above
        // 32767 stay positive. The bytes are kept through setExt.
        short extSize = reader.readShort();
        byte[] ext = new byte[extSize & 0xFFFF];
        reader.read(ext);
        Header header = new Header();
        header.set("MED".getBytes(), vertion, reserved, birthTime, nameLength,
                firstName, middleName, lastName, name, shortName, prefName, birthday, indexExist, extSize);

        header.setExt(ext);
        return header;
    }

    /**
     * reads the index table and collects the event seconds
     */
    void readIndexs(StreamReader reader) throws IOException {
        // events is sized for the worst case, where every entry is flagged, and trimmed
        // afterwards.
        short[] events = new short[size]; //eventindex array
        indexs = new int[size];  //index array in memory
        int countEvent = 0;
        short index = 0;
        while (index < size) {
            int indexPos = reader.readInt();
            // Same test as checkEvent. A flagged entry is recorded by its number, which is its
            // second.
            if ((indexPos & MedFileWriter.EVENT_SIGN) == MedFileWriter.EVENT_SIGN) {//if the event sign is set, it is the event index
                events[countEvent] = index;
                countEvent++;
            }
            indexs[index] = (indexPos & 0x7fffffff); //eliminate event_sign
            index++;
        }
        //skip the unused indexs (3600 - size)
        reader.skipBytes((short) (3600 - index) * 4);
        // event stays null when no entry is flagged. getEvent returns it as is, and isEvent treats
        // null as no events.
        if (countEvent > 0) {
            event = new short[countEvent];
            System.arraycopy(events, 0, this.event, 0, countEvent);
        }
    }

    /**
     * get event
     *
     * @return short[] array
     */
    public short[] getEvent() {
        return this.event;
    }

    /**
     * Linear scan over the event seconds.
     */
    public boolean isEvent(short second) {
        if (this.event == null) return false;
        for (int i = 0; i < this.event.length; i++) {
            if (this.event[i] == second)
                return true;
        }
        return false;
    }

    public synchronized boolean isExistIndexPoint(short second) {
        if (!this.isOpen()) {
            System.out.println("Reader err --- isExistIndexPoint() --- isOpen=false");
            return false;
        }

        // Valid seconds are 0 to size - 1. Any other value logs a message and returns false
        // instead of throwing.
        if (second < 0 || second >= this.size) { //0-- size
            System.out.println("Reader err --- isExistIndexPoint() --- second:" + second + ",size:" + this.size);
            return false;
        }
        return true;
    }

    /**
     * get the byte position of the given second
     *
     * @param second		(> -1 && < this.size)
     * @return the byte position of the second, or -1 on error
     */
    public int getFramePosition(short second) throws IOException {
        if (!this.isOpen()) {
            System.out.println("Reader err --- getFramePosition() --- isOpen=false");
            return -1;
        }

        // Unlike isExistIndexPoint, an out-of-range second throws here, while a closed reader or a
        // missing index returns -1.
        if (second < 0 || second >= this.size) { //0-- size
            throw new IllegalArgumentException("second:" + second + "  not in [0," + this.size + ")");
        }

        if (!isIndexExist()) { //jugement whether there is a index
            System.out.println("Reader err --- getFramePosition() --- isIndexExist=false");
            return -1;
        }

        return this.getIndexBytesInMem(second);
    }

    /**
     * No range check is made, and indexs is null when indexing is off, so callers go through
     * getFramePosition.
     */
    public int getIndexBytesInMem(int index) throws IOException {
        return this.indexs[index];
    }

    /**
     * position of the first data byte: the first second's index, or the index position
     *
     * @return value
     * @throws IOException
     */
    public int getFirstDataPosition() throws IllegalArgumentException, IOException {
        int pos = -1;
        // With no index or no entries, data is taken to start right after the count short.
        if (this.isIndexExist() && this.size > 0) {
            pos = this.getFramePosition((short) 0);
        } else {
            pos = (int) this.indexpos;
        }
        return pos;
    }

    public long getFileLength() {
        if (!this.isOpen())
            return -1;
        return this.length;
    }

    /**
     * Reads from the offset of startSecond up to the offset of startSecond + len, or to the file
     * end when that second has no entry. For example, with size 10, read(8, 2) ends at second 10,
     * which is out of range, so it returns the bytes from second 8 to the file end.
     */
    public byte[] read(short startSecond, short len) throws IOException {
        int startPos = -1;
        if (isExistIndexPoint(startSecond)) {// ( > -1 and < this.size)
            startPos = getFramePosition(startSecond);
        }
        if (startPos == -1) {
            throw new IOException("Reader err --- read():startSecond=" + startSecond + ",len="
                    + len + " did not get start");
        }

        // The sum is cast to short, so a large start plus len can wrap to a negative value, which
        // isExistIndexPoint rejects; the read then runs to the file end.
        short endSecond = (short) (startSecond + len);
        int endPos = -1;
        if (isExistIndexPoint(endSecond)) {// ( > -1 and < this.size)
            endPos = getFramePosition(endSecond);
        }
        if (endPos == -1) {//if there is no end index, read to the end of the file
            endPos = (int) getFileLength();
        }
        int datalen = endPos - startPos;
        // A zero or negative length means the offsets are out of order or the start is at the file
        // end, and it is reported as an IOException.
        if (datalen <= 0) {
            throw new IOException("Reader err --- read():startSecond=" + startSecond + ",len="
                    + len + ",start>=end  (" + startPos + "," + endPos + ")");
        }

        byte[] buffer = new byte[datalen];

        read(startPos, buffer);


        return buffer;
    }

    public byte[] readAll() throws IOException {
        int startPos = this.getFirstDataPosition();
        if (startPos <= -1) throw new IOException("Reader err --- readAll(): get no start");
        int endPos = (int) this.getFileLength();
        // Covers everything from the first data byte to the end of the stream, including any bytes
        // stored after the data.
        int len = endPos - startPos;
        if (len <= 0)
            throw new IOException("Reader err --- readAll(): start>=end  (" + startPos + "," + endPos + ")");
        byte[] buffer = new byte[len];
        read(startPos, buffer);
        return buffer;
    }

    public byte[] readSecond(short second) throws IOException {
        short len = 1;
        return this.read(second, len);
    }

    /**
     * A fresh StreamReader is opened when none is passed, and it is closed in finally either way.
     * Returns what a single read call gives, which may be fewer bytes than the buffer holds.
     */
    private int read(int startPosition, byte[] buffer, StreamReader stream) throws IOException {
        if (!this.isOpen() || buffer == null) return -1;
        if (buffer.length == 0) return 0;
        if (stream == null)
            stream = this.id.getStreamReader();
        try {
            stream.seek(startPosition);
            return stream.read(buffer);
        } finally {
            stream.close();
        }
    }

    public int read(int startPosition, byte[] buffer) throws IOException {
        return this.read(startPosition, buffer, null);
    }

    /**
     * True when the top bit is set, that is, when the int is negative.
     */
    public static boolean checkEvent(int indexPos) {
        return ((indexPos & MedFileWriter.EVENT_SIGN) == MedFileWriter.EVENT_SIGN);
    }

}
