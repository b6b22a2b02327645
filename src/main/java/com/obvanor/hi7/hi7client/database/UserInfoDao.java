/*
 * Caches user profiles in a local ORMLite table keyed by userId, through a Dao fetched once from
 * the DatabaseHelper singleton. saveUserInfo is the merge entry point: it inserts new users,
 * patches a fixed set of columns for partial records and passes complete records to
 * upsertUserInfo. The other methods each run a single query or update keyed on userId, relation,
 * sex or mobile number. Every method catches SQLException: writers print it and return,
 * getUserInfo returns null, list queries return an empty list and removeRelation returns false.
 */
package com.obvanor.hi7.hi7client.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.UserInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {

    /**
     * Stays null when getDao throws in the constructor.
     */
    private Dao<UserInfo,String> dao;

    public UserInfoDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(UserInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户信息
     *
     * @param userInfo userInfo
     */
    public synchronized void saveUserInfo(UserInfo userInfo) {
        // The method is synchronized on this DAO instance, so concurrent saves through one
        // instance run the existence check and the write one at a time.
        QueryBuilder<UserInfo, String> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("userId", userInfo.getUserId());
            PreparedQuery<UserInfo> query = queryBuilder.prepare();
            List<UserInfo> userInfos = dao.query(query);
            if (userInfos == null||userInfos.size()==0) {
                com.orhanobut.logger.Logger.d("插入数据库"+userInfo);
                dao.create(userInfo);
            } else {
                // An empty canSearch marks the record as partial. In that case only the eleven
                // listed columns are overwritten, and columns such as userMood and disturb keep
                // their stored values. Otherwise the whole record goes through upsertUserInfo.
                if(TextUtils.isEmpty(userInfo.getCanSearch())){
                    UpdateBuilder<UserInfo, String> builder = dao.updateBuilder();
                    builder.where().eq("userId", userInfo.getUserId());
                    builder.updateColumnValue("intimacy",userInfo.getIntimacy());
                    builder.updateColumnValue("userSex",userInfo.getUserSex());
                    builder.updateColumnValue("headImg",userInfo.getHeadImg());
                    builder.updateColumnValue("nickName",userInfo.getNickName());
                    builder.updateColumnValue("remark",userInfo.getRemark());
                    builder.updateColumnValue("mobileNo", userInfo.getMobileNo());
                    builder.updateColumnValue("relation", userInfo.getRelation());
                    builder.updateColumnValue("bubbleNumber", userInfo.getBubbleNumber());
                    builder.updateColumnValue("requestSource", userInfo.getRequestSource());
                    builder.updateColumnValue("locationDesc", userInfo.getLocationDesc());
                    builder.updateColumnValue("imAccount", userInfo.getImAccount());

                    PreparedUpdate<UserInfo> prepare = builder.prepare();
                    dao.update(prepare);
                }else {
                    upsertUserInfo(userInfo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取userInfo
     *
     * @param userId userId
     * @return userInfo
     */
    public UserInfo getUserInfo(String userId) {
        // Returns the first row whose userId matches, or null when none matches or the query
        // fails.
        QueryBuilder<UserInfo, String> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq("userId", userId);
            PreparedQuery<UserInfo> query = queryBuilder.prepare();
            List<UserInfo> userInfos = dao.query(query);
            if (userInfos != null && userInfos.size() > 0) {
                return userInfos.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 插入或更新
     * @param userInfo userInfo
     */
    public void upsertUserInfo(UserInfo userInfo) {
        // Looks the row up by its id, which is userId. When the stored row has relation 3 (the
        // value getFriendList filters on), the stored intimacy is copied into the caller's
        // userInfo object so the full update keeps it. Every other field comes from userInfo.
        try {
            UserInfo result = dao.queryForId(userInfo.getUserId());
            if (result == null) {
                dao.create(userInfo);
            } else {
                if (result.getRelation() == 3) {
                    userInfo.setIntimacy(result.getIntimacy());
                }
                dao.update(userInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新头像和昵称
     * @param userId userId
     * @param newHeadImg newHeadImg
     * @param newNickName newNickName
     */
    public void updateHeadImgAndNickName(String userId, String newHeadImg, String newNickName) {
        try {
            // Matches rows by userId and changes only these two columns; no row is created when
            // the user is not cached.
            UpdateBuilder<UserInfo, String> builder = dao.updateBuilder();
            builder.where().eq("userId", userId);
            builder.updateColumnValue("headImg", newHeadImg);
            builder.updateColumnValue("nickName", newNickName);
            PreparedUpdate<UserInfo> prepare = builder.prepare();
            dao.update(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户心情
     * @param userId userId
     * @param userMood userMood
     */
    public void updateUserMood(String userId, String userMood) {
        try {
            // Same pattern as updateHeadImgAndNickName, for the userMood column alone.
            UpdateBuilder<UserInfo, String> builder = dao.updateBuilder();
            builder.where().eq("userId", userId);
            builder.updateColumnValue("userMood", userMood);
            PreparedUpdate<UserInfo> prepare = builder.prepare();
            dao.update(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
        public void addIntimacy(String userId,int value){
            try {
                // Reads the cached value and writes curValue + value unless the sum reaches 100 or
                // more, in which case nothing changes. For example, 90 + 5 writes 95, while 95 + 5
                // leaves 95. Only the upper bound is checked, so a negative value lowers intimacy.
                // Nothing is written when the user is not cached.
                UserInfo userInfo = getUserInfo(userId);
                if(userInfo!=null) {
                    int curValue = userInfo.getIntimacy();
                    if(curValue + value >=100){
                        return;
                    }
                    UpdateBuilder<UserInfo, String> builder = dao.updateBuilder();
                    builder.where().eq("userId", userId);
                    builder.updateColumnValue("intimacy", curValue + value);
                    PreparedUpdate<UserInfo> prepare = builder.prepare();
                    dao.update(prepare);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }
    public void updateRemark(String userId, String remark) {
        try {
            UpdateBuilder<UserInfo, String> builder = dao.updateBuilder();
            builder.where().eq("userId", userId);
            builder.updateColumnValue("remark", remark);
            PreparedUpdate<UserInfo> prepare = builder.prepare();
            dao.update(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void updateDisturb(String userId, int disturb) {
        try {
            UpdateBuilder<UserInfo, String> builder = dao.updateBuilder();
            builder.where().eq("userId", userId);
            // disturb is stored exactly as given; this DAO attaches no meaning to the value.
            builder.updateColumnValue("disturb", disturb);
            PreparedUpdate<UserInfo> prepare = builder.prepare();
            dao.update(prepare);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取好友
     * @return List (UserInfo)
     */
    public List<UserInfo> getFriendList() {
        List<UserInfo> list;
        try {
            // Friends are rows with relation 3, and removeRelation drops a user from this list by
            // setting relation to 0.
            QueryBuilder<UserInfo, String> builder = dao.queryBuilder();
            builder.where().eq("relation",3);
            PreparedQuery<UserInfo> query = builder.prepare();
            list = dao.query(query);
        } catch (SQLException e) {
            list = new ArrayList<>();
        }
        return list;
    }
    public List<UserInfo> getUsersBySex(String sex){
        QueryBuilder<UserInfo, String> builder = dao.queryBuilder();
        List<UserInfo> list;
        try {
            // Exact match on userSex.
            builder.where().eq("userSex",sex);
            PreparedQuery<UserInfo> query = builder.prepare();
            list = dao.query(query);
        } catch (SQLException e) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 按手机号搜索用户
     * @param mobileNo mobileNo
     * @return 匹配的用户列表
     */
    public List<UserInfo> searchByMobileNo(String mobileNo) {
        QueryBuilder<UserInfo, String> builder = dao.queryBuilder();
        List<UserInfo> list;
        try {
            // This is a substring match: "138" matches any mobileNo containing 138. The result is
            // cut to the first three rows in query order, and the cut list is a subList view of
            // the query result.
            builder.where().like("mobileNo","%"+mobileNo+"%");
            PreparedQuery<UserInfo> query = builder.prepare();
            list = dao.query(query);
            if (list.size() > 3) {
                list = list.subList(0, 3);
            }
        } catch (SQLException e) {
            list = new ArrayList<>();
        }


        return list;
    }

    /**
     * 移除某个userId的好友关系
     * @param userId userId
     * @return result
     */
    public boolean removeRelation(String userId){
        try {
            // Returns true whenever the update runs, even if no row has this userId; it returns
            // false only on SQLException.
            UpdateBuilder<UserInfo, String> builder = dao.updateBuilder();
            builder.where().eq("userId", userId);
            builder.updateColumnValue("relation", 0);
            PreparedUpdate<UserInfo> prepare = builder.prepare();
            dao.update(prepare);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
