// Stand-in for the logging library's log level enum (com.b.a.c_2): FULL prints, NONE silences.
package com.b.a;

public enum c_2 {
    FULL,
    NONE
}
