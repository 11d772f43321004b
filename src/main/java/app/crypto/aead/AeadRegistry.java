/*
 * Class initialization registers the AEAD wrapper with KeyRegistry and, unless
 * RegistryFlags.restricted is set, a key manager as well. The static block first maps one
 * CheckRunnable by primitive class, throwing IllegalArgumentException on a duplicate class, and
 * then registers AeadKeyManager.INSTANCE. A GeneralSecurityException during registration becomes
 * an ExceptionInInitializerError, so the class fails to load and later uses of it throw
 * NoClassDefFoundError.
 */
package app.crypto.aead;

import proto.ActionClickListener;
import proto.ConfigMessage;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import json.JsonFieldUtils;

import primitives.KeyRegistry;

import factories.CheckRunnable;

import primitives.PendingSwitch;

import managers.GroupRepository;

import config.RegistryFlags;

public abstract class AeadRegistry {

  public static final int VERSION = 0;

  static {
    CheckRunnable[] managers = {new CheckRunnable(13, PendingSwitch.class)};
    HashMap<Class, CheckRunnable> primitiveManagerMap = new HashMap<>();

    for (CheckRunnable manager : managers) {
      if (primitiveManagerMap.containsKey(manager.primitiveClass)) {
        throw new IllegalArgumentException(JsonFieldUtils.appendClassName(manager.primitiveClass,
                new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
      }
      primitiveManagerMap.put(manager.primitiveClass, manager);
    }

    Class<?> primitiveClass = managers[0].primitiveClass;
    Collections.unmodifiableMap(primitiveManagerMap);

    int version = ConfigMessage.CONFIG_NAME_FIELD_NUMBER;
    try {
      KeyRegistry.registerWrapper(AeadKeyManager.INSTANCE);
      // The key manager is registered only when the restricted flag reads false; the wrapper is
      // registered in both cases.
      if (!RegistryFlags.restricted.get()) {
        CheckRunnable[] keyManagers = {new CheckRunnable(13, PendingSwitch.class)};
        KeyRegistry.registerKeyManager(new GroupRepository(ActionClickListener.class, keyManagers, 10), true);
      }
    } catch (GeneralSecurityException e) {
      throw new ExceptionInInitializerError(e);
    }

  }
}
