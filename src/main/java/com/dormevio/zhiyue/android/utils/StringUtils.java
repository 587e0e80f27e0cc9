/*
 * Collects string helpers: blank checks, null-safe equality, phone number matching and reversal of
 * a server-side XOR-then-Base64 secret encoding.
 */
package com.dormevio.zhiyue.android.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

public class StringUtils {

	// 手机: 1[3-9]xxxxxxxxx, 可带 +86/86
	static final Pattern MOBILE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");
	// 固话: 区号(可选) + 7/8 位号码 + 分机(可选)
	static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,6})?$");
	// 400/800 服务电话
	static final Pattern SERVICE = Pattern.compile("^[48]00-?\\d{3}-?\\d{4}$");

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isPhoneNumber(String s) {
		if (isBlank(s))
			return false;
		// Spaces and both ASCII and full-width parentheses are removed first. So '+86 138 0000
		// 0000' becomes '+8613800000000' and matches MOBILE, and '(010) 12345678' becomes
		// '01012345678' and matches TEL.
		String n = s.replaceAll("[\\s()（）]", "");
		return MOBILE.matcher(n).matches() || TEL.matcher(n).matches() || SERVICE.matcher(n).matches();
	}

	/**
	 * 服务端下发的 secret 是 base64(secret 按字节与 key 循环异或), 还原出明文; 不是这种格式时原样返回
	 */
	public static String decodeSecret(String secret, String key) {
		if (isBlank(secret) || isBlank(key))
			return secret;
		byte[] data;
		try {
			// Input that is not valid Base64 is returned unchanged; any input that is valid Base64
			// is always XORed, even if it was plain text.
			data = Base64.getDecoder().decode(secret.trim());
		} catch (IllegalArgumentException e) {
			return secret;
		}
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			// Byte i is XORed with key byte i modulo the key length, so a 5-byte key repeats from
			// byte 5 on. For example, 0x41 with key byte 0x01 gives 0x40.
			data[i] = (byte) (data[i] ^ k[i % k.length]);
		}
		return new String(data, StandardCharsets.UTF_8);
	}
}
