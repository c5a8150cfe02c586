/*
 * Checks a product license key: setKey reduces a 20-character key, or a 24-character key split by
 * dashes, to 20 characters, and compute packs them at 5 bits each into 12 bytes. It then
 * unscrambles those bytes with rotations and XOR steps and checks the product code, a byte
 * checksum and a check character, filling users, serial and days. The product code must be set
 * before setKey runs, as both constructors do.
 */
package se.valbero.janita;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The license class.
 *
 */
public class License
{
	boolean testing = false;
	private final int LICSIZE = 12;
	private int users;
	private int days;
	private int daysleft;
	private int serial;
	private Date expires;
	private boolean hasexpired;
	private String licensekey;
	private byte myProductCode;

	private final byte KeySet1[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public License(byte productCode, String license)
	{
		if (Debug.licence)
		{
			System.out.println("license.license() licenseString <hidden>");
			System.out.println("license.license() productCode " + productCode);
		}

		setCode(productCode);
		setKey(license);
	}

	public License(byte productCode)
	{
		if (Debug.licence)
			System.out.println("license.license(byte) productCode " + productCode);

		setCode(productCode);
		setKey("");
	}

	public void setCode(byte code)
	{
		myProductCode = code;
	}

	/**
	 * 65535 is the largest value the two-byte days field holds and marks a key that never expires.
	 */
	public boolean isEternal()
	{
		return days == 65535;
	}

	/**
	 * Counts days past expiry, starting at 23:00 of the expiry day and moving one day forward
	 * while that time is still before now, capped at 60; returns 0 when no expiry date is stored.
	 */
	public int getDaysOvertime()
	{
		Calendar now = Calendar.getInstance();
		if (testing)
			now.set(2027, 5, 15);
		now.set(Calendar.HOUR_OF_DAY, 0);

		int days = 0;
		Calendar ov = new GregorianCalendar();
		Date e = getExpires();
		if (e == null)
			return 0;
		ov.setTime(e);
		ov.set(Calendar.HOUR_OF_DAY, 23);
		while (ov.before(now))
		{
			days++;
			if (days == 60)
				break;
			ov.add(Calendar.DATE, 1);
		}

		return days;
	}

	/**
	 * Resets every decoded field first, so nothing from an earlier key remains; any shape other
	 * than 20 characters, or 24 with dashes at 4, 9, 14 and 19, returns false without decoding.
	 */
	public boolean setKey(String key)
	{
		licensekey = null;

		users = -1;
		days = -1;
		daysleft = -1;
		serial = -1;
		expires = null;
		hasexpired = true;

		if (key.length() == 20)
			licensekey = key;
		else
		{
			if (key.length() == 24 && key.charAt(4) == '-' && key.charAt(9) == '-'
					&& key.charAt(14) == '-' && key.charAt(19) == '-')
			{
				licensekey = key.substring(0, 4);
				licensekey += key.substring(5, 9);
				licensekey += key.substring(10, 14);
				licensekey += key.substring(15, 19);
				licensekey += key.substring(20, 24);
			}
		}

		if(licensekey == null) return false;
		return compute();
	}

	public String getKey()
	{
		return licensekey;
	}

	/**
	 * Needs a key stored by setKey; each insert moves later characters right, so inserts at 4, 9,
	 * 14 and 19 give four-character groups.
	 */
	public String getFullKey()
	{
		// change to zzzz-zzzz-zzzz-zzzz-zzzz

		StringBuffer sb = new StringBuffer(licensekey);
		sb.insert(4, '-');
		sb.insert(9, '-');
		sb.insert(14, '-');
		sb.insert(19, '-');
		return sb.toString();
	}

	public int getUsers()
	{
		return users;
	}

	public int getDaysLeft()
	{
		return daysleft;
	}

	public int getSerial()
	{
		return serial;
	}

	public Date getExpires()
	{
		return expires;
	}

	public int getExpiresDays()
	{
		return days;
	}

	public String getExpiresText()
	{
		if (expires == null)
			return null;

		return DateFormat.getDateInstance().format(expires);
	}

	public boolean hasExpired()
	{
		return hasexpired;
	}

	private boolean compute()
	{

		// Six 16-bit cycles use all 20 characters and fill the 12 bytes; any character that is not
		// accepted gives null.
		byte[] packdata = pack32(licensekey.toCharArray(), 6);
		if (packdata == null)
			return false;

		byte codeKey[] = Decrypt(packdata);

		if (codeKey[0] != myProductCode || codeKey[2] != myProductCode)
			return false;

		// Byte addition wraps, so byte 1 must hold the sum of bytes 2 to 11 modulo 256 as a signed
		// byte.
		byte code = 0;
		for (int i = 2; i < LICSIZE; i++)
			code += codeKey[i];

		if (code != codeKey[1])
			return false; // check code

		// ok this could be ok
		users = From3Byte(codeKey, 9);
		// Serial comes from bytes 6 to 8 in big-endian order, and days from bytes 4 and 5 in
		// little-endian order.
		serial = From3Byte(codeKey, 6);
		days = From2Byte(codeKey, 4);

		// The last character is remapped and turned into a digit value, and its low four bits must
		// match the low four bits of users.
		byte chk = (byte) licensekey.charAt(19);
		if (chk == 87)
			chk = 79;
		else if (chk == 88)
			chk = 86;
		else if (chk == 89)
			chk = 73;

		if (chk < 65)
			chk -= 48;
		else
			chk -= 55;

		chk &= 15; // take last byte
		byte chk2 = (byte) (users & 15);
		if (chk2 != chk)
			return false; // checksum failed

		if (days == 65535)
		{ // eternal
			expires = null;
			hasexpired = false;
			daysleft = 0;
		}
		else
		{

			Date now = new GregorianCalendar().getTime();
			// Whole days since the epoch, the same scale as the days field, so daysleft is the
			// number of days until the stored day.
			long now_days = now.getTime() / 1000 / 60 / 60 / 24;
			daysleft = From2Byte(codeKey, 4) - (int) now_days;

			// A key whose day is fewer than 365 days away is rejected and its decoded fields
			// reset.
			if (daysleft < 365)
			{
				users = -1;
				serial = -1;
				days = -1;
				daysleft = -1;
				return false;
			}

			// Long arithmetic keeps large day counts times 86400000 from overflowing an int.
			long exp_long = ((long) days * 1000L * 60L * 60L * 24L);
			expires = new Date(exp_long);

			hasexpired = now.after(expires);
		}

		if (Debug.licence)
			System.out.println("license.compute() hasexpired " + hasexpired);

		return !hasexpired;
	}

	private int From3Byte(byte[] array, int index)
	{
		return ((array[index] & 0xff) << 16) + ((array[index + 1] & 0xff) << 8)
				+ (array[index + 2] & 0xff);
	}

	/**
	 * Little-endian: bytes 0x20 and 0x4E give 0x20 + 0x4E00 = 20000.
	 */
	private int From2Byte(byte[] array, int index)
	{
		return (array[index] & 0xff) + ((array[index + 1] & 0xff) << 8);
	}

	/**
	 * Adds 5 bits per character and writes two bytes once 16 bits are pending; bits holds the
	 * leftover count, so the first pair comes after 4 characters (20 bits, 4 left over) and the
	 * next after 3 more (19 bits, 3 left over).
	 */
	private byte[] pack32(char[] source, int cycles)
	{
		byte[] output = new byte[12];
		int loop = 0;
		int buffer = 0;
		int bits = 0;
		int out_index = 0;

		int chr;
		while (cycles != 0)
		{
			chr = Character.toUpperCase(source[loop++]);

			if (chr == 79 || chr == 86 || chr == 73 || chr == 90)
				return null; // fail

			if (chr == 87)
				chr = 79;
			else if (chr == 88)
				chr = 86; // Map back to correct char
			else if (chr == 89)
				chr = 73;

			if (Character.isDigit((char) chr))
				chr -= '0';
			else if (Character.isLetter((char) chr))
				chr -= 'A' - 10;
			else
				return null;

			buffer = (buffer << 5) | (char) chr;
			if (bits + 5 >= 16)
			{
				bits -= 11;
				chr = (buffer >> bits);
				output[out_index++] = (byte) ((0xff00 & chr) >> 8);
				output[out_index++] = (byte) (chr & 0xff);
				cycles--;
			}
			else
				bits += 5;
		}

		return output;
	}

	/**
	 * Rotates the 12-byte value left by one bit, with byte 0 most significant: each byte takes the
	 * top bit of the byte after it, and the top bit of byte 0 wraps around into the last byte.
	 */
	private byte[] ShiftLeft(byte[] source, int size)
	{
		int i,
				bit;
		byte[] Output = new byte[size];
		i = size - 1;
		bit = 0;

		while (i >= 0)
		{
			Output[i] = source[i];
			Output[i] <<= 1;
			Output[i] |= (byte) bit;
			bit = (source[i] & 128) >> 7;
			i--;
		}
		Output[size - 1] |= bit;

		return Output;
	}

	// Deshifflar och dekryptar
	private byte[] Decrypt(byte[] source)
	{
		byte[] outdata = new byte[12];
		byte[] indata = new byte[12];
		int j;

		// Nine one-bit rotations in total, mixed with XORing the first half into the second,
		// XORing in KeySet1, XORing each odd byte into the even byte before it, and a fixed
		// permutation of the bytes.
		indata = ShiftLeft(ShiftLeft(source, 12), 12);

		for (j = 0; j < 6; j++)
			indata[j + 6] ^= indata[j];

		indata = ShiftLeft(indata, 12);

		for (j = 0; j < 12; j++)
			indata[j] ^= (KeySet1[j]);

		indata = ShiftLeft(ShiftLeft(indata, 12), 12);

		for (j = 0; j < 6; j++)
			indata[j * 2] ^= indata[(j * 2)
					+ 1];

		indata = ShiftLeft(indata, 12);

		for (j = 0; j < 12; j++)
			indata[j] ^= (KeySet1[j]);

		// unshuffle the 12 bytes
		j = 0;
		 outdata[3] = indata[j++];
		 outdata[9] = indata[j++];
		 outdata[7] = indata[j++];
		 outdata[2] = indata[j++];
		 outdata[1] = indata[j++];
		 outdata[6] = indata[j++];
		 outdata[4] = indata[j++];
		 outdata[8] = indata[j++];
		 outdata[11] = indata[j++];
		 outdata[10] = indata[j++];
		 outdata[5] = indata[j++];
		 outdata[0] = indata[j++];



		 outdata = ShiftLeft(ShiftLeft(ShiftLeft(outdata, 12), 12), 12);

		return outdata;
	}

	/**
	 * Describes the license fields.
	 * @return A list of the license fields.
	 */
	@Override
	public String toString()
	{
		return "License ["
				+ "licensekey=" + licensekey
				+ ", users=" + users
				+ ", days=" + days
				+ ", daysleft=" + daysleft
				+ ", serial=" + serial
				+ ", expires=" + expires
				+ ", hasexpired=" + hasexpired
				+ ", myProductCode=" + myProductCode
				+ "]";
	}
}
