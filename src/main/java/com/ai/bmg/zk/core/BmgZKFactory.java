/*
 * Keeps one shared Curator ZooKeeper client in static state behind the ZkCommands interface.
 * Spring builds the component, which records the address. getInstance creates and starts the
 * client on first use, and a changed address or shutdown closes it so that the next call
 * reconnects. CuratorCommands registers named children under a node, creating them or refreshing
 * them with the current time.
 */
package com.ai.bmg.zk.core;

import com.ai.bmg.zk.api.ZkCommands;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * ZooKeeper 指令的工厂：地址取自配置 bmg.zk.address(Spring 启动时由本组件记下)。
 * 能力运行态节点 node 的路径为 ROOT_PATH/node。
 */
@Component
public class BmgZKFactory {

    public static final String ROOT_PATH = "/bmg/abilityOpServer";

    private static volatile String address;

    /**
     * Written only under the class lock, and volatile so that the unlocked first check in
     * getInstance sees a fully built instance.
     */
    private static volatile CuratorCommands instance;

    public BmgZKFactory(Environment environment) {
        setAddress(environment.getProperty("bmg.zk.address"));
    }

    public static synchronized void setAddress(String zkAddress) {
        // Only a new non-null address drops the current client; a null address is stored without
        // closing, so an open client keeps working but no new one can be built.
        if (zkAddress != null && !zkAddress.equals(address)) {
            close();
        }
        address = zkAddress;
    }

    public static ZkCommands getInstance() {
        if (instance == null) {
            synchronized (BmgZKFactory.class) {
                if (instance == null) {
                    if (address == null) {
                        throw new IllegalStateException("未配置ZooKeeper地址bmg.zk.address");
                    }
                    CuratorFramework client = CuratorFrameworkFactory.newClient(address,
                            new ExponentialBackoffRetry(1000, 3));
                    client.start();
                    instance = new CuratorCommands(client);
                }
            }
        }
        return instance;
    }

    @PreDestroy
    public void destroy() {
        close();
    }

    private static synchronized void close() {
        if (instance != null) {
            instance.client.close();
            instance = null;
        }
    }

    static class CuratorCommands implements ZkCommands {

        private final CuratorFramework client;

        CuratorCommands(CuratorFramework client) {
            this.client = client;
        }

        @Override
        public void registerSubNode(String node, String name) throws Exception {
            // Waits up to 10 seconds for the session, since a freshly started client may not be
            // connected yet.
            if (!client.blockUntilConnected(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("无法连接ZooKeeper");
            }
            String path = getNodePath(node) + "/" + name;
            byte[] data = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
            // Creates the node and any missing parents in Curator's default persistent mode; if
            // another client creates it between the check and the create, NodeExistsException
            // falls through to setData as if the node had existed.
            if (client.checkExists().forPath(path) == null) {
                try {
                    client.create().creatingParentsIfNeeded().forPath(path, data);
                    return;
                } catch (org.apache.zookeeper.KeeperException.NodeExistsException e) {
                    // 并发创建，改为刷新
                }
            }
            client.setData().forPath(path, data);
        }

        @Override
        public String getNodePath(String node) {
            // Absolute paths are used as given, while "srv1" becomes "/bmg/abilityOpServer/srv1".
            if (node.startsWith("/")) {
                return node;
            }
            return ROOT_PATH + "/" + node;
        }
    }
}
