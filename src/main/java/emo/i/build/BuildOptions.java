/*
 * Build settings that a builder exposes on top of DosSource.
 */
package emo.i.build;

import emo.fc.d.charfmt.DocReadUtility;

public interface BuildOptions extends DocReadUtility.DosSource{


    boolean isBuildAll();


    boolean buildFilePart(int initInd);


    void buildDispos();
}
