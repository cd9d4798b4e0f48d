/*
 * Reads big- or little-endian shorts and ints, raw bytes, length-prefixed UTF-8 strings,
 * variable-length 29-bit integers and doubles from one byte array, advancing a single shared
 * cursor with each read. setEndian chooses the order for later getShort and getInt calls and may
 * change between reads. rewind moves the cursor back, and isEOD reports when it reaches the
 * array's length.
 */
package fsw.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Sequential reader over a byte array. Every get advances offset past what it read. No method
 * checks bounds, so reading past the end throws an IndexOutOfBoundsException.
 */
public class fswByteParser
{
	// Enums
	public static int BIG_ENDIAN = 1;
	/**
	 * Only LITTLE_ENDIAN is tested by the readers; any other value given to setEndian reads
	 * big-endian.
	 */
	public static int LITTLE_ENDIAN = 2;

	// Member data
	private int endianType;
	private byte[] bytes;
	private int offset;
	private int endian;

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////
	public fswByteParser(byte[] b, int off)
	{
		// The array is held, not copied, so the caller's later changes show in subsequent reads.
		bytes = b;
		offset = off;
		endian = BIG_ENDIAN;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Set byte order.
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void setEndian( int byteOrder )
	{
		endian = byteOrder;
	}

///////////////////////////////////////////////////////////////////////////////////////////////
// Get short integer.
///////////////////////////////////////////////////////////////////////////////////////////////
	public short getShort()
	{
		short a, b, c = 0x0;

		// Masking with 0xFF after the shift drops the sign extension of a negative byte, so each
		// byte adds only its own eight bits.
		a = (short) (bytes[offset] << 8 & 0x0000FF00);
		b = (short) (bytes[offset + 1] & 0x000000FF);
		c = (short) (a | b);

		// The big-endian value is always built first and replaced here; bytes 0x12 0x34 give
		// 0x1234 big-endian and 0x3412 little-endian.
		if ( endian == LITTLE_ENDIAN )
		{
			a = (short) (bytes[offset + 1] << 8 & 0x0000FF00);
			b = (short) (bytes[offset] & 0x000000FF);
			c = (short) (a | b);
		}

		offset += 2;
		return c;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Get integer.
	///////////////////////////////////////////////////////////////////////////////////////////////
	public int getInt()
	{
		int a, b, c, d, e = 0x00000000;
		// One byte per eight-bit lane; bytes 0x01 0x02 0x03 0x04 read 0x01020304 big-endian or
		// 0x04030201 little-endian.
		a = bytes[offset] << 24 & 0xFF000000;
		b = bytes[offset + 1] << 16 & 0x00FF0000;
		c = bytes[offset + 2] << 8  & 0x0000FF00;
		d = bytes[offset + 3]       & 0x000000FF;
		e = a | b | c | d;

		if ( endian == LITTLE_ENDIAN )
		{
			a = bytes[offset + 3] << 24 & 0xFF000000;
			b = bytes[offset + 2] << 16 & 0x00FF0000;
			c = bytes[offset + 1] << 8  & 0x0000FF00;
			d = bytes[offset]           & 0x000000FF;
			e = a | b | c | d;
		}

		offset += 4;
		return e;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Get byte.
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public byte getByte()
	{
		offset++;
		// Returns the signed byte; callers mask with 0xFF, as getUINT29 does, to get 0 to 255.
		return bytes[offset - 1];
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Get bytes.
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public byte[] getBytes( int amount )
	{
		// Zero returns an empty array without moving; a negative amount throws
		// NegativeArraySizeException before offset changes.
		byte[] b = new byte[amount];

		for ( int i = offset; i < offset + amount; i++ )
		{
			b[i - offset] = bytes[i];
		}

		offset += amount;
		return b;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Get UTF8 string.
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public String getUTF8String()
	{
		// The length is a two-byte prefix in the current byte order, counting the UTF-8 bytes.
		short len = getShort();
		// The prefix is a signed short, so a length above 0x7FFF comes out negative and getString
		// throws.
		return getString( len );
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Get string of length N.
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public String getString( int length )
	{
		// length counts UTF-8 bytes.
		String s = new String( bytes, offset, length, StandardCharsets.UTF_8 );

		offset += length;
		return s;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Extract 29 bit integers - return 29 bit integer.
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public int getUINT29()
	{
		// Reads one to four bytes: each of the first three adds seven bits, and a set high bit
		// means another byte follows; a fourth byte adds all eight bits, shifting by eight, for 29
		// in all. Bytes 0x81 0x00 give (1 << 7) | 0 = 128.
		int b = 0xFF & getByte();

		if ( b < 128 )
		{
			return b;
		} else
		{
			b = ( b & 0x7F) << 7;
			int c = 0xFF & getByte();
			if ( c < 128 )
			{
				return b | c;
			} else
			{
				c = (b | (c & 0x7F)) << 7;
				int d = 0xFF & getByte();
				if ( d < 128 )
				{
					return c | d;
				} else
				{
					d = (c | (d & 0x7F)) << 8;
					int e = 0xFF & getByte();
					return d | e;
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Get double.
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public double getDouble()
	{
		// ByteBuffer defaults to big-endian, so the eight bytes are read in that order whatever
		// setEndian chose.
		byte[] b = getBytes( 8 );
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.put( b );
		((Buffer) bb).flip();
		return bb.getDouble();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Forward or rewind N bytes.
	///////////////////////////////////////////////////////////////////////////////////////////////
	public void rewind(int n)
	{
		// Unchecked: a negative n moves forward, and a cursor below zero makes the next read
		// throw.
		offset -= n;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Returns true when end of data (buffer) is reached.
	///////////////////////////////////////////////////////////////////////////////////////////////
	public boolean isEOD()
	{
		// Also true once the cursor has passed the end, as a negative rewind can leave it.
		if ( offset >= bytes.length )
		{
			return true;
		}

		return false;
	}
}
