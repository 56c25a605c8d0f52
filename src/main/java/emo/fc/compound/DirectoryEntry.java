package emo.fc.compound;

import emo.commonkit.FileFormatUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.main.SystemConfig;
import emo.style.FormulaException;

import java.io.File;
import java.io.IOException;

/**
 * A directory entry of a compound document.
 */

public class DirectoryEntry {

    private char toChar(byte b1, byte b2) {
        return (char)((int)(b1 & 255) + ((int)(b2 & 255) << 8));
    }
    private int toInt(byte b1, byte b2, byte b3, byte b4) {
        return (int)(b1 & 255) + ((int)(b2 & 255) << 8)
               + ((int)(b3 & 255) << 16) + ((int)(b4 & 255) << 24);
    }
    private short toShort(byte b1, byte b2) {
        return (short)((int)(b1 & 255) + ((int)(b2 & 255) << 8));
    }
    
    /**
     * Name of directory entry.
     */
    public String name;

    /**
     * Size of a directory entry
     */
    public int size;
    
    int sizeBytes;

    int reserved;

    int sectorIndex;

    /**
     * The place in which data of stream are stored temporarily.
     */
    DataStream stream;

    /**
     * The byte size of entry name string.
     */
    private int nameLength;

    /**
     * The state bits of the entry.
     */
    private int stateBits;
    
    private int creationTime;

    /**
     * The position in which data of stream are stored.
     */
    private int fileOffset;

    /**
     * The data of stream are stored in these bytes.
     */
    private byte[] data;

    /**
     * The flag to indicate that data of stream are loaded already.
     */
    private boolean loaded;

    /**
     * A file to store data of each directory entry.
     */
    private File sourceFile;
        
    /**
     * The type of the directory entry.
     */
    private byte entryType = 2;
    
    /**
     * The colour flag of the directory entry.
     */
    private byte colour = 1; 
    
    /**
     * This field contains the SID of the left sibling of this
     * directory entry in the directory, or -1 if there is no left sibling.
     */
    public int leftSibling = -1; 

    /**
     * This field contains the SID of the right sibling of this
     * directory entry in the directory, or -1 if there is no right sibling.
     */
    public int rightSibling = -1;

    /**
     * This field contains the SID of the child of this
     * directory entry in the directory, or -1 if there is no child.
     */
    public int childId = -1;
    
    /**
     * This 128-bit structure is an object class identifier (CLSID).
     */
    private byte[] clsid =  
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * This field contains the first sector of the entry's data, or -2 if none is set.
     */
    public int startSector = -2;
    
    /**
     * Constructor of DirectoryEntry.
     */
    public DirectoryEntry() {
    }

    /**
     * The number of this entry in the directory (its SID), given when the tree is laid out.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setIndex(int id) {
        this.id = id;
    }

    /**
     * Keeps the bytes of the entry's stream in memory. A small stream is then written from them.
     */
    public void setData(byte[] data) {
        this.data = data;
        this.size = data.length;
        this.loaded = size < 4096;
    }

    public int getType() {
        return this.entryType;
    }

    public void setType(int type) {
        this.entryType = (byte)type;
    }

    /**
     * Sets the colour flag (red/black node colour) of the directory entry.
     */
    public void setColorFlag(int colour) {
        this.colour = (byte)colour;
    }
   
    /**
     * Reads a 128-byte Source File Directory Entry Sector.
     */
    public void loadFrom(int sector, CompoundDocument doc, boolean isRootEntry) {
        char[] cha = new char[32]; 
        byte[] by = new byte[128];
        doc.stream.setFlags(sector);    
        doc.stream.readBytes(by, 0, 128);
        for(int i = 0; i < 32; i ++) {
            cha[i] = toChar(by[2 * i], by[2 * i + 1]);
        }
        nameLength =toShort(by[64], by[65]);
        if(isRootEntry && nameLength == 0)
            nameLength = 22;
        if(nameLength > 0 && nameLength <= 64) {
            name = new String(cha, 0, nameLength / 2 - 1);
            int n = 66;
            entryType = by[n ++];
            colour = by[n ++];
            leftSibling = toInt(by[n++], by[n++], by[n++], by[n++]);
            rightSibling = toInt(by[n++], by[n++], by[n++], by[n++]);
            childId = toInt(by[n++], by[n++], by[n++], by[n++]);
            for(int i = 0; i < 16; i ++) {
                clsid[i] = by[n++];
            }
            stateBits = toInt(by[n++], by[n++], by[n++], by[n++]);
            n+=16;
            startSector = toInt(by[n++], by[n++], by[n++], by[n++]);
            size = toInt(by[n++], by[n++], by[n++], by[n++]);
        }
    }

    /**
     * Writes a 128-byte Source File Directory Entry Sector.
     */
    public void writeTo(DataStream os) {
        nameLength = name.length() * 2 + 2;
    	if (name.equals("Root Entry")) {
    		String version = SystemConfig.getVersion();
    		os.writeString(name);
    		os.setMark(12);
    		if(version.length() > 32) {
    			version = version.substring(0, 32);
    		}
    		os.writeUtf(version);
    		os.setMark(32 -version.length());
    	} else {
            os.writeString(name);
            for(int i = name.length() * 2; i < 64; i ++) {
                os.writeInt(0);
            }
    	}
        os.seek(this.nameLength);
        os.writeInt(entryType);
        os.writeInt(colour);
        os.skip(leftSibling);
        os.skip(rightSibling); 
        os.skip(childId);
        os.writeBytes(clsid);
        os.skip(stateBits);
        os.setMark(16); 
        os.skip(startSector);     
        os.skip(size);       
        os.skip(creationTime);
    }

    /**
     * Writes data to the stream, padded to the sector size.
     */
    protected void writeEmbedded(DataStream out, boolean wirteOfficeStream) {
        if(size >= 4096) {
            DataStream ds3 = FileUtil2.openStorage(sourceFile.getAbsolutePath(),
                                                   "", wirteOfficeStream);
            ds3.setFlags(fileOffset);
            FileFormatUtil.transferBytes(ds3, out, size);
            ds3.mark();
            int leftBytes = size % 512;
            if(leftBytes == 0) {
                return;
            }
            else {
                int skip = 512 - leftBytes;
                out.setMark(skip);
                return;
            }
        }
        else {
            out.writeBytesRange(data, 0, size);
            int leftBytes = size % 64;
            if(leftBytes == 0) {
                return;
            }
            else {
                int skip = 64 - leftBytes;
                out.setMark(skip);
                return;
            }
        }
    }

    protected boolean loadFrom(CompoundDocument doc, int startSector,
                                      int size, boolean loadData)
                        throws FormulaException, IOException {

        if (size < 0) {
            throw new IOException("Invalid stream size: " + size);
        }
        this.size = size;
        sourceFile = doc.file;
        this.startSector = startSector;
        if (loadData) {
            return false;
        }
        if (size < 4096) {
            PagedStream stream2 = new PagedStream(startSector, size, doc);
            data = new byte[size];
            stream2.readBytes(data, 0, size);
            stream2.flush();
            loaded = true;
        }
        else {
                int sz = (int)(((long)size + 511) / 512);          
                if (startSector < 0 || sz > doc.fat.length - startSector) {
                    throw new IOException("Invalid stream start sector: " + startSector);
                }
                if (sz > 1) {
                    if (doc.fat[startSector + sz - 1] < 0) {
                        if (doc.fat[startSector + sz - 2] - doc.fat[startSector]
                               == sz - 2) {
                            loaded = true;
                            fileOffset = doc.fat[startSector] * 512;
                        }
                    }
                }
                else {
                    loaded = true;
                    fileOffset = doc.fat[startSector] * 512;
                }       
        }
        return loaded;
    }

    public void writeEmptyTo(DataStream os) {
    		os.setMark(68);
            for(int i = 0; i < 12; i ++) {
                os.writeInt(-1);
            }  
            os.setMark(48);
    }

    /**
     * Get the clsid of directory entry.
     */
	public byte[] getClassId(){
		return clsid;
	}

    /**
     * Get the start sector of the directory entry.
     */
    public int getStartSector() {
        return startSector;
    }

    /**
     * Set the start sector of the directory entry.
     * @param startSector The sector index needs to be assigned to the entry.
     */
    public void setStartSector(int startSector) {
        this.startSector = startSector;
    }

    public int getSize(){
        return size;
    } 

    public void setSize(int size){
        this.size = size;
    } 

    public int getSectorCount() {
        return sizeBytes;
    }

    public void setSectorCount(int sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public int getIndex() {
        return sectorIndex;
    }

    public void setStreamStart(int sectorIndex) {
        this.sectorIndex = sectorIndex;
    }

    public DataStream getStream() {
        return stream;
    }
    
    public void setStream(DataStream stream) {
        this.stream = stream;
    }

    public void setLeftChild(int leftSibling) {
        this.leftSibling = leftSibling;
    }

    public void setRightChild(int rightSibling){
        this.rightSibling = rightSibling;
    }

    public void setChild(int childId){
        this.childId = childId;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setClassId(byte[] clsid){
        this.clsid = clsid;
    }

    public void release() {
        name = null;
        clsid = null;
        if(stream != null) {
            stream.reset();
            stream = null;
        }
        data = null;
        sourceFile = null;
    }

    protected boolean isEmbedded() {
        return loaded;
    }
      
    @Override
    public String toString(){
        return name;
    } 
}
