package emo.crypt;

import emo.doc.attr.constants.ClassIdConstants;
import emo.fc.compound.CompoundDocument;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.compound.DirectoryEntry;
import emo.fc.para.FileUtil2;
import emo.format.crypt.standard.CryptoProviderHeader;
import emo.format.crypto.ooxml.EncryptionHeader;
import emo.format.crypto.ooxml.EncryptionVerifier;
import emo.format.crypt.standard.StandardEncryptor;
import emo.i.build.DataStream;
import emo.main.MainControl;

import java.io.File;

public class OfficeEncryptor {
	
	private EncryptionVerifier verifier;

	CompoundDocument storage;
    
    private void writeDataSpaces(CompoundFileWriter compoundWriter,  DirEntry home) {
    	try {
    		//Version.txt
    		File file_version = FileUtil2.createTempFile(FileUtil2.fcDir, "Version.txt");
    		DataStream version = FileUtil2.openStorage(file_version, "rw", false);
    		version.skip(60);
    		char[] version_char = {'M', 'i', 'c', 'r', 'o', 's', 'o', 'f', 't', '.', 'C', 'o', 'n', 't', 'a', 'i', 'n', 'e', 'r', '.', 'D', 'a', 't', 'a', 'S', 'p', 'a', 'c', 'e', 's'};
    		version.writeChars(version_char);
    		version.skip(1);
    		version.skip(1);
    		version.skip(1);
    		DirEntry version_e = compoundWriter.newEntry("Version", 2, version, -1, 0);
    		home.addChild(version_e);
    		
    		//DataSpaceMap
    		File file_datamap = FileUtil2.createTempFile(FileUtil2.fcDir,"DataSpaceMap.txt");
    		DataStream datamap = FileUtil2.openStorage(file_datamap,"rw", false);
    		datamap.skip(8);
    		datamap.skip(1);
    		datamap.skip(104);
    		datamap.skip(1);
    		datamap.skip(0);
    		datamap.skip(32);
    		char[] datamap_char = {'E', 'n', 'c', 'r', 'y', 'p', 't', 'e', 'd', 'P', 'a', 'c', 'k', 'a', 'g', 'e', '2', '.', 'S', 't', 'r', 'o', 'n', 'g', 'E', 'n', 'c', 'r', 'y', 'p', 't', 'i', 'o', 'n', 'D', 'a', 't', 'a', 'S', 'p', 'a', 'c', 'e'};
    		datamap.writeChars(datamap_char);
    		datamap.seek(0);
    		DirEntry datamap_e = compoundWriter.newEntry("DataSpaceMap", 2, datamap, -1, 0);
    		home.addChild(datamap_e);
    		
    		//DataSpaceInfo
    		DirEntry dataSpaceInfo_de=compoundWriter.newEntry("DataSpaceInfo", 1, null, -1, 0);
    		File file_dataspaceinfo = FileUtil2.createTempFile(FileUtil2.fcDir,"StrongEncryptionDataSpace.txt");
    		DataStream dataspaceinfo = FileUtil2.openStorage(file_dataspaceinfo,"rw", false);
    		dataspaceinfo.skip(8);
    		dataspaceinfo.skip(1);
    		char[] dataspaceinfo_char = {'2', '.', 'S', 't', 'r', 'o', 'n', 'g', 'E', 'n', 'c', 'r', 'y', 'p', 't', 'i', 'o', 'n', 'T', 'r', 'a', 'n', 's', 'f', 'o', 'r', 'm'};
    		dataspaceinfo.writeChars(dataspaceinfo_char);
    		dataspaceinfo.seek(0);
    		DirEntry dataspaceinfo_de=compoundWriter.newEntry("StrongEncryptionDataSpace", 2, dataspaceinfo, -1, 0);
    		dataSpaceInfo_de.addChild(dataspaceinfo_de);
    		home.addChild(dataSpaceInfo_de);
    		
    		//TransformInfo
    		DirEntry transformInfo_de=compoundWriter.newEntry("TransformInfo", 1, null, -1, 0);
    		DirEntry pdf_de=compoundWriter.newEntry("StrongEncryptionTransform", 1, null, -1, 0);
    		transformInfo_de.addChild(pdf_de);
    		
    		//Primary
    		File file_primary = FileUtil2.createTempFile(FileUtil2.fcDir,"Primary.txt");
    		DataStream data = FileUtil2.openStorage(file_primary,"rw", false);
    		
    	    String dataTransoformName="{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}N.Microsoft.Container.EncryptionTransform";

    		data.skip(108);
    		data.skip(1);
    		data.skip(76);
    		data.writeChars(dataTransoformName.toCharArray());
    		data.seek(0);
    		data.skip(1);
    		data.skip(1);
    		data.skip(1);
    		data.skip(7);
    	    data.skip(542328129);
    	    data.skip(3682865);
    		data.skip(16);
    		data.skip(0);
    		data.skip(4);
    		DirEntry data_de = compoundWriter.newEntry("Primary", 2, data, -1, 0);
    		pdf_de.addChild(data_de);
    		home.addChild(transformInfo_de);
    		
    	} catch (Exception e) { 
    		e.printStackTrace();
    	}
    	
    }
    
	private void writeEncryptionInfo( DataStream info, DataStream package_data, String psw, File file){
    	
    	try {
    		RandomBytes r = new RandomBytes();
    		byte[] saltValue = r.generateSalt();
    		byte[] verifier = r.generateVerifier();
    		
    		CryptoProviderHeader prov=new CryptoProviderHeader(36,0,26126,32772,128,24,"Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)");
    		EncryptionHeader encr=new EncryptionHeader(3, 2, 36, prov);
    		StandardEncryptor sd=new StandardEncryptor(encr);
    		byte[] verifierHash=sd.encryptVerifierHash(saltValue, verifier, psw);

    		info.setFlags(0);
    		info.seek(3);//version
    		info.seek(2);
    		info.skip(36);//flags
    		info.skip(164);
    		info.skip(36);
    		info.skip(0);
    		info.skip(26126);
    		info.skip(32772);
    		info.skip(128);
    		info.skip(24);
    		info.skip(89040992);
    		info.skip(0);
    		info.writeChars("Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)".toCharArray());
    		info.seek(0);
    		info.skip(16);//data
    		info.writeBytes(saltValue);
    		info.writeBytes(verifier);
    		info.skip(20);//data
    		info.writeBytes(verifierHash);
    		
    		EncryptionHeader encryh=new EncryptionHeader(info);
    		EncryptionVerifier encryp=EncryptionVerifier.create(encryh);
    		boolean flg=encryp.checkPassword(psw);
    		if(flg){
    			long nLen = file.length();
    			package_data.writeLong(nLen);
    			((StandardEncryptor) encryp).encryptPackage(file, nLen, package_data);
    		}
    		
    	} catch (Exception e) { 
    		e.printStackTrace();
    	}
    	
    }
    
    
    public boolean verifyPassword(String password) {
    	try {
			DataStream info = storage.openNamedStream("EncryptionInfo");
			EncryptionHeader encryh=new EncryptionHeader(info);
			verifier = EncryptionVerifier.create(encryh);
			boolean flg = verifier.checkPassword(password);
			if (flg) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    public boolean encryptFile(String password, File dst, File src) {
    	try {
    		
    		File file_info = FileUtil2.createTempFile(FileUtil2.fcDir,"EncryptionInfo.txt");
    		DataStream info = FileUtil2.openStorage(file_info,"rw", false); 
    		
    		File file_package = FileUtil2.createTempFile(FileUtil2.fcDir,"EncryptedPackage.txt");
    		DataStream package_data = FileUtil2.openStorage(file_package,"rw", false);
    		
    		writeEncryptionInfo(info, package_data, password, src);
    		
    		CompoundFileWriter compoundWriter = new CompoundFileWriter();
    		DirectoryEntry de=new DirectoryEntry();
    		de.setName("Root Entry");
    		de.setType(5);
    		de.setClassId(ClassIdConstants.ROOT_CLASS_ID);
    		DirEntry home=new DirEntry(de);
    		
    		DirEntry dataSpace_de=compoundWriter.newEntry("\u0006DataSpaces", 1, null, -1, 0);
    		writeDataSpaces(compoundWriter, dataSpace_de);
    		home.addChild(dataSpace_de);
    		
    		DirEntry info_de=compoundWriter.newEntry("EncryptionInfo", 2, info, -1, 0);
    		home.addChild(info_de);
    		
    		DirEntry package_de=compoundWriter.newEntry("EncryptedPackage", 2, package_data, -1, 0);
    		home.addChild(package_de);
    		
    		return compoundWriter.save(home, dst,MainControl.isWeb,MainControl.isbyteArrayMode());
    		
    		
    	} catch (Exception e) { 
    		e.printStackTrace();
    	} finally {
    		src.deleteOnExit();
		}
		return false;
    }

}
