/*
 * Picks between two app languages: the ch row sets code 2 and the en row sets code 1. On open, the
 * current code decides which row's indicator is visible. A tap hands the code to
 * LangUtil.setLanguage, and HomeActivity starts only when that call returns true. The indicators
 * are set only in initLanguage, not on a tap.
 */
package com.elronex.carconnect.biz.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.util.LangUtil;

/**
 * 语言切换
 */
public class LanguageActivity extends BizActivity {

    private View ivLanguageCh;
    private View ivLanguageEn;

    public static void start(Context context) {
        Intent starter = new Intent(context, LanguageActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setTitle(R.string.activity_language);
    }

    @Override
    protected void initView() {
        findViewById(R.id.ll_language_ch).setOnClickListener(this);
        findViewById(R.id.ll_language_en).setOnClickListener(this);

        ivLanguageCh = findViewById(R.id.iv_language_ch);
        ivLanguageEn = findViewById(R.id.iv_language_en);

        initLanguage();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_language_ch:
                setLanguage(2);
                break;
            case R.id.ll_language_en:
                setLanguage(1);
                break;
        }
    }

    // -------------------------------------------------------------------------
    // private
    // -------------------------------------------------------------------------

    private void initLanguage() {
        // Any code other than 1 shows the ch indicator. For example, a code of 0 or 2 marks ch,
        // and only 1 marks en.
        int language = LangUtil.getLanguage(this);
        // 1: English
        if (language == 1) {
            // INVISIBLE keeps the hidden indicator's space, so both rows keep the same layout
            // whichever language is marked.
            ivLanguageCh.setVisibility(View.INVISIBLE);
            ivLanguageEn.setVisibility(View.VISIBLE);
        } else {
            ivLanguageCh.setVisibility(View.VISIBLE);
            ivLanguageEn.setVisibility(View.INVISIBLE);
        }
    }

    private void setLanguage(int language) {
        // When setLanguage returns false, nothing else happens: this screen stays open and its
        // indicators do not change.
        if (LangUtil.setLanguage(this, language)) {
            HomeActivity.start(this);
        }
    }
}
