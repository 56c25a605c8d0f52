/*
 * A WidgetModel subtype that is serializable and adds no members beyond its version id.
 */
package com.peldelia.emp.client.core.nativemodel;

import java.io.Serializable;

public class BaseOtherNative extends WidgetModel implements Serializable {
	private static final long serialVersionUID = 1L;

}
