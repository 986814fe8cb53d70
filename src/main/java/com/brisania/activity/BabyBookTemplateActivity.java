/*
 * Lets the user pick a baby-book theme from a grid loaded from the server and returns the choice
 * to the caller. The theme id passed in as "themeId" marks the current choice once the list
 * arrives, with 0 meaning the first theme. Tapping a different theme moves the selection mark,
 * then returns its id and any backgrounds with RESULT_OK. Tapping the current theme closes the
 * screen without setting a result.
 */
package com.brisania.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.adapter.AdapterBabyBookTemplate;
import com.brisania.entity.BabyBookTheme;
import com.brisania.http.BrisaniaHttpGet;
import com.brisania.log.CustomLog;
import com.brisania.main.BrisaniaBase;
import com.brisania.xutils.DoubleClickUtils;
import com.brisania.xutils.BrisaniaVolley;
import com.meet.baby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝贝书模板Activity
 */
public class BabyBookTemplateActivity extends BrisaniaBase implements View.OnClickListener {
    private static final String TAG = "BabyBookTemplateActivity";
    private TextView backTv, titleTv;

    private GridView templateGv;
    private AdapterBabyBookTemplate adapterBabyBookTemplate;

    private List<BabyBookTheme> babyBookThemes;

    private Context context;

    /**
     * Id of the currently chosen theme; 0 means none was given, which setLastThemeIsSelected maps
     * to the first theme in the list.
     */
    private long lastThemeId = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_book_template);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onClick(View view) {
        if (DoubleClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
            break;
            default:
            break;
        }
    }

    private void initView(){
        backTv = (TextView)findViewById(R.id.tv_left);
        titleTv = (TextView)findViewById(R.id.tv_title);
        templateGv = (GridView)findViewById(R.id.template_gv);
    }

    private void initData(){
        context = this;
        backTv.setText("返回");
        titleTv.setText("选择模板");
        lastThemeId = getIntent().getLongExtra("themeId", 0L);
        CustomLog.e(TAG, "lastThemeId: " + lastThemeId);
        babyBookThemes = new ArrayList<BabyBookTheme>();
        // The adapter holds this same list, so clearing and refilling it in the response callback,
        // followed by notifyDataSetChanged, updates the grid.
        adapterBabyBookTemplate = new AdapterBabyBookTemplate(context, babyBookThemes, imageLoader);
        templateGv.setAdapter(adapterBabyBookTemplate);

        getBabyBookThemes();
    }

    private void initEvent(){
        backTv.setOnClickListener(this);
        templateGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Drops rapid repeat taps so the result is not set and finish is not called twice.
                if (DoubleClickUtils.isFastDoubleClick()) {
                    return;
                }
                BabyBookTheme bbt = babyBookThemes.get(position);
                if (lastThemeId != bbt.getId()) {
                    // Order matters: the old mark is cleared while lastThemeId still holds the
                    // previous id, and only then is lastThemeId moved to the tapped theme.
                    setLastThemeIsSelected(false);
                    bbt.setSelected(true);
                    adapterBabyBookTemplate.notifyDataSetChanged();
                    lastThemeId = bbt.getId();

                    Intent data = new Intent();
                    data.putExtra("themeId", lastThemeId);
                    // Backgrounds are optional; when the theme has none the caller gets only
                    // themeId.
                    if (bbt.getBackgrounds() != null) {
                        data.putExtra("backgrounds", bbt.getBackgrounds());
                    }
                    setResult(RESULT_OK, data);
                }

                finish();
            }
        });
    }

    /**
     * Sets the flag on every theme whose id equals lastThemeId, so duplicate ids are all marked.
     * When lastThemeId is 0 the first theme is used, which needs a non-empty list: the response
     * handler checks the size, and a grid tap implies at least one item.
     */
    private void setLastThemeIsSelected(boolean isSelected) {
        if (lastThemeId != 0) {
            for (BabyBookTheme bbt : babyBookThemes) {
                if (bbt.getId() == lastThemeId) {
                    bbt.setSelected(isSelected);
                }
            }
        } else {
            babyBookThemes.get(0).setSelected(isSelected);
        }
    }

    /**
     * 获取宝贝书主题列表
     */
    private void getBabyBookThemes(){
        BrisaniaHttpGet brisaniaHttpGet = new BrisaniaHttpGet("http://www.app-host.example/api/book/theme/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Themes sit in the top-level "result" array; unknown JSON fields are ignored
                    // during mapping.
                    JSONArray result = jsonObject.getJSONArray("result");
                    List<BabyBookTheme> babyBookThemeList = new ObjectMapper().
                            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                            result.toString(), new TypeReference<List<BabyBookTheme>>() {
                    });
                    if (babyBookThemeList != null) {
                        babyBookThemes.clear();
                        babyBookThemes.addAll(babyBookThemeList);
                        CustomLog.e(TAG, "babyBookThemeListSize: "+babyBookThemeList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so the previously held list, initially empty,
                // is redrawn unchanged and the selection is applied only when it has items.
                if (babyBookThemes.size() > 0) {
                    setLastThemeIsSelected(true);
                }
                adapterBabyBookTemplate.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, leaving the grid empty.
                error.printStackTrace();
            }
        });
        brisaniaHttpGet.setTag("getThemes");
        BrisaniaVolley.addRequest(brisaniaHttpGet);

    }

}
