/*
 * A module that also supplies a PictureService.
 */
package emo.commonkit.image;

public interface IPictureModule extends IModule {

	PictureService getPictureService();

}
