/*
 * Builds the forgot-PIN mail payload, then reverses it by hand: it reads the data parameter and
 * decrypts it with AES/CBC. It then decodes the hex inside to get the PIN back, and checks the
 * recipient and the app name fields.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crypto.Md5Hasher;
import lanbevo.getpregnant.getbaby.flo.model.User;

@RunWith(RobolectricTestRunner.class)
public class PasswordEmailUrlTest {

    // The forgot-PIN mail carries the PIN AES-encrypted with the first 16 hex chars of md5("email=" + email).
    @Test
    public void forgotPinPayloadDecryptsBackToThePin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User(0, "", "4321", "ann@example.com", "", 0, "");

        String payload = PasswordEmailUrl.buildPasswordEmailUrl(context, user);

        assertTrue(payload, payload.contains("&to=" + "ann%40example.com"));
        // The data field starts 6 characters after "&data=" begins, the length of that marker, and
        // runs to the end of the payload.
        String data = payload.substring(payload.indexOf("&data=") + 6);
        String key = new Md5Hasher().md5Hex("email=ann@example.com").substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // The same 16 key bytes also serve as the IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        // With NoPadding, the plaintext is filled out with zero bytes, which are removed here.
        // What is left is the PIN written as hex.
        String hexOfPin = new String(cipher.doFinal(hexToBytes(data)), StandardCharsets.UTF_8).replace("\0", "");
        assertEquals("4321", new String(hexToBytes(hexOfPin), StandardCharsets.UTF_8));
        // The app name is read from index 4 up to "&lang=" and then URL-decoded.
        assertEquals("Period Tracker", URLDecoder.decode(payload.substring(4, payload.indexOf("&lang=")), "UTF-8"));
    }

    private static byte[] hexToBytes(String hex) {
        // Each byte takes two hex characters, so an odd final character would be ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
