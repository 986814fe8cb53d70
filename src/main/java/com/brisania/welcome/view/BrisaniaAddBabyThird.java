/*
 * Fills in birth date and gender on the BabyInfo received in the intent and posts it to the server
 * with the CreateBaby task. The top bar and a body with a date picker, two radio buttons and a
 * done button are built in code inside the inherited bodyLayout. A progress dialog covers the
 * request; success stores the returned timeline id under "tid" and starts the main activity, a
 * failed request shows a cry face, and a server error shows its reason.
 */
package com.brisania.welcome.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.brisania.App.BrisaniaHelper;
import com.brisania.Template.BrisaniaTemplate;
import com.brisania.activity.BrisaniaMainActivity;
import com.brisania.data.UserView;
import com.brisania.setting.data.BabyInfo;
import com.brisania.widget.BrisaniaTop;
import com.brisania.xutils.PreferencesUtils;
import com.brisania.xutils.ViewIdGenerator;
import com.meet.baby.R;

import java.util.Calendar;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 添加宝贝第三步：生日和性别，然后保存宝贝
 */
public class BrisaniaAddBabyThird extends BrisaniaTemplate {

	private BabyInfo babyInfo;
	private DatePicker birthday;
	private RadioGroup gender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the serializable extra "BabyInfo"; the done handler writes into this object
		// and CreateBaby sends it.
		babyInfo = (BabyInfo) getIntent().getSerializableExtra("BabyInfo");
		mBrisaniaTop = new BrisaniaTop(this, null, "宝贝生日", null);
		// Needs an id so the body can be laid out BELOW it.
		mBrisaniaTop.setId(ViewIdGenerator.getId());
		mBrisaniaTopRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mBrisaniaTopRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyLayout.addView(mBrisaniaTop, mBrisaniaTopRLP);
		bodyLayout.setBackgroundDrawable(BrisaniaHelper.BrisaniaRoundShape("#FFFFFF", 0));
		mBrisaniaTop.onLeftClicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		birthday = new DatePicker(this);
		body.addView(birthday);
		gender = new RadioGroup(this);
		gender.setOrientation(LinearLayout.HORIZONTAL);
		String[] genders = {"男孩", "女孩"};
		for (int i = 0; i < genders.length; i++) {
			RadioButton rb = new RadioButton(this);
			// Ids 1 and 2 instead of indexes, because the done handler maps id 2 to gender 1 and
			// anything else to 0; check(1) preselects the first button.
			rb.setId(i + 1);
			rb.setText(genders[i]);
			gender.addView(rb);
		}
		gender.check(1);
		body.addView(gender);
		Button done = new Button(this);
		done.setText("完成");
		body.addView(done);
		LayoutParams bodyRLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bodyRLP.addRule(RelativeLayout.BELOW, mBrisaniaTop.getId());
		bodyLayout.addView(body, bodyRLP);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Only the date is set and the time of day stays the current one; DatePicker
				// months start at 0 like Calendar's, so 3 March passes month 2, Calendar.MARCH.
				c.set(birthday.getYear(), birthday.getMonth(), birthday.getDayOfMonth());
				babyInfo.setBirthdate(c.getTimeInMillis());
				babyInfo.setGender(gender.getCheckedRadioButtonId() == 2 ? 1 : 0);
				// A role id of 0 becomes 1; any other value is kept.
				if (babyInfo.getRoleId() == 0) {
					babyInfo.setRoleId(1);
				}
				// A fresh task on each click, since an AsyncTask instance can be executed only
				// once.
				new CreateBaby().execute();
			}
		});
	}

	private class CreateBaby extends AsyncTask<Void, Void, UserView> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected UserView doInBackground(Void... params) {
			try {
				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
				// The Jackson converter writes babyInfo as the JSON request body and reads the
				// reply into UserView.
				restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
				ResponseEntity<UserView> response = restTemplate.exchange(
						"https://www.babyapp.example/mobile/timeline/modify2", HttpMethod.POST,
						new HttpEntity<BabyInfo>(babyInfo, requestHeaders), UserView.class);
				return response.getBody();
			} catch (RestClientException e) {
				// Only RestClientException is caught; null tells onPostExecute the request failed.
				return null;
			}
		}

		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			if (result == null) {
				showCryFace(getString(R.string.bad_network));
			} else if ("0".equals(result.getErrorCode())) {
				PreferencesUtils.putLong(BrisaniaAddBabyThird.this, "tid", result.getTimelineId());
				Intent intent = new Intent(BrisaniaAddBabyThird.this, BrisaniaMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				showBrisaniaHintLast(result.getErrorReason());
			}
		}
	}
}
