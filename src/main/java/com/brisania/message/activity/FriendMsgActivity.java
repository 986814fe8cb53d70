/*
 * Shows a paged list of friends' messages for the stored user id, loaded from a list endpoint with
 * Volley and parsed into FriendPageResponse with Jackson. The first page loads on create.
 * Pull-down reloads from page one and replaces the list, while pull-up appends the next page until
 * the server reports no more pages. All three request paths share curPage, noMoreMsg, pageResponse
 * and the one friendMsgList the adapter displays. Tapping a row opens the diary detail screen, and
 * every exit through finish reports RESULT_OK.
 */
package com.brisania.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brisania.data.MessageView;
import com.brisania.diarydetail.activity.BrisaniaDiaryDetailActivity;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.main.BrisaniaBase;
import com.brisania.message.adapter.FriendMsgAdapter;
import com.brisania.message.entities.FriendPageResponse;
import com.brisania.tool.PromptTool;
import com.brisania.widgets.BrisaniaListView;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.brisania.xutils.PreferencesUtils;
import com.meet.baby.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FriendMsgActivity extends BrisaniaBase {

	
	private TextView titleTv;
	private TextView backTv;
	private TextView noMsgTv;
	private BrisaniaListView friendMsgLv;
	private FriendMsgAdapter friendMsgAdapter;
	private List<MessageView> friendMsgList;
	/**
	 * This holds the most recently parsed page. Response callbacks write it, and handleList reads
	 * it, so handleList must run after it is assigned.
	 */
	private FriendPageResponse pageResponse;
	
	/**
	 * This is the user id sent as toId in every request. It falls back to 0 when no "uid"
	 * preference is stored.
	 */
	private long toId;
	/**
	 * Paging state shared by all requests. With pageSize 20, the first request asks for p=1. If
	 * that reply has hasNext with nextPage 2, curPage becomes 2 and the next pull-up asks for p=2.
	 * Once a reply lacks hasNext, noMoreMsg turns true and pull-up stops requesting.
	 */
	private int pageSize = 20;
	private int curPage = 1;
	private boolean noMoreMsg = false;
		
    /**
     * initView has to run first because initData uses the list and title views it looks up.
     * initData also starts the first request, so initEvent attaches the listeners while that
     * request is still in flight.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_friend);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		this.titleTv = (TextView) this.findViewById(R.id.tv_title);
		this.backTv = (TextView) this.findViewById(R.id.tv_left);
		this.noMsgTv = (TextView) this.findViewById(R.id.no_msg_tv);
		this.friendMsgLv = (BrisaniaListView) this.findViewById(R.id.lv_message);
		this.friendMsgLv.initView(this);
		
	    this.friendMsgLv.getLoadingLayoutProxy().setLoadingDrawable(
	        this.getResources().getDrawable(R.drawable.spinner_20_inner_holo));
	    this.friendMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
	}

	private void initData() {
		this.toId = PreferencesUtils.getLong(this, "uid", 0);
		this.titleTv.setText("亲友动态");
		this.friendMsgList = new ArrayList<MessageView>(); 
		// The adapter is given this same list instance. Later updates change it in place with
		// clear and addAll, then call notifyDataSetChanged, so the field must never be reassigned.
		this.friendMsgAdapter = new FriendMsgAdapter(this, friendMsgList, imageLoader);
		this.friendMsgLv.getRefreshableView().setAdapter(this.friendMsgAdapter);
		this.getMessageListFriend();
	}

	private void initEvent() {
		this.backTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // A tap that DoubleClickUtils reports as a fast repeat is ignored, so the activity
			    // is not finished twice.
			    if(!DoubleClickUtils.isFastDoubleClick()) {
			        FriendMsgActivity.this.finish();
			    }
			}
		});
		
		this.friendMsgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			  if(!DoubleClickUtils.isFastDoubleClick())  { 
				Intent didDetailIntent = new Intent(FriendMsgActivity.this, BrisaniaDiaryDetailActivity.class);
				// The code treats click position 1 as list index 0, so position 2 opens the diary
				// of friendMsgList.get(1).
				didDetailIntent.putExtra("did", friendMsgList.get(position - 1).getDiaryId());
				// timeFlowsFlag is added only when the action is non-null and contains "timeflow".
				// Otherwise the extra is left out entirely.
				if(friendMsgList.get(position - 1).getAction() != null
				        && friendMsgList.get(position - 1).getAction().contains("timeflow")) {
				    didDetailIntent.putExtra("timeFlowsFlag", 1);
				}
				FriendMsgActivity.this.startActivity(didDetailIntent);
			  }
			}
		});
		
		this.friendMsgLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				friendMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				// The refresh indicator is closed after a fixed 1000 ms, whether or not the
				// request has replied by then.
				new Handler().postDelayed(new Runnable() {
		              public void run() {
		                friendMsgLv.onRefreshComplete();
		              }
		            }, 1000);
				// Setting curPage back to 1 makes the reply clear the list before new items go in.
				// Without it, a pull-down would append duplicates.
				curPage =1;
				
    	    	String friendMsgUrl = String.format(
    	    		        "http://api.babyjournal.example/api/message/friend/list?s=%s&toId=%s&p=%s", 
    	    		        pageSize,
    	    		        toId,
    	    		        curPage);

    	    		BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(
    	    		        friendMsgUrl,
    	    		        new Response.Listener<String>() {
    	    		          @Override
    	    		          public void onResponse(String response) {
    	    		            // A fresh first page re-enables pull-up. The flag goes back to
    	    		            // true only if this page also reports no next page.
    	    		            noMoreMsg = false;
    	    		            try {
                                pageResponse = new ObjectMapper().readValue(response,
                                  FriendPageResponse.class);
                                if(curPage == 1) {
                                    friendMsgList.clear();
                                }
                                if(pageResponse != null && pageResponse.isHasNext()) {
                                    curPage = pageResponse.getNextPage();
                                } else {
                                    noMoreMsg = true;
                                }
                                // handleList appends the page and switches between the empty view
                                // and the list. A page with no results shows the empty view.
                                handleList();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

    	    		          }
    	    		        },
    	    		        new Response.ErrorListener() {
    	    		          @Override
    	    		          public void onErrorResponse(VolleyError volleyError) {
    	    		            dismissProgressDialog();
    	    		            PromptTool.showNetWorkToast(FriendMsgActivity.this, R.string.bad_network);
    	    		            friendMsgLv.onRefreshComplete();
    	    		          }
    	    		        });
    	    		    BrisaniaVolley.addRequest(httpRequests);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				friendMsgLv.getLoadingLayoutProxy().setLastUpdatedLabel("正在加载中，请稍等");
				new Handler().postDelayed(new Runnable() {
		              public void run() {
		                friendMsgLv.onRefreshComplete();
		              }
		            }, 1000);
				// When no pages remain, a toast is shown and no request is sent.
				if(noMoreMsg)
				    showBrisaniaCenterToast("没有了哦");
				else {
				    String friendMsgUrl = String.format(
				            "http://api.babyjournal.example/api/message/friend/list?s=%s&toId=%s&p=%s", 
				            pageSize,
				            toId,
				            curPage);
				
				        BrisaniaHttpGet httpMoreRequest = new BrisaniaHttpGet(
				                friendMsgUrl,
				                new Response.Listener<String>() {
				
				                  @Override
				                  public void onResponse(String response) {
				                    try {
				                        // Pull-up appends directly and skips handleList. An empty
				                        // later page therefore never hides the list or shows the
				                        // empty view.
				                        pageResponse = new ObjectMapper().readValue(response,
				                          FriendPageResponse.class);
				                 
				                        if(pageResponse != null && pageResponse.isHasNext()) {
				                            curPage = pageResponse.getNextPage();
				                        } else {
				                            noMoreMsg = true;
				                        }
				                        if(pageResponse != null) {
				                            friendMsgList.addAll(pageResponse.getResult());
				                            friendMsgAdapter.notifyDataSetChanged();
				                        }
				                    } catch (IOException e) {
				                        e.printStackTrace();
				                    }
				                  }
				                },
				                new Response.ErrorListener() {
				                  @Override
				                  public void onErrorResponse(VolleyError volleyError) {
				                    PromptTool.showNetWorkToast(FriendMsgActivity.this, R.string.bad_network);
				                    friendMsgLv.onRefreshComplete();
				                  }
				                });
				            BrisaniaVolley.addRequest(httpMoreRequest);
				}
			}
		});
	}
	
    /**
     * If there is no parsed page or it has no results, the empty view is shown and the list
     * hidden. Otherwise the page's results are appended and the adapter refreshed. Clearing the
     * list is left to the callers.
     */
    private void handleList() {
        if(pageResponse == null || pageResponse.getResult().size() == 0) {
            noMsgTv.setVisibility(View.VISIBLE);
            friendMsgLv.setVisibility(View.GONE);
        }else {
            noMsgTv.setVisibility(View.GONE);
            friendMsgLv.setVisibility(View.VISIBLE);
            friendMsgList.addAll(pageResponse.getResult());
            friendMsgAdapter.notifyDataSetChanged();
        }
    }
	private void getMessageListFriend() {
		// The loading dialog opened here is dismissed in both the success and the error listener.
		this.showLoadingProgressDialog();
		String friendMsgUrl = String.format(
		        "http://api.babyjournal.example/api/message/friend/list?s=%s&toId=%s&p=%s", 
		        pageSize,
		        toId,
		        curPage);

		BrisaniaHttpGet httpRequests = new BrisaniaHttpGet(
		        friendMsgUrl,
		        new Response.Listener<String>() {
		          @Override
		          public void onResponse(String response) {
		            dismissProgressDialog();
		            try {
                        // This mapper ignores JSON fields that FriendPageResponse does not declare
                        // instead of failing on them.
                        pageResponse = new ObjectMapper().configure(
                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) 
                        .readValue(response, FriendPageResponse.class);
                        if(curPage == 1) {
                            friendMsgList.clear();
                        }
                        
                        
                        if(pageResponse != null && pageResponse.isHasNext()) {
                            curPage = pageResponse.getNextPage();
                        } else {
                            noMoreMsg = true;
                        }
                        handleList();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

		          }
		        },
		        new Response.ErrorListener() {
		          @Override
		          public void onErrorResponse(VolleyError volleyError) {
		            dismissProgressDialog();
		            volleyError.printStackTrace();
		            // A network failure leaves the list as it was. It only shows a toast and
		            // closes the refresh indicator.
		            PromptTool.showNetWorkToast(FriendMsgActivity.this, R.string.bad_network);
		            friendMsgLv.onRefreshComplete();
		          }
		        });
		    BrisaniaVolley.addRequest(httpRequests);
	}
	
	 @Override
   public void finish() {
	   this.setResult(RESULT_OK);
	   super.finish();
   }
}
