/*
 * Maps conversation type strings to chat fragment classes and creates a fresh fragment for a type
 * by reflection. A static initializer registers five built-in types when the class loads. register
 * can add or replace entries later. create looks up the class and calls its public no-argument
 * constructor.
 */
package com.obvanor.hi7.hi7client.activity.im.registry;

import android.text.TextUtils;

import com.obvanor.hi7.hi7client.activity.im.chat.AnonymousGroupChatFragment;
import com.obvanor.hi7.hi7client.activity.im.chat.BaseChatFragment;
import com.obvanor.hi7.hi7client.activity.im.chat.CustomerServiceChatFragment;
import com.obvanor.hi7.hi7client.activity.im.chat.FriendWantedChatFragment;
import com.obvanor.hi7.hi7client.activity.im.chat.GroupChatFragment;
import com.obvanor.hi7.hi7client.activity.im.chat.PrivateChatFragment;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 会话Fragment注册器
 * 依据会话类型，注册不同的会话界面Fragment，以适配各种业务类型的会话界面。
 */
public class ConversationFragmentRegistry {


    /**
     * Shared by all callers for the life of the process. A later register call with an existing
     * key replaces the earlier class.
     */
    private static HashMap<String, Class<? extends BaseChatFragment>> fragmentClasses;

    static {
        fragmentClasses = new HashMap<>();
        ConversationFragmentRegistry.register("private", PrivateChatFragment.class);
        ConversationFragmentRegistry.register("group", GroupChatFragment.class);
        ConversationFragmentRegistry.register("friend_wanted", FriendWantedChatFragment.class);
        ConversationFragmentRegistry.register("custom_service", CustomerServiceChatFragment.class);
        ConversationFragmentRegistry.register("anonymous_group", AnonymousGroupChatFragment.class);
    }

    /**
     * 注册BaseChatFragment类。
     *
     * @param type 会话类型唯一标示
     * @param clazz Fragment类
     */
    public static void register(String type, Class<? extends BaseChatFragment> clazz) {
        // An empty or null type, or a null class, is ignored silently.
        if (!TextUtils.isEmpty(type) && clazz != null) {
            fragmentClasses.put(type, clazz);
        }
    }

    /**
     * 创建会话界面Fragment。
     *
     * @param type 会话类型唯一标示
     * @return {@link BaseChatFragment} 类型。
     */
    public static BaseChatFragment create(String type) {
        // Returns null for an empty type, an unregistered type, or any reflection failure, so
        // callers must check the result.
        if (!TextUtils.isEmpty(type)) {
            Class<? extends BaseChatFragment> clazz = fragmentClasses.get(type);

            if (clazz == null) {
                return null;
            }

            try {
                Constructor<? extends BaseChatFragment> constructor;
                // getConstructor finds only a public no-argument constructor;
                // AnonymousGroupChatFragment declares one for this reason.
                constructor =  clazz.getConstructor();
                return constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
