package i5;

import u4.k_2;
import w4.w_2;

/** Turns a loaded resource into another form (a bitmap into its encoded bytes ...). */
public interface a_2 {
    w_2 q(w_2 resource, k_2 options);
}
