/*
 * Acts as a panel inside the layout for choosing a start time, an end time and an interval; it is
 * shown and hidden by changing its visibility, not opened as a window. Tapping a text field opens
 * a picker popup at the bottom of the panel, and the picker's callback writes the chosen value
 * back into that field. The confirm button checks that all three fields are filled, in order, and
 * only then hands the trimmed texts to the registered DeviceTimingListenr.
 */
package cn.selnetro.wristband.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.client.T;

import com.talmelia.R;

public class DeviceTimingDialog extends RelativeLayout implements View.OnClickListener,
        DateSelectDialog.DataSelecteDialogListener, TimeSelectDialog.DataSelecteDialogListener,
        TimeSpaceSelectDialog.TimeSelecteListener {

    DeviceTimingListenr mOnClickListener;

    TextView from_date, to_date, space_date;

    Context context;

    /**
     * This is the constructor that XML inflation uses. The layout params make the panel fill its
     * parent in both directions with weight 1.
     */
    public DeviceTimingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0f));

    }

    public void setTimingOnClickListener(DeviceTimingListenr onclickListener) {
        mOnClickListener = onclickListener;
    }

    public void show() {
        setVisibility(View.VISIBLE);

    }

    public void dismiss() {
        setVisibility(View.GONE);

    }

    /**
     * Child views exist only after inflation, so the field lookups and click wiring happen here
     * rather than in the constructor. Every id handled in onClick is passed, together with this
     * listener, to T.setOnClickListener.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        from_date = (TextView) findViewById(R.id.from_date);
        to_date = (TextView) findViewById(R.id.to_date);
        space_date = (TextView) findViewById(R.id.space_date);

        T.setOnClickListener(this, this, R.id.dialog_countdown_zlayout, R.id.left_btn,
                R.id.right_btn, R.id.from_date, R.id.to_date, R.id.space_date);
    }

    public interface DeviceTimingListenr {
        void onTimeBetween(String from, String to, String space);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on this id are accepted and do nothing.
            case R.id.dialog_countdown_zlayout:
                break;
            case R.id.left_btn:
                dismiss();
                break;
            case R.id.right_btn:
                // Validation stops at the first empty field and shows that field's message, so the
                // listener is called only when all three fields have text.
                if (U.isNull(from_date.getText().toString().trim())) {
                    Toast.makeText(context, context.getString(R.string.from_time_null),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (U.isNull(to_date.getText().toString().trim())) {
                    Toast.makeText(context, context.getString(R.string.end_time_null),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (U.isNull(space_date.getText().toString().trim())) {
                    Toast.makeText(context, context.getString(R.string.space_date_null),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mOnClickListener.onTimeBetween(from_date.getText().toString().trim(),
                        to_date.getText().toString().trim(),
                        space_date.getText().toString().trim());
                break;
            case R.id.from_date:
                // The 0 and 1 passed here tag the start and end pickers; onDateSelect uses the
                // same values to choose which field to fill.
                new TimeSelectDialog(context, this, from_date.getText().toString().trim(), 0)
                        .showAtLocation(DeviceTimingDialog.this, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.to_date:
                new TimeSelectDialog(context, this, to_date.getText().toString().trim(), 1)
                        .showAtLocation(DeviceTimingDialog.this, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.space_date:
                // The picker opens with the current interval text as its starting value.
                new TimeSpaceSelectDialog(context, this, space_date.getText().toString().trim())
                        .showAtLocation(DeviceTimingDialog.this, Gravity.BOTTOM, 0, 0);
                break;
        }

    }

    @Override
    public void onDateSelect(String birthday, int from) {
        // A tag of 0 fills the start field; any other value fills the end field.
        if (from == 0) {
            from_date.setText(birthday);
        } else {
            to_date.setText(birthday);
        }
    }

    @Override
    public void onTimeSelect(String time) {
        space_date.setText(time);
    }
}
