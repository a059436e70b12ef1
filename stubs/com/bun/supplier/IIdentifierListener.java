package com.bun.supplier;

/**
 * Stand-in for the outside device-id SDK's listener.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
