/*
 * Lets the user create a new baby profile or edit an existing one, then sends the form to the
 * server. In edit mode an AsyncTask fetches the profile and fills the form. The avatar comes from
 * the camera or gallery and then goes through a square crop. Name, birthday, gender, family role
 * and description are kept in fields that the save task reads. After a successful save of a new
 * baby or of the currently selected baby, the profile is fetched again through Volley. That result
 * updates the cached baby list and the selected tid in preferences, is broadcast to two receivers,
 * and closes the screen.
 */
package com.brisania.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.adapter.PopChooseListAdapter;
import com.brisania.common.ChooseDialogCreator;
import com.brisania.crop.Crop;
import com.brisania.data.AllBabyView;
import com.brisania.data.FamilyRoleView;
import com.brisania.data.UserView;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.setting.data.BabyInfo;
import com.brisania.tool.PromptTool;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.makeramen.RoundedImageView;
import com.meet.baby.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class BrisaniaBabyInfoActivity extends BrisaniaBase implements View.OnClickListener {

	private TextView backTv, saveTv, titleTv, birthDayTv, sexTv, relativesTv;
	private RelativeLayout userHeaderRL, nicknameRL, birthdayRL,
			babySexRL, relativesRL, popBgRL;
	private RoundedImageView headerImg;
	private EditText nickNameEdit, introduceEdit;
	
	private Dialog chooseDialog;
	private Dialog chooseSexDialog;
	/**
	 * Content Uri inserted into MediaStore before the camera is launched; the request-10 branch of
	 * onActivityResult reads it back.
	 */
	protected Uri photoUri;

	private DatePickerDialog mDatePickerDialog;
	/**
	 * Birthday parts in Calendar form, so month is zero-based. They start as today and are
	 * overwritten by handleData or the date picker, and the save task sends them.
	 */
	private int year, month, day;
	private Calendar mCalendar;

	/**
	 * uid and currentTid come from preferences, where currentTid is the stored "tid". tid is the
	 * "babyId" intent extra and is 0 when absent.
	 */
	private long uid, currentTid, tid;
	/**
	 * One-based index into the role name list, so the first role is 1; create mode presets it to
	 * 1.
	 */
	private int roleId;
	/**
	 * Profile loaded from the server in edit mode; it stays null in create mode.
	 */
	private AllBabyView allBabyView;
	/**
	 * Local file path of a newly chosen avatar, replaced by the cropped file's path after
	 * cropping; when non-null, the save task uploads the image.
	 */
	private String picUrl;

	private View popView;
	private ListView popChooseLv;
	private TextView popCancleTv;
	private List<String> popChooseList;
	private PopChooseListAdapter popChooseListAdapter;

	private ArrayList<FamilyRoleView> familyRoleViews;
	private ArrayList<AllBabyView> mAllBabyViews;
	/**
	 * Stays true until the role list has been filled once; after that the same popup is shown
	 * again without rebuilding it.
	 */
	private boolean isFirst = true;

	/**
	 * 0 is shown as "王子" and 1 as "公主".
	 */
	private int sexId = 0;
	/**
	 * currentBaby is set when the edited tid equals the stored selected tid, so the save refreshes
	 * the app-wide selection.
	 */
	private boolean createBaby = false, currentBaby = false;

	/**
	 * Suffix for cropped file names, raised after each successful crop so every crop writes a new
	 * file.
	 */
	private int code = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_info);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// initView must run first because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		backTv = (TextView) findViewById(R.id.tv_left);
		titleTv = (TextView) findViewById(R.id.tv_title);
		saveTv = (TextView) findViewById(R.id.tv_right);

		userHeaderRL = (RelativeLayout) findViewById(R.id.user_header_rl);
		nicknameRL = (RelativeLayout) findViewById(R.id.nickname_rl);
		birthdayRL = (RelativeLayout) findViewById(R.id.birthday_rl);
		babySexRL = (RelativeLayout) findViewById(R.id.baby_sex_rl);
		relativesRL = (RelativeLayout) findViewById(R.id.relatives_rl);

		headerImg = (RoundedImageView) findViewById(R.id.user_header_img);

		nickNameEdit = (EditText) findViewById(R.id.nickname_edit);
		birthDayTv = (TextView) findViewById(R.id.birthday_tv);
		sexTv = (TextView) findViewById(R.id.sex_tv);
		relativesTv = (TextView) findViewById(R.id.relatives_tv);
		introduceEdit = (EditText) findViewById(R.id.introduce_edit);

		// Inflated once with no parent and reused every time the role popup is shown.
		popView = getLayoutInflater().inflate(R.layout.popup_choose_list, null);
		popBgRL = (RelativeLayout) popView.findViewById(R.id.pop_list_main);
		popChooseLv = (ListView) popView.findViewById(R.id.pop_choose_List);
		popCancleTv = (TextView) popView.findViewById(R.id.pop_cancel_tv);

	}

	private void initData() {
		uid = PreferencesUtils.getLong(this, "uid", 0);
		currentTid = PreferencesUtils.getLong(this, "tid", 0);
		Intent intent = getIntent();
		tid = intent.getLongExtra("babyId", 0);
		createBaby = intent.getBooleanExtra("create", false);

		// Placeholder avatar until handleData loads the remote one.
		headerImg.setImageResource(R.drawable.avatar_default);

		if (currentTid == tid) {
			currentBaby = true;
		}
		// Loads the cached baby list in the background; BrisaniaFreshBabyInfo updates it after a
		// save.
		new GetAllBabyView().execute();

		// Create mode fetches nothing and defaults the role to the first entry.
		if (createBaby) {
			titleTv.setText("创建宝贝");
			roleId = 1;
		} else {
			titleTv.setText("宝贝信息");
			new BrisaniaGetBabyInfo().execute();
		}

		saveTv.setVisibility(View.VISIBLE);
		mCalendar = Calendar.getInstance();

		// Today's date is the default; in edit mode handleData later replaces it with the stored
		// birthdate.
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);

		// Starts empty; showChooseRoleList fills it on the first role tap.
		popChooseList = new ArrayList<String>();
		popChooseListAdapter = new PopChooseListAdapter(this, popChooseList);
		popChooseLv.setAdapter(popChooseListAdapter);
	}

	private void initEvent() {
		backTv.setOnClickListener(this);
		saveTv.setOnClickListener(this);
		userHeaderRL.setOnClickListener(this);
		nicknameRL.setOnClickListener(this);
		birthdayRL.setOnClickListener(this);
		babySexRL.setOnClickListener(this);
		relativesRL.setOnClickListener(this);
		popBgRL.setOnClickListener(this);
		popCancleTv.setOnClickListener(this);
		popChooseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					relativesTv.setText(popChooseList.get(position));
					relativesTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
					// List position maps to a one-based role id, e.g. tapping the third name sets
					// roleId to 3.
					roleId = position + 1;
					dismissPopWindow();
				}

			}
		});

	}

	/**
	 * Checks that there is an avatar, either a newly picked file or a non-empty existing URL, and
	 * a non-blank name. Save is then disabled until the task's onPostExecute enables it again,
	 * which blocks double submission.
	 */
	private void modifyBabyInfo() {
		if (picUrl == null && 
				(allBabyView == null || allBabyView.getTimelineAttachmentUrl() == null
				|| allBabyView.getTimelineAttachmentUrl().length() == 0)) {
			showBrisaniaCenterToast("还没有给宝贝选择头像哟～");
		} else if (nickNameEdit.getText().toString().trim().isEmpty()) {
			showBrisaniaCenterToast("还没有给宝贝起名字哟～");
		} else {
			saveTv.setClickable(false);
			showLoadingProgressDialog();
			new BrisaniaHttpCreateBabyProfile().execute();
		}
	}

	/**
	 * The dialog is built on first use and reused; each choice updates both the label and sexId.
	 */
	private void showSexChooseWindow() {
		if (chooseSexDialog == null) {
			ChooseDialogCreator creator = new ChooseDialogCreator();

			chooseSexDialog = creator.createDialog(BrisaniaBabyInfoActivity.this,
					"王子", "公主", new ChooseDialogCreator.OnChooseListener() {

						@Override
						public void onOneClick() {
							chooseSexDialog.dismiss();
							sexTv.setText("王子");
							sexTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
							sexId = 0;
						}

						@Override
						public void onTowClick() {
							chooseSexDialog.dismiss();
							sexTv.setText("公主");
							sexTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
							sexId = 1;
						}

						@Override
						public void onCancelClick() {
							chooseSexDialog.dismiss();
						}
					});
		}

		chooseSexDialog.show();
	}

	/**
	 * Built on first use and reused; the two options start the camera or the gallery picker.
	 */
	private void showChooseWindow() {
		if (chooseDialog == null) {
			ChooseDialogCreator creator = new ChooseDialogCreator();
			chooseDialog = creator.createDialog(BrisaniaBabyInfoActivity.this,
					"拍照", "相册", new ChooseDialogCreator.OnChooseListener() {

						@Override
						public void onOneClick() {
							chooseDialog.dismiss();
							jumpToCamera();

						}

						@Override
						public void onTowClick() {
							chooseDialog.dismiss();
							jumpToLocalPic();
						}

						@Override
						public void onCancelClick() {
							chooseDialog.dismiss();
						}
					});
		}

		chooseDialog.show();
	}

	private void jumpToCamera() {
		try {
			ContentValues values = new ContentValues();
			// Inserts an empty image row so the camera has a Uri to write into; any exception here
			// or at launch is only printed and no camera opens.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Request code 11 sends the picked image to the gallery branch of onActivityResult.
	 */
	private void jumpToLocalPic() {
		try {
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_PICK);
			startActivityForResult(i, 11);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new picker seeded with the current year, month and day on every tap. It also writes
	 * those values to the birthday label right away, so the label shows a date even if the picker
	 * is dismissed.
	 */
	private void showDateDialog() {
		mDatePickerDialog = new DatePickerDialog(
				BrisaniaBabyInfoActivity.this,
				R.style.TransparentDialog,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						setmDatePicker(year, monthOfYear, dayOfMonth);
					}
				}, year, month, day);
		setmDatePicker(year, month, day);
	}

	/**
	 * Shows the zero-based month plus one and pads month and day to two digits, e.g. month 0, day
	 * 5 is shown as "-01-05".
	 */
	private void setmDatePicker(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		mCalendar.set(year, month, day);
		birthDayTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
		birthDayTv.setText(year + "-"
				+ new DecimalFormat("00").format((month + 1)) + "-"
				+ new DecimalFormat("00").format(day));
	}

	private void handleData() {
		// Appends a size suffix to the stored avatar URL to load a smaller image.
		imageLoader.displayImage(allBabyView.getTimelineAttachmentUrl()+"/150x150", headerImg, BrisaniaApplication.getDefaultOptions());
		
		if (allBabyView.getName() != null) {
			nickNameEdit.setText(allBabyView.getName());
			nickNameEdit.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
		}
		if (allBabyView.getBirthdate() != null) {
			// Also updates year, month and day so that saving without touching the picker sends
			// the stored birthdate again.
			mCalendar.setTime(allBabyView.getBirthdate());
			year = mCalendar.get(Calendar.YEAR);
			month = mCalendar.get(Calendar.MONTH);
			day = mCalendar.get(Calendar.DAY_OF_MONTH);
			birthDayTv.setText(DateDifferent.converDatetoString(allBabyView.getBirthdate(), 6));
			birthDayTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
		}
		if (allBabyView.getGender() != null) {
			sexId = allBabyView.getGender();
			sexTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
			// Any gender other than 0 is shown as the second option.
			if (sexId == 0) {
				sexTv.setText("王子");
			} else {
				sexTv.setText("公主");
			}
		}
		if (allBabyView.getFamilyRoleName() != null) {
			relativesTv.setTextColor(getResources().getColor(R.color.rgb_40_40_40));
			relativesTv.setText(allBabyView.getFamilyRoleName());
		}
		if (allBabyView.getDescription() != null) {
			introduceEdit.setText(allBabyView.getDescription());
		}
	}

	/**
	 * Fetches the profile for tid. A RestClientException is recorded as status -1, which gets a
	 * network toast; a 200 with a body fills the form, and any other status changes nothing.
	 */
	class BrisaniaGetBabyInfo extends AsyncTask<String, Void, AllBabyView> {

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected AllBabyView doInBackground(String... params) {
			HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
			RestTemplate restTemplate = new RestTemplate();
			// The converters are added to the template's defaults; the Jackson one maps the JSON
			// body to AllBabyView.
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
			try {
				ResponseEntity<AllBabyView> response = restTemplate.exchange(
								"http://www.babyhome.example/mobile/timeline/?tid={tid}", HttpMethod.GET,
								requestEntity,
								AllBabyView.class, tid);
				mHttpStatusCode = response.getStatusCode().value();
				return response.getBody();
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				return null;
			}
		}

		@Override
		protected void onPostExecute(AllBabyView result) {
			dismissProgressDialog();	
			if(mHttpStatusCode == -1){
				PromptTool.showNetWorkToast(BrisaniaBabyInfoActivity.this, R.string.bad_network);
			}else if (mHttpStatusCode == 200 && result != null) {
				allBabyView = result;
				handleData();
			}
		}
	}

	/**
	 * Splits the cached comma-joined names. Java's split drops the trailing empty piece left by
	 * the final comma, e.g. "A,B," gives two names. The names are appended, so this relies on
	 * isFirst to run once.
	 */
	private void showChooseRoleList() {

		String[] mRoleNames = PreferencesUtils.getString(
				getApplicationContext(), "RoleName").split(
				",");
		Collections.addAll(popChooseList, mRoleNames);
		popChooseListAdapter.notifyDataSetChanged();
		showCenterPopWindow(popView, findViewById(R.id.baby_info_main));

	}

	/**
	 * Fetches the family roles and caches their names in preferences as one string, so later
	 * screens skip the request. It then shows the list. If parsing fails, only a stack trace is
	 * printed and isFirst stays true, so the next tap tries again.
	 */
	private void BrisaniaHttpFamilyRoles() {
		String url = "http://www.babyhome.example/mobile/family/role";
		BrisaniaHttpGet request = new BrisaniaHttpGet(url,
				volleyHeaders, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dismissProgressDialog();
						try {
							// Unknown JSON properties are ignored instead of failing the parse.
							familyRoleViews = (ArrayList<FamilyRoleView>) new ObjectMapper()
									.configure(
											DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
											false)
									.readValue(
											response,
											new TypeReference<List<FamilyRoleView>>() {
											});

							String[] mRoleNames = getRoleName(familyRoleViews);

							StringBuilder mRoleNameBuild = new StringBuilder();
							// Each name is followed by a comma, e.g. ["A","B"] becomes "A,B,".
							for (int i = 0; i < mRoleNames.length; i++) {
								mRoleNameBuild.append(mRoleNames[i]).append(",");
							}

							PreferencesUtils.putString(
									getApplicationContext(),
									"RoleName",
									mRoleNameBuild.toString());
							showChooseRoleList();

							isFirst = false;

						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						PromptTool
								.showNetWorkToast(BrisaniaBabyInfoActivity.this, R.string.bad_network);
					}
				});

		BrisaniaVolley.addRequest(request);
	}
	
	private class BrisaniaHttpCreateBabyProfile extends
			AsyncTask<Void, Void, UserView> {
		private BabyInfo babyInfo;

		/**
		 * Reads the form on the UI thread before the background step. Create mode leaves tid
		 * unset. The image is Base64 encoded from picUrl and given the current milliseconds as a
		 * file name, only when a new picture was chosen.
		 */
		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
			babyInfo = new BabyInfo();
			babyInfo.setUid(uid);
			if (!createBaby) {
				babyInfo.setTid(tid);
			}
			babyInfo.setNickname(nickNameEdit.getText().toString().trim());
			babyInfo.setDescription(introduceEdit.getText().toString().trim());

			babyInfo.setBirthdate(getLongTimeFromCalendar(year, month, day));
			babyInfo.setGender(sexId);
			babyInfo.setRoleId(roleId);
			
			if (picUrl != null) {
				babyInfo.setFileName(System.currentTimeMillis() + "");
				babyInfo.setFileData(getBase64ImgFromPath(picUrl, 0));
			}
		}

		@Override
		protected UserView doInBackground(Void... params) {
			try {
				HttpEntity<BabyInfo> requestEntity = new HttpEntity<BabyInfo>(
						babyInfo, requestHeaders);

				RestTemplate restTemplate = new RestTemplate();
				restTemplate.getMessageConverters().add(
						new StringHttpMessageConverter());
				restTemplate.getMessageConverters().add(
						new MappingJackson2HttpMessageConverter());
				// Sends the BabyInfo as JSON and maps the reply to UserView, storing the status
				// code the same way as the fetch task.
				ResponseEntity<UserView> response = restTemplate.exchange(
						"http://www.babyhome.example/mobile/timeline/modify2", HttpMethod.POST,
						requestEntity, UserView.class);
				mHttpStatusCode = response.getStatusCode().value();
				return response.getBody();
			} catch (RestClientException e) {
				mHttpStatusCode = -1;
				return null;
			}
		}

		@Override
		protected void onPostExecute(UserView result) {
			dismissProgressDialog();
			saveTv.setClickable(true);
			if(mHttpStatusCode == -1){
				PromptTool.showNetWorkToast(BrisaniaBabyInfoActivity.this, R.string.bad_network);
			}else if (mHttpStatusCode == 200 && result != null && result.getErrorCode().equalsIgnoreCase("0")) {
				PromptTool.showFinishToast(BrisaniaBabyInfoActivity.this, R.string.save_success);
				if (createBaby) {
					// A new baby is refreshed using the timeline id the server returned.
					BrisaniaFreshBabyInfo(result.getTimelineId());
				} else {
					if (currentBaby) {
						BrisaniaFreshBabyInfo(tid);
					} else {
						// Editing a baby that is not the selected one only closes the screen, with
						// no refresh or broadcast.
						finish();
					}
				}
			} else {
				if (result != null) {
					// Shows the server's reason when there is a body, otherwise a generic busy
					// message.
					showBrisaniaHintLast(result.getErrorReason());
				} else {
					showBrisaniaHintLast("服务器繁忙，请稍后再试");
				}
			}
		}
	}

	/**
	 * Fetches the saved profile and merges it into mAllBabyViews. It stores its avatar, id and
	 * JSON in preferences, making this baby the selected one, then notifies two broadcast
	 * receivers and finishes. A parse error only dismisses the dialog and leaves the screen open.
	 */
	private void BrisaniaFreshBabyInfo(Long tid) {
		String url = "http://www.babyhome.example" +String.format("/mobile/timeline/?tid=%s",tid);

		BrisaniaHttpGet httpRequest = new BrisaniaHttpGet(
				url, volleyHeaders,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						dismissProgressDialog();
						try {
							AllBabyView mAllBabyView = new ObjectMapper()
									.readValue(
											jsonString,
											AllBabyView.class);
							if (createBaby) {
								// The list can still be null if GetAllBabyView failed or no cached
								// list exists.
								if (mAllBabyViews == null) {
									mAllBabyViews = new ArrayList<AllBabyView>();
								}
								// A created baby is appended to the end of the list.
								mAllBabyViews.add(mAllBabyView);
								
							} else {
								if (mAllBabyViews == null) {
									mAllBabyViews = new ArrayList<AllBabyView>();
								}
								// Replaces every entry with the same id; if none matches, the list
								// is left as it was.
								for (int i = 0; i < mAllBabyViews.size(); i++) {
									if (mAllBabyViews.get(i).getId().equals(mAllBabyView.getId())) {
										mAllBabyViews.set(i, mAllBabyView);
									}
								}
							}
							PreferencesUtils.putLong(BrisaniaBabyInfoActivity.this, "BAttachmentId", mAllBabyView.getAttachmentId());
							PreferencesUtils.putString(BrisaniaBabyInfoActivity.this, "BAttachmentUrl", mAllBabyView.getTimelineAttachmentUrl());
							
							PreferencesUtils.putLong(BrisaniaBabyInfoActivity.this, "tid", mAllBabyView.getId());
							PreferencesUtils.putString(getApplicationContext(),
									"TimelineView", BrisaniaHelper.getJsonString(mAllBabyView));
							PreferencesUtils.putString(getApplicationContext(),
									"TimelineViews", BrisaniaHelper.getJsonString(mAllBabyViews));
							if (mAllBabyViews != null && mAllBabyViews.size() != 0) {
								// saveAllTid is skipped when the list is empty or null.
								saveAllTid(mAllBabyViews);
							}
							Intent intent = new Intent(
									"BrisaniaDiaryFragment");
							intent.putExtra("Option", "BABYINFO");
							intent.putExtra("TimelineViews",
									mAllBabyViews);
							intent.putExtra("AllBabyView", mAllBabyView);
							sendBroadcast(intent);
							Intent intent4 = new Intent(
									"BrisaniaSettingFragment");
							intent4.putExtra("Option", "BAvatar");
							intent4.putExtra("BAttachmentId", mAllBabyView.getAttachmentId());
							sendBroadcast(intent4);
							finish();
						} catch (IOException e) {
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						PromptTool.showNetWorkToast(BrisaniaBabyInfoActivity.this, R.string.bad_network);
					}
				});
		// The tag identifies this request in the Volley queue.
		httpRequest.setTag("BrisaniaFreshBabyInfo");
		BrisaniaVolley.addRequest(httpRequest);
	}

	@Override
	public void onClick(View view) {
		// Fast repeated taps are ignored for every button.
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.tv_right:
				modifyBabyInfo();
				break;
			case R.id.birthday_rl:
				// showDateDialog creates mDatePickerDialog, so it must run before show.
				showDateDialog();
				mDatePickerDialog.show();
				break;
			case R.id.baby_sex_rl:
				showSexChooseWindow();
				break;
			case R.id.user_header_rl:
				showChooseWindow();
				break;
			case R.id.relatives_rl:
				// On the first tap the role names are fetched from the server when no cached
				// string exists, otherwise they are built from the cache; later taps reopen the
				// filled popup.
				if (isFirst) {
					if(PreferencesUtils.getString(getApplicationContext(),
							"RoleName") == null){
						showLoadingProgressDialog();
						BrisaniaHttpFamilyRoles();
					}else{
						showChooseRoleList();
						isFirst = false;
					}
				} else {
					showCenterPopWindow(popView,
							findViewById(R.id.baby_info_main));
				}
				break;
			case R.id.pop_list_main:
				dismissPopWindow();
				break;
			case R.id.pop_cancel_tv:
				dismissPopWindow();
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result other than OK is ignored, including a cancelled capture, pick or crop.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				if (photoUri != null) {
					try {
						mCursor = mContentResolver.query(photoUri, null, null,
								null, null);
						if (mCursor != null) {
							String path = null;
							Long timetaken = 0L;
							// If the cursor has no row, path stays null and picUrl is cleared, but
							// the crop still starts.
							if (mCursor.moveToNext()) {
								// A missing DATA column throws IllegalArgumentException, which is
								// caught below, so the crop is not started.
								path = mCursor.getString(mCursor.getColumnIndexOrThrow(Media.DATA));
								timetaken = mCursor.getLong(mCursor.getColumnIndex(Media.DATE_TAKEN));

							}
							picUrl = path;
							beginCrop(photoUri);
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} finally {
						// Closed in finally so the cursor is released on both success and failure.
						if (mCursor != null) {
							mCursor.close();
						}
					}
				}
				break;
			case 11:
				if (data != null) {
					Uri mCaptureUri = data.getData();
					if (mCaptureUri != null) {
						try {
							mCursor = mContentResolver.query(mCaptureUri, null, null, null, null);
							if (mCursor != null) {
								String path = null;
								Long timeTaken = 0l;
								if (mCursor.moveToNext()) {
									path = mCursor.getString(mCursor.getColumnIndexOrThrow(Media.DATA));
									int dateIdx = mCursor.getColumnIndex(Media.DATE_TAKEN);
									timeTaken = dateIdx >= 0 ? mCursor.getLong(dateIdx) : 0l;
									// A missing (0) or smaller DATE_TAKEN value is replaced with
									// the current time.
									if (timeTaken < 1300000000000L) {
										timeTaken = System.currentTimeMillis();
									}
								}
								picUrl = path;
								// 当action是ACTION_PICK时，在data中传递的Uri是就是uri类型，是Media的uri
								beginCrop(data.getData());
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} finally {
							if (mCursor != null) {
								mCursor.close();
							}
						}
					}
				}
				break;
			case Crop.REQUEST_CROP:
				// The cropped image becomes the new avatar.
				handleCrop(resultCode, data);
				break;

			}
		}
	}

	/**
	 * Parses the cached "TimelineViews" JSON off the UI thread; any exception is printed and
	 * leaves mAllBabyViews unchanged.
	 */
	private class GetAllBabyView extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mAllBabyViews = (ArrayList<AllBabyView>) new ObjectMapper().readValue(PreferencesUtils.getString(
						BrisaniaBabyInfoActivity.this,
						"TimelineViews"), new TypeReference<List<AllBabyView>>() {});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private void beginCrop(Uri source) {
		// The crop output goes to the external cache dir under a name built from the current code
		// value; the result comes back as Crop.REQUEST_CROP.
		Uri destination = Uri.fromFile(new File(getExternalCacheDir(),
				"cropped" + code + ".png"));
		Crop.of(source, destination).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			headerImg.setImageURI(Crop.getOutput(result));
			// Points picUrl at the file just written and then raises code, e.g. the first crop
			// writes cropped0.png, picUrl names it, and the next crop uses cropped1.png.
			picUrl = getExternalCacheDir() + "/cropped" + (code++) + ".png";
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

}
