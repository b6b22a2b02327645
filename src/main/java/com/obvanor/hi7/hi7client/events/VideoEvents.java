/*
 * Holds a single message string, set once in the constructor and read back through getMsg.
 */
package com.obvanor.hi7.hi7client.events;

public class VideoEvents {
    private String mMsg;
    public VideoEvents(String msg){
        mMsg=msg;
    }
    public String getMsg(){
        return mMsg;
    }
}
