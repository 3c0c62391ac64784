/*
 * Builds one sample OCRA token, exports it as an encrypted PSKC XML document plus a separate file
 * holding the randomly generated encryption key, then imports those two files and prints a few
 * fields of each parsed token. exportTokens has to run first, because importTokens reads the files
 * it writes. exportTokens only prints any exception, so importTokens still runs after a failed
 * export and relies on importToken's return value. creatXML writes a dom4j document to disk as
 * indented UTF-8.
 */
package com.ft.otp;

import com.ft.otp.manager.token.TokenExport;
import com.ft.otp.manager.token.TokenImport;
import com.ft.otp.manager.token.entity.ExportInfo;
import com.ft.otp.manager.token.entity.TokenInfo;
import com.ft.otp.util.alg.KeyOperUtil;
import com.ft.otp.util.tool.StrTool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * @类功能说明：测试类
 *
 */
public class Test {
	
	/**
	 * Runs the export, then the import, which reads the two files that exportTokens writes.
	 */
	public static void main(String args[]) {
		
		exportTokens();
		importTokens();
		
	}
    /***********************************************************************************
     *
     * ExportInfo：包含PSKC document和加密密钥
     *
     ***********************************************************************************/
    public static void exportTokens(){
    	 TokenInfo tokeninfo=new TokenInfo();
         tokeninfo.setManufacturer("acme");
         tokeninfo.setSerialNo("1");
         tokeninfo.setUserId("DC=example-bank,DC=net");

         tokeninfo.setKeyId("123456");
         tokeninfo.setKeyAlgorithm("ocra");
         tokeninfo.setKeyIssuer("Issuer");
         tokeninfo.setKeyLength("6");
         tokeninfo.setKeySecret("1aweqrqre");
         tokeninfo.setKeyCounter("0");
         tokeninfo.setKeyUserId("UID=jsmith,DC=example-bank,DC=net");
         // Time and interval reach the XML only when the algorithm is totp. With "ocra" set above,
         // neither is emitted.
         tokeninfo.setKeyTime(0);
         tokeninfo.setKeyTimeInterval(1);
         tokeninfo.setStartDate(0L);
         tokeninfo.setExpiryDate(0L);
         // The suite string is copied verbatim into AlgorithmParameters/Suite.
         tokeninfo.setKeySuite("OCRA-1:HOTP-SHA1-8:QN08");

         List<TokenInfo> tokeninfos = new ArrayList<TokenInfo>();
         tokeninfos.add(tokeninfo);

         try {
        	  // createPskEncXml below gets macType 2, which takes the non-zero branch and so a
        	  // random 20-byte MAC key. It gets seedEncType 5, which selects a 32-byte key and the
        	  // KW_AES256 algorithm name.
        	  ExportInfo exportInfo =null;

             // The same name becomes the ds:KeyName text inside the document and is passed to
             // createKeyCer with the directory; importTokens opens this name under that directory.
             String keyName="RFC6030 XML.bin";

             /**1:	createPskEncXml
              * seedEncType: 0:AES_128_CBC
              *              1:AES_192_CBC
              *              2:AES_256_CBC
              *              3:KW_AES128
              *              4:KW_AES192
              *              5:KW_AES256
             **/
             
             exportInfo= TokenExport.createPskEncXml( tokeninfos,2,5,keyName);

             //创建PSKCDoc到文档
             creatXML(exportInfo.getDocument(), "z://pskc/sha1-384.xml");

             /**3: createKeyCer
              *创建加密密钥到文档！     
             **/
             KeyOperUtil.createKeyCer(keyName,"z://pskc/",exportInfo.getKey());

         } catch (Exception e) {
             // Failures are only printed, so main carries on to importTokens either way.
             e.printStackTrace();
         }
    }
    public static void importTokens(){
    	
    	 // These paths must match the ones exportTokens writes.
    	 File f = new File("z://pskc/sha1-384.xml");
         File s = new File("z://pskc/RFC6030 XML.bin");
         //导入令牌
         boolean imported=TokenImport.importToken(f, s);
         // Tokens are read, and unInit is called, only when initTokenImport reported success.
         if(imported){
        	 List<TokenInfo> tokenInfos = TokenImport.getTokenInfos();
        	 if(StrTool.listNotNull(tokenInfos)){
        		 for (TokenInfo tokenInfo : tokenInfos) {
        			 System.out.println(tokenInfo.getSerialNo() + ", " + tokenInfo.getKeyId() + ", "
        					 + tokenInfo.getKeyAlgorithm() + ", " + tokenInfo.getKeySecret());
				}
        	 }
             TokenImport.unInit();
         }
    }
    
    
    /***********************************************************************************
     * @descr::创建xml文档
     *
     * @param document
     * @param path
     * @throws Exception
     ***********************************************************************************/
    public static void creatXML(Document document, String path) throws Exception{
        // Indents with a single space and turns newlines on.
        OutputFormat format = new OutputFormat(" ",true);
        format.setEncoding("UTF-8");
        format.setIndent(true);
        format.setNewLineAfterDeclaration(false);//在报文头后不加空行
        // FileOutputStream does not create missing directories, so the target folder must already
        // exist; otherwise the exception propagates to the caller.
        XMLWriter writer = new XMLWriter(new FileOutputStream(path),format);
        writer.write(document);
        writer.close();
    }
}
