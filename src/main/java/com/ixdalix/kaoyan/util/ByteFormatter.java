/*
 * Implements several one-argument callbacks behind one Function1, chosen by the kind fixed at
 * construction. Most kinds render a byte as hex text, while kinds 4 and 5 act on a login screen's
 * SMS fallback handler and return Unit.
 */
package com.ixdalix.kaoyan.util;

import com.ixdalix.kaoyan.ui.login.LoginActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.login.coroutine.LoginMode;
import app.login.coroutine.SmsFallbackHandler;

import java.util.Arrays;

public final class ByteFormatter implements Function1 {
    /**
     * Kinds 4 and 5 expect a SmsFallbackHandler and every other kind, negative ones included, a
     * Byte; any other argument type fails the cast.
     */
    public final int kind;

    public ByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Byte value = (Byte) obj;
                // %02x prints a Byte as two lowercase hex digits and a negative byte as its
                // unsigned value, so -1 gives ff and 10 gives 0a.
                return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
            }
            case 1: {
                Byte value = (Byte) obj;
                return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
            }
            case 2: {
                // Masking with 0xff maps -56 to 200; values over 127 get a .toByte() suffix, so
                // 200 gives 0xC8.toByte() while 65 gives 0x41.
                int byteValue = ((Byte) obj).byteValue() & 0xff;
                return byteValue > 127
                        ? String.format("0x%02X.toByte()", Arrays.copyOf(new Object[]{Integer.valueOf(byteValue)}, 1))
                        : String.format("0x%02X", Arrays.copyOf(new Object[]{Integer.valueOf(byteValue)}, 1));
            }
            case 3: {
                Byte value = (Byte) obj;
                return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
            }
            case 4: {
                SmsFallbackHandler handler = (SmsFallbackHandler) obj;
                // Shows the fallback message telling the user to log in with a verification code
                // instead.
                handler.showSmsFallback("一键登录调用失败，请使用验证码登录");
                return Unit.INSTANCE;
            }
            case 5: {
                SmsFallbackHandler handler = (SmsFallbackHandler) obj;
                int emptyValue = LoginActivity.emptyValue;
                LoginActivity loginActivity = handler.activity;
                // Clears the loading state before switching the screen to SMS login.
                loginActivity.setLoading(false);
                loginActivity.setLoginMode(LoginMode.SMS);
                return Unit.INSTANCE;
            }
            default: {
                Byte value = (Byte) obj;
                return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
            }
        }
    }
}
