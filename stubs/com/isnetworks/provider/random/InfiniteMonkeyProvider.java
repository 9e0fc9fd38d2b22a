/*
 * Stand-in for ISNetworks' com.isnetworks.provider.random.InfiniteMonkeyProvider,
 * a fast-seeding SecureRandom provider that is not available. It serves the
 * platform's SHA1PRNG (SUN provider), never fixed bytes.
 */
package com.isnetworks.provider.random;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class InfiniteMonkeyProvider
  extends Provider
{
  public InfiniteMonkeyProvider() {
    super("InfiniteMonkey", 1.0, "SecureRandom from the platform generator");
    put("SecureRandom.InfiniteMonkey", MonkeyRandom.class.getName());
  }

  public static class MonkeyRandom
    extends SecureRandomSpi
  {
    private SecureRandom random;

    public MonkeyRandom() throws Exception {
      random = SecureRandom.getInstance("SHA1PRNG", "SUN");
    }

    protected void engineSetSeed(byte[] seed) {
      random.setSeed(seed);
    }

    protected void engineNextBytes(byte[] bytes) {
      random.nextBytes(bytes);
    }

    protected byte[] engineGenerateSeed(int n) {
      return random.generateSeed(n);
    }
  }
}
