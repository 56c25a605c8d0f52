/*
 * Exposes one permission-name string constant, nested in a permission holder class.
 */
package com.peldelia.emp.client.core;

public final class Manifest { 

	
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.peldelia.emp.client.core.permission.MIPUSH_RECEIVE";
		
        
	}
	
}
