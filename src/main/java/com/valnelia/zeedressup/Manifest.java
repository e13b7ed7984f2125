/*
 * Holds the app's custom permission name as a constant string.
 */
package com.valnelia.zeedressup;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.valnelia.zeedressup.permission.C2D_MESSAGE";
	}
}
