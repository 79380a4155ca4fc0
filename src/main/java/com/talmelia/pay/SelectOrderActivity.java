/*
 * Screen whose button starts a SelectOrderTask, passing this activity, the PayUtil created in
 * onCreate, and the static orderNo. orderNo starts empty, and the task receives whatever value it
 * holds at the moment of the click.
 */
package com.talmelia.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.pay.asynctask.SelectOrderTask;
import com.talmelia.pay.payutil.PayUtil;

public class SelectOrderActivity extends CommonActivity {

    TextView textView_test_ssss;

    private PayUtil payUtil;

    public static String orderNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_select_order_activity);
        textView_test_ssss = (TextView) findViewById(R.id.textView_test_ssss);
        payUtil = new PayUtil();
        Button btn = (Button) findViewById(
                R.id.test_btn_start_select_order_info);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new task is built on every click, because an AsyncTask instance can be
                // executed only once.
                SelectOrderTask selectOrderTask = new SelectOrderTask(
                        SelectOrderActivity.this, payUtil, orderNo);
                selectOrderTask.execute();
            }
        });
    }
}
