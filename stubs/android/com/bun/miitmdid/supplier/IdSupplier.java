// Stand-in for the MSA identifier SDK's IdSupplier (com.bun.miitmdid.supplier): the device identifiers found.
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    String getOAID();
}
