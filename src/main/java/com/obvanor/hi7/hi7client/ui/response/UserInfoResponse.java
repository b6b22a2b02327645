package com.obvanor.hi7.hi7client.ui.response;

import com.obvanor.hi7.hi7client.ui.elements.UserElement;

import org.json.JSONObject;

/**
 * Both elements start as empty instances; parserJson fills userEl from the reply's user object.
 */
public class UserInfoResponse extends JsonResponse {
	public UserElement userEl = new UserElement();
	
	public UserElement userVo = new UserElement();
	
	
	public UserElement getUserEl() {
		return userEl;
	}

	public void setUserEl(UserElement userEl) {
		this.userEl = userEl;
	}

	public UserElement getUserVo() {
		return userVo;
	}

	public void setUserVo(UserElement userVo) {
		this.userVo = userVo;
	}

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		userEl.parseJson(jsonObj);
	}
}
