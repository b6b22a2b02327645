/*
 * Turns a file's base name into an upload name according to the constant. The name is kept
 * unchanged, replaced by a random UUID, or given a millisecond timestamp as a prefix or suffix
 * joined by an underscore, with three random letters after the timestamp in the two _RANDOM forms.
 */
package com.obvanor.hi7.hi7client.upload;

import com.obvanor.hi7.hi7client.callback.RandomUtils;

import java.util.UUID;

enum NameFormat {
    /**
     * 不处理
     */
    NONE,
    /**
     * 生成一个随机文件名
     */
    RANDOM_UUID,
    /**
     * 添加时间戳为前缀
     */
    PREFIX_TIMESTAMP,
    /**
     * 添加时间戳为后缀
     */
    SUFFIX_TIMESTAMP,
    /**
     * 添加时间戳和随机字符为前缀
     */
    PREFIX_TIMESTAMP_RANDOM,
    /**
     * 添加时间戳和随机字符为后缀
     */
    SUFFIX_TIMESTAMP_RANDOM,
    ;

    /**
     * 将命名格式化
     * @param name 输入命名
     * @return 格式化后的命名
     */
    public String format(String name) {
        switch (this) {
            case NONE :
                break;
            case RANDOM_UUID :
                // The input name is discarded. Removing the four dashes turns the 36-character
                // UUID into 32 hex digits.
                name = UUID.randomUUID().toString().replace("-", "");
                break;
            case PREFIX_TIMESTAMP :
                // For example, "photo" becomes "<millis>_photo".
                name = System.currentTimeMillis() + "_" + name;
                break;
            case SUFFIX_TIMESTAMP :
                name = name + "_" + System.currentTimeMillis();
                break;
            case PREFIX_TIMESTAMP_RANDOM :
                // For example, "photo" becomes "<millis><3 letters>_photo", with the letters
                // directly after the digits.
                name = System.currentTimeMillis() + RandomUtils.randomLetters(3) + "_" + name;
                break;
            case SUFFIX_TIMESTAMP_RANDOM :
                name = name + "_" + System.currentTimeMillis() + RandomUtils.randomLetters(3);
                break;
            default :
                // Every declared constant has its own case, so this branch is not reached.
                name = null;
                break;
        }

        return name;
    }
}
