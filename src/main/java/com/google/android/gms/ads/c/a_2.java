/*
 * Holds seven integer constants in a nested class, assigned in a static initializer.
 */
package com.google.android.gms.ads.c;

public final class a_2 {

	public static final class a_3 {
		public static final int s1;
		public static final int s2;
		public static final int s3;
		public static final int s4;
		public static final int s5;
		public static final int s6;
		public static final int s7;
		
		static {
			// Each value is one greater than the previous one.
			s1 = 	2131492968;
			s2 = 	2131492969;
			s3 = 	2131492970;
			s4 = 	2131492971;
			s5 = 	2131492972;
			s6 = 	2131492973;
			s7 = 	2131492974;
		}
	}
}
