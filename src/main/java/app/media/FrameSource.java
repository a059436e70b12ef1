/*
 * Declares plain value holders as nested abstract classes: an offset, a byte range and a
 * four-sided segment. Reader keeps position, bounds, flag and end-of-data values in public fields,
 * and its three abstract read methods return those holders.
 */
package app.media;

import java.io.IOException;

public interface FrameSource
{
	abstract class Offset
	{
		public long offset;
	};
	abstract class ByteRange
	{
		public long start;
		public long end;
	};
	abstract class Segment
	{
		public long left;
		public long right;
		public long top;
		public long bottom;
	};
	abstract class Reader
	{
        public int left;
	    public int top;
	    public int width;
	    public int height;
	    public int flags;
	    public int transparentIndex;
	    public boolean eof;
	    public long startPos;
	    public long endPos;
	     public abstract ByteRange readRange(long start, int size) throws IOException;
	     public abstract Segment readSegment(final long pos) throws IOException;
		 public abstract Offset readPosition() throws IOException;
	};
}
