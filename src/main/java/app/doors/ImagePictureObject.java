/*
 * Represents a picture referenced by path. It keeps a persisted file path (filePath), a transient
 * resolved path (imagePath) and the path it was first given (originalPath), and loads the display
 * image on demand. Paths are converted through Delimiters: adjustAfterOpen registers and resolves
 * the path after loading, adjustBeforeSave reduces the object to one path before writing, and
 * getResolvedPath rebuilds imagePath for reading. getImage2 resolves the path and then serves the
 * image from a field cache, the document's image library or ImageKit; on the slide load thread it
 * loads a smaller outline-size image. The same paths are also returned as labels through
 * LabelProvider.
 */
package app.doors;

import emo.autosave.DocumentSaver;
import emo.api.LabelProvider;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.PictureUtil;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.codec.Delimiters;
import emo.pg.model.SlideHelper;
import emo.presentation.view.OutlineView;
import emo.presentation.view.SlideOutlineView;

import java.io.IOException;

public class ImagePictureObject implements DoorsObject, LabelProvider {

	/**
	 * Set when the cached image was loaded at outline size on the load thread; getImage2 discards
	 * such an image on the next call from any other thread.
	 */
	private boolean usingFallbackImage = false;
	private String filePath;
	private transient String imagePath;
	/**
	 * Image reused by getImage2 until it is discarded; it is transient, so Java serialization
	 * leaves it out.
	 */
	private transient com.android.a.a.e.e cachedImage;
	/**
	 * Requested size; 0 makes getImage2 take that dimension from the picture's metadata.
	 */
	private transient int width;
	private transient int height;
	/**
	 * The path given at construction, or the extracted .emf/.wmf path once getResolvedPath has
	 * inflated a compressed file; getBytes writes it after filePath.
	 */
	private String originalPath;

    public ImagePictureObject() {
    }

    public ImagePictureObject(String imagePath){
    	this.imagePath = imagePath;
    	this.originalPath = imagePath;
    }
 
    public void setHeight(int height){
    	this.height = height;
    }

    public String getOriginalPath(){
    	return originalPath;
    }
    
    public void setWidth(int width){
    	this.width = width;
    }

    public void resetImagePath(){
        imagePath = Delimiters.resolveFile(filePath, imagePath);
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Resolves the stored file path against the given table.
     */
    private void resolvePath(DoorsRecord table) {
        if (imagePath == null) {
            imagePath = Delimiters.resolveFile(filePath, imagePath);
        }
        filePath = Delimiters.resolveImageOrSkip(filePath, imagePath, false, table);
    }
    
    /*
     * Returns the image path; compressed emz/wmz files are extracted to emf/wmf first.
     */
    public String getResolvedPath() {
    	// Without a stored file path, a file ending in .emz or wmz is inflated beside itself, with
    	// its trailing z swapped for f (pic.emz becomes pic.emf). Both paths switch to the new
    	// file only if the extraction succeeds; an IOException leaves them unchanged.
    	if(filePath == null) {
            if (imagePath != null && (imagePath.endsWith(".emz") || imagePath.endsWith("wmz"))) {
                String ext = imagePath.substring(0, imagePath.lastIndexOf('z')) + "f";
                try {
                    if(ZlibFileCodec.extractEofFile(imagePath, ext)) {
                    	originalPath = ext;
                    	imagePath = ext;
                    }
                } catch (IOException e) {
                }
            }

            // Falls back to the construction path when nothing else has set imagePath.
            if(imagePath == null) {
            	imagePath = originalPath;
            }
    		return imagePath;
    	}
    	
        if (imagePath == null) {
            imagePath = Delimiters.resolveFile(filePath, imagePath);
        }
        // For .emf and .wmf file paths the path is resolved again, even when imagePath is already
        // set.
        if (filePath.endsWith(".emf") || filePath.endsWith(".wmf")) {
            imagePath = Delimiters.resolveFile(filePath, imagePath);
        }
        imagePath = imagePath == null ? null : imagePath.trim();
        return imagePath;
    }

    public com.android.a.a.e.e getImage2(DoorsDocument document) {
        getResolvedPath();

        // A cached image whose c() is null is flushed and dropped, so that it is loaded again
        // below.
        if(cachedImage != null && cachedImage.c() == null) {
        	cachedImage.flush();
        	cachedImage = null;
        }
        // An outline-size image loaded on the load thread is released when another thread asks, so
        // a full-size image is loaded in its place.
        if(usingFallbackImage && cachedImage != null && !SlideHelper.isLoadThread(Thread.currentThread())) {
        	if(cachedImage.c() != null && !cachedImage.c().isRecycled()){
        		cachedImage.c().recycle();
        	}
        	cachedImage = null;
        }

        if (cachedImage == null) {
        	if(imagePath == null || imagePath.trim() == null){
        		return null;
        	}
        	imagePath = imagePath.trim();
        	
        	try {
    			int w = -1, h = -1;
    			IMetedata info = PictureUtil.getPictureService().getMetedata(imagePath);
    			if(info != null) {
    				// A zero width or height is taken from the metadata. Without metadata, w and h
    				// stay -1 and the image-library lookup is skipped.
    				w = width == 0 ? info.getWidth() : width;
    				h = height == 0 ? info.getHeight() : height;

    				if(document == null) {
    					// Falls back to the current binder when no document was passed.
    					document = DocumentRegistry.getCurrentBinder();
    				}
    				if(document != null) {
    					cachedImage = document.getImageLib().getImage(imagePath, w, h, this.hashCode());
    					usingFallbackImage = false;
    				}
    			}
    			if(cachedImage == null) {
    	            // On the load thread the image is loaded at outline item size (outline width
    	            // minus 39, item height minus 16) and marked as a fallback.
    	            if(!SlideHelper.isLoadThread(Thread.currentThread())) {
    	            	usingFallbackImage = false;
    	                cachedImage = ImageKit.getImage(imagePath, false, w, h, -1, false, null);
    	            }
    	            else {
    	            	usingFallbackImage = true;
    	            	cachedImage = ImageKit.getImage(imagePath, false, OutlineView.outlineWidth - 39, SlideOutlineView.itemHeight - 16, -1, false, null);
    	            }
    	            

    	            // cache the loaded image in the document's image library
    	            if(document != null && cachedImage != null) {
	        			document.getImageLib().putImage(imagePath, w, h, cachedImage, this.hashCode());
	        		}
    			}
    		} 
        	catch (Exception e) {
    			// Any failure is only printed, and whatever is cached, possibly null, is returned.
    			e.printStackTrace();
        	}
        }

        return cachedImage;
    }

    public Object clone() {
        try {
            // The copy holds only a resolved imagePath and a null filePath. It shares the
            // cachedImage reference and copies originalPath and the sizes as fields; it returns
            // null if cloning is not supported.
            ImagePictureObject temp = (ImagePictureObject) super.clone();
            temp.imagePath = Delimiters.resolveFile(filePath, imagePath);
            temp.filePath = null;

            if (temp.cachedImage != null) {
            }

            return temp;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Identity comparison.
     *
     * @param o DoorsObject
     * @return boolean
     */
    public boolean equals(Object o) {
        return this == o;
    }

    public void adjustAfterOpen(DoorsRecord table, int flags, int depth) {
        // choice: relocate/applyHost read as Delimiters.aliasFile/register, as the media objects do after opening
        filePath = Delimiters.aliasFile(filePath, imagePath);
        Delimiters.register(filePath, table);
        imagePath = Delimiters.resolveFile(filePath, imagePath);
    }

    public void prepareMove(DoorsRecord source, int sourceKey, DoorsRecord table, int key,
            int flags, int depth) {
    }
    
    public void adjustAfterSave(DoorsRecord table, int flags, int depth) {
    }

    public void adjustBeforeSave(DoorsRecord table, int flags, int depth) {
        // Resolves the path first and then keeps one form: the resolved imagePath when the format
        // version is not 1 and Delimiters.isCached is false, otherwise filePath.
        resolvePath(table);
        // choice: "safe" read as the file being stored with the document under its key (Delimiters.isCached)
        if (DocumentSaver.getFormatVersion() != 1 && !Delimiters.isCached(filePath, imagePath)) {
            filePath = null;
        } else {
            imagePath = null;
        }
    }

    public void clear(DoorsRecord table, int key, int depth) {
        // do nothing
    }

    public DoorsObject clone(DoorsRecord from, int fromKey, DoorsRecord table, int key,
            int flags) {
        return (DoorsObject) clone();
    }

    public byte[] getBytes(DoorsRecord table, int flags) {
        byte[] buf = null;

        // The save hooks run around the encoding, so afterwards either filePath or imagePath on
        // this object is null; when filePath is null, only originalPath is encoded.
        adjustBeforeSave(table, -1, -1);

        ByteBuf bbuf = new ByteBuf();
        if (filePath != null) {
            buf = ArrayCodec.encodeString(filePath);
            bbuf.writeBytes(buf);
        }
        if(originalPath!=null){
        	buf = ArrayCodec.encodeString(originalPath);
            bbuf.writeBytes(buf);
        }
        adjustAfterSave(table, -1, -1);

        buf = bbuf.toByteArray();
        return buf;
    }

    public int getDoorsObjectType() {
        return 4980736;
    }

    public int getInternalType() {
        return 4980736;
    }

    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public String getLinkPath() {
        return filePath;
    }

    @Override
    public String getPicturePath() {
        return getResolvedPath();
    }

    /** The label is the resolved image path (LabelProvider.getPath reads it). */
    @Override
    public String getLabel() {
        return getResolvedPath();
    }

    /** The stored link path (getLinkPath), the interface's first member; may hold Delimiters.SEPARATOR. */
    @Override
    public String getSecondaryLabel() {
        return getLinkPath();
    }

    /** The path of the image file, resolved as getResolvedPath does. */
    public String getPath() {
        return getResolvedPath();
    }

}
