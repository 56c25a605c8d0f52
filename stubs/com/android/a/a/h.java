package com.android.a.a;

/* Stands in for the AWT-style graphics port's composite interface (java.awt.Composite). */
public interface h {

    i createContext(com.android.a.a.e.h srcColorModel, com.android.a.a.e.h dstColorModel, af hints);
}
