/*
 * Stores local conversation rows keyed by target id and builds them from messages of the Rong IM
 * SDK. upsert and saveOrUpdate insert or overwrite a given Conversation, while saveMessage works
 * out the key from a Message and lets Conversation.obtain build the row. The list reads return
 * conversations whose lastTime is above zero, newest first; getConversations can also attach group
 * data from ContactManager. SQL errors are printed and turned into null or an empty list.
 */
package com.obvanor.hi7.hi7client.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.bottle.ContactManager;
import com.obvanor.hi7.hi7client.entity.Conversation;

import io.rong.imlib.model.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConversationDao {

    private Dao<Conversation, String> dao;

    public ConversationDao() {
        try {
            dao = DatabaseHelper.getInstance(Application.getInstance()).getDao(Conversation.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新
     *
     * @param conversation
     */
    public void upsert(Conversation conversation) {
        try {
            // The primary key is the target id, so there is one row per chat partner or group.
            if (dao.queryForId(conversation.getTargetId()) == null) {
                dao.create(conversation);
            } else {
                dao.update(conversation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByTargetId(String targetId) {
        try {
            dao.deleteById(targetId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    /**
     * Customer-service messages are never stored. In a private chat the key is the other party:
     * targetId when this side sent the message, otherwise the sender's user id, so a message
     * received from user A is filed under A. A group message is filed under the group's targetId.
     */
    public void saveMessage(Message message) {
        try {
            if (message.getConversationType() != io.rong.imlib.model.Conversation.ConversationType.CUSTOMER_SERVICE) {
                String targetId = null;
                if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.PRIVATE) {
                    targetId = message.getMessageDirection() == Message.MessageDirection.SEND ? message.getTargetId() : message.getSenderUserId();
                } else if (message.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.GROUP) {
                    targetId = message.getTargetId();
                }
                // The existence check only chooses between create and update. In both branches the
                // row comes from Conversation.obtain, and a null result stores nothing.
                if (dao.queryForId(targetId) == null) {
                    Conversation conversation = Conversation.obtain(message);
                    if (conversation != null)
                        dao.create(conversation);
                } else {
                    Conversation conversation = Conversation.obtain(message);
                    if (conversation != null)
                        dao.update(conversation);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first row with both this type and this target whose nickName is neither null nor
     * empty. It returns null when nothing matches or the query fails. The column names are plain
     * strings and must match the entity's columns exactly.
     */
    public Conversation findByTypeAndTarget(String type, String targetId) {
        QueryBuilder<Conversation, String> queryBuilder = dao
                .queryBuilder();
        try {
            queryBuilder.where().eq("concersationType", type).and().eq("targetId", targetId).and().isNotNull("nickName").and().not().eq("nickName", "");
            PreparedQuery<Conversation> preparedQuery = queryBuilder
                    .prepare();
            List<Conversation> conversation = dao.query(preparedQuery);
            if (conversation != null && !conversation.isEmpty()) {
                return conversation.get(0);
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存或更新
     *
     * @param conversations
     */
    public void saveOrUpdate(Conversation conversations) {
        try {
            if (dao.queryForId(conversations.getTargetId()) == null) {
                dao.create(conversations);
            } else {
                dao.update(conversations);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Conversation> getConversations(boolean appendGroupProperty) {
        QueryBuilder<Conversation, String> queryBuilder = dao
                .queryBuilder();
        List<Conversation> list;
        try {
            // Rows whose lastTime is 0 or below are left out, and the rest are sorted with the
            // most recent first.
            queryBuilder.where().gt("lastTime", 0);
            queryBuilder.orderBy("lastTime", false);
            PreparedQuery<Conversation> preparedQuery = queryBuilder
                    .prepare();
            list = dao.query(preparedQuery);
            if(appendGroupProperty) {
                for (int i = 0; i < list.size(); i++) {
                    // Only rows whose type equals the literal "group" are enriched. Each one costs
                    // one ContactManager.getGroupRole call, and that value is stored as the member
                    // count.
                    if(list.get(i).getConversationType().equals("group")) {
                        list.get(i).setGroupMemberCount(ContactManager.getInstance().getGroupRole(list.get(i).getTargetId()));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return list;
    }
    /**
     * Uses the same filter and order as getConversations but returns at most limit rows from the
     * first one, for example the 10 most recent when limit is 10. No group data is added.
     */
    public List<Conversation> getRecentConversations(long limit) {
        QueryBuilder<Conversation, String> queryBuilder = dao
                .queryBuilder();
        List<Conversation> list;
        try {
            queryBuilder.where().gt("lastTime", 0);
            queryBuilder.orderBy("lastTime", false);
            queryBuilder.offset(0l);
            queryBuilder.limit(limit);
            PreparedQuery<Conversation> preparedQuery = queryBuilder
                    .prepare();
            list = dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return list;
    }
}
