/*
 * Wraps one recommended user for the pairing card, keeping only the head image URL read from the
 * "headImg" key of a JSON object.
 */
package com.obvanor.hi7.hi7client.entity;

import org.json.JSONObject;

/**
 * One recommended peipei user from pei/commend.action; the home card shows the head images in
 * pairs.
 */
public class PeiPeiRecommendEntity {
    private String headImage;

    /**
     * Missing keys give "" (optString); a null object gives an entity with null fields.
     */
    public static PeiPeiRecommendEntity fromJson(JSONObject json) {
        PeiPeiRecommendEntity entity = new PeiPeiRecommendEntity();
        if (json != null) {
            entity.headImage = json.optString("headImg");
        }
        return entity;
    }

    public String getHeadImage() {
        return headImage;
    }
}
