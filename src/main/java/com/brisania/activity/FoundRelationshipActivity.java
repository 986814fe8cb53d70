/*
 * Shows the find-family screen: a list of address book contacts whose display names match a
 * pattern, under a header with three invitation actions. The actions search existing users, pick
 * from all phone contacts, or share a text invitation through the system chooser. initView must
 * run before initData because it sets context, which initData uses. getContacts reads the contacts
 * once, filling both the displayed list and the full list handed to the contact invitation screen.
 * A successful result from the search screen is passed back to this screen's caller.
 */
package com.brisania.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.adapter.FoundRelationshipAdapter;
import com.brisania.entity.PhoneContact;
import com.brisania.loved.fragment.SearchLovedFragment;
import com.brisania.main.BrisaniaBase;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 寻找家人
 */
public class FoundRelationshipActivity extends BrisaniaBase implements
		View.OnClickListener {

	private TextView tvLeft, tvTitle, tvSearch;
	/** 邀请家人 */
	private LinearLayout llContacts, llMessage;
	private ListView lvRelationship;
	/** 监护人邀请显示的联系人 */
	private List<PhoneContact> phoneContacts;
	/** 系统识别到的手机联系人 */
	private ArrayList<PhoneContact> allPhoneContacts;
	private FoundRelationshipAdapter adapter;
	/** 列表头部view */
	private View headerRelationship;
	private Context context;
	private long uid;
	/**
	 * Request code for the user search screen, checked again in onActivityResult.
	 */
	private final int REQ_INVITATION_GROWTH_USER = 0xe9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_relationship);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void onClick(View v) {
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.tv_search:
				jumpToInvitationGrowthUser();
				break;
			case R.id.ll_contacts:
				jumpToInvitationContact();
				break;
			case R.id.ll_other:
				jumpToSend();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_INVITATION_GROWTH_USER:
				// Only marks this screen's result as OK for its own caller; the screen itself
				// stays open.
				setResult(Activity.RESULT_OK);
				break;
			default:
				break;
			}

		}
	}

	private void initView() {
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvRelationship = (ListView) findViewById(R.id.lv_relationship);
		context = this;
		headerRelationship = LayoutInflater.from(context).inflate(
				R.layout.header_found_relationship, null);
		// These controls live in the inflated header, so they are looked up through it.
		tvSearch = (TextView) headerRelationship.findViewById(R.id.tv_search);

		llContacts = (LinearLayout) headerRelationship
				.findViewById(R.id.ll_contacts);
		llMessage = (LinearLayout) headerRelationship.findViewById(R.id.ll_other);

	}

	private void jumpToInvitationGrowthUser() {
		Intent intent = new Intent();
		intent.setClass(context, SearchLovedFragment.class);
		startActivityForResult(intent, REQ_INVITATION_GROWTH_USER);
	}

	private void jumpToInvitationContact() {
		Intent intent = new Intent(context, InvitationContactActivity.class);
		// Passes the full list, including contacts that the name pattern kept out of this screen's
		// list.
		intent.putExtra("allPhoneContacts", allPhoneContacts);
		startActivity(intent);
	}

	private void jumpToSend() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.text_cupple_invite1));
		intent.putExtra(
				Intent.EXTRA_TEXT,
				String.format(getString(R.string.invite_message),
						String.format("%07d", uid), "http://www.family-diary.example/app/download "));
		startActivity(Intent.createChooser(intent,
				getString(R.string.text_cupple_invite1)));
	}

	private void initData() {
		// A missing stored uid reads as 0, which the invitation text then shows as 0000000.
		uid = PreferencesUtils.getLong(context, "uid", 0);
		tvTitle.setText("寻找家人");
		getContacts();
		adapter = new FoundRelationshipAdapter(context, phoneContacts, imageLoader);
		// The header is added before setAdapter, as older platform levels require.
		lvRelationship.addHeaderView(headerRelationship);
		lvRelationship.setAdapter(adapter);

	}

	private void initEvent() {
		tvLeft.setOnClickListener(this);
		llMessage.setOnClickListener(this);
		llContacts.setOnClickListener(this);
		tvSearch.setOnClickListener(this);

	}

	/**
	 * 获取联系人
	 */
	private void getContacts() {
		phoneContacts = new ArrayList<PhoneContact>();
		allPhoneContacts = new ArrayList<PhoneContact>();

		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor cursor = cr
				.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID,
						Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID },
						null, null, null);
		// The query returns one row per phone number. contactId holds the last accepted contact,
		// so later rows of that contact are skipped only when they come directly after it, since
		// no sort order is requested.
		long contactId = -1;
		while (cursor.moveToNext()) {
			PhoneContact phoneContact = new PhoneContact();
			long contactid = cursor.getLong(0);
			if (contactId != contactid) {
				// 取得电话号码
				String phone = cursor.getString(2);
				// A number shorter than 11 characters is skipped without updating contactId, so
				// the next row of the same contact is still tried.
				if (phone.length() < 11) {
					continue;
				}
				contactId = contactid;

				phoneContact.setContactId(contactId);

				// 取号码的后11位
				phone = phone.substring(phone.length() - 11);
				// A number that fails the mobile check is not stored, but the contact is still
				// added with its name and avatar.
				if (BrisaniaHelper.isMobileNumber(phone)) {
					phoneContact.setPhoneNum(phone);
				}
				phoneContact.setName(cursor.getString(1));
				long photoid = cursor.getLong(3);
				// A contact with a photo gets its contact URI as the avatar; otherwise a fixed
				// drawable URI is used.
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI,
							contactId);
					String avatarUri = uri.toString();
					phoneContact.setAvatarUrl(avatarUri);
				} else {
					phoneContact
							.setAvatarUrl("drawable://2131165271");
				}
				allPhoneContacts.add(phoneContact);
				// Only contacts whose display name matches BrisaniaHelper.inviteType are shown in
				// this list. Every accepted contact still goes into allPhoneContacts, which is
				// passed on to the contact invitation screen.
				Pattern inviteType = Pattern.compile(BrisaniaHelper.inviteType);
				Matcher matcher = inviteType.matcher(phoneContact.getName());
				if (matcher.find()) {
					phoneContacts.add(phoneContact);
				}
			}
		}

		// The cursor is closed only after every row has been read.
		cursor.close();
	}

	
}
