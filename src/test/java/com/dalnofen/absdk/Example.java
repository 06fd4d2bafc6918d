package com.dalnofen.absdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An example caller of the SDK, run under Robolectric against the stand-in box (see the README):
 * logs in, checks the token, switches a socket on and reads it back. mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        ABSDK sdk = ABSDK.getInstance();
        print("login", sdk.loginWithUsername("guest", "secret"));
        print("validate token", sdk.isValidateToken());
        print("socket sock1 on", sdk.sockCtrl("sock1", "1"));
        print("socket sock1 status", sdk.getSockStatus("sock1"));
    }

    private static void print(String call, ABRet ret) {
        System.out.println(call + ": code=" + ret.getCode() + " msg=" + ret.getMsg() + " data=" + ret.getDicDatas());
    }
}
