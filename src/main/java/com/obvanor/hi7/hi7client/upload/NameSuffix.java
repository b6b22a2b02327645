/*
 * Optionally appends the hour-based segment from DateTimeUtils.formatHourPath for the current time
 * to an upload directory path. NONE returns the path unchanged.
 */
package com.obvanor.hi7.hi7client.upload;

import com.obvanor.hi7.hi7client.callback.DateTimeUtils;

/**
 * 后缀处理
 */
/*package*/ enum NameSuffix {
    /**
     * 不添加后缀
     */
    NONE,

    /**
     * 添加时间后缀
     */
    SUFFIX_TIMESTAMP,
    ;

    public String format(String path) {
        switch (this) {
            case NONE :
                break;
            case SUFFIX_TIMESTAMP :
                // Concatenated directly with no separator, so any slash must come from the path or
                // from the formatted segment.
                path += DateTimeUtils.formatHourPath(System.currentTimeMillis());
                break;
            default:
                path = null;
                break;
        }

        return path;
    }

}
