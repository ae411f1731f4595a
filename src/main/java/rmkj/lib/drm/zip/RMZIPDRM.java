/*
 * Wraps a folder in a simple protected container and unpacks it again. encrypt zips the source
 * folder into a temporary tmp.zip beside the target and RSA-encrypts only the ZIP's first 64 bytes
 * with the private key. It then writes an 8-byte header text, a 12-digit decimal length, the
 * encrypted block and the remaining ZIP bytes. decrypt reads those fields back in the same order
 * with the public key, rebuilds tmp.zip inside the target folder, unzips it there and deletes it.
 * checkFile tests only the header, and failures are printed and reported as false.
 */
package rmkj.lib.drm.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import rmkj.lib.drm.rsa.RMRSAHelper;

/**
* ZIP 数字版权管理类
* 
* @see #encrypt(String ,String ,String) 
* @see #decrypt(String ,String ,String ) 
* 
*/
public class RMZIPDRM  {
	  //RSA 的运行长度
	  private static final int RSA_SIZE_IN_ZIP = 64;
	  /**
	   * Width of the zero-padded decimal length field after the header; the %012d format in
	   * encrypt and the 12-byte reads in decrypt must agree with it.
	   */
	  private static final int RSA_SIZE_LENGTH = 12;
	  //文件读取的缓冲大小
	  private static final int IO_FILE_SIZE = 4096;
	  //文件头
	  private static final String FILE_HEADER = " RMKJDRM"; 
   
	  /**
	    * 加密一个目录
	    * @param sourceFile 源文件夹路径
	    * @param targetFile 加密后的文件目标
	    * @param privateKey RSA的私钥
	    */
	  public static boolean encrypt(String sourceFile , String targetFile , String privateKey){
		  
	    	if(sourceFile == null || targetFile == null ){
	    		System.out.println("RMZIPDRM Error: 无效的路径");
	    		return false;
	    	}
	    	
	    	//查看路径是否存在
	    	File file = new File(sourceFile);
    		if(file.exists() == false ){
    			System.out.println("RMZIPDRM Error: 无效的源文件");
    			return false;
    		}
    		
	      File target = new File( targetFile);
	      
	      // The temporary ZIP sits in the target's parent directory under a fixed name and is
	      // deleted on each path after it is created.
	      String tempPath = target.getParent() + File.separator + "tmp.zip"; 
	      File temptarget = new File( tempPath );
	      
	      //----------- 压缩
	      try{
	    	  temptarget.createNewFile();
	    	  RMZIPUtil.ZipFolder(sourceFile, temptarget.getPath());
	      }
	      catch(Exception e){
	    	  e.printStackTrace();
	    	  System.out.println("RMZIPDRM Error: 压缩错误");
	    	  temptarget.delete();
	    	  return false;
	      }
	      
	      //---------- 获取RSA加密块
	      byte[] rsaarr = null;
	      FileInputStream currentfileinputstream;
	      try{
	    	  currentfileinputstream = new FileInputStream(temptarget);
	    	  byte[] rsabyte = new byte[RSA_SIZE_IN_ZIP];
	    	  // Only the first 64 ZIP bytes are encrypted; the stream stays open just past them,
	    	  // so the copy loop below appends the rest unchanged.
	    	  if( RSA_SIZE_IN_ZIP == currentfileinputstream.read(rsabyte, 0, RSA_SIZE_IN_ZIP) ){
	    		  //RSA加密
	    		  rsaarr = RMRSAHelper.encrypt(rsabyte,privateKey);
	    	  }else{
	    		  System.out.println("RMZIPDRM Error: 压缩文件读取错误");
	    	  }
	      }
	      catch(Exception e){
	    	  e.printStackTrace();
	    	  temptarget.delete();
	    	  return false;
	      }
	      
	      //---------- 生成文件头
	      try {
	    	  target.createNewFile();
	    	  
	    	  FileOutputStream targetoutputstream = new FileOutputStream(target );
	    	
	    	  //输出header
	    	  byte[] header = FILE_HEADER.getBytes();
	    	  int headerlength = header.length;    	  
	    	  targetoutputstream.write(header,0, headerlength);
	    	  //输出rsa长度
	    	  String s = String.format("%012d", rsaarr.length) ;
	    	  byte[] temp = s.getBytes();
	    	  int rsalengthsize = temp.length;
	    	  targetoutputstream.write(temp);
	    	  
	    	  //输出rsa
	    	  targetoutputstream.write(rsaarr);
	    	  //输出ZIP文件
	    	  byte[] filebuffer = new byte[IO_FILE_SIZE];
	    	  int readoffset = -1;
	          // Copying resumes at byte 64 because the first 64 bytes were already consumed into
	          // the encrypted block.
	          while((readoffset = currentfileinputstream.read(filebuffer)) > 0){
	        	  targetoutputstream.write(filebuffer, 0, readoffset);
	          }
	          targetoutputstream.close();
	          currentfileinputstream.close();
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	      
	      //删除临时ZIP文件
	      temptarget.delete();
	      return true;
	  }
	  
	  /**
	    * 检查文件是否DRM加密格式
	    * @param path 源文件路径
	    */
		public static boolean checkFile(String path){
			
			if(path == null){
	    		System.out.println("RMZIPDRM Error: 无效的路径");
	    		return false;
	    	}
	    	//查看路径是否存在
	    	File currentfile = new File(path);
    		if(currentfile.exists() == false ){
    			System.out.println("RMZIPDRM Error: 无效的源文件");
    			return false;
    		}
    		 try {
    			FileInputStream currentfileinputstream = new FileInputStream(currentfile);
    			// FILE_HEADER is eight characters including its leading space, so all 8 bytes are
    			// needed for the comparison below.
    			byte[] readheader = new byte[8];
    		  	if( 8 != currentfileinputstream.read(readheader)){
    		  		
    		  		System.out.println("RMZIPDRM Error: DRM源文件头读取错误");
    	    		currentfileinputstream.close();
    	    		return false;
    		  	}
    		  	String header = new String( readheader,"utf-8");
    		  	if(header.equals(FILE_HEADER) == false){
    		  		System.out.println("RMZIPDRM Error: 无效的DRM源文件头");
    		  		currentfileinputstream.close();
    		  		return false;
    		  	}
    			currentfileinputstream.close(); 
    	    }
    	    catch (Exception e) {
    	    	e.printStackTrace();
    	    	return false;
    	    }
    		 return true;
	  }
	   
	  /**
	    * 解密一个目录
	    * @param sourceFile 源文件路径
	    * @param targetPath 目标文件夹
	    * @param publicKey RSA的公钥
	    */
		public static boolean decrypt(String sourceFile ,String targetPath, String publicKey) throws Exception{	    		
			//------------ 检查
	    	if( sourceFile == null || targetPath == null){
	    		System.out.println("RMZIPDRM Error: 无效的路径");
	    		return false;
	    	}
	    	//查看路径是否存在
	    	File currentfile = new File(sourceFile);
    		if(currentfile.exists() == false ){
    			System.out.println("RMZIPDRM Error: 无效的源文件");
    			return false;
    		}
    		
    		//读入文件头信息    	
    		FileInputStream currentfileinputstream = new FileInputStream(currentfile);
    		byte[] readheader = new byte[8];
    	  	if( 8 != currentfileinputstream.read(readheader)){
    	  		System.out.println("RMZIPDRM Error: DRM源文件头读取错误");
    	  		currentfileinputstream.close();
    	  		return false;
    	  	}
    	  	String header = new String(readheader,"utf-8");
    	  	if(header.equals(FILE_HEADER) == false){
    	  		System.out.println("RMZIPDRM Error: 无效的DRM源文件头");
    	  		currentfileinputstream.close();
    	  		return false;
    	  	}
    	  	
    		//读入RSA-SIZE-LENGTH信息
    		
    		 byte[] readrsasizeinfo = new byte[12];
    	  	// The 12 digits written by encrypt follow the header directly.
    	  	if( 12 != currentfileinputstream.read(readrsasizeinfo)){
    	  		System.out.println("RMZIPDRM Error: DRM源文件头RSA大小读取错误");
    	  		currentfileinputstream.close();
    	  		return false;
    	  	}
    	  	// parseInt accepts the zero-padded digits, but other text throws
    	  	// NumberFormatException, which leaves this method since it declares throws Exception.
    	  	int rsasize = Integer.parseInt(new String(readrsasizeinfo,"utf-8") );
    	  	// The block cannot be longer than the file after the 20 header bytes; for example, a
    	  	// 500-byte file allows at most 480.
    	  	if( rsasize < 0 || rsasize > currentfile.length() - 8 - 12 ){
    	  		System.out.println("RMZIPDRM Error: DRM源文件头RSA大小读取错误");
    	  		currentfileinputstream.close();
    	  		return false;
    	  	}
    	  	//读入RSA块
    	  	byte[] rsabkArr = new byte[rsasize];
    	  	// A single read must return the whole block, and a short read is treated as a corrupt
    	  	// file.
    	  	if( rsasize != currentfileinputstream.read(rsabkArr)){
    	  		System.out.println("RMZIPDRM Error: DRM源文件头RSA信息读取错误");
    	  		currentfileinputstream.close();
    	  		return false;
    	  	}
    	  	//RSA解密
	    	byte[] rsabk = RMRSAHelper.decrypt( rsabkArr, publicKey);
	    	if( null == rsabk ){
	    		System.out.println("RMZIPDRM Error: DRM源文件头RSA解密错误");
	    		currentfileinputstream.close();
	    		return false;
	    	}
	    	
	    	File socourfolder = new File( targetPath);
	    	socourfolder.mkdirs();
	    	//输出解密后的压缩文件 到目标目录
	    	File currentout = new File(targetPath + File.separator + "tmp.zip");
    	  	currentout.createNewFile();
    	  	FileOutputStream fos = new FileOutputStream(currentout);
    	  	
    	  	// Only the last 64 bytes of the RSA result are written, restoring the ZIP's first 64
    	  	// bytes ahead of the tail copied from the stream; a shorter result cannot hold them
    	  	// and aborts.
    	  	if(rsabk.length >= RSA_SIZE_IN_ZIP ){ 
    	  		//输出RSA块
	    	  	fos.write(rsabk , rsabk.length - RSA_SIZE_IN_ZIP , RSA_SIZE_IN_ZIP);
	    	  	//输出ZIP
	    	  	byte[] filebuffer = new byte[IO_FILE_SIZE];
		    	int readoffset = -1;
	    	  	while((readoffset = currentfileinputstream.read(filebuffer)) > 0){
		    	  		fos.write(filebuffer, 0, readoffset);
		    	  }
		    	fos.close();
	    	  	currentfileinputstream.close();
	    	  	//解开ZIP文件
	    	  	RMZIPUtil.UnZipFolder(currentout.getPath() , targetPath);
	    	  	//删除临时ZIP
	    	  	currentout.delete();
    	  	}
    	  	else{
    	  		System.out.println("RMZIPDRM Error: DRM源文件头RSA解密长度错误");
    	  		fos.close();
	    		currentfileinputstream.close();
	    		return false;
    	  	}
	    	return true;   
		}
}
