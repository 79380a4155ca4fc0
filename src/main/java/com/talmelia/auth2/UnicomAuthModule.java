/*
 * Login module tied to channel code 23. It hides the third-party container and adds a
 * mobile-number pattern check to validation. autoLogin and loginServer reach the base class only
 * when the channel and the user name pass, and they first write three preference flags to 0. Any
 * other channel only logs an error, and autoLogin does nothing for the qqhealth source.
 */
package com.talmelia.auth2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.SharedPreferencesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联通登录模块
 */

public class UnicomAuthModule extends KangAuthModule {

    public UnicomAuthModule(KAuth.IAuthCallBack authCallBack, Activity context) {
        super(authCallBack, context);
    }

    @Override
    public void changeViews(KAuth.IAuthUI authUI) {
        super.changeViews(authUI);
        authUI.getThirdPartyContainer().setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean checkValidate() {
        // Base validation runs first. The pattern check applies only when the session's channel
        // code is 23, whereas autoLogin and loginServer read the code from ChannelUtil.
        if (!super.checkValidate()) return false;
        // 再次验证联通账号
        if (getSession().channel.code == 23
                && !isUnicomMobile(getSession().loginUser.user_name)) {
            Toast.makeText(getActivity(),
                    "必须使用联通手机号码登录", Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        return true;
    }

    private boolean isUnicomMobile(String userName) {
        // 联通手机匹配正则表达式
        String regExp = "^1(3[0-2]|5[56]|8[56]|4[5]|7[6])\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(userName);
        return m.matches();
    }

    public void autoLogin(Intent intent) {
        String from = getSession().from;
        if (from != null && from.equals("qqhealth")) {
            return;
        }

        int channel = ChannelUtil.getChannelCode(getActivity());
        if (channel == 23) {
            // This path uses LoginUtil's number check, not the local pattern in isUnicomMobile.
            if (LoginUtil.isUnicomMobile(getSession().loginUser.user_name)) {
                beforeUnicomLogin();
                super.autoLogin(intent);
            } else {
                Toast.makeText(getActivity(),
                        "必须使用联通手机号码登录", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            KLog.error("非联通渠道不能使用联通登陆模块!");
        }
    }

    @Override
    public void loginServer() {

        int channel = ChannelUtil.getChannelCode(getActivity());
        if (channel == 23) {
            if (LoginUtil.isUnicomMobile(getSession().loginUser.user_name)) {
                beforeUnicomLogin();
                // KApplication.userType is set to 23 only after the base loginServer returns. A
                // rejected number only shows a toast.
                super.loginServer();
                KApplication.userType = 23;
            } else {
                Toast.makeText(getActivity(),
                        "必须使用联通手机号码登录", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            KLog.error("非联通渠道不能使用联通登陆模块!");
        }
    }

    /**
     * Writes 0 to the activity, SMS and advice flags before the base login runs. Both autoLogin
     * and loginServer call it.
     */
    private void beforeUnicomLogin() {
        SharedPreferencesUtil.saveIsSendActivity(getActivity(), 0);
        // 条件控制联通登录的推送
        SharedPreferencesUtil.saveIsSendSms(getActivity(), 0);
        SharedPreferencesUtil.saveIsSendAdvice(getActivity(), 0);
    }

}
