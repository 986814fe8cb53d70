/*
 * Binds a user's home-page baby entries to rows that show an avatar, a name, a record summary and
 * a care button. The button's text and action depend on the entry's attention status. Tapping it
 * acts like a small state machine. For attention, the user confirms and a cancel request is
 * posted. For unattention, the user enters a verification message and an apply request is posted.
 * For await, a toast is shown. Each successful request writes the new status back into the shared
 * list and calls notifyDataSetChanged, so the row redraws from that state. The flag given to the
 * three-argument constructor hides the button.
 */
package com.brisania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brisania.App.BrisaniaHelper;
import com.brisania.BrisaniaApplication;
import com.brisania.entity.AddCareReq;
import com.brisania.entity.HomePageEntities;
import com.brisania.http.BrisaniaHttpPost;
import com.brisania.interfaces.OnSureClick;
import com.brisania.main.BrisaniaAdapter;
import com.brisania.main.BrisaniaBase;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaInputAlert;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 用户个人主页，宝宝信息视图适配器.
 *
 */
public class AdapterHomePageBaby extends BrisaniaAdapter {
	private Context context;
	private List<HomePageEntities> homePageEntities;
	/**
	 * When true, the care button is emptied and made invisible for every row.
	 */
	private boolean flag = false;

	public AdapterHomePageBaby(Context context, List<HomePageEntities> homePageEntities) {
		super(context);
		this.context = context;
		this.homePageEntities = homePageEntities;
	}

	public AdapterHomePageBaby(Context context, List<HomePageEntities> homePageEntities, boolean flag) {
		super(context);
		this.context = context;
		this.homePageEntities = homePageEntities;
		this.flag = flag;
	}

	/**
	 * Replaces the backing list reference and redraws; positions captured by request callbacks
	 * still pending then index into the new list.
	 */
	public void fresh(List<HomePageEntities> homePageEntities) {
		this.homePageEntities = homePageEntities;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return homePageEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return homePageEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_homepage_baby, null);
			holder.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
			holder.recordTv = (TextView) view.findViewById(R.id.record_tv);
			holder.careTv = (TextView) view.findViewById(R.id.care_tv);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		final HomePageEntities homePageEntity = homePageEntities.get(position);
		// Appends a size suffix to the avatar URL to request a 100x100 image; imageLoader is
		// inherited from the superclass.
		imageLoader.displayImage(homePageEntity.getAvatarUrl()+"/100x100", holder.ivAvatar,
				BrisaniaApplication.getDefaultOptions());

		// Concatenating with an empty string shows a null name as the text null instead of
		// throwing.
		holder.nameTv.setText(homePageEntity.getName() + "");//宝宝名称
		holder.recordTv.setText("已记录" + homePageEntity.getRecordDays() + "天,发布" + homePageEntity.getRecordCount()
				+ "条");//状态

        //收听或关心按钮
		if (flag) {
			holder.careTv.setText("");
			holder.careTv.setVisibility(View.INVISIBLE);
        }
        else {
            holder.careTv.setVisibility(View.VISIBLE);
            // These three status strings are the same ones the request callbacks write back, so a
            // successful request moves the row from one case to another.
            switch (homePageEntity.getIsAttention()) {

                case "attention":
                    holder.careTv.setText("取消关心");
                    holder.careTv.setTextColor(context.getResources().getColor(R.color.rgb_225_225_225));
                    break;

                case "unattention":
                    holder.careTv.setText("+ 加关心");
                    holder.careTv.setTextColor(context.getResources().getColor(R.color.rgb_253_137_0));
                    break;

                case "await":
                    holder.careTv.setText("等待同意");
                    holder.careTv.setTextColor(context.getResources().getColor(R.color.rgb_225_225_225));
                    break;

                default:
                    break;
            }
        }
		//按钮单击事件
		holder.careTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores a tap that DoubleClickUtils reports as a fast repeat, so one press
				// cannot open two dialogs or send two requests.
				if (!DoubleClickUtils.isFastDoubleClick()) {
					switch (homePageEntity.getIsAttention()) {

					case "attention":
						// 弹出确认取消对话框
						BrisaniaHelper.ShowSureDialog(context, "亲，注意哦", "取消", "确定", "确定取消关心?", new OnSureClick() {
							@Override
							public void onClick(Boolean sure) {}
						}, new OnSureClick() {

							@Override
							public void onClick(Boolean sure) {
								cancelCare(homePageEntity.getId(), position);
							}
						});
						break;

					case "unattention":
						final String content = context.getString(R.string.prompt_dlg_verify_content);
						String title = context.getString(R.string.prompt_dlg_verify_title);
						BrisaniaBase.OnAlertClickListener listener = new BrisaniaBase.OnAlertClickListener() {
							@Override
							public void onClick(String value, BrisaniaInputAlert dialog) {
								// An empty verification message keeps the input dialog open and
								// shows a toast; only a non-empty value dismisses it and sends the
								// request.
								if (value.isEmpty()) {
									showBrisaniaCenterToast("亲，您没有填验证信息哦");
								}
								else {
									dialog.dismiss();
									addCare(value, homePageEntity.getId(), position);
								}
							}
						};
						showInputAlert(title, content, listener, null);
						break;

					case "await":
						showBrisaniaCenterToast("请等待对方同意");
						break;

					default:
						break;
					}
				}
			}
		});

		return view;
	}

	/**
	 * 加关心
	 * @param memo 验证信息
	 * @param babyId 宝宝Id
	 * @param position 宝宝序号
	 */
	private void addCare(final String memo, final long babyId, final int position) {
		// Both the success and error callbacks dismiss this progress dialog, so every response
		// path closes it.
		showLoadingProgressDialog();
		AddCareReq addCareReq = new AddCareReq();
		// uid is inherited from the superclass; both ids are sent as strings, e.g. babyId 42
		// becomes tid "42".
		addCareReq.setUid(uid + "");
		addCareReq.setTid(babyId + "");
		addCareReq.setMemo(memo);

		BrisaniaHttpPost httpPost = new BrisaniaHttpPost("http://www.babyhome.example/api/timeline/attention/apply", addCareReq, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					JSONObject obj = new JSONObject(response);

					// Success needs a status key whose value is true; a missing key, a false value
					// and unparseable JSON all show the network-error toast.
					if (obj.has("status") && obj.getBoolean("status")) {
						PromptTool.showFinishToast(context, R.string.have_send_care);
						// Moving the entry to await makes the redraw show the waiting label, and a
						// later tap only shows a toast.
						homePageEntities.get(position).setIsAttention("await");
						AdapterHomePageBaby.this.notifyDataSetChanged();
					}
					else {
						PromptTool.showNetWorkToast(context, R.string.bad_network);
					}
				} catch (JSONException e) {
					PromptTool.showNetWorkToast(context, R.string.bad_network);
					e.printStackTrace();
				}

			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				error.printStackTrace();
			}
		});

		// The tag lets Volley cancel all pending addCare requests by tag.
		httpPost.setTag("addCare");
		BrisaniaVolley.addRequest(httpPost);
	}

	/**
	 * 取消关心
	 * @param babyId 宝宝id
	 * @param position  宝宝序号
	 */
	private void cancelCare(final long babyId, final int position) {
		// Sends the same request body as addCare, but without a memo.
		showLoadingProgressDialog();
		AddCareReq addCareReq = new AddCareReq();
		addCareReq.setUid(uid + "");
		addCareReq.setTid(babyId + "");
		BrisaniaHttpPost httpPost = new BrisaniaHttpPost("http://www.babyhome.example/api/timeline/attention/del", addCareReq, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dismissProgressDialog();
				try {
					JSONObject obj = new JSONObject(response);

					if (obj.has("status") && obj.getBoolean("status")) {
						PromptTool.showFinishToast(context, R.string.cancel_success);
						// Returning to unattention makes the button offer applying again.
						homePageEntities.get(position).setIsAttention("unattention");
						AdapterHomePageBaby.this.notifyDataSetChanged();
					}
					else {
						PromptTool.showNetWorkToast(context, R.string.bad_network);
					}
				} catch (JSONException e) {
					PromptTool.showNetWorkToast(context, R.string.bad_network);
					e.printStackTrace();
				}

			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				PromptTool.showNetWorkToast(context, R.string.bad_network);
				error.printStackTrace();
			}
		});

		httpPost.setTag("cancelCare");
		BrisaniaVolley.addRequest(httpPost);
	}

	/**
	 * Caches the row's child views so lookups happen only when a row is first inflated.
	 */
	private static class ViewHolder {
		private ImageView ivAvatar;
		private TextView nameTv;
		private TextView recordTv;
		private TextView careTv;
	}
}
