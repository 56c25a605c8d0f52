/*
 * Holds one insert message, fetched once when the interface initializes.
 */
package emo.resource.error;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface InsertStrings {
    public static final String insertMessage = MainApp.getResourceString(R.string.a0000_INSERT_2);
}
