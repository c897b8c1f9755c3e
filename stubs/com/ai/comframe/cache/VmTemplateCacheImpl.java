/*
 * Plain stand-in for the Comframe workflow engine's template cache (com.ai.comframe.cache); the engine is not here,
 * so there are no templates to reload.
 */
package com.ai.comframe.cache;

import com.ai.appframe2.complex.cache.ICache;

public class VmTemplateCacheImpl implements ICache {

    @Override
    public void refresh() {
    }
}
