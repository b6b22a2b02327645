/*
 * Confirmation dialog for sending contact cards to an entity. setContacts and setEntity must be
 * called before the view is created, because onCreateView picks the layout and fills it from them.
 * One contact shows that contact's avatar and name; more than one shows a grid of at most five
 * avatars plus a count. configureButtons sets the button ids that onClick later turns into
 * negative indices for the listener.
 */
package com.obvanor.hi7.hi7client.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.BaseToolbarActivity;
import com.obvanor.hi7.foundation.utils.Dimension;
import com.obvanor.hi7.foundation.widget.BaseDialog;
import com.obvanor.hi7.foundation.widget.CircleImageView;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.app.Application;
import com.obvanor.hi7.hi7client.entity.base.CommonEntity;
import com.obvanor.hi7.hi7client.entity.base.IEntity;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;

public class BusinessCardDialog extends BaseDialog {

	/**
	 * The cards to send; the list size decides between the single layout and the multiple layout.
	 */
	private ArrayList<CommonEntity> contacts;
	/**
	 * The target of the send; its entityName is appended to the information line.
	 */
	private IEntity entity;

	public void setEntity(IEntity entity) {
		this.entity = entity;
	}

	public void setContacts(ArrayList<CommonEntity> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Gives the ok button the alert_dialog_button_ok id, which onClick maps to index -2. Returns
	 * this so calls can be chained.
	 */
	public BusinessCardDialog configureButtons()
	{
		setButtons(R.string.cancel, R.string.ok);
		setButtonIds(R.id.base_dialog_button_cancel,R.id.alert_dialog_button_ok);
		return this;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null list or a list of one uses the single-card layout.
		if (contacts != null && contacts.size() > 1) {
			setContent(R.layout.dialog_business_card_multiple);
		} else {
			setContent(R.layout.dialog_business_card);
		}
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (entity != null && contacts != null && contacts.size() <= 1) {
			if( contacts.get(0).getImage() != null) {
				com.bumptech.glide.Glide.with(Application.getInstance())
					.load( BusinessRequest.resolveImageUrl( contacts.get(0).getImage()) )
					.placeholder(R.drawable.default_headimg)
					.into(((ImageView) view.findViewById(R.id.iv_head_portrait)));
			}
			((TextView) view.findViewById(R.id.tv_name)).setText( contacts.get(0).getName() );

		}else if(entity != null && contacts != null && contacts.size() > 1){
			TextView tvCount = (TextView) view.findViewById( R.id.tv_send_card_count );
			GridView gvAvatar = (GridView) view.findViewById( R.id.gv_header );
			gvAvatar.setAdapter( new CardAvatarAdapter());
			// The count text appears only past five contacts. With 7 contacts the grid shows 5
			// avatars and the text reports 7. With 4 contacts it shows all 4 and hides the count
			// while keeping its space (INVISIBLE).
			if( contacts.size() > 5) {
				tvCount.setText( getContext().getString( R.string.select_objects_006, contacts.size() ));
			}else{
				tvCount.setVisibility( View.INVISIBLE );
			}
		}
		((TextView) view.findViewById(R.id.tv_information)).setText( getString(R.string.chat_card_send) + " " + entity.entityName() );
		return view;
	}

	@Override
	public void onClick(View v)
    {
		// Maps result-button ids to negative indices. Any other id, such as the cancel button's,
		// keeps -1 and goes to BaseDialog.onClick.
		int id = v.getId();
		int index = -1;
		if ( id == R.id.alert_dialog_button_ok )
			index = -2;
		else if ( id == R.id.alert_dialog_button_yes )
			index = -4;
		else if ( id == R.id.alert_dialog_button_no )
			index = -3;
		else if ( id == R.id.alert_dialog_button_retry )
			index = -5;
		if (index < -1) {
			// Rapid repeated clicks are ignored. Otherwise the dialog is dismissed, allowing state
			// loss, before mListener receives the index.
			if (!BaseToolbarActivity.isFastMultiClick(v)) {
				dismissAllowingStateLoss();
				if (mListener != null)
					mListener.onButtonClick(this, index);
			}
		}else {
			super.onClick(v);
		}
	}

	/**
	 * Feeds the avatar grid with the first five contacts only; its items carry no data and no ids.
	 */
	class CardAvatarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size()<=5?contacts.size():5;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// 每次都新建头像视图，不复用 convertView
			CircleImageView avatarImg = new CircleImageView( getContext() );
			// Each avatar is a 36dp square converted to pixels and filled from contact i's image,
			// with the default avatar shown while it loads.
			avatarImg.setLayoutParams( new AbsListView.LayoutParams( Dimension.dip2px( 36), Dimension.dip2px(36)) );
			com.bumptech.glide.Glide.with(getContext() ).load( BusinessRequest.resolveImageUrl( contacts.get(i).getImage()) ).placeholder(R.drawable.default_avatar).into(avatarImg);
			return avatarImg;
		}
	}
}
