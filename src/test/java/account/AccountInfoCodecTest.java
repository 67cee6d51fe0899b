package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.qiyukf.desk.nimlib.sdk.auth.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.BaseApplication;
import app.api.LoginCredentials;
import app.session2.PrefsStore;

/**
 * The stored accounts that start-up decodes (account0, account1): round trips, and the inputs
 * that must come back as null rather than as a half account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, sdk = 35)
public class AccountInfoCodecTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PrefsStore.init();
    }

    @Test
    public void storedAccountsDecodeToWhatWasEncoded() {
        String stored = AccountInfoCodec.encodeUnicornAccount(context,
                new LoginCredentials("agent", "md5pw", "corp", true));
        assertFalse(stored.contains("agent"));

        LoginCredentials back = AccountInfoCodec.decodeUnicornAccount(context, stored);
        assertEquals("agent", back.getAccount());
        assertEquals("md5pw", back.getToken());
        assertEquals("corp", back.getAppKey());
        assertTrue(back.isEnabled());

        LoginInfo nim = AccountInfoCodec.decodeNimAccount(context,
                AccountInfoCodec.encodeNimAccount(context, new LoginInfo("nimId", "nimToken", "key")));
        assertEquals("nimId", nim.getAccount());
        assertEquals("nimToken", nim.getToken());
        assertEquals("key", nim.getAppKey());
    }

    @Test
    public void aDisabledAccountKeepsNoToken() {
        LoginCredentials back = AccountInfoCodec.decodeUnicornAccount(context,
                AccountInfoCodec.encodeUnicornAccount(context, new LoginCredentials("agent", "md5pw", "corp", false)));
        assertEquals("agent", back.getAccount());
        assertNull(back.getToken());
        assertFalse(back.isEnabled());
    }

    @Test
    public void nothingStoredOrUnreadableDecodesToNull() {
        assertNull(AccountInfoCodec.encodeUnicornAccount(context, null));
        assertNull(AccountInfoCodec.encodeNimAccount(context, null));
        assertNull(AccountInfoCodec.decodeUnicornAccount(context, null));
        assertNull(AccountInfoCodec.decodeUnicornAccount(context, ""));
        assertNull(AccountInfoCodec.decodeUnicornAccount(context, "not hex"));
        assertNull(AccountInfoCodec.decodeNimAccount(context, "00ff"));
    }

    @Test
    public void anotherDeviceIdCannotReadTheStoredAccount() {
        String stored = AccountInfoCodec.encodeNimAccount(context, new LoginInfo("nimId", "nimToken", "key"));
        PrefsStore.setDid("another-device");
        assertNull(AccountInfoCodec.decodeNimAccount(context, stored));
    }
}
