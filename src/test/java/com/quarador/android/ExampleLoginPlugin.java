package com.quarador.android;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The caller's part of LFLoginActivity (README, "The framework's login activity"): the shortest
 * login plugin. A user name, a password (filled with the user saved at the last login) and 登 录,
 * which logs in through Global.call("app_login", user, password) on the server that the
 * activity's ServerUrl names, shows the outcome and records it through the activity's handler.
 */
public class ExampleLoginPlugin extends LinearLayout implements ILoginPlugin, View.OnClickListener
{
	private final EditText user, password;
	private final TextView outcome;
	private ILFLoginHandler handler;
	private int autoLogin;

	public ExampleLoginPlugin(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		// below the activity's top bar with its settings button
		setPadding(0, (int) (45 * FrameworkManager.getInstance().getDensity()), 0, 0);
		user = new EditText(context);
		user.setHint("用户名");
		password = new EditText(context);
		password.setHint("密码");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button login = new Button(context);
		login.setText("登 录");
		login.setOnClickListener(this);
		outcome = new TextView(context);
		addView(user);
		addView(password);
		addView(login);
		addView(outcome);
	}

	@Override public void setTask(List<String> tasks) { }
	@Override public void setLoginHandle(ILFLoginHandler h) { handler = h; }

	@Override
	public void setData(String deviceNumber, String userName, String passWord, int lockPassword, int autoLogin)
	{
		user.setText(userName);
		password.setText(passWord);
		this.autoLogin = autoLogin;
	}

	/** The self-check is done: log in at once if the saved user asked for it, else wait for 登 录. */
	@Override
	public void doLogin()
	{
		if (autoLogin == 1)
			onClick(null);
	}

	@Override
	public void onClick(View v)
	{
		final String name = user.getText().toString(), pwd = password.getText().toString();
		new Thread(() -> {
			boolean ok = Boolean.TRUE.equals(Global.getInstance().call("app_login", Boolean.class, name, pwd));
			post(() -> {
				outcome.setText(ok ? "登录成功" : "用户名或密码错误");
				handler.writeLoginLog(name, ok ? 1 : 0, outcome.getText().toString());
				if (ok)
					handler.saveUserData(name, pwd, 0, 0);
			});
		}).start();
	}

	@Override public void OnDestroy() { handler = null; }
}
