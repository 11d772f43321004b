package i5;

/** Turns a resource into another resource. */
public interface a_2 {
    w4.w_2 q(w4.w_2 resource, u4.k_2 options);
}
