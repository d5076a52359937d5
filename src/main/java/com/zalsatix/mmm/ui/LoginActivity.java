/*
 * Shows the sign-in form, checks that both fields are filled, and passes the account, password and
 * MyApplication.storeNumber to LoginHelper. LoginHelper reports back through the HandlerUtils
 * listener methods actionOne to actionDefault. The fields are prefilled from SharedPreUtils on the
 * first resume only. On success, the checkbox decides whether the entered user is kept with
 * auto-login on or removed, and HomePageActivity is then started. The register and find-password
 * buttons both open RegisterActivity, and find-password also adds a for_what extra.
 */
package com.zalsatix.mmm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.User;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.LocationUtils;
import com.zalsatix.mmm.utils.LoginHelper;
import com.zalsatix.mmm.utils.SharedPreUtils;
import com.zalsatix.mmm.widget.CustomEditText;

/**
 * 登录
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener,
        HandlerUtilsListener {
    private CustomEditText account, password;
    private CheckBox savePassword;
    private HandlerUtils handlerUtils;
    private User user;
    private SharedPreUtils sharedPreUtils;
    /**
     * Cleared after the first onResume, so later resumes, such as coming back from
     * RegisterActivity, keep what the user typed instead of reloading the saved values.
     */
    private boolean isFirst = true;// 是否第一次启动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LocationUtils.requestLocation();
        init();

    }

    private void init() {
        // The handler is built with this activity as its listener, so the action* methods below
        // receive the login results; login() passes this same instance to LoginHelper.
        handlerUtils = new HandlerUtils(this);
        // This single User is filled in login() and is the object actionOne saves, so the stored
        // credentials are the ones submitted, even if the fields change while the request runs.
        user = new User();
        sharedPreUtils = new SharedPreUtils(this);

        account = (CustomEditText) findViewById(R.id.login_account);
        password = (CustomEditText) findViewById(R.id.login_password);
        savePassword = (CheckBox) findViewById(R.id.login_save_password);

        account.setEditHint("账号");
        account.setEditInput(InputType.TYPE_CLASS_NUMBER);

        password.setEditHint("密码");
        password.setEditInput(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.getIcon().setImageResource(R.drawable.password_icon);

    }

    @Override
    protected void onResume() {
        // The fields are set before super.onResume(), and only on the first pass through this
        // method.
        if (isFirst) {
            account.setEditContent(sharedPreUtils.getUser().getAccount());
            password.setEditContent(sharedPreUtils.getUser().getPassword());
            isFirst = false;
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_loginbtn:// 登录
                if (verfTable()) {
                    login();
                }
                break;

            case R.id.login_register: {// 注册
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.login_find_password: {// 找回密码
                // Same screen as registration; the for_what extra set to
                // MyApplication.FORGET_PASSWORD is what marks this as password recovery.
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("for_what", MyApplication.FORGET_PASSWORD);// 找回密码
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * 验证表单
     */
    private boolean verfTable() {
        String errorInfo = "";
        boolean result = false;
        // The account is checked before the password, so with both fields empty only the account
        // message is shown, and the password message appears only once an account is entered.
        if (account.getEditContent().length() <= 0) {
            errorInfo = "请输入账号";
        } else if (password.getEditContent().length() <= 0) {
            errorInfo = "请输入密码";
        } else {
            result = true;
        }
        if (!result) {
            Toast.makeText(getApplicationContext(), errorInfo,
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private void login() {
        // The values are copied into user first, so LoginHelper and the later save in actionOne
        // read the same strings.
        user.setAccount(account.getEditContent());
        user.setPassword(password.getEditContent());

        LoginHelper loginHelper = new LoginHelper();
        loginHelper.setAccount(user.getAccount());
        loginHelper.setPassword(user.getPassword());
        loginHelper.setNumber(MyApplication.storeNumber);
        loginHelper.login(this, handlerUtils, false, true);
    }

    /** 登录成功逻辑 **/
    @Override
    public void actionOne(Message msg) {
        if (savePassword.isChecked()) {
            sharedPreUtils.setAutoLogin(true);
            sharedPreUtils.setUser(user);
        } else {
            sharedPreUtils.setAutoLogin(false);
            sharedPreUtils.removeUser();
        }
        // Runs whether or not the checkbox is ticked, so the store number is always saved after a
        // successful login.
        sharedPreUtils.setStore(MyApplication.storeNumber);
        JsonUtils.getUser(msg.obj.toString());
        Intent intent = new Intent(this, HomePageActivity.class);
        startActivity(intent);
    }

    /** 登录失败逻辑 **/
    @Override
    public void actionTwo(Message msg) {
        // The toast text is taken from the response body through JsonUtils.getRetErr rather than
        // from a fixed string.
        Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void actionThree(Message msg) {
        // Shows the connect_faild string resource.
        Toast.makeText(this, getString(R.string.connect_faild),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void actionDefault(Message msg) {
        // Covers every other message routed to the default action and shows the connect_timeout
        // string resource.
        Toast.makeText(this, getString(R.string.connect_timeout),
                Toast.LENGTH_SHORT).show();
    }

}
