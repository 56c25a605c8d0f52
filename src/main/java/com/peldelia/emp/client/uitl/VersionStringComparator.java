/*
 * Orders version strings by comparing their dot-separated parts as numbers, and treats missing
 * parts and null strings as zeros.
 */
package com.peldelia.emp.client.uitl;

import java.util.Comparator;

/**
 * 版本号比较："1.10.2" 与 "1.9" 逐段按数字比较；结果为 1、0、-1
 */
public class VersionStringComparator implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// The shorter version is padded with zeros, so "1.0" equals "1". For "1.10.2" against
			// "1.9", the second parts are 10 and 9, so the result is 1.
			long va = i < pa.length ? number(pa[i]) : 0;
			long vb = i < pb.length ? number(pb[i]) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		// Non-digits are dropped, so "2rc1" reads as 21 and "beta" reads as 0.
		String digits = part.replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
