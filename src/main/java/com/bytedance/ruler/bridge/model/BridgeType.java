package com.bytedance.ruler.bridge.model;

public enum BridgeType {
    MiniGame,
    MiniApp
}
