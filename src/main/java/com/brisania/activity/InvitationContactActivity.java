/*
 * Lists the phone's contacts, each with an invite button, and filters the list as the search text
 * changes. onCreate reads the uid from preferences and builds the views. It then fills allContacts
 * from the "allPhoneContacts" extra, or from the contacts provider when that extra is absent or
 * empty, and calls filter(""). filter() rebuilds shownContacts, refreshes the adapter and sets the
 * empty-state text. A row's button builds the invite text from the uid and opens an SMS draft or
 * the share chooser.
 */
package com.brisania.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.entity.PhoneContact;
import com.brisania.main.BrisaniaBase;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 邀请手机联系人：列出通讯录联系人（FoundRelationshipActivity 通过 extra "allPhoneContacts" 传入，
 * 没有时从 ContactsContract 读取），可按姓名或号码筛选；点“邀请”给该号码发送邀请短信（内容同
 * FoundRelationshipActivity 的分享文字），没有号码时改用系统分享。
 */
public class InvitationContactActivity extends BrisaniaBase {

	/**
	 * Second argument of the invite message format, after the padded uid.
	 */
	private static final String DOWNLOAD_URL = "http://www.family-diary.example/app/download ";

	private BrisaniaTop mBrisaniaTop;
	private EditText etSearch;
	private TextView tvEmpty;
	private ListView lvContacts;

	/**
	 * allContacts is loaded once in onCreate. shownContacts is the filtered subset the adapter
	 * reads, and only filter() rebuilds it.
	 */
	private final List<PhoneContact> allContacts = new ArrayList<PhoneContact>();
	private final List<PhoneContact> shownContacts = new ArrayList<PhoneContact>();
	private ContactAdapter adapter;
	/**
	 * Read with default 0, which appears as "0000000" in the invite text.
	 */
	private long uid;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_contact);
		uid = PreferencesUtils.getLong(this, "uid", 0L);
		// initView runs before this point because filter() uses adapter and tvEmpty.
		initView();

		Object passed = getIntent().getSerializableExtra("allPhoneContacts");
		// Elements of other types are skipped. An empty list counts as missing and triggers
		// reading the device contacts instead.
		if (passed instanceof List && !((List<?>) passed).isEmpty()) {
			for (Object o : (List<Object>) passed) {
				if (o instanceof PhoneContact) {
					allContacts.add((PhoneContact) o);
				}
			}
		} else {
			allContacts.addAll(readPhoneContacts());
		}
		filter("");
	}

	private void initView() {
		mBrisaniaTop = new BrisaniaTop(this, R.drawable.icon_return, "邀请通讯录好友", null);
		FrameLayout topFL = (FrameLayout) findViewById(R.id.fl_invitation_contact_top);
		topFL.addView(mBrisaniaTop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mBrisaniaTop.onLeftClicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etSearch = (EditText) findViewById(R.id.et_invitation_contact_search);
		tvEmpty = (TextView) findViewById(R.id.tv_invitation_contact_empty);
		lvContacts = (ListView) findViewById(R.id.lv_invitation_contact);
		adapter = new ContactAdapter(this);
		lvContacts.setAdapter(adapter);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString().trim());
			}
		});
	}

	private void filter(String keyword) {
		shownContacts.clear();
		for (PhoneContact contact : allContacts) {
			// Case-sensitive substring match on the name or the stored digits. An empty keyword
			// keeps everyone, and "138" keeps any number containing 138.
			if (keyword.length() == 0
					|| (contact.getName() != null && contact.getName().contains(keyword))
					|| (contact.getPhoneNum() != null && contact.getPhoneNum().contains(keyword))) {
				shownContacts.add(contact);
			}
		}
		adapter.notifyDataSetChanged();
		// The text tells an empty address book apart from no match; it is visible only when the
		// filtered list is empty.
		tvEmpty.setText(allContacts.isEmpty() ? "没有找到手机联系人" : "没有符合条件的联系人");
		tvEmpty.setVisibility(shownContacts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * One entry per contact with the last 11 digits of its first mobile-length number, sorted by
	 * name. Empty when contacts cannot be read (for example without the permission).
	 */
	private List<PhoneContact> readPhoneContacts() {
		List<PhoneContact> contacts = new ArrayList<PhoneContact>();
		Set<Long> seen = new HashSet<Long>();
		Cursor cursor = null;
		try {
			// The query returns one row per phone number, so a contact with several numbers
			// appears several times.
			cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID }, null,
					null, Phone.DISPLAY_NAME + " ASC");
			while (cursor != null && cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				// A contact is marked seen only after a usable number, so a short first number
				// does not block a longer later one.
				if (seen.contains(contactId)) {
					continue;
				}
				String phone = cursor.getString(2);
				if (phone == null) {
					continue;
				}
				// Keeps digits only, then the last 11. For example, "+86 138-1234-5678" becomes
				// "8613812345678" and is stored as "13812345678".
				phone = phone.replaceAll("[^0-9]", "");
				if (phone.length() < 11) {
					continue;
				}
				seen.add(contactId);
				PhoneContact contact = new PhoneContact();
				contact.setContactId(contactId);
				contact.setName(cursor.getString(1));
				contact.setPhoneNum(phone.substring(phone.length() - 11));
				// A positive photo id only tells that a photo exists; the stored avatar value is
				// the contact's own URI.
				if (cursor.getLong(3) > 0) {
					contact.setAvatarUrl(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
							.toString());
				}
				contacts.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}

	private String getInviteText() {
		// The uid is zero-padded to seven digits, so 1234 becomes "0001234".
		return String.format(getString(R.string.invite_message), String.format("%07d", uid), DOWNLOAD_URL);
	}

	/**
	 * Opens an SMS draft with the invite text to the contact's number, or the share chooser when
	 * the contact has no number or no SMS app is present.
	 */
	private void invite(PhoneContact contact) {
		String text = getInviteText();
		if (contact.getPhoneNum() != null && contact.getPhoneNum().length() > 0) {
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhoneNum()));
			sms.putExtra("sms_body", text);
			try {
				startActivity(sms);
				// The share fallback below runs only when there is no number or no activity
				// handles the SMS intent.
				return;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_cupple_invite1));
		share.putExtra(Intent.EXTRA_TEXT, text);
		try {
			startActivity(Intent.createChooser(share, getString(R.string.text_cupple_invite1)));
		} catch (ActivityNotFoundException e) {
			showBrisaniaCenterToast("没有可用的分享方式");
		}
	}

	private class ContactAdapter extends BaseAdapter {
		private final Context context;

		ContactAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return shownContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return shownContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				float density = context.getResources().getDisplayMetrics().density;
				// 12 dp converted to pixels with rounding: at density 2.0 this gives 24 px, and
				// the button uses half of that vertically.
				int pad = (int) (12 * density + 0.5f);
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));

				holder = new ViewHolder();
				LinearLayout texts = new LinearLayout(context);
				texts.setOrientation(LinearLayout.VERTICAL);
				// Width 0 with weight 1 lets the name and number column take all the space the
				// invite button leaves.
				row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				holder.tvName = new TextView(context);
				holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.tvName.setTextColor(Color.parseColor("#333333"));
				holder.tvName.setSingleLine(true);
				texts.addView(holder.tvName);
				holder.tvPhone = new TextView(context);
				holder.tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				holder.tvPhone.setTextColor(Color.parseColor("#999999"));
				holder.tvPhone.setSingleLine(true);
				texts.addView(holder.tvPhone);

				holder.tvInvite = new TextView(context);
				holder.tvInvite.setText("邀请");
				holder.tvInvite.setGravity(Gravity.CENTER);
				holder.tvInvite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				holder.tvInvite.setTextColor(Color.WHITE);
				holder.tvInvite.setBackgroundColor(Color.parseColor("#5FA863"));
				holder.tvInvite.setPadding(pad, pad / 2, pad, pad / 2);
				row.addView(holder.tvInvite, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				convertView = row;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PhoneContact contact = shownContacts.get(position);
			holder.tvName.setText(contact.getName() == null ? "" : contact.getName());
			holder.tvPhone.setText(contact.getPhoneNum() == null ? "" : contact.getPhoneNum());
			// Set on every bind, because a recycled row must invite the contact at its current
			// position.
			holder.tvInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps for which isFastDoubleClick() returns true are ignored.
					if (!DoubleClickUtils.isFastDoubleClick()) {
						invite(contact);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Stored as the row's tag, so recycled rows reuse their three text views instead of building
	 * them again.
	 */
	private static class ViewHolder {
		TextView tvName;
		TextView tvPhone;
		TextView tvInvite;
	}
}
