/*
 * Plain data holder for one comment on a bottle, with a field and accessor pair per value and no
 * superclass. BottleCommentFragment fills id, content, photo, noanName, createDate and userId from
 * each list item, so bottleId, noanId, remark and the extra fields stay null after that parse.
 */
package com.obvanor.hi7.hi7client.activity.bottle.entity;

public class BottleComment {

    /**
     * Values are filled through optString, so a key missing from the response gives an empty
     * string here rather than null.
     */
    private String content;
    private String id;
    private String photo;
    private String noanName;
    private String createDate;
    private String extra,extra2,extra3;
    private String userId;
    private String bottleId, noanId, remark;

    public void setBottleId(String bottleId) {
        this.bottleId = bottleId;
    }

    public String getBottleId() {
        return bottleId;
    }

    public void setNoanId(String noanId) {
        this.noanId = noanId;
    }

    public String getNoanId() {
        return noanId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
    /**
     * Holds the comment's JSON "TId" value when filled by the comment list parser.
     */
    public void setId(String id){
        this.id = id;
    }
    public String getId(){
        return this.id;
    }
    public void setContent(String content){
        this.content = content;
    }
    public String getContent(){
        return this.content;
    }
    public void setPhoto(String photo){
        this.photo = photo;
    }
    public String getPhoto(){
        return this.photo;
    }
    public void setNoanName(String noanName){
        this.noanName = noanName;
    }
    public String getNoanName(){
        return this.noanName;
    }
    public void setCreateDate(String createDate){
        this.createDate = createDate;
    }
    public String getCreateDate(){
        return this.createDate;
    }
    public void setUserId(String userId){
        this.userId = userId;
    }
    public String getUserId(){
        return this.userId;
    }
    public void setExtra(String extra){
        this.extra = extra;
    }
    public String getExtra(){
        return this.extra;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getExtra3() {
        return extra3;
    }
}
