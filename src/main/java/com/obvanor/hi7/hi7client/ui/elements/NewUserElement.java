/*
 * Home-list entry whose payload is a UserElement; the field is declared after its accessors, which
 * Java allows.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class NewUserElement extends HomeBaseElement {


    public void setHomeDataMap(UserElement homeDataMap) {
        this.homeDataMap = homeDataMap;
    }

    public UserElement getHomeDataMap() {
        return homeDataMap;
    }

    /**
     * {"nickName":"","status":"","userImg":"","maxAttendNum":"","age":""}
     */
    private UserElement homeDataMap;


}
