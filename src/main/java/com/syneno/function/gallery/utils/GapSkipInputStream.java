/*
 * The constructor measures the file with available(), consumes the leading padding byte and works
 * out where the middle and trailing padding bytes sit. The reads, skip and available then compare
 * the running position with those two gap offsets. When a requested span crosses a gap, they step
 * over it, so callers get only payload bytes.
 */
package com.syneno.function.gallery.utils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 跳过文件开头、中间和末尾各一个填充字节的输入流
 */
public class GapSkipInputStream extends FileInputStream {

	private int segmentLength;

	private long firstGap;
	private long secondGap;

	/**
	 * Bytes consumed from the descriptor since construction, gap bytes included; every gap test
	 * compares against this.
	 */
	private long position;

	public GapSkipInputStream(FileDescriptor raFd) throws IOException {
		super(raFd);

		// Example with 11 available bytes: segmentLength 8, position 1 after the leading skip,
		// firstGap 1+8/2=5, secondGap 10, so offsets 0, 5 and 10 are hidden and the payload is
		// offsets 1 to 4 and 6 to 9.
		int availCount = super.available();
		position = 0;
		segmentLength = availCount - 3;
		super.skip(1);
		position++;
		firstGap = position + segmentLength / 2;
		secondGap = availCount -1 ;
	}

	@Override
	public int read() throws IOException {
		// A single-byte read steps over a gap first when the next byte is one.
		if(position == firstGap || position == secondGap) {
			long skipCount = super.skip(1);
			if(skipCount > 0) {
				position += skipCount;
			}
		}
		int readData = super.read();
		if(readData >= 0) {
			position++;
		}
		return readData;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return this.read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int byteCount)
			throws IOException {
		// The branches depend on where the span ends. Ending at or before firstGap reads straight
		// through, and ending between the gaps splits the read around firstGap. Ending at or past
		// secondGap reads only up to the trailing gap, so the count returned can be less than
		// byteCount.
		long postPointer = position + byteCount;
		if (postPointer <= firstGap) {
			int readCount = super.read(buffer, offset, byteCount);
			position += readCount;
			return readCount;
		} else if(postPointer > firstGap && postPointer < secondGap) {
			if (position <= firstGap) {
				// With position 1, byteCount 6 and firstGap 5, this reads offsets 1 to 4, skips 5
				// and reads 6 and 7; position becomes 8 and 6 is returned.
				int firstReadCount = (int) (firstGap - position);
				int firstByteRead = super.read(buffer, offset, firstReadCount);
				super.skip(1);// skip the band
				int secondByteRead = super.read(buffer, offset
						+ firstByteRead, byteCount - firstReadCount);
				position = position +
						firstByteRead + 1 + secondByteRead;
				return firstByteRead + secondByteRead;
			} else {
				int readCount = super.read(buffer, offset, byteCount);
				position += readCount;
				return readCount;
			}
		} else {
			// out the range, that means the last segment reached
			if (position <= firstGap) {
				int firstReadCount = (int) (firstGap - position);
				int firstByteRead = super.read(buffer, offset, firstReadCount);
				position += firstByteRead;
				super.skip(1);// skip the band
				position++;
				int secondReadCount = (int) (secondGap - position);
				int secondByteRead = super.read(buffer, offset
						+ firstByteRead, secondReadCount);
				position += secondByteRead;
				super.skip(1);// skip the band
				position++;
				return firstByteRead + secondByteRead;
			} else {
				// Already past the middle gap: read only up to the trailing byte, then consume it.
				if (position > firstGap && position <= secondGap) {
					int readCount = (int) (secondGap - position);
					int secondByteRead = super.read(buffer, offset, readCount);
					super.skip(1); // skip the band
					position = position + secondByteRead + 1;
					return secondByteRead;
				} else {
					// Past the trailing byte, position is no longer advanced.
					return super.read(buffer, offset, byteCount);
				}
			}
		}
	}

	@Override
	public void mark(int readlimit) {
		super.mark(readlimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Mirrors the three-way split of read(byte[], int, int), skipping instead of copying; gap
		// bytes advance position but are left out of the returned count.
		long p = position + byteCount;
		if (p <= firstGap) {
			long skipCount = super.skip(byteCount);
			position += skipCount;
			return skipCount;
		} else if(p > firstGap && p < secondGap) {
			if (position <= firstGap) {
				long firstSkipCount = firstGap - position;
				long firstRead = super.skip(firstSkipCount);
				super.skip(1);// skip the band
				long secondSike = byteCount - firstSkipCount;
				long secondRead = super.skip(secondSike);
				position = position + firstRead + 1 + secondRead;
				return firstRead + secondRead;
			} else {
				long readCount = super.skip(byteCount);
				position += readCount;
				return readCount;
			}
		} else {
			// out the range, that means the last segment reached
			if (position <= firstGap) {
				long firstSkipCount = firstGap - position;
				long firstRead = super.skip(firstSkipCount);
				position += firstRead;
				super.skip(1);// skip the band
				position++;
				long secondSkipCount = secondGap - position;
				long secondRead = super.skip(secondSkipCount);
				position += secondRead;
				super.skip(1);// skip the band
				position++;
				return firstRead + secondRead;
			} else {
				if (position > firstGap && position <= secondGap) {
					long skipCount = secondGap - position;
					long secondRead = super.skip(skipCount);
					super.skip(1); // skip the band
					position = position + secondRead + 1;
					return secondRead;
				} else {
					return super.skip(byteCount);
				}
			}
		}
	}

	
	@Override
	public int available() throws IOException {
		// Subtracts the gap bytes still ahead: two before the middle gap, one until secondGap is
		// passed.
		if(position <= firstGap) {
			return super.available() - 2;
		} else if(position <= secondGap) {
			return super.available() - 1;
		} else {
			return super.available();
		}
	}
	
}
