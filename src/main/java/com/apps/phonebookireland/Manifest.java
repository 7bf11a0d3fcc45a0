/*
 * Holds one permission name as a string constant for use in code.
 */
package com.apps.phonebookireland;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.apps.phonebookireland.permission.C2D_MESSAGE";
	}
}
