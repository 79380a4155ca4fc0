/*
 * Validates registration and password-change form input, showing a long toast for the problem it
 * finds, and computes the resend countdown for a verification code. Every field check returns true
 * when the input fails, so a caller can stop at the first true; the period checks instead return
 * true once sending is allowed again. All countdown methods share one 60-second window, measured
 * from a send time that is passed in or, when negative, read from SharedPreferencesUtil; the
 * dialog variants read a separate stored time, so the two countdowns run independently.
 */
package com.talmelia.auth;

import android.content.Context;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.SharedPreferencesUtil;

/**
 * 授权有效检测帮助类
 */
public class AuthValidCheckHelper {


    /**
     * Length of the resend window in milliseconds (60 seconds); the remaining time is DURATION
     * minus the time elapsed since the code was sent.
     */
    private static final long DURATION = 60000;

    /**
     * 弹出提示
     * @param context
     * @param resourceId
     */
    public static void showToast(Context context,int resourceId){
        // Takes a string resource id, not text; the field checks pass their message ids through
        // here.
        Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
    }


    /**
     * 检测是否为空
     * @param value
     * @param resourceId
     * @param context
     * @return true 为空 false 不为空
     */
    public static boolean checkEmpty(String value,int resourceId,Context context){

        boolean result = false;
        // Only null and the exact empty string count as empty; a value of spaces passes, unlike
        // checkVerificationEmpty and the password checks, which trim first.
        if(value == null || "".equals(value)){
            showToast(context,resourceId);
            return true;
        }
        return result;
    }

    /**
     * 检测是否为空
     * @param values
     * @param resourceIds
     * @param context
     * @return
     */
    public static boolean checkEmptyAll(String[] values,int[] resourceIds,Context context){
        boolean result = false;
        // Null arrays or arrays of different length mark the whole check as failed up front,
        // without a toast of their own.
        if(values == null || resourceIds == null || values.length != resourceIds.length){
            result = true;
        }
        // Does not stop at the first empty value: each empty entry shows its own toast, paired by
        // index with resourceIds, and result stays true once any entry is empty. For values {"a",
        // ""} only the second message is shown.
        for(int i = 0; i<values.length;i++){
            boolean flat = checkEmpty(values[i],resourceIds[i],context);
            if(flat)
                result = flat;
        }
        return result;
    }

    /**
     * 检测手机号是否为空
     * @param mobile
     * @param context
     * @return
     */
    public static boolean checkMobileEmpty(String mobile,Context context){
        return checkEmpty(mobile,R.string.k_auth_act_register_tip_mobile_isnotnull,context);
    }

    /**
     * 检测昵称是否为空
     * @param mobile
     * @param context
     * @return
     */
    public static boolean checkNicknameEmpty(String mobile,Context context){
        // Same empty rule as checkEmpty, so a nickname of only spaces is accepted.
        return checkEmpty(mobile,R.string.k_auth_act_register_tip_nickname_isnotnull,context);
    }

    /**
     * 检测手机号码是否为有效
     * @param mobile
     * @param context
     * @return
     */
    public static boolean checkMobileNotValid(String mobile,Context context){
        boolean result = false;
        // Validity is decided by LoginUtil.isMobile; an empty number is not pre-checked here, so
        // run checkMobileEmpty first if the empty-number message should take priority.
        if(!LoginUtil.isMobile(mobile)){
            showToast(context,R.string.k_auth_act_register_tip_mobile_isnotvalid);
            return true;
        }
        return result;
    }

    /**
     * 检测是否勾选同意条款
     * @param flag
     * @param context
     * @return
     */
    public static boolean notCheckedTerms(Boolean flag,Context context){

        boolean result = false;
        if(flag == false){
            showToast(context,R.string.k_auth_act_register_tip_terms_isnotchecked);
            return true;
        }
        return result;
    }

    /**
     * 验证码是否为null
     * @param verification
     * @param context
     * @return
     */
    public static boolean checkVerificationEmpty(String verification,Context context){
        // Trims before testing, so a code of only spaces counts as missing.
        if(verification == null || verification.trim().equals("")){
            showToast(context,R.string.k_auth_act_register_tip_verifycode_isnotnull);
            return true;
        }
        return false;
    }

    /**
     * 检测密码是否有效
     * @param password
     * @param confirmPassword
     * @param context
     * @return
     */
    public static boolean checkPasswordNotValid(String password,String confirmPassword,Context context){

        boolean result = false;

        // Length is taken from the untrimmed password, so surrounding spaces count toward the
        // limit.
        int passwordLength = password == null ? 0 : password.length();

        // Checks run in a fixed order and the first failure wins: empty password, empty
        // confirmation, length outside 6 to 16 inclusive, then mismatch. For example "abc12" with
        // confirmation "abc13" reports only the length message, since 5 is below 6.
        if(password == null || password.trim().equals("")){
            showToast(context,R.string.k_auth_act_register_tip_password_isnotnull);
            return true;
        } else if(confirmPassword == null || confirmPassword.trim().equals("")){
            showToast(context,R.string.k_auth_act_register_tip_confirm_password_isnotnull);
            return true;
        } else if(passwordLength < 6 || passwordLength > 16 ){
            showToast(context,R.string.k_auth_act_register_tip_invalid_pwd_msg);
            return true;
        } else if(!password.equals(confirmPassword)){
            showToast(context,R.string.k_auth_act_register_tip_password_isnotequal);
            return true;
        }

        return result;
    }

    /**
     * 修改密码检测密码是否有效
     * @param oldPassword
     * @param password
     * @param confirmPassword
     * @param context
     * @return
     */
    public static boolean checkModifyPasswordNotValid(String oldPassword,String password,String confirmPassword,Context context){

        boolean result = false;

        int passwordLength = password == null ? 0 : password.length();

        // Same order as checkPasswordNotValid with the old password checked first, but here the
        // new password must be 6 to 12 characters; a 14-character password passes the registration
        // check and fails this one with the shared length message.
        if(oldPassword == null || oldPassword.trim().equals("")){
            showToast(context,R.string.k_auth_act_modify_password_tip_oldpassword_isnotnull);
            return true;
        }else if(password == null || password.trim().equals("")){
            showToast(context,R.string.k_auth_act_modify_password_tip_newpassword_isnotnull);
            return true;
        } else if(confirmPassword == null || confirmPassword.trim().equals("")){
            showToast(context,R.string.k_auth_act_modify_password_tip_confirm_password_isnotnull);
            return true;
        } else if(passwordLength < 6 || passwordLength > 12 ){
            showToast(context,R.string.k_auth_act_register_tip_invalid_pwd_msg);
            return true;
        } else if(!password.equals(confirmPassword)){
            showToast(context,R.string.k_auth_act_modify_password_tip_newpassword_isnotequal);
            return true;
        }

        return result;
    }

    /**
     * 检测验证码
     * @param verificationSendTime
     * @param context
     * @return
     */
    public static boolean verificationSendPeriodCheckWithTips(long verificationSendTime,Context context){
        // resendFormat is filled with two arguments: an optional minute text built from the minute
        // label, and the seconds.
        String resendFormat = context.getResources().getString(
                R.string.k_auth_act_register_tip_terms_resendverify);
        String minute = context.getResources().getString(
                R.string.k_auth_act_register_tip_terms_minute);
        // Example: a code sent 15500 ms ago leaves 44500 ms, so min is 0, second is 44, and the
        // minute text is left out because 44500 is not above DURATION.
        long verificationDuration = getVerificationDuration(verificationSendTime,context);
        long min = getMinute(verificationDuration);
        long second = getSecond(verificationDuration);
        String s = String.format(resendFormat,
                verificationDuration > DURATION ?min+minute: "" ,second);
        // Less than one second left counts as expired; while time remains the toast is shown and
        // false tells the caller not to resend yet.
        if(verificationDuration >= 1000){
            Toast.makeText(context,s, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 验证码消息
     * @param verificationSendTime -1表示表示没有数据
     * @param context
     * @return
     */
    public static String verificationSendPeriodCheckWithMsg(long verificationSendTime,Context context){
        String resendFormat = context.getResources().getString(
                R.string.k_auth_act_register_tip_terms_resendverify);
        String minute = context.getResources().getString(
                R.string.k_auth_act_register_tip_terms_minute);
        long verificationDuration = getVerificationDuration(verificationSendTime,context);
        long min = getMinute(verificationDuration);
        long second = getSecond(verificationDuration);
        String s = String.format(resendFormat,
                verificationDuration > DURATION ?min+minute: "" ,second);
        // Same computation as verificationSendPeriodCheckWithTips, but the countdown text is
        // returned instead of toasted, and once under one second remains the obtain-button label
        // is returned.
        if(verificationDuration >= 1000){
            return s;
        }
        return context.getResources().getString(R.string.k_auth_act_register_btn_verify_obtain);
    }

    /**
     * 验证码消息
     * @param verificationSendTime -1表示表示没有数据
     * @param context
     * @return
     */
    public static String verificationSendPeriodCheckWithoutMsg(long verificationSendTime,Context context){

        // Counts down in whole seconds only, with a fixed label instead of a resource format:
        // 44500 ms left gives 44 in the parentheses.
        long verificationDuration = getVerificationDuration(verificationSendTime,context);
        if(verificationDuration >= 1000){
            return "重新获取("+verificationDuration/1000+")";
        }
        return context.getResources().getString(R.string.k_auth_act_register_btn_verify_obtain);
    }

    /**
     * 仅仅判断是否超时
     * @param verificationSendTime
     * @param context
     * @return
     */
    public static boolean verificationSendPeriodCheckWithTotalSecondTips(long verificationSendTime,Context context){
        String resendFormat = context.getResources().getString(
                R.string.k_auth_act_register_tip_verificationcode);
        long verificationDuration = getVerificationDuration(verificationSendTime,context);
        long totalMinute = getTotalSecond(verificationDuration);
        String s = String.format(resendFormat,totalMinute);
        // True once less than one second of the window remains, the same test as
        // verificationSendPeriodCheck.
        return verificationDuration < 1000;
    }

    /**
     * 仅仅判断是否超时
     * @param verificationSendTime
     * @param context
     * @return
     */
    public static boolean verificationSendPeriodCheckWithTotalDialogSecondTips(long verificationSendTime,Context context){
        // Uses the dialog send time, so this window is independent of the time the non-dialog
        // checks read.
        long verificationDuration = getDialogVerificationDuration(verificationSendTime,context);

        return verificationDuration < 1000;
    }

    /**
     * 验证码倒计时消息
     * @param verificationSendTime
     * @param context
     * @return
     */
    public static String verificationSendPeriodCheckWithTotalSecondMsg(long verificationSendTime,Context context){
        String resendFormat = context.getResources().getString(
                R.string.k_auth_act_register_tip_verificationcode);
        long verificationDuration = getVerificationDuration(verificationSendTime,context);
        // Total seconds are not split into minutes, so 44500 ms left formats as 44; under one
        // second the resend label is returned instead.
        long totalMinute = getTotalSecond(verificationDuration);
        String s = String.format(resendFormat,totalMinute);
        if(verificationDuration >= 1000){
            return s;
        }
        return context.getResources().getString(R.string.k_auth_act_register_tip_resend);
    }
    /**
     * 验证码倒计时消息(另一种格式)
     * @param verificationSendTime
     * @param context
     * @return
     */
    public static String verificationSendPeriodCheckWithTotalSecondMsg2(long verificationSendTime,Context context){
         // Differs from verificationSendPeriodCheckWithTotalSecondMsg only in the format resource
         // used.
         String resendFormat = context.getResources().getString(
                 R.string.k_auth_act_register_tip_verificationcode2);
        long verificationDuration = getVerificationDuration(verificationSendTime,context);
        long totalMinute = getTotalSecond(verificationDuration);
        String s = String.format(resendFormat,totalMinute);
        if(verificationDuration >= 1000){
            return s;
        }
        return context.getResources().getString(R.string.k_auth_act_register_tip_resend);
    }

    /**
     * 对话框验证码倒计时消息
     * @param verificationSendTime
     * @param context
     * @return
     */
    public static String verificationSendPeriodCheckWithDialogTotalSecondMsg(long verificationSendTime,Context context){
        String resendFormat = context.getResources().getString(
                R.string.k_auth_act_register_tip_verificationcode);
        // Dialog counterpart of verificationSendPeriodCheckWithTotalSecondMsg, reading the stored
        // dialog send time when verificationSendTime is negative.
        long verificationDuration = getDialogVerificationDuration(verificationSendTime,context);
        long totalMinute = getTotalSecond(verificationDuration);
        String s = String.format(resendFormat,totalMinute);
        if(verificationDuration >= 1000){
            return s;
        }
        return context.getResources().getString(R.string.k_auth_act_register_tip_resend);
    }

    /**
     * 仅仅判断是否超时
     * @param verificationSendTime
     * @param context
     * @return
     */
    public static boolean verificationSendPeriodCheck(long verificationSendTime,Context context){
        long verificationDuration = getVerificationDuration(verificationSendTime,context);
        // A negative duration, meaning the window has passed, also counts as expired.
        return verificationDuration < 1000;
    }






    private static long getMinute(long verificationDuration){

        // Minute part of the remaining milliseconds, wrapped at 60; 44500 ms gives 0 and 90000 ms
        // gives 1.
        return verificationDuration/(1000*60)%60;
    }

    private static long getSecond(long verificationDuration){

        // Seconds within the current minute; integer division truncates, so 44999 ms gives 44 and
        // 90000 ms gives 30.
        return verificationDuration/1000%60;
    }

    private static long getTotalSecond(long verificationDuration){

        // Whole seconds left, truncated: 44999 ms gives 44.
        return verificationDuration/1000;
    }


    private static long getVerificationDuration(long verificationSendTime,Context context){

        long currentMillis =  System.currentTimeMillis();

        // A negative argument means no time was passed in, so the stored send time is used
        // instead; if that is negative too, the result is 0, which every caller treats as expired.
        if(verificationSendTime < 0){
            verificationSendTime = SharedPreferencesUtil.getVerifycodeTime(context);
        }

        // Remaining milliseconds. The value goes negative once more than 60 seconds have passed,
        // e.g. a code sent 75000 ms ago gives -15000.
        return verificationSendTime >= 0 ? DURATION - (currentMillis - verificationSendTime):0;
    }

    /**
     * 包含dialog
     * @param verificationSendTime
     * @param context
     * @return
     */
    private static long getDialogVerificationDuration(long verificationSendTime,Context context){

        long currentMillis =  System.currentTimeMillis();

        // Same fallback and arithmetic as getVerificationDuration, but against the stored dialog
        // send time.
        if(verificationSendTime < 0){
            verificationSendTime = SharedPreferencesUtil.getDialogVerifycodeTime(context);
        }

        return verificationSendTime >= 0 ? DURATION - (currentMillis - verificationSendTime):0;
    }





}
