/*
 * Exposes five error messages as interface constants resolved through MainApp.getResourceString.
 */
package emo.resource.error;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface ErrorStrings {
    /**
     * Being method results, these aren't compile-time constants, so callers read the value fetched
     * once at first initialization.
     */
    public static final String error1Message = MainApp.getResourceString(R.string.a0000_ERROR1_1);
    public static final String error2Message = MainApp.getResourceString(R.string.a0000_ERROR2_1);
    public static final String error3Message = MainApp.getResourceString(R.string.a0000_ERROR3_1);
    public static final String seqError1Message = MainApp.getResourceString(R.string.a0000_SEQ_ERROR1);
    public static final String seqError2Message = MainApp.getResourceString(R.string.a0000_SEQ_ERROR2);
}
