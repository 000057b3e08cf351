// Stand-in for the MSA identifier SDK's IIdentifierListener (com.bun.miitmdid.core): the answer to an identifier lookup.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    void OnSupport(boolean supported, IdSupplier supplier);
}
