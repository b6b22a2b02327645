/*
 * Holds one group as shown in the group list screens, with plain getters and setters and no logic
 * of its own. The adapter shows name, memberNums, description and headImg in each row, and copies
 * most fields into a Group entity when a join succeeds.
 */
package com.obvanor.hi7.hi7client.activity.group.model;

public class GroupInfo {

    private String description;

    private int level;
    /**
     * Kept as text. The adapter parses this and updateDate with the pattern yyyy-MM-dd HH:mm:ss
     * when it caches the group.
     */
    private String createDate;
    private int creator;
    /**
     * Stored as an int but turned into a string wherever it serves as a chat target or an intent
     * extra.
     */
    private int groupId;
    private String headImg;
    private int isDelete;
    /**
     * Read by the adapter's tap handler: -1 leads to the apply screen, 0 to a direct join, 1 to a
     * toast, and any other value to nothing.
     */
    private int isPrivate;
    private int maxMembers;
    private int memberNums;
    private String name;
    private String updateDate;
    private String imAccount;

    public String getImAccount() {
        return imAccount;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    /**
     * Decides between opening the chat and joining when the row is tapped. The adapter sets it to
     * true after a join returns status 1.
     */
    private boolean joined;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public int getMemberNums() {
        return memberNums;
    }

    public void setMemberNums(int memberNums) {
        this.memberNums = memberNums;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

}
