/*
 * Static front end over a single shared TokenImportImpl. importToken replaces that engine on every
 * call and must come first; the other three methods dereference the field and throw
 * NullPointerException before any import. Because the engine is one static field, a second import
 * replaces the first one's state.
 */
package com.ft.otp.manager.token;

import com.ft.otp.manager.token.entity.TokenInfo;
import com.ft.otp.manager.token.service.impl.rfc6030.TokenImportImpl;

import java.io.File;
import java.util.List;

/**
 * token导入
 *
 */
public class TokenImport {

    static TokenImportImpl tokenImport = null;

    /**
     * 导入token
     *
     * @param fileSeed 种子文件
     * @param fileKey  密钥文件
     * @return 是否成功
     */
    public static boolean importToken(File fileSeed, File fileKey) {
        tokenImport = new TokenImportImpl();
        int iret = tokenImport.initTokenImport(fileSeed, fileKey, null);
        // initTokenImport signals success with 0; any other code maps to false.
        if (iret == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取令牌数量
     *
     * @return 令牌数量
     */
    public static int getTokenCount() {
        return tokenImport.getTokenCount();
    }

    /**
     * 获取一组令牌信息数组
     *
     * @return TokenInfo数组
     */
    public static List<TokenInfo> getTokenInfos() {
        // Unchecked cast of whatever the engine stores under "tokenMap".
        return (List<TokenInfo>) tokenImport.getTokenData("tokenMap");
    }

    /**
     * 反注册导入引擎
     */
    public static void unInit() {
        tokenImport.unInit();
    }
}
