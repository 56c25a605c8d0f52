/*
 * Supplies the toolkit's graphics factory, creating one AndroidGraphicsFactory on first request
 * and returning that same instance on later calls.
 */
package com.belbevan.internal.awt;

import orgtemp.apache.harmony.awt.wtk.GraphicsFactory;
import orgtemp.apache.harmony.awt.wtk.WTK;

public class AndroidWTK extends WTK {
	
    private AndroidGraphicsFactory mAgf;


    @Override
    public GraphicsFactory getGraphicsFactory() {
        if (mAgf == null) {
            mAgf = new AndroidGraphicsFactory();
        }
        return mAgf;
    }
}
