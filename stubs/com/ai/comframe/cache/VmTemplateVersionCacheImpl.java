/*
 * Plain stand-in for the Comframe workflow engine's template version cache (com.ai.comframe.cache); the engine is
 * not here, so there are no template versions to reload.
 */
package com.ai.comframe.cache;

import com.ai.appframe2.complex.cache.ICache;

public class VmTemplateVersionCacheImpl implements ICache {

    @Override
    public void refresh() {
    }
}
