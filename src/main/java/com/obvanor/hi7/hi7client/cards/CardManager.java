/*
 * Process-wide holder of a ContactCardDao that forwards card operations to it: lookup by id, full
 * save-or-update, and targeted updates of a card's transform and last-touch time.
 */
package com.obvanor.hi7.hi7client.cards;

import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.database.ContactCardDao;

/**
 * 联系人卡片管理器
 */
public class CardManager {

    private static CardManager instance;

    private ContactCardDao store;

    private CardManager() {
        store = new ContactCardDao();
    }

    /**
     * Created lazily under the class lock; reset drops the instance, so the next getInstance
     * builds a fresh manager with a new DAO.
     */
    public static synchronized CardManager getInstance() {
        if (instance == null) {
            instance = new CardManager();
        }

        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * 获取用户联系人卡片信息
     *
     * @param id
     * @return
     */
    public ContactCardEntity getCard(String id) {
        return store.findById(id);
    }

    /**
     * 保存用户联系人卡片信息
     */
    public void saveCard(ContactCardEntity entity) {
        store.saveOrUpdate(entity);
    }

    /**
     * 保存小卡片位置的旋转和缩放效果
     *
     * @param cardId
     * @param translationZ
     * @param scale
     * @param rotation
     */
    public void saveCardRect(String cardId, float translationZ, float scale, float rotation) {
        store.updateTransform(cardId, translationZ, scale, rotation);
    }

    /**
     * 保存卡片最后触摸时间
     */
    public void saveCardTime(String cardId, long lastTouchTime) {
        store.updateLastTouchTime(cardId, lastTouchTime);
    }
}
