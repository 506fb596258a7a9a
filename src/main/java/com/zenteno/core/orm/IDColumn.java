/*
 * Base for entities: _id holds the rowid that Database.insert sets and that update matches on.
 */
package com.zenteno.core.orm;

/**
 * 实体基类：自增主键列_id
 */
public abstract class IDColumn {

    public long _id;
}
