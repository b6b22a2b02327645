/*
 * Runs a customer-service chat on top of PrivateChatFragment: setting arguments starts the
 * customer service session, and onDestroy stops it after the base teardown. The CUSTOMER_SERVICE
 * type is used for listener registration, history and sends, and no options menu is shown.
 */
package com.obvanor.hi7.hi7client.activity.im.chat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.obvanor.hi7.hi7client.im.ImManager;

import io.rong.imlib.model.Conversation;

public class CustomerServiceChatFragment extends PrivateChatFragment
{
    public static final String TAG3 = CustomerServiceChatFragment.class.getName();

    @Override
    public void setArguments(Bundle arguments)
    {
        super.setArguments(arguments);
        // Called after super, so the target is already built when the session starts.
        ImManager.getInstance().startCustomerService();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ImManager.getInstance().stopCustomerService();
    }

    @Override
    protected Conversation.ConversationType getConversationType()
    {
        return Conversation.ConversationType.CUSTOMER_SERVICE;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // 客服界面不显示菜单
    }
}
