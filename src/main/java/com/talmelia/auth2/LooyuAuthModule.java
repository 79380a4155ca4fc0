/*
 * Login module that reconfigures the shared login screen: changeViews puts the channel's user hint
 * in an emptied plain-text user field and hides the third-party container. Before the base
 * checkValidate, it also rejects a session whose user name or password is empty.
 */
package com.talmelia.auth2;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.talmelia.R;

public class LooyuAuthModule extends KangAuthModule {

	public LooyuAuthModule(KAuth.IAuthCallBack authCallBack, Activity context) {
		super(authCallBack, context);
	}

	@Override
	public void changeViews(KAuth.IAuthUI authUI) {
		EditText et_mobile = (EditText) authUI.getUserView();
		ViewGroup third_party_container = authUI.getThirdPartyContainer();

		if (et_mobile != null) {
			et_mobile.setHint(getChannelHint());
			et_mobile.setText("");
			et_mobile.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		if (third_party_container != null) {
			third_party_container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 登录数据校验
	 */
	@Override
	public boolean checkValidate() {
		String userNameStr = getSession().loginUser.user_name;
		// A null password counts as empty. Lower-casing changes only this local copy used for the
		// check, not the stored password.
		String passwordStr = getSession().loginUser.user_password == null ? "" : getSession().loginUser.user_password.toLowerCase();
		
		if(userNameStr.isEmpty() || passwordStr.isEmpty()){
			Toast.makeText(getActivity(), "请输入正确的用户名和密码", 0).show();
			return false;
		}
		
		return super.checkValidate();
	}

	private String getChannelHint() {
		return getActivity().getResources().getString(
				R.string.k_auth_act_login_looyu_user);
	}
}
