/*
 * Adds nothing to WidgetModel and inherits its property, id, type and tag handling.
 */
package com.peldelia.emp.client.core.nativemodel;

public class AbilityNativeModel extends WidgetModel {

}
