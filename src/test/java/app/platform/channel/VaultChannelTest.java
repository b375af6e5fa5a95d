package app.platform.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import calls.MethodCall;

import com.vitar.freeware.points.MainActivity;
import com.vitar.freeware.points.Reply;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import keystore.AndroidKeyStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaultChannelTest {
    private MainActivity activity;
    private File keyFile;

    @Before
    public void startApp() {
        Security.addProvider(new AndroidKeyStoreProvider());
        activity = restartApp();
        keyFile = new File(activity.getFilesDir(), "vault.key");
    }

    @After
    public void removeKeystore() {
        Security.removeProvider("AndroidKeyStore");
    }

    private static MainActivity restartApp() {
        KeystoreVault.Companion.setInstance(null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Reply call(MainActivity app, String method, Object... keysAndValues) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = new Reply();
        app.vaultChannel.onMethodCall(new MethodCall(method, arguments), reply);
        return reply.await();
    }

    private Map<?, ?> state(Object... args) throws Exception {
        return (Map<?, ?>) call(activity, "vaultState", args).value;
    }

    @Test
    public void stateCreatesTheKeyFileOnFirstUse() throws Exception {
        Map<?, ?> state = state();

        assertEquals("{state=READY, reason=null, keyLostAt=0}", state.toString());
        assertArrayEquals("VVK1".getBytes(), Arrays.copyOf(Files.readAllBytes(keyFile.toPath()), 4));
    }

    @Test
    public void sealedTextOpensWithItsAadOnly() throws Exception {
        String sealed = (String) call(activity, "vaultSeal", "text", "hello", "aad", "note:1").value;

        assertTrue(sealed, sealed.startsWith("E1:" + KeystoreVault.Companion.getInstance().keyId + ":"));
        assertEquals("success hello", call(activity, "vaultOpen", "text", sealed, "aad", "note:1").toString());
        assertEquals("error locked locked", call(activity, "vaultOpen", "text", sealed, "aad", "note:2").toString());
        assertEquals("error locked locked", call(activity, "vaultOpen", "text", "P:hello", "aad", "note:1").toString());
        assertEquals("error locked locked", call(activity, "vaultOpen", "text", sealed.substring(0, sealed.length() - 3), "aad", "note:1").toString());
    }

    @Test
    public void missingArgumentsAndUnknownMethodsAnswerAtOnce() {
        String[][] calls = {{"vaultSeal", "text"}, {"vaultOpen", "aad"}, {"vaultWipe", "text"}};
        String[] answers = {"error bad_args null", "error bad_args null", "notImplemented"};
        for (int i = 0; i < calls.length; i++) {
            Map<String, Object> arguments = new HashMap<>();
            arguments.put(calls[i][1], "x");
            Reply reply = new Reply();
            activity.vaultChannel.onMethodCall(new MethodCall(calls[i][0], arguments), reply);
            assertEquals(answers[i], reply.toString());
        }
    }

    @Test
    public void restartedAppOpensWhatItSealedBefore() throws Exception {
        String sealed = (String) call(activity, "vaultSeal", "text", "hello", "aad", "note:1").value;

        MainActivity restarted = restartApp();

        assertEquals("success hello", call(restarted, "vaultOpen", "text", sealed, "aad", "note:1").toString());
    }

    @Test
    public void badOrLostKeyFilesAreSetAsideForANewKey() throws Exception {
        Files.write(keyFile.toPath(), "VVK1 not a key".getBytes());
        Map<?, ?> state = state();
        assertEquals("READY", state.get("state"));
        assertTrue(new File(keyFile.getPath() + ".bad-" + state.get("keyLostAt")).isFile());
        String sealed = (String) call(activity, "vaultSeal", "text", "hello", "aad", "note:1").value;

        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        activity = restartApp();
        state = state();

        assertEquals("READY", state.get("state"));
        assertTrue(new File(keyFile.getPath() + ".lost-" + state.get("keyLostAt")).isFile());
        assertTrue(keyFile.isFile());
        assertEquals("error locked locked", call(activity, "vaultOpen", "text", sealed, "aad", "note:1").toString());
    }

    @Test
    public void withoutKeystoreVaultIsUnavailableUntilARetry() throws Exception {
        Security.removeProvider("AndroidKeyStore");

        assertEquals("{state=UNAVAILABLE, reason=KeyStoreException, keyLostAt=0}", state().toString());
        Reply seal = call(activity, "vaultSeal", "text", "hello", "aad", "note:1");
        assertEquals("success", seal.outcome);
        assertNull(seal.value);
        assertEquals("error unavailable unavailable", call(activity, "vaultOpen", "text", "E1:a:b", "aad", "note:1").toString());

        Security.addProvider(new AndroidKeyStoreProvider());
        assertEquals("UNAVAILABLE", state("retry", false).get("state"));
        assertEquals("READY", state("retry", true).get("state"));
    }
}
