package rmkj.lib.drm.rsa;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * RSA 加密解密类
 * 
 * @see #encrypt(byte[] , Key)
 * @see #decrypt(byte[] , Key)
 * 
 * @see #encrypt(byte[] , String)
 * @see #decrypt(byte[] , String)
 * 
 */
public class RMRSAHelper {
	
	/**
	 * 加密
	 * @param input 原文
	 * @return 密文
	 */
	public static byte[] encrypt( byte[] input ,String privateKeyStr) throws Exception {
		Key privateKey = RMRSAKey.getPrivateKey(privateKeyStr);
		return encrypt(input,privateKey);
	}
	
	/**
	 * 加密
	 * @param input 原文
	 * @return 密文
	 */
	public static byte[] encrypt(byte[] input,Key key ) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");   
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(input);	       
	}	
	/**
	 * 解密
	 * @param input 密文
	 * @return 原文
	 */
	public static byte[] decrypt( byte[] input ,Key key) throws Exception {
    	Cipher cipher = Cipher.getInstance("RSA");    
        cipher.init(Cipher.ENCRYPT_MODE, key);        
        return cipher.doFinal(input);
	}
	
	/**
	 * 解密
	 * @param input 密文
	 * @return 原文
	 */
	public static byte[] decrypt( byte[] input ,String publicKeyStr) throws Exception {
		Key publicKey = RMRSAKey.getPublicKey(publicKeyStr);
		return decrypt(input,publicKey);
	}
}
