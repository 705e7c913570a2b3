package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.bouncycastle.util.encoders.Base64;

/**
 * Byte array helpers.
 */
public final class ByteUtil
{
	public static final boolean writeLong(long l, byte[] buffer, int offset)
	{
		boolean isDirty = false;
		byte b = (byte) (l >>> 56);
		if (buffer[offset] != b)
		{
			buffer[offset] = b;
			isDirty = true;
		}
		b = (byte) (l >>> 48);
		if (buffer[offset + 1] != b)
		{
			buffer[offset + 1] = b;
			isDirty = true;
		}
		b = (byte) (l >>> 40);
		if (buffer[offset + 2] != b)
		{
			buffer[offset + 2] = b;
			isDirty = true;
		}
		b = (byte) (l >>> 32);
		if (buffer[offset + 3] != b)
		{
			buffer[offset + 3] = b;
			isDirty = true;
		}
		b = (byte) (l >>> 24);
		if (buffer[offset + 4] != b)
		{
			buffer[offset + 4] = b;
			isDirty = true;
		}
		b = (byte) (l >>> 16);
		if (buffer[offset + 5] != b)
		{
			buffer[offset + 5] = b;
			isDirty = true;
		}
		b = (byte) (l >>> 8);
		if (buffer[offset + 6] != b)
		{
			buffer[offset + 6] = b;
			isDirty = true;
		}
		b = (byte) l;
		if (buffer[offset + 7] != b)
		{
			buffer[offset + 7] = b;
			isDirty = true;
		}
		return isDirty;
	}
	
	public static final boolean writeInt(int i, byte[] buffer, int offset)
	{
		boolean isDirty = false;
		byte b = (byte) (i >>> 24);
		if (buffer[offset] != b)
		{
			buffer[offset] = b;
			isDirty = true;
		}
		b = (byte) (i >>> 16);
		if (buffer[offset + 1] != b)
		{
			buffer[offset + 1] = b;
			isDirty = true;
		}
		b = (byte) (i >>> 8);
		if (buffer[offset + 2] != b)
		{
			buffer[offset + 2] = b;
			isDirty = true;
		}
		b = (byte) i;
		if (buffer[offset + 3] != b)
		{
			buffer[offset + 3] = b;
			isDirty = true;
		}
		return isDirty;
	}
	
	public static final boolean writeChar(char c, byte[] buffer, int offset)
	{
		boolean isDirty = false;
		byte b = (byte) (c >>> 8);
		if (buffer[offset] != b)
		{
			buffer[offset] = b;
			isDirty = true;
		}
		b = (byte) c;
		if (buffer[offset + 1] != b)
		{
			buffer[offset + 1] = b;
			isDirty = true;
		}
		return isDirty;
	}
	
	public static final long readLong(byte[] buffer, int offset)
	{
		return readUnsigned(buffer, offset, 8);
	}
	
	public static final long readUnsigned(byte[] buffer, int offset, int bytes)
	{
		int shift = Math.min((buffer.length - offset) * 8, bytes * 8) - 8;
		long result = 0;
		for (int n = offset; shift >= 0; shift -= 8)
		{
			result |= ((long) (buffer[n++] & 0xFF)) << shift;
		}
		return result;
	}
	
	public static final int readInt(byte[] buffer, int offset)
	{
		return (int) readUnsigned(buffer, offset, 4);
	}
	
	public static final char readChar(byte[] bytes, int offset)
	{
		char c = 0;
		return c = (char) readUnsigned(bytes, offset, 2);
	}
	
	public static final char readUtfChar(byte[] bytes, int offset, int[] info)
	{
		if (offset < 0 || offset >= bytes.length)
		{
			throw new RuntimeException("readUTFChar barfed trying to read index: " + offset);
		}
		int n = offset;
		int shiftCount = 0;
		byte b = bytes[n];
		while (b < 0)
		{
			b = (byte) ((b << 1) & 0xff);
			shiftCount++;
		}
		int decoded = (int) (b >>> shiftCount);
		while (shiftCount > 1)
		{
			if (n + 1 >= bytes.length)
			{ // unrecoverable error. skip over char
				decoded = 0;
				n = offset;
				break;
			}
			b = bytes[++n];
			decoded = (decoded << 6) | (b & 0x3f);
			shiftCount--;
		}
		if (info != null && info.length == 2)
		{
			info[0] = decoded;
			info[1] = n + 1;
		}
		return (char) decoded;
	}
	
	public static final int indexOfSequence(char[] c1, byte[] b1, int offset, int length)
	{
		int i = offset;
		int[] k = new int[2];
		int match = 0;
		while (i < length && match < c1.length)
		{
			int lastIndex = i;
			char c2 = readUtfChar(b1, i, k);
			i = k[1];
			if (c1[match] == c2)
				match++;
			else
			{
				if (match > 0)
					i = lastIndex; // read over encoding char otherwise
				match = 0;
			}
		}
		return match == c1.length ? i : -1;
	}
	
	public static final int findKey(char[] key, byte[] bytes, int offset, int length)
	{
		int n = offset - 1;
		// if the key has no '=' at the end, we have to add it
		int klen = key.length;
		char[] k1 = key;
		if (klen > 0 && key[klen - 1] != '=')
		{
			k1 = new char[klen + 1];
			System.arraycopy(key, 0, k1, 0, klen);
			k1[klen] = '=';
			klen++;
		}
		while ((n = indexOfSequence(k1, bytes, n + 1, length)) != -1 && n != offset + klen
				&& (n < klen - 1 || bytes[n - klen - 1] != '\u0001' && bytes[n - klen - 1] != '\u0002'))
		{ // confirm start of search or message separator before tag name; advance
			// if false positive
		}
		return n;
	}
	
	public static final String readUtfString(byte[] bytes, int offset, int length)
	{
		StringBuffer buf = new StringBuffer(20);
		int[] i = new int[2];
		for (int n = offset; n < length; n = i[1])
		{
			char ch = readUtfChar(bytes, n, i);
			if (ch != '\u0001' && ch != '\u0002')
			{
				buf.append(ch);
			}
			else
				break;
		}
		return buf.toString();
	}
	
	public static final String readString(byte[] bytes, int offset, String key)
	{
		return readStringOr(bytes, offset, bytes.length, key, null);
	}
	
	public static final String readStringOr(byte[] bytes, int offset, int length, String key, String defVal)
	{
		return readStringAt(bytes, offset, length, key.toCharArray(), defVal);
	}
	
	public static final String readStringAt(byte[] bytes, int offset, int length, char[] key, String defVal)
	{
		int index;
		if ((index = findKey(key, bytes, offset, length)) != -1)
		{ // we have a value
			StringBuffer buf = new StringBuffer(20);
			int[] i = new int[2];
			for (int n = index; n < length; n = i[1])
			{
				char ch = readUtfChar(bytes, n, i);
				if (ch != '\u0001' && ch != '\u0002')
					buf.append(ch);
				else
					break;
			}
			return buf.toString();
		}
		else
			return defVal;
	}
	
	public static final int readIntOr(byte[] bytes, int offset, int length, String key, int defVal)
	{
		return readIntAt(bytes, offset, length, key.toCharArray(), defVal);
	}
	
	public static final int readIntAt(byte[] bytes, int offset, int length, char[] key, int defVal)
	{
		int index;
		if ((index = findKey(key, bytes, offset, length)) != -1)
			return (int) readDecimal(bytes, index, length);
		else
			return defVal;
	}
	
	public static final long readLongOr(byte[] bytes, int offset, int length, String key, long defVal)
	{
		return readLongAt(bytes, offset, length, key.toCharArray(), defVal);
	}
	
	public static final long readLongAt(byte[] bytes, int offset, int length, char[] key, long defVal)
	{
		int index;
		if ((index = findKey(key, bytes, offset, length)) != -1)
			return readDecimal(bytes, index, length);
		else
			return defVal;
	}
	
	public static final boolean readBooleanOr(byte[] bytes, int offset, int length, String key, boolean defVal)
	{
		return readBooleanAt(bytes, offset, length, key.toCharArray(), defVal);
	}
	
	public static final boolean readBooleanAt(byte[] bytes, int offset, int length, char[] key, boolean defVal)
	{
		int index;
		byte[] targetBytes = Constants.TOKEN.getBytes();
		if ((index = findKey(key, bytes, offset, length)) != -1)
		{
			for (int i = 0; i < targetBytes.length; i++)
			{
				if (index + i >= length)
				{
					return false;
				}
				else if (bytes[index + i] != targetBytes[i] && bytes[index + i] != targetBytes[i] - 32)
				{
					return false;
				}
			}
			return true;
		}
		else
			return defVal;
	}
	
	public static final long readDecimal(byte[] bytes, int offset, int length)
	{
		boolean negative = false;
		int[] i = new int[2];
		long value = 0;
		for (char ch = readUtfChar(bytes, offset, i); ch != '\u0001' && ch != '\u0002'
				&& i[1] <= length; ch = readUtfChar(bytes, i[1], i))
		{
			if (ch == '-')
				negative = true;
			else
			{
				value = (value * 10) + Character.digit(ch, 10);
				if (i[1] == length)
					break;
			}
		}
		if (negative)
			value = -value;
		return value;
	}
	
	public static final int indexOfByte(byte b1, byte[] b2, int offset, int length)
	{
		for (int n = offset; n < length; n++)
			if (b2[n] == b1)
				return n;
		return -1;
	}
	
	public static final String[] split(String s, char d)
	{
		int index;
		if ((index = countChar(s, d)) > 0)
		{
			int i = 0;
			int length = s.length();
			if (s.charAt(length - 1) != d)
				index++;
			String[] parts = new String[index];
			if ((index = s.indexOf(d)) == -1)
				index = length;
			for (int n = 0; n < parts.length; n++)
			{
				parts[n] = s.substring(i, index);
				i = index + 1;
				if ((index = s.indexOf(d, i)) == -1)
					index = length;
			}
			return parts;
		}
		else
			return new String[] { s };
	}
	
	public static final int[] splitToInts(String s, char d, int defVal)
	{
		String[] codes = split(s, d);
		int[] iCodes = (int[]) null;
		if (codes != null)
		{
			int i = 0;
			iCodes = new int[codes.length];
			for (int n = 0; n < iCodes.length; n++)
			{
				try
				{
					iCodes[n] = Integer.parseInt(codes[n]);
				}
				catch (Exception ex)
				{
					Log.error(ex);
					iCodes[n] = defVal;
				}
			}
		}
		return iCodes;
	}
	
	public static final boolean containsInt(int[] ids, int elem)
	{
		boolean contains = false;
		if (ids != null)
		{
			for (int i = 0; i < ids.length; i++)
			{
				if (ids[i] == elem)
				{
					contains = true;
					break;
				}
			}
		}
		return contains;
	}
	
	public static final int[] unionInts(int[] x, int[] y)
	{
		int xlen = 0;
		int ylen = 0;
		int[] union = (int[]) null;
		int[] tmpX = null;
		int[] tmpY = null;
		if (x != null)
			xlen = x.length;
		if (y != null)
			ylen = y.length;
		if (xlen > ylen)
		{
			tmpX = x;
			tmpY = y;
		}
		else if (ylen > xlen)
		{
			tmpX = y;
			tmpY = x;
		}
		else
		{
			tmpX = x;
			tmpY = y;
		}
		// count ids of tmpY missing from tmpX; duplicates will not be added to union
		int newCount = 0;
		boolean dupeFound = false;
		if (tmpX != null && tmpY != null)
		{
			for (int i = 0; i < tmpY.length; i++)
			{
				dupeFound = false;
				for (int j = 0; j < tmpX.length; j++)
				{
					if (tmpY[i] == tmpX[j])
					{
						dupeFound = true;
						break;
					}
				}
				if (!dupeFound)
				{
					newCount++;
				}
			}
		}
		if (tmpX != null)
		{
			union = new int[tmpX.length + newCount];
			for (int i = 0; i < tmpX.length; i++)
			{
				union[i] = tmpX[i];
			}
			if (newCount > 0)
			{
				int count = tmpX.length;
				for (int i = 0; i < tmpY.length; i++)
				{
					dupeFound = false;
					for (int j = 0; j < tmpX.length; j++)
					{
						if (tmpY[i] == tmpX[j])
						{
							dupeFound = true;
							break;
						}
					}
					if (!dupeFound)
					{
						union[count++] = tmpY[i];
					}
				}
			}
		}
		return union;
	}
	
	public static final String fillPlaceholders(String source, String[] replace)
	{
		int n = 0;
		int k = 0;
		int i = 0;
		StringBuffer finalPart = new StringBuffer();
		char[] c = source.toCharArray();
		while (n < replace.length && (i = source.indexOf("%s", k)) >= 0)
		{
			finalPart.append(c, k, i - k);
			finalPart.append(replace[n++]);
			k = i + "%s".length();
		}
		if (k < source.length())
			finalPart.append(c, k, source.length() - k);
		return finalPart.toString();
	}
	
	public static final int countChar(String s, char c)
	{
		int count = 0;
		if (s != null)
		{
			for (int n = s.length() - 1; n > -1; n--)
				if (s.charAt(n) == c)
					count++;
			return count;
		}
		else
			return 0;
	}
	
	public static final void showNotice(String header, String body, int tone)
	{
		if (!StringUtil.isEmpty(body))
		{
			AlertDialog p = new AlertDialog(header, body, null, tone);
			p.show();
		}
	}
	
	public static final void showNotice(String noticeBody)
	{
		if (!StringUtil.isEmpty(noticeBody))
		{
			AlertDialog p = new AlertDialog(null, noticeBody, null, 1010);
			p.show();
		}
	}
	
	public static final String takeString(StringBuffer buffer)
	{
		try
		{
			return buffer.toString();
		}
		finally
		{
			buffer.delete(0, buffer.length());
		}
	}
	
	// yyyyMMddHHmmss
	public static final long parseTimestamp(String s, TimeZone zone)
	{
		if (s != null && s.length() > 0)
		{
			for (int n = s.length(); n < 14; n++)
				s = new StringBuffer(String.valueOf(s)).append('0').toString();
			Calendar calendar = Calendar.getInstance(zone);
			try
			{
				calendar.set(Calendar.YEAR, Integer.parseInt(s.substring(0, 4)));
				calendar.set(Calendar.MONTH, Integer.parseInt(s.substring(4, 6)) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(6, 8)));
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(8, 10)));
				calendar.set(Calendar.MINUTE, Integer.parseInt(s.substring(10, 12)));
				calendar.set(Calendar.SECOND, Integer.parseInt(s.substring(12, 14)));
				calendar.set(Calendar.MILLISECOND, 0);
				Log.debug(new StringBuffer().append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
						.append(calendar.get(Calendar.MINUTE)).toString());
				return calendar.getTime().getTime();
			}
			catch (NumberFormatException ex)
			{
				Log.error(ex);
			}
		}
		return System.currentTimeMillis();
	}
	
	public static final Vector readStringVector(DataInputStream in) throws IOException
	{
		int size = in.readInt();
		Vector vector = new Vector(size);
		for (int i = 0; i < size; i++)
		{
			vector.addElement(in.readUTF());
		}
		return vector;
	}
	
	public static final void writeStringVector(DataOutputStream out, Vector strings) throws IOException
	{
		if (strings == null)
		{
			out.writeInt(0);
			return;
		}
		int size = strings.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++)
		{
			Object s = strings.elementAt(i);
			if (s == null)
				out.writeUTF("");
			else if (s instanceof String)
			{
				out.writeUTF((String) s);
			}
			else
			{
				throw new IOException();
			}
		}
	}
	
	public static final void writeNullableString(DataOutputStream out, String s) throws IOException
	{
		if (out == null)
			throw new IOException();
		if (s == null)
			out.writeUTF("");
		else
			out.writeUTF(s);
	}
	
	public static final String formatDate(long ms)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(ms));
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		int year = calendar.get(Calendar.YEAR);
		int hours = calendar.get(Calendar.HOUR);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		int millis = calendar.get(Calendar.MILLISECOND);
		int ampm = calendar.get(Calendar.AM_PM);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		ms = System.currentTimeMillis();
		calendar.setTime(new Date(ms));
		int curmonth = calendar.get(Calendar.MONTH) + 1;
		int curdate = calendar.get(Calendar.DATE);
		int curyear = calendar.get(Calendar.YEAR);
		String ampmstring = ampm == Calendar.AM ? StringResources.getString(34)
				: StringResources.getString(35);
		String mins = new StringBuffer().append(minutes).toString();
		if (mins.length() == 1)
			mins = new StringBuffer(String.valueOf('0')).append(mins).toString();
		String secs = new StringBuffer().append(seconds).toString();
		if (secs.length() == 1)
			secs = new StringBuffer(String.valueOf('0')).append(secs).toString();
		String msecs = new StringBuffer().append(millis).toString();
		while (msecs.length() < 3)
			msecs = new StringBuffer(String.valueOf('0')).append(msecs).toString();
		if (hours == 0)
			hours = 12;
		return curdate == date && curmonth == month && curyear == year ? new StringBuffer(String.valueOf(hours))
				.append(":").append(mins).append(":").append(secs).append(":").append(msecs).append(ampmstring)
				.toString()
				: new StringBuffer(String.valueOf(dayOfWeekName(dayOfWeek))).append(" ").append(month).append("/")
						.append(date).append(" ").append(hours).append(":").append(mins).append(":").append(secs)
						.append(":").append(msecs).append(ampmstring).toString();
	}
	
	public static final String dayOfWeekName(int day)
	{
		switch (day)
		{
		case 1: {
			return StringResources.getString(38);
		}
		case 2: {
			return StringResources.getString(39);
		}
		case 3: {
			return StringResources.getString(40);
		}
		case 4:
			return StringResources.getString(41);
		case 5:
			return StringResources.getString(42);
		case 6:
			return StringResources.getString(43);
		case 7:
			return StringResources.getString(44);
		default:
			return "";
		}
	}
	
	public static final byte[] concat(byte[] xVals, byte[] yVals)
	{
		if (xVals == null || xVals.length == 0)
			return yVals;
		else if (yVals == null || yVals.length == 0)
			return xVals;
		byte[] combined = new byte[xVals.length + yVals.length];
		int i = 0;
		for (; i < xVals.length; i++)
			combined[i] = xVals[i];
		for (int j = 0; j < yVals.length; i++, j++)
			combined[i] = yVals[j];
		return combined;
	}
	
	public static final byte[] copyPrefix(byte[] source, int size)
	{
		if (source == null || source.length == 0 || size < 1)
			return null;
		byte[] prefix = new byte[Math.min(source.length, size)];
		for (int i = 0; i < prefix.length; i++)
			prefix[i] = source[i];
		return prefix;
	}
	
	public static final boolean arraysEqual(byte[] x, byte[] y)
	{
		if (x == y)
			return true;
		if (x == null)
		{
			if (y != null)
				return false;
			return true;
		}
		else if (y == null)
		{
			if (x != null)
				return false;
			return true;
		}
		else if (x.length != y.length)
			return false;
		else
		{
			for (int i = 0; i < x.length; i++)
			{
				if (x[i] != y[i])
					return false;
			}
		}
		return true;
	}
	
	public static final boolean isEmpty(byte[] array)
	{
		return array == null || array.length == 0;
	}
	
	public static final boolean isCjkChar(char ch)
	{
		return ch >= 0x4E00 && ch <= 0x9FFF || ch >= 0x3400 && ch <= 0x4DFF || ch >= 0xF900 && ch <= 0xFAFF;
	}
	
	public static final boolean containsCjk(String text)
	{
		if (text == null)
		{
			return false;
		}
		for (int i = 0, size = text.length(); i < size; i++)
		{
			char ch = text.charAt(i);
			if (isCjkChar(ch))
			{
				return true;
			}
		}
		return false;
	}
	
	static
	{
		char[] extended = new char[] { '!', '\"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',',
				'-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '{', '|', '}', '~', 0xA1,
				0xBF, 0xC1, 0xC4, 0xC3, 0xC9, 0xCB, 0xCD, 0xCE, 0xD3, 0xD6, 0xD5, 0xD1, 0xDA, 0xDC, 0xE1, 0xE0, 0xE2, 0xE4,
				0xE3, 0xDF, 0xE6, 0xE9, 0xE8, 0xEA, 0xEB, 0xED, 0xF1, 0xF3, 0xF6, 0xF5, 0xFA, 0xFB, 0xFC, 0xE7 };
		
		String[] smileys = new String[] { ":-)", // 0
				":-(", // 1
				":-D", // 2
				"B-)", // 3
				":-O", // 4
				";-)", // 5
				":'-(", // 6
				":-*", // 7
				":-P", // 8
				":-3", // 9
				">:-@", // 10
				":-\\" }; // 11
		
		int[] smiles = new int[] { 0x0420, 0x03F3 };
	}

	private ByteUtil() {
	}

	static {
		new Byte( (byte) 0 );
	}

	/**
	 * Get the string representation of a byte array.
	 */
	public static final String bytesToString(byte[] bytes) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		try {
			Base64.encode(bytes, stream);
		} catch (IOException io) {
			Log.error(io);
		}

		return stream.toString();
	}
}
