/*
 * Converts RSA keys to and from Base64 text. Public keys are parsed as X.509 encodings and private
 * keys as PKCS#8 encodings, both through an RSA KeyFactory, and getKeyString turns any key back
 * into Base64 of its encoded form.
 */
package rmkj.lib.drm.rsa;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RMRSAKey {

	/**
	 * 获取公钥
	 * @param keyStoreStr keyString 的字符串
	 */
	public static PublicKey getPublicKey( String keyStoreStr ) throws Exception{
		byte[] keyBytes;  	
		keyBytes = (new BASE64Decoder()).decodeBuffer(keyStoreStr);  
		// The decoded bytes must be an X.509 public key encoding, or generatePublic throws.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);  
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}
	/**
	 * 获取私钥
	 * @param keyStoreStr 私钥的字符串。
	 */
	public static PrivateKey getPrivateKey( String keyStoreStr) throws Exception{
		byte[] keyBytes;  	
		keyBytes = (new BASE64Decoder()).decodeBuffer(keyStoreStr);  
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);  
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePrivate(keySpec);
	}
	
	/**
	 * 生成key的字符串
	 */
	public static String getKeyString( Key key) throws Exception{
		// For RSA keys this output can be passed back to the matching getter above.
		byte[] keyBytes = key.getEncoded();
		return (new BASE64Encoder()).encode(keyBytes);
	}
}
