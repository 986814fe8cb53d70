package com.brisania.message.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.BrisaniaApplication;
import com.brisania.common.ChooseDialogCreator;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.http.rest.PageResponse;
import com.brisania.main.BrisaniaFragment;
import com.brisania.message.activity.FriendMsgActivity;
import com.brisania.message.activity.GiveMsgActivity;
import com.brisania.message.activity.InstitutionMsgActivity;
import com.brisania.message.activity.OtherMsgActivity;
import com.brisania.message.activity.SystemMsgActivity;
import com.brisania.message.adapter.MessageAdapter;
import com.brisania.message.entities.ListOtherResponse;
import com.brisania.message.entities.MessagePreview;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DateDifferent;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BrisaniaFragment implements
		View.OnClickListener {
	private final static String TAG = "MessageFragment";

	private View messageView;
	private Context context;

	private TextView tvRight;

	private TextView tvTitle;

	private BrisaniaListView lvMessage;

	private MessageAdapter messageAdapter;
	private TextView tvLeft;
	private View messageHeader;
	private TextView tvMsgNumKindergarten;
	private TextView tvMsgPreviewKindergarten;
	private TextView tvMsgNumRelatives;
	private TextView tvMsgNumGive;
	private TextView tvMsgNumSystem;
	private RelativeLayout rlRelatives;
	private RelativeLayout rlSystem;
	private RelativeLayout rlKindergarten;
	private TextView tvNameRelatives;
	private TextView tvTimeRelatives;
	private TextView tvMsgPreviewRelatives;
	private TextView tvNameKindergarten;
	private TextView tvTimeKindergarten;
	private RelativeLayout rlGive;
	private TextView tvMsgPreviewGive;
	private TextView tvTimeGive;
	private TextView tvNameGive;
	private TextView tvNameSystem;
	private TextView tvTimeSystem;
	private TextView tvMsgPreviewSystem;
	private List<MessagePreview> messagePreviews;
	private ListOtherResponse listOtherResponse;
	private PageResponse<MessagePreview> pageResponse;
	private int curPage = 1;
	private int pageSize = 20;
	private long uid;
	private boolean noMoreMsg = false;

	private Dialog chooseDialog;

	private int curPositon;

	private MessageReceiver messageReceiver;

	public void retureTop() {
		if (lvMessage != null && messageAdapter.getCount() > 0) {
			lvMessage.getRefreshableView().setSelection(0);
		}
	}

	@Override
	public void onClick(View v) {
		if (!DoubleClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.rl_kindergarten:
				jumpToInstitutionMessage();
				tvMsgNumKindergarten.setVisibility(View.GONE);
				break;
			case R.id.rl_system:
				jumpToSystemMessage();
				tvMsgNumSystem.setVisibility(View.GONE);
				break;
			case R.id.rl_relatives:
				jumpToFriendMessage();
				tvMsgNumRelatives.setVisibility(View.GONE);
				break;
			case R.id.rl_give:
				jumpToGiveMessage();
				tvMsgNumGive.setVisibility(View.GONE);
				break;
			case R.id.tv_right:
				showChooseWindow();
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		if (container != null) {
			if (messageView == null) {
				context = inflater.getContext();
				messageView = inflater.inflate(R.layout.fragment_message_preview, container, false);
				messageHeader = inflater.inflate(R.layout.header_message_preview, null);
			}
			initView();
			initDataSet();
			initEvent();
			rootView = messageView;
		}
		return rootView;
	}

	private void showChooseWindow() {
		if (chooseDialog == null) {
			ChooseDialogCreator creator = new ChooseDialogCreator();
			chooseDialog = creator.createDialog(context, "更多功能", "全部标为已读",
					new ChooseDialogCreator.OnChooseListener() {

						@Override
						public void onOneClick() {
							chooseDialog.dismiss();

						}

						@Override
						public void onTowClick() {
							readAllMessage();
							chooseDialog.dismiss();
						}

						@Override
						public void onCancelClick() {
							chooseDialog.dismiss();
						}
					});
			creator.setTvOneToTitle();
		}
		chooseDialog.show();
	}

	private void jumpToInstitutionMessage() {
		Intent i = new Intent(getActivity(), InstitutionMsgActivity.class);
		startActivityForResult(i, 235);
	}

	private void jumpToFriendMessage() {
		Intent i = new Intent(getActivity(), FriendMsgActivity.class);
		startActivityForResult(i, 235);
	}

	private void jumpToSystemMessage() {
		Intent i = new Intent(getActivity(), SystemMsgActivity.class);
		startActivityForResult(i, 235);
	}

	private void jumpToGiveMessage() {
		Intent i = new Intent(getActivity(), GiveMsgActivity.class);
		startActivityForResult(i, 235);
	}

	private void jumpToOtherMessage(long fromId, String nickName) {
		Intent i = new Intent(getActivity(), OtherMsgActivity.class);
		i.putExtra("fromId", fromId);
		i.putExtra("nickName", nickName);
		startActivityForResult(i, 235);
	}

	private void getMessageListOther() {
		String url = String.format(
				"http://www.app-service.example/api/message/list/other?s=%s&uid=%s&p=%s", pageSize, uid,
				curPage);
		BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleMessageListOther(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				PromptTool.showNetWorkToast(getActivity(), R.string.bad_network);
				error.printStackTrace();
			}
		});
		httpRequests.setTag("messageListOther");
		BrisaniaVolley.addRequest(httpRequests);
	}

	private void handleMessageListOther(String response) {
		try {
			noMoreMsg = false;
			listOtherResponse = new ObjectMapper()
					.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					.readValue(response, ListOtherResponse.class);
			pageResponse = listOtherResponse.getPage();
			if (curPage == 1) {
				handleHeader();
				messagePreviews.clear();
			}
			if (pageResponse.isHasNext()) {
				curPage = pageResponse.getNextPage();
			} else {
				noMoreMsg = true;
			}
			handleList();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readAllMessage() {
		showLoadingProgressDialog();
		String url = String.format("http://www.app-service.example/api/message/read/all?userId=%s", uid);

		BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jObject = new JSONObject(response);
					if (jObject.getBoolean("status")) {
						setAllMessageRead();
					} else {
						PromptTool.showBrisaniaCenterToast(context, "服务器繁忙，请稍后再试");
					}
				} catch (JSONException e) {
					PromptTool.showBrisaniaCenterToast(context, "服务器繁忙，请稍后再试");
					e.printStackTrace();
				}
				dismissProgressDialog();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				PromptTool.showNetWorkToast(getActivity(), R.string.bad_network);
				error.printStackTrace();
			}
		});
		httpRequests.setTag("readAllMessage");
		BrisaniaVolley.addRequest(httpRequests);
	}

	private void setAllMessageRead() {
		tvMsgNumRelatives.setVisibility(View.GONE);
		tvMsgNumGive.setVisibility(View.GONE);
		tvMsgNumSystem.setVisibility(View.GONE);
		tvMsgNumKindergarten.setVisibility(View.GONE);
		for (MessagePreview mPreview : messagePreviews) {
			mPreview.setUnRead(0);
		}
		messageAdapter.notifyDataSetChanged();
		Intent intentTomsg = new Intent("BrisaniaMessage");
		intentTomsg.putExtra("Option", "Message");
		context.sendBroadcast(intentTomsg);
	}

	private void handleList() {
		messagePreviews.addAll(pageResponse.getResult());
		messageAdapter.notifyDataSetChanged();
	}

	private void handleHeader() {
		setHeaderGone();
		List<MessagePreview> systems = listOtherResponse.getSystems();
		for (MessagePreview system : systems) {
			if (system.getUnRead() > 99) {
				system.setUnRead(99);
			}
			switch (system.getType()) {
			case "institution":
				rlKindergarten.setVisibility(View.VISIBLE);
				if (null == system.getCreatedDate()) {
					tvTimeKindergarten.setText("");
				} else {
					tvTimeKindergarten
							.setText(DateDifferent.dateFormat(system.getCreatedDate()));
				}
				if (system.getUnRead() > 0) {
					tvMsgNumKindergarten.setVisibility(View.VISIBLE);
					tvMsgNumKindergarten.setText(system.getUnRead() + "");
				} else {
					tvMsgNumKindergarten.setVisibility(View.GONE);
				}
				tvNameKindergarten.setText(system.getNickname());
				if (null != system.getContent() && system.getContent().length() > 0) {
					tvMsgPreviewKindergarten.setText(system.getContent());
				}
				break;
			case "friend":
				rlRelatives.setVisibility(View.VISIBLE);
				if (null == system.getCreatedDate()) {
					tvTimeRelatives.setText("");
				} else {
					tvTimeRelatives.setText(DateDifferent.dateFormat(system.getCreatedDate()));
				}
				if (system.getUnRead() > 0) {
					tvMsgNumRelatives.setVisibility(View.VISIBLE);
					tvMsgNumRelatives.setText(system.getUnRead() + "");
				} else {
					tvMsgNumRelatives.setVisibility(View.GONE);
				}
				tvNameRelatives.setText(system.getNickname());
				if (null != system.getContent() && system.getContent().length() > 0) {
					tvMsgPreviewRelatives.setText(system.getContent());
				}
				break;
			case "system":
				rlSystem.setVisibility(View.VISIBLE);
				if (null == system.getCreatedDate()) {
					tvTimeSystem.setText("");
				} else {
					tvTimeSystem.setText(DateDifferent.dateFormat(system.getCreatedDate()));
				}
				if (system.getUnRead() > 0) {
					tvMsgNumSystem.setVisibility(View.VISIBLE);
					tvMsgNumSystem.setText(system.getUnRead() + "");
				} else {
					tvMsgNumSystem.setVisibility(View.GONE);
				}
				tvNameSystem.setText(system.getNickname());
				if (null != system.getContent() && system.getContent().length() > 0) {
					tvMsgPreviewSystem.setText(system.getContent());
				}
				break;
			case "reward":
				rlGive.setVisibility(View.VISIBLE);
				if (null == system.getCreatedDate()) {
					tvTimeGive.setText("");
				} else {
					tvTimeGive.setText(DateDifferent.dateFormat(system.getCreatedDate()));
				}
				if (system.getUnRead() > 0) {
					tvMsgNumGive.setVisibility(View.VISIBLE);
					tvMsgNumGive.setText(system.getUnRead() + "");
				} else {
					tvMsgNumGive.setVisibility(View.GONE);
				}
				tvNameGive.setText(system.getNickname());
				if (null != system.getContent() && system.getContent().length() > 0) {
					tvMsgPreviewGive.setText(system.getContent());
				}
				break;
			}
		}
	}

	private void setHeaderGone() {
		rlKindergarten.setVisibility(View.GONE);
		rlSystem.setVisibility(View.GONE);
		rlRelatives.setVisibility(View.GONE);
		rlGive.setVisibility(View.GONE);
	}

	private void initEvent() {
		rlKindergarten.setOnClickListener(this);
		rlSystem.setOnClickListener(this);
		rlRelatives.setOnClickListener(this);
		rlGive.setOnClickListener(this);

		tvRight.setOnClickListener(this);

		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!DoubleClickUtils.isFastDoubleClick()) {
					long fromId = messagePreviews.get(position - 2).getFromId();
					String nickName = messagePreviews.get(position - 2).getNickname();
					messagePreviews.get(position - 2).setUnRead(0);
					messageAdapter.notifyDataSetChanged();
					jumpToOtherMessage(fromId, nickName);
				}
			}
		});

		lvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lvMessage.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lvMessage.onRefreshComplete();
					}

				}, 1000);
				curPage = 1;
				noMoreMsg = false;
				String url = String.format(
						"http://www.app-service.example/api/message/list/other?s=%s&uid=%s&p=%s", pageSize,
						uid, curPage);
				BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									listOtherResponse = new ObjectMapper().configure(
											DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
											false).readValue(response, ListOtherResponse.class);
									pageResponse = listOtherResponse.getPage();
									if (curPage == 1) {
										handleHeader();
										messagePreviews.clear();
									}
									if (pageResponse.isHasNext()) {
										curPage = pageResponse.getNextPage();
									} else {
										noMoreMsg = true;
									}
									handleList();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PromptTool.showNetWorkToast(context, R.string.bad_network);
								lvMessage.onRefreshComplete();
							}
						});
				BrisaniaVolley.addRequest(httpRequests);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				lvMessage.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lvMessage.onRefreshComplete();
					}

				}, 1000);

				if (noMoreMsg) {
					showBrisaniaCenterToast("没有了哦");
				} else {
					String url = String.format(
							"http://www.app-service.example/api/message/list/other?s=%s&uid=%s&p=%s",
							pageSize, uid, curPage);
					BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										listOtherResponse = new ObjectMapper().configure(
												DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
												false).readValue(response, ListOtherResponse.class);
										pageResponse = listOtherResponse.getPage();
										if (pageResponse.isHasNext()) {
											curPage = pageResponse.getNextPage();
										} else {
											noMoreMsg = true;
										}
										handleList();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									PromptTool.showNetWorkToast(getActivity(), R.string.bad_network);
									lvMessage.onRefreshComplete();
								}
							});
					BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}
		});
	}

	private void initDataSet() {
		uid = PreferencesUtils.getLong(context, "uid", 0);
		curPage = 1;
		lvMessage.getRefreshableView().removeHeaderView(messageHeader);
		lvMessage.getRefreshableView().addHeaderView(messageHeader);
		messagePreviews = new ArrayList<MessagePreview>();
		messageAdapter = new MessageAdapter(context, messagePreviews, imageLoader);
		lvMessage.getRefreshableView().setAdapter(messageAdapter);
		tvLeft.setVisibility(View.GONE);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.btn_more), null, null, null);
		tvTitle.setText(getResources().getString(R.string.message_title));
		getMessageListOther();
	}

	private void initView() {
		tvRight = (TextView) messageView.findViewById(R.id.tv_right);
		tvLeft = (TextView) messageView.findViewById(R.id.tv_left);
		tvTitle = (TextView) messageView.findViewById(R.id.tv_title);
		lvMessage = (BrisaniaListView) messageView.findViewById(R.id.lv_message);
		lvMessage.initView(context);
		lvMessage.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.spinner_20_inner_holo));
		lvMessage.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");

		// 幼儿园
		rlKindergarten = (RelativeLayout) messageHeader.findViewById(R.id.rl_kindergarten);
		tvMsgNumKindergarten = (TextView) messageHeader
				.findViewById(R.id.tv_message_number_kindergarten);
		tvNameKindergarten = (TextView) messageHeader.findViewById(R.id.tv_name_kindergarten);
		tvTimeKindergarten = (TextView) messageHeader.findViewById(R.id.tv_time_kindergarten);
		tvMsgPreviewKindergarten = (TextView) messageHeader
				.findViewById(R.id.tv_message_preview_kindergarten);

		// 亲友
		rlRelatives = (RelativeLayout) messageHeader.findViewById(R.id.rl_relatives);
		tvMsgNumRelatives = (TextView) messageHeader.findViewById(R.id.tv_message_number_relatives);
		tvNameRelatives = (TextView) messageHeader.findViewById(R.id.tv_name_relatives);
		tvTimeRelatives = (TextView) messageHeader.findViewById(R.id.tv_time_relatives);
		tvMsgPreviewRelatives = (TextView) messageHeader
				.findViewById(R.id.tv_message_preview_relatives);

		// 赠礼
		rlGive = (RelativeLayout) messageHeader.findViewById(R.id.rl_give);
		tvMsgNumGive = (TextView) messageHeader.findViewById(R.id.tv_message_number_give);
		tvNameGive = (TextView) messageHeader.findViewById(R.id.tv_name_give);
		tvTimeGive = (TextView) messageHeader.findViewById(R.id.tv_time_give);
		tvMsgPreviewGive = (TextView) messageHeader.findViewById(R.id.tv_message_preview_give);

		// 系统
		rlSystem = (RelativeLayout) messageHeader.findViewById(R.id.rl_system);
		tvMsgNumSystem = (TextView) messageHeader.findViewById(R.id.tv_message_number_system);
		tvNameSystem = (TextView) messageHeader.findViewById(R.id.tv_name_system);
		tvTimeSystem = (TextView) messageHeader.findViewById(R.id.tv_time_system);
		tvMsgPreviewSystem = (TextView) messageHeader.findViewById(R.id.tv_message_preview_system);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (messageReceiver == null) {
			messageReceiver = new MessageReceiver();
			IntentFilter mActionFilter = new IntentFilter("BrisaniaOtherMessage");
			getActivity().registerReceiver(messageReceiver, mActionFilter, BrisaniaApplication.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(messageReceiver);
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("Option") != null
					&& intent.getStringExtra("Option").equals("Message")) {
				curPage = 1;
				getMessageListOther();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Intent intentTomsg = new Intent("BrisaniaMessage");
			intentTomsg.putExtra("Option", "Message");
			context.sendBroadcast(intentTomsg);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
