package h9;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/** Gives the crypto engine for an algorithm name. */
public interface l_2 {
    Object u(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
