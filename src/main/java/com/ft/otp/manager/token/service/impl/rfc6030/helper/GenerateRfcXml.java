/*
 * Fills a caller-supplied, still empty dom4j document with an RFC 6030 KeyContainer, adding one
 * KeyPackage per TokenInfo in list order. The plaintext variant stores each secret Base64-encoded.
 * The encrypted variant first writes the EncryptionKey name and a MACMethod whose MAC key is
 * encrypted under the supplied key. It then encrypts each secret under that same key and attaches
 * a MAC over the ciphertext made with the raw MAC key. In both variants a null optional field just
 * omits its element or attribute. AlgorithmParameters, ResponseFormat with Encoding, Data/Secret
 * and Policy with both dates are written for every token. The caller must pair seedEncType with a
 * key of matching length, as TokenExport does.
 */
package com.ft.otp.manager.token.service.impl.rfc6030.helper;

import com.ft.otp.common.NumConstant;
import com.ft.otp.manager.token.entity.TokenInfo;
import com.ft.otp.util.alg.AESUtil;
import com.ft.otp.util.alg.AlgConvert;
import com.ft.otp.util.alg.Base64;
import com.ft.otp.util.tool.DateTool;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * <br>RFC6030文档生成方法
 *  
 */
public class GenerateRfcXml {

	public void createPskPlaintXml(Document document,List<TokenInfo> tokenInfos) throws Exception {
		// Adds the root itself, so the document must not have a root yet; TokenExport always
		// passes a fresh one.
		Element elemRoot = document.addElement("KeyContainer");
		//版本
		elemRoot.addAttribute("Version", "1.0");
		//属性
		elemRoot.addAttribute("xmlns ", "urn:ietf:params:xml:ns:keyprov:pskc");
		// Each package gets DeviceInfo first, then Key with Issuer, AlgorithmParameters, Data,
		// UserId and Policy in that order.
		for (TokenInfo token : tokenInfos) {
			Element KeyPackage = elemRoot.addElement("KeyPackage");
			Element DeviceInfo = KeyPackage.addElement("DeviceInfo");
			
			//厂商
			String manu = token.getManufacturer();
			// Only null skips an element; an empty string still produces an empty element.
			if(manu!=null){
				Element Manufacturer = DeviceInfo.addElement("Manufacturer");
				Manufacturer.setText(manu);
			}
			//硬件序列号
			String SerialNo = token.getSerialNo();
			if(SerialNo!=null){
				Element SerialNoElement = DeviceInfo.addElement("SerialNo");
				SerialNoElement.setText(SerialNo);
			}
			//用户ID
			String userID = token.getUserId();
			if(userID!=null){
				Element UserId = DeviceInfo.addElement("UserId");
				UserId.setText(userID);
			}
			
			Element Key = KeyPackage.addElement("Key");
			//密钥编号
			String keyID = token.getKeyId();
			if(keyID!=null){
				Key.addAttribute("Id", keyID);
			}
			//密钥算法
			String keyalg = token.getKeyAlgorithm();
			//hotp totp or 其他
			if(keyalg!=null){
				// Lowercasing lets "HOTP" or "Totp" match. Any other value, such as "ocra" or a
				// misspelling, gets the ocra URN. A null algorithm gives no Algorithm attribute
				// and, further down, neither Counter nor Time.
				keyalg=keyalg.toLowerCase();
				if("hotp".equals(keyalg)){
					Key.addAttribute("Algorithm", "urn:ietf:params:xml:ns:keyprov:pskc:hotp");
				}else if("totp".equals(keyalg)){
					Key.addAttribute("Algorithm", "urn:ietf:params:xml:ns:keyprov:pskc:totp");
				}else{//ocra
					Key.addAttribute("Algorithm", "urn:ietf:params:xml:ns:keyprov:pskc:ocra");
				}
			}
			
			//签发者
			String keyIssuer = token.getKeyIssuer();
			if(keyIssuer!=null){
				Element Issuer =Key.addElement("Issuer");
				Issuer.setText(keyIssuer);
			}
			
			
			//算法参数
			Element AlgorithmParameters = Key.addElement("AlgorithmParameters");
			//响应长度
			Element ResponseFormat =AlgorithmParameters.addElement("ResponseFormat");
			String keyLength = token.getKeyLength();
			if(keyLength!=null){
				// Length is copied as given, without checking it against the suite, while Encoding
				// is always DECIMAL.
				ResponseFormat.addAttribute("Length", keyLength);
			}
			//响应编码
			ResponseFormat.addAttribute("Encoding", "DECIMAL");
			//密钥组合或哈希
			String keySuit = token.getKeySuite();
			if(keySuit!=null){
				Element Suite = AlgorithmParameters.addElement("Suite");
				Suite.setText(keySuit);
			}

			
			
			//密钥信息
			 Element Data =Key.addElement("Data");
			 Element Secret = Data.addElement("Secret");
			 //密钥值
			 String secret = token.getKeySecret();
			 if(secret!=null){
				 Element PlainValue = Secret.addElement("PlainValue");
				 // The secret string's default-charset bytes are Base64-encoded; for example, 9
				 // ASCII characters become 9 bytes and 12 Base64 characters.
				 PlainValue.setText(Base64.encodeBytes(secret.getBytes()));
			 }
			 // This compares the lowercased keyalg, so the counter goes only to hotp and time
			 // fields only to totp.
			 if("hotp".equals(keyalg)){
				 Element Counter = Data.addElement("Counter");
				 String counter = token.getKeyCounter();
				 if(counter!=null){
					 Element PlainValue2 = Counter.addElement("PlainValue");
					 PlainValue2.setText(counter);
				 }
			 }else if("totp".equals(keyalg)){
				 Element Time = Data.addElement("Time");
					 
				 Element PlainValue3 = Time.addElement("PlainValue");
				 // Time and interval are written whenever the algorithm is totp, including zero
				 // values.
				 PlainValue3.setText(String.valueOf(token.getKeyTime()));
				 
				 Element TimeInterval = Data.addElement("TimeInterval");
				 
				 Element PlainValue4 = TimeInterval.addElement("PlainValue");
				 PlainValue4.setText(String.valueOf(token.getKeyTimeInterval()));
			 }
			 //终端用户ID
			 String userid = token.getKeyUserId();
			 if(userid!=null){
				 // This UserId belongs to the Key and is separate from the DeviceInfo UserId
				 // written above.
				 Element key_userId=Key.addElement("UserId");
				 key_userId.setText(userid);
			 }
			 //密钥使用策略
			 Element Policy =Key.addElement("Policy");
			 
			 //开始时间
			 Element StartDate =Policy.addElement("StartDate");
			 // StartDate and ExpiryDate are always emitted, formatted by DateTool.getGMTTimeStr,
			 // even for 0L as in the sample token.
			 StartDate.setText(DateTool.getGMTTimeStr(token.getStartDate()));
			 //结束时间
			 Element ExpiryDate =Policy.addElement("ExpiryDate");
			 ExpiryDate.setText(DateTool.getGMTTimeStr(token.getExpiryDate()));
		}
		
	}
	
	
	/**
	 * 创建一份加密PSKC
	 * @param document
	 * @param tokenInfos
	 * @param macType	MAC算法类型
	 * @param seedEncType	0:AES_128_CBC
	 * 						1:AES_192_CBC
	 * 						2:AES_256_CBC
	 * 						3:KW_AES128
	 * 						4:KW_AES192
	 * 						5:KW_AES256
	 * @param keyName	加密密钥名称
	 * @param key	加密密钥
	 * @param mackey	MAC密钥
	 * @param padding	填充方式
	 * @return 生成的文档
	 * @throws Exception
	 */
	 public static Document  createPskEncXml(Document document,List<TokenInfo> tokenInfos
	    		,int macType
	    		,int seedEncType,String keyName,byte[] key ,byte[] mackey
	    		,String padding) throws Exception {
	        // Again requires a document with no root.
	        Element elemRoot = document.addElement("KeyContainer");
	        elemRoot.addAttribute("Version", "1.0");
	        elemRoot.addAttribute("xmlns ", "urn:ietf:params:xml:ns:keyprov:pskc");
	        // In the written XML, these declarations bind the ds: and xenc: prefixes that the
	        // elements created by qualified name below rely on.
	        elemRoot.addAttribute("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
	        elemRoot.addAttribute("xmlns:xenc", "http://www.w3.org/2001/04/xmlenc#");
	        /**
	         * 选择钥匙加密方式
	         */
	     	Element EncryptionKey= elemRoot.addElement("EncryptionKey");
	     	// Elements with a prefix are created through DocumentHelper and attached with add,
	     	// rather than through addElement.
	     	Element KeyName=DocumentHelper.createElement("ds:KeyName");
	        EncryptionKey.add(KeyName);
	     	KeyName.setText(keyName);
	     	
	     	// The MAC algorithm URL comes from macType. Helper.getHMACStr derives the MAC name
	     	// used per token from the same macType, so the two stay consistent.
	     	Element MACMethod=elemRoot.addElement("MACMethod");
	     	MACMethod.addAttribute("Algorithm", Helper.getMacAlgorithmUrl(macType));
	     	
	     	Element MACKey=MACMethod.addElement("MACKey");
	     	
	     	Element EncryptionMethod=DocumentHelper.createElement("xenc:EncryptionMethod");
     		// The MAC key and every token secret are declared with one algorithm URL, because both
     		// are encrypted under the same key and seedEncType.
     		EncryptionMethod.addAttribute("Algorithm", Helper.getEncryptedAlgorithmUrl(seedEncType));
     		MACKey.add(EncryptionMethod);
     		
     		
     		Element CipherData=  DocumentHelper.createElement("xenc:CipherData");
     		MACKey.add(CipherData);
     		//CipherValue 
     		Element CipherValue =DocumentHelper.createElement("xenc:CipherValue");
     		CipherData.add(CipherValue);
     		// seedEncType 0–2 select AES CBC names and 3–5 select key-wrap names, at 128, 192 and
     		// 256 bits, matching the 16-, 24- and 32-byte keys TokenExport generates.
     		byte[] mackeyenc=null;
	            //加密MAC密钥
 		if(seedEncType==NumConstant.common_number_0){
 			mackeyenc= AESUtil.AESmakeyEnc("AES_128_CBC",key,mackey,padding);
 		}else if(seedEncType==NumConstant.common_number_1){
 			mackeyenc= AESUtil.AESmakeyEnc("AES_192_CBC",key,mackey,padding);
 		}else if(seedEncType==NumConstant.common_number_2){
 			mackeyenc= AESUtil.AESmakeyEnc("AES_256_CBC",key,mackey,padding);
 		}else if(seedEncType==NumConstant.common_number_3){
 			mackeyenc= AESUtil.AESmakeyEnc("KW_AES128",key,mackey,padding);
 		}else if(seedEncType==NumConstant.common_number_4){
 			mackeyenc= AESUtil.AESmakeyEnc("KW_AES192",key,mackey,padding);
 		}else if(seedEncType==NumConstant.common_number_5){
 			mackeyenc= AESUtil.AESmakeyEnc("KW_AES256",key,mackey,padding);
 		}
	     
 		// The MAC key is stored only as Base64 of its encrypted bytes.
 		String cipherStr=Base64.encodeBytes(mackeyenc);
 		CipherValue.setText(cipherStr);
 		for (TokenInfo token : tokenInfos) {
 			//--------------KeyPackage---------------
 			Element KeyPackage= elemRoot.addElement("KeyPackage");
            //--------------DeviceInfo---------------
 			Element DeviceInfoElement = KeyPackage.addElement("DeviceInfo");

         	//厂商
			String manu = token.getManufacturer();
			if(manu!=null){
				Element Manufacturer = DeviceInfoElement.addElement("Manufacturer");
				Manufacturer.setText(manu);
			}
			//硬件序列号
			String SerialNo = token.getSerialNo();
			if(SerialNo!=null){
				Element SerialNoElement = DeviceInfoElement.addElement("SerialNo");
				SerialNoElement.setText(SerialNo);
			}
			//用户ID
			String userID = token.getUserId();
			if(userID!=null){
				Element UserId = DeviceInfoElement.addElement("UserId");
				UserId.setText(userID);
			}
			
			//加密key值
	        String keysec = token.getKeySecret();
	        // The secret's default-charset bytes are turned into a hex string, and that string is
	        // what gets encrypted. A 9-character ASCII secret becomes 9 bytes and 18 hex
	        // characters, so getting the raw secret back takes decryption followed by hex
	        // decoding.
	        String tknSecretHex = null;
	        if(keysec!=null){
	        //转为十六进制字符串
	         byte[] keysec_byte = keysec.getBytes();
	         tknSecretHex = AlgConvert.bytes2HexString(keysec_byte);
	        }
	         byte[] tknEncbyte=null;

			// Same seedEncType-to-name mapping as for the MAC key, under the same key and padding.
			if(seedEncType==NumConstant.common_number_0){
				tknEncbyte= AESUtil.AESEncrypt("AES_128_CBC",tknSecretHex,key,padding);
	        }else if(seedEncType==NumConstant.common_number_1){
	        	tknEncbyte= AESUtil.AESEncrypt("AES_192_CBC",tknSecretHex,key,padding);
	        }else if(seedEncType==NumConstant.common_number_2){
	        	tknEncbyte= AESUtil.AESEncrypt("AES_256_CBC",tknSecretHex,key,padding);
	        }else if(seedEncType==NumConstant.common_number_3){
	        	tknEncbyte= AESUtil.AESEncrypt("KW_AES128",tknSecretHex,key,padding);
	        }else if(seedEncType==NumConstant.common_number_4){
	        	tknEncbyte= AESUtil.AESEncrypt("KW_AES192",tknSecretHex,key,padding);
	        }else if(seedEncType==NumConstant.common_number_5){
	        	tknEncbyte= AESUtil.AESEncrypt("KW_AES256",tknSecretHex,key,padding);
	        }
			// tknEncbyte is encoded here for CipherValue and reused below as the MAC input.
			String tknCipherStr=Base64.encodeBytes(tknEncbyte);
            
            
            Element Key = KeyPackage.addElement("Key");
            //密钥编号
			String keyID = token.getKeyId();
			if(keyID!=null){
				Key.addAttribute("Id", keyID);
			}
			//密钥算法
			String keyalg = token.getKeyAlgorithm();
			//hotp totp or 其他
			if(keyalg!=null){
				// Matching is the same as in the plaintext variant: lowercase first, and anything
				// but hotp or totp becomes ocra.
				keyalg=keyalg.toLowerCase();
				if("hotp".equals(keyalg)){
					Key.addAttribute("Algorithm", "urn:ietf:params:xml:ns:keyprov:pskc:hotp");
				}else if("totp".equals(keyalg)){
					Key.addAttribute("Algorithm", "urn:ietf:params:xml:ns:keyprov:pskc:totp");
				}else{//ocra
					Key.addAttribute("Algorithm", "urn:ietf:params:xml:ns:keyprov:pskc:ocra");
				}
			}
			
			//签发者
			String keyIssuer = token.getKeyIssuer();
			if(keyIssuer!=null){
				Element Issuer =Key.addElement("Issuer");
				Issuer.setText(keyIssuer);
			}
			
			//算法参数
			Element AlgorithmParameters = Key.addElement("AlgorithmParameters");
			//响应长度
			Element ResponseFormat =AlgorithmParameters.addElement("ResponseFormat");
			String keyLength = token.getKeyLength();
			if(keyLength!=null){
				ResponseFormat.addAttribute("Length", keyLength);
			}
			//响应编码
			ResponseFormat.addAttribute("Encoding", "DECIMAL");
			//密钥组合或哈希
			String keySuit = token.getKeySuite();
			if(keySuit!=null){
				Element Suite = AlgorithmParameters.addElement("Suite");
				Suite.setText(keySuit);
			}
        // Data
            Element Data = Key.addElement("Data");
            Element Secret =Data.addElement("Secret");
            Element EncryptedValue = Secret.addElement("EncryptedValue");

            // EncryptedValue follows the MACKey layout: EncryptionMethod, then CipherData holding
            // CipherValue.
            Element xencEncryptionMethod =DocumentHelper.createElement("xenc:EncryptionMethod");
            xencEncryptionMethod.addAttribute("Algorithm", Helper.getEncryptedAlgorithmUrl(seedEncType));
            EncryptedValue.add(xencEncryptionMethod);

            Element xencCipherData=  DocumentHelper.createElement("xenc:CipherData");
            EncryptedValue.add(xencCipherData);

            Element xencCipherValue =DocumentHelper.createElement("xenc:CipherValue");
            xencCipherData.add(xencCipherValue);
            xencCipherValue.setText(tknCipherStr);

            // ValueMAC comes after EncryptedValue inside the same Secret element.
            Element ValueMAC =Secret.addElement("ValueMAC");
            //哈希密钥
            String hmacStr=Helper.getHMACStr(macType);
            // The MAC is taken over the encrypted bytes, not the plaintext, with the unencrypted
            // MAC key. This is why tknEncbyte must be computed before this line.
            ValueMAC.setText(Helper.getSignature(tknEncbyte, mackey, hmacStr));

            // Only the secret is encrypted; the counter and time fields stay in plain form,
            // exactly as in createPskPlaintXml.
            if("hotp".equals(keyalg)){
                Element Counter = Data.addElement("Counter");
                String counter = token.getKeyCounter();
                if(counter!=null){
                    Element PlainValue2 = Counter.addElement("PlainValue");
                    PlainValue2.setText(counter);
                }
            }
            else if("totp".equals(keyalg)){
                Element Time = Data.addElement("Time");
                Element PlainValue3 = Time.addElement("PlainValue");
                PlainValue3.setText(String.valueOf(token.getKeyTime()));

                Element TimeInterval = Data.addElement("TimeInterval");
                Element PlainValue4 = TimeInterval.addElement("PlainValue");
                PlainValue4.setText(String.valueOf(token.getKeyTimeInterval()));
            }
            //终端用户ID
            String userid = token.getKeyUserId();
            if(userid!=null){
                Element key_userId=Key.addElement("UserId");
                key_userId.setText(userid);
            }
            //密钥使用策略
            Element Policy =Key.addElement("Policy");

            //开始时间
            Element StartDate =Policy.addElement("StartDate");
            // The policy dates are written for every token, the same as in the plaintext output.
            StartDate.setText(DateTool.getGMTTimeStr(token.getStartDate()));
            //结束时间
            Element ExpiryDate =Policy.addElement("ExpiryDate");
            ExpiryDate.setText(DateTool.getGMTTimeStr(token.getExpiryDate()));
		}       
	        // Returns the same document that was passed in, now filled.
	        return document;
	    }
}
