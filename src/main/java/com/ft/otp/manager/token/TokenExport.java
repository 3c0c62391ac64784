/*
 * Wraps GenerateRfcXml so callers get an ExportInfo back instead of filling in a document
 * themselves. The plaintext export returns only the document. The encrypted export also generates
 * a random encryption key and a 20-byte MAC key and passes both to the generator. It returns the
 * document with the encryption key; the MAC key leaves only in encrypted form inside the document.
 * When listNotNull rejects the token list, the document (and key) in the returned ExportInfo stay
 * null.
 */
package com.ft.otp.manager.token;

import com.ft.otp.common.NumConstant;
import com.ft.otp.manager.token.entity.ExportInfo;
import com.ft.otp.manager.token.entity.TokenInfo;
import com.ft.otp.manager.token.service.impl.rfc6030.helper.GenerateRfcXml;
import com.ft.otp.manager.token.service.impl.rfc6030.helper.Helper;
import com.ft.otp.util.alg.AESUtil;
import com.ft.otp.util.tool.StrTool;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * token导出
 *
 */
public class TokenExport {

    /**
     * 生成明文的PSKC XML
     */
    public static ExportInfo createPskPlaintXml(List<TokenInfo> tokenInfos) throws Exception {
        Document document = null;
        // The document is created only for an accepted list. Otherwise the returned ExportInfo
        // carries a null document.
        if (StrTool.listNotNull(tokenInfos)) {
            document = DocumentHelper.createDocument();
            GenerateRfcXml generateRfcXml = new GenerateRfcXml();
            generateRfcXml.createPskPlaintXml(document, tokenInfos);
        }
        ExportInfo exportInfo = new ExportInfo();
        exportInfo.setDocument(document);
        return exportInfo;
    }

    /**
     * 生成加密的PSKC XML，返回文档及随机生成的加密密钥
     */
    public static ExportInfo createPskEncXml(List<TokenInfo> tokenInfos, int macType, int seedEncType, String keyName) throws Exception {
        Document document = null;
        byte[] key = null;
        if (StrTool.listNotNull(tokenInfos)) {
            document = DocumentHelper.createDocument();
            GenerateRfcXml generateRfcXml = new GenerateRfcXml();

            // Key length follows seedEncType: 0 and 3 give 16 bytes, 1 and 4 give 24, and 2 and 5
            // give 32. Any other value leaves key null. The generator picks the matching algorithm
            // name from the same number.
            if (seedEncType == NumConstant.common_number_0) {
                key = AESUtil.randomAesKey(128, 16);
            } else if (seedEncType == NumConstant.common_number_1) {
                key = AESUtil.randomAesKey(192, 24);
            } else if (seedEncType == NumConstant.common_number_2) {
                key = AESUtil.randomAesKey(256, 32);
            } else if (seedEncType == NumConstant.common_number_3) {
                key = AESUtil.randomAesKey(128, 16);
            } else if (seedEncType == NumConstant.common_number_4) {
                key = AESUtil.randomAesKey(192, 24);
            } else if (seedEncType == NumConstant.common_number_5) {
                key = AESUtil.randomAesKey(256, 32);
            }

            byte[] macKey = null;
            // macType 0 draws the key from Helper.initHmacSHA224Key; any other value uses
            // AESUtil.randommacKey. Either way the key is 20 bytes.
            if (NumConstant.common_number_0 == macType) {
                macKey = Helper.initHmacSHA224Key(20);
            } else {
                macKey = AESUtil.randommacKey(20);
            }
            String padding = "PKCS5Padding";
            generateRfcXml.createPskEncXml(document, tokenInfos, macType, seedEncType, keyName, key, macKey, padding);
        }
        ExportInfo exportInfo = new ExportInfo();
        exportInfo.setDocument(document);
        // Only the encryption key is returned, so the caller has to store it apart from the
        // document to allow decryption later.
        exportInfo.setKey(key);
        return exportInfo;
    }
}
