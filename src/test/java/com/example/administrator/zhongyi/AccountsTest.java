package com.example.administrator.zhongyi;

import static org.junit.Assert.assertTrue;

import com.example.administrator.zhongyi.activity.LoginActivity;
import com.example.administrator.zhongyi.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Host host = new Host();

    @Test
    public void startWithoutSavedAccountOpensLogin() {
        host.start(WelcomeActivity.class);
        assertTrue(host.current() instanceof WelcomeActivity);
        host.waitFor(LoginActivity.class, 5000);
    }
}
