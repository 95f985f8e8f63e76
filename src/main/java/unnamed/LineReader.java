package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

public final class LineReader {
	private Reader reader;
	private char buf[];

		// Tracking position chars
	private int pos;
	private int markPos = -1;
	private int markLimit = 0;



		// Chars that have been read
	private int limit;

	private static int defaultBufferSize = 8192;

		/** Expected line length */
	private static int expectedLineLength = 80;

	/**
	 * Synchronization object of this reader.
	 */
	public Object lock;


	/**
	 * Creates a reader with the specified input stream and buffer size.
	 *
	 * @param    r       the {@link Reader} providing the input stream.
	 * @param    size    the buffer size in chars.
	 */
	public LineReader(Reader r, int size) {
		super();
		lock = r;

		if (size <= 0)
			throw new IllegalArgumentException("Buffer size <= 0");

		reader = r;
		buf = new char[size];
		limit = 0;
		pos = 0;
	}

	/**
	 * Creates a reader with the specified input stream and a buffer
	 * size of 8192 chars.
	 *
	 * @param    r       the reader providing the input stream
	 */
	public LineReader(Reader r) {
		this(r, defaultBufferSize);
	}

	/**
	 * Ensures that the stream is open
	 *
	 * @throws   IOException  if a general I/O exception occurs.
	 */
	private void ensureOpen() throws IOException {
		if (reader == null) {
			throw new IOException("Stream closed");
		}
	}

	/**
	 * Fills the input buffer.
	 *
	 * @throws   IOException  if a general I/O exception occurs.
	 */
	private void fill() throws IOException {
		int n;
		int newLimit = 0;

		// if mark not set, just fill buffer from the start
		if (markPos <= -1) {

		}
		else {
			// Chars from the mark to the current position must survive the refill; once they reach
			// markLimit the mark is dropped.
			int marksize = pos - markPos;
			// mark exceed buffer size, invalidate mark
			if (marksize >= markLimit) {
				// invalidate mark
				markLimit = 0;
				// A mark position of -2 means the mark was invalidated, unlike -1 meaning it was
				// never set; both pass the markPos <= -1 check.
				markPos = -2;
			}
			else {
				// is new mark limit within current capacity
				if (markLimit <= buf.length) {
					// we have enough space for mark and extra buffer
					// shift mark characters to begining of the buffer
					System.arraycopy(buf, markPos, buf, 0, marksize);
				}
				else {
					// increase character capacity
					char nbuf[] = new char[markLimit];
					// read mark char
					System.arraycopy(buf, markPos, nbuf, 0, marksize);
					buf = nbuf;
				}
				// reset mark position and limit read characters
				markPos = 0;
				pos = marksize;
				limit = marksize;
				// read fresh input after the kept mark chars
				newLimit = marksize;
			}
		}

		// The loop repeats while read returns 0, so a reader that never blocks and never returns
		// data would spin forever.
		do {
			n = reader.read(buf, newLimit, buf.length - newLimit);
		} while (n == 0);

		// got chars? increase limit
		if (n > 0) {
			limit = newLimit + n;
			pos = newLimit;
		}
	}

	/**
	 * Reads a line of text. A line is considered to be terminated by
	 * any one of a line feed ('\n'), a carriage return ('\r'),
	 * or a carriage return followed immediately by a linefeed.
	 *
	 * @return   A String containing the contents of the line, not including
	 *			any line-termination characters, or null if the end of the
	 *			stream has been reached
	 *
	 */
	public final String readLineInternal(boolean ignoreLF) throws IOException {
		// When true, one LF at the very start is skipped, as the second half of a CR LF split
		// across two calls.
		boolean skipLF = ignoreLF;
		boolean eolfound = false;

		StringBuffer sb = new StringBuffer(expectedLineLength);

		synchronized(lock) {
			ensureOpen();

			for (;;) {
				// Refill only when the buffer is used up; a second pos >= limit after fill means
				// end of stream.
				if (pos >= limit) {
					fill();
				}

				if (pos >= limit) {
						// EOF
					if (sb.length() > 0)
						return sb.toString();
					else
						return null;
				}

				eolfound = false;
				char c = 0;
				int i;

				// If a \n follows a \r, this is the LF we already dropped
				if (skipLF && buf[pos] == '\n') {
					++pos;
				}

				for (i = pos;i < limit;i++) {
					c = buf[i];
					if (c == '\n' || c == '\r') {
						eolfound = true;
						break;
					}
				}

				sb.append(buf, pos, i - pos);
				pos = i;

				if (eolfound) {
					++pos;
						// Was the terminator a carriage return?
					if (c == '\r') {
						// A CR at the buffer end needs a refill to see whether an LF follows, so
						// CR LF split across fills counts as one terminator.
						if (pos >= limit) {
							fill();
						}
						// Do we have a \n next?
						if (pos < limit && buf[pos] == '\n') {
							++pos;

						}
					}
					break;
				}

				// No terminator yet: keep reading without skipping a leading LF
				skipLF = false;
			}
		}

		return sb.toString();
	}


	/**
	 * Reads a line of text. A line is considered to be terminated by
	 * any one of a line feed ('\n'), a carriage return ('\r'),
	 * or a carriage return followed immediately by a linefeed.
	 *
	 * @return   A String containing the contents of the line, not including
	 *			any line-termination characters, or null if the end of the
	 *			stream has been reached
	 *
	 */
	public final String readLine() throws IOException {
		return readLineInternal(false);
	}



	/**
	 * Collects lines up to but excluding the terminator line; if the stream ends first, all lines
	 * read are returned and no error is raised.
	 */
	public final String[] readUntil(String terminator) throws IOException {
		Vector lines = new Vector();
		String value =  readLine();
			while (value != null && !value.equals(terminator)) {
				lines.addElement(value);
				value = readLine();
			}

		String[] response = new String[lines.size()];
		lines.copyInto(response);

		return response;
	}
}
