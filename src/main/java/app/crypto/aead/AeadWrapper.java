/*
 * Combines the keys held in a ProviderHolder into one PendingSwitch. Encryption always uses the
 * primary entry and prepends its prefix. Decryption picks candidate entries by the ciphertext's
 * first five bytes and falls back to the default-prefix entries. AeadKeyManager.createPrimitive
 * builds instances, and the constructor needs primitives.annotations to be a GroupRepository
 * because it casts it unconditionally.
 */
package app.crypto.aead;

import com.google.crypto.tink.internal.i_2;
import com.google.crypto.tink.internal.j;
import com.google.crypto.tink.internal.t_2;

import app.channels.dao.BufferUtils;

import monitoring.GroupRepository;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import keysets.ProviderHolder;

import primitives.AppState;

import primitives.CheckRunnable;

import primitives.PendingSwitch;

import arrays.DbUtil;

public final class AeadWrapper implements PendingSwitch {
  public final ProviderHolder primitives;
  public final BufferUtils encryptMonitor;
  public final BufferUtils decryptMonitor;

  public AeadWrapper(final ProviderHolder primitives) {
    this.primitives = primitives;
    BufferUtils localEncryptMonitor = t_2.a;
    BufferUtils localDecryptMonitor = t_2.a;
    if (!((GroupRepository) primitives.annotations).entries.isEmpty()) {
      i_2 monitoringClient = (i_2) j.b.a.get();
      if (monitoringClient == null) {
        monitoringClient = j.c;
      }
      t_2.a(primitives);
      monitoringClient.getClass();
    }
    this.encryptMonitor = localEncryptMonitor;
    this.decryptMonitor = localDecryptMonitor;
  }

  @Override
  public byte[] encrypt(final byte[] plaintext, final byte[] associatedData) throws GeneralSecurityException {
    BufferUtils localMonitor = encryptMonitor;
    ProviderHolder primitives = this.primitives;
    try {
      // The output is a copy of the primary's prefix followed by the primary primitive's
      // ciphertext, so decrypt can route it back by those leading bytes; with a null prefix,
      // DbUtil.concat receives null.
      final byte[] output = DbUtil.concat(((AppState) primitives.primary).prefix == null ?
              null : Arrays.copyOf(((AppState) primitives.primary).prefix, ((AppState) primitives.primary).prefix.length), ((PendingSwitch) ((AppState) primitives.primary).primitive)
              .encrypt(plaintext, associatedData));
      int keyId = ((AppState) primitives.primary).id;
      localMonitor.getClass();
      return output;
    } catch (GeneralSecurityException e) {
      localMonitor.getClass();
      throw e;
    }
  }

  @Override
  public byte[] decrypt(final byte[] ciphertext, final byte[] associatedData) throws GeneralSecurityException {
    ProviderHolder primitives = this.primitives;
    BufferUtils localMonitor = decryptMonitor;
    // Entries matching the 5-byte prefix are tried first, then the entries for the default prefix.
    if (ciphertext.length > 5) {
      byte[] prefix = Arrays.copyOf(ciphertext, 5);
      byte[] ciphertextNoPrefix = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
      for (AppState aec : (List<AppState>) primitives.entriesForPrefix(prefix)) {
        try {
          final byte[] output = ((PendingSwitch) aec.primitive).decrypt(ciphertextNoPrefix, associatedData);
          localMonitor.getClass();
          return output;
        } catch (GeneralSecurityException e) {
          // A failure here is logged and the next matching entry is tried, while failures in the
          // default-prefix pass below are dropped silently.
          AeadKeyManager.logger.info("ciphertext prefix matches a key, but cannot decrypt: " + e);
        }
      }
    }
    for (AppState aec : (List<AppState>) primitives.entriesForPrefix(CheckRunnable.DEFAULT_PREFIX)) {
      try {
        // Default-prefix entries get the whole ciphertext, with nothing stripped.
        final byte[] output = ((PendingSwitch) aec.primitive).decrypt(ciphertext, associatedData);
        localMonitor.getClass();
        return output;
      } catch (GeneralSecurityException ignored) {
      }
    }
    localMonitor.getClass();
    throw new GeneralSecurityException("decryption failed");
  }
}
