/*
 * Builds a MED recording. createFile writes the header, then a two-byte index count, and, when the
 * header enables indexing, a block of 3600 reserved ints; it also opens a side file with the
 * .index suffix. While data is appended, addindex writes the current main-file offset of each
 * index point to the side file, with the top bit set for events. close writes the index count just
 * after the header, appends the side file's bytes to the end of the main file and deletes it.
 * repairFile does the same merge for a pair of files left on disk. Calls run createFile first,
 * then appends and addindex, then close.
 */
package com.valbedor.file;

import com.valbedor.file.exception.NoFileException;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

public class MedFileWriter {
    /**
     * Top bit of a 32-bit index entry. OR-ing it in marks the point as an event, and Reader masks
     * it off with 0x7fffffff to recover the offset.
     */
    final static int EVENT_SIGN = 0x80000000;

    Writer mMainDataFile;
    Writer mIndexFile;

    /**
     * Data type ids declared by the header, filled once in the constructor so typeInFile is a set
     * lookup.
     */
    HashSet<Byte> typeid = new HashSet<Byte>(); //typeID
    /**
     * number of index points written, starting at -1
     */
    short countPoint = -1;
    Header mHeader;
    String tag;
    /**
     * the count bytes of the header
     */
    long headLength;

    /**
     * The header and its dataTypeArrayIds must be non-null, since initTypeList reads them straight
     * away.
     */
    public MedFileWriter(Header header) {
        mHeader = header;
        initTypeList();
    }

    private void initTypeList() {
        byte[] ids = mHeader.dataTypeArrayIds;
        for (int i = 0; i < ids.length; i++) {
            typeid.add(ids[i]);
        }
    }

    public boolean typeInFile(byte type) {
        return typeid.contains(type);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /************************创建文件和初始化头文件**************************/
    public synchronized void createFile(String fileName) throws IOException {
        System.out.println("createFile  --name=" + fileName);
        mMainDataFile = new Writer();
        mMainDataFile.setTag(tag + " main ");
        boolean is = mMainDataFile.createfile(fileName + "." + "MED");  //file path
        System.out.println("createFile  --createok=" + is);
        mMainDataFile.open();

        byte[] head = mHeader.makePackageBytes();
        mMainDataFile.appendbytes(head);
        // headLength marks where the index count short begins, which is the offset close seeks
        // back to.
        headLength = head.length;   //The length of the data header, the total length of the head

        //increase 2 bytes（short ---size --- number of indexs））
        mMainDataFile.appendShort((short) 0);

        // The reserved block is 3600 ints, or 14400 bytes. The side file is created only in this
        // branch, so with indexing off mIndexFile stays null and addindex only counts.
        if (mHeader.indexExist == 1) {
            for (int i = 0; i < 3600; i++) {
                mMainDataFile.appendInt(0); //reserve space for the index table after the header
            }
            mIndexFile = new Writer();
            mIndexFile.setTag(tag + " index ");
            mIndexFile.createfile(fileName + ".index");  //path
            mIndexFile.open();
        }
        mMainDataFile.flush();
    }

    public String getFullName() {
        return mMainDataFile.getFullName();
    }

    public synchronized void addindex(boolean event) throws IOException {
        if (mIndexFile != null) {
            // The offset is cast to int before the event bit is ORed in; for example, offset
            // 0x1234 marked as an event is stored as 0x80001234.
            int curpoint = (int) mMainDataFile.getPointer();
            if (event == true) {
                curpoint = curpoint | EVENT_SIGN;  //Event operation
            }
            mIndexFile.writeInt(curpoint);
        }
        // countPoint grows even without a side file. It starts at -1, so after n calls it holds n
        // - 1, which is the value close writes.
        countPoint++;
    }

    public synchronized void appendbytes(byte[] data) throws IOException {
        mMainDataFile.appendbytes(data);
    }

    public synchronized void flush() throws IOException {
        mMainDataFile.flush();
    }

    /**
     * Writes the index count after the header and appends the index file to the main file.
     */
    public synchronized void close() throws IOException {
        // The main file is closed and reopened before seeking back to headLength, so the zero
        // short written by createFile is overwritten with the index count.
        mMainDataFile.close();
        mMainDataFile.open();
        mMainDataFile.seek(headLength);
        mMainDataFile.writeShort(countPoint);
        if (mIndexFile != null) {   //(*.index)
            mIndexFile.close();
            mIndexFile.open();
            mIndexFile.seek(0); //move to 0 of the beginning of the *.index
            long flength = mIndexFile.getLength(); //get the length of the *.index
            // Copies the side file in 1024-byte chunks and appends only count bytes of each read,
            // so a short final chunk adds no padding. A read of -1 ends the loop early.
            for (long position = 0; position < flength; ) {
                byte[] data = new byte[1024];
                int count = mIndexFile.read(data);

                if (count == -1)
                    break;

                position += count;
                mMainDataFile.appendbytes(data, count); //append the *.index to the main file
                mMainDataFile.flush();
            }
            // After the merge the side file is deleted and the field cleared, so a later delete()
            // touches only the main file.
            mIndexFile.close();
            mIndexFile.delete();
            mIndexFile = null;
        }
        mMainDataFile.close();
    }

    public long fileLength() {
        return mMainDataFile.fileLength();
    }

    /************************delete**************************/
    public synchronized void delete() throws IOException {
        mMainDataFile.delete();
        if (mIndexFile != null) {
            mIndexFile.delete();
        }
    }

    /**********将Index文件合并到有head文件中,并修复头信息中的索引数量******************/
    public static void repairFile(String path) throws UnknowFileException, UnsupportedVersionException, IOException, NoFileException {
        // The side file path replaces everything after the last dot with .index, so a.b.med pairs
        // with a.b.index. A path with no dot makes subSequence throw
        // StringIndexOutOfBoundsException.
        File file = new File(path); //total.med

        if (!file.exists()) {
            throw new NoFileException(file);
        }

        String subpath = path.subSequence(0, path.lastIndexOf('.')) + ".index";
        File indexFile = new File(subpath); //total.index

        if (!indexFile.exists()) {
            throw new NoFileException(indexFile);
        }
        Reader rd = new Reader(); //head for reading
        rd.open(path);
        // The Reader parses the header only to learn its byte length, which is where the index
        // count short sits.
        int headLength = rd.getHeadLength();
        rd.close();

        // The entry count is the side file length divided by 4 bytes, and the count written is one
        // less, matching the n - 1 kept by countPoint. A 40-byte side file gives 10 entries and
        // writes 9.
        int length = (int) (indexFile.length() / Reader.INDEX_BYTE_NUM);
        short size = (short) (length - 1);


        //rebuild total.med
        Writer writer = new Writer();
        writer.open(file);
        writer.seek(headLength);
        writer.writeShort(size);

        Writer wr = new Writer();
        wr.open(indexFile);
        long flength = wr.getLength();

        for (long position = 0; position < flength; ) {
            byte[] data = new byte[1024];
            int count = wr.read(data);

            if (count == -1)
                break;

            position += count;
            writer.appendbytes(data, count);
            writer.flush();
        }
        wr.close();
        wr.delete();
        writer.close();
    }


}
