package com.ai.bmg.zk.api;

/**
 * 向能力运行态下发的 ZooKeeper 指令
 */
public interface ZkCommands {

    /**
     * 在节点 node 的路径下建(或刷新)子节点 name，监听该节点的能力运行态据此加载 name(流程类名，all 为全量)
     */
    void registerSubNode(String node, String name) throws Exception;

    /** 节点 node 在 ZooKeeper 上的路径 */
    String getNodePath(String node);
}
