package com.milevo.mobill.api.internal;

import java.util.List;

/**
 * Writes one record, or a list of them, inserting or updating each.
 */
interface BaseDao<T> {
    long insertOrUpdate(T t);

    void insertOrUpdate(List<T> t);
}
