/*
 * Plain message list adapter that uses the base MessageAdapter behaviour unchanged.
 */
package com.obvanor.hi7.hi7client.activity.im.adapter;

import android.content.Context;

public class DefaultMessageAdapter extends MessageAdapter {

    public DefaultMessageAdapter(Context context) {
        super(context);
    }


}
