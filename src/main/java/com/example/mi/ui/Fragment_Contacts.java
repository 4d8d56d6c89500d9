/*
 * Entry screen with four rows, each mapped by view id to the activity it opens. An unmatched id
 * returns before startActivity, so an Intent with no target class is never launched.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.breadQ.R;
import com.example.mi.org.CompInfoActivity;

/**
 * 联系人：公司通讯录、组织架构、我的私信、我的同事
 */
public class Fragment_Contacts extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container, false);
		view.findViewById(R.id.contacts_addressbook).setOnClickListener(this);
		view.findViewById(R.id.contacts_org).setOnClickListener(this);
		view.findViewById(R.id.contacts_letter).setOnClickListener(this);
		view.findViewById(R.id.contacts_colleague).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// One Intent is reused and only its target class changes per branch; none of the four
		// passes extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.contacts_addressbook:
			intent.setClass(getActivity(), CompAddressBookActivity.class);
			break;
		case R.id.contacts_org:
			intent.setClass(getActivity(), CompInfoActivity.class);
			break;
		case R.id.contacts_letter:
			intent.setClass(getActivity(), MyPrivateLetterActivity.class);
			break;
		case R.id.contacts_colleague:
			intent.setClass(getActivity(), ContactsFriendsActivity.class);
			break;
		default:
			// Returning here keeps startActivity from running with no class set.
			return;
		}
		startActivity(intent);
	}
}
