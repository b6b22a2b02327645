/*
 * Shared constants for the log classes: the null-object message, the JSON indent of four spaces,
 * seven numbered levels and the platform line separator.
 */
package com.obvanor.hi7.foundation.log;

interface LogConstants {

    String NULL_OBJECT_MESSAGE = "Log with null object";
    int JSON_INDENT = 4;
    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;
    int LEVEL_4 = 4;
    int LEVEL_5 = 5;
    int LEVEL_6 = 6;
    int LEVEL_7 = 7;

    String EXECUTE = "execute";
    String LINE_SEPARATOR = System.getProperty("line.separator");
}
