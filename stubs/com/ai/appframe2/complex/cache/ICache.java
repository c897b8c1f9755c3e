/*
 * Stand-in for the AppFrame2 cache contract (com.ai.appframe2.complex.cache), which no registry serves.
 */
package com.ai.appframe2.complex.cache;

public interface ICache {

    void refresh() throws Exception;
}
