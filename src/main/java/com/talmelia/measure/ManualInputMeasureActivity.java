/*
 * Takes a systolic, diastolic and pulse value typed by the user and, on confirm, checks them and
 * opens the result screen with them. Each field is read as an int with -1 as the fallback, so a
 * blank or unparseable field fails the negative-value check. The range checks run independently,
 * so one press can show several toasts. Only when every check passes is a HealthRecord built,
 * evaluated by Util.getBloodPressEvaluation, stamped with the current time, passed to
 * SingleMeatureResultActivity, and this activity finished.
 */
package com.talmelia.measure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.SingleMeatureResultActivity;
import com.talmelia.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ManualInputMeasureActivity extends CommonActivity implements View.OnClickListener {
    private EditText et_systolic;
    private EditText et_diastolic;
    private EditText et_rate;

    private FrameLayout k_header_iv_return;
    private TextView k_header_tv_title;
    private FrameLayout k_header_layout_confirm;
    private Button k_header_btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_measure_manual_input);
        initViews();
        setListeners();
    }

    private void initViews() {
        et_systolic = (EditText) findViewById(R.id.et_systolic);
        et_diastolic = (EditText) findViewById(R.id.et_diastolic);
        et_rate = (EditText) findViewById(R.id.et_rate);

        k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
        k_header_layout_confirm = (FrameLayout) findViewById(R.id.k_header_layout_confirm);
        k_header_layout_confirm.setVisibility(View.VISIBLE);
        k_header_btn_confirm = (Button) findViewById(R.id.k_header_btn_confirm);
        k_header_btn_confirm.setText("确认");
        k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        k_header_tv_title.setText("请输入血压值");
    }

    private void setListeners() {
        k_header_iv_return.setOnClickListener(this);
        k_header_btn_confirm.setOnClickListener(this);
    }

    /**
     * 获取EditText上的int值
     */
    private int getEditTextIntValue(EditText et, int defaultValue) {
        // A missing view, an empty field or text that is not a valid int yields defaultValue.
        if (null == et) {
            return defaultValue;
        }
        if (null == et.getText()) {
            return defaultValue;
        }
        // Concatenating with "" turns the Editable into a String; text such as "12a" or a value
        // beyond int range fails parsing.
        String temp = "" + et.getText();
        if (!temp.isEmpty()) {
            try {
                return Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * 处理手动输入血压值
     */
    private void handleManuallyInput() {
        // -1 marks a missing or invalid entry and is caught by the negative check below.
        int sbp_value = getEditTextIntValue(et_systolic, -1);
        int dbp_value = getEditTextIntValue(et_diastolic, -1);
        int pulse_value = getEditTextIntValue(et_rate, -1);
        boolean is_legal = true;
        // A negative value skips all range checks, so only this one toast appears.
        if (sbp_value < 0 || dbp_value < 0 || pulse_value < 0) {
            Toast.makeText(getApplicationContext(), "输入值不能小于0", Toast.LENGTH_SHORT).show();
            is_legal = false;
        } else {
            // Systolic and diastolic must each lie between 10 and 260 inclusive; 261 or 9 fails.
            if (sbp_value > 260) {
                Toast.makeText(getApplicationContext(), "你输入的高压数值太高了！", Toast.LENGTH_SHORT).show();
                is_legal = false;
            }
            if (dbp_value > 260) {
                Toast.makeText(getApplicationContext(), "你输入的低压数值太高了！", Toast.LENGTH_SHORT).show();
                is_legal = false;
            }

            if (dbp_value < 10 || sbp_value < 10) {
                Toast.makeText(getApplicationContext(), "你输入的血压数值太低了！", Toast.LENGTH_SHORT).show();
                is_legal = false;
            }
            // Equal values are rejected too, e.g. 120 over 120.
            if (dbp_value >= sbp_value) {
                Toast.makeText(getApplicationContext(), "你输入的高压值应大于低压值！", Toast.LENGTH_SHORT).show();
                is_legal = false;
            }
            // Pulse must lie between 40 and 200 inclusive.
            if (pulse_value > 200) {
                Toast.makeText(getApplicationContext(), "你输入的心率数值太高了！", Toast.LENGTH_SHORT).show();
                is_legal = false;
            }
            if (pulse_value < 40) {
                Toast.makeText(getApplicationContext(), "你输入的心率数值太低了！", Toast.LENGTH_SHORT).show();
                is_legal = false;
            }
        }
        if (is_legal) {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            HealthRecord measResult = new HealthRecord();
            // Only elements 0 and 2 of the returned array are stored, as indicator and evaluation.
            int[] analyseValue = Util.getBloodPressEvaluation(sbp_value, dbp_value);
            measResult.indicator = analyseValue[0];
            measResult.evaluation = analyseValue[2];
            measResult.pulse_value = pulse_value;
            measResult.sbp_value = sbp_value;
            measResult.dbp_value = dbp_value;
            // The time is stored as text like "yyyy-MM-dd HH:mm:ss" in the device's default
            // locale.
            measResult.record_datetime = date.format(new Date());
            measResult.measureType = "1";
            Intent mIntent = new Intent(this, SingleMeatureResultActivity.class);
            // Uses the same "MEASURERESULT" key the result screen receives from the Bluetooth
            // measurement.
            mIntent.putExtra("MEASURERESULT", measResult);
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.k_header_iv_return:
                onBackPressed();
                break;
            case R.id.k_header_btn_confirm:
                handleManuallyInput();
                break;

        }
    }
}
