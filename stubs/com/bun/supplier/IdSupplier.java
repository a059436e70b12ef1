package com.bun.supplier;

/**
 * Stand-in for the outside device-id SDK's id holder.
 */
public interface IdSupplier {
    String getOAID();
}
