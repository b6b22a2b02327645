/*
 * Pairs a caption with an int image value, both set once by the constructor.
 */
package com.obvanor.hi7.hi7client.ui.elements;

public class LeadElement {
    public String leadTxt;
    public int leadImg;


    public LeadElement(String txt, int img) {
        leadTxt = txt;
        leadImg = img;
    }
}
