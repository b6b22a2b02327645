/*
 * Maps entity classes to card classes through an integer type index: register appends the card
 * class to a list and records its position under the entity class, and the factory methods build a
 * card by reflection from that index through a Context constructor. The static block fixes the
 * order, and so the indexes, at class load; the contact card is registered only when the default
 * shared preference "isShowContact" is true (default true), which shifts the indexes of the cards
 * registered after it.
 */
package com.obvanor.hi7.hi7client.cards.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obvanor.hi7.hi7client.activity.home.entity.FriendWantedEntity;
import com.obvanor.hi7.hi7client.activity.home.entity.HotGroupEntity;
import com.obvanor.hi7.hi7client.activity.home.entity.PeipeiEntity;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.cards.card.AddContactsCard;
import com.obvanor.hi7.hi7client.cards.card.BaseCard;
import com.obvanor.hi7.hi7client.cards.card.FriendCard;
import com.obvanor.hi7.hi7client.cards.card.FriendWantedCard;
import com.obvanor.hi7.hi7client.cards.card.GroupCard;
import com.obvanor.hi7.hi7client.cards.card.HotGroupCard;
import com.obvanor.hi7.hi7client.cards.card.PeiPeiCard;
import com.obvanor.hi7.hi7client.cards.entity.AddContactsEntity;
import com.obvanor.hi7.hi7client.cards.entity.ContactCardEntity;
import com.obvanor.hi7.hi7client.entity.Group;
import com.obvanor.hi7.hi7client.entity.UserInfo;
import com.obvanor.hi7.hi7client.entity.base.IEntity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 所有卡片对象映射关系注册表
 */
public class CardTypeRegistry {
    private static HashMap<Class, Integer> typeIndexes = new HashMap<>();
    private static ArrayList<Class<? extends BaseCard>> cardClasses = new ArrayList<>();
    static {
        register(UserInfo.class, FriendCard.class);
        register(Group.class, GroupCard.class);
        register(PeipeiEntity.class, PeiPeiCard.class);
        // Read once when the class initializes, so Application.getInstance() must be usable by
        // then and later changes to the preference do not alter the registry.
        boolean isShowContact = PreferenceManager.
                getDefaultSharedPreferences(Application.getInstance()).
                getBoolean("isShowContact",true);
        if (isShowContact){
            register(AddContactsEntity.class, AddContactsCard.class);
        }
        register(FriendWantedEntity.class,FriendWantedCard.class);
        register(HotGroupEntity.class,HotGroupCard.class);
    }

    /**
     * 注册一个卡片对象
     *
     * @param entityClass
     * @param itemClass
     */
    public static void register(Class<? extends IEntity> entityClass,
                                Class<? extends BaseCard> itemClass) {
        // The index is the list size before adding: UserInfo gets 0, Group 1, PeipeiEntity 2, then
        // AddContactsEntity 3 if shown, which puts FriendWantedEntity at 4 rather than 3.
        // Registering an entity class again overwrites its index while the earlier card class
        // stays in the list.
        typeIndexes.put(entityClass, cardClasses.size());
        cardClasses.add(itemClass);
    }

    public static BaseCard createCard(Context context, int id) {
        BaseCard card = null;
        // An id outside 0 to getCount()-1 makes the list lookup throw; the null branch applies
        // only to a null class in the list.
        Class cls = cardClasses.get(id);
        if (cls != null) {
            try {
                // Card classes need a public constructor taking just a Context; any reflection
                // failure is printed and null is returned.
                Constructor constructor = cls.getConstructor(Context.class);
                card = (BaseCard) constructor.newInstance(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            com.orhanobut.logger.Logger.i("createCard == null" + id);
        }

        return card;
    }

    public static BaseCard createCardFor(Context context, IEntity atObject) {
        // Lookup is by exact class, so subclasses do not match, and an unregistered class fails
        // when the null index is unboxed.
        int item = typeIndexes.get(atObject.getClass());
        Class itemType = cardClasses.get(item);
        if (itemType == null) {
            throw new IllegalStateException("绑定的卡牌对象不存在" + atObject);
        }

        BaseCard cardItem = null;
        try {
            // The card receives a ContactCardEntity built from the given entity, not the entity
            // itself.
            ContactCardEntity cardEntity = ContactCardEntity.entityToCommonEntity(atObject, ContactCardEntity.class);
            Constructor constructor = itemType.getConstructor(Context.class);
            cardItem = (BaseCard) constructor.newInstance(context);
            cardItem.setEntity(cardEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cardItem;
    }

    public static int getTypeIndex(IEntity atObject) {
        // Unregistered entity classes fall back to 0, the index of FriendCard.
        return typeIndexes.get(atObject.getClass()) != null ? typeIndexes.get(atObject.getClass()) : 0;
    }

    public static int getCount() {
        return cardClasses.size();
    }

    public static int getClassIndex(Class<? extends BaseCard> cls) {
        // Returns -1 for a card class that was never registered.
        return cardClasses.indexOf(cls);
    }
}
