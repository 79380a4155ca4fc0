/*
 * Shows a popup as tall as its parent with camera, photo and cancel choices. Each choice tells the
 * optional SelectImagWindowListener which one was tapped and then closes the popup. Every close
 * goes through the overridden dismiss, whether it comes from a button, a tap on the background or
 * a touch outside, and that dismiss also reports the closing to the listener.
 */
package cn.selnetro.wristband.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talmelia.R;

public class SelectImagDialog extends PopupWindow implements View.OnClickListener {

    private View mContentView;

    private Context mContext;

    /**
     * May be null; every callback site checks it first.
     */
    SelectImagWindowListener onSelectImagWindowListener;

    public SelectImagDialog(Context context) {
        super(context);
        mContext = context;
        // initPopViews must run first, because initViews looks up the buttons in the content view
        // that it inflates.
        initPopViews();
        initViews();
    }

    private void initViews() {
        Button btnCamera = (Button) mContentView.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) mContentView.findViewById(R.id.item_popupwindows_photo);
        Button btnCancel = (Button) mContentView.findViewById(R.id.item_popupwindows_cancel);
        RelativeLayout parentLayout = (RelativeLayout) mContentView.findViewById(R.id.parent);
        parentLayout.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void initPopViews() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.image_selection_new_popupwindows, null);
        setContentView(mContentView);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        setWidth(widthPixels);
        // Full screen width and parent height. Taps on the root layout with the id parent close
        // the popup.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Touches outside the window dismiss it and are consumed; other touches pass through.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.parent) {
            dismiss();
        } else if (i == R.id.item_popupwindows_camera) {
            // The choice callback runs before dismiss, so a camera tap gives onCamerClick followed
            // by onPopWindowDismiss.
            if (onSelectImagWindowListener != null) {
                onSelectImagWindowListener.onCamerClick(this);
            }
            dismiss();
        } else if (i == R.id.item_popupwindows_photo) {
            if (onSelectImagWindowListener != null) {
                onSelectImagWindowListener.onPicClick(this);
            }
            dismiss();
        } else if (i == R.id.item_popupwindows_cancel) {
            if (onSelectImagWindowListener != null) {
                onSelectImagWindowListener.onCancelClick(this);
            }
            dismiss();
        }
    }

    public SelectImagWindowListener getOnSelectImagWindowListener() {
        return onSelectImagWindowListener;
    }

    public void setOnSelectImagWindowListener(SelectImagWindowListener onSelectImagWindowListener) {
        this.onSelectImagWindowListener = onSelectImagWindowListener;
    }

    /**
     * Notifies the listener after the window has closed. This covers every way of closing,
     * including the calls in onClick and in the outside-touch handler.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onSelectImagWindowListener != null) {
            onSelectImagWindowListener.onPopWindowDismiss(this);
        }
    }

    /**
     * A button tap gives the listener its choice callback and then onPopWindowDismiss; a tap on
     * the background or outside the window gives only onPopWindowDismiss.
     */
    public interface SelectImagWindowListener {
        void onCamerClick(SelectImagDialog dlg);

        void onPicClick(SelectImagDialog dlg);

        void onCancelClick(SelectImagDialog dlg);

        void onPopWindowDismiss(SelectImagDialog dlg);
    }
}
