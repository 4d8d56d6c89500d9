/*
 * Computes individual income tax for either a monthly salary or a year-end award, and shows how
 * the amount splits between take-home pay and tax on two meter views. Three sliders, and picker
 * screens opened with request codes 900 to 905, set the salary, the award and the month's income.
 * Slider positions are kept as 0..100 percentages in scale_seek1..3 and multiplied by max_seek,
 * max_seek2 and max_seek3 to get amounts. Every change goes to updateMeter (salary mode) or to
 * updateMeterType2/updateMeterType3 (award mode), which call getTaxCount or getTaxCountType2 and
 * then write percentages, amounts and meter progress. Picker results switch isYearAward,
 * tax_origin and person_securi before the active mode is recomputed.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.PublicLoadFunction;
import com.quametec.view.MyProgressBar;

import java.math.BigDecimal;

/**
 * Base receives the title flag, title text and layout through the three overrides below. The
 * activity itself listens for row clicks and for changes on all three sliders.
 */
public class TaxCountActivity extends Base implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "个税计算";
    }

    @Override
    protected int getLayout() {
        return R.layout.tax_count_activity;
    }

    /**
     * Usable width in pixels, set in initDate and split 2:1 between meter1 (take-home share) and
     * meter2 (tax share).
     */
    private int width = 0;
    private int meter1_width = 0;
    private int meter2_width = 0;
    private TextView meter1_tv1;
    private TextView meter1_tv2;
    private TextView meter2_tv1;
    private TextView meter2_tv2;
    private TextView ll1_tv1;
    private TextView ll2_tv1;
    private TextView ll3_tv1;
    private TextView ll4_tv1;
    private TextView ll5_tv1;
    private TextView ll6_tv1;
    private TextView rl1_tv1;
    private TextView rl2_tv1;
    private TextView rl3_tv1;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout ll3;
    private LinearLayout ll4;
    private LinearLayout ll5;
    private LinearLayout ll6;
    private LinearLayout ll4_ll;
    private LinearLayout ll5_ll;
    private LinearLayout ll6_ll;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private SeekBar seekBar3;
    private MyProgressBar meter1;
    private MyProgressBar meter2;
    /**
     * Full-scale progress for both meters: progress = part × 180 / total, so a 50% share becomes
     * 90.
     */
    private int MAX_PROGRESS = 180;
    /**
     * Step count of every slider. Progress 1000 stands for the slider's current top amount, its
     * max_seek value × 100.
     */
    private int MAX_SEEKBAR = 1000;
    /**
     * Releasing a slider above 1000 - 100 = 900 steps doubles that slider's range.
     */
    private int SUB_SEEK = 100;
    /**
     * Top of slider 1 in hundreds of currency units, so 200 means 20000. It is shown in rl1_tv1 as
     * max_seek / 10 plus "k", doubles in onStopTrackingTouch and caps typed amounts in
     * onActivityResult.
     */
    private int max_seek = 200;
    private int max_seek2 = 200;
    private int max_seek3 = 200;
    private int current_degree = 0;
    private int ColorMeter1 = 0xFFFF5454;
    private int ColorMeter2 = 0xFFF6712A;
    private LinearLayout meter1_ll;
    private LinearLayout meter2_ll;
    /**
     * Chooses which update method the nationality and social-security results rerun.
     */
    private boolean isYearAward = false;
    private int current_imComeType = 1;//1:月收入  2:年终奖
    private int currnet_nation = 1;//1：中国国籍  2：非中国国籍
    /**
     * Scratch BigDecimal that the update methods reuse to round each float to one decimal with
     * HALF_UP. It carries no value between calls.
     */
    BigDecimal jingDu;
    /**
     * Last slider positions as percentages 0..100 (progress / 1000 × 100). The award-mode methods
     * read the other slider's value from these fields, so they must stay current.
     */
    private float scale_seek1 = 0;
    private float scale_seek2 = 0;
    private float scale_seek3 = 0;
    private float person_securi = 0; //个人社保
    /**
     * Threshold subtracted in both tax functions. It starts equal to CHINESS_TAX and is switched
     * by the nationality result (901).
     */
    private int tax_origin = 3500;
    private int CHINESS_TAX = 3500;
    private int unCHINESS_TAX = 4800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicLoadFunction.RecordAction(this, "4");
        // initDate must run before initView, because the meter sizes come from the widths it
        // computes.
        initDate();
        initView();
    }

    private void initDate() {
        // 获取当前屏幕宽度
        width = AutoInsertLab.getScreenWidth(this) - AutoInsertLab.dip2px(this, 60);
        // Example: a width of 900 px gives meter1 600 px and meter2 300 px. For 901 px, integer
        // division gives meter1 600 and leaves 301 to meter2.
        meter1_width = width * 2 / 3;
        meter2_width = width - meter1_width;
    }

    private void initView() {
        meter1_tv1 = findViewById(R.id.meter1_tv1);
        meter1_tv2 = findViewById(R.id.meter1_tv3);
        meter2_tv1 = findViewById(R.id.meter2_tv1);
        meter2_tv2 = findViewById(R.id.meter2_tv3);
        ll1_tv1 = findViewById(R.id.ll1_tv1);
        ll2_tv1 = findViewById(R.id.ll2_tv1);
        ll3_tv1 = findViewById(R.id.ll3_tv1);
        ll4_tv1 = findViewById(R.id.ll4_tv1);
        ll5_tv1 = findViewById(R.id.ll5_tv1);
        ll6_tv1 = findViewById(R.id.ll6_tv1);
        rl1_tv1 = findViewById(R.id.rl_tv1);
        rl2_tv1 = findViewById(R.id.rl2_tv1);
        rl3_tv1 = findViewById(R.id.rl3_tv1);
        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);
        ll3 = findViewById(R.id.ll3);
        ll4 = findViewById(R.id.ll4);
        ll5 = findViewById(R.id.ll5);
        ll6 = findViewById(R.id.ll6);
        ll4_ll = findViewById(R.id.ll4_ll);
        ll5_ll = findViewById(R.id.ll5_ll);
        ll6_ll = findViewById(R.id.ll6_ll);

        seekBar1 = findViewById(R.id.seek1);
        seekBar2 = findViewById(R.id.seek2);
        seekBar3 = findViewById(R.id.seek3);
        meter1_tv1.setText("0");
        meter2_tv1.setText("0");
        ll4_tv1.setText("0");
        seekBar1.setProgress(current_degree);
        seekBar2.setProgress(current_degree);
        seekBar3.setProgress(current_degree);
        // With 1000 steps per slider, onProgressChanged turns progress into a percentage by
        // dividing by 1000 and multiplying by 100.
        seekBar1.setMax(MAX_SEEKBAR);
        seekBar2.setMax(MAX_SEEKBAR);
        seekBar3.setMax(MAX_SEEKBAR);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4_ll.setOnClickListener(this);
        ll5_ll.setOnClickListener(this);
        ll6_ll.setOnClickListener(this);
        // Listeners are attached after the initial setProgress calls, so those calls cannot reach
        // the update methods while meter1 and meter2 are still null.
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);


        meter1 = new MyProgressBar(this);
        meter1.addProgress(current_degree);
        meter1.setBgStrokeWidth(10);
        meter1.setBarColor(ColorMeter1);
        meter1.setHandColor(ColorMeter1);
        meter1.setDianColor(ColorMeter1);
        // The bar stroke is a quarter of the diameter, so a 600 px meter gets a 150 px bar.
        meter1.setBarStrokeWidth(meter1_width / 4);
        meter1.setDiameter(meter1_width);
        ViewGroup.LayoutParams params = meter1.getLayoutParams();
        // Unless its constructor sets them, a view built in code has no layout params yet. In that
        // case the else branch gives it a box as wide as the diameter and half as high, for
        // example 600 × 300.
        if (params != null) {
            ((LinearLayout.LayoutParams) params).weight = meter1_width;
            ((LinearLayout.LayoutParams) params).height = meter1_width / 2;
        } else {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(meter1_width, meter1_width / 2);
            meter1.setLayoutParams(params1);
        }
        meter2 = new MyProgressBar(this);
        meter2.setBarColor(ColorMeter2);
        meter2.setHandColor(ColorMeter2);
        meter2.setDianColor(ColorMeter2);
        meter2.addProgress(current_degree);
        meter2.setBgStrokeWidth(10);
        meter2.setBarStrokeWidth(meter2_width / 4);
        meter2.setDiameter(meter2_width);
        ViewGroup.LayoutParams params1 = meter2.getLayoutParams();
        if (params1 != null) {
            ((LinearLayout.LayoutParams) params1).weight = meter2_width;
            ((LinearLayout.LayoutParams) params1).height = meter2_width / 2;
        } else {
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(meter2_width, meter2_width / 2);
            meter2.setLayoutParams(params2);
        }
        meter1_ll = findViewById(R.id.meter1);
        // The meters go into their placeholder layouts only after their sizes are set.
        meter1_ll.addView(meter1);
        meter2_ll = findViewById(R.id.meter2);
        meter2_ll.addView(meter2);
    }

    @Override
    public void onClick(View v) {
        // Each row opens a screen for a result. Request codes 900 to 905 are matched in
        // onActivityResult, and the current value is sent along so the screen can start from it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll1:   //收入类型
                intent.setClass(TaxCountActivity.this, IncomeTypeActivity.class);
                // The income type is sent as "1" for monthly income or "2" for year-end award,
                // following current_imComeType.
                if (current_imComeType == 1) {
                    intent.putExtra("type", "1");
                } else {
                    intent.putExtra("type", "2");
                }
                TaxCountActivity.this.startActivityForResult(intent, 900);
                break;
            case R.id.ll2:
                intent.setClass(TaxCountActivity.this, ChooseNationActivity.class);
                if (currnet_nation == 1) {
                    intent.putExtra("type", "1");
                } else {
                    intent.putExtra("type", "2");
                }
                TaxCountActivity.this.startActivityForResult(intent, 901);
                break;
            case R.id.ll3:  //个人社保
                intent.setClass(TaxCountActivity.this, PersonalSecurityActivity.class);
                // The displayed amount is sent as text. The reply comes back as the "content"
                // extra and is parsed with Float.valueOf.
                intent.putExtra("money", ll3_tv1.getText().toString().trim());
                TaxCountActivity.this.startActivityForResult(intent, 902);
                break;
            case R.id.ll4_ll:  //税前收入
                // The three amount rows share one editor screen and differ only by title, note and
                // request code.
                intent.setClass(TaxCountActivity.this, ChangerSeekbarValueActivity.class);
                intent.putExtra("money", ll4_tv1.getText().toString().trim());
                intent.putExtra("title", "税前收入");
                intent.putExtra("note", "税前收入：员工因向所在企业提供劳务而获得的各种形式的报酬，包括：薪金、工资、奖金、津贴及与受雇有关的其他收入。");
                startActivityForResult(intent, 903);
                break;
            case R.id.ll5_ll:    //年终奖
                intent.setClass(TaxCountActivity.this, ChangerSeekbarValueActivity.class);
                intent.putExtra("money", ll5_tv1.getText().toString().trim());
                intent.putExtra("title", "年终奖");
                intent.putExtra("note", " ");
                startActivityForResult(intent, 904);
                break;
            case R.id.ll6_ll:    //当月收入
                intent.setClass(TaxCountActivity.this, ChangerSeekbarValueActivity.class);
                intent.putExtra("money", ll6_tv1.getText().toString().trim());
                intent.putExtra("title", "当月收入");
                intent.putExtra("note", " ");
                startActivityForResult(intent, 905);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs while dragging and also when setProgress changes the value in code. It turns
        // progress into a 0..100 percentage (500 of 1000 becomes 50) and refreshes the mode that
        // slider belongs to.
        switch (seekBar.getId()) {
            case R.id.seek1:
                scale_seek1 = ((float) seekBar.getProgress() / (float) MAX_SEEKBAR) * 100;
                updateMeter(scale_seek1);
                break;
            case R.id.seek2:
                scale_seek2 = ((float) seekBar.getProgress() / (float) MAX_SEEKBAR) * 100;
                updateMeterType2(scale_seek2);
                break;
            case R.id.seek3:
                scale_seek3 = ((float) seekBar.getProgress() / (float) MAX_SEEKBAR) * 100;
                updateMeterType3(scale_seek3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, a slider near its right end widens its range, so larger amounts can be
        // reached by dragging again.
        switch (seekBar.getId()) {
            case R.id.seek1:
                // Amount under the thumb in hundreds, taken before the range changes. Progress 950
                // with max_seek 200 gives 190, that is 19000.
                float position1 = (float) seekBar1.getProgress() * max_seek / MAX_SEEKBAR;
                if (seekBar1.getProgress() > MAX_SEEKBAR - SUB_SEEK) {
                    // Doubling keeps the same amount at a new thumb position: 1000 × 190 / 400 =
                    // 475, and the range label becomes "40k".
                    max_seek = max_seek + max_seek;
                    int newProgress = (int) (MAX_SEEKBAR * position1 / max_seek);
                    seekBar1.setProgress(newProgress);
                    ll4_tv1.setText(String.valueOf((int) (position1 * 100)));  //点中后改变seekbar范围
                    rl1_tv1.setText(String.valueOf(max_seek / 10) + "k");
                }
                // This reads the progress after any rescale. 475 gives 47.5 percent, and
                // updateMeter computes 47.5 × 400 = 19000, the same amount as before the doubling.
                scale_seek1 = ((float) seekBar.getProgress() / (float) MAX_SEEKBAR) * 100;
                updateMeter(scale_seek1);
                break;
            case R.id.seek2:
                float position2 = (float) seekBar2.getProgress() * max_seek2 / MAX_SEEKBAR;
                // Same range-doubling steps as slider 1, applied to the award slider with
                // max_seek2.
                if (seekBar2.getProgress() > MAX_SEEKBAR - SUB_SEEK) {
                    max_seek2 = max_seek2 + max_seek2;
                    int newProgress = (int) (MAX_SEEKBAR * position2 / max_seek2);
                    seekBar2.setProgress(newProgress);
                    ll5_tv1.setText(String.valueOf((int) (position2 * 100)));
                    rl2_tv1.setText(String.valueOf(max_seek2 / 10) + "k");
                }
                scale_seek2 = ((float) seekBar.getProgress() / (float) MAX_SEEKBAR) * 100;
                updateMeterType2(scale_seek2);
                break;
            case R.id.seek3:
                float position3 = (float) seekBar3.getProgress() * max_seek3 / MAX_SEEKBAR;
                // Same range-doubling steps, applied to the month-income slider with max_seek3.
                if (seekBar3.getProgress() > MAX_SEEKBAR - SUB_SEEK) {
                    max_seek3 = max_seek3 + max_seek3;
                    int newProgress = (int) (MAX_SEEKBAR * position3 / max_seek3);
                    seekBar3.setProgress(newProgress);
                    ll6_tv1.setText(String.valueOf((int) (position3 * 100)));
                    rl3_tv1.setText(String.valueOf(max_seek3 / 10) + "k");
                }
                scale_seek3 = ((float) seekBar.getProgress() / (float) MAX_SEEKBAR) * 100;
                updateMeterType3(scale_seek3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or a reply without data, changes nothing.
        if (resultCode == Activity.RESULT_OK && null != data) {
            String content = data.getStringExtra("content");
            switch (requestCode) {
                case 900:
                    ll1_tv1.setText(content);
                    // Choosing the year-end award hides the salary row and the social-security row
                    // and shows the award and month-income rows. Any other text returns to salary
                    // mode.
                    if ("年终奖".equals(content.trim())) {
                        ll4.setVisibility(View.GONE);
                        ll5.setVisibility(View.VISIBLE);
                        ll6.setVisibility(View.VISIBLE);
                        isYearAward = true;
                        current_imComeType = 2;
                        ll3.setVisibility(View.GONE); //年终奖不需社保
                    } else {
                        ll4.setVisibility(View.VISIBLE);
                        ll5.setVisibility(View.GONE);
                        ll6.setVisibility(View.GONE);
                        isYearAward = false;
                        current_imComeType = 1;
                        ll3.setVisibility(View.VISIBLE);
                    }
                    // A "flag" extra of "yes" resets meters, labels and sliders through clear.
                    if ("yes".equals(data.getStringExtra("flag").trim())) {
                        clear();
                    }
                    break;

                case 901 :
                    ll2_tv1.setText(content);

                    // Only the exact text "中国居民" selects CHINESS_TAX. Every other reply selects
                    // unCHINESS_TAX, and the active mode is then recomputed with the new
                    // threshold.
                    if ("中国居民".equals(content.trim())) {
                        tax_origin = CHINESS_TAX;
                        currnet_nation = 1;
                    } else {
                        tax_origin = unCHINESS_TAX;
                        currnet_nation = 2;
                    }
                    if (isYearAward) {
                        updateMeterType2(scale_seek2);
                    } else {
                        updateMeter(scale_seek1);
                    }

                    break;
                case 902:  //个人社保
                    // The social-security amount is subtracted only in updateMeter. The award-mode
                    // calculation does not use it.
                    person_securi = Float.valueOf(content);
                    ll3_tv1.setText(String.valueOf(person_securi));
                    if (isYearAward) {
                        updateMeterType2(scale_seek2);
                    } else {
                        updateMeter(scale_seek1);
                    }
                    break;
                case 903:
                    float content_ll4 = Float.valueOf(content);
                    // Typed salaries are capped at the slider's top, max_seek × 100. With max_seek
                    // 200, 25000 becomes 20000.
                    if (content_ll4 > (max_seek * 100)) {
                        content_ll4 = max_seek * 100;
                    }
                    ll4_tv1.setText(String.valueOf(content_ll4));
                    // Converts the amount back to steps and percent. 8000 with max_seek 200 gives
                    // progress 1000 × 8000 / 200 / 100 = 400 and scale 8000 / 200 = 40, which
                    // updateMeter turns back into 40 × 200 = 8000.
                    seekBar1.setProgress((int) (MAX_SEEKBAR * content_ll4 / max_seek / 100));
                    scale_seek1 = content_ll4 / max_seek;
                    updateMeter(scale_seek1);
                    break;
                case 904:
                    float content_ll5 = Float.valueOf(content);
                    // Same cap and conversion for the award, using max_seek2.
                    if (content_ll5 > (max_seek2 * 100)) {
                        content_ll5 = max_seek2 * 100;
                    }
                    ll5_tv1.setText(String.valueOf(content_ll5));
                    seekBar2.setProgress((int) (MAX_SEEKBAR * content_ll5 / max_seek2 / 100));
                    scale_seek2 = content_ll5 / max_seek2;
                    updateMeterType2(scale_seek2);
                    break;
                case 905:
                    float content_ll6 = Float.valueOf(content);
                    // Same cap and conversion for the month's income, using max_seek3.
                    if (content_ll6 > (max_seek3 * 100)) {
                        content_ll6 = max_seek3 * 100;
                    }
                    ll6_tv1.setText(String.valueOf(content_ll6));
                    seekBar3.setProgress((int) (MAX_SEEKBAR * content_ll6 / max_seek3 / 100));
                    scale_seek3 = content_ll6 / max_seek3;
                    updateMeterType3(scale_seek3);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Sets the shown results and slider positions to zero. The max_seek ranges keep any doubled
     * values.
     */
    private void clear() {
        meter1.setProgress(0);
        meter2.setProgress(0);
        meter1_tv1.setText("0");
        meter2_tv1.setText("0");
        meter1_tv2.setText("0.0");
        meter2_tv2.setText("0.0");
        ll4_tv1.setText("0");
        ll5_tv1.setText("0");
        ll6_tv1.setText("0");
        seekBar1.setProgress(0);
        seekBar2.setProgress(0);
        seekBar3.setProgress(0);
    }

    /**
     * Salary mode. scale is a 0..100 percentage, so income is scale × max_seek (for example 50 ×
     * 200 = 10000), rounded to one decimal.
     */
    private void updateMeter(float scale) {
        float inCome = scale * max_seek;
        jingDu = new BigDecimal(inCome);
        inCome = jingDu.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();//取一位小数,四舍五入
        if (inCome <= 0) { // no income: no tax and no shares to show, so the results are cleared
            clear();
            return;
        }
        // With income 10000, threshold 3500 and no social security, getTaxCount returns 745.
        float tax = getTaxCount(inCome, tax_origin, person_securi);
        jingDu = new BigDecimal(tax);
        tax = jingDu.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        int tax_scale;
        // Tax share of income: 745 × 100 / 10000 = 7.45. Its tenths digit 4 is not above 5, so 7
        // is shown. Only tenths digits 6 to 9 round up here.
        if (((int) (tax * 100 / inCome * 10) % 10) > 5) {
            tax_scale = (int) (tax * 100 / inCome) + 1;
        } else {
            tax_scale = (int) (tax * 100 / inCome);
        }
        // Take-home share after social security and tax: 92.55 has tenths digit 5, and this >= 5
        // test rounds it up to 93.
        int i = (int) (((inCome - person_securi - tax) * 100) / inCome * 10) % 10;
        if (i >= 5) {
            i = (int) (((inCome - person_securi - tax) * 100) / inCome) + 1;
        } else {
            i = (int) (((inCome - person_securi - tax) * 100) / inCome);
        }
        meter1_tv1.setText(String.valueOf(i));
        meter2_tv1.setText(String.valueOf(tax_scale));
        meter1_tv2.setText(String.valueOf(inCome - tax - person_securi));
        meter2_tv2.setText(String.valueOf(tax));
        ll4_tv1.setText(String.valueOf(inCome));
        // Meter progress on the 0..180 scale, truncated: 9255 × 180 / 10000 gives 166 for
        // take-home, and 745 × 180 / 10000 gives 13 for tax.
        meter1.setProgress((int) (((inCome - person_securi - tax) * MAX_PROGRESS) / inCome));
        meter2.setProgress((int) ((tax * MAX_PROGRESS) / inCome));
    }

    /**
     * Award mode, driven by the award slider. The award comes from scale and the month's income
     * from the stored scale_seek3. All percentages and meter shares are taken of the award alone.
     */
    private void updateMeterType2(float scale) {
        float year_award = scale * max_seek2;
        jingDu = new BigDecimal(year_award);
        year_award = jingDu.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();//取一位小数,四舍五入
        float inCome_month = scale_seek3 * max_seek3;
        jingDu = new BigDecimal(inCome_month);
        inCome_month = jingDu.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();//取一位小数,四舍五入
        /**
         * taxOrigin:个税起征点,初始化默认传入3500
         */
        float tax = getTaxCountType2(inCome_month, tax_origin, year_award);
        // The tax is rounded to one decimal before the percentages. An award of 24000 with month
        // income 5000 and threshold 3500 gives 2295.
        jingDu = new BigDecimal(tax);
        tax = jingDu.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        int tax_scale;
        // Tax share of the award: 2295 × 100 / 24000 = 9.5625. Its tenths digit 5 is not above 5,
        // so 9 is shown.
        if (((int) (tax * 100 / year_award * 10) % 10) > 5) {
            tax_scale = (int) (tax * 100 / year_award) + 1;
        } else {
            tax_scale = (int) (tax * 100 / year_award);
        }
        // Net share of the award: 90.4375 has tenths digit 4, so 90 is shown.
        int i = (int) (((year_award - tax) * 100) / year_award * 10) % 10;
        if (i >= 5) {
            i = (int) (((year_award - tax) * 100) / year_award) + 1;
        } else {
            i = (int) (((year_award - tax) * 100) / year_award);
        }
        meter1_tv1.setText(String.valueOf(i));
        meter2_tv1.setText(String.valueOf(tax_scale));
        meter1_tv2.setText(String.valueOf(year_award - tax));
        meter2_tv2.setText(String.valueOf(tax));
        // Only the award label is refreshed. The salary and month-income labels keep their text.
        ll5_tv1.setText(String.valueOf(year_award));
        // Meters after truncation: 21705 × 180 / 24000 = 162 and 2295 × 180 / 24000 = 17.
        meter1.setProgress((int) (((year_award - tax) * MAX_PROGRESS) / year_award));
        meter2.setProgress((int) ((tax * MAX_PROGRESS) / year_award));
    }


    /**
     * Award mode, driven by the month-income slider. The calculation matches updateMeterType2,
     * except that scale sets the month's income and the award is read from scale_seek2.
     */
    private void updateMeterType3(float scale) {
        float inCome_month = scale * max_seek3;
        jingDu = new BigDecimal(inCome_month);
        inCome_month = jingDu.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();//取一位小数,四舍五入
        float year_award = scale_seek2 * max_seek2;
        jingDu = new BigDecimal(year_award);
        year_award = jingDu.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();//取一位小数,四舍五入

        /**
         * taxOrigin:个税起征点,初始化默认传入3500
         */
        float tax = getTaxCountType2(inCome_month, tax_origin, year_award);
        jingDu = new BigDecimal(tax);
        tax = jingDu.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        int tax_scale;
        if (((int) (tax * 100 / year_award * 10) % 10) > 5) {
            tax_scale = (int) (tax * 100 / year_award) + 1;
        } else {
            tax_scale = (int) (tax * 100 / year_award);
        }
        int i = (int) (((year_award - tax) * 100) / year_award * 10) % 10;
        if (i >= 5) {
            i = (int) (((year_award - tax) * 100) / year_award) + 1;
        } else {
            i = (int) (((year_award - tax) * 100) / year_award);
        }
        meter1_tv1.setText(String.valueOf(i));
        meter2_tv1.setText(String.valueOf(tax_scale));
        meter1_tv2.setText(String.valueOf(year_award - tax));
        meter2_tv2.setText(String.valueOf(tax));
        // Refreshes the month-income label, while the meters still show shares of the award.
        ll6_tv1.setText(String.valueOf(inCome_month));
        meter1.setProgress((int) (((year_award - tax) * MAX_PROGRESS) / year_award));
        meter2.setProgress((int) ((tax * MAX_PROGRESS) / year_award));
    }

    /**
     * @param inCome     工资
     * @param taxOrigin  个税起征点,初始化默认传入3500
     * @param personSecurity 个人社保
     */
    private float getTaxCount(float inCome, int taxOrigin, float personSecurity) {
        // The taxable amount is income minus social security minus threshold: 10000 - 0 - 3500 =
        // 6500.
        float tax_inCome = 0; //收缴所得
        // Income of 0.1 or less owes no tax.
        if (inCome <= 0.1) {
            return 0;
        }
        int scale = 0;//税率
        int subCount = 0;//速算数
        tax_inCome = inCome - personSecurity - taxOrigin;
        // Bracket table of rate percent and quick deduction, with tax = rate × taxable / 100 -
        // deduction. 6500 falls in the 20% bracket, giving 1300 - 555 = 745.
        if (tax_inCome > 0 && tax_inCome <= 1500) {
            scale = 3;
            subCount = 0;
        } else if (tax_inCome > 1500 && tax_inCome <= 4500) {
            scale = 10;
            subCount = 105;
        } else if (tax_inCome > 4500 && tax_inCome <= 9000) {
            scale = 20;
            subCount = 555;
        } else if (tax_inCome > 9000 && tax_inCome <= 35000) {
            scale = 25;
            subCount = 1005;
        } else if (tax_inCome > 35000 && tax_inCome <= 55000) {
            scale = 30;
            subCount = 2755;
        } else if (tax_inCome > 55000 && tax_inCome <= 80000) {
            scale = 35;
            subCount = 5505;
        } else if (tax_inCome > 80000 && tax_inCome <= 100000000f) {
            scale = 45;
            subCount = 13505;
        } else {
            // Taxable amounts of zero or less, and amounts above 100000000, reach this branch and
            // owe nothing.
            return 0;
        }
        return scale * tax_inCome / 100 - subCount;
    }

    /**
     * @param inCome     工资
     * @param taxOrigin  个税起征点,初始化默认传入3500
     * @param year_award 年终奖
     */
    private float getTaxCountType2(float inCome, int taxOrigin, float year_award) {
        float tax_inCome = 0; //收缴所得
        int scale = 0;//税率
        int subCount = 0;//速算数
        // Awards of 0.1 or less owe nothing.
        if (year_award <= 0.1) return 0;
        // The bracket is picked from one twelfth of the award. When the month's income is at or
        // below the threshold, the shortfall is first taken off the award: award 24000, income
        // 2500 and threshold 3500 give (24000 - 3500 + 2500) / 12 ≈ 1916.7.
        if (inCome > taxOrigin) {
            tax_inCome = year_award / 12; //如果当月收入超过起征点
        } else {
            tax_inCome = (year_award - taxOrigin + inCome) / 12;
        }
        // Same brackets as getTaxCount. A monthly share of zero or less returns 0 from the final
        // else.
        if (tax_inCome > 0 && tax_inCome <= 1500) {
            scale = 3;
            subCount = 0;
        } else if (tax_inCome > 1500 && tax_inCome <= 4500) {
            scale = 10;
            subCount = 105;
        } else if (tax_inCome > 4500 && tax_inCome <= 9000) {
            scale = 20;
            subCount = 555;
        } else if (tax_inCome > 9000 && tax_inCome <= 35000) {
            scale = 25;
            subCount = 1005;
        } else if (tax_inCome > 35000 && tax_inCome <= 55000) {
            scale = 30;
            subCount = 2755;
        } else if (tax_inCome > 55000 && tax_inCome <= 80000) {
            scale = 35;
            subCount = 5505;
        } else if (tax_inCome > 80000 && tax_inCome <= 100000000f) {
            scale = 45;
            subCount = 13505;
        } else {
            return 0;
        }
        // The rate applies to the whole award, or to the reduced award, and the quick deduction is
        // subtracted once. That gives 23000 × 10 / 100 - 105 = 2195 in the example above, or 24000
        // × 10 / 100 - 105 = 2295 when income is above the threshold.
        if (inCome > taxOrigin) {
            return year_award * scale / 100 - subCount;
        } else {
            return ((year_award - taxOrigin + inCome) * scale) / 100 - subCount;
        }
    }

}
