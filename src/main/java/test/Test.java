/*
 * Fetches one named key set from the key store instance and saves it, through the converter, as a
 * password-protected PFX file.
 */
package test;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.util.KeySetConverter;

import java.io.File;

public class Test {
    public static void main(String[] args) throws Exception {
        KeySet keySet = ArticKeyStore.getInstance(true).getKeySet("DorisV3");
        new KeySetConverter(keySet).save(new File ("c:\\_1\\test.pfx"), "pass".toCharArray());
    }
}
