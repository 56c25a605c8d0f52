/*
 * Saves a workbook, word-processing document or presentation as an OOXML package, choosing the
 * type by the mode given at construction. save looks up the document password and creates a writer
 * context for the mode, which lays the package parts out in a folder. It then writes metadata,
 * root relationships and content types, and zips that folder to the writer's file path. With a
 * password, the package goes to a temporary file first and is then encrypted into the output file.
 * zipFolder and addToZip walk the folder recursively through the shared buffer.
 */
package emo.fc.ooxml;

import emo.i.build.BuildStore;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.oox.anim.AnimationContext;
import emo.fc.oox.notes.DocxExportContext;
import emo.fc.oox.xlsx.SSToXLSX;
import emo.fc.para.FileUtil2;
import emo.crypt.OfficeEncryptor;
import emo.pg.model.PresentationModel;
import emo.sheet.WorkBook;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import emo.drawing.geom.ShapeGeometry;

/**
 * 导出OPC(ooxml)
 * 
 */
public class OoxExporter implements BuildStore{

  private byte[] buffer;
  private int bytesRead;
  private int mode;
  /**
   * Holds the writer of the last save until dispose. Its folder and filePath give the staging
   * directory and the zip destination.
   */
  private ExportContext currentWriter; // 当前的写出器 // choice: the written writer base (SSToXLSX extends ExportContext)
  /**
   * tempPath and tempIndex are read only in the presentation branch of save.
   */
  private String tempPath;
  private int tempIndex;

  /**
   * 
   * @param m 0电子表格 1文档 2演示
   */
  public OoxExporter(int m) {
    mode = m;
  }

  @Override
  public void open() {
  }
  
  /**
   * 压缩整个目录
   * 
   * @param folderPath 待压缩的目录
   * @param outPath 非空
   */
  public void zipFolder(String folderPath, String outPath) {

    try {
      // addToZip copies through this buffer, so it must be allocated before addToZip is used.
      buffer = new byte[512];
      File folder = new File(folderPath);
      // Failures here are printed and swallowed, and save still returns its own result.
      ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(outPath));
      addToZip(folder, folderPath, zipOut);
      zipOut.close();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * 向zip中添加文件
   * @param file 目录或文件 均为绝对路径及文件名
   * @param rootDir 压缩的根目录,不能含文件名
   * @param zipOut 压缩流
   */
  public void addToZip(File file,  String rootDir, ZipOutputStream zipOut) throws IOException {
   
    // The entry name is the path relative to rootDir with separators turned into '/'. For example,
    // root "/tmp/x" and file "/tmp/x/word/document.xml" give "word/document.xml"; substring(1)
    // drops the leading separator. The root itself yields an empty name and gets no entry.
    String relativePath = file.toString();
    int l = rootDir.length();
    if (relativePath.startsWith(rootDir)){
        relativePath = relativePath.substring(l);
        if (relativePath.length()>0){
            // 相对于压缩根目录的路径, 分隔符统一为/
            relativePath = relativePath.substring(1).replace(File.separator, "/").replace("\\","/");
        }
    }
    
    boolean   isDirectory = file.isDirectory();
    if (isDirectory){
      if (relativePath.length()>0){ // 可以压缩目录
          relativePath+="/";
          zipOut.putNextEntry(new ZipEntry(relativePath));
          zipOut.closeEntry();
      }
      File[] list = file.listFiles();
      if (list!=null){
          // Sorting fixes the entry order by path name.
          Arrays.sort(list);
          for (File f : list) {
              if (f != null){
                  addToZip(f, rootDir, zipOut);
              }
          }
      }
      
  } else if (file.isFile()){
        
      FileInputStream fin = new FileInputStream(file);
      ZipEntry entry =  new ZipEntry(relativePath);
      zipOut.putNextEntry(entry);
      while((bytesRead=fin.read(buffer))>0)
      {
            zipOut.write(buffer,0,bytesRead);  
      }
      zipOut.closeEntry();  
      fin.close();  

      
  }
}

  /**
   * @param obj 工作簿、文档或演示对象
   * @param out 输出文件
   * @param name 输出文件路径
   * @return 成功返回true
   */
  @Override
  public boolean save(Object obj, File out, String name) throws IOException{

    if (obj==null || out==null || name==null){
      return false;
    }

    String pwd = null;  // 密码
    // The password comes from the workbook's parent document, or from the record's document for
    // text and presentations. When that record is null, no password is read and the file is
    // written unencrypted.
    switch(mode){ 
    
      case 0: // 电子表格
        WorkBook woo = (WorkBook)obj;
        DoorsDocument doc = woo.getParent();
        pwd = doc.getPassword();
        break;
      case 1: // 文档
        WPDocument wd = (WPDocument) obj;
        DoorsRecord json1 = wd.getSysSheet();
        if (json1 == null){
            break;
        }
        doc = json1.getDocument();
        pwd = doc.getPassword();
        break;
      case 2: // 演示
        PresentationModel pd = (PresentationModel) obj;
        DoorsRecord json2 = pd.getModel();
        if (json2 == null){
            break;
        }
        doc = json2.getDocument();
        pwd = doc.getPassword();
        break;
        
       default:
           return false;
    }  
    File tempFile = null;// 可能存在的临时文件
    File target = out;
    String targetPath = name;
    boolean isOk;
    if (pwd != null && pwd.length()>0){// 含密码, 先写到临时文件
       // The temporary file keeps the output's base name inside a fixed subfolder of the FC
       // directory, and any stale file of that name is replaced.
       String temp = FileUtil2.getFcDir()+"ooxmlEncryptWrite" + File.separator;
        if (!new File(temp).exists()){
            new File(temp).mkdirs();
        }
        targetPath = temp + name.substring(name.lastIndexOf(File.separator)+1);
        tempFile = new File(targetPath); 
        if (tempFile.exists()){
            tempFile.delete();
        }
        tempFile.createNewFile();
        target = tempFile;
    }
    switch(mode){ 
    
      case 0: // 电子表格
        
        SSToXLSX sst = new SSToXLSX(mode, (WorkBook)obj, target, targetPath);
        currentWriter = sst;
        break;
      case 1: // 文档
        WPDocument wd = (WPDocument) obj;
        DoorsRecord json = wd.getSysSheet();
        DoorsRecord shape = wd.getAuxSheet();
         
        if (json==null || shape==null){
          return false;
        }
        currentWriter = new DocxExportContext(mode, wd, target, targetPath);
        break;
      case 2: // 演示
        // Without encryption, a set tempPath redirects the presentation to tempPath with tempIndex
        // instead of the given target.
        if (tempFile == null && tempPath != null) {
            currentWriter = new AnimationContext(2, (PresentationModel) obj,
                    new File(tempPath), tempPath, tempIndex);
        } else {
            currentWriter = new AnimationContext(2, (PresentationModel) obj,
                    target, targetPath);
        }
        break;
       default:
           return false;
    }
    isOk = currentWriter.processMain();
    // Packaging runs only when processMain succeeded and the writer set both folder and filePath;
    // otherwise save returns false. Metadata is written first, then root rels and content types,
    // and the zip last.
    if (isOk && currentWriter.folder != null && currentWriter.filePath != null){
      currentWriter.processMetaData();
      if (currentWriter.rootRelShip != null && currentWriter.rootRelShip.hasRelationships()){ // 文件夹 创建根目录下的rels
          currentWriter.writeRelsFile(currentWriter.folder, "", currentWriter.rootRelShip);
      }
      if (currentWriter.contentType != null){
        currentWriter.writeContentType();
      }
      zipFolder(currentWriter.folder, currentWriter.filePath); 
      // With a password the zip went to the temporary file, so the encryptor writes out and its
      // result becomes the return value.
      if (pwd != null && pwd.length() > 0 && tempFile != null && tempFile.exists()) {// 加密临时文件并写到目标文件
          OfficeEncryptor enc = new OfficeEncryptor();
          isOk = enc.encryptFile(pwd, out, tempFile);
      }
      return isOk;
    }

    return false;
  }


  @Override
  public void release() {
    
  }

  
  /**
   * 释放导出
   */
  @Override
  public void dispose() {
      if (currentWriter!=null){
          currentWriter.dispose();
          currentWriter = null;
      }
      buffer = null;
      tempPath = null;
  }

  
  @Override
  public byte[] toBytes() {
    return null;
  }
}
