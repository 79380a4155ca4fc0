/*
 * Collects a base date, a compare date and an integer period from the user, then opens
 * DrugEffectActivity with the dates as yyyy-MM-dd strings and the period as an int, and closes
 * itself. When the user is not logged in at click time, it opens LoginActivity instead, passing
 * this class's name under from_page_qualified_class_name, and the form stays open.
 */
package com.talmelia.healthreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.auth.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DrugEffectPreActivity extends CommonActivity implements View.OnClickListener{
    private DatePicker dp_base_date;
    private DatePicker dp_compare_date;
    private EditText drugName;
    private Button btn_confirm;

    private SimpleDateFormat dateFormat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_drug_effect_pre);
        initViews();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    private void initViews() {
        dp_base_date = (DatePicker) findViewById(R.id.dp_base_date);
        dp_compare_date = (DatePicker) findViewById(R.id.dp_compare_date);
        drugName= (EditText) findViewById(R.id.drugName);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        // Calendar and DatePicker both count months from zero, so the fields pass straight
        // through. Adding -1 day rolls across month and year ends, so on the first of a month the
        // compare date becomes the last day of the previous month.
        Calendar c = Calendar.getInstance();
        dp_base_date.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),null);
        // 默认对比日期 今天减一天
        c.add(Calendar.DAY_OF_MONTH, -1);
        dp_compare_date.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),null);
    }

    @Override
    public void onClick(View v) {
        if(!ifUserLogin()){
            Toast.makeText(this, "请先登录",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from_page_qualified_class_name", DrugEffectPreActivity.class.getName());
            startActivity(intent);
        }else {
            Calendar c = Calendar.getInstance();
            // set changes only year, month and day; the time of day stays at the moment of the
            // click, but the date-only format drops it.
            c.set(dp_base_date.getYear(), dp_base_date.getMonth(), dp_base_date.getDayOfMonth());
            // 起始日期
            String startTime = dateFormat.format(c.getTime());

            // The same Calendar is reused; set overwrites all three date fields, so nothing from
            // the base date carries over.
            c.set(dp_compare_date.getYear(), dp_compare_date.getMonth(), dp_compare_date.getDayOfMonth());
            String endTime = dateFormat.format(c.getTime());

            Toast.makeText(this,"startTime:"+startTime+"....."+"endTime:"+endTime,Toast.LENGTH_LONG).show();
            // Empty or non-digit text makes parseInt throw NumberFormatException; the form then stays open.
            int drugEffectPeriod;
            try {
                drugEffectPeriod = Integer.parseInt(drugName.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入有效的周期", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(this,DrugEffectActivity.class);
            intent.putExtra("from_page_qualified_class_name", DrugEffectPreActivity.class.getName());
            intent.putExtra("base_time", startTime);
            intent.putExtra("compare_time", endTime);
            intent.putExtra("drug_effect_period",drugEffectPeriod);

            startActivity(intent);
            // finish removes this form, so going back from the result screen skips it.
            finish();
        }

    }
}
