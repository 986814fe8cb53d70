/*
 * Screen for choosing which babies a diary is linked to. The caller passes the full baby list,
 * each entry carrying its own select flag, plus whether "select all" was on. Row taps toggle
 * single entries, and babySize is kept in step with the number of selected flags. Tapping done
 * returns code 1 with the count, the updated list and the select-all flag.
 */
package com.brisania.publish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.data.AllBabyView;
import com.brisania.main.BrisaniaBase;
import com.brisania.publish.adapter.DiaryBabyAdapter;
import com.brisania.tool.PromptTool;
import com.meet.baby.R;

import java.util.ArrayList;

//选择关联的宝贝
public class ChooseBabyActivity extends BrisaniaBase implements View.OnClickListener{
	private TextView titleTv;
	private TextView leftTv;
	private TextView rightTv;
	private TextView allSelectedTv;
	private ListView babyChooseLv;
    private ArrayList<AllBabyView> mAllBabyViews;
    private AllBabyView mAllBabyView;
	private DiaryBabyAdapter diaryBabyAdapter;
    /**
     * Added as a ListView header, so it takes position 0 and every baby row's position is its list
     * index plus one.
     */
    private View headerView;  //选择宝贝前面的全选按钮
    /**
     * The initial 1 is overwritten in initData by counting the selected flags in the incoming
     * list.
     */
    private int babySize=1;  //选择的宝贝数量
    /**
     * Read from the intent and changed by the header toggle. A single-row deselect also clears it.
     */
    private boolean selectAll=false; //是否全选
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_baby);
		initView();
		initData();
		initEvent();
	}
	//初始化控件
    private void initView() {
        titleTv=(TextView)findViewById(R.id.tv_title);
        leftTv=(TextView)findViewById(R.id.tv_left);
        rightTv=(TextView)findViewById(R.id.tv_right);
        babyChooseLv=(ListView)findViewById(R.id.diary_baby_lv);
        headerView = getLayoutInflater().inflate(R.layout.header_publish_choose_baby, null);
        allSelectedTv=(TextView)headerView.findViewById(R.id.all_selected_tv);
        babyChooseLv.addHeaderView(headerView);
    }
    //初始化数据
    private void initData() {
        titleTv.setText("选择宝贝");
        rightTv.setText("完成");
        Intent i=getIntent();
        mAllBabyView=(AllBabyView)i.getSerializableExtra("currentBaby");//选中的宝贝
        mAllBabyViews=(ArrayList<AllBabyView>)i.getSerializableExtra("allBaby");//获取所有宝贝
        // The key "selecAll" is spelled the same in the returned intent, so the caller can pass
        // the result straight back in.
        selectAll=i.getBooleanExtra("selecAll",false);//标记是否是全选状态
        if(selectAll){
            allSelectedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cove_select_1, 0, 0, 0);
         }else{
            allSelectedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_cove_select_2, 0, 0, 0);
        }
        // Derives the count from the flags rather than assuming one, e.g. two of three entries
        // flagged gives babySize 2.
        babySize=getBabySize(mAllBabyViews);
        diaryBabyAdapter=new DiaryBabyAdapter(this,mAllBabyViews,imageLoader);
        babyChooseLv.setAdapter(diaryBabyAdapter);
        }
    //初始化事件
    private void initEvent() {
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        allSelectedTv.setOnClickListener(this);
        // Setting a click listener, even null, makes the header clickable. Its taps are then
        // consumed by the header and do not reach onItemClick, where position 0 would index -1.
        headerView.setOnClickListener(null);
        babyChooseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posotopn, long l) {
                //posoton从1开始计数
                if(mAllBabyViews.get(posotopn-1).getSelectState()){
                    // Refuses to deselect the last selected baby, so at least one stays linked.
                    if(babySize <=1 ){
                        PromptTool.showBrisaniaCenterToast(ChooseBabyActivity.this, "至少选择一个孩子");
                        return;
                    }else {
                        mAllBabyViews.get(posotopn-1).setSelectState(false);
                        babySize--;
                        // Removing any baby means not all are selected, so the header icon is
                        // reset to the unselected drawable.
                        selectAll=false;
                        allSelectedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_cove_select_2, 0, 0, 0);
                    }
                }else {
                    // Selecting a row never turns selectAll on, even when every entry ends up
                    // selected; only the header sets it.
                    mAllBabyViews.get(posotopn-1).setSelectState(true);
                    babySize++;
                }
                    // Hands the mutated list back to the adapter so the rows redraw with their new
                    // flags.
                    diaryBabyAdapter.fresh(mAllBabyViews);
            }
        });
    }
    /**
     * Counts entries whose select flag is true. A null list gives 0.
     */
    private int getBabySize(ArrayList<AllBabyView> mAllBabyViews){
        int size=0;
        if(mAllBabyViews!=null){
            for(AllBabyView mAllBabyView:mAllBabyViews){
                if(mAllBabyView.getSelectState()){//获取选中宝贝的size
                    size++;
                }
            }
        }
        return size;
    }
	@Override
	public void onClick(View v){
		switch (v.getId()) {
            case R.id.all_selected_tv:
                            // Turning select-all on flags every entry, so the count equals the
                            // list size, e.g. 3 babies gives babySize 3.
                            if(!selectAll){  //全选状态
                                for(int i=0;i< mAllBabyViews.size();i++){
                                    mAllBabyViews.get(i).setSelectState(true);
                                }
                                babySize= mAllBabyViews.size();
                                diaryBabyAdapter.notifyDataSetChanged();
                                allSelectedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cove_select_1, 0, 0, 0);
                                selectAll=true;
                            }else {
                                // Turning select-all off clears every flag and then re-selects the
                                // first entry, leaving babySize at 1 so the one-baby minimum still
                                // holds.
                                for(int i=0;i< mAllBabyViews.size();i++){
                                    mAllBabyViews.get(i).setSelectState(false);
                                    //默认选中第一个
                                    mAllBabyViews.get(0).setSelectState(true);
                                    diaryBabyAdapter.notifyDataSetChanged();
                                    babySize=1;
                                    allSelectedTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_cove_select_2, 0, 0, 0);
                                    selectAll=false;
                                }
                            }
                            break;
            case R.id.tv_left:
                // Finishes without setResult, so the caller keeps its previous selection.
                finish();
			    break;
            case R.id.tv_right:
                            // Returns the count, the whole list with its flags and the select-all
                            // state under result code 1.
                            Intent intent=new Intent();
                            intent.putExtra("selectBabySize",babySize);
                            intent.putExtra("mAllbabyViews", mAllBabyViews);
                            intent.putExtra("selecAll",selectAll);
                            setResult(1,intent);
	                        finish();
			    break;
		}

	}

}
