/*
 * Home-list entry whose type accessors read and write this class's own field, starting at
 * "888888".
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class NewFlowElement extends HomeBaseElement{

    private String homeType = "888888";

    @Override
    public String getHomeType() {
        return homeType;
    }

    @Override
    public void setHomeType(String homeType) {
        this.homeType = homeType;
    }
}
