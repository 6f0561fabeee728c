/*
 * Holds the gateway constants shared by the package and turns a string into a lowercase
 * hexadecimal digest. SALT is the first item of the sequence that PayUResponseModel.verifyChecksum
 * hashes with hashCal.
 */
package com.fs.payumoney;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils
{
	public static String BASE_URL = "https://sandboxsecure.payu.in/_payment.php";
	public static String MERCHANT_ID = "YOUR_MERCHANT_ID";
	public static String MERCHENT_KEY = "YOUR_MERCHANT_KEY";
	public static String SALT = "YOUR_SALT";
	
	/**
	 * Gives the same output as hashCal by padding one-digit bytes with a zero, so 0x0A becomes 0a.
	 * An unknown algorithm makes it print the error and return an empty string.
	 */
	public static String hashCalOld(String type, String str)
	{
		byte[] hashSequence = str.getBytes();
		StringBuffer hexString = new StringBuffer();
		try
		{
			MessageDigest algorithm = MessageDigest.getInstance(type);
			algorithm.reset();
			algorithm.update(hashSequence);
			byte messageDigest[] = algorithm.digest();
			for (int i = 0; i < messageDigest.length; i++)
			{
				String hex = Integer.toHexString(0xFF & messageDigest[i]);
				if (hex.length() == 1)
					hexString.append("0");
				hexString.append(hex);
			}
		}
		catch (NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
		}
		return hexString.toString();
	}
	
	/**
	 * Bytes come from the platform default charset. An unknown algorithm name is printed and
	 * yields an empty string, which never equals a non-empty received hash.
	 */
	public static String hashCal(final String algorithm, final String text) {
		final StringBuilder hexString = new StringBuilder();
		try {
			final MessageDigest crypt = MessageDigest.getInstance(algorithm);
			crypt.update(text.getBytes());
			final byte[] digest = crypt.digest();
			for (final byte element : digest) {
				// Two lowercase hex digits per byte, keeping the leading zero
				hexString.append(Integer.toString((element & 0xFF) + 0x100, 16).substring(1));
			}
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return hexString.toString();
	}
}
