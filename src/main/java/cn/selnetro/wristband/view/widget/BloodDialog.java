/*
 * Shows confirm dialogs built with ComnmAlertDialog.Builder and forwards button presses to an
 * optional OnDialogListener. The showDialog overloads each create an instance and call the
 * two-button show, which falls back to the standard cancel and confirm strings when a custom label
 * is null by U.notNull and marks the dialog cancelable. The static one-button show is marked not
 * cancelable, and its confirm button also calls LayoutManager.getInstance().goBack() before
 * notifying the listener.
 */
package cn.selnetro.wristband.view.widget;

import android.content.Context;
import android.content.DialogInterface;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.LayoutManager;
import cn.selnetro.wristband.view.ComnmAlertDialog;

import com.talmelia.R;

public class BloodDialog {

    public static void showDialog(Context context, final OnDialogListener listener) {
        // Passes null for the message and both labels, so the default button texts are used.
        new BloodDialog().show(context, null, null, null, listener);
    }

    public static void showDialog(Context context, String msg,
            final OnDialogListener listener) {
        new BloodDialog().show(context, msg, null, null, listener);
    }

    public static void showDialog(Context context, String msg,
            String cancleStr, String sureStr, final OnDialogListener listener) {
        new BloodDialog().show(context, msg, cancleStr, sureStr, listener);

    }

    /**
     * Marked not cancelable, which leaves the single confirm button as the way out.
     */
    public static void show(Context context, String msg,
            final OnDialogListener listener) {
        new ComnmAlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.confirm_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Order is dismiss, then navigate back, then onConfirm, so the
                                // listener runs after the back navigation has been requested.
                                dialog.dismiss();
                                LayoutManager.getInstance().goBack();
                                if (U.notNull(listener)) {
                                    listener.onConfirm();
                                }
                            }
                        }).setCancelable(false).build()
                .show();
    }

    public void show(Context context, String msg, String cancleStr, String sureStr,
            final OnDialogListener listener) {
        // Null labels take the default cancel and confirm resource strings.
        if (!U.notNull(cancleStr)) {
            cancleStr = context.getString(R.string.cancel_btn);
        }

        if (!U.notNull(sureStr)) {
            sureStr = context.getString(R.string.confirm_btn);
        }

        new ComnmAlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(cancleStr,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A null listener is allowed; the button then only dismisses.
                                if (U.notNull(listener)) {
                                    listener.onCancel();
                                }
                            }
                        })
                .setPositiveButton(sureStr,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (U.notNull(listener)) {
                                    listener.onConfirm();
                                }
                            }
                        }).setCancelable(true).build()
                .show();
    }

    /**
     * Only the two-button show calls onCancel; the one-button show only ever calls onConfirm.
     */
    public interface OnDialogListener {
        void onConfirm();

        void onCancel();
    }

}
