/*
 * Turns an RFC 6030 key container, already parsed with dom4j, into TokenInfo objects, one per
 * KeyPackage that has a Key. getDecKey loads the caller's key from a file. parseXml uses that key
 * directly, or passes it through getPBEKey first when the container's EncryptionKey has a
 * DerivedKey. For an encrypted secret, the MAC key is unwrapped with the same key and ValueMAC is
 * checked with Helper.getSignature over the ciphertext; only then is the secret decrypted. The
 * finished list goes into the caller's map under tokenMap.
 */
package com.ft.otp.manager.token.service.impl.rfc6030.helper;

import com.ft.otp.manager.token.entity.TokenInfo;
import com.ft.otp.util.alg.AESUtil;
import com.ft.otp.util.alg.AlgConvert;
import com.ft.otp.util.alg.Base64;
import com.ft.otp.util.alg.CertKeyUtil;
import com.ft.otp.util.crypto.PBKDF2;
import com.ft.otp.util.crypto.PRF;
import com.ft.otp.util.tool.DateTool;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

/**
 * Description:RFC6030工具类
 */
public class RfcTknUtil {
	
	/**
	 * Returns null as soon as any encrypted secret lacks a required piece or fails its MAC check,
	 * and the tokens already built are discarded. Otherwise it returns objMap itself with the list
	 * added. EncryptionKey is read once from the root and applies to every package.
	 */
	public ConcurrentHashMap<String, Object> parseXml(Element rootElement,byte[] key,
			ConcurrentHashMap<String, Object> objMap ) throws Exception{
		List<TokenInfo> tokenList=new ArrayList<TokenInfo>();
		TokenInfo token=null;
		Element encryptionElem=rootElement.element("EncryptionKey");
		List<?> keyPackageElem = rootElement.elements("KeyPackage");
		Iterator<?> rootIter = keyPackageElem.iterator();
		while (rootIter.hasNext()) {//循环keypackage
			Element node = (Element) rootIter.next();
			// A TokenInfo is created for every KeyPackage, but it is added to the list only when
			// the package has a Key element.
			token=new TokenInfo();
			//获取deviceinfo
			Element deviceElem = node.element("DeviceInfo");
			if(null!=deviceElem){
				//获取厂商
				Element manufacturerElem = deviceElem.element("Manufacturer");
				if(manufacturerElem!=null)token.setManufacturer(manufacturerElem.getText());
				//获取序列号
				Element serialNoElem=deviceElem.element("SerialNo");
				if(null!=serialNoElem)token.setSerialNo(serialNoElem.getText());
				
				Element useridElem=deviceElem.element("UserId");
				if(null!=useridElem)token.setUserId(useridElem.getText());
			}
			//获取key
			Element keyElem=node.element("Key");
			if(null!=keyElem){
				//id
				String keyid=keyElem.attributeValue("Id");
				if(keyid!=null)token.setKeyId(keyid);
				//取得key算法
				String algorithm=keyElem.attributeValue("Algorithm");
				String alg=null;
				if(algorithm!=null){
					// Keeps the text after the last colon, so
					// urn:ietf:params:xml:ns:keyprov:pskc:hotp becomes hotp, which is later
					// compared with hotp and totp. A value with no colon is kept whole.
					alg=algorithm.substring(algorithm.lastIndexOf(":")+1);
					token.setKeyAlgorithm(alg);
				}
				//key发行者
				Element issuerElem=keyElem.element("Issuer");
				if(issuerElem!=null)token.setKeyIssuer(issuerElem.getText());

				//算法参数				
				Element algParamElem=keyElem.element("AlgorithmParameters");
				if(algParamElem!=null){
					Element responseFormatElem=algParamElem.element("ResponseFormat");
					if(responseFormatElem!=null)token.setKeyLength(responseFormatElem.attributeValue("Length"));
					Element suiteElem = algParamElem.element("Suite");
					if(suiteElem!=null)token.setKeySuite(suiteElem.getText());
				}
				//key密钥
				Element dataElem = keyElem.element("Data");
				if(null!=dataElem){
					Element secretElem=dataElem.element("Secret");
					String keySecret=null;
					// An EncryptionKey on the root means the secret is treated as encrypted;
					// without it, the PlainValue branch below is used.
					if(null!=encryptionElem){
						Element derivedKeyNode=encryptionElem.element("DerivedKey");
						//取密钥密文
						Element cipherDataElem=null;
						String macCipherValue=null;
						String hmacname=null;
						
						String desType=null;
						String cipherValue=null;
						String valueMAC=null;
						//1.如果类型是基于pin的以及mac算法
						Element macMethodElem=rootElement.element("MACMethod");
						if(macMethodElem!=null){
							Element macKeyElem=macMethodElem.element("MACKey");
							if(macKeyElem!=null){
								//取mac密钥密文
								cipherDataElem=macKeyElem.element("CipherData");
								if(cipherDataElem!=null){
									Element cipherValueElem=cipherDataElem.element("CipherValue");
									if(cipherValueElem!=null){
										macCipherValue=cipherValueElem.getText();
									}
								}
							}
							// The MAC algorithm is the fragment after '#'; for example
							// ...#hmac-sha1 gives hmac-sha1, which maps to HmacSHA1.
							String macMethodAlg=macMethodElem.attributeValue("Algorithm").split("#")[1];
							hmacname=Helper.getHmacNameByAlg(macMethodAlg);
							token.setHmacName(hmacname);//hmac算法名称
						}
						
						//2.加密密钥的算法类型					
		                if(secretElem!=null){
		                	Element enctElem=secretElem.element("EncryptedValue");
		                	if(enctElem!=null){
		                		Element encmedElem=enctElem.element("EncryptionMethod");
		                		if(encmedElem!=null){
		                			String algoAttr=encmedElem.attributeValue("Algorithm");
		                			if(algoAttr!=null){		                				
		                				String[] arrs=algoAttr.split("#");
		                				if(arrs.length>1){
		                					// desType holds a fragment such as aes128-cbc or
		                					// kw-aes256, and it decides between CBC and key-wrap
		                					// decryption below.
		                					desType=arrs[1];
		                				}
		                			}
		                		}
		                		Element ciphdElem=enctElem.element("CipherData");
		                		if(ciphdElem!=null){
		                			Element ciphvElem=ciphdElem.element("CipherValue");
		                			if(ciphvElem!=null)cipherValue=ciphvElem.getText();
		                		}
		                	}
		                	Element valueMacElem=secretElem.element("ValueMAC");
		                	if(valueMacElem!=null)valueMAC=valueMacElem.getText();
		                }
		                
		                //若上述信息不全，则密钥文件非法
		                if(desType==null||macCipherValue==null||hmacname==null||cipherValue==null||valueMAC==null)return null;
		                
		                String mackeyStr=null;
		                // With a DerivedKey, the caller's key is only the PBE input, and getPBEKey
		                // derives the key that actually decrypts. Without one, the caller's key
		                // decrypts directly.
		                if(null!=derivedKeyNode){//（1）PBE
		                	byte[] pinkey=getPBEKey(key, derivedKeyNode);			                	
		                	byte[] cipherBytes=Base64.decode(cipherValue);
			                System.out.println("cipherValue = " + cipherValue);
		                	// A kw- prefix selects AES key-wrap for both the MAC key and the
		                	// secret; any other desType uses AESDecrypt.
		                	boolean kw=desType.startsWith("kw-");
		                	//mac密钥同样由派生密钥加密，解出后验证密钥明文完整性
		                	mackeyStr = kw ? AESUtil.kwAESDecrypt("PKCS5Padding", macCipherValue, pinkey) : AESUtil.AESDecrypt("PKCS5Padding", macCipherValue, pinkey);
		                	// The MAC key decrypts to hex text. ValueMAC is computed over the
		                	// Base64-decoded ciphertext, not the plaintext, so a mismatch stops
		                	// processing before the secret is decrypted.
		                	if(!valueMAC.equals(Helper.getSignature(cipherBytes, AlgConvert.hexString2Byte(mackeyStr), hmacname))) return null;
			                keySecret = kw ? AESUtil.kwAESDecrypt("PKCS5Padding", cipherValue, pinkey) : AESUtil.AESDecrypt("PKCS5Padding", cipherValue, pinkey);
		                }else{//（2）默认基于证书的解密方式
							//解出mac密钥的明文						
							if(desType.equals("aes128-cbc")||desType.equals("aes192-cbc")||desType.equals("aes256-cbc")){								 //解密macCipherValue
								System.out.println("macCipherValue = " + macCipherValue);
								// In the certificate path the caller's key is used unchanged, both
								// for the MAC key and for the secret.
								mackeyStr = AESUtil.AESDecrypt("PKCS5Padding", macCipherValue, key);	
							}else if(desType.equals("kw-aes128")||desType.equals("kw-aes192")||desType.equals("kw-aes256")){
								mackeyStr = AESUtil.kwAESDecrypt("PKCS5Padding", macCipherValue, key);
							}
							// mackeyStr is hex text, for example "0A1B" becomes the bytes 0x0A and
							// 0x1B, and these bytes are the HMAC key passed to getSignature.
							byte[] mackey=AlgConvert.hexString2Byte(mackeyStr);
						//验证密钥明文完整性					
							String encodeHmac = Helper.getSignature(Base64.decode(cipherValue), mackey, hmacname);							
							if(!valueMAC.equals(encodeHmac)) {
								return null;
							}
						//进行密钥数据解密
							if(null!=desType){
								// aes256-cbc is the only variant decrypted with ISO10126Padding;
								// the other CBC sizes and all key-wrap variants pass PKCS5Padding.
								if (desType.equals("aes128-cbc")) {
									keySecret = AESUtil.AESDecrypt("PKCS5Padding", cipherValue, key);
								} 
								else if (desType.equals("aes192-cbc")) {
									keySecret = AESUtil.AESDecrypt("PKCS5Padding", cipherValue, key);
								} 
								else if (desType.equals("aes256-cbc")) {
									keySecret = AESUtil.AESDecrypt("ISO10126Padding", cipherValue, key);
								} 
								else if (desType.equals("kw-aes128")) {
									keySecret = AESUtil.kwAESDecrypt("PKCS5Padding", cipherValue, key);
								} 
								else if (desType.equals("kw-aes192")) {
									keySecret = AESUtil.kwAESDecrypt("PKCS5Padding", cipherValue, key);
								} 
								else if (desType.equals("kw-aes256")) {
									keySecret = AESUtil.kwAESDecrypt("PKCS5Padding", cipherValue, key);
								} 
							}						
		                }
					}else{
						   //明文密钥数据
			                Element plainValueElem = secretElem==null?null:secretElem.element("PlainValue");
			                // The Base64-decoded PlainValue goes through the same hexToString call
			                // below as a decrypted secret.
			                if (plainValueElem != null) keySecret = AlgConvert.base64DecCode(plainValueElem.getText()); 			                
					}
						// The secret is stored only when a Secret element exists, whichever branch
						// produced keySecret.
						if(secretElem!=null)token.setKeySecret(AlgConvert.hexToString(keySecret));
					}
					//只有hotp才有
					if ("hotp".equals(alg)) {
						Element counterElem=dataElem.element("Counter");
						if(counterElem!=null){
							Element plainValueElem=counterElem.element("PlainValue");
							if(plainValueElem!=null) token.setKeyCounter(plainValueElem.getText());
						}	
					}
					//totp
					if("totp".equals(alg)){
						Element timeElem=dataElem.element("Time");
						if(timeElem!=null){
							Element timePlainValueElem=timeElem.element("PlainValue");
							// Integer.valueOf throws NumberFormatException on non-numeric text,
							// and that exception propagates out of parseXml.
							if(timePlainValueElem!=null) token.setKeyTime(Integer.valueOf(timePlainValueElem.getText()));
						}
						Element  timeIntervalElem=dataElem.element("TimeInterval");
						if(timeIntervalElem!=null){
							Element  timeIntervalPlainValueElem=timeIntervalElem.element("PlainValue");
							if(timeIntervalPlainValueElem!=null) token.setKeyTimeInterval(Integer.valueOf(timeIntervalPlainValueElem.getText()));
						}
					}
					//处理USerId
					Element keyUseridElem=keyElem.element("UserId");
					if(keyUseridElem!=null)token.setKeyUserId(keyUseridElem.getText());
					//Policy
					Element policyElem=keyElem.element("Policy");
					if(policyElem!=null){
						Element startDateElem=policyElem.element("StartDate");
						// Start and expiry dates are parsed with DateTool.strZToDate and stored as
						// the int value returned by dateToInt.
						if(startDateElem!=null) token.setStartDate(DateTool.dateToInt(DateTool.strZToDate(startDateElem.getText())));
						Element expiryDateElem=policyElem.element("ExpiryDate");
						if(expiryDateElem!=null)token.setExpiryDate(DateTool.dateToInt(DateTool.strZToDate(expiryDateElem.getText())));
						Element keyUsageElem=policyElem.element("KeyUsage");
						if(keyUsageElem!=null)token.setKeyUsage(keyUsageElem.getText());
					}
			   tokenList.add(token);
			  }
			}
		  // The list is stored even when it is empty, and it replaces any earlier tokenMap entry
		  // in the caller's map.
		  objMap.put("tokenMap", tokenList);
		  return objMap;
	}
	/**
	 * 基于证书的密钥获取
	 * @param keyFile
	 * @param keyPass
	 * @return
	 * @throws Exception 
	 */
	public byte[] getDecKey(File keyFile,String fileName,String keyPass) throws Exception{
		// The format is chosen by the file name suffix, ignoring case: .bin content is Base64,
		// while .key and every other suffix is hex text. For .bin the full fileName is passed to
		// getFileContent; the other branches pass a fixed suffix.
		byte[] key =null;
		if (fileName.toLowerCase().endsWith(".bin")) {
			key = Base64.decode(CertKeyUtil.getFileContent(keyFile, fileName));
		}else if (fileName.toLowerCase().endsWith(".key")) {
			key = AlgConvert.hexString2Byte(CertKeyUtil.getFileContent(keyFile, ".key"));
		}else {
			key = AlgConvert.hexString2Byte(CertKeyUtil.getFileContent(keyFile, ".txt"));
		}
		return key;
	}
	
	/**
	 * 获取PBE密钥
	 * @param deskey
	 * @param derivedKeyNode
	 * @return
	 * @throws IOException
	 * @throws InvalidKeyException
	 */
	public byte[] getPBEKey(byte[] deskey,Element derivedKeyNode) throws IOException, InvalidKeyException{
		// Salt (Base64 text in Specified), IterationCount and KeyLength are all required; if any
		// is missing or not positive, the method returns null.
		byte[] key = null;
		byte[] saltVal = null;
		int counter = 0;
		int keyLength = 0;
		if(null!=derivedKeyNode){
			Element keyDerivationMethodNode = derivedKeyNode.element("KeyDerivationMethod");
			if(null != keyDerivationMethodNode){
				//PBE
				Element	PBKDF2Params = keyDerivationMethodNode.element("PBKDF2-params");
				Element saltEle = PBKDF2Params.element("Salt");
				if(null != saltEle){
					Element specifiedEle = saltEle.element("Specified");
					saltVal = Base64.decode(specifiedEle.getText());
				}
				Element countEle = PBKDF2Params.element("IterationCount");
				if(null != countEle){
					counter = Integer.parseInt(countEle.getText());
				}
				Element keylengthEle = PBKDF2Params.element("KeyLength");
				if(null != keylengthEle){
					keyLength = Integer.parseInt(keylengthEle.getText());
				}
			}
		}
		if(saltVal == null || counter <= 0 || keyLength <= 0){
			return null;
		}
		PBKDF2 pkcs5 = new PBKDF2(PRF.HMAC_SHA1, saltVal);
		// PBKDF2 uses HMAC-SHA1 as its PRF. The password is the upper-case hex text of deskey, so
		// the bytes 0x0a and 0xff become "0AFF", and the same bytes always give the same password.
		key = pkcs5.deriveKey(AlgConvert.bytes2HexString(deskey).toUpperCase(), counter, keyLength);	
		return key;
	}
 }
