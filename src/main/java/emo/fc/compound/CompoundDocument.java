package emo.fc.compound;

import emo.crypt.CipherBase;
import emo.crypt.ChunkedStream;
import emo.crypt.OfficeCrypto;
import emo.crypt.RecordCursor;
import emo.crypt.RecordDecryptor;
import emo.crypt.Rc4Decoder;
import emo.crypt.SegmentedCipher;
import emo.crypt.Sha1Cipher;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.main.MainControl;
import emo.style.BufferedDataStream;
import emo.style.FileBackedBuffer;
import emo.style.FileBuffer;
import emo.style.FormulaException;
import emo.style.IntArrayList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class CompoundDocument {

	private DataStream summaryStream;
	private DataStream documentSummaryStream;
	private DataStream revisionLogStream;

	
	public File file;
	
	public DataStream stream;
    
    public int[] fat;
    public int[] miniFat;
    public int[] difat;
    public DirEntry directory;

    private String password;

    private int keySize;

    private int algorithmId;

    private String verifiedPassword;

    private int fileFlags;

    private DataStream workbookStream;
    private DataStream dataStream;
    private DataStream wordDocumentStream;
    private DataStream tableStream;
    private DataStream powerPointStream;
    private DataStream picturesStream;
    private String fileName;
    
    private short sectorSize;
    private int directoryCount;
    private int documentType = -1;
    
    private boolean wrapped;
    
    private Hashtable<String, DataStream> pivotCacheStreams;
    private Vector<String> pivotCacheNames;
    
    private int pptOffset;
    
    private int passwordHash = -1;

    /** Set while the document streams are read when they had to be decrypted (a file saved with an open password). */
    private boolean encrypted;

    private int sectorOffset(int value, IntArrayList Fat)
    {

        int len = Fat.at(value / 4);

        return sectorSize + len * sectorSize + (value % 4) * 128;
    }
    
    
    private DataStream decryptStream(OfficeCrypto o, DataStream ds, String streamName, boolean web) {
    	
    	boolean isWeb = web;
		
		DataStream out = null;
		try{
			out = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".".concat(streamName)), "rw", isWeb);
		
			int len = 0;
			
			ds.setFlags(0);
			len = ds.readVersion();
			byte[] buff = new byte[8224];
			
			RecordCursor wra = new RecordCursor(ds);
			
			ChunkedStream doc = null;
			int stage = o.getStage();
			
			if(stage == 1 || stage == 3){
				doc = new SegmentedCipher(o.getCipher());
			} else if(stage == 0) {
				doc = new Rc4Decoder(o.getCipher());
        	}

			int value, rlen;
			
			wra.setListener(doc);
			wra.savedLength = 0;
			do{
				wra.readRecords();
				
				value = wra.getRawValue();
				rlen = wra.getRawLength();
								
				out.seek(value);
				out.seek(rlen);
				
				if(rlen > 0){
					doc.processBytes(ds, buff, 0, rlen);
					out.writeBytesRange(buff, 0, rlen);
				}
				wra.savedLength -= rlen;
				if(ds.available() >= len ) break;
			}while(value > 0);
			
			return out;
		}catch(Exception e){
			ShapeUtil.logException(e);
			return null;
		}
    }
    public void releaseTree(DirEntry root) {
        if (root == null) return;

        for (int i = root.getChildCount() - 1; i >= 0; i--) {
        	DirEntry node = root.getChild(i);
            DirectoryEntry dir = (DirectoryEntry) node.getData();

            root.removeChild(i);

            if (dir.getType() == 1) {
                releaseTree(node);
            }

            dir.release();
        }
    }
    
    // Walks the nested records down to the first 4026 record and reads it as a UTF-16 string.
    private String readPropertyString(DataStream stream) {
    	try {
	        stream.setFlags(0);
	        int[] ret = new int[5];
	        DocConvertUtil.readHeader(stream, ret);
	        int end1 = ret[3];
	        if(ret[1] == 1000) {
	            do {
	                DocConvertUtil.readHeader(stream, ret);
	                int typ2 = ret[1];
	                int end2 = ret[3];
	                if(typ2 == 2000) {
	                    do {
	                        DocConvertUtil.readHeader(stream, ret);
	                        int typ3 = ret[1];
	                        int end3 = ret[3];
	                        if(typ3 == 5000) {
	                            do {
	                                DocConvertUtil.readHeader(stream, ret);
	                                int typ4 = ret[1];
	                                int end4 = ret[3];
	                                if(typ4 == 5002) {
	                                    do {
	                                        DocConvertUtil.readHeader(stream, ret);
	                                        int typ5 = ret[1];
	                                        int end5 = ret[3];
	                                        if(typ5 == 5003) {
	                                            do {
	                                                DocConvertUtil.readHeader(stream, ret);
	                                                int typ6 = ret[1];
	                                                int end6 = ret[3];
	                                                if(typ6 == 4026 && ret[2] > 0) {
	                                                    byte[] buf = new byte[ret[2]];
	                                                    stream.readBytes(buf, 0, ret[2]);
	                                                    return new String(buf, "utf-16le");
	                                                }
	                                                stream.setFlags(end6);
	                                            } while(stream.available() < end5);
	                                        }
	                                        stream.setFlags(end5);
	                                    } while(stream.available() < end4);
	                                }
	                                stream.setFlags(end4);
	                            } while(stream.available() < end3);
	                        }
	                        stream.setFlags(end3);
	                    } while(stream.available() < end2);
	                }
	                stream.setFlags(end2);
	            } while(stream.available() < end1);
	        }
	    } catch(Exception e) {
	    }
		return null;
    }
    
    private void loadFat(int fatNumber, int Address) {
        int length = stream.readVersion();
        int[] Fat = new int[fatNumber];
        
        int c, j;
        int count = 0;

        stream.setFlags(76);

        j = (fatNumber >= 109) ? 109 : fatNumber;
        for (int i = 0; i < j; i++) 
        {
            c = stream.readUnsignedByte();
            Fat[count++] = c;
        }
        
        if (fatNumber > 109) {
            int v = fatNumber - 109;
            boolean sepcial = (((v % 127) == 1) && (Address == v / 127));
            
            do {
            	int offset = 512 + sectorSize * Address;
                if (v <= 0 || offset >= length)
                    break;
                
                stream.setFlags(offset);
                if (v > (sepcial ? 128 : 127)) {
                    j = 0;

                    while(j < 128)
                    {
                        c = stream.readUnsignedByte();
                        Fat[count++] = c;
                        j++;
                    }
                    v -= 127;
                    count--;
                    Address = Fat[count];

                } else {
                	
                    j = 0;

                    while(j < v)
                    {
                        c = stream.readUnsignedByte();
                        Fat[count++] = c;
                        j++;
                    }
                    v = 0;
                }

            } while (true);
        }
        
        int value = stream.readVersion() / sectorSize;
        fat = new int[value];
        int pos = 0;
        for (int i = 0; i < fatNumber; i++) 
        {
        	int offset = 512 + Fat[i] * sectorSize;

        	if(offset >= length)
        	{
        		continue;
        	}
        	stream.writeBooleanAt(offset, true);
        	int k = 0;
        	while (k < sectorSize)
        	{
        		if(pos >= value) break;
        		fat[pos++] = stream.readUnsignedByte();
        		k += 4;
        	}

        }
    }
    
    private void walkTree(DirEntry entry, DirEntry node, IntArrayList Fat) {
        DirectoryEntry f = (DirectoryEntry)node.getData();

        if (f.childId != -1 && f.childId != 0 )
        {
        	linkDirectoryNode(node, Fat);
        	
        }

        if (f.leftSibling != -1 && f.leftSibling != 0 && f.leftSibling/4 < Fat.size()) 
        {
        	int offset = sectorOffset(f.leftSibling, Fat);
        	if(offset < 0 || offset > stream.readVersion() - 128) return;
        	
            DirectoryEntry e = new DirectoryEntry();

            e.loadFrom(offset, this, false);
            
            DirEntry left = new DirEntry(e);

            entry.addChild(left);

            walkTree(entry, left, Fat);
        }

        if (f.rightSibling != -1 && f.rightSibling != 0 && f.rightSibling/4 < Fat.size()) 
        {
        	int offset = sectorOffset(f.rightSibling, Fat);
        	if(offset < 0 || offset > stream.readVersion() - 128) return;
        	
            DirectoryEntry e = new DirectoryEntry();

            e.loadFrom(offset, this, false);
            
            DirEntry right = new DirEntry(e);
            
            entry.addChild(right);

            walkTree(entry, right, Fat);
        }
    }
    
    private void linkDirectoryNode(DirEntry entry, IntArrayList Fat) {
        DirectoryEntry f = (DirectoryEntry) entry.getData();
        DirectoryEntry e = new DirectoryEntry();
        int secid = f.childId;

        e.loadFrom(sectorOffset(secid, Fat), this, false);
        DirEntry child = new DirEntry(e);
        
        entry.addChild(child);
        walkTree(entry, child, Fat);

    }
    
    private void readHeader(DataStream st, boolean load) throws FormulaException, IOException {
        stream = st;
        stream.setFlags(0);
        
        byte[] header = new byte[5];
        stream.readBytes(header, 0, 5);
        checkSignature(header);
        if (documentType == 4) {
			return;
		}
        stream.setFlags(0);

        byte[] bids = {(byte)0xd0, (byte)0xcf, (byte)0x11, (byte)0xe0, (byte)0xa1, (byte)0xb1, (byte)0x1a, (byte)0xe1};
        for(int kkkk=0; kkkk<8; kkkk++){
        	if(stream.readByte() != bids[kkkk]){
        		throw new FormulaException("Not Composite File", 3);
        	}
        }
        byte[] bid = new byte[16];

        stream.readBytes(bid, 0, 16);
        
        byte[] b = { 56, 108, 45, 78, 111, (byte) 0x8f, (byte) 0xf6, 78, (byte) 0xa7, 78, (byte) 0xc1, 84, 72, 0x72, 0x43, 0x67 };
        boolean bo = true;
        
        for (int i = 0; i < b.length; i++) {
            if (b[i] != bid[i]) {
                bo = false;
                break;
            }
        }
        if (bo)
        	return;
        
        
        
        int version = stream.readUnsignedByte() >> 16;
        if (version > 4)
            throw new FormulaException("Version Wrong", 3);

        stream.truncate(2);

        int n = stream.readShort();
        sectorSize = (short) (1 << n);
        stream.truncate(2);

        stream.truncate(10);
               
        int fat = stream.readUnsignedByte();
        if (fat < 1) throw new FormulaException("No FAT!", 3);
        if (sectorSize > 0 && fat > stream.readVersion() / sectorSize) throw new FormulaException("Bad FAT", 3);

        int dataStart = stream.readUnsignedByte();

        stream.truncate(4);

        stream.truncate(4);

        int dataAddress = stream.readUnsignedByte();

        int dataSize = stream.readUnsignedByte();
        int difatBegin = stream.readUnsignedByte();
        stream.truncate(4); 

        try {
            loadFat(fat, difatBegin);
            int[] ints = readSectorChain(dataStart);

            if (ints[0] > 0) {
                if (dataSize > 0) loadMiniFat(dataAddress, dataSize);
                try {
                	loadDifat(ints);
                } catch (ArrayIndexOutOfBoundsException ae) 
                {	
                }
                
            }
        } catch (Exception e) {
            throw new FormulaException("Wrong File", 3);
        }
        
        directoryCount = directory.getChildCount();
        
        loadPivotCaches();
        
        if(load)
        	loadDocumentStreams();
    }
    
    private int[] readSectorChain(int begin) throws FormulaException {
        IntArrayList vars = new IntArrayList();
        vars.add(begin);

        if (fat.length < begin)
        {
            throw new FormulaException("Bad FAT", 3);
        }

        int fatVal = fat[begin];

        if(fatVal != -1 && fatVal != -2 && fat[fatVal] == fatVal )
        {
        	 throw new FormulaException("Bad FAT", 3);
        }
        
        while (fatVal != -1 && fatVal != -2 ) {

        	vars.add(fatVal);
            
        	if (fatVal >= fat.length || fatVal < 0 ||
        			fat[fatVal] >= 0 && fat[fatVal] < fat.length &&
        			fatVal == fat[fat[fatVal]])
            {
        		throw new FormulaException("Bad FAT", 3);
            }
            
            fatVal = fat[fatVal];
        }
        
        DirectoryEntry entry = new DirectoryEntry();
        
        entry.loadFrom((begin + 1) * sectorSize, this, true);

        DirEntry root = new DirEntry(entry);

        this.directory = root;

        linkDirectoryNode(root, vars);

        return new int[] { entry.size, entry.startSector };
    }

    private void checkSignature(byte[] b) throws FormulaException {
        if ((b[0] & 0xFF) != 0XD0) {
            byte[] b2 = new byte[] { 123, 92, 114, 116, 102 };
            for (int i = 0; i < 5; i++) {
                if ((b[i] & 0xFF) != b2[i]) {
                	documentType = -1;
                    throw new FormulaException("Not MS File!", 4);
                }
            }
            documentType = 7;
        } 
    }
    
    private void loadDifat(int[] igpds) throws IOException {
        int difaps =  (igpds[0] + 511) / this.sectorSize;

        if (difaps > 0) {
            difat = new int[difaps];
            difat = followChain(difaps, fat, igpds[1]);
        }
    }
    
    

    public static int[] followChain(int noOfSectors, int[] fatRev, int laStart) throws IOException {

        if (noOfSectors <= 0) {
            throw new IOException();
        }
        
        int[] chain = new int[noOfSectors];

        for (int i = 0; i < noOfSectors; i++) {
            chain[i] = laStart;
            if(laStart >= 0)
            laStart = fatRev[laStart];
        }
        return chain;
    }
    private void loadMiniFat(int address, int fatLong) throws FormulaException {

        int fatStart = sectorSize / 4 * fatLong;
        miniFat = new int[fatStart];
        int id = 0;

        for (int i = 0; i < fatLong - 1; i++) 
        {
        	stream.writeBooleanAt(sectorSize + address * sectorSize, true);
            for (int j = 0; j < sectorSize; j += 4) 
            {
                miniFat[id] = stream.readUnsignedByte();
                id++;
            }
            
            address = fat[address];
            
            if(address == -1 || address == 0 || address < -4 || address > fat.length) throw new FormulaException("Bad FAT", 3); 

        }

        stream.writeBooleanAt(sectorSize + address * sectorSize, true);

        for (; id < fatStart; id++) {
            miniFat[id] = stream.readUnsignedByte();
        }
    }
    
    private boolean copyEncryptedRecords(OfficeCrypto o, DataStream ds, DataStream out, boolean isEnc) {
	   	
		try{
			int len = 0;
			
			ds.setFlags(0);
			len = ds.readVersion();
			byte[] buff = new byte[8224];
			
			RecordCursor wra = new RecordCursor(ds);
			
			ChunkedStream doc = null;
			int stage = o.getStage();
			
			if(stage == 1 || stage == 3){
				doc = new SegmentedCipher(o.getCipher());
			} else if(stage == 0) {
				doc = new Rc4Decoder(o.getCipher());
        	} else {
        		return false;
        	}

			int key = 0, value, rlen;
			boolean pass = true;
			wra.setListener(doc);
			wra.savedLength = 0;
			do{
				wra.readRecords();
				
				value = wra.getRawValue();
				rlen = wra.getRawLength();
								
				out.seek(value);
				out.seek(rlen);
				
				switch (value){
					case 0x0010:
					case 0x0011:
					case 0x002F:
					case 0x0040:
					case 0x0042:
					case 0x005C:
					case 0x008C:
					case 0x008D:
					case 0x009C:
					case 0x00C1:
					case 0x00D7:
					case 0x00DA:
					case 0x00E1:
					case 0x00E2:
					case 0x00EF:
					case 0x00FF:
					case 0x013D:
					case 0x0160:
					case 0x0161:
					case 0x01B7:
					case 0x01C0:
					case 0x01C1:
					case 0x020B:
					case 0x0807:
					case 0x0863:
						if (rlen > 0) {
			                ds.readBytes(buff, 0, rlen);
			                out.writeBytesRange(buff, 0, rlen);
			            }
			            wra.savedLength = 0;
						break;
					case 0x0014:
					case 0x0015:
						if(rlen > 0){
							doc.processBytes(ds, buff, 0, rlen);
							wra.savedLength -= rlen;
							out.writeBytesRange(buff, 0, rlen);
						} else {
							wra.savedLength = 0;
						}
						break;
					case 0x005B:
			            if (rlen > 0) {
			                doc.processBytes(ds, buff, 0, rlen);
			                out.writeBytesRange(buff, 0, rlen);
			                key = (int)((buff[3] & 255) << 8) + (buff[2] & 255);
			            } 
			            wra.savedLength -= rlen;
			            break;
					case 0x0085:
			        	out.skip((int) ds.readLong());
			        	rlen = rlen - 4;

			        	doc.processBytes(ds, buff, 0, rlen);
			        	out.writeBytesRange(buff, 0, rlen);
			        
			            break;
					case 0x0086:
						if (rlen > 0) {
			                ds.readBytes(buff, 0, rlen);
			                out.writeBytesRange(buff, 0, rlen);
			            }
		                wra.savedLength = 0;
		                
		                isEnc = true;
		                break;
					default:
						if (rlen > 0) {
							doc.processBytes(ds, buff, 0, rlen);
		                    out.writeBytesRange(buff, 0, rlen);
		                }
		                wra.savedLength -= rlen;
		            }

		            if (isEnc && key > 0 && pass) {
		            	passwordHash = key;
		            	pass = false;
		            }

		            if(ds.available() >= len)
		            	break;

				}while(value > 0);
		
			return true;
			
		}catch(Exception e){
			return false;
		}
	} 
    
    private boolean decryptSummaries(Sha1Cipher c, DataStream stream) {
    	byte[] b;
    	try {
	    	int streamLength = stream.readVersion();
	    	if(streamLength > 8) {
	    		stream.setFlags(0);
	    		b = new byte[8];
	    		stream.readBytes(b, 0, b.length);
	    		byte[] dd = c.applyKey(b);
	    		int headerLength = FileUtil2.toInt(dd[0], dd[1], dd[2], dd[3]);	
	    		int bodyLength = FileUtil2.toInt(dd[4], dd[5], dd[6], dd[7]);
	    		if(headerLength + bodyLength == streamLength) {
					stream.setFlags(headerLength);	
	    			b = new byte[bodyLength];
	    			stream.readBytes(b, 0, b.length);
	    			b = c.applyKeyForBlock(b, 0);
    	    		int count = FileUtil2.toInt(b[0], b[1], b[2], b[3]);
    	    		if(count >= 0) {
    	    			DataStream tmpStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".tempStream"), "rw", MainControl.isWeb);
    	    			tmpStream.writeBytes(b);
    	    			tmpStream.setFlags(4);
    	    			
    	    			int offset;
    	    			int size;
    	    			
    	    			int length = 0;
    	    			String propName;
    	    			short sid;
    	    			
    	    			while(count > 0) {
    	    				offset = tmpStream.readUnsignedByte();
    	    				size = tmpStream.readUnsignedByte();
    	    				if(offset + size > streamLength) return false;
    	    				
    	    				sid = tmpStream.readShort();
    	    				length = tmpStream.readByte() * 2;
    	    				int padding = tmpStream.readByte();
    	    				if ((padding & 0x01) == 0) {
    	    					length += 4;
								tmpStream.truncate(length + 2);
    	    					count--;
    	    					continue;
    	    				}
    	    				tmpStream.truncate(4);
    	    				
    	    				if(tmpStream.available() + length > bodyLength) {
    	    					return false;
    	    				}
    	    				
    	    				b = new byte[length];
    	    				tmpStream.readBytes(b, 0, b.length);
    	    				propName = new String(b, "utf-16le");
							tmpStream.truncate(2);
    	    				count--;
    	    				
    	    				if("\u0005DocumentSummaryInformation".equals(propName)) {
    	    					documentSummaryStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".documentSummary"), "rw", MainControl.isWeb);
    	    					documentSummaryStream.setFlags(0);
    	    					stream.setFlags(offset);
	    	    				b = new byte[size];
	    	    				stream.readBytes(b, 0, b.length);
	    	    				b = c.applyKeyForBlock(b, sid);
	    	    				documentSummaryStream.writeBytes(b);
    	    				} else if("\u0005SummaryInformation".equals(propName)){
    	    					summaryStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".summary"), "rw", MainControl.isWeb);
    	    					summaryStream.setFlags(0);
    	    					stream.setFlags(offset);
	    	    				b = new byte[size];
	    	    				stream.readBytes(b, 0, b.length);
	    	    				b = c.applyKeyForBlock(b, sid);
	    	    				summaryStream.writeBytes(b);
    	    				} 
    	    			}
    	    			tmpStream.reset();
    	    			return true;
    	    		}
	    		}
	    	}
    	} catch (Exception ignored) { }
    	return false;
    }
    
    private DirectoryEntry findDirectoryEntry(String streamName) {
    	
    	DirEntry dualTree = null;
    	for(int i = 0; i < directoryCount; i++) {
    		DirectoryEntry de = (DirectoryEntry) directory.getChild(i).getData();
    		if("PP97_DUALSTORAGE".equalsIgnoreCase(de.name)) {
    			dualTree = directory.getChild(i);
    			break;
    		}
    	}
    	DirectoryEntry de;
    	if(dualTree != null) {
    		for(int i = 0; i < dualTree.getChildCount(); i ++) {
    			de = (DirectoryEntry) dualTree.getChild(i).getData();
        		if (streamName.equalsIgnoreCase(de.name)) {
                    return de;
                }
    		}
    	}
    	for(int i = 0; i < directoryCount; i++){
    		de = (DirectoryEntry) directory.getChild(i).getData();
    		if (streamName.equalsIgnoreCase(de.name)) {
                return de;
            }
    	}
        return null;
    }
    
    private void loadDocumentStreams() throws FormulaException, IOException {
    	switch (detectType()) {
    	case 5:
    	case 24:
    		if((workbookStream = openNamedStream("Workbook")) == null)
    			if((workbookStream = openNamedStream("Book")) == null)
    				throw new FormulaException(3);
    		
    		int type = workbookStream.readInt();
    		int size;
    		
    		byte[] marray;
            OfficeCrypto o;
            DataStream newStream;
            boolean isEnc = false;
    		
    		while(type != 0x0031 && type != 0x000A){
            	size = workbookStream.readInt();
            	
            	switch (type) {
            	case 0x002F:
            		if(size > 0){
            			marray = new byte[size];
                        workbookStream.readBytes(marray, 0, size);
                        o = new OfficeCrypto(5);

                        if (o.validateFile(marray, file == null ? fileName : file.getAbsolutePath())  != 0)
                           throw new FormulaException(-1);
 
                        keySize = o.getAlgorithm();
                        algorithmId = o.getKeyValue();
                        encrypted = true;
                        
                        password = o.getPassword();
                        if ("VelvetSweatshop".equals(password)) {
                        	password = null;
                        }
                        
                        newStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".xls"), "rw", MainControl.isWeb);
                        boolean passed = copyEncryptedRecords(o, workbookStream, newStream, isEnc);
            			
            			if (!passed) {
            				throw new FormulaException(-1);
            			} else {
            				workbookStream.mark();
            				workbookStream = newStream;
            			}
            			if(pivotCacheStreams != null && pivotCacheStreams.size() > 0) {
                    		DataStream pivot;
                    		for(int i = pivotCacheNames.size() - 1; i >= 0; i--) {
                    			pivot = pivotCacheStreams.get(pivotCacheNames.elementAt(i));
                    			newStream = decryptStream(o, pivot, pivotCacheNames.elementAt(i), MainControl.isWeb);
        	        			pivot.mark();
        	        			newStream.setFlags(0);
        	        			pivotCacheStreams.put(pivotCacheNames.elementAt(i), newStream);
                    		}
        	        	}
                        
                		if(o.getStage() == 3) {
                			DataStream enc = openNamedStream("encryption");
                			if(enc != null) {
                				if(!decryptSummaries((Sha1Cipher) o.getCipher(), enc)) {
                					summaryStream = null;
                					documentSummaryStream = null;
                				}
                			}
                		}
                		
                		revisionLogStream = openNamedStream("Revision Log");
                		if(revisionLogStream != null) {
                			DataStream temp = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".tempStream"), "rw", MainControl.isWeb);
                        	if(copyFilteredRecords(o, revisionLogStream, temp, isEnc)) {
                        		revisionLogStream.mark();
                        		revisionLogStream = temp;
                        	}
                		}
            		} 
                    return;
            	case 0x0086:
            		workbookStream.truncate(size);
            		isEnc = true;
            		break;
            	case 0x005B:
            		if(isEnc) {
            			int phead = workbookStream.available();
            			workbookStream.truncate(2);
            			workbookStream.readInt();
            			workbookStream.setFlags(phead + size);
            		}
            		else workbookStream.truncate(size);
            		
            		break;
            	default:
            		workbookStream.truncate(size);
            	}
            	type = workbookStream.readInt();
            }
    		break;
    	case 4:
    		DataStream src = null;
    		wordDocumentStream = openNamedStream("WordDocument");
            wordDocumentStream.setFlags(10);
            
            short fibFlags = wordDocumentStream.readShort();
            String fibNames = null;
            if((fibFlags >> 8 & 1) == 1) {
	            if((fibFlags >> 9 & 1) == 1)
	            	fibNames = "1Table";
	            else
	            	fibNames = "0Table";
	    		
	    		tableStream = openNamedStream(fibNames);
	    		if(tableStream == null) return;
	    		tableStream.setFlags(2);	
	    		
	    		type = tableStream.readInt();
	    		byte[] buff;
    			if (type == 1) {
	    			buff = new byte[52];
        			tableStream.setFlags(0);
        			tableStream.readBytes(buff, 0, buff.length);

    			} else if(type == 2) {

	    			wordDocumentStream.setFlags(14);
	    			int numBytes = wordDocumentStream.readUnsignedByte();
	    			if (numBytes <= 0 || numBytes >= 256 || numBytes >= tableStream.readVersion()) {
	    				throw new FormulaException(-1);
	    			}
            		buff = new byte[numBytes];
            		tableStream.setFlags(0);
	    			tableStream.readBytes(buff, 0, buff.length);

	    		} else {
	                buff = new byte[6];
	                wordDocumentStream.setFlags(14);
	                
	                buff[0] = 0;
	                buff[1] = 0;
	                wordDocumentStream.readBytes(buff, 2, 4);
	    		}	    	
	    		o = new OfficeCrypto(4);
	    		int code = o.validateFile(buff, file == null ? fileName : file.getAbsolutePath());
	    		if(code != 0){
	    			throw new FormulaException(-1);
	    		}

	    		
	            password = o.getPassword();
	            keySize = o.getAlgorithm();
	            algorithmId = o.getKeyValue();
	            encrypted = true;
	            
	    		dataStream = openNamedStream("Data");
	    		CipherBase cipher = o.getCipher();
	    		
	    		if (o.getStage() == 0) {
	                wordDocumentStream.setFlags(0);
	                
        			buff = new byte[68];
	    			wordDocumentStream.readBytes(buff, 0, buff.length);
	    			buff[11] &= 0xFE;
	    			 
	    			src = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".main"), "rw", MainControl.isWeb);
	    			src.setFlags(68);
	    			cipher.transformStream(wordDocumentStream, src);
	    			src.setFlags(0);
	    			
	    			src.writeBytes(buff);
	    			
					wordDocumentStream.mark();
					wordDocumentStream = src;
					
	    			tableStream.setFlags(0);
	    			src = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".table"), "rw", MainControl.isWeb);
	    			cipher.transformStream(tableStream, src);
					tableStream.mark();
					tableStream = src;
	    			
	    			if(dataStream != null) {
		    			dataStream.setFlags(0);
		    			src = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".data"), "rw", MainControl.isWeb);
		    			cipher.transformStream(dataStream, src);
		    			dataStream.mark();
		    			dataStream = src;
	    			}
        		} else if (o.getStage() == 1 || o.getStage() == 3) {
        			
        			src = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".table"), "rw", MainControl.isWeb);
	    			cipher.transformStream(tableStream, src);
    				tableStream.mark();
    				tableStream = src;
    		

	                wordDocumentStream.setFlags(0);
	                
        			buff = new byte[68];
	    			wordDocumentStream.readBytes(buff, 0, buff.length);
	    			buff[11] &= 0xFE;
	    			
	    			src = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".main"), "rw", MainControl.isWeb);
	    			cipher.transformStream(wordDocumentStream, src);
	    			src.setFlags(0);
	    			src.writeBytes(buff);
	    			
					wordDocumentStream.mark();
					wordDocumentStream = src;
					
	    			if(dataStream != null) {
		    			dataStream.setFlags(0);
		    			src = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".data"), "rw", MainControl.isWeb);
		    			cipher.transformStream(dataStream, src);
		    			dataStream.mark();
		    			dataStream = src;
	    			}
        			
        			if (o.getStage() == 3) {
        				DataStream enc = openNamedStream("encryption");
        				if(enc != null) {
        					if(!decryptSummaries((Sha1Cipher) cipher, enc)) {
        						summaryStream = null;
        						documentSummaryStream = null;
        					}
        				}
        			}
        		} else {
        			throw new IOException();
        		}
            }
            
            wordDocumentStream.setFlags(410);
            type = FileUtil2.toInt(wordDocumentStream.readByte(), wordDocumentStream.readByte(),
            		wordDocumentStream.readByte(), wordDocumentStream.readByte());
            
            size = FileUtil2.toInt(wordDocumentStream.readByte(), wordDocumentStream.readByte(),
            		wordDocumentStream.readByte(), wordDocumentStream.readByte());
            
            StringBuffer sb = null;
            if(size > 0) {
            	if(tableStream == null) {
    	            if((fibFlags >> 9 & 1) == 1)
    	            	fibNames = "1Table";
    	            else
    	            	fibNames = "0Table";
    				tableStream = openNamedStream(fibNames);
            	}
            	if(tableStream == null) return;
            	tableStream.setFlags(type + 2);
            	
            	if(tableStream.readShort() > 17) {
            		tableStream.truncate(2);
            		for(int k=0; k< 17;k ++) {
            			short icount = tableStream.readShort();
            			if(icount > 0)
            				tableStream.truncate(icount * 2);
            		}
            		short ccount = tableStream.readShort();
            		short c;
            		if(ccount > 0) {
	            		sb = new StringBuffer(10);
	            		for(int k=0; k< ccount; k++) {
	            			c = tableStream.readShort();
	            			if(c != 0)
	            				sb.append((char)c);
	            		}
	            		sb.trimToSize();
            		}
            	}
            }
            
            if(sb != null) {
            	sb.length();
            }
            break;
        case 6:
        	powerPointStream = openNamedStream("PowerPoint Document");
        	if(powerPointStream == null) return;
        	powerPointStream.setFlags(powerPointStream.readVersion() - 44);
        	type = powerPointStream.readUnsignedByte();
        	pptOffset = type;
        	powerPointStream.setFlags(type);
        	
        	type = powerPointStream.readUnsignedByte();
        	if(type == 789839887) {
        		
        		size = powerPointStream.readUnsignedByte();
        		if(powerPointStream.available() + size + 44 >= powerPointStream.readVersion()){
        			throw new FormulaException(-1);
        		}
    	        marray = new byte[size];
    	        powerPointStream.readBytes(marray, 0, size);

	            o = new OfficeCrypto(6);
	            if (o.validateFile(marray, file == null ? fileName : file.getAbsolutePath())  != 0)
                   throw new FormulaException(-1);
	            keySize = o.getAlgorithm();
                algorithmId = o.getKeyValue();
                encrypted = true;
                
                password = o.getPassword();
                
	            Sha1Cipher cipher = (Sha1Cipher) o.getCipher();
	            if(o.getStage() != 3) {
	            	throw new FormulaException(-1);
	            }

            	powerPointStream.setFlags(pptOffset);
            	int offset = powerPointStream.available();
            	int length = powerPointStream.readVersion() - offset;
                byte[] data = new byte[length];
                powerPointStream.readBytes(data, 0, data.length);
    			RecordDecryptor rd = new RecordDecryptor(cipher);
    			DataStream oleStream = openNamedStream("Current User");
    			newStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".PowerPoint Document"), "rw", MainControl.isWeb);
    			if(!rd.init(powerPointStream, newStream, oleStream, pptOffset)) {
					throw new FormulaException(-1);
    			}
    			newStream.setFlags(offset);
    			newStream.writeBytes(data);
                powerPointStream.mark();
    	        powerPointStream = newStream;
                

        		picturesStream = openNamedStream("Pictures");
        		if(picturesStream != null) {  		

        			newStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".Pictures"), "rw", MainControl.isWeb);
        			if(!rd.decryptAllPlain(picturesStream, newStream)) {
        				throw new FormulaException(-1);
        			}
        			picturesStream.mark();
        			picturesStream = newStream;
        		}
        		rd.close();
        		newStream = openNamedStream("EncryptedSummary");
        		if(newStream != null) {
        			if(!decryptSummaries(cipher, newStream)) {
        				summaryStream = null;
        				documentSummaryStream = null;
        			}
        		}
        		
        		if(file == null || !file.getName().toLowerCase().endsWith(".pps"))
        			readPropertyString(powerPointStream);
        	}
        	
        	break;
        default:
        	break;
        }
    }
    
    private void loadPivotCaches(){
    	try{
            int rLen = directory.getChildCount();

    	    for(int i = 0; i < rLen; i ++) {
    	    	DirEntry entry = directory.getChild(i);
    	    	if("_SX_DB_CUR".equals(((DirectoryEntry)entry.getData()).name) || "_SX_DB".equals(((DirectoryEntry)entry.getData()).name)) {
                    DirectoryEntry e;
                    
                    DirEntry ie;
                    
                    int iLen;

                    pivotCacheStreams = new Hashtable<String, DataStream>();
                    pivotCacheNames = new Vector<String>();

        	    	iLen = entry.getChildCount();
        	    	for(int k = 0; k < iLen; k++){
        	    		ie = entry.getChild(k);
        	    		e = ((DirectoryEntry) ie.getData());
        	    		if(e.size > 0 && e.startSector >= 0){
        		    		pivotCacheNames.addElement(e.name);
        		    		pivotCacheStreams.put(e.name, new PagedStream(e.startSector, e.size, this));	
        	    		}
        	    	}
    	    	}
    	    	
    	    }
    	} catch(Exception e){
    		ShapeUtil.logException(e);
    	}    	
    }
    
    private boolean copyFilteredRecords(OfficeCrypto o, DataStream ds, DataStream out, boolean isEnc) {
		
		try{
			int len = 0;
			
			ds.setFlags(0);
			len = ds.readVersion();
			byte[] buff = new byte[8224];
			
			RecordCursor wra = new RecordCursor(ds);
			
			ChunkedStream doc = null;
			int stage = o.getStage();
			
			if(stage == 1 || stage == 3){
				doc = new SegmentedCipher(o.getCipher());
			} else if(stage == 0) {
				doc = new Rc4Decoder(o.getCipher());
        	} else {
        		return false;
        	}

			int value, rlen;
			wra.setListener(doc);
			wra.savedLength = 0;
			do{
				wra.readRecords();
				
				value = wra.getRawValue();
				rlen = wra.getRawLength();
								
				out.seek(value);
				out.seek(rlen);
				
				switch (value){
					case 0x013B:
					case 0x0140:
					case 0x0154:
						if(rlen > 0){
							doc.processBytes(ds, buff, 0, rlen);
							out.writeBytesRange(buff, 0, rlen);
						}
						wra.savedLength -= rlen;
						break;
					default:
						if (rlen > 0) {
							ds.readBytes(buff, 0, rlen);
		                    out.writeBytesRange(buff, 0, rlen);
		                }
		                wra.savedLength = 0;
				}
				if(ds.available() >= len)
		            break;
		            
			}while(value > 0);
		
			return true;

		}catch(Exception e){
			return false;
		}
	}
    
    public int detectType() throws FormulaException {

        if (documentType != -1) {
			return documentType;
		}
        if (documentType != 7) {

	        DirectoryEntry entry = (DirectoryEntry) (directory.getChild(0)).getData();
	        
	
	        String name = entry.name.substring(1);
	        if(name.startsWith("ITEM000")) {
	        	wrapped = true;
	    		for(int i = 0; i < directoryCount; i++) {
	    			entry = (DirectoryEntry) directory.getChild(i).getData();
	    			if("ITEM000".equalsIgnoreCase(entry.name.substring(1))) {
	    				directory = directory.getChild(i);
	    				directoryCount = directory.getChildCount();
	    				break;
	    			}
	    		}
	        }
	        
	        
	
	        for (int i = 0; i < directoryCount; i++) 
	        {
	        	entry = (DirectoryEntry) directory.getChild(i).getData();
	        	
	        	
	            name = entry.name;
	            if ("WordDocument".equalsIgnoreCase(name)) {
	                documentType = 4;
	                break;
	            } 
	            
	            if ("Workbook".equalsIgnoreCase(name) || "Book".equalsIgnoreCase(name)) {
	            	try{
		            	DataStream ds = openEntry(entry);
		            	ds.setFlags(4);
		            	if(ds.readInt() != 0x0500) {
		            		documentType = 5;
		            		break;
		            	}
		            	documentType = 24;
	            	} catch (Exception e){
	            		throw new FormulaException("Not Composite File", 3);
	            	}
	            	continue;
	            } 
	            
	            if ("PowerPoint Document".equalsIgnoreCase(name)) {
	                documentType = 6;
	            	break;
	            }
	            
	            if ("PP40".equalsIgnoreCase(name)) {
	            	throw new FormulaException(1);
	            }
	            
	            if("EncryptionInfo".equalsIgnoreCase(name)){
	            	documentType = 37;
	            	break;
	            }
	        } 
        }

        return documentType;
    }
    
    
    public DataStream openEntry(DirectoryEntry entry) throws FormulaException, IOException {
		return openEntryCached(entry, true);
    }
    
    public DataStream openEntryCached(DirectoryEntry entry, boolean useCache) throws FormulaException, IOException {
		if(entry != null){
			if(useCache) {
				String name = entry.name;

				if ("WordDocument".equalsIgnoreCase(name) && wordDocumentStream != null) {
					wordDocumentStream.setFlags(0);
					return wordDocumentStream;
				}

				if ("Table".equalsIgnoreCase(name) || "1Table".equalsIgnoreCase(name)) {
					if(tableStream != null) {
						tableStream.setFlags(0);
						return tableStream;
					}
				}

				if ("Data".equalsIgnoreCase(name) && dataStream != null) {
					dataStream.setFlags(0);
					return dataStream;
				}

				if ("Workbook".equalsIgnoreCase(name) && workbookStream != null) {
					workbookStream.setFlags(0);
					return workbookStream;
				}

				if("Pictures".equalsIgnoreCase(name) && picturesStream != null){
					picturesStream.setFlags(0);
					return picturesStream;
				}
			}
			int startSector = entry.getStartSector();
			int length = entry.getSize();
			if(startSector >= 0 &&  length >= 0)
				return new PagedStream(startSector, length, this);

		}
 	

    	return null;
	}
    
    public DataStream openNamedStream(String name) {
		return openNamedStreamCached(name, true);
    }
    
    public DataStream openNamedStreamCached(String name, boolean useCache) {
    	if(useCache) {
			if ("WordDocument".equalsIgnoreCase(name) && wordDocumentStream != null) {
				wordDocumentStream.setFlags(0);
				return wordDocumentStream;
			}
	
			if ("Table".equalsIgnoreCase(name) || "1Table".equalsIgnoreCase(name) || "0Table".equalsIgnoreCase(name)) {
				if(tableStream != null) {
					tableStream.setFlags(0);
					return tableStream;
				}
			}
	
			if ("Data".equalsIgnoreCase(name) && dataStream != null) {
				dataStream.setFlags(0);
				return dataStream;
			}
	
			if (("Workbook".equalsIgnoreCase(name) || "Book".equalsIgnoreCase(name))
					&& workbookStream != null) {
				workbookStream.setFlags(0);
				return workbookStream;
			}
	
			if ("PowerPoint Document".equalsIgnoreCase(name) && powerPointStream != null) {
				powerPointStream.setFlags(0);
				return powerPointStream;
			}
	
			if ("Pictures".equalsIgnoreCase(name) && picturesStream != null) {
				picturesStream.setFlags(0);
				return picturesStream;
			}
			
			if("\u0005SummaryInformation".equalsIgnoreCase(name) && summaryStream != null) {
				summaryStream.setFlags(0);
				return summaryStream;
			}

			if("\u0005DocumentSummaryInformation".equalsIgnoreCase(name) && documentSummaryStream != null) {
				documentSummaryStream.setFlags(0);
				return documentSummaryStream;
			}

			if("Revision Log".equalsIgnoreCase(name) && revisionLogStream != null) {
				revisionLogStream.setFlags(0);
				return revisionLogStream;
			}
    	}
		DirectoryEntry dir = findDirectoryEntry(name);
		if(dir != null){
			if(dir.size > 0)
				try {
					return new PagedStream(dir.startSector, dir.size, this);
				} catch (Exception e) { ShapeUtil.logException(e); }
		}
		
    	return null;
    }
    
    public void openFile(File file, boolean b) throws FormulaException, IOException {
        this.file = file;

        readHeader(  new FileBuffer(file,"r"), b);
    }
    
	public void openInput(InputStream input, String name, boolean b) throws FormulaException, IOException {
		fileName = name;
		readHeader(new BufferedDataStream(input, "r", 4096), b);
	}
	
	public void openBytes(byte[] bytes, String name, boolean b) throws FormulaException, IOException {
		fileName = name;
		readHeader(new FileBackedBuffer(bytes, "r", 4096), b);
	}
    
    public DataStream getPivotCache(String streamName){
    	return pivotCacheStreams.get(streamName);
    }
    
    public short getSectorSize() {
        return sectorSize;
    }
    
	public String getPassword() {
		return password;
	}
	
	public void saveWithPassword(String password) throws FormulaException, IOException {
		int type = detectType();
		switch(type){
		case 5:
		case 24:
			workbookStream = openNamedStream("Workbook");
			if(workbookStream == null)
				workbookStream = openNamedStream("Book");
			if(workbookStream == null)
				throw new FormulaException(3);
    		
    		type = workbookStream.readInt();
    		int size;
    		
    		byte[] marray;
            OfficeCrypto o;
            DataStream newStream;
            boolean isEnc = false;
            int keyValue = -1;
    		
    		while(type != 0x0031 && type != 0x000A){
            	size = workbookStream.readInt();
            	
            	if(type == 0x002F) {
            		if(size > 0){
            			marray = new byte[size];
                        workbookStream.readBytes(marray, 0, size);
                        o = new OfficeCrypto(5);

                        o.validateFile(marray, file.getName());
                        o.verifyPassword(password);
                        this.password = password;
                        if ("VelvetSweatshop".equals(password)) {
                        	this.password = null;
                        }
                        newStream = new FileBackedBuffer(FileUtil2.createTempPathInFcDir(".xls"), "rw");
                        boolean passed = copyEncryptedRecords(o, workbookStream, newStream, isEnc);
            			
            			if (!passed) {
            				throw new FormulaException(-1);
            			} else {
            				workbookStream.mark();
            				workbookStream = newStream;
            			}
            			if(pivotCacheStreams != null && pivotCacheStreams.size() > 0) {
                    		DataStream pivot;
                    		for(int i = pivotCacheNames.size() - 1; i >= 0; i--) {
                    			pivot = pivotCacheStreams.get(pivotCacheNames.elementAt(i));
                    			newStream = decryptStream(o, pivot, pivotCacheNames.elementAt(i), MainControl.isWeb);
        	        			pivot.mark();
        	        			newStream.setFlags(0);
        	        			pivotCacheStreams.put(pivotCacheNames.elementAt(i), newStream);
                    		}
        	        	}
                        
            		} 
            		return;
            	} else if(type == 0x0086) {
            		workbookStream.truncate(size);
            		isEnc = true;
            	} else if(type == 0x005B && isEnc) {
            		int phead = workbookStream.available();
            		workbookStream.truncate(2);
            		keyValue = workbookStream.readInt();
            		workbookStream.setFlags(phead + size);
            	} else{
            		workbookStream.truncate(size);
            	}
            	type = workbookStream.readInt();
                if(isEnc && keyValue != -1){
            		passwordHash = keyValue;
            	}
			}
    		break;
            
        case 4:
            wordDocumentStream = openNamedStream("WordDocument");
            DataStream src = null;
            wordDocumentStream.setFlags(10);
            
            int fEncrypted = wordDocumentStream.readShort();
            String fibNames = null;
            if((fEncrypted >> 8 & 1) == 1) {
	            if((fEncrypted >> 9 & 1) == 1)
	            	fibNames = "1Table";
	            else
	            	fibNames = "0Table";
	    		
	    		tableStream = openNamedStream(fibNames);
	    		if(tableStream == null) return;
	    		tableStream.setFlags(2);	
	    		
	    		type = tableStream.readInt();
	    		byte[] buff;
    			if (type == 1) {
	    			buff = new byte[52];
        			tableStream.setFlags(0);
        			tableStream.readBytes(buff, 0, buff.length);

    			} else if(type == 2) {

	    			wordDocumentStream.setFlags(14);
	    			int numBytes = wordDocumentStream.readUnsignedByte();
	    			if (numBytes <= 0 || numBytes >= 256 || numBytes >= tableStream.readVersion()) {
	    				throw new FormulaException(-1);
	    			}
            		buff = new byte[numBytes];
            		tableStream.setFlags(0);
	    			tableStream.readBytes(buff, 0, buff.length);

	    		} else {
	                buff = new byte[6];
	                wordDocumentStream.setFlags(14);
	                
	                buff[0] = 0;
	                buff[1] = 0;
	                wordDocumentStream.readBytes(buff, 2, 4);
	    		}	    		
	    		o = new OfficeCrypto(4);
	    		o.validateFile(buff, file.getAbsolutePath());
	    		o.verifyPassword(password);
	            this.password = password;
	            
	    		dataStream = openNamedStream("Data");
	    		CipherBase cipher = o.getCipher();
	    		
	    		if (o.getStage() == 0) {
	                wordDocumentStream.setFlags(0);
	                
        			buff = new byte[68];
	    			wordDocumentStream.readBytes(buff, 0, buff.length);

	    			buff[11] &= 0xfe;
	    			src = new FileBackedBuffer(FileUtil2.createTempPathInFcDir(".main"), "rw");
	    			src.setFlags(68);
	    			cipher.transformStream(wordDocumentStream, src);
	    			src.setFlags(0);
	    			src.writeBytes(buff);
	    			
					wordDocumentStream.mark();
					wordDocumentStream = src;
					
	    			tableStream.setFlags(0);
	    			src = new FileBackedBuffer(FileUtil2.createTempPathInFcDir(".table"), "rw");
	    			cipher.transformStream(tableStream, src);
					tableStream.mark();
					tableStream =src;
	    			
	    			if(dataStream == null) return;
	    			
	    			dataStream.setFlags(0);
	    			src = new FileBackedBuffer(FileUtil2.createTempPathInFcDir(".data"), "rw");
	    			cipher.transformStream(dataStream, src);
	    			dataStream.mark();
	    			dataStream = src;
	    			
        		} else if (o.getStage() == 1 || o.getStage() == 3) {
        			
        			src = new FileBackedBuffer(FileUtil2.createTempPathInFcDir(".table"), "rw");
	    			cipher.transformStream(tableStream, src);
    				tableStream.mark();
    				tableStream = src;
                    wordDocumentStream.setFlags(0);
                    
        			buff = new byte[68];
	    			wordDocumentStream.readBytes(buff, 0, buff.length);

	    			buff[11] &= 0xfe;
	    			src = new FileBackedBuffer(FileUtil2.createTempPathInFcDir(".main"), "rw");
	    			cipher.transformStream(wordDocumentStream, src);
	    			src.setFlags(0);
	    			src.writeBytes(buff);
	    			
					wordDocumentStream.mark();
					wordDocumentStream = src;
					
	    			if(dataStream == null) return;
	    			
	    			dataStream.setFlags(0);
	    			src = new FileBackedBuffer(FileUtil2.createTempPathInFcDir(".data"), "rw");
	    			cipher.transformStream(dataStream, src);
	    			dataStream.mark();
	    			dataStream = src;
        			
        		} else {
        			throw new IOException();
        		}
            }
            
            break;
        case 6:
        	powerPointStream = openNamedStream("PowerPoint Document");
        	if(powerPointStream == null) return;
        	powerPointStream.setFlags(powerPointStream.readVersion() - 44);
        	type = powerPointStream.readUnsignedByte();
        	powerPointStream.setFlags(type);
        	
        	if(powerPointStream.readUnsignedByte() == 789839887) {
	        	size = powerPointStream.readUnsignedByte();
	    		if(powerPointStream.available() + size + 44 < powerPointStream.readVersion()){
	        		byte[] buff = new byte[size];
			        powerPointStream.readBytes(buff, 0, buff.length);
			        o = new OfficeCrypto(6);
		            o.validateFile(buff, file.getName());
		            o.verifyPassword(password);
		            this.password = password;
		            Sha1Cipher cipher = (Sha1Cipher) o.getCipher();
		            powerPointStream.setFlags(type);
		            int offset = powerPointStream.available();
	            	int length = powerPointStream.readVersion() - offset;
	                buff = new byte[length];
	                powerPointStream.readBytes(buff, 0, buff.length);
	    			RecordDecryptor rd = new RecordDecryptor(cipher);
	    			DataStream oleStream = openNamedStream("Current User");
	    			newStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".PowerPoint Document"), "rw", MainControl.isWeb);
	    			if(!rd.init(powerPointStream, newStream, oleStream, type)) {
						throw new FormulaException(-1);
	    			}
	    			newStream.setFlags(offset);
	    			newStream.writeBytes(buff);
	                powerPointStream.mark();
	    	        powerPointStream = newStream;
	
	        		picturesStream = openNamedStream("Pictures");
	        		if(picturesStream != null) {  		
	
	        			newStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".Pictures"), "rw", MainControl.isWeb);
	        			if(!rd.decryptAllPlain(picturesStream, newStream)) {
	        				throw new FormulaException(-1);
	        			}
		        		picturesStream.mark();
		        		picturesStream = newStream;
	        		}
	        		rd.close();
	    		}
        	}
        	break;
        default:
        	break;
        }
	}
	
	public int getFileFlags(){
		return fileFlags;
	}
	
	public boolean checkPassword(String password) throws FormulaException {	
		
		int type = detectType();
		int size;
		byte[] marray;
        OfficeCrypto o;
		switch(type){
		case 4:
			wordDocumentStream = openNamedStream("WordDocument");
            
            wordDocumentStream.setFlags(10);
          
            size = wordDocumentStream.readShort();
            if((size >> 8 & 1) == 1) {
    			
            
                String fibNames;
	            if((size >> 9 & 1) == 1)
	            	fibNames = "1Table";
	            else
	            	fibNames = "0Table";
	    		
	    		tableStream = openNamedStream(fibNames);
	    		if(tableStream == null) return false;
	    		tableStream.setFlags(2);	
	    		
	    		type = tableStream.readInt();
	    		byte[] buff;
    			if (type == 1) {
	    			buff = new byte[52];
        			tableStream.setFlags(0);
        			tableStream.readBytes(buff, 0, buff.length);

    			} else if(type == 2) {

	    			wordDocumentStream.setFlags(14);
	    			int numBytes = wordDocumentStream.readUnsignedByte();
	    			if (numBytes <= 0 || numBytes >= 256 || numBytes >= tableStream.readVersion()) {
	    				throw new FormulaException(-1);
	    			}
            		buff = new byte[numBytes];
            		tableStream.setFlags(0);
	    			tableStream.readBytes(buff, 0, buff.length);

	    		} else {
	                buff = new byte[6];
	                wordDocumentStream.setFlags(14);
	                
	                buff[0] = 0;
	                buff[1] = 0;
	                wordDocumentStream.readBytes(buff, 2, 4);
	    		}	    		
	    		o = new OfficeCrypto(4);
	    		size = o.validateFile(buff, file.getAbsolutePath());
	    		if(size == 0)
	    			return true;
	    		if(size == 4 && o.verifyPassword(password)) {
	    			o.setPassword(password);
	    			return true;
	    		}
	    		return false;
            }
			
			return false;
		case 5:
		case 24:
			workbookStream = openNamedStream("Workbook");
			if(workbookStream == null)
				workbookStream = openNamedStream("Book");
			if(workbookStream == null)
				throw new FormulaException(3);
    		
    		type = workbookStream.readInt();
    		
    		boolean isEnc = false;
    		
    		while(type != 0x0031 && type != 0x000A){
            	size = workbookStream.readInt();
            	
            	if(type == 0x002F) {
            		if(size > 0){
            			marray = new byte[size];
                        workbookStream.readBytes(marray, 0, size);
                        o = new OfficeCrypto(5);

                        if ((size = o.validateFile(marray, file.getName())) == 0)
                           return true;
                        if(size == 4 && o.verifyPassword(password)) {
                        	o.setPassword(password);
                        	return true;
                        }
            		} 
            		return false;
            	} else if(type == 0x0086) {
            		workbookStream.truncate(size);
            		isEnc = true;
            	} else if(type == 0x005B && isEnc) {
            		int phead = workbookStream.available();
            		workbookStream.truncate(2);
            		workbookStream.readInt();
            		workbookStream.setFlags(phead + size);
            	} else{
            		workbookStream.truncate(size);
            	}
            	type = workbookStream.readInt();
			}
    		break;
        case 6:
        	powerPointStream = openNamedStream("PowerPoint Document");
        	if(powerPointStream == null) return false;
        	powerPointStream.setFlags(powerPointStream.readVersion() - 44);
        	type = powerPointStream.readUnsignedByte();
        	powerPointStream.setFlags(type);
        	
        	if(powerPointStream.readUnsignedByte() == 789839887) {
        		size = powerPointStream.readUnsignedByte();
        		if(powerPointStream.available() + size + 44 < powerPointStream.readVersion()){
            		marray = new byte[size];
    		        powerPointStream.readBytes(marray, 0, marray.length);
    		        o = new OfficeCrypto(6);
    	            if ((size = o.validateFile(marray, file.getName())) == 0)
    	               return true;
    	            if(size == 4 && o.verifyPassword(password)) {
    	            	o.setPassword(password);
    	            	return true;
    	            }
            	}
        	}
        	break;
        default:
        	break;
		}
		return false;
	}
	
	public int getAlgorithmId(){
		return algorithmId;
	}
	
	public boolean verifyPassword(String pwd){
		if(pwd != null) {
			if(passwordHash == -1) {
				if(pwd.equals(verifiedPassword)) {
					return true;
				}
			} else {
				// XOR-based password verifier
				char[] chars = pwd.toCharArray();
				int len = chars.length;
				int key = 0;
				int i = 0;
				while (i < len) {
					char ch = chars[i];
					i++;
					int shifted = ch << i;
					key ^= shifted >>> 15 | shifted & 0x7fff;
				}
				if ((key ^ len ^ 0xCE4B) == passwordHash) {
					verifiedPassword = pwd;
					return true;
				}
			}
		}
		return false;
	}
	
	public int detectEncryption() throws FormulaException{
		int type = detectType();
		int protectedResult = -998;
		int encryptedResult = -999;
		int passwordResult = 0;
		int size;
		byte[] marray;
        OfficeCrypto o;
		switch(type){
		case 4:
			wordDocumentStream = openNamedStream("WordDocument");
            
            wordDocumentStream.setFlags(10);
          
            int fEncrypted = wordDocumentStream.readShort();
            String fibNames;
            if((fEncrypted >> 8 & 1) == 1) {
	            if((fEncrypted >> 9 & 1) == 1)
	            	fibNames = "1Table";
	            else
	            	fibNames = "0Table";
	    		
	    		tableStream = openNamedStream(fibNames);
	    		if(tableStream == null) return 0;
	    		tableStream.setFlags(2);	
	    		
	    		type = tableStream.readInt();
	    		byte[] buff;
    			if (type == 1) {
	    			buff = new byte[52];
        			tableStream.setFlags(0);
        			tableStream.readBytes(buff, 0, buff.length);

    			} else if(type == 2) {

	    			wordDocumentStream.setFlags(14);
	    			int numBytes = wordDocumentStream.readUnsignedByte();
	    			if (numBytes <= 0 || numBytes >= 256 || numBytes >= tableStream.readVersion()) {
	    				throw new FormulaException(-1);
	    			}
            		buff = new byte[numBytes];
            		tableStream.setFlags(0);
	    			tableStream.readBytes(buff, 0, buff.length);

	    		} else {
	                buff = new byte[6];
	                wordDocumentStream.setFlags(14);
	                
	                buff[0] = 0;
	                buff[1] = 0;
	                wordDocumentStream.readBytes(buff, 2, 4);
	    		}	    		
            } else {
            	encryptedResult = 0;
            }
			return encryptedResult != 0 || !readStoredPassword() ? encryptedResult : protectedResult;
		case 5:
		case 24:
			workbookStream = openNamedStream("Workbook");
			if(workbookStream == null)
				workbookStream = openNamedStream("Book");
			if(workbookStream == null)
				throw new FormulaException(3);
    		
			int keyValue = -1;
    		type = workbookStream.readInt();
    		
    		boolean isEnc = false;
    		
    		while(type != 0x0031 && type != 0x000A){
            	size = workbookStream.readInt();
            	
            	if(type == 0x002F) {
            		if(size > 0){
            			marray = new byte[size];
                        workbookStream.readBytes(marray, 0, size);
                        o = new OfficeCrypto(5);

                        int code = o.validateFile(marray, file.getName());
                        if (code == 4) {
                        	passwordResult = -999;
                        } else if(code == 0 && "VelvetSweatshop".equals(password = o.getPassword())) {
                        	password = null;
                            DataStream newStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".xls"), "rw", MainControl.isWeb);
                			if (!copyEncryptedRecords(o, workbookStream, newStream, isEnc)) {
                				throw new FormulaException(-1);
                			}
            				workbookStream.mark();
            				workbookStream = newStream;
                        }
                        if(password == null) encryptedResult = passwordResult;
            		} else {
            			encryptedResult = 0;
            		}
            		return encryptedResult;
            	} else if(type == 0x0086) {
            		workbookStream.truncate(size);
            		isEnc = true;
            	} else if(type == 0x005B && isEnc) {
            		int phead = workbookStream.available();
            		workbookStream.truncate(2);
            		keyValue = workbookStream.readInt();
            		workbookStream.setFlags(phead + size);
            	} else{
            		workbookStream.truncate(size);
            	}
            	type = workbookStream.readInt();
			}
    		if(isEnc && keyValue != -1) {
    			passwordHash = keyValue;
    		} else {
    			protectedResult = 0;
    		}
    		return protectedResult;
        case 6:
        	powerPointStream = openNamedStream("PowerPoint Document");
        	if(powerPointStream == null) return 0;
        	powerPointStream.setFlags(powerPointStream.readVersion() - 44);
        	size = powerPointStream.readUnsignedByte();
        	powerPointStream.setFlags(size);
        	
        	if(powerPointStream.readUnsignedByte() == 789839887) {
        		
        		int psize = powerPointStream.readUnsignedByte();
        		if(powerPointStream.available() + psize + 44 < powerPointStream.readVersion()){
            		marray = new byte[psize];
    		        powerPointStream.readBytes(marray, 0, marray.length);
    		        o = new OfficeCrypto(6);
    		        int code = o.validateFile(marray, file.getName());
    	            if (o.getStage() == 3) {
    	            	if (code == 4) {
    	            		return -999;
    	            	}
    	            	if (code == 0) {
                    	
	                    	password = "/01Max Muster/01";
	                        		
	        	            Sha1Cipher cipher = (Sha1Cipher) o.getCipher();
	    	            	powerPointStream.setFlags(size);
	    	            	int offset = powerPointStream.available();
	    	            	int length = powerPointStream.readVersion() - offset;
	    	                byte[] data = new byte[length];
	    	                powerPointStream.readBytes(data, 0, data.length);
	    	    			RecordDecryptor rd = new RecordDecryptor(cipher);
	    	    			DataStream oleStream = openNamedStream("Current User");
	    	    			DataStream newStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".PowerPoint Document"), "rw", MainControl.isWeb);
	    	    			if(!rd.init(powerPointStream, newStream, oleStream, size)) {
	    						throw new FormulaException(-1);
	    	    			}
	    	    			newStream.setFlags(offset);
	    	    			newStream.writeBytes(data);
	    	                powerPointStream.mark();
	    	    	        powerPointStream = newStream;
	
	    	        		picturesStream = openNamedStream("Pictures");
	    	        		if(picturesStream != null) {  		
	
	    	        			newStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".Pictures"), "rw", MainControl.isWeb);
	    	        			if(!rd.decryptAllPlain(picturesStream, newStream)) {
	    	        				throw new FormulaException(-1);
	    	        			}
	    	        			picturesStream.mark();
	    	        			picturesStream = newStream;
	    	        		}
	    	        		rd.close();
	                        
	            		if(readStoredPassword())
	        				return -998;
    	            	}
                    }
            	} 
		
        	}
        	return 0;
        case 37:
        	return -999;
        default:
        	break;
		}
		return 0;
	}
	
	public boolean readStoredPassword() throws FormulaException {	
		
		int type = detectType();
		int size;
		switch(type){
		case 4:
			wordDocumentStream = openNamedStream("WordDocument");
            
            wordDocumentStream.setFlags(10);
          
            int fEncrypted = wordDocumentStream.readShort();
            String fibNames;
            StringBuffer sb = null;
            
            wordDocumentStream.setFlags(410);
            type = FileUtil2.toInt(wordDocumentStream.readByte(), wordDocumentStream.readByte(),
            		wordDocumentStream.readByte(), wordDocumentStream.readByte());
            
            size = FileUtil2.toInt(wordDocumentStream.readByte(), wordDocumentStream.readByte(),
            		wordDocumentStream.readByte(), wordDocumentStream.readByte());
            
            
            if(size > 0) {
            	if(tableStream == null) {
    	            if((fEncrypted >> 9 & 1) == 1)
    	            	fibNames = "1Table";
    	            else
    	            	fibNames = "0Table";
    				tableStream = openNamedStream(fibNames);
            	}
            	if(tableStream == null) return false;
            	tableStream.setFlags(type + 2);
            	
            	if(tableStream.readShort() > 17) {
            		tableStream.truncate(2);
            		for(int k=0; k< 17;k ++) {
            			short icount = tableStream.readShort();
            			if(icount > 0)
            				tableStream.truncate(icount * 2);
            		}
            		short ccount = tableStream.readShort();
            		short c;
            		if(ccount > 0) {
	            		sb = new StringBuffer(10);
	            		for(int k=0; k< ccount; k++) {
	            			c = tableStream.readShort();
	            			if(c != 0)
	            				sb.append((char)c);
	            		}
	            		sb.trimToSize();
            		}
            	}
            }
            
            if(sb != null && sb.length() > 0) {
            	verifiedPassword = sb.toString();
            	passwordHash = -1;
				return true;
            }
            break;
        case 6:
        	String pwd = readPropertyString(powerPointStream);
        	if(pwd != null && pwd.length() > 0) {
        		verifiedPassword = pwd;
	        	passwordHash = -1;
				return true;
        	}
        	else {
	        	return false;
        	}
        case 5:
        case 24:
        	return passwordHash != -1;
        default:
        	break;
		}
		return false;
	}
	
	public int getKeySize(){
		return keySize;
	}
	
	public String getVerifiedPassword() {
		return verifiedPassword;
	}
	
	public boolean isWrapped(){
		return wrapped;
	}
	
	public void close(){
		if(stream != null) {
			stream.mark();
			stream = null;
		}
		if(directory != null) {
			releaseTree(directory);
	        Object o = directory.getData();
	        if(o != null)
			((DirectoryEntry) o).release();
			directory = null;
		}
		
		if(wordDocumentStream != null) {
			wordDocumentStream.reset();
			wordDocumentStream = null;
		}
		if(dataStream != null) {
			dataStream.reset();
			dataStream = null;
		}
		if(tableStream != null) {
			tableStream.reset();
			tableStream = null;
		}
		if(workbookStream != null) {
			workbookStream.reset();
			workbookStream = null;
		}
		if(powerPointStream != null) {
			powerPointStream.reset();
			powerPointStream = null;
		}
		if(picturesStream != null) {
			picturesStream.reset();
			picturesStream = null;
		}
		
		if(summaryStream != null) {
			summaryStream.reset();
			summaryStream = null;
		}
		if(documentSummaryStream != null) {
			documentSummaryStream.reset();
			documentSummaryStream = null;
		}
		if(revisionLogStream != null) {
			revisionLogStream.reset();
			revisionLogStream = null;
		}
		
		difat = null;
		miniFat = null;
		fat = null;

		password = null;
		verifiedPassword = null;
	}

	/** Whether the document's streams were encrypted and had to be decrypted when the file was opened. */
	public boolean isEncrypted() {
		return encrypted;
	}
}
