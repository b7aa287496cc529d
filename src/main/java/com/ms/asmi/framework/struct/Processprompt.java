package com.ms.asmi.framework.struct;

/**
 * Whether a loading prompt shows during a request. Esbmode defaults to Load.
 */
public enum Processprompt {
    // 不提示
    None,
    //提示
    Load
}
