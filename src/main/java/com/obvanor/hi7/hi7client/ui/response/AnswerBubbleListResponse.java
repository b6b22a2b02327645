/*
 * Turns the "user" array of a response into a mixed, ordered list of home-feed elements, and also
 * keeps the canAsk and canAskNum strings. JsonResponse.parseBody calls parserJson with either the
 * "result" object or the whole body. Each array entry is sent on its homeType code to a class
 * bound with fastjson. Entries with codes 333333 or 444444, or with any code not matched, are
 * dropped. Dynamic and coupon entries get derived fields filled in before they are added, so the
 * list keeps the server's order apart from the dropped entries.
 */
package com.obvanor.hi7.hi7client.ui.response;

import com.alibaba.fastjson.JSON;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.hi7.hi7client.ui.elements.HomeBaseElement;
import com.obvanor.hi7.hi7client.ui.elements.MyCouponElement;
import com.obvanor.hi7.hi7client.ui.elements.NewButtleElement;
import com.obvanor.hi7.hi7client.ui.elements.NewCouponElement;
import com.obvanor.hi7.hi7client.ui.elements.NewDynamicElement;
import com.obvanor.hi7.hi7client.ui.elements.NewGoodsElements;
import com.obvanor.hi7.hi7client.ui.elements.NewUserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerBubbleListResponse extends JsonResponse {

    /**
     * Parsed entries in array order. The list is never cleared, so a second parserJson call on the
     * same instance appends to the earlier results.
     */
    public ArrayList<HomeBaseElement> user = new ArrayList<>();

    /**
     * Read with optString, so a missing key yields an empty string instead of an error; the value
     * is kept as raw text.
     */
    public String canAsk;

    public String canAskNum;

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        // getJSONArray throws when "user" is absent or is not an array. The exception reaches
        // parseBody, and because it happens before canAsk and canAskNum are read, those fields
        // stay null.
        JSONArray JsonArr = jsonObj.getJSONArray("user");
        canAsk = jsonObj.optString("canAsk");
        canAskNum = jsonObj.optString("canAskNum");
        if (JsonArr != null) {
            for (int i = 0; i < JsonArr.length(); i++) {
                // The cast throws if an entry is not an object, which ends the whole parse.
                JSONObject obj = (JSONObject) JsonArr.get(i);

                // A missing homeType gives an empty string, which matches none of the codes, so
                // that entry is skipped.
                String type = obj.optString("homeType");
                if (type.equals("111111")) {
                    user.add(JSON.parseObject(obj.toString(), NewUserElement.class));
                } else if (type.equals("222222")) {
                    NewDynamicElement dynamicElement = JSON.parseObject(obj.toString(), NewDynamicElement.class);
                    // The picture lists are filled on the bound entity itself, so the element
                    // added below carries them.
                    NewDynamicElement.HomeDataMapEntity entity = dynamicElement.getHomeDataMap();

                    // The nine numbered picture slots are handled alike. A slot is skipped when
                    // StringTools.isNull flags it or it holds the text "null". Otherwise the URL
                    // with every "_s" removed goes to picUrls and the unchanged URL goes to
                    // picPreviewUrls. For example, "a/b_s.jpg" adds "a/b.jpg" and "a/b_s.jpg".
                    // Slots are tested 1 to 9, so each kept slot adds one entry to both lists in
                    // slot order.
                    if (!StringTools.isNull(entity.getPicUrl1()) && !entity.getPicUrl1().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl1().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl1());
                    }
                    if (!StringTools.isNull(entity.getPicUrl2()) && !entity.getPicUrl2().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl2().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl2());
                    }
                    if (!StringTools.isNull(entity.getPicUrl3()) && !entity.getPicUrl3().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl3().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl3());
                    }
                    if (!StringTools.isNull(entity.getPicUrl4()) && !entity.getPicUrl4().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl4().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl4());
                    }
                    if (!StringTools.isNull(entity.getPicUrl5()) && !entity.getPicUrl5().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl5().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl5());
                    }
                    if (!StringTools.isNull(entity.getPicUrl6()) && !entity.getPicUrl6().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl6().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl6());
                    }
                    if (!StringTools.isNull(entity.getPicUrl7()) && !entity.getPicUrl7().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl7().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl7());
                    }
                    if (!StringTools.isNull(entity.getPicUrl8()) && !entity.getPicUrl8().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl8().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl8());
                    }
                    if (!StringTools.isNull(entity.getPicUrl9()) && !entity.getPicUrl9().equals("null")) {
                        entity.getPicUrls().add(dynamicElement.getHomeDataMap().getPicUrl9().replace("_s", ""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl9());
                    }
                    user.add(dynamicElement);

                } else if (type.equals("333333")) {
                    // type not listed

                } else if (type.equals("444444")) {
                    // type not listed

                } else if (type.equals("555555")) {
                    // Goods entries and 666666 entries are bound straight from the entry's JSON
                    // with no further work.
                    user.add(JSON.parseObject(obj.toString(), NewGoodsElements.class));

                } else if (type.equals("666666")) {
                    user.add(JSON.parseObject(obj.toString(), NewButtleElement.class));
                } else if (type.equals("777777")) {
                    // Coupon entries get display strings derived from couponsType and couponsExt
                    // before they are added.
                    NewCouponElement couponElement = JSON.parseObject(obj.toString(), NewCouponElement.class);
                    MyCouponElement entity = couponElement.getHomeDataMap();
                    int couponType = entity.getCouponsType();
                    int couponExt = entity.getCouponsExt();
                    // Types 1, 2 and 3 map to the points, cash and discount coupon labels; any
                    // other value leaves mCouponTypeStr as it was.
                    switch (couponType) {
                        case 1:
                            entity.setmCouponTypeStr("积分劵");
                            break;
                        case 2:
                            entity.setmCouponTypeStr("现金劵");

                            break;
                        case 3:
                            entity.setmCouponTypeStr("折扣劵");
                            break;
                    }
                    // Ext values 1 and 2 map to "A" and "B", and 3 maps to the whole-coupon label;
                    // other values leave mCouponExtStr unchanged.
                    switch (couponExt) {
                        case 1:
                            entity.setmCouponExtStr("A");
                            break;
                        case 2:
                            entity.setmCouponExtStr("B");
                            break;
                        case 3:
                            entity.setmCouponExtStr("整张");
                            break;
                    }
                    // Appends to the existing hint in a fixed order: value, then type label, then
                    // ext label. An existing hint h with value 10, type 2 and ext 1 becomes h +
                    // "10" + "现金劵" + "A". Any part that is still null is written as "null" by
                    // string concatenation.
                    entity.setmCouponHintStr(entity.getmCouponHintStr() + entity.getCouponsValue() + entity.getmCouponTypeStr() + entity.getmCouponExtStr());
                    user.add(couponElement);
                }
            }
        }

    }

}
