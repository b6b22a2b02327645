/*
 * Response wrapper that adds one UserBean, exposed as result, to whatever BaseBean carries.
 */
package com.obvanor.hi7.hi7client.ui.beanentity;

public class UserLoginBean extends BaseBean {
    private UserBean result;

    public UserBean getResult() {
        return result;
    }

    public void setResult(UserBean result) {
        this.result = result;
    }
}
