package com.zenteno.core.orm;

/**
 * 数据库版本升级回调
 */
public interface UpgradeCallback extends DatabaseUpgradeListener {
}
