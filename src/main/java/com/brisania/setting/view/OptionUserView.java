/*
 * Builds the personal profile editing screen in code, laid out like the baby editing screen: a
 * title bar at the top and a scroll view below it holding a vertical column of white rows on a
 * light grey background. The constructor creates the rows in display order and passes each to
 * addItem with its top margin. The getters expose the title bar and the rows for filling and
 * reading.
 */
package com.brisania.setting.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brisania.App.BrisaniaHelper;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

/**
 * 个人资料编辑页：顶部标题栏（左返回、右保存），下面依次是头像、昵称、生日、性别、手机和邮箱。
 */
public class OptionUserView extends RelativeLayout {

	private final BrisaniaTop mBrisaniaTop;
	private final SettingItem mAvatarItem;
	private final SettingEditItem nameItem;
	private final SettingTextItem birthdayItem;
	private final SettingSwitchItem sexItem;
	private final SettingEditItem telephoneItem;
	private final SettingEditItem emailItem;

	public BrisaniaTop getmBrisaniaTop() {
		return mBrisaniaTop;
	}

	public SettingItem getmAvatarItem() {
		return mAvatarItem;
	}

	public SettingEditItem getNameItem() {
		return nameItem;
	}

	public SettingTextItem getBirthdayItem() {
		return birthdayItem;
	}

	public SettingSwitchItem getSexItem() {
		return sexItem;
	}

	public SettingEditItem getTelephoneItem() {
		return telephoneItem;
	}

	public SettingEditItem getEmailItem() {
		return emailItem;
	}

	public OptionUserView(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#F0F0F0"));

		mBrisaniaTop = new BrisaniaTop(context, R.drawable.icon_return, R.string.wp8_title_user_info,
				R.string.text_save);
		// Gives the title bar an id so the scroll view can be laid out below it.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		addView(mBrisaniaTop, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);

		mAvatarItem = new SettingItem(context, R.string.wp8_avatar);
		mAvatarItem.addAvatar();
		addItem(itemLayout, mAvatarItem, BrisaniaHelper.px2dim(20));

		nameItem = new SettingEditItem(context, R.string.wp8_user_name, true);
		addItem(itemLayout, nameItem, BrisaniaHelper.px2dim(20));

		birthdayItem = new SettingTextItem(context, R.string.wp8_birthday, false);
		addItem(itemLayout, birthdayItem, 1);

		sexItem = new SettingSwitchItem(context, R.string.wp8_sex, true);
		addItem(itemLayout, sexItem, 1);

		telephoneItem = new SettingEditItem(context, R.string.wp8_telephone, true);
		// The telephone row opens a new group with a 20-unit gap; the email row right after it
		// uses 1, so only a one-pixel strip of grey shows between them as a divider.
		addItem(itemLayout, telephoneItem, BrisaniaHelper.px2dim(20));

		emailItem = new SettingEditItem(context, R.string.wp8_email, true);
		addItem(itemLayout, emailItem, 1);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(itemLayout, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
				ScrollView.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams scrollViewRLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// With height MATCH_PARENT, this rule limits the scroll view to the area under the title
		// bar instead of covering it.
		scrollViewRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		addView(scrollView, scrollViewRLP);
	}

	/**
	 * Rows are white over the grey parent, so the top margin decides whether a gap or a thin line
	 * separates a row from the one above.
	 */
	private void addItem(LinearLayout itemLayout, RelativeLayout item, int topMargin) {
		item.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams itemLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLLP.topMargin = topMargin;
		itemLayout.addView(item, itemLLP);
	}
}
