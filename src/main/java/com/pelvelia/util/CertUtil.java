/*
 * Helper methods for certificate fields and keys.
 */
package com.pelvelia.util;

import com.pelvelia.crypto.Util;

import java.security.PublicKey;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

public class CertUtil
{
  /**
   * @return {ISO 3166 code, country name} pairs, ordered by name.
   */
  public static String[][] getCertCountries() {
    String[] codes = Locale.getISOCountries();
    TreeMap names = new TreeMap();
    for (int i = 0; i < codes.length; i++)
      names.put(new Locale("", codes[i]).getDisplayCountry(Locale.ENGLISH), codes[i]);

    // Sized from the map, not from the code array, because names that repeat collapse into one
    // entry.
    String[][] countries = new String[names.size()][];
    Iterator it = names.keySet().iterator();
    for (int i = 0; it.hasNext(); i++) {
      String name = (String)it.next();
      countries[i] = new String[] {(String)names.get(name), name};
    }
    return countries;
  }

  public static int getKeyLength(PublicKey key) {
    // Delegates to Util.getKeyLength.
    return Util.getKeyLength(key);
  }
}
