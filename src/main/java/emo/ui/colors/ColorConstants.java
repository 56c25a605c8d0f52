/*
 * Constants built once on first use: a helper object and three ConstantPool.colorFromArgb values,
 * each passing 128 last.
 */
package emo.ui.colors;

import com.android.a.a.e_2;
import com.android.a.a.g;

import emo.commonkit.ConstantPool;

public interface ColorConstants {
   e_2 helper = new e_2();
   g black = ConstantPool.colorFromArgb(0, 0, 0, 128);
   g gray = ConstantPool.colorFromArgb(120, 120, 120, 128);
   g white = ConstantPool.colorFromArgb(255, 255, 255, 128);
}
