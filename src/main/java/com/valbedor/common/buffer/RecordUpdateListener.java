package com.valbedor.common.buffer;

import com.valbedor.file.FileRecord;

/**
 * Told of a record's life: start, each file started and finished, the seconds written, the end and
 * errors. nameFile names file index of a record; null gives the default name.
 */
public interface RecordUpdateListener {
	void RecordStart(FileRecord record);

	void FileStart(FileInfo file);

	void FileFinished(FileInfo file, FileRecord record);

	void RecordFinished(FileRecord record);

	String nameFile(long recordId, int index);

	void UpdateSeconds(long recordId, int seconds);

	void RecordError(Exception e);
}
