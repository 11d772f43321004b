package h9;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.NoSuchPaddingException;

/** Gives the crypto engine of the given kind for an algorithm, from provider or the default. */
public interface n_2<T> {
    T a(String algorithm, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
