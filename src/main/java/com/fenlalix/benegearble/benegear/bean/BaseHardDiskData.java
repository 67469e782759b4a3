/*
 * Empty abstract base type with no fields or behaviour of its own.
 */
package com.fenlalix.benegearble.benegear.bean;

public abstract class BaseHardDiskData {

    public BaseHardDiskData() {
    }
}
