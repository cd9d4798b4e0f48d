package fsw.utils;

import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Parses shared-object data whose value markers follow AMF3. Strings, traits and objects can refer
 * back to earlier entries by index.
 */
public class fswSOLParser
{
	fswByteParser parser;
	Array solData;

	String currentKey;
	Object currentVal;

	Array<cTraits> traitTable;
	Array<String> stringTable;
	Array objectTable;
	int returnType;
	boolean bFinished;

	final int typeUndefined = 0x00;
	final int typeNull = 0x01;
	final int typeFalse = 0x02;
	final int typeTrue = 0x03;
	final int typeInteger = 0x04;
	final int typeDouble = 0x05;
	final int typeString = 0x06;
	final int typeXML = 0x07;
	final int typeDate = 0x08;
	final int typeArray = 0x09;
	final int typeObject = 0x0A;
	final int typeAvmPlusXML = 0x0B;
	final int typeByteArray = 0x0C;

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// parseData()
	//
	// Expects byte array of SOL data.  Parses it and returns an Array of objects.
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public Array parseData( byte[] data )
	{
		// State is reset on every call so that string and trait references never resolve against
		// an earlier file.
		parser = new fswByteParser( data, 0 );
		solData = new Array();
		traitTable = new Array();
		stringTable = new Array();
		objectTable = new Array();
		bFinished = false;

		try
		{
			// Truncated or malformed input surfaces as one of these exceptions, and very deep
			// nesting as a stack overflow. Each of them makes the result null.
			return parseSOL();
		} catch ( IndexOutOfBoundsException e )
		{
			return null;
		} catch ( NegativeArraySizeException e )
		{
			return null;
		} catch ( StackOverflowError e )
		{
			return null;
		}
	}

	private Array parseSOL()
	{
		short header = parser.getShort();

		// The header is read big-endian, the default. It then fixes the byte order for all later
		// multi-byte reads.
		if ( header == 0x00BF )
		{
			parser.setEndian( fswByteParser.BIG_ENDIAN );
		} else
		{
			parser.setEndian( fswByteParser.LITTLE_ENDIAN );
		}

		parser.getInt();		// Skip length...

		byte[] expectedSignature = { 'T', 'C', 'S', 'O', 0x00, 0x04, 0x00, 0x00, 0x00, 0x00 };
		// Fixed 10-byte signature; any difference rejects the data.
		byte[] signature = parser.getBytes( 10 );

		if ( !Arrays.equals( expectedSignature, signature ) )
		{
			return null;
		}

		parser.getUTF8String();		// Root name.
		byte[] unknownBytes = parser.getBytes( 3 );

		if ( !Arrays.equals( unknownBytes, new byte[] { 0x0, 0x0, 0x0 } ) )
		{
			return null;
		}

		// Should be 03 marker...
		byte b = parser.getByte();

		if ( b != 0x03 )
		{
			return null;
		}

		// Get the name and value pairs...
		nextPair();
		return solData;
	}

	private void nextPair()
	{
		while( true )
		{
			currentKey = getU29String();
			currentVal = nextValue();
			// libGDX Array.add(a, b) appends two items, so the result is a flat list that
			// alternates key and value.
			solData.add( currentKey, currentVal );
			byte b = parser.getByte();

			// A 0x00 or 0x01 after a value is a trailer and stays consumed. Any other byte starts
			// the next key, hence the rewind. Only end of data stops the loop.
			if ( b == 0x01 || b == 0x00 || parser.isEOD() )
			{
				// Null or undefined...
				if ( parser.isEOD() )
				{
					return;
				}
			} else
			{
				parser.rewind( 1 );
			}
		}
	}

	private Object nextValue()
	{
		byte b = parser.getByte();
		returnType = b;
		Object value = null;

		switch( b )
		{
			case typeUndefined:
			case typeNull:
				break;
			case typeFalse:
				value = false;
				break;
			case typeTrue:
				value = true;
				break;
			case typeInteger:
				// Signed: the 29th bit is the sign.
				value = parser.getUINT29() << 3 >> 3;
				break;
			case typeDouble:
				value = parser.getDouble();
				break;
			case typeString:
				value = getU29String();
				break;
			case typeArray:
				value = getArray();
				break;
			case typeObject:
				value = getObject();
				break;
			case typeDate:
			case typeXML:
			case typeAvmPlusXML:
			case typeByteArray:
				value = getPayload( b );
				break;

			default:
				// Other markers consume no payload bytes. The value stays null and reading
				// continues at the next byte.
				System.out.println( "Type not found: " + String.valueOf( b ) );
		}

		return value;
	}

	private String getU29String()
	{
		int length = parser.getUINT29();

		// A low bit of 0 means a reference, and the rest is an index into stringTable. 0x07 is a
		// new 3-byte string; 0x02 refers to entry 1.
		if ( (length & 0x1) == 0 )
		{
			// Return string reference...
			length = length >> 1;
			return stringTable.get(length);
		} else
		{
			// New string...
			length = length >> 1;
			String value = "";

			// Empty strings are never added to the table, so they take no reference index.
			if ( length == 0 )
			{
				return value;
			}

			value = parser.getString( length );
			stringTable.add( value );

			return value;
		}
	}

	private Array getArray()
	{
		int u = parser.getUINT29();

		// A low bit of 0 refers to an earlier array, object, date, XML or byte array by index.
		if ( (u & 0x01) == 0 )
		{
			return (Array) objectTable.get( u >> 1 );
		}

		Array array = new Array();
		objectTable.add( array );
		int length = u >> 1;
		// One byte after the count is read and dropped. The entries are then read as plain values.
		parser.getByte();

		for ( int i = 0; i < length; i++ )
		{
			array.add( nextValue() );
		}

		return array;
	}

	private Object getObject()
	{
		int uI = parser.getUINT29();

		// Reference to an earlier object
		if ( (uI & 0x01) == 0 )
		{
			return objectTable.get( uI >> 1 );
		}

		cTraits t;

		// Low bits 01 refer to an earlier trait entry at uI >> 2. Otherwise bit 2 is
		// externalizable, bit 3 is dynamic, and the rest is the property count. For example, 0x23
		// gives 2 properties.
		if ( (uI & 0x03) == 0x01 )
		{
			t = traitTable.get( uI >> 2 );
		} else
		{
			t = new cTraits();
			t.externalizable = (uI & 0x04) == 0x04;
			t.dynamic = (uI & 0x08) == 0x08;
			t.count = uI >> 4;
			t.className = getU29String();

			for ( int i = 0; i < t.count; i++ )
			{
				String name = getU29String();
				t.propNames.add( name );
			}

			// The entry is added only after its names are read, so later objects refer to it by
			// this index.
			traitTable.add( t );
		}

		// Each object gets its own map, also when it shares its traits with an earlier one.
		t.properties = new HashMap();
		objectTable.add( t.properties );

		for ( int i = 0; i < t.propNames.size; i++ )
		{
			Object ob = nextValue();
			t.properties.put( t.propNames.get( i ), ob );
		}

		// Dynamic members follow as name and value pairs, up to an empty name.
		for ( String name = t.dynamic ? getU29String() : ""; name.length() > 0; name = getU29String() )
		{
			t.properties.put( name, nextValue() );
		}

		return t.properties;
	}

	private Object getPayload( int type )
	{
		int u = parser.getUINT29();

		// A low bit of 0 refers to an earlier entry by index.
		if ( (u & 0x01) == 0 )
		{
			return objectTable.get( u >> 1 );
		}

		// A date is a double of milliseconds; XML and byte arrays are u >> 1 bytes long.
		Object value = type == typeDate ? (Object) parser.getDouble() : type == typeByteArray ? parser.getBytes( u >> 1 ) : parser.getString( u >> 1 );
		objectTable.add( value );
		return value;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// cTraits
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////
	class cTraits
	{
		/**
		 * Trait record: property names in the order their values follow, plus the map of the latest
		 * object read with them.
		 */
		public int count;
		public String className;
		public boolean externalizable;
		public boolean dynamic;
		public HashMap properties;
		public Array<String> propNames;

		public cTraits()
		{
			count = 0;
			className = "";
			externalizable = false;
			dynamic = false;
			properties = new HashMap();
			propNames = new Array();
		}
	}
}
