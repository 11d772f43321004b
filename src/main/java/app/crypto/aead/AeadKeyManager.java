/*
 * Singleton factory that reports PendingSwitch as both its primitive and key class, and whose
 * createPrimitive wraps a ProviderHolder in an AeadWrapper. AeadWrapper uses its logger to note
 * prefix-matched keys that fail to decrypt.
 */
package app.crypto.aead;

import java.util.logging.Logger;

import keysets.ProviderHolder;

import primitives.FrameRateEstimator;

import primitives.PendingSwitch;

public final class AeadKeyManager implements FrameRateEstimator {
  public static final Logger logger = Logger.getLogger(AeadKeyManager.class.getName());
  public static final AeadKeyManager INSTANCE = new AeadKeyManager();

  @Override
  public Class<?> getPrimitiveClass() {
    return PendingSwitch.class;
  }

  @Override
  public Class<?> getKeyClass() {
    return PendingSwitch.class;
  }

  @Override
  public Object createPrimitive(ProviderHolder key) {
    return new AeadWrapper(key);
  }
}
